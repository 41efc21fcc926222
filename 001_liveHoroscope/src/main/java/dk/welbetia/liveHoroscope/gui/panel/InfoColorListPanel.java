/*
 * Paints a fixed-size legend of the planet colors held in Settings, with a column for each
 * TemporalityKind. Each Centricity gets two rows, one in its direct color and one in its
 * retrograde color. Each cell shows the Mercury glyph and its name in that perspective's color, so
 * the panel shows what the current color settings produce. Layout uses hand-set pixel offsets with
 * no layout manager, and main opens the panel alone in a frame for a preview.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.TemporalityKind;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAspect;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.Settings;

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

public class InfoColorListPanel extends JPanel {

   private static final long serialVersionUID = 1L;
   public static final double WIDTH = 550;
   public static final double HEIGHT = 200;
   private final DrawSign drawSign;
   private final DrawPlanet drawPlanet;
   private final DrawAspect drawAspect;
   private final DrawPattern drawPattern;
   private final Font headFont = new Font(Font.DIALOG, Font.BOLD, 18);
   private final Font textFont = new Font(Font.DIALOG, Font.PLAIN, 14);

   public InfoColorListPanel() {
      super();
      setLayout(null);
      this.drawSign = new DrawSign();
      drawSign.setScale(3, 1.5);
      drawSign.setPenWidth(1.8);
      this.drawPlanet = new DrawPlanet();
      drawPlanet.setScale(2.2, 2.2);
      drawPlanet.setPenWidth(1.6);
      this.drawAspect = new DrawAspect();
      drawAspect.setScale(2, 2);
      drawAspect.setPenWidth(1.4);
      this.drawPattern = new DrawPattern();
      drawPattern.setScale(2, 2);
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension((int) WIDTH, (int) HEIGHT);
   }

   @Override
   public void paint(Graphics g) {
      // Does not call super.paint; the white fill of the WIDTH by HEIGHT area below clears the
      // background instead. Color, font and transform are restored at the end so the caller's
      // Graphics is left as it was found.
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      int x0 = 10;
      int y0 = 30;
      Color oldColor = g2d.getColor();
      Font oldFont = g2d.getFont();
      AffineTransform oldTransform = g2d.getTransform();

      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, (int) WIDTH, (int) HEIGHT);

      int x = x0;
      int y = y0;
      int xTxt = 140;

      g2d.setColor(Color.BLACK);
      g2d.setFont(headFont);
      g2d.drawString("Planetfarver", x, y);

      g2d.setFont(textFont);
      y += 30;
      x = x0;

      Planet planet = Planet.MERCURY;
      x += 70;
      // Column headings start at x = 80 and step by 170, the same width each cell below uses (30
      // for the glyph plus 140 for the text), so the headings line up over their cells.
      for (TemporalityKind temporalityKind : TemporalityKind.values()) {
         g2d.drawString(temporalityKind.name(), x, y);
         x += 170;
      }

      y += 30;
      x = x0;
      // Rows begin at y = 90 and each centricity takes two rows of 30 pixels. For example, the
      // first direct row puts its label at x = 10, the glyph at 90 and the name at 110, and the
      // next column's glyph at 260.
      for (Centricity centricity : Centricity.values()) {

         g2d.setColor(Color.BLACK);
         // A name ending in CENTRIC loses that suffix here, while the retrograde row below
         // replaces it with -R.
         g2d.drawString(centricity.name().replace("CENTRIC", ""), x, y);
         x += 70;

         for (TemporalityKind temporalityKind : TemporalityKind.values()) {
            g2d.setColor(Settings.getDirectColor(Perspective.of(centricity, temporalityKind)));
            drawPlanet.drawPlanet(g2d, planet, x + 10, y - 5);
            x += 30;
            g2d.drawString(capitalize(planet.name()), x, y);
            x += 140;
         }
         y += 30;
         x = x0;

         g2d.setColor(Color.BLACK);
         g2d.drawString(centricity.name().replace("CENTRIC", "-R"), x, y);
         x += 70;
         for (TemporalityKind temporalityKind : TemporalityKind.values()) {
            // Same cell layout as the direct row, but colored with the retrograde setting for this
            // perspective.
            Color color = Settings.getRetrogradeColor(Perspective.of(centricity, temporalityKind));
            g2d.setColor(color);
            drawPlanet.drawPlanet(g2d, planet, x + 10, y - 5);
            x += 30;
            g2d.drawString(capitalize(planet.name()), x, y);
            x += 140;
         }
         y += 30;
         x = x0;
      }

      g2d.setFont(oldFont);
      g2d.setColor(oldColor);
      g2d.setTransform(oldTransform);
   }

   /**
    * Turns an enum-style name into title case: each underscore-separated part gets an upper-case
    * first letter and a lower-case rest, and the parts are joined by single spaces, so NORTH_NODE
    * becomes North Node. Each part must be non-empty, because substring(0, 1) on an empty string
    * throws.
    */
   private String capitalize(String name) {
      if (name.contains("_")) {
         String[] names = name.split("_");
         String result = "";
         for (String n : names) {
            result = result + " " + capitalize(n);
         }
         return result.toString().trim();
      }

      return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
   }

   /**
    * Opens the panel alone in a frame sized WIDTH by HEIGHT for a quick look; closing it disposes
    * only that frame.
    */
   public static void main(String[] args) {
      JFrame f = new JFrame();
      f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      f.setBounds(100, 100, (int) WIDTH, (int) HEIGHT);
      InfoColorListPanel panel = new InfoColorListPanel();
      f.getContentPane().add(panel, BorderLayout.CENTER);
      f.setVisible(true);
   }

}
