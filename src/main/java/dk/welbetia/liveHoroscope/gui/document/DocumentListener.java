package dk.welbetia.liveHoroscope.gui.document;

/** Told when the content of a {@link Document} is set. */
@FunctionalInterface
public interface DocumentListener<T> {

	/**
	 * Called after the content is set; read the new value with getContent.
	 */
	void documenChanged(Document<T> document);
}
