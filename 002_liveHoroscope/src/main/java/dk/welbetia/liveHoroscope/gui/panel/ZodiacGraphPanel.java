package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.JPanel;

/**
 * Plots a zodiac angle over a Julian Day range. Samples are computed off the event thread, and
 * painting reads them only while no calculation is running.
 */
public class ZodiacGraphPanel extends JPanel {

	/* Default serial version UID */
	private static final long serialVersionUID = 1L;

	/* Number of internal data points used to draw the graph */
	private static final int dataPointCount = 200;

	/* Zodiac formatter */
	private ZodiacFormatter zf = ZodiacFormatter.SGN_DD_MM_SS_SSS_MMM_NNN;

	/* Calculating status */
	private AtomicBoolean calculating = new AtomicBoolean();

	/* From/to input values */
	private JulianDay fromJd;
	private JulianDay toJd;

	/* Internal data set */
	private Map<Double, Double> dataSet = new TreeMap<Double, Double>();
	private double minInput = Double.MAX_VALUE;
	private double maxInput = Double.MIN_VALUE;
	private double minValue = Double.MAX_VALUE;
	private double maxValue = Double.MIN_VALUE;
	private EnumSet<Sign> signSet;

	/**
	 * Compute values by calling `zodiacFn` on 200 internal data points between
	 * `fromJd` (x = 0) and `toJd` (x = width). Paint method will draw data points
	 * to fill panel size. Will return immediately and call `zodiacFn` in background
	 * thread bringing panel into "calculating" state.
	 *
	 * @param fromJd The start Julian Day
	 * @param toJd The end Julian Day
	 * @param zodiacFn The function to calculate values
	 * @param formatIndex The index for zodiac value format
	 * @return true on success and false on fail as another calculation is ongoing
	 */
	public boolean display(JulianDay fromJd, JulianDay toJd, Function<JulianDay, Zodiac> zodiacFn, int formatIndex) {
		// compareAndSet lets only one calculation run at a time; a second call returns false and
		// leaves the data set untouched.
		if (calculating.compareAndSet(false, true)) {

			// Clear internal data set
			dataSet.clear();
			minInput = Double.MAX_VALUE;
			maxInput = Double.MIN_VALUE;
			// The value bounds are seeded from the start point, computed on the calling thread, so
			// the min/max comparisons start from a real angle.
			minValue = zodiacFn.apply(fromJd).zodiacAngle;
			maxValue = zodiacFn.apply(fromJd).zodiacAngle;
			signSet = EnumSet.noneOf(Sign.class);

			// Reset format
			zf = ZodiacFormatter.SGN_DD_MM_SS_SSS_MMM_NNN;

			// Start thread to calculate value and add points to data set
			Thread t = new Thread(() -> {
				try {
					this.fromJd = fromJd;
					this.toJd = toJd;
					long durationMillis = fromJd.untilMillis(toJd);

					// Sampling step in milliseconds. Example: a 2,000,000 ms range gives 10,000 ms
					// steps at inputs 0 to 1,990,000. The end point is added after the loop,
					// giving 201 points.
					double frac = (double)(durationMillis) / dataPointCount;
					for (int i = 0; i < dataPointCount; i++) {
						double input = i * frac;
						JulianDay jd = fromJd.plusMillis((long)(input));
						Zodiac z = zodiacFn.apply(jd);
						double value = z.zodiacAngle;
						signSet.add(z.sign);
						minInput = Math.min(input, minInput);
						maxInput = Math.max(input, maxInput);
						minValue = minZodiac(value, minValue);
						maxValue = maxZodiac(value, maxValue);
						dataSet.put(input, value);
					}

					// Calculate last value
					double input = durationMillis;
					Zodiac z = zodiacFn.apply(toJd);
					double value = z.zodiacAngle;
					minInput = Math.min(input, minInput);
					maxInput = Math.max(input, maxInput);
					minValue = minZodiac(value, minValue);
					maxValue = maxZodiac(value, maxValue);
					dataSet.put(input, value);
				} finally {
					System.out.format("display: tråd slut%n");
					System.out.format("  min/maxInput: %s/%s%n", fromJd, toJd);
					System.out.format("  minValue: %s (%s)%n", Zodiac.of(minValue), minValue);
					System.out.format("  maxValue: %s (%s)%n", Zodiac.of(maxValue), maxValue);
					System.out.format("  signRange: %d%n", signSet.size());
					// Cleared in finally, after every write, so paint never reads a half-filled
					// data set, even if zodiacFn throws. The repaint then shows the result.
					calculating.set(false);
					ZodiacGraphPanel.this.repaint();
				}
			},  "AngleGraphPanel-Calculate-Data-Points");
			// Daemon, so an unfinished calculation does not keep the JVM running.
			t.setDaemon(true);
			t.start();

			repaint();
			return true;
		}
		repaint();
		return false;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Check for conditions, where no meaningful painting can be done
		if (calculating.get()) {
			// Calculating data points, post message and return
			g.drawString("Venter på beregning af data punkter", 20, 20);
			return;
		} else if (dataSet.isEmpty()) {
			// Signal that "Vis" action should be used to recalculate and repaint graph
			g.drawString("Klik Vis for at vise graf", 20, 20);
			return;
		}

		// Setup graphics context for higher quality line drawing
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Calculate space out of (1) panel internal size, (2) insets, (3) range labels
		Dimension size = getSize();
		Insets insets = getInsets();
		int xMin = insets.left;
		int xMax = size.width - insets.right;
		int yMin = insets.top;
		int yMax = size.height - insets.bottom;
		int xLeft = 150;								// On left hand-side place for value range text labels
		int xRight = 5;									// On right hand-side enough space  for last tick character to be painted
		int yTop = 5;									// On top hand-side enough space for top tick character to be painted
		int yBottom = 40;								// On bottom place for date range text labels
		int x0 = xMin + xLeft;							// The left hand-side of the data points area
		int x1 = xMax - xRight;							// The right hand-side of the data points area
		int y0 = yMin + yTop;							// The top hand-side of the data points area
		int y1 = yMax - yBottom;						// The bottom hand-side of the data points area
		int dx = x1 - x0;								// The width of the data points area
		int dy = y1 - y0;								// The height of the data points area

		// Create path as we iterate the data points
		GeneralPath path = new GeneralPath();
		int count = 0;

		// Draw the value and date range labels
		// - Value labels
		String minValueText = zf.format(Zodiac.of(minValue));
		String maxValueText = zf.format(Zodiac.of(maxValue));
		// When eight or more signs are touched, the graph uses the full zodiac, so the labels show
		// its two ends.
		if (signSet.size() >= 8) {
			minValueText = "ari 00°00′00″";
			maxValueText = "pis 29°59′59″";
		}
		// - Date labels
		String minInputText = fromJd.toString();
		String maxInputText = toJd.toString();
		// - Paint labels
		g.drawString(minValueText, xMin, y1 + 10);
		g.drawString(maxValueText, xMin, y0 + 10);
		g.drawString(minInputText, x0, yMax - 10);
		// The end date starts 175 pixels left of the right edge to leave room for its text.
		g.drawString(maxInputText, x1 - 175, yMax - 10);

		// Draw data points
		// - Values spread over (almost) the full zodiac: use the full 0..360 range
		if (signSet.size() >= 8) {
			double _minValue = 0.0;
			double _maxValue = 360;
			int _minSignValue = (int)(_minValue / 30);
			int _maxSignValue = (int)(_maxValue / 30);
			// Blue lines mark the sign boundaries from 30 to 330 degrees; 0 and 360 fall on the
			// edges of the area.
			for (int _signValue = _minSignValue+1; _signValue < _maxSignValue; _signValue++) {
				Color oldColor = g2d.getColor();
				g2d.setColor(Color.BLUE);
				double _value = _signValue * 30;
				double _yFrac = 1 - (_value - _minValue) / (_maxValue - _minValue);
				double _y = y0 + _yFrac * dy;

				// Create path with line for one value and add this path to full path
				GeneralPath p = new GeneralPath();
				p.moveTo(x0, _y);
				p.lineTo(x1, _y);
				g2d.draw(p);

				// Reset line color to previous color
				g2d.setColor(oldColor);
			}
			for (Map.Entry<Double, Double> e : dataSet.entrySet()) {
				double input = e.getKey();
				double value = e.getValue();
				// x maps input linearly: minInput (0) goes to x0 and maxInput (the full duration)
				// goes to x1.
				double x = x0 + (input - minInput) / (maxInput - minInput) * dx;
				double yFrac = 1 - (value - _minValue) / (_maxValue - _minValue);
				double y = y0 + (yFrac) * dy;
				System.out.format("**  input: %s/%s, value: %s/%s, y_frac: %s%n", input, x, value, y, yFrac);
				if (0 == count)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				count += 1;
			}
		}
		// - Standard drawing
		else if (minValue < maxValue) {
			// Sign lines are drawn at multiples of 30 above minValue. Example: a range of 45..100
			// gives lines at 60 and 90.
			int minSignValue = (int)(minValue / 30);
			int maxSignValue = (int)(maxValue / 30);
			for (int signValue = minSignValue+1; signValue <= maxSignValue; signValue++) {
				Color oldColor = g2d.getColor();
				g2d.setColor(Color.BLUE);
				double value = signValue * 30;
				double yFrac = 1 - (value - minValue) / (maxValue - minValue);
				double y = y0 + yFrac * dy;

				// Create path with line for one value and add this path to full path
				GeneralPath p = new GeneralPath();
				p.moveTo(x0, y);
				p.lineTo(x1, y);
				g2d.draw(p);

				// Reset line color
				g2d.setColor(oldColor);
			}
			for (Map.Entry<Double, Double> e : dataSet.entrySet()) {
				double input = e.getKey();
				double value = e.getValue();
				double x = x0 + (input - minInput) / (maxInput - minInput) * dx;
				double yFrac = 1 - (value - minValue) / (maxValue - minValue);
				double y = y0 + (yFrac) * dy;
				if (0 == count)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				count += 1;
			}
		}
		// - Special code to handle discreet jumps like (359 -> 0) or (0 -> 359)
		else {
			// A minValue not below maxValue means the range crosses 0 degrees, so it is unrolled
			// to minValue..maxValue+360.
			double _minValue = minValue;
			double _maxValue = maxValue + 360;
			int _minSignValue = (int)(_minValue / 30);
			int _maxSignValue = (int)(_maxValue / 30);
			for (int _signValue = _minSignValue+1; _signValue <= _maxSignValue; _signValue++) {
				Color oldColor = g2d.getColor();
				g2d.setColor(Color.BLUE);
				double _value = _signValue * 30;
				double _yFrac = 1 - (_value - _minValue) / (_maxValue - _minValue);
				double _y = y0 + _yFrac * dy;

				// Create path with line for one value and add this path to full path
				GeneralPath p = new GeneralPath();
				p.moveTo(x0, _y);
				p.lineTo(x1, _y);
				g2d.draw(p);

				// Reset line color to previous color
				g2d.setColor(oldColor);
			}
			for (Map.Entry<Double, Double> e : dataSet.entrySet()) {
				double input = e.getKey();
				double value = e.getValue();
				// Angles below minValue lie past the 0 degree crossing and are lifted by 360.
				// Example: the range 350..20 becomes 350..380, and a value of 5 becomes 365, drawn
				// halfway with a yFrac of 0.5.
				double _value = (value >= minValue) ? value : value + 360;
				double x = x0 + (input - minInput) / (maxInput - minInput) * dx;
				double _yFrac = 1 - (_value - _minValue) / (_maxValue - _minValue);
				double _y = y0 + (_yFrac) * dy;
				if (0 == count)
					path.moveTo(x, _y);
				else
					path.lineTo(x, _y);
				count += 1;
			}
		}

		// Draw path
		g2d.draw(path);
	}

	/**
	 * Calculate min zodiac angle.
	 */
	private static double minZodiac(double z1, double z2) {
		// Compares by the sign of Angle.of(z2 - z1).signedAngle rather than plain <, and keeps z1
		// when that sign is zero or positive.
		return (Angle.of(z2-z1).signedAngle >= 0.0) ? z1 : z2;
	}

	/**
	 * Calculate max zodiac angle.
	 */
	private static double maxZodiac(double z1, double z2) {
		// Mirror of minZodiac: keeps z1 when the signed difference is zero or negative.
		return (Angle.of(z2-z1).signedAngle <= 0.0) ? z1 : z2;
	}

}
