/*
 * Draws every PatternKind symbol once into a single translucent ARGB sheet, six tiles per row, and
 * hands out views of single tiles from it. The constructor rounds the tile size to whole pixels
 * and then paints the whole sheet at once, so all getters only read finished pixels. Each tile is
 * keyed in a Swing document's image cache under a made-up URL per kind. HTML shown in a JTextPane
 * can then name those URLs in img tags and get the in-memory tiles.
 */
package dk.welbetia.liveHoroscope.gui.images;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.pattern.PatternKind;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JTextPane;

public class PatternSymbolsTiledImage {
	private static Color BACK_COLOR = new Color(255, 255, 255, 64);
	private static Color DRAW_COLOR = new Color(0, 0, 0, 192);
	private static int DX = 12;
	private static int DY = 12;

	private int patternPerRow = 6;
	private int patternPerCol = 1 + (Planet.values().length - 1) / patternPerRow;
	private double scale;
	private int dx;
	private int dy;
	private int width;
	private int height;

	private DrawPattern drawPattern;

	private BufferedImage bufferedImage;

	/**
	 * Works out the tile size before drawing, because drawPatterns depends on dx, dy, scale, width
	 * and height.
	 */
	public PatternSymbolsTiledImage(double scale) {
		// The tile size is cut to whole pixels. For example, scale 1.3 gives dx = (int) 15.6 = 15.
		dx = (int) (DX * scale);
		dy = (int) (DY * scale);
		// The drawing scale is worked back from the rounded tile. With dx 15 that is 15 / 12 =
		// 1.25, so each symbol fills exactly one integer-sized tile instead of drifting across
		// tile borders.
		this.scale = (double) dx / DX;
		width = patternPerRow * dx;
		height = patternPerCol * dy;
		drawPattern = new DrawPattern();
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		drawPatterns();
	}

	/**
	 * Finds the tile from the ordinal in row-major order. Ordinal 7 gives column 7 % 6 = 1 and row
	 * 7 / 6 = 1, so the tile starts at (dx, dy). getSubimage shares the sheet's raster, so the
	 * result is a view and not a copy.
	 */
	public BufferedImage getPatternImage(PatternKind patternKind) {
		int x = patternKind.ordinal() % patternPerRow;
		int y = patternKind.ordinal() / patternPerRow;
		return bufferedImage.getSubimage(x * dx, y * dy, dx, dy);
	}

	public BufferedImage getTiledImage() {
		return bufferedImage;
	}

	/**
	 * The URL only serves as a lookup key that must match the one populateImageCache stores.
	 * Nothing is fetched from it.
	 */
	public String getPatternImageSrc(PatternKind patternKind) {
		return new StringBuilder("http://pattern/").append(patternKind.name()).append(".jpeg").toString();
	}

	/**
	 * Swing's HTML image view looks up the "imageCache" document property as a Dictionary from URL
	 * to Image before loading a source. Any cache already present is reused, so several tile
	 * sheets can add to the same one.
	 */
	public void populateImageCache(JTextPane textPane) {
		try {
			@SuppressWarnings("unchecked")
			Dictionary<URL,Image> cache = (Dictionary<URL, Image>) textPane.getDocument().getProperty("imageCache");
			if (cache == null) {
				cache = new Hashtable<URL, Image>();
				textPane.getDocument().putProperty("imageCache", cache);
			}

			for (PatternKind patternKind : PatternKind.values()) {
				URL u = new URL(getPatternImageSrc(patternKind));
				cache.put(u, getPatternImage(patternKind));
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Painting happens in unscaled 12-unit space, because the scale is applied before any
	 * translate, so every step below is in DX and DY units.
	 */
	private void drawPatterns() {
		Graphics2D g = (Graphics2D) bufferedImage.getGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			AffineTransform oldTransform = g.getTransform();
			g.setBackground(BACK_COLOR);
			g.setColor(DRAW_COLOR);
			// clearRect fills with the translucent background colour, not with full transparency,
			// so each tile keeps a faint white ground.
			g.clearRect(0, 0, width, height);
			g.scale(scale, scale);
			// Moves the origin to the centre of the first tile, the point drawPattern draws each
			// symbol around.
			g.translate(DX / 2, DY / 2);
			for (PatternKind patternKind: PatternKind.values()) {
				drawPattern.drawPattern(g, patternKind);
				g.translate(DX, 0);
				// After the sixth tile of a row (ordinal 5, 11, and so on) the pen moves back six
				// tiles and down one row.
				if  (patternKind.ordinal() % patternPerRow == patternPerRow-1) {
					g.translate(-patternPerRow * DX, DY);
				}
			}
			g.setTransform(oldTransform);
		}
		finally {
			// Releases the Graphics even if drawing throws.
			g.dispose();
		}
	}

	@SuppressWarnings("unused")
	protected void out(String format, Object... args) {
		System.out.println(new StringBuilder(getClass().getName()).append(": ").append(String.format(format, args)).toString());
	}
}
