/*
 * Paints a fixed-size white legend that shows each sign, planet, aspect and pattern symbol next to
 * its name, four entries per row, under four bold headings. The constructor sets up one symbol
 * drawer per kind with its own scale and pen width, and paint walks each enum in turn, skipping
 * some planets and aspects. Colours come from the element colour for signs and from the aspect
 * colour settings for aspects and patterns. paint restores the caller's colour, font and transform
 * when it is done, and main shows the panel alone in a frame.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.pattern.PatternKind;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawConstellation;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class InfoSymbolListPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The panel's own size: used as the preferred size, as the area filled white and as the size
	 * of the preview frame.
	 */
	public static final double WIDTH = 700.0;
	public static final double HEIGHT = 1025.0;

	private final DrawConstellation drawConstellation;
	private final DrawSign drawSign;
	private final DrawPlanet drawPlanet;
	private final DrawAspect drawAspect;
	private final DrawPattern drawPattern;
	
	private final Font headFont = new Font(Font.DIALOG, Font.BOLD, 18);
	private final Font textFont = new Font(Font.DIALOG, Font.PLAIN, 14);

	/**
	 * Null layout because the panel has no child components and only paints. Sign symbols are
	 * stretched horizontally (3.0 by 1.5), and only a scale is set on the pattern drawer.
	 */
	public InfoSymbolListPanel() {
		super();
		this.setLayout(null);
		
		this.drawSign = new DrawSign();
		this.drawSign.setScale(3.0, 1.5);
		this.drawSign.setPenWidth(1.8);
		
		this.drawConstellation = new DrawConstellation();
		this.drawConstellation.setScale(2.0, 2.0);
		this.drawConstellation.setPenWidth(1.5);
		
		this.drawPlanet = new DrawPlanet();
		this.drawPlanet.setScale(2.0, 2.0);
		this.drawPlanet.setPenWidth(1.4);
		
		this.drawAspect = new DrawAspect();
		this.drawAspect.setScale(2.0, 2.0);
		this.drawAspect.setPenWidth(1.4);
		
		this.drawPattern = new DrawPattern();
		this.drawPattern.setScale(2.0, 2.0);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension((int) WIDTH, (int) HEIGHT);
	}

	@Override
	public void paint(final Graphics g) {
		final Graphics2D g2d = (Graphics2D)g;
		// The antialiasing hint stays on the caller's Graphics; only colour, font and transform
		// are saved and restored below.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		final int x0 = 10;
		final int y0 = 30;

		final Color oldColor = g2d.getColor();
		final Font oldFont = g2d.getFont();
		final AffineTransform oldTransform = g2d.getTransform();

		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, (int)WIDTH, (int)HEIGHT);

		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, (int)WIDTH, (int)HEIGHT);

		// Each grid cell draws its symbol at (x+10, y-5) and its name 30px to the right, and the
		// next cell starts 30+140 = 170px further on. Four cells span 680px of the 700px width.
		int x = x0;
		int y = y0;
		int xTxt = 140;
		g2d.setColor(Color.BLACK);
		g2d.setFont(this.headFont);
		g2d.drawString("Tegnsymboler", x, y);
		g2d.setFont(this.textFont);
		
		y += 30;
		for (Sign sign : Sign.values()) {
			// The column comes from the ordinal because no sign is skipped, so ordinals 0..3 fill
			// the first row and ordinal 4 starts the second.
			int col = sign.ordinal() % 4;
			g2d.setColor(StyleSettings.getElementColor(sign.element));
			this.drawSign.drawSign(g2d,  sign, x+10, y-5);
			x += 30;
			g2d.drawString(capitalize(sign.name()), x, y);
			x += xTxt;

			// After the fourth column the row wraps: y moves down 30 and x returns to the left
			// margin.
			if (col == 3) {
				y += 30;
				x = x0;
			}
		}

		x = x0;
		// If the last row was incomplete, y was not advanced, so this gap plus the 30 below
		// separates the sections.
		y += 20;
		g2d.setColor(Color.BLACK);
		g2d.setFont(this.headFont);
		g2d.drawString("Planetsymboler", x, y);
		g2d.setFont(this.textFont);

		y += 30;
		// A separate counter is used here because of the skipped planets. Using ordinals would
		// leave empty cells and break the four-per-row wrap.
		int ordinal = 0;
		for (dk.welbetia.liveHoroscope.astro.calc.Planet planet : dk.welbetia.liveHoroscope.astro.calc.Planet.values()) {
			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.NORTH_NODE) continue;
			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.SOUTH_NODE) continue;
			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.CONFIGURABLE_PARS_FORTUNA) continue;

			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.HOUSE_1) continue;
			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.HOUSE_4) continue;
			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.HOUSE_7) continue;
			if (planet == dk.welbetia.liveHoroscope.astro.calc.Planet.HOUSE_10) continue;

			// The counter is incremented only for planets that are drawn, so the next drawn planet
			// takes the next free column.
			int col = ordinal++ % 4;
			this.drawPlanet.drawPlanet(g2d, planet, x+10, y-5);
			x += 30;
			g2d.drawString(capitalize(planet.name()), x, y);
			x += xTxt;

			if (col == 3) {
				y += 30;
				x = x0;
			}
		}

		x = x0;
		y += 50;
		g2d.setColor(Color.BLACK);
		g2d.setFont(this.headFont);
		g2d.drawString("Aspektsymboler", x, y);
		g2d.setFont(this.textFont);

		y += 30;
		// The counter is reset so the aspect section starts in column 0 regardless of where the
		// planet rows ended.
		ordinal = 0;
		for (AspectKind aspect : AspectKind.values()) {
			if (aspect == AspectKind.BI_QUINTILE) continue;
			if (aspect == AspectKind.BI_SEPTILE) continue;
			if (aspect == AspectKind.TRI_SEPTILE) continue;
			
			if (aspect == AspectKind.RAY_CONJUNCTION) continue;
			
			int col = ordinal++ % 4;
			// Only the RGB part of the configured aspect colour is kept, so legend symbols show at
			// full strength even when that colour is translucent.
			g2d.setColor(opaque(OrbisSettings.getAspectColor(aspect)));
			this.drawAspect.drawAspect(g2d, aspect, x+10, y-5);
			x += 30;
			g2d.drawString(capitalize(aspect.name()), x, y);
			x += xTxt;

			if (col == 3) {
				y += 30;
				x = x0;
			}
		}

		x = x0;
		y += 50;
		g2d.setColor(Color.BLACK);
		g2d.setFont(this.headFont);
		g2d.drawString("Mønstersymboler", x, y);
		g2d.setFont(this.textFont);

		y += 30;
		for (PatternKind pattern : PatternKind.values()) {
			// A pattern takes the colour of the aspect identified by the first character of its
			// pattern text.
			AspectKind aspect = AspectKind.getByPatternTextChar(pattern.patternText.charAt(0));
			g2d.setColor(opaque(OrbisSettings.getAspectColor(aspect)));
			// Ordinals work as columns here because every pattern is drawn.
			int col = pattern.ordinal() % 4;
			this.drawPattern.drawPattern(g2d, pattern, x+10, y-5);
			x += 30;
			g2d.drawString(capitalize(pattern.name()), x, y);
			x += xTxt;

			if (col == 3) {
				y += 30;
				x = x0;
			}
		}

		// Restoring the caller's font, colour and transform lets other painting that shares this
		// Graphics continue unaffected.
		g2d.setFont(oldFont);
		g2d.setColor(oldColor);
		g2d.setTransform(oldTransform);
	}

	/**
	 * The three-argument Color constructor gives alpha 255, so the result has the same RGB as the
	 * input but is fully opaque.
	 */
	private Color opaque(final Color color) {
		final int r = color.getRed();
		final int g = color.getGreen();
		final int b = color.getBlue();
		return new Color(r, g, b);
	}

	/**
	 * An underscore name is split, each part is capitalised recursively, and the parts are joined
	 * with spaces. The leading space is then trimmed, so "SOUTH_NODE" becomes "South Node". A
	 * single word keeps its first letter upper case and the rest lower case.
	 */
	private String capitalize(final String name) {
		if (name.contains("_")) {
			String[] names = name.split("_");
			String result = "";
			for (String n : names) {
				result += " " + capitalize(n);
			}
			return result.toString().trim();
		} else {
			return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
		}
	}

	/**
	 * Standalone preview: the frame has the panel's fixed size and is disposed on close.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setBounds(100, 100, (int)WIDTH, (int)HEIGHT);

		InfoSymbolListPanel panel = new InfoSymbolListPanel();
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.setVisible(true);
	}
}
