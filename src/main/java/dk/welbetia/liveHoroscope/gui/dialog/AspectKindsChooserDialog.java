/*
 * Wraps a scrollable aspect kinds chooser panel with an OK button in an application-modal dialog.
 * Callers call showDialog with the kinds to preselect, which blocks until the dialog closes and
 * returns whether OK was pressed. Afterwards they read getSelectedAspectKinds. Closing the window
 * without OK leaves the result false.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.gui.panel.AspectKindsChooserPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog for choosing aspect kinds among a set of selectable aspect kinds.
 */
public class AspectKindsChooserDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Offers the selectable aspect kinds given to the constructor; the selection is read from here
	 * after the dialog closes.
	 */
	private final AspectKindsChooserPanel chooserPanel;
	private final JButton okBtn = new JButton("OK");
	/**
	 * Set only by the OK button and reset at the start of every showDialog.
	 */
	private boolean okClicked;

	public AspectKindsChooserDialog(Collection<AspectKind> selectableAspectKinds) {
		chooserPanel = new AspectKindsChooserPanel(selectableAspectKinds);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setTitle("Vælg Aspekter");
		// The flag is set before closing because setVisible in showDialog returns only once the
		// dialog is hidden.
		okBtn.addActionListener((ev) -> { okClicked = true; closeDialog(); });
		// Fixed position and size: 250 wide and 500 high at 400,200 on the screen.
		setBounds(400, 200, 250, 500);

		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(chooserPanel);
		panel.add(scrollPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);
		return panel;
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * Show the dialog with the given aspect kinds selected.
	 * @return true if the choice was confirmed with OK.
	 */
	public boolean showDialog(Collection<AspectKind> selectedAspectKinds) {
		// The preselection is applied before showing, so the dialog opens with the caller's
		// current choice.
		chooserPanel.setSelectedAspectKinds(selectedAspectKinds);
		okClicked = false;
		// Blocks here because the dialog is application modal, until OK or the window's close
		// button hides it.
		setVisible(true);
		return okClicked;
	}

	public SortedSet<AspectKind> getSelectedAspectKinds() {
		// Copied into a TreeSet, so the result is sorted by the natural order of AspectKind and is
		// a separate set from the panel's.
		return new TreeSet<>(chooserPanel.getSelectedAspectKinds());
	}

}
