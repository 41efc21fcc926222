/*
 * Wraps a RadixChartComponent in a Swing panel with a light grey background. The constructor
 * rejects any null document and passes the four documents straight to the component, which fills
 * the centre of a BorderLayout. Unlike the prediction and synastry panels, it registers no
 * listeners of its own and keeps the default preferred size, so its size comes from the layout of
 * the component.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class RadixChartPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   private final RadixChartComponent radixChartComponent;

   public RadixChartPanel(
         Document<PresentationScript> presentationScriptDocument,
         Document<RadixScript> radixScriptDocument,
         Document<RadixData> radixDataDocument,
         Document<RadixChartCalculator> radixChartCalculatorDocument) {
      super(new BorderLayout());

      // All four checks run before the component is built, so the component never receives a null
      // document from this constructor.
      if (presentationScriptDocument == null) {
         throw new IllegalArgumentException("Missing presentationScriptDocument");
      }
      if (radixScriptDocument == null) {
         throw new IllegalArgumentException("Missing radixScriptDocument");
      }
      if (radixDataDocument == null) {
         throw new IllegalArgumentException("Missing radixDataDocument");
      }
      if (radixChartCalculatorDocument == null) {
         throw new IllegalArgumentException("Missing radixChartCalculatorDocument");
      }

      this.radixChartComponent = new RadixChartComponent (
            presentationScriptDocument,
            radixScriptDocument, radixDataDocument,
            radixChartCalculatorDocument);
      this.setBackground(Color.LIGHT_GRAY.brighter());
      this.add(radixChartComponent, BorderLayout.CENTER);
   }

   /**
    * Debug helper that prefixes the formatted message with the runtime class name and writes it to
    * standard output.
    */
   protected void out(String format, Object... args) {
      System.out.println(getClass().getName() + ": " + String.format(format, args));
   }

}
