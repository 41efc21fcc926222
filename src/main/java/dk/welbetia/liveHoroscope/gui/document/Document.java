package dk.welbetia.liveHoroscope.gui.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds a content value and tells its listeners when the content is set.
 *
 * @param <T> type of the content
 */
public class Document<T> {

	/**
	 * May be null; setContentIfModified compares with Objects.equals.
	 */
	private T content;
	private final List<DocumentListener<T>> listeners = new ArrayList<>();

	protected Document(T content) {
		this.content = content;
	}

	public static <T> Document<T> of(T content) {
		return new Document<>(content);
	}

	public T getContent() {
		return content;
	}

	/** Sets the content and tells every listener. */
	public void setContent(T content) {
		this.content = content;
		fireDocumentChanged();
	}

	/** Sets the content and tells the listeners only when it differs from the present content. */
	public void setContentIfModified(T content) {
		if (!Objects.equals(this.content, content)) {
			setContent(content);
		}
	}

	/**
	 * A listener added twice is told twice, and remove drops one occurrence.
	 */
	public void addDocumentListener(DocumentListener<T> listener) {
		listeners.add(listener);
	}

	public void removeDocumentListener(DocumentListener<T> listener) {
		listeners.remove(listener);
	}

	protected void fireDocumentChanged() {
		// Iterates a copy, so listeners may add or remove listeners while being told. Listeners
		// added during the loop are not told this time.
		for (DocumentListener<T> listener : new ArrayList<>(listeners)) {
			listener.documenChanged(this);
		}
	}
}
