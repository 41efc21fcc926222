/*
 * Shows a one-year transit overview for a single planet, using a drawing helper that the panel
 * creates itself and feeds with the chosen year and planet. The preferred size is a fixed
 * 600-pixel width by the helper's current height. Painting goes straight to the helper with
 * antialiasing on. A right-click popup copies the same drawing to the system clipboard as an
 * image. No document is involved, and the popup title is a fixed string.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.draw.DrawOneYearTransitOverview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class OneYearTransitOverviewPanel extends JPanel {
  
  private final DrawOneYearTransitOverview     drawOneYearTransitOverview;
  
  private final JPopupMenu popupMenu;

  public OneYearTransitOverviewPanel() {    
    setBackground(Color.WHITE);
    
    drawOneYearTransitOverview = new DrawOneYearTransitOverview();
    popupMenu = composePopUpMenu();

    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent ev) {
        if (SwingUtilities.isRightMouseButton(ev)) {
          if (OneYearTransitOverviewPanel.this.contains(ev.getPoint())) {
            Component componentSource = (Component) ev.getSource();
            
            // show places the menu relative to the source component, which is this panel, since
            // the listener is registered only here.
            popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
            popupMenu.show(componentSource, ev.getX(), ev.getY());
          }
        } 
      }
    });

  }

  public void setYear(int year) {
    drawOneYearTransitOverview.setYear(year);
  }
  
  /**
   * Only forwards the planet; this panel does not repaint or revalidate itself in response.
   */
  public void setPlanet(Planet planet) {
    drawOneYearTransitOverview.setPlanet(planet);
  }
  
  public boolean isCalculating() {
    return drawOneYearTransitOverview.isCalculating();
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(600, drawOneYearTransitOverview.getHeight());
  }


  @Override
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    drawOneYearTransitOverview.drawTransit(g2d);
  }
  
  public String getTitle() {
    return "1 års transit oversigt";
  }
  
  private JPopupMenu composePopUpMenu() {
    JPopupMenu popup = new JPopupMenu();

    JMenuItem titleItem = new JMenuItem(getTitle());
    System.out.println("JMenuItem.font: " + titleItem.getFont());
    titleItem.setFont(titleItem.getFont().deriveFont(Font.BOLD | Font.ITALIC, titleItem.getFont().getSize()));
    popup.add(titleItem);
    popup.addSeparator();

    JMenuItem copyItem = new JMenuItem("Kopier 1 års transit oversigt");
    copyItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyToClipBoard();
      }
    });
    popup.add(copyItem);

    return popup;
  }
  
  
  private void copyToClipBoard() {
    // Same 600-pixel width as getPreferredSize, so the copied image matches the on-screen layout.
    int width = 600;
    int height = drawOneYearTransitOverview.getHeight();
    
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = image.createGraphics();
    Color oldColor = g2d.getColor();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    // Paints a white background over the transparent ARGB image, then restores the original colour
    // before the helper draws.
    g2d.setColor(Color.WHITE);
    g2d.fillRect(0, 0, width, height);
    g2d.setColor(oldColor);
    
    drawOneYearTransitOverview.drawTransit(g2d);
    
    ImageTransferable transferable = new ImageTransferable(image);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
    
    // Disposing after setContents frees only the graphics context; the image stays usable for the
    // clipboard.
    g2d.dispose();
  }
}
