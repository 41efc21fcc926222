/*
 * Swing component that paints classification info for the radix chart calculator held in a shared
 * document. It registers a listener on that document, and every notification triggers a repaint.
 * The actual drawing and the size come from a DrawClassificationInfo built on the same document,
 * so each paint reads the document's current state. dispose detaches the listener, and finalize
 * calls dispose.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.info.DrawClassificationInfo;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class ClassificationInfoComponent extends JComponent {

  private static final long serialVersionUID = 1L;
  private final Document<RadixChartCalculator> radixChartCalculatorDocument;
  private final DocumentListener<RadixChartCalculator> radixChartCalculatorListener;
  private final DrawClassificationInfo drawClassification;

  public ClassificationInfoComponent(Document<RadixChartCalculator> radixChartCalculatorDocument) {
    this.radixChartCalculatorDocument = radixChartCalculatorDocument;
    // The listener ignores the document it is passed and only schedules a repaint, because the
    // drawer reads the document itself during paint.
    this.radixChartCalculatorListener = doc -> { repaint(); };
    radixChartCalculatorDocument.addDocumentListener(radixChartCalculatorListener);
    drawClassification = new DrawClassificationInfo(radixChartCalculatorDocument);
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    // Width and height are read from the drawer's public fields on every call, so the preferred
    // size follows whatever the drawer currently holds.
    return new Dimension(drawClassification.width, drawClassification.height);
  }

  @Override
  public void paint(Graphics g) {
    // Exceptions from painting go to ExceptionReporter instead of propagating into Swing's paint
    // cycle.
    try {
      super.paint(g);
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      // Antialiasing is switched on before delegating, so all shapes and text the drawer renders
      // are smoothed.
      drawClassification.drawClassification(g2d, this);
    } catch (Exception e) {
      ExceptionReporter.report(e);
    }
  }

  public void dispose() {
    // Removing the listener stops document changes from repainting this component and drops the
    // document's reference to it.
    if (radixChartCalculatorListener != null) {
      radixChartCalculatorDocument.removeDocumentListener(radixChartCalculatorListener);
    }
  }

  @Override
  public void finalize() {
    dispose();
  }

  protected void out(String format, Object...args) {
    System.out.println(getClass().getName()+": "+String.format(format, args));
  }
}
