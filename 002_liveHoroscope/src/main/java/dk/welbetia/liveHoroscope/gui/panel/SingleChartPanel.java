/*
 * Hosts one ChartComponent at a time in the center of a BorderLayout, swaps it out when a new
 * chart is set, and lays out and repaints again on every resize.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class SingleChartPanel extends JPanel implements MessageLinePrinter
{
  private static final long serialVersionUID = 1L;

  private ChartComponent chart;

  public SingleChartPanel() 
  {
    super(new BorderLayout());
    setBackground(Color.LIGHT_GRAY.brighter());

    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent ev)
      {
        // Re-running layout and repaint on resize lets the centered chart follow the panel's new
        // size.
        revalidate();
        repaint();
      }
    });
  }
  
  public void setChart(ChartComponent chart)
  {
    // Removing the old chart first keeps only one chart as a child; putting a new component in the
    // center slot alone would not detach the old one.
    if (this.chart != null) remove(this.chart);
    this.chart = chart;
    add(chart, BorderLayout.CENTER);
    message("repaint called.");
    revalidate();
    repaint();
  }
  
  public ChartComponent getChart()
  {
    return chart;
  }

  @Override
  public boolean messageEnabled()
  {
    return false;
  }

}
