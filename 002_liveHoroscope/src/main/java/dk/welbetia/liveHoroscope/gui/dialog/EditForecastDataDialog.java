/*
 * Modal form that lets the user edit a forecast's name and date-time, prefilled from an existing
 * ForecastData. showDialog blocks inside setVisible until OK or Fortryd disposes the window. It
 * then validates the two text fields and stores the parsed values in fields that getForecastData
 * turns into a new ForecastData.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.config.ForecastData;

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

public class EditForecastDataDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private JTextField nameTxt = new JTextField(20);
  private JTextField dateTxt = new JTextField(20);

  private JButton okBtn = new JButton("OK");
  private JButton cancelBtn = new JButton("Fortryd");

  /**
   * Only the OK listener sets this, and showDialog resets it, so a window closed any other way
   * reads as cancelled.
   */
  private boolean okClicked;

  private String
    name;
  private LocalDateTime
    forecastDateTime;

  public EditForecastDataDialog () {
    // DEFAULT_MODALITY_TYPE is application-modal, which is what makes setVisible in showDialog
    // wait for the user.
    setModalityType(DEFAULT_MODALITY_TYPE);
    setTitle("Rediger Prognose Data");

    JPanel editPanel = new JPanel(new GridBagLayout());
    add(editPanel,BorderLayout.CENTER);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.ipadx = 2;
    gbc.gridx = 0;
    gbc.gridy = 0;
    editPanel.add(new JLabel("Prognose Navn"),gbc);
    gbc.gridx++;
    editPanel.add(nameTxt,gbc);

    gbc.gridx = 0;
    gbc.gridy++;
    editPanel.add(new JLabel("Prognose Dato"),gbc);
    gbc.gridx++;
    editPanel.add(dateTxt,gbc);

    JPanel btnPanel = new JPanel();
    add(btnPanel,BorderLayout.SOUTH);

    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);

    okBtn.addActionListener((ev) -> {
      okClicked = true;
      dispose();
    });
    cancelBtn.addActionListener((ev) -> {
      dispose();
    });
  }

  public boolean showDialog (ForecastData forecastData) {
    pack();
    nameTxt.setText(forecastData.getForecastName());
    // LocalDateTime.toString prints the ISO form that LocalDateTime.parse reads back, so text the
    // user leaves untouched parses again.
    dateTxt.setText(forecastData.getForecastTime().toString());

    // Cleared first so that values from an earlier run do not carry over into this one.
    name = null;
    forecastDateTime = null;
    okClicked = false;

    setVisible(true);

    if (!okClicked) return false;

    name = nameTxt.getText();
    // A blank or whitespace-only name returns false just like a cancel, so the caller cannot tell
    // the two apart.
    if (name == null || name.trim().isEmpty()) return false;
    name = name.trim();

    String date = dateTxt.getText();
    if (date == null || date.trim().isEmpty()) return false;
    date = date.trim();
    try {
      // Expects an ISO local date-time with a 'T' between date and time; any other text returns
      // false.
      forecastDateTime = LocalDateTime.parse(date);
    } catch (DateTimeParseException e) {
      return false;
    }

    return true;
  }

  /**
   * Meaningful only after showDialog returned true; otherwise the name, the date or both may still
   * be null.
   */
  public ForecastData getForecastData () {
    return ForecastData.of(name,forecastDateTime);
  }

}
