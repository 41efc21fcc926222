/*
 * Hosts the prediction chart in a Swing panel whose preferred size is the prediction chart drawing
 * size plus the border insets. The constructor rejects any null document. It then registers
 * repaint listeners on the presentation script and prediction chart calculator documents, and
 * passes all six documents to a PredictionChartComponent that fills the centre of a BorderLayout.
 * Those two listeners stay registered until dispose is called, so the owner should call dispose
 * when it discards the panel.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.component.PredictionChartComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawPredictionChart;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

public class PredictionChartPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   /**
    * Fixed drawing size from DrawPredictionChart; getPreferredSize adds the border insets on top
    * of it.
    */
   private final int preferredWidth = DrawPredictionChart.WIDTH;

   private final int preferredHeight = DrawPredictionChart.HEIGHT;

   /**
    * Kept so dispose can remove the listener from the same document it was added to.
    */
   private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;

   private final PredictionChartComponent predictionChartComponent;

   private final DocumentListener<PredictionChartCalculator> predictionChartCalculatorListener;

   private final Document<PresentationScript> presentationScriptDocument;

   private final DocumentListener<PresentationScript> presentationScriptListener;

   public PredictionChartPanel(
         Document<PresentationScript> presentationScriptDocument,
         Document<RadixScript> radixScriptDocument,
         Document<PredictionScript> predictionScriptDocument,
         Document<RadixData> radixDataDocument,
         Document<PredictionData> predictionDataDocument,
         Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
      super(new BorderLayout());

      // Every document is checked before any listener is registered, so a failed check leaves no
      // listener attached to the documents already passed in.
      if (presentationScriptDocument == null) {
         throw new IllegalArgumentException("Missing presentationScriptDocument");
      }
      if (radixScriptDocument == null) {
         throw new IllegalArgumentException("Missing radixScriptDocument");
      }
      if (predictionScriptDocument == null) {
         throw new IllegalArgumentException("Missing predictionScriptDocument");
      }
      if (radixDataDocument == null) {
         throw new IllegalArgumentException("Missing radixDataDocument");
      }
      if (predictionDataDocument == null) {
         throw new IllegalArgumentException("Missing predictionDataDocument");
      }
      if (predictionChartCalculatorDocument == null) {
         throw new IllegalArgumentException("Missing predictionChartCalculatorDocument");
      }

      this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
      // Each calculator change repaints this panel, and a container repaint also repaints the
      // child component within its bounds.
      this.predictionChartCalculatorListener = (doc) -> {
         repaint();
      };
      this.presentationScriptDocument = presentationScriptDocument;
      this.presentationScriptListener = (doc) -> {
         repaint();
      };

      presentationScriptDocument.addDocumentListener(presentationScriptListener);
      predictionChartCalculatorDocument.addDocumentListener(predictionChartCalculatorListener);

      // The component also gets the radix and prediction documents, while the panel itself watches
      // only two of them.
      this.predictionChartComponent = new PredictionChartComponent(
            presentationScriptDocument,
            radixScriptDocument, predictionScriptDocument,
            radixDataDocument, predictionDataDocument,
            predictionChartCalculatorDocument);
      this.setBackground(Color.LIGHT_GRAY.brighter());
      this.add(predictionChartComponent, BorderLayout.CENTER);
   }

   @Override
   public Dimension getPreferredSize() {
      // E.g. an empty border of 5 on each side makes the preferred size 10 wider and 10 taller
      // than the drawing.
      final Insets insets = getInsets();
      return new Dimension(
            preferredWidth + insets.left + insets.right,
            preferredHeight + insets.top + insets.bottom);

   }

   /**
    * Detaches exactly the two listeners added in the constructor, using the document references
    * kept in the fields.
    */
   public void dispose() {
      this.predictionChartCalculatorDocument.removeDocumentListener(predictionChartCalculatorListener);
      this.presentationScriptDocument.removeDocumentListener(presentationScriptListener);
   }

   /**
    * Debug helper that prefixes the formatted message with the runtime class name and writes it to
    * standard output.
    */
   protected void out(String format, Object... args) {
      System.out.println(getClass().getName() + ": " + String.format(format, args));
   }

}
