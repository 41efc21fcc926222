/*
 * Draws every Planet symbol once into a single translucent ARGB sheet, five tiles per row, and
 * hands out single tiles as views into it. The constructor rounds the tile size to whole pixels,
 * then paints everything at once, so later calls only read. populateImageCache stores each tile
 * under a made-up URL per planet in a Swing document's image cache. HTML in a JTextPane can then
 * show a planet through an img tag with no file behind it.
 */
package dk.welbetia.liveHoroscope.gui.images;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;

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

public class PlanetSymbolsTiledImage {
	private static Color BACK_COLOR = new Color(255, 255, 255, 64);
	private static Color DRAW_COLOR = new Color(0, 0, 0, 192);
	private static int DX = 12;
	private static int DY = 12;

	private int planetPerRow = 5;
	/**
	 * Rows are rounded up. With n planets this is ceil(n / 5), so a part-filled last row still
	 * gets space.
	 */
	private int planetPerCol = 1 + (Planet.values().length - 1) / planetPerRow;
	private double scale;
	private int dx;
	private int dy;
	private int width;
	private int height;

	private DrawPlanet drawPlanet;

	private BufferedImage bufferedImage;

	public PlanetSymbolsTiledImage(double scale) {
		// Truncating to int keeps tiles at whole pixels. Scale 2.0 gives 24, while 1.1 gives (int)
		// 13.2 = 13.
		dx = (int) (DX * scale);
		dy = (int) (DY * scale);
		// The scale is brought back in line with the truncated tile: 13 / 12 ≈ 1.083. That way the
		// 12-unit symbol space maps exactly onto one tile.
		this.scale = (double) dx / DX;
		width = planetPerRow * dx;
		height = planetPerCol * dy;
		drawPlanet = new DrawPlanet();
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		drawPlanets();
	}

	/**
	 * Row-major lookup. Ordinal 6 is column 6 % 5 = 1 and row 6 / 5 = 1. The returned subimage
	 * shares pixels with the sheet.
	 */
	public BufferedImage getPlanetImage(Planet planet) {
		int x = planet.ordinal() % planetPerRow;
		int y = planet.ordinal() / planetPerRow;
		return bufferedImage.getSubimage(x * dx, y * dy, dx, dy);
	}

	public BufferedImage getTiledImage() {
		return bufferedImage;
	}

	/**
	 * Only a cache key. It must stay identical to what populateImageCache puts in, or the HTML
	 * lookup misses.
	 */
	public String getPlanetImageSrc(Planet planet) {
		return new StringBuilder("http://planet/").append(planet.name()).append(".jpeg").toString();
	}

	public void populateImageCache(JTextPane textPane) {
		try {
			@SuppressWarnings("unchecked")
			Dictionary<URL,Image> cache = (Dictionary<URL, Image>) textPane.getDocument().getProperty("imageCache");
			if (cache == null) {
				cache = new Hashtable<URL, Image>();
				textPane.getDocument().putProperty("imageCache", cache);
			}

			for (Planet planet : Planet.values()) {
				URL u = new URL(getPlanetImageSrc(planet));
				cache.put(u, getPlanetImage(planet));
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void drawPlanets() {
		Graphics2D g = (Graphics2D) bufferedImage.getGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			AffineTransform oldTransform = g.getTransform();
			g.setBackground(BACK_COLOR);
			g.setColor(DRAW_COLOR);
			g.clearRect(0, 0, width, height);
			// Scale comes first, so the translations below use base units of DX and DY, not
			// pixels.
			g.scale(scale, scale);
			// Starts at the first tile's centre, which drawPlanet treats as the symbol origin.
			g.translate(DX / 2, DY / 2);
			for (Planet planet: Planet.values()) {
				drawPlanet.drawPlanet(g, planet);
				g.translate(DX, 0);
				// Ordinals 4, 9, 14 and so on close a row of five, so the pen returns to column 0
				// one row lower.
				if  (planet.ordinal() % planetPerRow == planetPerRow-1) {
					g.translate(-planetPerRow * DX, DY);
				}
			}
			g.setTransform(oldTransform);
		}
		finally {
			g.dispose();
		}
	}

	@SuppressWarnings("unused")
	protected void out(String format, Object... args) {
		System.out.println(new StringBuilder(getClass().getName()).append(": ").append(String.format(format, args)).toString());
	}
}
