/*
 * Prints any HoroscopePrintPainter on a single page: the painter reports the drawing's width and
 * height, and print centres that drawing horizontally and places nati data and credits below it.
 * The parent window for the confirm dialogs comes from LiveHoroscope.getInstance() on each call.
 * Page 0 asks for confirmation when the page is landscape or the imageable area is below 450 by
 * 650 points; other indexes return NO_SUCH_PAGE.
 */
package dk.welbetia.liveHoroscope.gui.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;

public class HoroscopePrintable implements Printable {

    private HoroscopePrintPainter drawHoroscope;
    
    public HoroscopePrintable(HoroscopePrintPainter drawRadixHoroscope) {
        this.drawHoroscope = drawRadixHoroscope;
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        LiveHoroscope gui = LiveHoroscope.getInstance();
        
        if (pageIndex == 0) {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            double pageWidth = pageFormat.getImageableWidth();
            double pageHeight = pageFormat.getImageableHeight();
            // Captured after the imageable-area shift; restoring it at the end undoes only the
            // centring and the vertical steps.
            AffineTransform oldTransform = g2.getTransform();

            // Bekræft printer ikke er i landskabsformat eller stadig er i A4 format:
            if (pageFormat.getOrientation() == PageFormat.LANDSCAPE
                    && JOptionPane.showConfirmDialog(gui, "Printer skriver i landskabsformat.\r\n"
                            + "Udskriv alligevel?", "Udskriv Radixtegning", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {

                // Cancel or a closed dialog both abort; the PrinterException leaves print before
                // anything is drawn.
                throw new PrinterException("Udskrift afbrudt");
            }
            if ((pageWidth < 450 || pageHeight < 650)
                    && JOptionPane.showConfirmDialog(gui, "Printer skriver ikke i A4 format.\r\n"
                            + "Udskriv alligevel?", "Udskriv Radixtegning", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {

                throw new PrinterException("Udskrift afbrudt");
            }

            // Centrér tegning:
            double adjustX = (pageWidth - drawHoroscope.getPageWidth()) / 2.0;
            g2.translate(adjustX, 0);

            // Tegn radix:
            drawHoroscope.drawHoroscope(g2);

            // Uses the painter's reported height as the vertical step, so a drawing taller than
            // that value overlaps the text below it.
            g2.translate(0, drawHoroscope.getPageHeight());

            // Udskriv nati-data:
            drawHoroscope.printNatiData(g2, pageWidth / 2);

            g2.translate(0, 200);

            // Udskriv credits:
            drawHoroscope.printCredit(g2, pageWidth / 2);

            g2.setTransform(oldTransform);

            return PAGE_EXISTS;
        }
        return NO_SUCH_PAGE;
    }

}
