/*
 * Wraps a NatiInputPanel with OK and Cancel buttons, and the accessors pass name, kind, Rodden
 * rating and notes straight through to the panel. OK closes the dialog only when the panel is
 * complete, and the warning says a name is missing. setName and getName are redirected to the
 * panel once it exists, so on this dialog they carry the horoscope name rather than the component
 * name. showDialog blocks until the dialog closes and returns true only after a valid OK.
 */
package dk.welbetia.liveHoroscope.gui.dialog.input;

import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.nati.RoddenRating;
import dk.welbetia.liveHoroscope.gui.panel.NatiInputPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog for entering the nati data of a horoscope: name, kind, Rodden rating and notes.
 */
public class NatiInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final NatiInputPanel natiInputPanel;
	private final JButton okBtn = new JButton("OK");
	private final JButton cancelBtn = new JButton("Fortryd");
	private boolean okClicked;

	public NatiInputDialog() {
		super();
		setLayout(new BorderLayout());
		setTitle("Navn, Type og Noter");
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		natiInputPanel = new NatiInputPanel();
		add(natiInputPanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		add(btnPanel, BorderLayout.SOUTH);

		okBtn.addActionListener(ev -> {
			if (!natiInputPanel.isCompleted()) {
				JOptionPane.showMessageDialog(this, "Udfyld navn.", "Manglende navn", JOptionPane.WARNING_MESSAGE);
				return;
			}
			okClicked = true;
			dispose();
		});
		cancelBtn.addActionListener(ev -> dispose());

		pack();
	}

	@Override
	public void setName(String name) {
		// The final field is still null while the superclass constructor runs, so any call made
		// then is sent to the component name instead of the panel.
		if (natiInputPanel == null) {
			super.setName(name);
		} else {
			natiInputPanel.setName(name);
		}
	}

	@Override
	public String getName() {
		// The same null check applies here: before the panel exists, the component's own name is
		// returned.
		if (natiInputPanel == null) {
			return super.getName();
		}
		return natiInputPanel.getName();
	}

	public void setKind(NatiKind kind) {
		natiInputPanel.setKind(kind);
	}

	public NatiKind getKind() {
		return natiInputPanel.getKind();
	}

	public void setRating(RoddenRating rating) {
		natiInputPanel.setRating(rating);
	}

	public RoddenRating getRating() {
		return natiInputPanel.getRating();
	}

	public void setNotes(String notes) {
		natiInputPanel.setNotes(notes);
	}

	public String getNotes() {
		return natiInputPanel.getNotes();
	}

	/**
	 * The caller fills the fields first and reads them back only if this returns true.
	 */
	public boolean showDialog() {
		okClicked = false;
		pack();
		setVisible(true);
		return okClicked;
	}

}
