/*
 * Draws the info ports of a radix chart and repaints whenever the presentation script document or
 * the radix chart calculator document reports a change. Both documents go to the drawing helper,
 * which supplies the preferred size and does the painting. The panel registers its two listeners
 * when it is constructed. dispose detaches them and must be called when the panel is discarded, or
 * the documents keep notifying it.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.DrawRadixChartInfoPorts;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class RadixChartInfoPortsPanel extends JPanel {
  
  private final Document<PresentationScript> presentationScriptDocument;

  private final DocumentListener<PresentationScript> presentationScriptListener;

  private final Document<RadixChartCalculator>     radixChartCalculatorDocument;

  private final DocumentListener<RadixChartCalculator>     radixChartCalculatorListener;

  private final DrawRadixChartInfoPorts drawInfoPorts;

  /**
   * Each listener only schedules a repaint; the helper reads the data from the documents during
   * paint.
   */
  public RadixChartInfoPortsPanel(Document<PresentationScript> presentationScriptDocument, Document<RadixChartCalculator> radixChartCalculatorDocument) {
    this.radixChartCalculatorDocument = radixChartCalculatorDocument;
    radixChartCalculatorListener = new DocumentListener<RadixChartCalculator>() {
      @Override
      public void documenChanged(Document<RadixChartCalculator> document) {
        RadixChartInfoPortsPanel.this.repaint();
      }
    };
    this.radixChartCalculatorDocument.addDocumentListener(radixChartCalculatorListener);

    this.presentationScriptDocument = presentationScriptDocument;
    presentationScriptListener = new DocumentListener<PresentationScript>() {
      @Override
      public void documenChanged(Document<PresentationScript> document) {
        RadixChartInfoPortsPanel.this.repaint();
      }
    };
    this.presentationScriptDocument.addDocumentListener(presentationScriptListener);

    drawInfoPorts = new DrawRadixChartInfoPorts(presentationScriptDocument, radixChartCalculatorDocument);
    
    repaint();
  }


  @Override
  public Dimension getPreferredSize() {
    // Size comes from the helper's width and height fields at the time layout asks.
    return new Dimension(drawInfoPorts.width, drawInfoPorts.height);
  }

  @Override
  public void paint(Graphics g) {
    try {
      // Any exception from drawing goes to ExceptionReporter instead of escaping into Swing's
      // paint cycle.
      super.paint(g);
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  
      drawInfoPorts.drawInfoPort(g2d, this);
    } catch (Exception e) {
      ExceptionReporter.report(e);
    }
  }

  public void dispose() {
    if (radixChartCalculatorListener != null) {
      radixChartCalculatorDocument.removeDocumentListener(radixChartCalculatorListener);
    }
    if (presentationScriptListener != null) {
      presentationScriptDocument.removeDocumentListener(presentationScriptListener);
    }
  }

  @SuppressWarnings("unused")
  protected void out(String format, Object... args) {
    System.out.println(getClass().getName() + ": " + String.format(format, args));
  }

}
