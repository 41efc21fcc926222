package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.gui.panel.AngleGraphPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Plots the declination of one planet over a time range given as ISO local date-times.
 */
public class PlanetDeclinationGraphDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Must be declared before planetCmb, because field initialisers run in textual order and
	 * planetCmb reads this set.
	 */
	private Set<Planet> planets = buildPlanets();
	private JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
	private JComboBox<Centricity> centricityCmb = new JComboBox<>(Centricity.values());
	/**
	 * Items appear in enum declaration order, the iteration order of the EnumSet.
	 */
	private JComboBox<Planet> planetCmb = new JComboBox<>(planets.toArray(new Planet[planets.size()]));
	private JTextField fromTime = new JTextField(15);
	private JTextField toTime = new JTextField(15);
	private JButton showBtn = new JButton("Vis");
	private JPanel inputPanel;
	private AngleGraphPanel angleGraphPanel;
	
	private SwissEphemerisCalculator eph = SwissEphemerisCalculator.getInstance();

	/**
	 * Null until Vis is pressed; declinationFn reads these fields on each call, so they must be
	 * set before display is called.
	 */
	private Ayanamsa ayanamsa;
	private Centricity centricity;
	private Planet planet;
	private Function<JulianDay, Angle> declinationFn = jd -> {
		Zodiac z = eph.calculatePlanet(planet, jd, centricity, ayanamsa);
		return Angle.of(z.declinationAngle);
	};
	
	public PlanetDeclinationGraphDialog() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Planet Deklination Graf");
		setLocation(500, 200);
		setSize(800, 600);
		
		inputPanel = buildInputPanel();
		inputPanel.setBorder(BorderFactory.createEtchedBorder());
		add(inputPanel, BorderLayout.NORTH);

		angleGraphPanel = new AngleGraphPanel();
		angleGraphPanel.setBorder(BorderFactory.createEtchedBorder());
		add(angleGraphPanel, BorderLayout.CENTER);
		
		// Requires at least one planet, otherwise setSelectedIndex throws
		// IllegalArgumentException.
		planetCmb.setSelectedIndex(0);
		planetCmb.setToolTipText("Vælg planet for graf");

		// Uses the toString form that parseDateTime reads back; with seconds at zero it prints
		// only HH:mm, which parse also accepts.
		fromTime.setText(LocalDateTime.now().withNano(0).toString());
		fromTime.setToolTipText("Start tid for graf");

		toTime.setText(LocalDateTime.now().withNano(0).plusDays(10).toString());
		toTime.setToolTipText("Slut tid for graf");

		showBtn.addActionListener(e -> {
			ayanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());
			centricity = centricityCmb.getItemAt(centricityCmb.getSelectedIndex());
			planet = planetCmb.getItemAt(planetCmb.getSelectedIndex());
			// A parse error shows a message and rethrows, so the graph is not redrawn, although
			// the three selections above are already stored.
			LocalDateTime fromLdt = parseDateTime(fromTime.getText());
			LocalDateTime toLdt = parseDateTime(toTime.getText());
			
			// Times are read in the system zone; in a DST gap the time is moved forward by the
			// gap, in an overlap the earlier offset is used.
			ZonedDateTime fromZdt = ZonedDateTime.of(fromLdt, ZoneId.systemDefault());
			ZonedDateTime toZdt = ZonedDateTime.of(toLdt, ZoneId.systemDefault());
			angleGraphPanel.display(JulianDay.of(fromZdt), JulianDay.of(toZdt), declinationFn);
			repaint();
		});
	}

	private LocalDateTime parseDateTime(String text) {
		try {
			return LocalDateTime.parse(text);
		}
		catch (DateTimeParseException e) {
			JOptionPane.showMessageDialog(
					PlanetDeclinationGraphDialog.this,
			        new StringBuilder("Fejl i dato/tid:\r\n").append(e.getMessage()).toString(),
			        "Inddata fejl",
			        JOptionPane.ERROR_MESSAGE);
			throw e;
		}
	}

	public void showDialog() {
		setVisible(true);
	}

	private Set<Planet> buildPlanets() {
		// copyOf gives a new mutable set, so addAll leaves the constant untouched; it needs
		// ESOTERIC_PLANETS to be an EnumSet or non-empty.
		Set<Planet> planets = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
		planets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
		return planets;
	}

	/**
	 * Labels go in column 0 and inputs in column 1, one row per field; the button spans both
	 * columns on the last row.
	 */
	private JPanel buildInputPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.add(new JLabel("Ayanamsa: "), gbc);
		gbc.gridx++;
		panel.add(ayanamsaCmb, gbc);
		
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(new JLabel("Centricity: "), gbc);
		gbc.gridx++;
		panel.add(centricityCmb, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(new JLabel("Planet: "), gbc);
		gbc.gridx++;
		panel.add(planetCmb, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(new JLabel("Fra: "), gbc);
		gbc.gridx++;
		panel.add(fromTime, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(new JLabel("Til: "), gbc);
		gbc.gridx++;
		panel.add(toTime, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		panel.add(showBtn, gbc);

		return panel;
	}
}
