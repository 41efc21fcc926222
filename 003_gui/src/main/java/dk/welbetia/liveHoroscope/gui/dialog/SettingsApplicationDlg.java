/*
 * Shows an application-modal dialog holding the general settings panel and three buttons. OK hides
 * the window. Save writes the running LiveHoroscope instance's settings document through
 * XmlSettings and reports success or the exception text. Reset passes the same document to
 * XmlSettings.resetSettings and confirms. Closing or OK only hides the dialog, so the same object
 * can be shown again.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.SettingsApplicationPanel;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.xml.XmlSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SettingsApplicationDlg extends JDialog {
    private static final long serialVersionUID = 1L;

    private JButton okButton = new JButton("OK");
    private JButton saveButton = new JButton("Gem");
    private JButton resetButton = new JButton("Gendan");

    public SettingsApplicationDlg() {
	setLayout(new BorderLayout());
	setTitle("Generelle indstillinger");
	final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Places the top-left corner, not the centre, at the middle of the screen width and a quarter
	// of its height: on 1920x1080 that is (960, 270).
	setLocation(screenSize.width / 2, screenSize.height / 4);
	final SettingsApplicationPanel panel = new SettingsApplicationPanel();
	panel.setBorder(BorderFactory.createEtchedBorder());
	add(panel, BorderLayout.CENTER);
	add(composeButtonsPanel(), BorderLayout.SOUTH);
	// Application-modal, so setVisible(true) in showDialog blocks the caller until OK or closing
	// hides the dialog.
	setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	pack();
    }

    private Component composeButtonsPanel() {
	final JPanel panel = new JPanel();
	panel.add(okButton);
	panel.add(saveButton);
	panel.add(resetButton);

	// events
	okButton.addActionListener( e -> setVisible(false));
	
	// The settings are fetched inside the try, so an exception from getSettingsDocument or
	// saveSettings is caught too, and its text is shown in the message. The success text asks for
	// a restart if text scaling was changed.
	saveButton.addActionListener( e -> {
	    final LiveHoroscope gui = LiveHoroscope.getInstance();
	    try {
		final SettingsDocument settings = gui.getSettingsDocument();
		XmlSettings.saveSettings(settings);
		JOptionPane.showConfirmDialog(gui,
			"De nuværende indstillinger er gemt.\n\rGenstart Live Horoscope hvis du har ændret skalering af tekst.",
			"Gem indstillinger", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
	    } catch (Exception ex) {
		JOptionPane.showConfirmDialog(gui,
			"Unable to save settings\r\nReason: " + ex, "Save Settings", JOptionPane.YES_NO_OPTION);
	    }
	});
	
	// Works on the document held by the running application, the same one Save writes.
	resetButton.addActionListener( e -> {
	    final LiveHoroscope gui = LiveHoroscope.getInstance();
	    final SettingsDocument settings = gui.getSettingsDocument();
	    XmlSettings.resetSettings(settings);
	    JOptionPane.showConfirmDialog(gui,
		    "Standard indstillingerne er genoprettet.",
		    "Genopret indstillinger", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
	});
	
	return panel;
    }
    
    public void showDialog() {
        // Returns at once if the dialog is already showing, instead of calling setVisible again.
        if (isVisible())
            return;
	setVisible(true);
    }
    
}
