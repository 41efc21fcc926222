/*
 * Provides two text fields for latitude and longitude. Each is parsed with Latitude.of or
 * Longitude.of when it loses focus and is rewritten in the parsed value's own text form. Invalid
 * text shows a warning with a sample notation and leaves the value null. The setters display a
 * given value without parsing, while isCompleted re-parses both fields and needs both values. main
 * shows the panel prefilled in a frame and prints the results when the window closes.
 */
package dk.welbetia.liveHoroscope.gui.panel.location;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel used to input geographic coordinate location (latitude + longitude).
 */
public class GeoCoordinateLocationInputPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the field holds text that parsed, or a non-null value was set.
     */
    private Latitude enteredLatitude;
    private Longitude enteredLongitude;

    private JTextField latitudeTxt = new JTextField("", 9);
    private JTextField longitudeTxt = new JTextField("", 9);

    private JPanel self = this;

    /**
     * Construct a place panel.
     */
    public GeoCoordinateLocationInputPanel() {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2,2,2,2);
        gbc.ipadx = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(new JLabel("Bredde: "), gbc);
        gbc.gridx++;
        add(this.latitudeTxt, gbc);
        gbc.gridx++;
        add(new JLabel("Længde: "), gbc);
        gbc.gridx++;
        add(this.longitudeTxt, gbc);

        // Parsing happens only on focus loss, not on Enter.
        this.latitudeTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ev) {
                updateLatitude();
            }
        });
        this.latitudeTxt.setToolTipText("Eksempel: 55:40:33 N");

        this.longitudeTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ev) {
                updateLongitude();
            }
        });
        this.longitudeTxt.setToolTipText("Eksempel: 12:33:56 E");
    }

    /**
     * Set latitude.
     * 
     * @param latitude be the latitude.
     */
    public void setLatitude(Latitude latitude) {
        // Null clears both the field and the stored value.
        if (latitude == null) {
            this.latitudeTxt.setText("");
            this.enteredLatitude = null;
        }
        else {
            this.latitudeTxt.setText(latitude.toString());
            this.enteredLatitude = latitude;
        }
    }

    /**
     * Set longitude.
     * 
     * @param longitude be the longitude.
     */
    public void setLongitude(Longitude longitude) {
        if (longitude == null) {
            this.longitudeTxt.setText("");
            this.enteredLongitude = null;
        }
        else {
            this.longitudeTxt.setText(longitude.toString());
            this.enteredLongitude = longitude;
        }
    }

    /**
     * Test if entered data are completed.
     * 
     * @return TRUE if completed.
     */
    public boolean isCompleted() {
        // Re-parses both fields so text typed but not yet blurred is counted; this can show
        // warning dialogs.
        updateLatitude();
        updateLongitude();
        if (this.enteredLatitude != null && this.enteredLongitude != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the latitude.
     *  
     * @return is the latitude , <code>null </code>if not entered.
     */
    public Latitude getLatitude() {
        return this.enteredLatitude;
    }

    /**
     * Get the longitude.
     *  
     * @return is the longitude , <code>null </code>if not entered.
     */
    public Longitude getLongitude() {
        return this.enteredLongitude;
    }

    private void updateLatitude() {
        String latitudeText = this.latitudeTxt.getText().trim();
        // Clearing first means invalid or empty text leaves both the field and the value empty.
        this.latitudeTxt.setText("");
        this.enteredLatitude = null;
        if (! latitudeText.isEmpty()) {
            try {
                this.enteredLatitude = Latitude.of(latitudeText);
                // Shows the parsed value's own text form, so equal values always display the same
                // way however they were typed.
                this.latitudeTxt.setText(this.enteredLatitude.toString());
            }
            catch (Exception ex) {
                // The hint shows the notation produced from a fixed decimal value.
                JOptionPane.showMessageDialog(this.self,
                                              "Ugyldig breddegrad.\r\nNotation: " + Latitude.of(55.67594),
                                              "Ugyldig breddegrad",
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private void updateLongitude() {
        String longitudeText = this.longitudeTxt.getText().trim();
        // Same clear-then-parse steps as for latitude.
        this.longitudeTxt.setText("");
        this.enteredLongitude = null;
        if (! longitudeText.isEmpty()) {
            try {
                this.enteredLongitude = Longitude.of(longitudeText);
                this.longitudeTxt.setText(this.enteredLongitude.toString());
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this.self,
                                              "Ugyldig længdegrad.\r\nNotation: " + Longitude.of(12.56553),
                                              "Ugyldig længdegrad",
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Demo that opens the panel with preset coordinates and prints the entered values on close.
     */
    public static void main(String[] args) {
        GeoCoordinateLocationInputPanel panel = new GeoCoordinateLocationInputPanel();

        Latitude latitude = Latitude.of(55.67594);
        Longitude longitude = Longitude.of(12.56553);
        panel.setLatitude(latitude);
        panel.setLongitude(longitude);

        JFrame frame = new JFrame("Geo Coordinate Place Panel Demo");
        // windowClosing runs before the frame is disposed, so the listener below can still read
        // the panel.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.pack();
        frame.setLocation(500, 500);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                // isCompleted re-parses the fields, so the printed values reflect the text shown
                // at closing.
                System.out.println("isSelected: " + panel.isCompleted());
                System.out.println("latitude: " + panel.getLatitude());
                System.out.println("longitude: " + panel.getLongitude());
            }
        });
        frame.setVisible(true);
    }

}
