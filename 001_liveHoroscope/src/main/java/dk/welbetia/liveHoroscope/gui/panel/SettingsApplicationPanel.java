/*
 * Shows three application settings in a two-column grid, each control loaded from and written back
 * to the shared SettingsDocument obtained from LiveHoroscope. The text scale is kept as an integer
 * property and the two check boxes as boolean properties. Using a control changes the document at
 * once.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Diverse indstillinger for programmet.
 * 
 * Tekst skaleringsfaktor valg.
 * Inddata med tekst
 * Genskab script
 */
public class SettingsApplicationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Item order matters: the entry at index i stands for scale factor i+1.
	 */
	private String[] scaleFactorValues = new String[] {"x1", "x2", "x3", "x4"};
	
	private JComboBox<String> scaleFactorComboBox = new JComboBox<>(scaleFactorValues);
	private JCheckBox inputTextField = new JCheckBox();
	private JCheckBox restoreScript = new JCheckBox();

	/**
	 * Assigned in the constructor before composeSettingsPanel runs, because building the grid
	 * reads the current property values from it.
	 */
	private SettingsDocument settings;

	/**
	 * Konstruktør.
	 */
	public SettingsApplicationPanel()
	{
		settings = LiveHoroscope.getInstance().getSettingsDocument();
		
		setLayout(new BorderLayout());
		
		JPanel settingsPanel = composeSettingsPanel();
		add(settingsPanel, BorderLayout.CENTER);
	}

	private JPanel composeSettingsPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 3, 0, 3);
		
		panel.add(new JLabel("Tekst skalering: "), gbc);
		gbc.gridx++;
		panel.add(scaleFactorComboBox, gbc);
		// Converts the stored factor to an index: factor 3 gives index 2, "x3", and the property
		// must lie between 1 and 4 to yield a valid index. The selection is made before the
		// listener is added, so this initial setting neither writes back nor opens the message
		// dialog.
		scaleFactorComboBox.setSelectedIndex(settings.getIntProperty("screen.scaleFactor")-1);
		scaleFactorComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settings.setIntProperty("screen.scaleFactor", scaleFactorComboBox.getSelectedIndex()+1);
				// Only the property value changes here; the message tells the user to save the
				// settings and restart before the new scale applies.
				String message = "Du skal\r\n1) Vælge menu Indstillinger > Gem Indstillinger\r\n2) Stop og Start Live Horoscope\r\nfor at den ændrede tekst skalering aktiveres.";
				JOptionPane.showMessageDialog(null, message, "Ændring af tekst skalering", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		
		gbc.gridy++;;
		gbc.gridx = 0;
		panel.add(new JLabel("Inddata med tekst: "), gbc);
		gbc.gridx++;
		panel.add(inputTextField, gbc);
		// setSelected fires no ActionEvent, so loading the stored value never writes it back.
		inputTextField.setSelected(settings.getBoolProperty("input.showTextField"));
		inputTextField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setBoolProperty("input.showTextField", inputTextField.isSelected());
			}
		});
		
		
		gbc.gridy++;;
		gbc.gridx = 0;
		panel.add(new JLabel("Genskab Script: "), gbc);
		gbc.gridx++;
		panel.add(restoreScript, gbc);
		// Read here and written in the listener under the identical key "input.restoreSCript", so
		// both places must change together.
		restoreScript.setSelected(settings.getBoolProperty("input.restoreSCript"));
		restoreScript.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setBoolProperty("input.restoreSCript", restoreScript.isSelected());
			}
		});
		restoreScript.setToolTipText("Genskaber de sidst aktive Script ved start af Live Horoscope");
		
		return panel;
	}
	
	/**
	 * Skriver en formateret besked, med klassenavn foran, til standard output.
	 * @param format
	 * @param args
	 */
	public void out(String format, Object... args) {
		// Uses the runtime class name, so a subclass prints its own name before the message.
		String message = String.format(format, args);
		System.out.println(getClass().getName()+": "+message);

	}

}
