/*
 * Draws a synastry chart from two radix chart calculator documents and a presentation script
 * document, scales the drawing to fit the panel, and offers a right-click menu to copy, print or
 * change the scripts. The constructor attaches document and mouse listeners. A hierarchy listener
 * detaches them when the panel stops being displayable and reattaches them when it becomes
 * displayable again, and the disposed flag prevents a second registration. Painting, copying and
 * printing all go through one DrawSynastryChart instance that reads the same three documents. The
 * script menu actions write new calculators into both calculator documents, and each keeps its own
 * radix data.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.dialog.EditPresentationScriptDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixScriptDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawSynastryChart;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintable;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SynastryChartPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   /** Preferred width */
   private int preferredWidth = DrawSynastryChart.WIDTH;

   /** Preferred height */
   private int preferredHeight = DrawSynastryChart.HEIGHT;

   /** Synastry chart drawer */
   private DrawSynastryChart drawSynastryChart;

   /**
    * True while the listeners are detached: addListeners clears it and removeListeners sets it, so
    * the hierarchy listener re-adds them only after a removal.
    */
   private boolean disposed = false;

   /** Listener for radix chart document changes */
   private DocumentListener<RadixChartCalculator> radixChartListener;

   /** Listener for document changes */
   private DocumentListener<PresentationScript> presentationScriptListener;

   /** Listen for mouse events to show popup */
   private MouseListener mouseListener;

   /** Popup menu */
   private JPopupMenu popup;

   private final Document<PresentationScript> presentationScriptDocument;

   /**
    * The popup script actions give both documents the same radix script, while each keeps its own
    * radix data.
    */
   private final Document<RadixChartCalculator> radixChartCalculatorDocument1, radixChartCalculatorDocument2; 

   /**
    * No argument is null-checked; a null document fails with a NullPointerException at the first
    * addListeners call.
    */
   public SynastryChartPanel (
         Document<PresentationScript> presentationScriptDocument, 
         Document<RadixChartCalculator> radixChartCalculatorDocument1,
         Document<RadixChartCalculator> radixChartCalculatorDocument2) {
      this.presentationScriptDocument = presentationScriptDocument;
      this.radixChartCalculatorDocument1 = radixChartCalculatorDocument1;
      this.radixChartCalculatorDocument2 = radixChartCalculatorDocument2;
      // One listener instance serves both calculator documents, so removeListeners has to remove
      // it from each.
      this.radixChartListener = (doc) -> this.repaint();
      this.presentationScriptListener = (doc) -> this.repaint();
      this.mouseListener = new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            SynastryChartPanel.this.requestFocusInWindow();
            // Reads the extended modifiers at press time, so the popup opens for any press while
            // the right button is held, placed at the press point.
            final boolean rightClick = (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0;
            if (rightClick) {
               int x = e.getX();
               int y = e.getY();
               // popup is assigned later in this constructor by initPopupMenu, and the field is
               // read only when the event arrives.
               popup.show(SynastryChartPanel.this, x, y);
            }
         }
      };
      // Registers straight away, so disposed is false when the panel first becomes displayable and
      // the hierarchy listener does not add a duplicate set.
      addListeners();
      addHierarchyListener(new HierarchyListener() {
         @Override
         public void hierarchyChanged(HierarchyEvent e) {
            // Reacts only to displayability changes, such as the window being disposed or the
            // panel being removed from a displayable container, and ignores other hierarchy
            // events.
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
               if (SynastryChartPanel.this.isDisplayable()) {
                  if (disposed) {
                     addListeners();
                  }
               }
               else {
                  // Detaches from the shared documents, so a panel that is not displayable stops
                  // repainting on their changes.
                  removeListeners();
               }
            }
         }
      });
      initPopupMenu();
      // The drawer reads the same three documents, so each paint draws their current content.
      this.drawSynastryChart = new DrawSynastryChart(
            presentationScriptDocument, radixChartCalculatorDocument1, radixChartCalculatorDocument2);
      this.setBackground(Color.WHITE);
   }

   private void addListeners() {
      disposed = false;
      presentationScriptDocument.addDocumentListener(presentationScriptListener);
      radixChartCalculatorDocument1.addDocumentListener(radixChartListener);
      radixChartCalculatorDocument2.addDocumentListener(radixChartListener);
      addMouseListener(mouseListener);
   }

   /**
    * Public, so an owner can detach explicitly; the hierarchy listener re-adds the listeners if
    * the panel later becomes displayable again.
    */
   public void removeListeners() {
      disposed = true;
      presentationScriptDocument.removeDocumentListener(presentationScriptListener);
      radixChartCalculatorDocument1.removeDocumentListener(radixChartListener);
      radixChartCalculatorDocument2.removeDocumentListener(radixChartListener);
      removeMouseListener(mouseListener);
   }

   @Override
   public Dimension getPreferredSize() {
      // E.g. a 1-pixel line border adds 2 to each dimension of the fixed synastry drawing size.
      final Insets insets = getInsets();
      return new Dimension(
            preferredWidth + insets.left + insets.right,
            preferredHeight + insets.top + insets.bottom);

   }

   @Override
   public void repaint(){
      super.repaint();
   }

   @Override
   public void paint(Graphics g) {
      try {
         // Paints the white background first, and the chart is drawn over it.
         super.paint(g);
         Insets insets = this.getInsets();
         // Moves the origin inside the border so the chart starts at the top-left of the content
         // area.
         g.translate(insets.left, insets.top);
         Graphics2D g2d = (Graphics2D) g;
         // Subtracting the insets again leaves the bare drawing size, which is then compared with
         // the content area.
         Dimension preferredSize = this.getPreferredSize();
         preferredSize.width -= (insets.left + insets.right);
         preferredSize.height -= (insets.top + insets.bottom);
         Dimension actualSize = getSize();
         actualSize.width -= (insets.left + insets.right);
         actualSize.height -= (insets.top + insets.bottom);
         // If the content area is smaller than the drawing in either direction, the chart is drawn
         // at full size and clipped rather than shrunk.
         if ((actualSize.width < preferredSize.width) || (actualSize.height < preferredSize.height)) {
            // Leave it
         }
         else {
            double scaleX = 1;
            double scaleY = 1;
            if (actualSize.width > preferredSize.width) {
               scaleX = (double) actualSize.width / (double) preferredSize.width;
            }
            if (actualSize.height > preferredSize.height) {
               scaleY = (double) actualSize.height / (double) preferredSize.height;
            }
            // Scaling uniformly by the smaller ratio keeps the chart's proportions, and the spare
            // space on the other axis is split evenly. E.g. a 600x600 drawing in a 1200x900 area
            // gives scaleX 2, scaleY 1.5, scale 1.5 and a horizontal shift of (1200 - 900) / 2 =
            // 150.
            double scale = Math.min(scaleX, scaleY);
            if (scaleY > scaleX) {
               double adjustY = (actualSize.height - preferredSize.height * scale) / 2.0D;
               g2d.translate(0, adjustY);
            }
            else if (scaleX > scaleY) {
               double adjustX = (actualSize.width - preferredSize.width * scale) / 2.0D;
               g2d.translate(adjustX, 0);
            }
            // The scale is applied after the centring translation, so the shift is measured in
            // device pixels, not chart units.
            g2d.scale(scale, scale);
         }
         this.drawSynastryChart.drawHoroscope(g2d);
      } catch (Exception e) {
         // Any exception while painting is reported here instead of propagating out of paint.
         ExceptionReporter.report(e);
      }
   }

   private void initPopupMenu() {
      popup = new JPopupMenu();
      // Title    
      JMenuItem titleItem = new JMenuItem("Synastri");
      // Debug output of the default menu item font to standard output.
      System.out.println("JMenuItem.font: " + titleItem.getFont());
      // Keeps the font size and only adds bold and italic; the title item has no action attached.
      titleItem.setFont(titleItem.getFont().deriveFont(Font.BOLD | Font.ITALIC, titleItem.getFont().getSize()));
      popup.add(titleItem);
      popup.addSeparator();
      // Copy image
      JMenuItem copyItem = new JMenuItem("Kopier synastritegning");
      copyItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Factor 1 copies the chart alone at its drawing size.
            copyToClipBoard(1);
         }
      });
      popup.add(copyItem);
      // Copy large image
      JMenuItem copyLargeItem = new JMenuItem("Kopier synastritegning med navn og data");
      copyLargeItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Factor 2 copies the chart at double resolution with the name and data text
            // underneath.
            copyToClipBoard(2);
         }
      });
      popup.add(copyLargeItem);
      popup.addSeparator();
      // Print command
      JMenuItem print = new JMenuItem("Udskriv horoskoptegning med navn og data");
      print.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            printHoroscope();
         }
      });
      popup.add(print);
      popup.addSeparator();
      // Personal script
      JMenuItem personalScript =
            new JMenuItem(new AbstractAction("Personlig Horoskop Script") {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent ev) {
                  // Each preset rebuilds both calculators from the new radix script and that
                  // document's own radix data, then sets the matching presentation script. Both
                  // calculator documents must already hold content, because getContent() is
                  // dereferenced.
                  final RadixScript radixScript = RadixScript.personalRadix();
                  radixChartCalculatorDocument1.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument1.getContent().getRadixData(), radixScript));
                  radixChartCalculatorDocument2.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument2.getContent().getRadixData(), radixScript));
                  presentationScriptDocument.setContent(
                        PresentationScript.personalPresentation());
               }
            });
      popup.add(personalScript);
      JMenuItem signHouseScript =
            new JMenuItem(new AbstractAction("Tegnhuse Horoskop Script") {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent ev) {
                  // Same pattern as the personal preset, using the sign-house radix and
                  // presentation scripts.
                  final RadixScript radixScript = RadixScript.signHouseRadix();
                  radixChartCalculatorDocument1.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument1.getContent().getRadixData(), radixScript));
                  radixChartCalculatorDocument2.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument2.getContent().getRadixData(), radixScript));
                  presentationScriptDocument.setContent(
                        PresentationScript.signHousePresentation());
               }
            });
      popup.add(signHouseScript);
      JMenuItem soulScript =
            new JMenuItem(new AbstractAction("Sjæl Horoskop Script") {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent ev) {
                  // Same pattern, using the soul scripts.
                  final RadixScript radixScript = RadixScript.soulRadix();
                  radixChartCalculatorDocument1.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument1.getContent().getRadixData(), radixScript));
                  radixChartCalculatorDocument2.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument2.getContent().getRadixData(), radixScript));
                  presentationScriptDocument.setContent(
                        PresentationScript.soulPresentation());
               }
            });
      popup.add(soulScript);
      JMenuItem spriritScript =
            new JMenuItem(new AbstractAction("Ånd Horoskop Script") {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent ev) {
                  // Same pattern, using the spirit scripts.
                  final RadixScript radixScript = RadixScript.spiritRadix();
                  radixChartCalculatorDocument1.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument1.getContent().getRadixData(), radixScript));
                  radixChartCalculatorDocument2.setContent(
                        RadixChartCalculator.of(radixChartCalculatorDocument2.getContent().getRadixData(), radixScript));
                  presentationScriptDocument.setContent(
                        PresentationScript.spiritPresentation());
               }
            });
      popup.add(spriritScript);
      popup.addSeparator();
      // Edit presentation
      JMenuItem editPresentationScript =
            new JMenuItem(new AbstractAction("Rediger Præsentation Script...") {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent ev) {
                  final EditPresentationScriptDialog dlg = new EditPresentationScriptDialog();
                  // The document changes only when showDialog returns true; otherwise the current
                  // script stays in place.
                  if (dlg.showDialog(presentationScriptDocument.getContent())) {
                     presentationScriptDocument.setContent(dlg.getSettingsScript());
                  };
               }
            });
      popup.add(editPresentationScript);
      // Edit radix script
      JMenuItem editRadixScript =
            new JMenuItem(new AbstractAction("Rediger Radix Horoskop Script...") {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent ev) {
                  final EditRadixScriptDialog dlg = new EditRadixScriptDialog();
                  // The dialog starts from the first calculator's radix script only, and its
                  // result is applied to both documents, so any difference between their scripts
                  // is lost.
                  if (dlg.showDialog(radixChartCalculatorDocument1.getContent().getRadixScript())) {
                     final RadixScript radixScript = dlg.getRadixScript();
                     radixChartCalculatorDocument1.setContent(
                           RadixChartCalculator.of(radixChartCalculatorDocument1.getContent().getRadixData(), radixScript));
                     radixChartCalculatorDocument2.setContent(
                           RadixChartCalculator.of(radixChartCalculatorDocument2.getContent().getRadixData(), radixScript));
                  };
               }
            });
      popup.add(editRadixScript);
   }

   /**
    * Copy horoscope wheel to clipboard.
    * @param factor scale factor; any value other than 1 also adds name and data below the chart
    */
   private void copyToClipBoard(int factor) {
      // Width and height are in drawing units; the factor only changes the pixel size of the
      // image.
      int width = preferredWidth;
      int height = preferredHeight;
      if (factor != 1) {
         // Reserves 200 units below the chart for the name, data and credit text.
         height += 200;
      }
      // E.g. factor 2 gives an image of 2 * width by 2 * (height + 200) pixels.
      BufferedImage image  = new BufferedImage(factor * width, factor * height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = image.createGraphics();
      if (factor != 1) {
         // Scaling the graphics lets all later drawing use drawing units while it fills the larger
         // image.
         g2d.scale(factor, factor);
      }
      Color oldColor = g2d.getColor();
      // The ARGB image starts out transparent, so the white fill over the logical area gives the
      // copy an opaque background.
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, width, height);
      g2d.setColor(oldColor);
      drawSynastryChart.drawHoroscope(g2d);
      if (factor != 1) {
         g2d.setColor(Color.BLACK);
         // Moves below the chart and passes half the drawing width to printRadixData; the credit
         // is then drawn 150 units further down, still inside the reserved 200-unit strip.
         g2d.translate(0, preferredHeight);
         drawSynastryChart.printRadixData(g2d, width / 2);
         g2d.translate(0, 150);
         drawSynastryChart.printCredit(g2d, width / 2);
      }
      ImageTransferable transferable = new ImageTransferable(image);
      // Passes no clipboard owner, so nothing is notified when the clipboard content is later
      // replaced.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable , null);
      // The image is already complete when it is handed over; disposing only releases the graphics
      // context.
      g2d.dispose();
   }

   private void printHoroscope() {
      // The page format comes from the application instance, so this print uses the same page
      // setup as the rest of the application.
      LiveHoroscope gui = LiveHoroscope.getInstance();
      PrinterJob pj = PrinterJob.getPrinterJob();
      HoroscopePrintable rp = new HoroscopePrintable(drawSynastryChart);
      PageFormat pf = gui.getPageFormat();
      pj.setPrintable(rp, pf);
      // Prints only if the print dialog is confirmed; a PrinterException is written to standard
      // output and is not shown in the interface.
      if (pj.printDialog()) {
         try {
            pj.print();
         }
         catch (PrinterException e) {
            System.out.println(e);
         }
      }
   }


   /**
    * Debug helper that prefixes the formatted message with the runtime class name and writes it to
    * standard output.
    */
   protected void out(String format, Object... args) {
      System.out.println(getClass().getName() + ": " + String.format(format, args));
   }

}
