/*
 * Swing action that prints the prediction chart drawing held by the main window. The printable is
 * bound to the window's current page format, so a change made through page setup applies to this
 * output.
 */
package dk.welbetia.liveHoroscope.gui.action.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.print.PredictionChartPrintable;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PrintPredictionChartAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private LiveHoroscope gui;

  public PrintPredictionChartAction(LiveHoroscope gui)
  { super("Udskriv Prognosetegning...");
    this.gui = gui;
  }

  public void actionPerformed(ActionEvent event)
  { PrinterJob pj = PrinterJob.getPrinterJob();
    PredictionChartPrintable pp = gui.getPredictionChartPrintable();
    PageFormat pf  = gui.getPageFormat();
    pj.setPrintable(pp,pf);
    // Cancelling the print dialog returns false and skips printing; a PrinterException is written
    // to standard output instead of being passed to the caller.
    if (pj.printDialog())
    { try
      { pj.print();
      }
      catch (PrinterException e)
      { System.out.println(e);
      }
    }
  }

}
