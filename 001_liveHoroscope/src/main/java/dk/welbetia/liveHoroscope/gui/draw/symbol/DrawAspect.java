package dk.welbetia.liveHoroscope.gui.draw.symbol;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Draws aspect glyphs centred on the origin of a tile. Glyph size follows the field dx, where dx =
 * 1 gives a 10-unit tile.
 */
public class DrawAspect
{
	private static final float PEN_WIDTH = 1.0f;
	private static final Stroke MITER_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	private static final Stroke ROUND_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private Color color = null;
	private double penWidth = PEN_WIDTH;
	private Stroke miterStroke = MITER_STROKE;
	private Stroke roundStroke = ROUND_STROKE;
	
	/** x,y scale factor applied when drawing the aspect */
	protected double dx = 1.0;
	protected double dy = 1.0;

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}
	
	public void setScale(double dx, double dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	public double getPenWidth()
	{
		return penWidth;
	}

	public void setPenWidth(double penWidth)
	{
		// An exact 1.0 reuses the shared static strokes. Any other width builds new strokes,
		// narrowed to float.
		if (penWidth == PEN_WIDTH)
		{
			miterStroke = MITER_STROKE;
			roundStroke = ROUND_STROKE;
		}
		else
		{
			miterStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
			roundStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		this.penWidth = penWidth;
	}

	/**
	 * Method to draw zodiac aspect at position x,y.
	 * 
	 * @param g - Graphics objects.
	 * @param aspect - Zodiac aspect to draw.
	 * @param x - Position on x tile.
	 * @param y - Position on y tile.
	 */
	public void drawAspect(Graphics2D g, AspectKind aspect, double x, double y)
	{
		// Transform and colour are saved so the translate and colour change don't leak to the
		// caller; both are restored afterwards.
		AffineTransform transform = g.getTransform();
		Color oldColor = g.getColor();
		// A null colour draws with the caller's current colour.
		if (color != null) g.setColor(color);
		g.translate(x,y);
		drawAspect(g, aspect);
		g.setTransform(transform);
		g.setColor(oldColor);
	}

	/**
	 * Method to draw zodiac aspect on center of x,y.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 * @param aspectKind - Zodiac aspect to draw.
	 */
	public void drawAspect(Graphics2D g, AspectKind aspectKind)
	{
		// Kinds not listed draw nothing. A null kind throws NullPointerException from the enum
		// switch.
		switch (aspectKind)
		{
			case CONJUNCTION: drawConjunction(g); break;
			case SEXTILE: drawSextile(g); break;
			case SQUARE: drawSquare(g); break;
			case TRINE: drawTrine(g); break;
			case OPPOSITION: drawOpposition(g); break;
			case QUINTILE: drawQuintile(g); break;
			case SEPTILE: drawSeptile(g); break;
			default:
				break;
		}
	}
	
	/**
	 * Method to draw conjunction on center of x,y.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 */
	public void drawConjunction(Graphics2D g)
	{
		// With dx = 1: w = 10, x0 = 5, r = 2.5, rCircle = 1.5.
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = 0.5 * x0;
		double xleft = -r;
		double ytop = r;
		double rCircle = 0.3*x0;
		// This local dx shadows the scale field. It is the 45° offset to the circle rim, so the
		// line starts on the circle edge (about 1.06 at scale 1).
		double dx = rCircle * Math.cos(Math.PI/4);
		
		Stroke oldStroke = g.getStroke();
		g.setStroke(roundStroke);
		
		// Draw circle
		Ellipse2D path = new Ellipse2D.Double(xleft-rCircle, ytop-rCircle, 2*rCircle, 2*rCircle);
		g.draw(path);

		// Draw line
		GeneralPath line = new GeneralPath();
		line.moveTo(xleft+dx, ytop-dx);
		// The line ends just past the origin, toward the upper right in y-down space.
		line.lineTo(dx/2, -dx/2);
		g.draw(line);

		g.setStroke(oldStroke);		
	}

	/**
	 * Method to draw sextile on center of x,y.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 */
	public void drawSextile(Graphics2D g)
	{
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = x0 * 0.6;
		double d = r;
		// Three lines at 90°, 30° and -30° give six spokes. With r = 3: s ≈ 2.60, t = 1.5.
		double s = r * Math.cos(2*Math.PI/12);
		double t = r * Math.sin(2*Math.PI/12);
	
		Stroke oldStroke = g.getStroke();
		g.setStroke(roundStroke);
		
		// Draw lines
		GeneralPath path = new GeneralPath();
		path.moveTo(0, -d);
		path.lineTo(0, d);
		path.moveTo(-s, -t);
		path.lineTo(s, t);
		path.moveTo(s, -t);
		path.lineTo(-s, t);
		// This only closes the last segment back onto itself, so it adds no visible line.
		path.closePath();
		g.draw(path);

		g.setStroke(oldStroke);
	}
	
	public void drawQuintile(Graphics2D g)
	{
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = x0 * 0.6;
		
		Stroke oldStroke = g.getStroke();
		g.setStroke(roundStroke);
		GeneralPath path = new GeneralPath();
		// -π/2 points straight up in y-down space, so the first spoke is vertical. The five spokes
		// are 72° apart.
		double a0 = -Math.PI/2;
		for (int i = 0; i < 5; i++)
		{
			double rx = r * Math.cos(a0 + i*2*Math.PI/5);
			double ry = r * Math.sin(a0 + i*2*Math.PI/5);
			path.moveTo(0f, 0f);
			path.lineTo(rx, ry);
		}
		path.closePath();
		g.draw(path);
		
		g.setStroke(oldStroke);
	}
	
	public void drawSeptile(Graphics2D g)
	{
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = x0 * 0.6;
		
		Stroke oldStroke = g.getStroke();
		g.setStroke(roundStroke);
		GeneralPath path = new GeneralPath();
		double a0 = -Math.PI/2;
		// Seven spokes, about 51.4° apart, with the first pointing up.
		for (int i = 0; i < 7; i++)
		{
			double rx = r * Math.cos(a0 + i*2*Math.PI/7);
			double ry = r * Math.sin(a0 + i*2*Math.PI/7);
			path.moveTo(0f, 0f);
			path.lineTo(rx, ry);
		}
		path.closePath();
		g.draw(path);
		
		g.setStroke(oldStroke);
	}
	
	/**
	 * Method to draw sqruare on center of x,y.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 */
	public void drawSquare(Graphics2D g)
	{
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = x0 * 0.6;
		
		Stroke oldStroke = g.getStroke();
		// Miter joins keep the square's corners sharp. Side is 2r, 6 units at scale 1.
		g.setStroke(miterStroke);

		GeneralPath path = new GeneralPath();
		path.moveTo(-r,-r); path.lineTo(-r,r); path.lineTo(r,r); path.lineTo(r,-r); path.closePath();
		g.draw(path);

		g.setStroke(oldStroke);		
	}

	/**
	 * Method to draw trine on center of x,y.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 */
	public void drawTrine(Graphics2D g)
	{
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = 0.6 * x0;
		double d = r;
		// Half the base is 2r·tan30°, which makes the triangle equilateral. With r = 3: s ≈ 3.46,
		// and the height is 6.
		double s = 2*r*Math.tan(2*Math.PI/12);
		double t = r;

		Stroke oldStroke = g.getStroke();
		g.setStroke(miterStroke);

		GeneralPath path = new GeneralPath();
		path.moveTo(0, -d);
		path.lineTo(s,t);
		path.lineTo(-s,t);
		path.closePath();
		g.draw(path);

		g.setStroke(oldStroke);		
	}

	/**
	 * Method to draw opposion on center of x,y.
	 * Method should be dalled with transformed tile drawing matrix.
	 * 
	 * @param g - Graphics objects.
	 */
	public void drawOpposition(Graphics2D g)
	{
		double w = 10.0 * dx;
		double x0 = w/2;
		double r = 0.5 * x0;
		double xleft = -r;
		double ytop = r;
		double xright = r;
		double ybot = -r;
		double rCircle = 0.3*x0;
		// Circles sit at (-r, r) and (r, -r), lower left and upper right in y-down space. The line
		// joins their rims along the 45° diagonal.
		double dx = rCircle * Math.cos(Math.PI/4);

		Stroke oldStroke = g.getStroke();
		g.setStroke(roundStroke);
		
		// Draw left circle
		Ellipse2D path = new Ellipse2D.Double(xleft-rCircle, ytop-rCircle, 2*rCircle, 2*rCircle);
		g.draw(path);

		// Draw right circle
		path = new Ellipse2D.Double(xright-rCircle, ybot-rCircle, 2*rCircle, 2*rCircle);
		g.draw(path);

		// Draw connecting line
		GeneralPath line = new GeneralPath();
		line.moveTo(xleft+dx, ytop-dx);
		line.lineTo(xright-dx, ybot+dx);
		g.draw(line);		

		g.setStroke(oldStroke);		
	}
}
