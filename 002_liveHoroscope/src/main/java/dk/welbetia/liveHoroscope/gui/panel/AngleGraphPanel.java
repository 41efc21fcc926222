/*
 * Plots how an angle changes over a span of Julian days. display samples the supplied function on
 * a daemon thread, stores the results in a sorted map and tracks the input and value extremes.
 * paintComponent shows a waiting or prompt message until data exists, then scales every point into
 * the inset area, leaving room for labels. The calculating flag stops a second run from starting
 * and keeps painting away from the data while it is being filled.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.text.NanoAngleFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.JPanel;

public class AngleGraphPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final static int dataPointCount = 200;
	
	private NanoAngleFormatter af = NanoAngleFormatter.SIGNED_DDD_MM_SS_SSS_NNN;
	private AtomicBoolean calculating = new AtomicBoolean();
	private JulianDay fromJd;
	private JulianDay toJd;
	private Map<Double,Double> dataSet = new TreeMap<>();
	private double minInput = Double.MAX_VALUE;
	private double maxInput = -Double.MAX_VALUE;
	private double minValue = Double.MAX_VALUE;
	private double maxValue = -Double.MAX_VALUE;

	/**
	 * Returns true when a new run has started, and false, after only a repaint, when one is
	 * already running. The extremes are reset before the thread starts so an old range never mixes
	 * with new points.
	 */
	public boolean display(JulianDay fromJd, JulianDay toJd, Function<JulianDay, Angle> angleFn) {
		if (calculating.compareAndSet(false, true)) {
			dataSet.clear();
			minInput = Double.MAX_VALUE;
			maxInput = -Double.MAX_VALUE;
			minValue = Double.MAX_VALUE;
			maxValue = -Double.MAX_VALUE;
			Thread t = new Thread(() -> {
				try {
					this.fromJd = fromJd;
					this.toJd = toJd;
					long durationMillis = fromJd.untilMillis(toJd);
					// Step between samples in milliseconds: one day (86,400,000 ms) over 200
					// points gives 432,000 ms, so the last sample in the loop falls at 85,968,000.
					double frac = durationMillis / (double) dataPointCount;
					for (int i = 0; i < dataPointCount; ++i) {
						final double input = i * frac;
						JulianDay jd = fromJd.plusMillis((long) input);
						Angle a = angleFn.apply(jd);
						final double value = a.signedAngle;
						minInput = Math.min(input, minInput);
						maxInput = Math.max(input, maxInput);
						minValue = Math.min(value, minValue);
						maxValue = Math.max(value, maxValue);
						dataSet.put(input, value);
					}
					// The end point is added separately so the graph reaches toJd exactly, giving
					// 201 points in all.
					final double input = durationMillis;
					Angle a = angleFn.apply(toJd);
					final double value = a.signedAngle;
					minInput = Math.min(input, minInput);
					maxInput = Math.max(input, maxInput);
					minValue = Math.min(value, minValue);
					maxValue = Math.max(value, maxValue);
					dataSet.put(input, value);
				} finally {
					// Runs even if angleFn throws, so the flag is always cleared and the panel
					// leaves the waiting message.
					calculating.set(false);
					repaint();
				}
			}, "AngleGraphPanel-Calculate-Data-Points");
			t.setDaemon(true);
			t.start();
			repaint();
			return true;
		} else {
			repaint();
			return false;
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (calculating.get()) {
        	g.drawString("Venter p\u00e5 beregning af data punkter", 20, 20);
        	return;
        } else if (dataSet.isEmpty()) {
        	g.drawString("Klik Vis for at vise graf", 20, 20);
        	return;
        }
		
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Dimension size = getSize();
		Insets insets = getInsets();
		int xMin = insets.left,     xMax = size.width - insets.right;
		int yMin = insets.top,      yMax = size.height - insets.bottom;
		// The margins leave 150 pixels on the left for the value labels and 40 pixels below for
		// the two dates.
		int xLeft = 150, xRight = 5;
		int yTop = 5,    yBottom = 40;
		int x0 = xMin + xLeft,   x1 = xMax - xRight;
		int y0 = yMin + yTop,    y1 = yMax - yBottom;
		int dx = x1 - x0,        dy = y1 - y0;
		GeneralPath path = new GeneralPath();
		int count = 0;
		
		String minX = af.format(minValue);
		String maxX = af.format(maxValue);
		String minY = fromJd.toString();
		String maxY = toJd.toString();
		g.drawString(minX, xMin, y1 + 10);
		g.drawString(maxX, xMin, y0 + 10);
		g.drawString(minY, x0, yMax - 10);
		g.drawString(maxY, x1 - 175, yMax - 10);
		
		// Draws the zero line only when the values cross zero: a minimum of -10 and a maximum of
		// 30 give yFrac 1 - 10/40 = 0.75, three quarters of the way down the plot.
		if ((minValue < 0) != (maxValue < 0)) {
			Color oldColor = g2d.getColor();
			g2d.setColor(Color.BLUE);
			double yFrac = 1 - (0 - minValue) / (maxValue - minValue);
            double y = y0 + yFrac * dy;

            GeneralPath p = new GeneralPath();
            p.moveTo(x0, y);
            p.lineTo(x1, y);
            g2d.draw(p);
            
            g2d.setColor(oldColor);
		}
		
		// TreeMap iteration runs in increasing input order, so the path is drawn from left to
		// right.
		for (Map.Entry<Double, Double> e : dataSet.entrySet()) {
			final double input = e.getKey();
			final double value = e.getValue();
			
            double x = x0 + ((input - minInput) / (maxInput - minInput)) * dx;
            double yFrac = 1 - (value - minValue) / (maxValue - minValue);
            double y = y0 + yFrac * dy;
            
            if (count == 0) {
            	path.moveTo(x,y);
            } else {
            	path.lineTo(x,y);
            }
            
            ++count;
        }
		
		g2d.draw(path);
	}
	
	
}
