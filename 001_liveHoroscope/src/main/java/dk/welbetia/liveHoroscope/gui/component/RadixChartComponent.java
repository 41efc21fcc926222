/*
 * Shows a radix chart drawn by DrawRadixChart, scaled and centred as a square inside the
 * component, and offers a right-click pop-up menu for copying it to the clipboard, printing it,
 * showing information and editing data and scripts. Four documents are injected: the component
 * repaints whenever the presentation script or chart calculator document changes, while the menu
 * actions write new content into the radix data, radix script and presentation script documents.
 * The pop-up opens only for presses inside the circular chart area tested by contains. The menu,
 * including its title item, is built once in the constructor.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.dialog.EditPresentationScriptDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixDataDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixScriptDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRadixChartDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawRadixChart;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintable;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class RadixChartComponent extends ChartComponent {

   private static final long serialVersionUID = 1L;
   private final Document<PresentationScript> presentationScriptDocument;
   private final Document<RadixScript> radixScriptDocument;
   private final Document<RadixData> radixDataDocument;
   private final Document<RadixChartCalculator> radixChartCalculatorDocument;
   /**
    * Built from the presentation script and calculator documents; the same instance draws on
    * screen, into clipboard images and, through HoroscopePrintable, on paper.
    */
   private final DrawRadixChart drawChart;
   private final JPopupMenu popupMenu;

   /**
    * Held in fields so the exact listener instances registered in the constructor stay reachable
    * from this component.
    */
   private DocumentListener<PresentationScript> presentationScriptListener;
   private DocumentListener<RadixChartCalculator> radixChartCalculatorListener;

   /* ====================================
    * = Constructors and factory methods =
    * ==================================== */

   public RadixChartComponent(Document<PresentationScript> presentationScriptDocument,
      Document<RadixScript> radixScriptDocument, Document<RadixData> radixDataDocument,
      Document<RadixChartCalculator> radixChartCalculatorDocument) {

      // All four documents are checked before anything is registered, so a null argument throws
      // IllegalArgumentException without attaching this component to any document.
      super();

      // Verify dependencies
      if (presentationScriptDocument == null)
         throw new IllegalArgumentException("Missing presentationScriptDocument");
      if (radixScriptDocument == null)
         throw new IllegalArgumentException("Missing radixScriptDocument");
      if (radixDataDocument == null)
         throw new IllegalArgumentException("Missing radixDataDocument");
      if (radixChartCalculatorDocument == null)
         throw new IllegalArgumentException(
            "Missing radixChartCalculatorDocument");

      // Initialize
      this.presentationScriptDocument = presentationScriptDocument;
      this.radixScriptDocument = radixScriptDocument;
      this.radixDataDocument = radixDataDocument;
      this.radixChartCalculatorDocument = radixChartCalculatorDocument;

      // Register for changes in presentationScript or radixChartCalculator
      this.presentationScriptListener = (doc) -> repaint();
      // Only these two documents trigger a repaint here; changes to the radix data or radix script
      // documents do not repaint this component directly.
      presentationScriptDocument.addDocumentListener(this.presentationScriptListener);

      this.radixChartCalculatorListener = (doc) -> repaint();
      radixChartCalculatorDocument.addDocumentListener(this.radixChartCalculatorListener);

      // Initialize drawing
      this.drawChart =
         new DrawRadixChart(presentationScriptDocument, radixChartCalculatorDocument);

      // Initialize pop-up menu
      this.popupMenu = composePopUpMenu();

      // Set listeners
      addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent ev) {
            // Presses outside the inscribed circle are ignored. For example, in a 400x300
            // component a right-click in a corner opens no menu.
            if (SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint())) {
               Component componentSource = (Component) ev.getSource();
               // show positions the menu relative to the source component using the event's
               // component coordinates.
               RadixChartComponent.this.popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
               RadixChartComponent.this.popupMenu.show(componentSource, ev.getX(), ev.getY());
            }
         }
      });

      out("RadixChartComponent<init> done");
   }

   /* ================================
    * = GUI Methods and data sources =
    * ================================ */

   public String getTitle() {
      // Both documents must already hold content, because the constructor calls this through
      // composePopUpMenu. The result has the form "name [script name]".
      return this.radixDataDocument.getContent().getName() +
         " [" + this.radixScriptDocument.getContent().getRadixScriptName() + "]";
   }

   public Document<PresentationScript> getPresentationScriptDocument() {
      return this.presentationScriptDocument;
   }

   public Document<RadixChartCalculator> getRadixChartCalculatorDocument() {
      return this.radixChartCalculatorDocument;
   }

   /**
    * Returns true if the point lies inside the circular chart area centred in the component,
    * false otherwise.
    */
   public boolean contains(Point p) {
      // The circle has a radius of half the shorter side and is centred in the component. For
      // 400x300, r is 150 and the centre is (200,150): point (60,150) gives 140*140 = 19600 <
      // 22500 and is inside, while (40,150) gives 25600 and is outside. Points exactly on the edge
      // count as outside.
      Dimension size = getSize();
      int r = Math.min(size.width, size.height) / 2;
      int cx = size.width / 2;
      int cy = size.height / 2;

      int dx = cx - p.x;
      int dy = cy - p.y;

      if (dx * dx + dy * dy < r * r)
         return true;
      else
         return false;
   }

   /* ==========================================
    * = GUI Methods: paint chart and handle UI =
    * ========================================== */

   @Override
   public void paint(Graphics g) {
      // Works on a copy so that the translate and scale below do not alter the caller's Graphics.
      Graphics2D chartG = (Graphics2D) g.create();

      // Scale for square aspect
      Dimension size = getSize();
      // The shorter side sets the chart diameter, so the chart keeps a square aspect and scale
      // maps the drawing's own WIDTH/HEIGHT space onto that square.
      double actualDiameter = Math.min(size.width, size.height);
      double expectedDiameter = Math.min(DrawRadixChart.WIDTH, DrawRadixChart.HEIGHT);
      double scale = actualDiameter / expectedDiameter;

      // Center the chart along the longer side
      if (size.width >= size.height) {
         // The cast binds before the division, so the offset is whole pixels. For example, 901x600
         // gives (int)301.0 / 2 = 150 pixels to the right.
         chartG.translate((int) (size.width - actualDiameter) / 2, 0);
      } else {
         chartG.translate(0, (int) (size.height - actualDiameter) / 2);
      }

      // Paint chart
      chartG.scale(scale, scale);
      // The translation was applied before the scale, so the centring offset is in component
      // pixels rather than being multiplied by scale.
      drawChart.drawHoroscope(chartG);
   }

   /**
    * Every item acts on the injected documents. setContent notifies the documents' listeners, so a
    * changed presentation script repaints this component through its listener.
    */
   private JPopupMenu composePopUpMenu() {
      JPopupMenu popup = new JPopupMenu();

      // The title is read once, when the menu is built; later data or script changes do not change
      // this text.
      JMenuItem titleItem = new JMenuItem(getTitle());
      System.out.println("JMenuItem.font: " + titleItem.getFont());
      // ITALIC plus BOLD combines the two style bits, the same as OR-ing them; the point size is
      // kept.
      titleItem.setFont(titleItem.getFont().deriveFont(Font.ITALIC + Font.BOLD, titleItem.getFont().getSize()));
      popup.add(titleItem);
      popup.addSeparator();

      JMenuItem copyItem = new JMenuItem("Kopier horoskoptegning");
      copyItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Factor 1 copies the chart alone at drawing size.
            copyToClipBoard(1);
         }
      });
      popup.add(copyItem);

      JMenuItem copyLargeItem = new JMenuItem("Kopier horoskoptegning med navn og data");
      copyLargeItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Factor 2 copies a double-size image with a band below the chart holding name, data
            // and credit.
            copyToClipBoard(2);
         }
      });
      popup.add(copyLargeItem);

      popup.addSeparator();

      JMenuItem print = new JMenuItem("Udskriv horoskoptegning med navn og data");
      print.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            printHoroscope();
         }
      });
      popup.add(print);

      popup.addSeparator();

      JMenuItem infoPanel = new JMenuItem("Information: data, porte og mønstre");
      infoPanel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            InfoRadixChartDialog dlg =
               new InfoRadixChartDialog(presentationScriptDocument, radixChartCalculatorDocument);
            // The dialog opens at the mouse pointer's screen position when the item is chosen.
            dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
            dlg.showDialog();
         }
      });
      popup.add(infoPanel);

      popup.addSeparator();

      JMenuItem editRadixData = new JMenuItem("Rediger horoskop data");
      editRadixData.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            EditRadixDataDialog dlg = new EditRadixDataDialog();
            // The dialog starts from the current data; the document is replaced only when
            // showDialog returns true.
            if (dlg.showDialog(radixDataDocument.getContent())) {
               out("editRadixData::menu: set radixData=%s", dlg.getRadixData());
               radixDataDocument.setContent(dlg.getRadixData());
            }
         }
      });
      popup.add(editRadixData);

      JMenuItem personalScript = new JMenuItem(new AbstractAction("Personlig Horoskop Script") {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent ev) {
            // Each preset sets the radix script first and then the matching presentation script,
            // so the two always change as a pair.
            radixScriptDocument.setContent(RadixScript.personalRadix());
            presentationScriptDocument.setContent(PresentationScript.personalPresentation());
         }
      });
      popup.add(personalScript);

      JMenuItem signHouseScript = new JMenuItem(new AbstractAction("Tegnhuse Horoskop Script") {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent ev) {
            radixScriptDocument.setContent(RadixScript.signHouseRadix());
            presentationScriptDocument.setContent(PresentationScript.signHousePresentation());
         }
      });
      popup.add(signHouseScript);

      JMenuItem soulScript = new JMenuItem(new AbstractAction("Sjæl Horoskop Script") {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent ev) {
            radixScriptDocument.setContent(RadixScript.soulRadix());
            presentationScriptDocument.setContent(PresentationScript.soulPresentation());
         }
      });
      popup.add(soulScript);

      JMenuItem spriritScript = new JMenuItem(new AbstractAction("Ånd Horoskop Script") {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent ev) {
            radixScriptDocument.setContent(RadixScript.spiritRadix());
            presentationScriptDocument.setContent(PresentationScript.spiritPresentation());
         }
      });
      popup.add(spriritScript);

      popup.addSeparator();

      JMenuItem editPresentationScript = new JMenuItem(new AbstractAction("Rediger Præsentation Script...") {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent ev) {
            EditPresentationScriptDialog dlg = new EditPresentationScriptDialog();
            // The presentation script is replaced only when the dialog is confirmed; cancelling
            // leaves the document untouched.
            if (dlg.showDialog(presentationScriptDocument.getContent()))
               presentationScriptDocument.setContent(dlg.getSettingsScript());
         }
      });
      popup.add(editPresentationScript);

      JMenuItem editRadixScript = new JMenuItem(new AbstractAction("Rediger Radix Horoskop Script...") {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent ev) {
            EditRadixScriptDialog dlg = new EditRadixScriptDialog();
            if (dlg.showDialog(radixScriptDocument.getContent()))
               radixScriptDocument.setContent(dlg.getRadixScript());
         }
      });
      popup.add(editRadixScript);

      return popup;
   }

   /** Copy horoscope chart to clip board; with name and data when factor is not 1
    * @param factor - scale factor for image 1, or 2 */
   private void copyToClipBoard(int factor) {
      int width = DrawRadixChart.WIDTH;
      int height = DrawRadixChart.HEIGHT;
      // Any factor other than 1 adds the 200-unit band for name and data, not only factor 2.
      if (factor != 1) {
         height += 200;
      }
      BufferedImage image =
         new BufferedImage(factor * width, factor * height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = image.createGraphics();
      if (factor != 1) {
         g2d.scale(factor, factor);
      }
      Color oldColor = g2d.getColor();
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, width, height);
      g2d.setColor(oldColor);
      drawChart.drawHoroscope(g2d);
      if (factor != 1) {
         g2d.setColor(Color.BLACK);
         // Moves the origin below the chart: the nati data is drawn at that point and the credit
         // 150 units lower, both inside the 200-unit band and with x at width/2.
         g2d.translate(0, DrawRadixChart.HEIGHT);
         drawChart.printNatiData(g2d, width / 2);
         g2d.translate(0, 150);
         drawChart.printCredit(g2d, width / 2);
      }
      ImageTransferable transferable = new ImageTransferable(image);
      // With a null owner, no notice is given when another program later replaces the clipboard
      // content.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
      // Disposed only after drawing is finished; the image keeps its pixels.
      g2d.dispose();
   }

   private void printHoroscope() {
      // The page format comes from the application singleton, so any page setup made there applies
      // to this printout.
      LiveHoroscope gui = LiveHoroscope.getInstance();

      PrinterJob pj = PrinterJob.getPrinterJob();
      HoroscopePrintable rp = new HoroscopePrintable(drawChart);
      PageFormat pf = gui.getPageFormat();
      pj.setPrintable(rp, pf);
      // When the user cancels the print dialog, nothing is printed. A PrinterException is written
      // to standard output and not passed on.
      if (pj.printDialog()) {
         try {
            pj.print();
         } catch (PrinterException e) {
            System.out.println(e);
         }
      }
   }


   /* ==========
    * = Helper =
    * ========== */

   protected void out(String format, Object... args) {
      // Prefixes each message with the runtime class name. format follows String.format rules, so
      // a placeholder with no matching argument throws.
      System.out.println(this.getClass().getName() + ": " + String.format(format, args));
   }

}
