/*
 * Prints a synastry chart as a single page through the Java print API. print lays out page 0 only.
 * It moves the origin to the page's printable area, asks the user to confirm landscape orientation
 * or a printable area smaller than 450 by 650, then draws three blocks down the page in order: the
 * chart, the radix data and the credit text. Each block is placed by translating the origin
 * further, so each block's position depends on the one before it.
 */
package dk.welbetia.liveHoroscope.gui.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawSynastryChart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;

public class SynastryChartPrintable implements Printable {

  /**
   * Owner window for the confirmation dialogs.
   */
  private LiveHoroscope gui;
  private DrawSynastryChart drawSynastryChart;
  
  /**
   * The drawer is built once, from the documents the window holds at construction time, and is
   * reused for every print call.
   */
  public SynastryChartPrintable(LiveHoroscope gui){
    this.gui = gui;
    drawSynastryChart = new DrawSynastryChart(
        gui.getMainPresentationScriptDocument(), 
        gui.getMainRadixChartCalculatorDocument(), 
        gui.getMainSynastryRadixChartCalculatorDocument());
  }
  
  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    // Only index 0 is a page; returning NO_SUCH_PAGE for any other index ends the job after one
    // page.
    if(pageIndex==0){
      Graphics2D g2 = (Graphics2D)g;
      // Moves the origin to the printable area so that all later offsets are measured from its
      // top-left corner.
      g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      double pageWidth = pageFormat.getImageableWidth();
      double pageHeight = pageFormat.getImageableHeight();
      // Captured after the printable-area translate, so restoring it later undoes only the layout
      // translations.
      AffineTransform oldTransform = g2.getTransform();
      // Check page orientation
      if(pageFormat.getOrientation()==PageFormat.LANDSCAPE){
        // A cancel or a closed dialog throws PrinterException, which aborts the job instead of
        // printing a wrongly oriented page.
        int result = JOptionPane.showConfirmDialog(gui, 
            "Printer skriver i landskabsformat.\r\n"+
            "Udskriv alligevel?", "Udskriv Prognosetegning",
            JOptionPane.OK_CANCEL_OPTION);
        if(result != JOptionPane.OK_OPTION)
          throw new PrinterException("Udskrift afbrudt");
      }
      // Check page size
      if(pageWidth<450 || pageHeight<650){
        // Shows the same kind of dialog for a printable area narrower than 450 or shorter than
        // 650.
        int result = JOptionPane.showConfirmDialog(gui, 
            "Printer skriver ikke i A4 format.\r\n"+
            "Udskriv alligevel?", "Udskriv Prognosetegning",
            JOptionPane.OK_CANCEL_OPTION);
        if(result != JOptionPane.OK_OPTION)
          throw new PrinterException("Udskrift afbrudt");
      }
      // Draw chart
      double adjustX = (pageWidth-DrawSynastryChart.WIDTH)/2;
      // Centres the chart horizontally: with a printable width of 500 and a chart width of 400,
      // adjustX is 50.
      g2.translate(adjustX, 0.0);
      drawSynastryChart.drawHoroscope(g2);
      // Draw radix data
      g2.translate(0, DrawSynastryChart.HEIGHT);
      // The origin now sits one chart height below the chart, and pageWidth/2 is passed as the
      // horizontal centre for the text.
      drawSynastryChart.printRadixData(g2,pageWidth/2);
      // draw program text
      g2.translate(0, 200);
      // Drawn 200 units below the start of the radix data block.
      drawSynastryChart.printCredit(g2, pageWidth/2);
      // Restores the transform so the Graphics is returned without the layout offsets.
      g2.setTransform(oldTransform);
      return PAGE_EXISTS;
    } else {
      return NO_SUCH_PAGE;
    }
  }

  /**
   * Debug helper that prints a formatted message prefixed with the runtime class name.
   */
  protected void out(String format, Object... args){
    System.out.println(this.getClass().getName()+": "+String.format(format, args));
  }

}
