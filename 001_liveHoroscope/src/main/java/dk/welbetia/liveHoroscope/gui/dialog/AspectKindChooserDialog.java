/*
 * Modal dialog for picking aspect kinds from a table that reports whether the choice was
 * confirmed. showDialog refills the shared sorted set, refreshes the table and blocks until the
 * dialog closes. getAspectKinds is read afterwards and yields the set only when OK ended the
 * dialog.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.gui.panel.AspectKindChooserTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class AspectKindChooserDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * This same instance is handed to the table below, so it is refilled in place rather than
	 * reassigned; a new set would leave the table showing the old one.
	 */
	private SortedSet<AspectKind> aspectKinds = new TreeSet<>();
	private AspectKindChooserTable tablePanel = new AspectKindChooserTable(aspectKinds);
	private JButton okBtn = new JButton("OK");

	private boolean okClicked;

	public AspectKindChooserDialog() {

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("Select Aspects");

		// Only this path sets okClicked; closing through the window frame leaves it false.
		okBtn.addActionListener(ev -> {
			okClicked = true;
			closeDialog();
		});

		setBounds(400, 200, 250, 200);
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(tablePanel);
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
	 * Because the dialog is application-modal, setVisible(true) blocks until the dialog closes, so
	 * okClicked is read only after the user is done.
	 */
	public boolean showDialog(Collection<AspectKind> aspectKinds) {
		this.aspectKinds.clear();
		this.aspectKinds.addAll(aspectKinds);
		tablePanel.notifyModelChanged();
		okClicked = false;
		setVisible(true);
		return okClicked;
	}

	public SortedSet<AspectKind> getAspectKinds() {
		return okClicked ? aspectKinds : null;
	}

}
