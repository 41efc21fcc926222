/*
 * A modal Swing dialog that shows fixed-star positions for a chosen date and ayanamsa. Four
 * buttons hold the current ayanamsa, date, star and target zodiac position. Picking a star reports
 * that star's position. Picking a position lists every star and displayed chart planet within 1°
 * of it. Each calculation runs on its own worker thread, then posts its text to the text area with
 * SwingUtilities.invokeLater. The starting ayanamsa and date come from the application settings
 * and main radix data, and showDialog reloads them each time the dialog opens.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.star.Star;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class StarListDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Every calculation turns the chosen date at local midnight in this fixed zone into a Julian
	 * day, so the time of day in the main chart is never used.
	 */
	private static final LocalTime localTime = LocalTime.of(0, 0);
	private static final ZoneId zone = ZoneId.of("Europe/Copenhagen");

	/**
	 * The child dialogs are created once, reused on every click, and disposed together with this
	 * dialog in dispose.
	 */
	private final LocalDateDialog dateDialog = new LocalDateDialog(false);
	private final StarChooserDialog dlg = new StarChooserDialog();
	private final ZodiacDialog zodiacDialog = new ZodiacDialog();
	
	private Ayanamsa ayanamsa;
	private LocalDate date;
	private Star star;
	/**
	 * Stays null until the user picks a position, and doCalculateZodiac is only started after it
	 * has been set.
	 */
	private Zodiac zodiac;
	
	private final JButton ayanamsaBtn = new JButton("");
	private final JButton dateBtn = new JButton("");
	private final JButton starBtn = new JButton("");
	private final JButton zodiacBtn = new JButton("");
	
	private final JTextArea textArea;
	/**
	 * Set before each worker starts and cleared in its finally block, so it resets even if a
	 * calculation throws; only the zodiac button checks it.
	 */
	private boolean calculationInProgress = false;
	
	public StarListDialog() {

		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Stjerne Liste");
		setLayout(new BorderLayout());

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		ayanamsa = LiveHoroscope.getInstance().getSettingsDocument().get().radixSettings.ayanamsa;
		ayanamsaBtn.setText(ayanamsa.toString());

		RadixData radixData = (RadixData) LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		// Keeps only the Gregorian calendar date of the main chart.
		date = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate().toGregorianLocalDate();
		dateBtn.setText(date.toString());
		
		star = Star.get("Polaris");
		starBtn.setText(String.format("%s", star.iauName));
		
		JPanel buttonPnl = createButtonPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		// Placeholder text, because no zodiac position exists until one is chosen.
		zodiacBtn.setText("0° 00 ARI");
		
		textArea = new JTextArea(15, 30);
		textArea.setText("Klik på Beregn for at beregne position af Stjerne.");
		textArea.setCaretPosition(0);
		textArea.setEditable(false);
		
		JScrollPane scrollPane = new JScrollPane(textArea);
		add(scrollPane, BorderLayout.CENTER);

		ayanamsaBtn.addActionListener(ev -> {
			JComboBox<Ayanamsa> zodiacBox = new JComboBox<>(Ayanamsa.values());
			if (JOptionPane.showConfirmDialog(null, zodiacBox, "Select Ayanamsa",
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				int index = zodiacBox.getSelectedIndex();
				// Guards against -1, which the combo box returns when nothing is selected.
				if (index >= 0) {
					ayanamsa = zodiacBox.getItemAt(index); 
					ayanamsaBtn.setText(ayanamsa.toString());
				}
			}
		});
		
		dateBtn.addActionListener(ev -> {
			dateDialog.setLocalDate(date, Calendar.GREGORIAN);
			dateDialog.setLocation(screenSize.width / 2, screenSize.height / 2);
			if (dateDialog.showDialog()) {
				date = dateDialog.getLocalDate();
				dateBtn.setText(date.toString());
			}
		});

		starBtn.addActionListener(ev -> {
			if (dlg.showDialog()) {
				star = dlg.getSelectedStar();
				starBtn.setText(String.format("%s", star.iauName));
				// Only a new star starts a calculation at once; a changed ayanamsa or date takes
				// effect at the next calculation.
				doCalculateStar();
			}
		});
		
		zodiacBtn.addActionListener(ev -> {
			if (calculationInProgress) return;
			zodiacDialog.setLocation(screenSize.width / 2, screenSize.height / 2);
			if (zodiacDialog.showDialog()) {
				zodiac = zodiacDialog.getZodiac();
				// Degrees and minutes are truncated, not rounded: a signAngle of 15.999 gives "15°
				// 59".
				int signAngle = (int) zodiac.signAngle;
				zodiacBtn.setText(String.format("%d° %02d %s",
						signAngle,
						(int) ((zodiac.signAngle - signAngle) * 60),
						zodiac.sign));
				doCalculateZodiac();
			}
		});
		
		// Packs to the preferred size, caps each dimension at a third of the screen, then centers
		// the dialog. On a 1920×1080 screen the cap is 640×360.
		int maxWidth = screenSize.width / 3;
		int maxHeight = screenSize.height / 3;

		pack();
		Dimension size = getSize();
		if (size.height > maxHeight)
			size.height = maxHeight;
		if (size.width > maxWidth)
			size.width = maxWidth;
		setSize(size);
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		
		// Shows the default star's position as soon as the dialog is built.
		doCalculateStar();
	}
	
	private void doCalculateStar() {
		calculationInProgress = true;
		textArea.setText("Calculating " + starBtn.getText() + "...");
		Thread t = new Thread(() -> {
			try {
				SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
				// The lambda reads date, star and ayanamsa when the thread runs, not when it was
				// created.
				JulianDay jd = JulianDay.of(ZonedDateTime.of(date, localTime, zone));
				Zodiac starZodiac = calculator.calculateStar(star, jd, ayanamsa);
				StringBuilder out = new StringBuilder();
				AngleFormatter fmt = new AngleFormatter("dd:mm");
				fmt.setRoundEnabled(true);
				out.append(String.format("Stjerne: %s %s%n", star.iauName, star.popularNames.isEmpty() ? "" : star.popularNames.toString()));
				out.append(String.format("Zodiak: %s%n", ayanamsa.toString()));
				out.append(String.format("Dato: %s%n", date.toString()));
				out.append(String.format("Position: %s%n", starZodiac.withoutVelocity()));
				// Declination is formatted as a magnitude with a hemisphere letter, so -12.5 is
				// formatted as 12.5 followed by S.
				out.append(String.format("Deklination: %s %s%n", fmt.format(Math.abs(starZodiac.declinationAngle)), starZodiac.declinationAngle < 0 ? "S" : "N"));
				out.append(String.format("Lysstyrke: %.2f%n", star.magnitude));
				// Swing components must be updated on the event dispatch thread, so the finished
				// text is posted there.
				SwingUtilities.invokeLater(() -> {
					textArea.setText(out.toString());
				});				
			}
			finally {
				calculationInProgress = false;
			}
		}, "Star Position Calculation");
		t.start();		
	}
	
	private void doCalculateZodiac() {
		calculationInProgress = true;
		textArea.setText("Calculating " + zodiacBtn.getText() + "...");
		Thread t = new Thread(() -> {
			try {
				// stars and displayed planets within 1° of the chosen position, sorted by signed orb
				SortedMap<Double, String> map = new TreeMap<>();
				StringBuilder out = new StringBuilder();
				AngleFormatter fmt = new AngleFormatter("dd:mm");
				fmt.setRoundEnabled(true);
				SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
				JulianDay jd = JulianDay.of(ZonedDateTime.of(date, localTime, zone));
				Star.forEach(s -> {
					Zodiac z = calculator.calculateStar(s, jd, ayanamsa);
					// The signed orb becomes the TreeMap key, so lines print from the most
					// negative orb to the most positive. Two bodies with exactly the same orb
					// share one key, and the later entry replaces the earlier one.
					double orbis = zodiac.angleTo(z).signedAngle;
					// Inclusive window: an orb of exactly ±1.0 is still listed.
					if (Math.abs(orbis) <= 1) {
						map.put(orbis, String.format("%s, %s %s: %s %s%n",
								z.withoutVelocity(),
								fmt.format(Math.abs(z.declinationAngle)),
								z.declinationAngle < 0 ? "S" : "N",
								s.iauName, 
								s.popularNames.isEmpty() ? "" : s.popularNames.toString()));
					}
				});
				// Planet positions come from the main chart calculator's existing planet map, not
				// from a new calculation for this dialog's date.
				RadixScript radixScript = (RadixScript) LiveHoroscope.getInstance().getMainRadixScriptDocument().getContent();
				RadixChartCalculator radixCalculator = (RadixChartCalculator) LiveHoroscope.getInstance().getMainRadixChartCalculatorDocument().getContent();
				radixScript.getDisplayPlanets().forEach(planet -> {
					Zodiac z = radixCalculator.getPlanetMap().get(planet);
					double orbis = zodiac.angleTo(z).signedAngle;
					if (Math.abs(orbis) <= 1) {
						map.put(orbis, String.format("%s, %s %s: %s%n",
								z.withoutVelocity(),
								fmt.format(Math.abs(z.declinationAngle)),
								z.declinationAngle < 0 ? "S" : "N",
								planet));
					}
				});
				// Iteration follows ascending key order, which gives the sort by orb.
				map.forEach((k, v) -> {
					out.append(v);
				} );
				SwingUtilities.invokeLater(() -> {
					textArea.setText(out.toString());
				});				
			}
			finally {
				calculationInProgress = false;
			}
		}, "Star Zodiac Calculation");
		t.start();
	}
	
	/**
	 * Builds a two-column grid of label and button pairs. rowCount must equal the number of pairs
	 * added, because makeCompactGrid lays out the children as rowCount × 2 cells.
	 */
	private JPanel createButtonPanel() {
		
		JPanel panel = new JPanel(new SpringLayout());
		
		int rowCount = 0;
		
		rowCount++;
		panel.add(new JLabel("Zodiak: "));
		panel.add(ayanamsaBtn);
		
		rowCount++;
		panel.add(new JLabel("Dato: "));
		panel.add(dateBtn);
		
		rowCount++;
		panel.add(new JLabel("Find Stjerne: "));
		panel.add(starBtn);

		rowCount++;
		panel.add(new JLabel("Find Stjerner: "));
		panel.add(zodiacBtn);

		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
		
		return panel;
	}
	
	/**
	 * Reloads ayanamsa and date from the settings and main chart every time the dialog opens, so
	 * earlier choices of these are discarded, while star and zodiac keep their values. Because the
	 * dialog is modal, setVisible blocks until it closes.
	 */
	public void showDialog() {
		ayanamsa = LiveHoroscope.getInstance().getSettingsDocument().get().radixSettings.ayanamsa;
		ayanamsaBtn.setText(ayanamsa.toString());
		RadixData radixData = (RadixData) LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		date = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate().toGregorianLocalDate();
		dateBtn.setText(date.toString());
		this.setVisible(true);
	}
	
	@Override
	public void dispose() {
		this.dateDialog.dispose();
		this.dlg.dispose();
		this.zodiacDialog.dispose();
		super.dispose();
	}
	
}
