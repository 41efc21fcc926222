package dk.welbetia.liveHoroscope.gui.print;

import java.awt.Graphics2D;

/**
 * Tegner et horoskop til udskrift på en side.
 */
public interface HoroscopePrintPainter {

    /**
     * Drawing size in points. The width is used for centering and the height as the step down to
     * the text.
     */
    public int getPageWidth();

    public int getPageHeight();

    public void drawHoroscope(Graphics2D g2);

    public void printNatiData(Graphics2D g2, double centerX);

    public void printCredit(Graphics2D g2, double centerX);
}
