package dk.welbetia.liveHoroscope.gui.draw.symbol;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Draws a horizontal axis from -r to r with curved arrowheads. The caller rotates the graphics to
 * set its direction.
 */
public class DrawAxis
{
	private static final Stroke MAJOR_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private static final Stroke MINOR_STROKE = new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * Method to draw major axis.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 * @param r - axis radius
	 * @param acAxis - draw AC axis
	 */
	public void drawMajorAxis(Graphics2D g, double r, boolean acAxis)
	{
		double x0 = r;
		// Arrowhead size is 5% of the radius. For r = 100: dx = 5, dy = 2.5.
		double dx = x0 * 0.05;
		double dy = dx * 0.5;

		double ax = x0; double ay = 0;
		double bx = ax - dx; double by = ay - dy;
		// The left end is pulled in by dx and its barbs lie outside the tip, so they spread
		// outward past the line end.
		double ex = -x0 + dx; double ey = 0;
		double fx = ex - dx; double fy = ey - dy;

		Stroke oldStroke = g.getStroke();
		g.setStroke(MAJOR_STROKE);

		GeneralPath path = new GeneralPath();
		path.moveTo(bx, by);
		// Each quadratic curve bends from a barb at (bx, ±by) into the tip. acAxis closes the two
		// barbs into a solid outline.
		path.quadTo(0.5 * ax + 0.5 * bx, ay, ax, ay);
		path.quadTo(0.5 * ax + 0.5 * bx, -ay, bx, -by);
		if (acAxis) path.lineTo(bx, by);
		
		path.moveTo(fx, fy);
		path.quadTo(0.5 * ex + 0.5 * fx, ey, ex, ey);
		path.quadTo(0.5 * ex + 0.5 * fx, ey, fx, -fy);

		path.moveTo(ax, ay);
		path.lineTo(ex, ey);

		g.draw(path);

		g.setStroke(oldStroke);
	}
	
	/**
	 * Method to draw minor axis.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 * @param r - axis radius
	 */
	public void drawMinorAxis(Graphics2D g, double r)
	{
		double x0 = r;
		// Smaller 4% heads. Both ends have their barbs inside the tips, so both arrows point
		// outward.
		double dx = x0 * 0.04;
		double dy = dx * 0.5;

		double ax = x0; double ay = 0;
		double bx = ax - dx; double by = ay - dy;
		double ex = -x0; double ey = 0;
		double fx = ex + dx; double fy = ey - dy;

		Stroke oldStroke = g.getStroke();
		g.setStroke(MINOR_STROKE);

		GeneralPath path = new GeneralPath();
		path.moveTo(bx, by);
		path.quadTo(0.5 * ax + 0.5 * bx, ay, ax, ay);
		path.quadTo(0.5 * ax + 0.5 * bx, -ay, bx, -by);
		
		path.moveTo(fx, fy);
		path.quadTo(0.5 * ex + 0.5 * fx, ey, ex, ey);
		path.quadTo(0.5 * ex + 0.5 * fx, ey, fx, -fy);

		path.moveTo(ax, ay);
		path.lineTo(ex, ey);

		g.draw(path);

		g.setStroke(oldStroke);
	}
}
