/*
 * A Swing panel that paints an info rays horoscope by passing the work to its
 * DrawInfoRaysHoroscope, with the preferred size taken from that drawer's constants.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.draw.DrawInfoRaysHoroscope;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel for presentation of the horoscope
 */
public class InfoRaysHoroscopePanel extends JPanel {

   private static final long serialVersionUID = 1L;
   private DrawInfoRaysHoroscope drawInfoRaysHoroscope;

   public InfoRaysHoroscopePanel() {
      super();
      drawInfoRaysHoroscope = new DrawInfoRaysHoroscope();
      setBackground(Color.WHITE);
      repaint();
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension(DrawInfoRaysHoroscope.WIDTH, DrawInfoRaysHoroscope.HEIGHT);
   }

   @Override
   public void paint(Graphics g) {
      // Any exception from painting goes to ExceptionReporter instead of leaving paint, so a
      // drawing failure does not propagate into the Swing paint call.
      try {
         super.paint(g);
         Graphics2D g2d = (Graphics2D)g;
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         drawInfoRaysHoroscope.drawHoroscope(g2d);
      } catch (Exception e) {
         ExceptionReporter.report(e);
      }
   }

   public void dispose() {
   }

   @Override
   public void finalize() {
      dispose();
   }

   protected void out(String format, Object... args) {
      // Prefixes the formatted message with the runtime class name, so subclasses print their own
      // name.
      System.out.println(getClass().getName() + ": " + String.format(format, args));
   }
}
