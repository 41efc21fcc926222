/*
 * Modal dialog for editing the name and time of a PredictionData. showDialog fills the two fields
 * and blocks until OK or Fortryd closes the window. It then checks the input and builds a new
 * PredictionData, which getPredictionData returns.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog: editering af prognose data.
 */
public class EditPredictionDataDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private JTextField nameTxt = new JTextField(20);
    private JTextField dateTxt = new JTextField(20);
    private JButton okBtn = new JButton("OK");
    private JButton cancelBtn = new JButton("Fortryd");
    
    /**
     * Set only by the OK button; closing the window or pressing Fortryd leaves it false.
     */
    private boolean okClicked;
    private PredictionData predictionData;
    
    public EditPredictionDataDialog() {
        setModalityType(DEFAULT_MODALITY_TYPE);
        setTitle("Rediger Prognose Data");
        
        JPanel editPanel = new JPanel(new GridBagLayout());
        add(editPanel,BorderLayout.CENTER);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.ipadx = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        editPanel.add(new JLabel("Prognose Navn"),gbc);
        gbc.gridx ++;
        editPanel.add(this.nameTxt,gbc);
        
        gbc.gridx = 0;
        gbc.gridy ++;
        editPanel.add(new JLabel("Prognose Dato"),gbc);
        gbc.gridx ++;
        editPanel.add(this.dateTxt,gbc);
        
        JPanel btnPanel = new JPanel();
        add(btnPanel,BorderLayout.SOUTH);
        btnPanel.add(this.okBtn);
        btnPanel.add(this.cancelBtn);
        
        this.okBtn.addActionListener((ev) -> {
            this.okClicked = true;
            dispose();
        });
        this.cancelBtn.addActionListener((ev) -> {
            dispose();
        });
    }

    /**
     * Returns true only when OK was pressed, the trimmed name and date are both non-blank, the
     * date parses and PredictionData.of returns a non-null value. The stored result is cleared
     * before the dialog opens, so after any false return getPredictionData yields null rather than
     * an earlier result.
     */
    public boolean showDialog(PredictionData predictionData) {
        pack();
        this.nameTxt.setText(predictionData.getPredictionName());
        // The user's edit must stay in ISO-8601 local date-time form, such as yyyy-MM-dd'T'HH:mm,
        // or LocalDateTime.parse below rejects it and the dialog returns false.
        this.dateTxt.setText(predictionData.getPredictionTime().toString());
        this.predictionData = null;
        this.okClicked = false;
        // Blocks here because the dialog is modal; both buttons end the wait by calling dispose.
        setVisible(true);
        
        if (!this.okClicked) {
            return false;
        }
        
        String name = this.nameTxt.getText();
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        // The trimmed name and date are what get stored, so surrounding spaces never reach
        // PredictionData.
        name = name.trim();
        
        String date = this.dateTxt.getText();
        if (date == null || date.trim().isEmpty()) {
            return false;
        }
        date = date.trim();
        
        LocalDateTime predictionTime;
        try {
            predictionTime = LocalDateTime.parse(date);
        } catch (DateTimeParseException e) {
            return false;
        }
        this.predictionData = PredictionData.of(name, predictionTime);
        if (this.predictionData == null) {
            return false;
        }

        return true;
    }

    /**
     * Editeret prognose data efter at dialogen er lukket med 'ok'
     * @return editeret prognose data.
     */
    public PredictionData getPredictionData() {
        return this.predictionData;
    }
}
