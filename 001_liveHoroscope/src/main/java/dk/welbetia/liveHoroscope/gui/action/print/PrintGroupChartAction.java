/*
 * Swing action that prints the group horoscope drawing obtained from the main window. The
 * printable is paired with the window's shared page format before the print dialog is shown.
 */
package dk.welbetia.liveHoroscope.gui.action.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.print.GroupPrintable;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PrintGroupChartAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private LiveHoroscope gui;

  public PrintGroupChartAction(LiveHoroscope gui)
  { super("Udskriv Gruppehoroskoptegning...");
    this.gui = gui;
  }

  public void actionPerformed(ActionEvent event)
  { PrinterJob pj = PrinterJob.getPrinterJob();
    GroupPrintable rp = gui.getGroupPrintable();
    PageFormat pf  = gui.getPageFormat();
    pj.setPrintable(rp, pf);
    // A false result from printDialog means the user cancelled, so no job is sent; printer errors
    // are written to standard output and not rethrown.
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
