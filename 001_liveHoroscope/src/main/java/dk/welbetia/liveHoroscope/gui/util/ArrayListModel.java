/*
 * A Swing list model that keeps its elements in an ArrayList. It notifies the registered
 * ListDataListeners after each add, remove, set and clear. Each of these calls changes the list
 * before firing, so a listener that reads the model sees the new contents. The other methods only
 * read the list or adjust its capacity, and fire nothing.
 */
package dk.welbetia.liveHoroscope.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Generic ListModel which is backed by an array list container.
 */
public class ArrayListModel<E> implements ListModel<E> {

	/**
	 * getSize and getElementAt read this list directly, so an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	private final ArrayList<E> data = new ArrayList<>();
	/**
	 * Listeners are kept in registration order. A listener added twice gets each event twice, and
	 * removeListDataListener drops one occurrence at a time.
	 */
	private final List<ListDataListener> listeners = new ArrayList<>();

	@Override
	public int getSize() {
		return data.size();
	}

	@Override
	public E getElementAt(int index) {
		return data.get(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	/**
	 * Elements at index and above move up by one, and the event covers only the new slot: add(1,
	 * x) on [a,b] gives [a,x,b] with interval 1..1.
	 */
	public void add(int index, E element) {
		data.add(index, element);
		fireEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
	}

	public void add(E element) {
		// The size is read before the append because it becomes the new element's index.
		int size = data.size();
		data.add(element);
		fireEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, size, size));
	}

	public void clear() {
		// The size is captured before clearing because afterwards it would be zero.
		int size = size();
		data.clear();
		fireEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, size));
	}

	public boolean contains(Object elem) {
		return data.contains(elem);
	}

	/**
	 * anArray needs at least size() slots; a shorter array throws ArrayIndexOutOfBoundsException
	 * partway through copying.
	 */
	public void copyInto(Object[] anArray) {
		for(int i = 0; i < data.size(); i++) {
			anArray[i] = data.get(i);
		}
	}

	/**
	 * Removals made through this iterator go straight to the list and fire no event.
	 */
	public Iterator<E> iterator() {
		return data.iterator();
	}

	public void ensureCapacity(int minCapacity) {
		data.ensureCapacity(minCapacity);
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty model, as lastElement does.
	 */
	public E firstElement() {
		return data.get(0);
	}

	public E get(int index) {
		return data.get(index);
	}

	public int indexOf(Object elem) {
		return data.indexOf(elem);
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public E lastElement() {
		return data.get(data.size() - 1);
	}

	public int lastIndexOf(Object elem) {
		return data.lastIndexOf(elem);
	}

	public E remove(int index) {
		E e = data.remove(index);
		fireEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
		return e;
	}

	public E set(int index, E element) {
		E e = data.set(index, element);
		fireEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index));
		return e;
	}

	public int size() {
		return data.size();
	}

	public Object[] toArray() {
		return data.toArray();
	}

	public String toString() {
		return data.toString();
	}

	public void trimToSize() {
		data.trimToSize();
	}

	/**
	 * The loop runs over a copy of the listeners, so a listener may register or unregister others
	 * while being notified. Any event type other than added or removed goes to contentsChanged.
	 */
	private void fireEvent(ListDataEvent e) {
		for (ListDataListener l : new ArrayList<>(listeners)) {
			switch (e.getType()) {
			case ListDataEvent.INTERVAL_ADDED:
				l.intervalAdded(e);
				break;
			case ListDataEvent.INTERVAL_REMOVED:
				l.intervalRemoved(e);
				break;
			default:
				l.contentsChanged(e);
			}
		}
	}
}
