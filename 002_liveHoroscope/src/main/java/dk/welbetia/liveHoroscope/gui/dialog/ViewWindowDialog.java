/*
 * Modal dialog that lets the user pick one of the application's chart windows and bring it to the
 * front. showDialog copies the window manager's windows into windowList, which the combo box model
 * reads on every call, so the list reflects that copy. It then blocks in setVisible until the
 * dialog is hidden, and disposes it afterwards.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.window.SingleChartFrame;
import dk.welbetia.liveHoroscope.gui.window.SingleChartFrameManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

public class ViewWindowDialog extends JDialog implements MessageLinePrinter {
	private static final long serialVersionUID = 1L;

	/**
	 * Copy of the manager's windows; the combo box index is also the index into this list.
	 */
	private List<SingleChartFrame> windowList = new ArrayList<>();
	private ComboBoxModel<String> windowsModel = buildComboBoxModel();
	private JComboBox<String> windowsCmb = new JComboBox<>(windowsModel);
	private JButton viewBtn = new JButton("Vis vindue");

	public ViewWindowDialog() {
		setModal(true);
		setTitle("Vis Vinduer");
		setLayout(new GridBagLayout());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		Insets insets = new Insets(3,3,3,3);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = insets;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel("Vinduer: "), gbc);
		gbc.gridx++;
		gbc.fill = GridBagConstraints.BOTH;
		add(windowsCmb, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		add(viewBtn, gbc);

		setLocation(500, 300);

		// Shows the chosen window, then raises it on a later event-queue turn so that toFront runs
		// after the visibility change. Hiding the dialog in every case lets the modal setVisible
		// in showDialog return.
		viewBtn.addActionListener(ev -> {
			if (windowList.size() > 0) {
				// JComboBox finds this index by comparing the selected title with the model's
				// titles in order, so when two windows share a title the first one is shown.
				int index = windowsCmb.getSelectedIndex();
				SingleChartFrame window = windowList.get(index);
				window.setVisible(true);
				SwingUtilities.invokeLater(() -> {
					message("Move To Front: %s", window.getChart().getTitle());
					window.toFront();
				});
			}
			this.setVisible(false);
		});

	}

	/**
	 * Model with no storage of its own: size and titles are read live from windowList, and only
	 * the selected title is kept.
	 */
	private ComboBoxModel<String> buildComboBoxModel() {
		ComboBoxModel<String> model = new ComboBoxModel<String>() {

			private List<ListDataListener> listeners = new ArrayList<>();
			private Object selectedItem;

			@Override
			public void addListDataListener(ListDataListener l) {
				this.listeners.add(l);
			}

			@Override
			public void removeListDataListener(ListDataListener l) {
				this.listeners.remove(l);
			}

			@Override
			public int getSize() {
				return windowList.size();
			}

			@Override
			public String getElementAt(int index) {
				// An out-of-range index yields null rather than an exception.
				if (index<0 || index>=getSize())
					return null;
				return windowList.get(index).getChart().getTitle();
			}

			@Override
			public void setSelectedItem(Object item) {
				this.selectedItem = item;
			}

			@Override
			public Object getSelectedItem() {
				return this.selectedItem;
			}
		};
		return model;
	}

	/**
	 * Refreshes the list, re-lays out and sizes the dialog to its content, then blocks while the
	 * modal dialog is shown. dispose runs once the view button or the close box has hidden it.
	 */
	public void showDialog() {
		populateModel();
		revalidate();
		pack();
		setVisible(true);
		dispose();
	}

	private void populateModel() {
		windowList.clear();
		SingleChartFrameManager windowManager = LiveHoroscope.getInstance().getWindowManager();
		for (int i=0; i<windowManager.size(); i++) {
			windowList.add(windowManager.get(i));
		}
		// With no windows, nothing is selected and the view button only hides the dialog.
		if (windowList.size()>0) {
			windowsCmb.setSelectedIndex(0);
		}
	}

	@Override
	public boolean messageEnabled() {
		return true;
	}

}
