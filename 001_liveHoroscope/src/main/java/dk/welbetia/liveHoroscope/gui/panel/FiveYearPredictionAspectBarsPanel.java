/*
 * Shows a five-year prediction aspect-bar chart in a Swing panel and lets the user copy it to the
 * system clipboard as an image. Painting and copying both go through one
 * DrawFiveYearPredictionAspectBars built from the shared prediction document. The panel forwards
 * the year and the calculating state to that drawer and takes its height from it. A right-click
 * opens a popup whose two copy entries differ only in the transit flag set on the drawer while the
 * image is rendered.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawFiveYearPredictionAspectBars;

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

public class FiveYearPredictionAspectBarsPanel extends JPanel {

   private static final long serialVersionUID = 1L;
   /**
    * Source of the chart title. It must be assigned before composePopUpMenu runs in the
    * constructor, because the menu's title item reads it through getTitle.
    */
   private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;
   private final DrawFiveYearPredictionAspectBars drawFiveYearPredictionAspectBars;
   private final JPopupMenu popupMenu;

   public FiveYearPredictionAspectBarsPanel(Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
      super();
      this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
      setBackground(Color.WHITE);
      this.drawFiveYearPredictionAspectBars = new DrawFiveYearPredictionAspectBars(predictionChartCalculatorDocument);
      this.popupMenu = composePopUpMenu();
      addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent ev) {
            // Only right presses inside the panel's bounds open the menu, which is shown relative
            // to the pressed component at the press point.
            if (SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint())) {
               Component componentSource = (Component) ev.getSource();
               FiveYearPredictionAspectBarsPanel.this.popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
               FiveYearPredictionAspectBarsPanel.this.popupMenu.show(componentSource, ev.getX(), ev.getY());
            }
         }
      });
   }

   public void setYear(int year) {
      drawFiveYearPredictionAspectBars.setYear(year);
   }

   public boolean isCalculating() {
      return drawFiveYearPredictionAspectBars.isCalculating();
   }

   @Override
   public Dimension getPreferredSize() {
      // Width is fixed at 600 and the height follows the drawer, so the preferred height changes
      // whenever the drawer reports a different height.
      return new Dimension(600, drawFiveYearPredictionAspectBars.getHeight());
   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      drawFiveYearPredictionAspectBars.drawTransitList(g2d);
   }

   public String getTitle() {
      return predictionChartCalculatorDocument.getContent().getRadixChartCalculator().getRadixData().getName();
   }

   private JPopupMenu composePopUpMenu() {
      JPopupMenu popup = new JPopupMenu();
      // The title is read only once, so the menu keeps the chart name as it was when the panel was
      // built.
      JMenuItem titleItem = new JMenuItem(getTitle());
      System.out.println("JMenuItem.font: " + titleItem.getFont());
      // Keeps the default menu font size but makes the title bold and italic.
      titleItem.setFont(titleItem.getFont().deriveFont(Font.BOLD | Font.ITALIC, titleItem.getFont().getSize()));
      popup.add(titleItem);
      popup.addSeparator();
      JMenuItem copyTransitsItem = new JMenuItem("Kopier fem års transitter");
      copyTransitsItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            copyToClipBoard(true);
         }
      });
      popup.add(copyTransitsItem);
      JMenuItem copyProgressItem = new JMenuItem("Kopier fem års progressioner");
      copyProgressItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            copyToClipBoard(false);
         }
      });
      popup.add(copyProgressItem);
      return popup;
   }

   private void copyToClipBoard(boolean copyTransits) {
      // Draws once onto a throwaway 1x1 image in the chosen mode before getHeight is read, so the
      // height used for the real image is taken after a draw with the same transit flag.
      BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = image.createGraphics();
      Color oldColor = g2d.getColor();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, 1, 1);
      g2d.setColor(oldColor);
      drawFiveYearPredictionAspectBars.setDrawTransit(copyTransits);
      drawFiveYearPredictionAspectBars.drawTransitList(g2d);
      int width = 600;
      int height = drawFiveYearPredictionAspectBars.getHeight();
      // The second pass renders onto a white canvas 600 wide, the same width the panel asks for on
      // screen.
      image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      g2d = image.createGraphics();
      oldColor = g2d.getColor();
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, width, height);
      g2d.setColor(oldColor);
      drawFiveYearPredictionAspectBars.drawTransitList(g2d);
      // Sets the flag back to null once the copy is drawn, so the choice made for the copy is not
      // left on the drawer that paint also uses.
      drawFiveYearPredictionAspectBars.setDrawTransit(null);

      ImageTransferable transferable = new ImageTransferable(image);
      // With a null owner, no ClipboardOwner is told when other content later replaces this image.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
      g2d.dispose();
   }

}
