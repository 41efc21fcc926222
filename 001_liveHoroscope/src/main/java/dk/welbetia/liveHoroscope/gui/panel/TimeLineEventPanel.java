/*
 * Provides a form for one timeline event: a name field, prefilled with a default label, above a
 * time panel. setEvent loads both parts from an existing event. getEvent builds a new event by
 * passing the typed name to the time panel, which supplies the time. Key listeners attach to the
 * name field only.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TimeLineEventPanel extends JPanel {
  private static final long  serialVersionUID = 1L;

  private JTextField nameTextFld = new JTextField("Ny begivenhed", 15);
  private TimeLineEventTimePanel timePnl = new TimeLineEventTimePanel();

  public TimeLineEventPanel() {
    super(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    add(new JLabel("Name: "), gbc);
    gbc.gridx++;
    add(nameTextFld, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Time: "), gbc);
    gbc.gridx++;
    add(timePnl, gbc);
  }

  public void setEvent(TimeLineEvent event) {
    nameTextFld.setText(event.name);
    timePnl.setEventTime(event);
  }

  public TimeLineEvent getEvent() {
    return timePnl.getEventTime(nameTextFld.getText());
  }

  public void addTextKeyListener(KeyListener keyListener) {
    nameTextFld.addKeyListener(keyListener);
  }

  public void removeTextKeyListener(KeyListener keyListener) {
    nameTextFld.removeKeyListener(keyListener);
  }
}
