/*
 * Paints a ray triangle information graphic that depends on no document, so there is no listener
 * and dispose has nothing to release. Size and drawing both come from one DrawRayTriangleInfo.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.gui.draw.info.DrawRayTriangleInfo;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class RayTriangleInfoComponent 
extends JComponent 
{
  private static final long serialVersionUID = 1L;
  private DrawRayTriangleInfo drawRayInfo;
  
  public RayTriangleInfoComponent()
  {
    drawRayInfo = new DrawRayTriangleInfo();
    repaint();
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    // The preferred size is the drawer's width and height fields.
    return new Dimension(drawRayInfo.width, drawRayInfo.height);
  }

  @Override
  public void paint( Graphics g )
  {
    // Drawing failures go to ExceptionReporter instead of escaping paint.
    try 
    { 
      super.paint(g);
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      drawRayInfo.drawRayTriangleInfo(g2d, this);
    }
    catch (Exception e) 
    { 
      ExceptionReporter.report(e); 
    }
  }
  
  public void dispose()
  {
  }
  
  @Override
  public void finalize()
  {
    this.dispose();
  }
  
  protected void out(String format, Object ... args) 
  { 
    System.out.println(getClass().getName()+": "+String.format(format, args)); 
  }
  
}
