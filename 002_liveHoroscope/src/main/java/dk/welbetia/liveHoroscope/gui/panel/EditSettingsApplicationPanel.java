/*
 * Builds a settings form whose controls edit the application settings held in the main settings
 * document of the LiveHoroscope singleton. Each control is first set from the document's current
 * content. It is then given a listener that replaces that content with the value returned by the
 * matching with... method, so each change is written straight into the shared document. Changing
 * the scale factor also shows a dialog telling the user to save the settings and restart before
 * the new text scaling takes effect.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.settings.ApplicationSettings;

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

public class EditSettingsApplicationPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Index i of these choices stands for scale factor i+1, so "x1" is factor 1 and "x4" is factor
	 * 4.
	 */
	private String[] scaleFactorValues = {"x1", "x2", "x3", "x4"};
	private JComboBox<String> scaleFactorComboBox = new JComboBox<>(scaleFactorValues);

	private JCheckBox inputTextField = new JCheckBox();
	private JCheckBox inputFileChooser = new JCheckBox();
	private JCheckBox restoreHoroscopeConfig = new JCheckBox();
	private JCheckBox checkLiveHoroscopeStatus = new JCheckBox();

	/**
	 * Fetched once when the panel is built. Each listener calls getContent() when its event fires,
	 * so it starts from the document's content at that moment rather than from a copy taken here.
	 */
	private Document<ApplicationSettings> appSettingsDoc = LiveHoroscope.getInstance().getMainApplicationSettingsDocument();

	public EditSettingsApplicationPanel() {
		setLayout(new BorderLayout());

		/* --- create panel with settings ---*/
		JPanel settingsPanel = composeSettingsPanel();
		add(settingsPanel,BorderLayout.CENTER);

	} //Constructor

	/**
	 * Lays the controls out as rows in a two-column grid: gridx 0 holds the label, gridx 1 the
	 * control, and gridy grows by one per row. One GridBagConstraints object is reused for every
	 * add, which works because GridBagLayout keeps its own copy of the constraints at each add.
	 */
	private JPanel composeSettingsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		// Here that is 3 pixels left and right and none above or below.
		gbc.insets = new Insets(0,3,0,3);      // Margin of X pixels add at each side and top/bottom 

		panel.add(new JLabel("Tekst skalering: "),gbc);
		gbc.gridx++;
		panel.add(scaleFactorComboBox,gbc);
		// Maps the stored factor to a list index: factor 3 gives index 2, which selects "x3". The
		// stored factor must lie in 1..4; 0 gives -1, which clears the selection, and larger
		// values make setSelectedIndex throw. The selection is set before the listener is added
		// because setSelectedIndex fires an action event, which would otherwise write back and
		// open the dialog while the panel is being built.
		scaleFactorComboBox.setSelectedIndex(this.appSettingsDoc.getContent().getScreenScaleFactor()-1);
		scaleFactorComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reverses the mapping, so index 1 ("x2") is stored as factor 2. The dialog has a
				// null parent, so Swing centres it on the screen.
				appSettingsDoc.setContent(appSettingsDoc.getContent().withScreenScaleFactor(scaleFactorComboBox.getSelectedIndex()+1));
				String message = "Du skal\r\n1) Vælge menu Indstillinger > Gem Indstillinger\r\n2) Stop og Start Live Horoscope\r\nfor at den ændrede tekst skalering aktiveres.";
				JOptionPane.showMessageDialog(null,message,"Ændring af tekst skalering", JOptionPane.INFORMATION_MESSAGE);
			}
		});

		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(new JLabel("Inddata med tekst: "),gbc);
		gbc.gridx++;
		panel.add(inputTextField,gbc);
		// JCheckBox.setSelected fires no action event, so loading the initial state here writes
		// nothing back; only user clicks reach the listener below.
		inputTextField.setSelected(this.appSettingsDoc.getContent().isTextualInput());
		inputTextField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appSettingsDoc.setContent(appSettingsDoc.getContent().withTextualInput(inputTextField.isSelected()));
			}
		});

		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(new JLabel("Interaktiv Åben Radix: "),gbc);
		gbc.gridx++;
		panel.add(inputFileChooser,gbc);
		inputFileChooser.setSelected(this.appSettingsDoc.getContent().isInputFileChooser());
		inputFileChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appSettingsDoc.setContent(appSettingsDoc.getContent().withInputFileChooser(inputFileChooser.isSelected()));
			}
		});

		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(new JLabel("Genskab Indstillinger: "),gbc);
		gbc.gridx++;
		panel.add(restoreHoroscopeConfig,gbc);
		restoreHoroscopeConfig.setSelected(this.appSettingsDoc.getContent().isSaveRestoreConfiguration());
		restoreHoroscopeConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appSettingsDoc.setContent(appSettingsDoc.getContent().withSaveRestoreConfiguration(restoreHoroscopeConfig.isSelected()));
			}
		});
		restoreHoroscopeConfig.setToolTipText("Genskaber de sidst aktive Indstillinger ved start af Live Horoscope");

		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(new JLabel("Check ny Live Horoscope udgave: "),gbc);
		gbc.gridx++;
		panel.add(checkLiveHoroscopeStatus,gbc);
		checkLiveHoroscopeStatus.setSelected(this.appSettingsDoc.getContent().isCheckLiveHoroscopeStatus());
		checkLiveHoroscopeStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appSettingsDoc.setContent(appSettingsDoc.getContent().withCheckLiveHoroscopeStatus(checkLiveHoroscopeStatus.isSelected()));
			}
		});
		checkLiveHoroscopeStatus.setToolTipText("Check ny udgave af Live Horoscope ved start");

		return panel;
	}

	/**
	 * Writes a String.format message to standard output, prefixed with the class name. A format
	 * string that does not match args throws IllegalFormatException.
	 */
	public void out(String format, Object... args) {
		String message = String.format(format, args);
		System.out.println(getClass().getName()+": "+message);
	}

}
