/*
 * Swing action that opens the page-setup dialog on the main window's current page format and saves
 * what the user picks.
 */
package dk.welbetia.liveHoroscope.gui.action.print;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PageSetupAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private LiveHoroscope gui;

  public PageSetupAction(LiveHoroscope gui)
  { super("Sideopsætning...");
    this.gui = gui;
  }

  public void actionPerformed(ActionEvent event)
  {
    PrinterJob pj = PrinterJob.getPrinterJob();
    PageFormat pf = gui.getPageFormat();
    PageFormat modifiedPf = pj.pageDialog(pf); // show dialog, and modify
    // pageDialog returns the same object when the user cancels, so a cancelled dialog leaves the
    // stored format as it was.
    if (!modifiedPf.equals(pf)) gui.setPageFormat(modifiedPf);
  }

}
