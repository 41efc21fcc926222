/*
 * Modal dialog that computes and lists planet positions for a date, time and zone typed by the
 * user, with a chosen centricity and ayanamsa. The button handler parses the three text fields on
 * the event thread and stops with a warning at the first field that fails to parse. It then builds
 * a ZonedDateTime and runs the Swiss Ephemeris calculation on a background thread. That thread
 * formats one row per planet into a fixed-width table and hands the finished text back to the
 * event thread. While calculationInProgress is set, a click returns after parsing without starting
 * another thread. The ayanamsa combo starts at the value from the main horoscope configuration.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.NewAngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class PlanetPositionsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Built once per dialog. Iterating an EnumSet follows the enum's declaration order, so the
	 * table rows appear in that order.
	 */
	private final Set<Planet> presentationPlanets;
	private final JTextField dateTxt = new JTextField("");
	private final JTextField timeTxt = new JTextField("");
	private final JTextField zoneTxt = new JTextField("");
	private final JComboBox<Centricity> centerCmb = new JComboBox<>(Centricity.values());
	private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
	private final JButton calculateBtn = new JButton("Beregn Positioner");
	private final JTextArea textArea;
	private boolean calculationInProgress = false;
	
	public PlanetPositionsDialog() {
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Vis Planet  Positioner");
		setLayout(new BorderLayout());
		
		presentationPlanets = collectPresentationPlanets();
		
		LocalDate localDate = LocalDate.now();
		LocalTime localTime = LocalTime.now();
		
		dateTxt.setText(localDate.toString());
		dateTxt.setToolTipText("Dato i format: 1958-12-29");

		timeTxt.setText(localTime.toString());
		timeTxt.setToolTipText("Tid i format: 04:22:00.000");

		zoneTxt.setText("Europe/Copenhagen");
		zoneTxt.setToolTipText("Zone i format: Europe/Copenhagen  eller  +01:00");
		
		JPanel buttonPnl = createPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		textArea = new JTextArea(20,70);
		textArea.setText("Klik på Beregn Positioner for at starte beregning.");
		textArea.setCaretPosition(0);
		textArea.setEditable(false);
		Font font = textArea .getFont();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
		JScrollPane scrollPane = new JScrollPane(textArea);
		add(scrollPane, BorderLayout.CENTER);
		
		// Reads the main configuration document when the dialog is created, so a later change to
		// the configuration does not reach an open dialog.
		Ayanamsa _ayanamsa = ((HoroscopeConfig)LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent()).getAyanamsa();
		ayanamsaCmb.setSelectedItem(_ayanamsa);
		
		calculateBtn.addActionListener((ev) -> { 
			LocalDate date;
			try { date = LocalDate.parse(dateTxt.getText()); } 
			catch (Exception e) { JOptionPane.showMessageDialog(this, "Ugyldig Dato:\r\n  "+e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE); return; }
			LocalTime time;
			try { time = LocalTime.parse(timeTxt.getText()); } 
			catch (Exception e) { JOptionPane.showMessageDialog(this, "Ugyldig Tid:\r\n  "+e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE); return; }
			ZoneId zone;
			// ZoneId.of accepts region ids and fixed offsets such as +01:00, as the tooltip shows.
			// Any other text ends in the warning, which shows the exception's message.
			try { zone = ZoneId.of(zoneTxt.getText()); } 
			catch (Exception e) { JOptionPane.showMessageDialog(this, "Ugyldig Zone:\r\n  "+e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE); return; }
			Centricity centricity = centerCmb.getItemAt(centerCmb.getSelectedIndex());
			// For a local time that falls in a daylight-saving gap, ZonedDateTime.of moves it
			// forward by the length of the gap, so 02:30 on a spring-forward night in a
			// one-hour-gap zone becomes 03:30. For a time in an overlap it keeps the earlier
			// offset.
			ZonedDateTime zdt = ZonedDateTime.of(date, time, zone);
			Ayanamsa ayanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());
			// Passed as false to every calculatePlanet call in the loop below.
			boolean withMotion = false;

			// The check comes after all inputs are parsed, so invalid input still shows its
			// warning while a calculation is running.
			if (calculationInProgress) return;			
			ZodiacFormatter zdf = ZodiacFormatter.SGN_DD_MM_SS_SSS_R;
			NewAngleFormatter vaf = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS;
			AngleFormatter daf = AngleFormatter.LATITUDE_MM_SS;
			// The flag is set on the event thread before the worker starts, so a second click that
			// arrives before the thread runs is already ignored.
			calculationInProgress = true;
			textArea.setText("Beregner planet positioner...");
			Thread t = new Thread(() -> {
				try {
					SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
					// The Julian day is computed once and reused for every planet.
					JulianDay jd = JulianDay.of(zdt);
					StringBuilder out = new StringBuilder();
					out.append(String.format("Planet Positioner%n"));
					out.append(String.format(" Tidspunkt: %s%n",zdt,ayanamsa));
					out.append(String.format(" Center/Ayanamsa: %s/%s%n%n",centricity, ayanamsa));
					// In %-17.17s the first 17 pads to at least 17 characters and .17 cuts off
					// anything longer, so each column has a fixed width and the rows line up under
					// the header.
					out.append(String.format("%-17.17s  %-17.17s  %-14.14s  %-11.11s%n","Planet","Position", "Hastighed", "Deklination"));
					for (Planet planet : presentationPlanets) {
						try {
							Zodiac zodiac = calculator.calculatePlanet(planet, jd, centricity, ayanamsa, withMotion);
							// A value of exactly 0 prints N/A instead of a formatted value, and
							// the same test applies to each of the three columns.
							String zodiacTxt = (zodiac.zodiacAngle != 0? zdf.format(zodiac) : "N/A");
							String velocityTxt = (zodiac.angularVelocity != 0? vaf.format(Angle.of(zodiac.angularVelocity)) : "N/A");
							String decinationTxt = (zodiac.declinationAngle != 0? daf.format(zodiac.declinationAngle) : "N/A");
							// The planet name is left-aligned, while the position, velocity and
							// declination are right-aligned within their column widths.
							out.append(String.format("%-17.17s  %17.17s  %14.14s  %11.11s%n",planet,zodiacTxt,velocityTxt,decinationTxt));
						} catch (Exception e) {
							// A failure for one planet writes that planet's exception message on
							// its row, and the loop goes on with the next planet.
							out.append(String.format("%-17.17s  %s%n",planet,e.getMessage())); 
						}
					}
					// The text area is updated through invokeLater because Swing components may
					// only be changed on the event thread. Setting both selection ends to 0
					// collapses the selection to the start of the text.
					SwingUtilities.invokeLater(() -> {
						textArea.setText(out.toString());
						textArea.setSelectionStart(0);
						textArea.setSelectionEnd(0);	
					});
				} finally {
					// The finally block clears the flag even when the calculation throws, so the
					// button works again after a failure. The flag is cleared on the worker
					// thread, which can happen before the queued text update has run.
					calculationInProgress = false;
				}
			}, "Planet Stationary Positions Calculation");
			t.start();
		});
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int maxWidth = screenSize.width / 3;
		int maxHeight = screenSize.height / 2;
		// Packs to the preferred size of the 20×70 text area first, then caps the size to a third
		// of the screen width and half its height.
		pack();
		Dimension size = getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		setSize(size);
		// Centres the dialog on the screen using the capped size.
		setLocation((screenSize.width-getWidth())/2,(screenSize.height-getHeight())/2);
	}

	private Set<Planet> collectPresentationPlanets() {
		// Starts from a copy of ESOTERIC_PLANETS, so the shared constant is not changed. It then
		// adds Earth, the lunar points without the two south nodes, and the asteroids.
		EnumSet<Planet> result = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
		result.add(Planet.EARTH);
		result.addAll(Planet.PLANET_TYPE_LUNAR_POINTS);
		result.remove(Planet.TRUE_SOUTH_NODE);
		result.remove(Planet.MEAN_SOUTH_NODE);
		result.addAll(Planet.PLANET_TYPE_ASTEROIDS);
		return result;
	}

	private JPanel createPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;
		
		rowCount++;
		panel.add(new JLabel("Dato: "));
		panel.add(dateTxt);
		
		rowCount++;
		panel.add(new JLabel("Tid: "));
		panel.add(timeTxt);
		
		rowCount++;
		panel.add(new JLabel("Zone: "));
		panel.add(zoneTxt);

		rowCount++;
		panel.add(new JLabel("Center: "));
		panel.add(centerCmb);
		
		rowCount++;
		panel.add(new JLabel("Ayanamsa: "));
		panel.add(ayanamsaCmb);

		rowCount++;
		panel.add(new JLabel("Beregn: "));
		panel.add(calculateBtn);
		
		// Six rows, each holding a label and its control, in two columns.
		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
		return panel;
	}
	
	public void showDialog() {
		setVisible(true);
	}
	
}
