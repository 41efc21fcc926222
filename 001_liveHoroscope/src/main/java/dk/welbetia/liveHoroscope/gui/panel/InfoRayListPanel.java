/*
 * Paints a fixed-size table with one row for each Ray. A row shows the ray's number, the glyph of
 * each of its signs in that sign's element color, and then its non-sacred and sacred planets in
 * two other colors. Each row is drawn under a doubled scale with relative translations, and the
 * transform is reset after every row.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public class InfoRayListPanel extends JPanel {

   private static final long serialVersionUID = 1L;
   private static final double dx = 5;
   private static final double dy = 15;
   public static final double WIDTH = 70 * 3;
   public static final double HEIGHT = 15 * 15;
   private final DrawSign drawSign;
   private final DrawPlanet drawPlanet;

   public InfoRayListPanel() {
      super();
      setLayout(null);
      this.drawSign = new DrawSign();
      drawSign.setScale(2, 1);
      this.drawPlanet = new DrawPlanet();
      drawPlanet.setScale(1, 1);
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension((int) WIDTH, (int) HEIGHT);
   }

   @Override
   public void paint(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      double y0 = 10;
      Color oldColor = g2d.getColor();
      AffineTransform oldTransform = g2d.getTransform();

      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, (int) WIDTH, (int) HEIGHT);

      Color radixColor = Settings.getDirectColor(Perspective.RADIX, null);
      Color esotericColor = new Color(102, 102, 153);
      Color helioColor = Settings.getDirectColor(Perspective.HELIO, null);

      // Scale and translate apply to the transform restored at the end of the previous row, so
      // each row starts from the panel origin. Because dx and dy are in scaled units, row n lands
      // 20 + 30n pixels down, with its number 10 pixels in.
      for (Ray ray : Ray.values()) {
         g2d.scale(2, 2);
         g2d.translate(dx, y0 + ray.ordinal() * dy);

         g2d.setColor(radixColor);
         g2d.drawString(String.format("%d.", ray.no), 0, 4.5f);

         // Each sign moves 20 scaled units (40 pixels) to the right, so the signs follow the
         // number in evenly spaced columns.
         for (Sign sign : ray.sign) {
            g2d.translate(20, 0);
            g2d.setColor(StyleSettings.getElementColor(sign.element));
            drawSign.drawSign(g2d, sign);
         }
         g2d.setColor(esotericColor);
         g2d.translate(20, 0);
         drawPlanet.drawPlanet(g2d, ray.nonSacredPlanet);
         g2d.setColor(helioColor);
         g2d.translate(10, 0);
         drawPlanet.drawPlanet(g2d, ray.sacredPlanet);

         // Without this reset, the next row's scale would double again on top of this one and its
         // offsets would pile onto this row's.
         g2d.setTransform(oldTransform);
      }

      g2d.setColor(oldColor);
      g2d.setTransform(oldTransform);
   }

}
