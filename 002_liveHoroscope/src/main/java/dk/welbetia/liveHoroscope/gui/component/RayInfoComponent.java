/*
 * Paints ray information for the current chart calculator and repaints whenever that calculator
 * document changes. One DrawRayInfo built on the same document does both the drawing and the
 * sizing. dispose detaches the listener, and finalize calls dispose.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.info.DrawRayInfo;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class RayInfoComponent 
extends JComponent 
{
// - Private data  --------------------------------------------------------------------
  
  private static final long serialVersionUID = 1L;
  private Document<RadixChartCalculator> radixChartCalculatorDocument;
  private DocumentListener<RadixChartCalculator> radixChartCalculatorListener;

  private DrawRayInfo drawRayInfo;

  
// - Constructor --------------------------------------------------------------------
  
  public RayInfoComponent
  ( Document<RadixChartCalculator> radixChartCalculatorDocument 
  )
  {
    this.radixChartCalculatorDocument = radixChartCalculatorDocument;  
    // Kept in a field so dispose can remove the exact instance that was added.
    radixChartCalculatorListener = new DocumentListener<RadixChartCalculator>() 
      {
        @Override 
        public void documenChanged(Document<RadixChartCalculator> document)
        {
          repaint();
        }
      };
      // A null document fails here with a NullPointerException.
      radixChartCalculatorDocument.addDocumentListener(radixChartCalculatorListener);

      drawRayInfo = new DrawRayInfo(radixChartCalculatorDocument);
      repaint();
  }
  
  
  @Override
  public Dimension getPreferredSize()
  {
    // Taken from the drawer's width and height fields rather than computed from the content.
    return new Dimension(drawRayInfo.width, drawRayInfo.height);
  }
  
  @Override
  public void paint( Graphics g )
  {
    // Any exception while drawing goes to ExceptionReporter and does not propagate out of paint.
    try 
    { 
      super.paint(g);
      Graphics2D g2d = (Graphics2D) g;
      // The antialiasing hint is set on the passed Graphics itself, before the drawer uses it.
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      drawRayInfo.drawRayInfo(g2d, this);
    }
    catch (Exception e) 
    { 
      ExceptionReporter.report(e); 
    }
  }

  public void dispose()
  {
    radixChartCalculatorDocument.removeDocumentListener(radixChartCalculatorListener);
  }

  @Override
  public void finalize()
  {
    this.dispose();
  }
  
  protected void out(String format, Object ... args) 
  { 
    // Prints on every call; there is no verbose switch here.
    System.out.println(getClass().getName()+": "+String.format(format, args)); 
  }

}
