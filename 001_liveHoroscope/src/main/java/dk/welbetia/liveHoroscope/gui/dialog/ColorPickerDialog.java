/*
 * Shows a ColorPicker panel in an application-modal dialog with OK and Cancel buttons. Each button
 * sets accepted and hides the dialog. showColorPicker blocks in setVisible until then, disposes
 * the dialog, and returns the picked color only on OK.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.ColorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ColorPickerDialog extends JDialog{
    private static final long serialVersionUID = 1L;
    private ColorPicker picker = new ColorPicker();
    private boolean accepted = false;
    private JButton okBtn = new JButton("OK");
    private JButton cancelBtn = new JButton("Cancel");

    public ColorPickerDialog() {
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Color Picker");
        setBounds(500, 300, 600, 400);

        final JPanel btnPanel = new JPanel();
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);

        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        getContentPane().add(picker, BorderLayout.CENTER);

        okBtn.addActionListener((ActionEvent ev) -> {
            accepted = true;
            setVisible(false);
        });
        cancelBtn.addActionListener((ActionEvent ev) -> {
            accepted = false;
            setVisible(false);
        });
    }

    /**
     * Returns null on Cancel and also when the window is closed directly, since accepted stays
     * false.
     */
    public Color showColorPicker() {
        accepted = false;
        setVisible(true);
        this.dispose();
        return accepted ? picker.getSelectedColor() : null;
    }
}
