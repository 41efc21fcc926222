package dk.welbetia.liveHoroscope.gui.document;

/** Told when a settings document changes; it is handed the document itself. */
@FunctionalInterface
public interface DocListener<T> {

	/**
	 * Called with the changed document itself, not a Document wrapper.
	 */
	void documenChanged(T document);
}
