/*
 * Prints the group horoscope on a single page. The drawer is created once and, on every print
 * call, refilled with the group data panel's current model. For page 0 it checks orientation and
 * imageable size with confirm dialogs, centres the chart horizontally, and draws chart, radix data
 * and credits one below the other. Other page indexes return NO_SUCH_PAGE.
 */
package dk.welbetia.liveHoroscope.gui.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.DrawGroupHoroscope;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;

public class GroupPrintable implements Printable {

	private LiveHoroscope gui;
	private DrawGroupHoroscope drawGroupHoroscope;

	public GroupPrintable(LiveHoroscope gui) {
		this.gui = gui;
		this.drawGroupHoroscope = new DrawGroupHoroscope();
		// Fills the drawer up front so it already holds group data before the first print call.
		drawGroupHoroscope.setGroupData(gui.getGroupDataPanel().getModel());
	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Runs before the page check, so it repeats on each call, including those that return
		// NO_SUCH_PAGE.
		drawGroupHoroscope.setGroupData(gui.getGroupDataPanel().getModel()); // Opdater tegningen med gruppens nuværende horoskoper
		if(pageIndex == 0) {
			
			Graphics2D g2 = (Graphics2D) g;

			out("Page ImageableX,Y=%f,%f", pageFormat.getImageableX(), pageFormat.getImageableY());
			out("Page ImageableWidth,Height=%f,%f", pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
			out("Page Width,Height=%f,%f", pageFormat.getWidth(), pageFormat.getHeight());
			out("Page Orientation=%d", pageFormat.getOrientation());

			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

			double pageWidth = pageFormat.getImageableWidth();
			double pageHeight = pageFormat.getImageableHeight();

			AffineTransform oldTransform = g2.getTransform();

			// Bekræft printer ikke er i landskabsformat eller stadig er i A4 format:
			if (pageFormat.getOrientation() == PageFormat.LANDSCAPE 
					&& JOptionPane.showConfirmDialog(gui, "Printer skriver i landskabsformat.\r\n"
							+ "Udskriv alligevel?", "Udskriv Radixtegning", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {

				throw new PrinterException("Udskrift afbrudt");
			}
			if ((pageWidth < 450 || pageHeight < 650)
					&& JOptionPane.showConfirmDialog(gui, "Printer skriver ikke i A4 format.\r\n"
							+ "Udskriv alligevel?", "Udskriv Radixtegning", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {

				throw new PrinterException("Udskrift afbrudt");
			}

			// Centrér tegning:
			double adjustX = (pageWidth - DrawGroupHoroscope.WIDTH) / 2.0;
			// Example: imageable width 500 and drawing width 400 give adjustX 50, a 50-point
			// margin on each side.
			g2.translate(adjustX, 0);
			
			// Tegn radix:
			drawGroupHoroscope.drawHoroscope(g2);

			// Shifts down by the chart height so the data text starts just below the chart; 200
			// more points follow before the credits.
			g2.translate(0, drawGroupHoroscope.HEIGHT);
			
			// Udskriv nati-data:
			drawGroupHoroscope.printRadixData(g2, pageWidth / 2);

			g2.translate(0, 200);
			
			// Udskriv credits:
			drawGroupHoroscope.printCredit(g2, pageWidth / 2);

			g2.setTransform(oldTransform);

			return PAGE_EXISTS;
		}
		return NO_SUCH_PAGE;
	}

	/**
	 * Writes the formatted message to standard output, prefixed with the runtime class name.
	 */
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
