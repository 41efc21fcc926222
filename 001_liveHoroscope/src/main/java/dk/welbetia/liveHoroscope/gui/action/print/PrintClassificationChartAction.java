/*
 * Swing action that prints the main window's classification drawing. It uses the page format the
 * main window holds, which the page-setup action changes, so the output follows the last page
 * setup.
 */
package dk.welbetia.liveHoroscope.gui.action.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.print.ClassificationPrintable;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PrintClassificationChartAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private LiveHoroscope gui;

  public PrintClassificationChartAction(LiveHoroscope gui)
  { super("Udskriv Klassifikationtegning...");
    this.gui = gui;
  }

  public void actionPerformed(ActionEvent event)
  { PrinterJob pj = PrinterJob.getPrinterJob();
    ClassificationPrintable pr = gui.getClassificationPrintable();
    PageFormat pf  = gui.getPageFormat();
    pj.setPrintable(pr, pf);
    // Printing starts only after the user confirms the print dialog; a PrinterException goes to
    // standard output and the action simply returns.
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
