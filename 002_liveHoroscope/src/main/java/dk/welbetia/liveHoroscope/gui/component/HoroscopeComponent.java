/*
 * Shows a horoscope chart as a Swing component that redraws itself whenever any of its four
 * backing documents changes, and offers a right-click menu for copying, saving, printing and
 * editing the chart. The four documents hold the presentation settings, chart settings, birth
 * (radix) data and forecast data; they are handed to a DrawHoroscope that paints the on-screen,
 * clipboard and printed images, and to a fresh DrawConfiguredChart when saving to a file. Menu
 * actions never touch the drawing directly: they replace a document's content, and the registered
 * listeners then trigger the repaint and, for chart settings or radix data, a title-change
 * notification.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ChartType;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.dialog.EditForecastDataDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditLayeredChartConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditPresentationConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixDataDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawConfiguredChart;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawPredictionChart;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawRadixChart;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

public class HoroscopeComponent extends ChartComponent {

    private static final long serialVersionUID = 1L;
    
    /**
     * The four documents are shared with the DrawHoroscope created in the constructor, so whatever
     * content they hold at paint time is what gets drawn.
     */
    private final Document<PresentationConfig> presentationConfigDocument;
    private final Document<HoroscopeConfig> chartConfigDocument;
    private final Document<RadixData> radixDataDocument;
    private final Document<ForecastData> forecastDataDocument;

    /**
     * The listener instances are stored so that the exact objects registered on each document stay
     * reachable from this component.
     */
    private final DocumentListener<PresentationConfig> presentationConfigListener;
    private final DocumentListener<HoroscopeConfig> chartConfigListener;
    private final DocumentListener<RadixData> radixDataListener;
    private final DocumentListener<ForecastData> forecastDataListener;

    private final DrawHoroscope drawHoroscope;
    private final JPopupMenu popupMenu;
    /**
     * Receivers of title updates; addTitleListener keeps this list free of nulls and duplicates.
     */
    private final List<TitleListener> titleListeners = new ArrayList<>();

    /**
     * Registers one listener per document before building the popup menu. The popup's title item
     * calls getTitle() here, so the radix data and chart config documents must already hold
     * content when this constructor runs.
     */
    public HoroscopeComponent(
            Document<PresentationConfig> presentationConfigDocument, 
            Document<HoroscopeConfig> horoscopeConfigDocument, 
            Document<RadixData> radixDataDocument,
            Document<ForecastData> forecastDataDocument) {
        this.presentationConfigDocument = presentationConfigDocument;
        this.chartConfigDocument = horoscopeConfigDocument;
        this.radixDataDocument = radixDataDocument;
        this.forecastDataDocument = forecastDataDocument;
        
        // Presentation changes only alter how the chart looks, so they repaint without notifying
        // title listeners.
        this.presentationConfigListener = doc -> repaint();
        presentationConfigDocument.addDocumentListener(presentationConfigListener);
        // The title combines the chart config name with the radix name, so changes to either
        // document both repaint and announce the new title.
        this.chartConfigListener = doc -> {repaint(); fireTitleChanged();};
        horoscopeConfigDocument.addDocumentListener(chartConfigListener);
        this.radixDataListener = doc -> {repaint(); fireTitleChanged();};
        radixDataDocument.addDocumentListener(radixDataListener);
        this.drawHoroscope = new DrawHoroscope(presentationConfigDocument, 
                horoscopeConfigDocument, radixDataDocument, forecastDataDocument);
        // Forecast changes affect the drawing but not the title, so they only repaint.
        this.forecastDataListener = doc -> repaint();
        forecastDataDocument.addDocumentListener(forecastDataListener);
        this.popupMenu = composePopUpMenu();
        // The popup opens on mouse press rather than on release, and only for the right button
        // while the point lies inside this component.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent ev) {
                if (SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint())) {
                    Component componentSource = (Component) ev.getSource();
                    popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
                    popupMenu.show(componentSource, ev.getX(), ev.getY());
                }
            }
        });
    }

    /**
     * Convenience constructor that pulls the chart config, radix and forecast documents out of a
     * HoroscopeContext and delegates to the main constructor.
     */
    public HoroscopeComponent(
            Document<PresentationConfig> presentationConfigDocument,
            HoroscopeContext horoscopeContext) {
        this(presentationConfigDocument, horoscopeContext.getHoroscopeConfigDocument(),
                horoscopeContext.getRadixDataDocument(), horoscopeContext.getForecastDataDocument());
    }

    public Document<PresentationConfig> getPresentationConfigDocument() {
        return presentationConfigDocument;
    }
    
    public Document<HoroscopeConfig> getChartConfigDocument() {
        return chartConfigDocument;
    }

    public Document<RadixData> getRadixDataDocument() {
        return radixDataDocument;
    }

    public Document<ForecastData> getForecastDataDocument() {
        return forecastDataDocument;
    }

    /**
     * Builds the title from the radix name followed by the chart config name in square brackets,
     * e.g. name "Anna" and config "Standard" give "Anna [Standard]".
     */
    @Override
    public String getTitle() {
        return radixDataDocument.getContent().getName() + " [" + chartConfigDocument.getContent().getChartConfigName() + "]";
    }
    
    /**
     * Null listeners are ignored, and a listener that is already registered is not added a second
     * time, so each one is notified at most once per change.
     */
    @Override
    public void addTitleListener(TitleListener l) {
        if (l!=null && !titleListeners.contains(l)) {
            titleListeners.add(l);
        }
    }
    
    @Override
    public void removeTitleListener(TitleListener l) {
        titleListeners.remove(l);
    }

    /**
     * Fits the chart into the largest centred square the component allows. For an 800 by 600
     * component the square is 600 wide; it is shifted right by (800-600)/2 = 100 and scaled by 600
     * divided by the smaller of the prediction chart's width and height. Drawing goes through a
     * copy of the Graphics, so the translate and scale do not leak back to the caller's context.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D copyG = (Graphics2D)g.create();
        Dimension size = getSize();
        double actualDiameter = Math.min(size.width, size.height);
        double expectedDiameter = Math.min(DrawPredictionChart.WIDTH, DrawPredictionChart.HEIGHT);
        double scale = actualDiameter/expectedDiameter;
        if (size.width >= size.height) {
            copyG.translate((int)(size.width-actualDiameter)/2, 0);
        } else {
            copyG.translate(0, (int)(size.height-actualDiameter)/2);
        }
        copyG.scale(scale, scale);
        drawHoroscope.drawHoroscope(copyG);
    }
    
    /**
     * Computes the title once and passes that same string to every registered listener.
     */
    private void fireTitleChanged() {
        String title = getTitle();
        titleListeners.forEach((l) -> {l.titleChanged(title);});
    }

    /**
     * Builds the right-click menu once. The bold italic first item shows the title as it was when
     * the menu was built; later title changes do not update its text.
     */
    private JPopupMenu composePopUpMenu() {
        JPopupMenu popup = new JPopupMenu();
        
        // The derived font keeps the item's current point size and only changes the style to bold
        // plus italic.
        JMenuItem titleItem = new JMenuItem(getTitle());
        System.out.println("JMenuItem.font: " + titleItem.getFont());
        titleItem.setFont(titleItem.getFont().deriveFont(Font.BOLD | Font.ITALIC, titleItem.getFont().getSize()));
        popup.add(titleItem);
        popup.addSeparator();

        JMenuItem copyItem = new JMenuItem("Kopier horoskoptegning til udklipsholder");
        copyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Factor 1 copies only the chart at its natural size.
                copyToClipBoard(1);
            }
        });
        popup.add(copyItem);

        JMenuItem copyLargeItem = new JMenuItem("Kopier horoskoptegning med navn og data");
        copyLargeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Factor 2 copies a double-resolution image with the birth data and credit text
                // drawn beneath the chart.
                copyToClipBoard(2);
            }
        });
        popup.add(copyLargeItem);
        popup.addSeparator();

        JMenuItem exportDrawingToFile = new JMenuItem("Gem horoskoptegning som billedfil...");
        exportDrawingToFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The proposed file name is built as name-layer-charttype and, for forecast
                // charts, an underscore plus the forecast time. Colons in the time text are
                // replaced by dots because colons are not allowed in Windows file names.
                String name = radixDataDocument.getContent().getName();
                ChartLayerType layerType = presentationConfigDocument.getContent().getChartLayerType();
                String fileNameSuffix = layerType.layer.getName() + "-" + layerType.chartType.getName();
                if (presentationConfigDocument.getContent().getChartLayerType().getChartType() == ChartType.FORECAST) {
                    String forecastTimeText = forecastDataDocument.getContent().getForecastTime().toString().replace(':', '.');
                    fileNameSuffix += "_" + forecastTimeText;
                }
                JFileChooser fileChooser = LiveHoroscope.getInstance().getOutputFileChooser();
                FileNameExtensionFilter filter = LiveHoroscope.PNG_FILE_FILTER;
                // The PNG filter is preselected and its first extension ends the suggested file
                // name; the user may still change the filter in the dialog.
                fileChooser.setFileFilter(filter);
                fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), name + "-" + fileNameSuffix + "." + filter.getExtensions()[0]));
                if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                    // If the typed name lacks an extension matching the PNG or SVG filter,
                    // getAdjustedFile adds it before the existence check, so the overwrite prompt
                    // concerns the file that will really be written.
                    File file = getAdjustedFile(fileChooser);
                    // Any answer other than Yes, including closing the dialog, cancels the save
                    // and leaves the existing file untouched.
                    if (file.exists() && JOptionPane.showConfirmDialog(null, file.getName() + " findes allerede. Overskriv filen?",
                            "Gem Horoskoptegning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    try {
                        // Any failure while saving, including an extension other than png or svg,
                        // is caught here; the stack trace is printed and the message is shown in
                        // an error dialog.
                        save(file);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(null, "Horoskoptegning kan ikke gemmes. Årsag: " + ex.getMessage(), "Fejl Gem Horoskoptegning", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        popup.add(exportDrawingToFile);

        JMenuItem print = new JMenuItem("Udskriv horoskoptegning");
        print.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent ev) {
                printHoroscope();
        	}
        });
        popup.add(print);
        popup.addSeparator();

        JMenuItem editRadixData = new JMenuItem("Vælg horoskop data");
        editRadixData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // The dialog opens 25 pixels right of and below the component's top-left corner on
                // screen. The document is replaced only when the dialog reports confirmation, and
                // replacing it triggers a repaint and a title update.
                EditRadixDataDialog dlg = new EditRadixDataDialog();
                Point dlgLocation = getLocationOnScreen();
                dlgLocation.translate(25, 25);
                dlg.setLocation(dlgLocation);
                if (dlg.showDialog(radixDataDocument.getContent())) {
                    radixDataDocument.setContent(dlg.getRadixData());
                }
            }
        });
        popup.add(editRadixData);

        JMenuItem editForecastData = new JMenuItem("Vælg prognose data");
        editForecastData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Same placement and confirm-then-replace pattern as the radix dialog; a new
                // forecast only triggers a repaint.
                EditForecastDataDialog dlg = new EditForecastDataDialog();
                Point dlgLocation = getLocationOnScreen();
                dlgLocation.translate(25, 25);
                dlg.setLocation(dlgLocation);
                if (dlg.showDialog(forecastDataDocument.getContent())) {
                    forecastDataDocument.setContent(dlg.getForecastData());
                }
            }
        });
        popup.add(editForecastData);
        
        JMenuItem setForecastDataToNow = new JMenuItem("Sæt prognose data til nu");
        setForecastDataToNow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Dropping nanoseconds keeps the forecast time to whole seconds, which also keeps
                // the time text in suggested export file names short.
                ForecastData forecastData = ForecastData.of("Nu", LocalDateTime.now().withNano(0));
                forecastDataDocument.setContent(forecastData);
            }
        });
        popup.add(setForecastDataToNow);
        popup.addSeparator();
        
        JMenuItem defaultConfig = new JMenuItem(new AbstractAction("Nulstil Horoskop Indstillinger") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Resets presentation and chart settings in two separate updates, so listeners
                // fire twice: a repaint first, then a repaint plus a title change.
                presentationConfigDocument.setContent(PresentationConfig.defaultConfig());
                chartConfigDocument.setContent(HoroscopeConfig.defaultConfig());
            }
        });
        popup.add(defaultConfig);
        JMenuItem editChartConfig = new JMenuItem(new AbstractAction("Rediger Horoskop Indstillinger...") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Edits the chart config. Confirming replaces the document, which repaints and
                // refreshes the title, but the menu's own title item keeps its original text.
                EditLayeredChartConfigDialog dlg = new EditLayeredChartConfigDialog();
                Point dlgLocation = getLocationOnScreen();
                dlgLocation.translate(25, 25);
                dlg.setLocation(dlgLocation);
                if (dlg.showDialog(chartConfigDocument.getContent())) {
                    chartConfigDocument.setContent(dlg.getChartConfig());
                }
            }
        });
        popup.add(editChartConfig);
        JMenuItem editPresentationConfig = new JMenuItem(new AbstractAction("Rediger Præsentation Indstillinger...") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Edits the presentation config with the same placement and confirm-then-replace
                // pattern.
                EditPresentationConfigDialog dlg = new EditPresentationConfigDialog();
                Point dlgLocation = getLocationOnScreen();
                dlgLocation.translate(25, 25);
                dlg.setLocation(dlgLocation);
                if (dlg.showDialog(presentationConfigDocument.getContent())) {
                    presentationConfigDocument.setContent(dlg.getConfig());
                }
            }
        });
        popup.add(editPresentationConfig);
        popup.addSeparator();

        JMenuItem personalRadixConfig = new JMenuItem(new AbstractAction("Vælg Personlig Horoskop") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Each layer action swaps only the layer inside the current chart layer type and
                // keeps the chart type, so switching layer does not leave forecast view.
                PresentationConfig config = presentationConfigDocument.getContent();
                presentationConfigDocument.setContent(config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.PERSON)));
            }
        });
        popup.add(personalRadixConfig);
        JMenuItem signHouseRadixConfig = new JMenuItem(new AbstractAction("Vælg Tegnhus Horoskop") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                PresentationConfig config = presentationConfigDocument.getContent();
                presentationConfigDocument.setContent(config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.SIGNHOUSE)));
            }
        });
        popup.add(signHouseRadixConfig);
        JMenuItem soulRadixConfig = new JMenuItem(new AbstractAction("Vælg Sjæl Horoskop") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                PresentationConfig config = presentationConfigDocument.getContent();
                presentationConfigDocument.setContent(config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.SOUL)));
            }
        });
        popup.add(soulRadixConfig);
        JMenuItem spriritRadixConfig = new JMenuItem(new AbstractAction("Vælg Ånd Horoskop") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                PresentationConfig config = presentationConfigDocument.getContent();
                presentationConfigDocument.setContent(config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.SPIRIT)));
            }
        });
        popup.add(spriritRadixConfig);
        popup.addSeparator();

        JMenuItem showRadix = new JMenuItem(new AbstractAction("Vælg Radix visning") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                // The view actions set only the chart type, keeping the currently selected layer.
                PresentationConfig config = presentationConfigDocument.getContent();
                presentationConfigDocument.setContent(config.withChartType(ChartType.RADIX));
            }
        });
        popup.add(showRadix);
        JMenuItem showForecast = new JMenuItem(new AbstractAction("Vælg Prognose visning") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent ev) {
                PresentationConfig config = presentationConfigDocument.getContent();
                presentationConfigDocument.setContent(config.withChartType(ChartType.FORECAST));
            }
        });
        popup.add(showForecast);
        popup.addSeparator();
        
        return popup;
    }
    
    /**
     * Factor 1 gives an image of the prediction chart's width by height. Any other factor adds 200
     * units of height for text and multiplies both sides by the factor: with factor 2, a W by H
     * chart becomes a 2W by 2(H+200) image. The scale is applied before the white fill, so filling
     * width by height in drawing units covers the whole enlarged image.
     */
    private void copyToClipBoard(int factor) {
        int width = DrawPredictionChart.WIDTH;
        int height = DrawPredictionChart.HEIGHT;
        if (factor!=1) {
            height += 200;
        }
        BufferedImage image = new BufferedImage(factor*width, factor*height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        if (factor!=1) {
            g2d.scale(factor,factor);
        }
        Color oldColor = g2d.getColor();
        g2d.setColor(Color.WHITE);
        // The ARGB image starts fully transparent, so this white background is what gives a pasted
        // copy an opaque backdrop.
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(oldColor);
        drawHoroscope.drawHoroscope(g2d);
        
        // Below the chart, the birth data is drawn centred at half the width, and the credit 150
        // units further down, all inside the 200 extra units added above.
        if (factor!=1) {
            g2d.setColor(Color.BLACK);
            g2d.translate(0, DrawPredictionChart.HEIGHT);
            drawHoroscope.printNatiData(g2d, width/2);
            g2d.translate(0, 150);
            drawHoroscope.printCredit(g2d, width/2);
        }
        ImageTransferable transferable = new ImageTransferable(image);
        // No clipboard owner is given, so this component is not told when another application
        // replaces the clipboard contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
        g2d.dispose();
    }

    /**
     * Adds an extension only when the active filter is the PNG or SVG filter and the name does not
     * already end with that extension; with any other filter the selected file is returned
     * unchanged. A null selection is also returned as null.
     */
    private File getAdjustedFile(JFileChooser fileChooser) {
        File file = fileChooser.getSelectedFile();
        if (file != null) {
            if (fileChooser.getFileFilter() == LiveHoroscope.PNG_FILE_FILTER && !file.getName().endsWith(".png")) {
                file = setFileExtension(file, "png");
            } else if (fileChooser.getFileFilter() == LiveHoroscope.SVG_FILE_FILTER && !file.getName().endsWith(".svg")) {
                file = setFileExtension(file, "svg");
            }
        }
        return file;
    }

    /**
     * Cuts the name at its first dot, not its last: "chart" becomes "chart.png", while
     * "my.chart.txt" becomes "my.png". A name already ending with the extension text is returned
     * unchanged.
     */
    private File setFileExtension(File file, String extension) {
        if (file.getName().endsWith(extension)) {
            return file;
        }
        String name = file.getName();
        int index = name.indexOf(".");
        if (index < 0) {
            return new File(file.getParent(), name + "." + extension);
        }
        return new File(file.getParent(), name.substring(0, index + 1) + extension);
    }

    /**
     * Draws the chart into an in-memory SVG document and then transcodes it, as PNG or as SVG,
     * into the output stream, which is opened first. The finally block closes that stream on every
     * path, including a failed transcode or an unsupported extension.
     */
    private void save(File file) throws UnsupportedEncodingException, TranscoderException, IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            // Get a DOMImplementation.
            DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
            // Create an instance of org.w3c.dom.Document.
            String svgNS = "http://www.w3.org/2000/svg";
            SVGDocument svgDocument = (SVGDocument) impl.createDocument(svgNS, "svg", null);

            // Create an instance of the SVG Generator.
            SVGGraphics2D g2d = new SVGGraphics2D(svgDocument);

            // The page is the radix chart width by a height of 700, each plus a 25-unit margin on
            // every side, then doubled. Example: a radix width of 700 gives a width of 750 and a
            // canvas of 1500 by 1500. Filling before the scale covers the full doubled canvas.
            int margin = 25;
            int width = DrawRadixChart.WIDTH + 2 * margin;
            int height = 700 + 2 * margin;
            Color oldColor = g2d.getColor();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, 2 * width, 2 * height);
            g2d.setColor(oldColor);
            g2d.scale(2, 2);
            g2d.translate(margin, margin);
            // A new DrawConfiguredChart is built from the same four documents, so the exported
            // file shows the content current at save time, drawn at radix chart dimensions rather
            // than the prediction chart size used on screen.
            DrawConfiguredChart drawConfiguredChart = new DrawConfiguredChart(
                    presentationConfigDocument, chartConfigDocument, radixDataDocument, forecastDataDocument);
            drawConfiguredChart.drawHoroscope(g2d);

            // The birth data is drawn directly below the chart and the credit 200 units lower,
            // both centred at half the radix chart width.
            g2d.translate(0, DrawRadixChart.HEIGHT);
            drawConfiguredChart.printNatiData(g2d, DrawRadixChart.WIDTH / 2);
            g2d.translate(0, 200);
            drawConfiguredChart.printCredit(g2d, DrawRadixChart.WIDTH / 2);

            // The canvas size must match the doubled page so that the transcoder renders the whole
            // scaled drawing and does not clip it.
            g2d.setSVGCanvasSize(new Dimension(2 * width, 2 * height));

            Element root = svgDocument.getDocumentElement();

            // Put the generated drawing into the document's root element
            g2d.getRoot(root);

            Writer ostream = null;

            Transcoder t;
            TranscoderOutput output;

            // The format follows the file name's ending. PNG bytes go straight to the stream,
            // while SVG text is written through a UTF-8 writer.
            if (file.getName().endsWith(".png")) {
                t = new PNGTranscoder();
                output = new TranscoderOutput(os);
            } else if (file.getName().endsWith(".svg")) {
                t = new SVGTranscoder();
                ostream = new OutputStreamWriter(os, "UTF-8");
                output = new TranscoderOutput(ostream);
            } else {
                throw new UnsupportedOperationException("Unsupported image file type " + file.getName());
            }
            TranscoderInput input = new TranscoderInput(svgDocument);
            t.transcode(input, output);

            // Flush and close the stream.
            if (ostream != null) {
                ostream.flush();
                ostream.close();
            }
        } finally {
            os.close();
        }
    }
    
    /**
     * The printable uses the same DrawHoroscope as the screen, with the page format kept by the
     * application instance. Nothing prints if the print dialog is cancelled, and a printer error
     * is only written to standard output.
     */
    private void printHoroscope() {
        final LiveHoroscope gui = LiveHoroscope.getInstance();
        PrinterJob pj = PrinterJob.getPrinterJob();

        HoroscopePrintable rp = new HoroscopePrintable(drawHoroscope);
        PageFormat pf = gui.getPageFormat();

        pj.setPrintable(rp,pf);
        
        if (pj.printDialog()) {
            try {
                pj.print();
            }
            catch (PrinterException e) {
                System.out.println(e);
            }
        }
    }
}
