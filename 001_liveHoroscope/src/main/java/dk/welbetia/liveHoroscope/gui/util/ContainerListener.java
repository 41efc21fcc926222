package dk.welbetia.liveHoroscope.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * Static helpers that turn a key stroke or a double click into a call to an ordinary listener.
 */
public class ContainerListener {

	private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);

	/** Add listener, which fires if the selected entry is activated by
	 * pressing enter or double clicking the mouse.
	 */
	public static <E> void addListSelectionListener(JList<E> list, ListSelectionListener listener) {
		addListSelectionListener(list, listener, ENTER);
	}

	/** Add listener, which fires if the selected entry is activated by
	 * pressing the given key stroke or double clicking the mouse.
	 * <P>
	 * Action is implemented as a list ListSelection event being fired!!
	 */
	public static <E> void addListSelectionListener(JList<E> list, ListSelectionListener listener, KeyStroke keyStroke) {
		// The key stroke is its own action key, linking this input map entry to the action stored
		// under the same key below. getInputMap() is the focused map, so the key works only while
		// the list has focus.
		list.getInputMap().put(keyStroke, keyStroke);
		Action action = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = list.getSelectedIndex();
				// No selection gives -1, and then no event is sent.
				if(index >= 0) {
					listener.valueChanged(new ListSelectionEvent(list, index, index, false));
				}
			}
		};
		list.getActionMap().put(keyStroke, action);
		MouseListener ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only the second click fires; a third click in the same run does not.
				if(e.getClickCount() == 2) {
					// The action is looked up at click time, so rebinding the key stroke in the
					// action map also changes what a double click does.
					Action action = list.getActionMap().get(keyStroke);
					if(action != null) {
						ActionEvent event = new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "");
						action.actionPerformed(event);
					}
				}
			}
		};
		list.addMouseListener(ml);
	}

	/** Add listener, which fires if Enter is pressed in the text field.
	 */
	public static void addTextSelectionListener(JTextField text, ActionListener listener) {
		addTextSelectionListener(text, listener, ENTER);
	}

	/** Add listener, which fires if the given key stroke is pressed in the text field.
	 */
	public static void addTextSelectionListener(JTextField text, ActionListener listener, KeyStroke keyStroke) {
		// An entry in the component's own input map is found before the look-and-feel bindings, so
		// this overrides any default action for the same key stroke.
		text.getInputMap().put(keyStroke, keyStroke);
		Action action = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);
			}
		};
		text.getActionMap().put(keyStroke, action);
	}

	/** Add listener, which fires if Text entry is modified.
	 */
	public static void addTextModificationListener(JTextField text, ActionListener listener) {
		Document doc = text.getDocument();
		DocumentListener docListener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				// Fires once per insert or remove; replacing text with setText can give two calls.
				listener.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "Text Modified"));
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				listener.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "Text Modified"));
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				// not relevant
			}
		};
		doc.addDocumentListener(docListener );
	}


}
