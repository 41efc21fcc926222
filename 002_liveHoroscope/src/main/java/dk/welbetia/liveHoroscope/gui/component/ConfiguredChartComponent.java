/*
 * Shows one horoscope drawing that repaints whenever any of four documents changes: presentation
 * settings, horoscope settings, radix data or forecast data. Title listeners are also notified
 * when the horoscope settings or radix data change. Painting scales the fixed-size drawing from
 * DrawConfiguredChart to the smaller side of the component and centres it along the longer side. A
 * right-click opens a popup menu, built once at construction, that copies, saves or prints the
 * drawing, opens edit dialogs, and switches layer or chart type. Every menu action that changes
 * the chart does so by setting new content on one of the documents, which in turn drives the
 * listeners and the repaint.
 */
package dk.welbetia.liveHoroscope.gui.component;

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

/**
 * A configured draw chart component.
 * 
 */
public class ConfiguredChartComponent extends ChartComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * These documents are handed to DrawConfiguredChart and are changed by the popup actions;
	 * setting content on one of them is the only way this component's chart changes.
	 */
	private final Document<PresentationConfig> presentationConfigDocument;
	private final Document<HoroscopeConfig> chartConfigDocument;
	private final Document<RadixData> radixDataDocument;
	private final Document<ForecastData> forecastDataDocument;

	private final DocumentListener<PresentationConfig> presentationConfigListener;
	private final DocumentListener<HoroscopeConfig> chartConfigListener;
	private final DocumentListener<RadixData> radixDataListener;
	private final DocumentListener<ForecastData> forecastDataListener;

	/**
	 * Used by paint, clipboard copy and printing; save builds a separate DrawConfiguredChart from
	 * the same documents.
	 */
	private final DrawConfiguredChart drawConfiguredChart;

	/**
	 * Built once in the constructor, so the title item shows the text getTitle returned at that
	 * moment.
	 */
	private final JPopupMenu popupMenu;
	
	/**
	 * addTitleListener keeps nulls and duplicates out, so each registered listener is called once
	 * per change, in registration order.
	 */
	private final List<TitleListener> titleListeners = new ArrayList<>();

	/**
	 * Construct a new {@code ConfiguredChartComponent} component.
	 * 
	 * @param presentationConfigDocument the presentation config document
	 * @param horoscopeConfigDocument    the chart config document
	 * @param radixDataDocument          the radix data document
	 * @param forecastDataDocument       the forecast data document
	 */
	public ConfiguredChartComponent(final Document<PresentationConfig> presentationConfigDocument,
			final Document<HoroscopeConfig> horoscopeConfigDocument,
			final Document<RadixData> radixDataDocument,
			final Document<ForecastData> forecastDataDocument) {
		this.presentationConfigDocument = presentationConfigDocument;
		this.chartConfigDocument = horoscopeConfigDocument;
		this.radixDataDocument = radixDataDocument;
		this.forecastDataDocument = forecastDataDocument;
		
		// Presentation settings are not part of the title, so a change here only repaints.
		presentationConfigListener = doc -> repaint();
		presentationConfigDocument.addDocumentListener(presentationConfigListener);
		
		// getTitle reads the chart config name, so a change here must also notify title listeners.
		chartConfigListener = doc -> { repaint(); fireTitleChanged(); };
		horoscopeConfigDocument.addDocumentListener(chartConfigListener);
		
		// getTitle also reads the radix name, so a radix change repaints and notifies title
		// listeners as well.
		radixDataListener = doc -> { repaint(); fireTitleChanged(); };
		radixDataDocument.addDocumentListener(radixDataListener);
		
		// The drawing receives the same four document references this component holds.
		drawConfiguredChart = new DrawConfiguredChart(presentationConfigDocument, horoscopeConfigDocument, radixDataDocument,
				forecastDataDocument);
		
		forecastDataListener = doc -> repaint();
		forecastDataDocument.addDocumentListener(forecastDataListener);
		
		// Must run after the documents are assigned, because composePopUpMenu calls getTitle,
		// which reads the radix and chart config documents.
		this.popupMenu = composePopUpMenu();
		
		this.addMouseListener(new MouseAdapter() { 
			@Override
			public void mousePressed(MouseEvent ev) { 
				// Only a right press inside the component's bounds opens the menu.
				if (SwingUtilities.isRightMouseButton(ev) && ConfiguredChartComponent.this.contains(ev.getPoint())) { 
					Component componentSource = (Component) ev.getSource();
					// The screen location is set first; show then places the menu using
					// coordinates relative to the component that received the press.
					ConfiguredChartComponent.this.popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
					ConfiguredChartComponent.this.popupMenu.show(componentSource, ev.getX(), ev.getY()); 
				}
			}
		});
	}

	/**
	 * Get the presentationConfig document of this chart component.
	 * 
	 * @return the presentationConfig document.
	 */
	public Document<PresentationConfig> getPresentationConfigDocument() {
		return presentationConfigDocument;
	}

	/**
	 * Get the chart config document of this chart component.
	 * 
	 * @return the chart config document.
	 */
	public Document<HoroscopeConfig> getChartConfigDocument() {
		return chartConfigDocument;
	}

	/**
	 * Get the radix data document of this chart component.
	 * 
	 * @return the radix data document.
	 */
	public Document<RadixData> getRadixDataDocument() {
		return radixDataDocument;
	}

	/**
	 * Get the forecast data document of this chart component.
	 * 
	 * @return the forecast data document.
	 */
	public Document<ForecastData> getForecastDataDocument() {
		return forecastDataDocument;
	}

	/**
	 * Get the title of the chart. It is composed of the chart name and the chart config name. 
	 * 
	 * @return the title.
	 */
	@Override
	public String getTitle() {
		// Example: radix name "Test" and chart config name "Standard" give "Test [Standard]".
		return radixDataDocument.getContent().getName() + " [" + chartConfigDocument.getContent().getChartConfigName() + "]";
	}

	/**
	 * Register a {@code TitelListener} on this chart component.
	 * <p>
	 * The listener is notified about changes in title.
	 * 
	 * @param l the listener to register.
	 */
	@Override
	public void addTitleListener(TitleListener l) {
		// Ignoring null and already-registered listeners means fireTitleChanged calls each
		// listener only once.
		if (l != null && !titleListeners.contains(l)) {
			titleListeners.add(l);
		}
	}

	/**
	 * Remove a {@code TitleListener} from this chart component.
	 * <p>
	 * If the listener isn't registered this is a no-op.
	 * 
	 * @param l the listener to remove.
	 */
	@Override
	public void removeTitleListener(TitleListener l) {
		// List.remove drops the matching listener if present and leaves the list unchanged
		// otherwise.
		titleListeners.remove(l);
	}

	
	@Override
	public void paint(final Graphics g) {
		// Drawing happens on a copy, so the translate and scale below do not affect the caller's
		// Graphics.
		final Graphics2D copyG = (Graphics2D)g.create();
	    final Dimension size = getSize();
	    // Example: a 1000 by 600 component gives a diameter of 600; the scale is 600 divided by
	    // the smaller of the drawing's WIDTH and HEIGHT.
	    double actualDiameter = Math.min(size.width, size.height);
	    double expectedDiameter = Math.min(DrawPredictionChart.WIDTH, DrawPredictionChart.HEIGHT);
	    double scale = actualDiameter/expectedDiameter;
	    // Continuing the example, the width is larger, so the chart shifts right by (1000 - 600) /
	    // 2 = 200 pixels. The translate comes before the scale, so this offset is in component
	    // pixels.
	    if (size.width >= size.height) {
	    	copyG.translate((int)(size.width - actualDiameter)/2, 0);
	    } else {
	    	copyG.translate(0,(int)(size.height - actualDiameter)/2);
	    }
	    copyG.scale(scale, scale);
	    drawConfiguredChart.drawHoroscope(copyG);
	}
	
	private void fireTitleChanged() {
		// The title is computed once and the same string is passed to every listener.
		String title = getTitle();
		titleListeners.forEach(l -> l.titleChanged(title));

	}
	private JPopupMenu composePopUpMenu() {
		JPopupMenu popup = new JPopupMenu();

		// Title slot
		JMenuItem titleItem = new JMenuItem(getTitle());
		System.out.println("JMenuItem.font: " + titleItem.getFont());
		// Keeps the item's font size and makes the title bold italic.
		titleItem.setFont(titleItem.getFont().deriveFont((Font.BOLD | Font.ITALIC), titleItem.getFont().getSize()));
		popup.add(titleItem);
		popup.addSeparator();
		
		// Factor 1 copies only the drawing, at its native size.
		JMenuItem copyItem = new JMenuItem("Kopier horoskoptegning");
		
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(1);				
			}
		});
		popup.add(copyItem);
		// Factor 2 adds the name, data and credit text below the chart and doubles the image
		// resolution.
		JMenuItem copyLargeItem = new JMenuItem("Kopier horoskoptegning med navn og data");
		copyLargeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(2);				
			}
		});
		popup.add(copyLargeItem);

		popup.addSeparator();
		
		JMenuItem exportDrawingToFile = new JMenuItem("Gem horoskoptegning med navn og data...");
		exportDrawingToFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The suggested file name is radix name, layer and chart type. For a forecast
				// chart the forecast time is appended, with ':' replaced by '.' so the name
				// contains no colons.
				String name = radixDataDocument.getContent().getName();
				ChartLayerType layerType = presentationConfigDocument.getContent().getChartLayerType();
				String fileNameSuffix = layerType.layer.getName() + "-" + layerType.chartType.getName();
				if (presentationConfigDocument.getContent().getChartLayerType().getChartType() == ChartType.FORECAST) {
					String forecastTimeText = forecastDataDocument.getContent().getForecastTime().toString().replace(':', '.');
					fileNameSuffix += "_" + forecastTimeText;
				}
				
				JFileChooser fileChooser = LiveHoroscope.getInstance().getOutputFileChooser();
				FileNameExtensionFilter filter = LiveHoroscope.PNG_FILE_FILTER;
				// The PNG filter is preselected, and its first extension ends the suggested name.
				fileChooser.setFileFilter(filter);
				
				fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(),
						name + '-' + fileNameSuffix + '.' + filter.getExtensions()[0]));
				int returnVal = fileChooser.showSaveDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// The file name must end in .png or .svg, because save chooses the output
					// format from the suffix. getAdjustedFile adds or replaces the extension to
					// match the selected filter.
					File file = getAdjustedFile(fileChooser);

					if (file.exists()) {
						// Any answer other than Yes, including closing the dialog, cancels the
						// save.
						if (JOptionPane.showConfirmDialog(null, file.getName()+" findes allerede. Overskriv filen?",
								"Gem Horoskoptegning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
							return;
					}
					try {
						save(file);
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, "Horoskoptegning kan ikke gemmes. Årsag: "+ex.getMessage(),
								"Fejl Gem Horoskoptegning",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		popup.add(exportDrawingToFile);

		JMenuItem print = new JMenuItem("Udskriv horoskoptegning med navn og data");
		print.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				printHoroscope();
			}
		});
		popup.add(print);
		
		
		popup.addSeparator();

		JMenuItem editRadixData = new JMenuItem("Rediger horoskop data");
		editRadixData.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				EditRadixDataDialog dlg = new EditRadixDataDialog();
				// Each edit dialog opens 25 pixels right of and below the component's screen
				// position.
				Point dlgLocation = getLocationOnScreen();
				dlgLocation.translate(25, 25);
				dlg.setLocation(dlgLocation);
				// The document is replaced only when the dialog returns true; setContent then
				// triggers the repaint and title listeners.
				if (dlg.showDialog(radixDataDocument.getContent())) {
					radixDataDocument.setContent(dlg.getRadixData());
				}
			}
		});
		popup.add(editRadixData);
		
		JMenuItem editForecastData = new JMenuItem("Rediger prognose data");
		editForecastData.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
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
				// Nanoseconds are dropped, so the forecast time holds whole seconds only.
				ForecastData forecastData = ForecastData.of("Nu", LocalDateTime.now().withNano(0));
				forecastDataDocument.setContent(forecastData);
			}
		});
		popup.add(setForecastDataToNow);
		
		popup.addSeparator();

		JMenuItem defaultConfig = new JMenuItem(new AbstractAction("Start Horoskop Indstillinger") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
					// Resets both settings documents. Each setContent notifies its own listeners,
					// so there is one repaint per document and a title notification from the chart
					// config.
					presentationConfigDocument.setContent(PresentationConfig.defaultConfig());
					chartConfigDocument.setContent(HoroscopeConfig.defaultConfig());
			}
		});
		popup.add(defaultConfig);
		
		popup.addSeparator();
		
		JMenuItem editPresentationConfig = new JMenuItem(new AbstractAction("Præsentation Indstillinger...") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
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

		JMenuItem editChartConfig = new JMenuItem(new AbstractAction("Horoskop Indstillinger...") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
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

		
		popup.addSeparator();
		
		JMenuItem personalRadixConfig = new JMenuItem(new AbstractAction("Skift til Personlig Horoskop") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Reads the current presentation config and stores a copy with only the layer
				// replaced; the chart type is kept.
				PresentationConfig config = presentationConfigDocument.getContent();
				presentationConfigDocument.setContent(
						config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.PERSON)));
			}
		});
		popup.add(personalRadixConfig);

		JMenuItem signHouseRadixConfig = new JMenuItem(new AbstractAction("Skift til Tegnhus Horoskop") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
				PresentationConfig config = presentationConfigDocument.getContent();
				presentationConfigDocument.setContent(
						config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.SIGNHOUSE)));
			}
		});
		popup.add(signHouseRadixConfig);

		JMenuItem soulRadixConfig = new JMenuItem(new AbstractAction("Skift Sjæl Horoskop") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
				PresentationConfig config = presentationConfigDocument.getContent();
				presentationConfigDocument.setContent(
						config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.SOUL)));
			}
		});
		popup.add(soulRadixConfig);

		JMenuItem spriritRadixConfig = new JMenuItem(new AbstractAction("Skift Ånd Horoskop") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
				PresentationConfig config = presentationConfigDocument.getContent();
				presentationConfigDocument.setContent(
						config.withChartLayerType(config.getChartLayerType().withChartLayer(Layer.SPIRIT)));
			}
		});
		popup.add(spriritRadixConfig);

		popup.addSeparator();

		JMenuItem showRadix = new JMenuItem(new AbstractAction("Skift til Radix Horoskop") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Replaces only the chart type and keeps the current layer.
				PresentationConfig config = presentationConfigDocument.getContent();
				presentationConfigDocument.setContent(
						config.withChartType(ChartType.RADIX));
			}
		});
		popup.add(showRadix);

		JMenuItem showForecast = new JMenuItem(new AbstractAction("Skift til Prognose Horoskop") {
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
	 * The image is factor times the drawing size; for factor 2 the base height first grows by 200
	 * for the text. Example: factor 2 gives an image of 2*WIDTH by 2*(HEIGHT+200). After
	 * scale(factor), all drawing is done in unscaled chart coordinates.
	 */
	private void copyToClipBoard(int factor) {
		int width = DrawPredictionChart.WIDTH;
		int height = DrawPredictionChart.HEIGHT;
		if (factor != 1) {
			height += 200;
		}
		BufferedImage image = new BufferedImage(factor*width, factor*height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		if (factor != 1) {
			g2d.scale(factor, factor);
		}

		// The white background fills width by height in chart coordinates, which the scale
		// stretches over the whole image. The previous colour is then restored for the chart
		// drawing.
		Color oldColor = g2d.getColor();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);
		
		drawConfiguredChart.drawHoroscope(g2d);
		
		if (factor != 1) {
			// The text block begins directly below the chart, with name and data centred at
			// width/2; the credit line sits 150 units lower.
			g2d.setColor(Color.BLACK);
			g2d.translate(0, DrawPredictionChart.HEIGHT);
			drawConfiguredChart.printNatiData(g2d, width/2);
			g2d.translate(0, 150);
			drawConfiguredChart.printCredit(g2d, width/2);
		}
		ImageTransferable transferable = new ImageTransferable(image);
		// The clipboard receives the image with no owner callback; the graphics is disposed
		// afterwards, since the image is already fully drawn.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		g2d.dispose();
	}

	/**
	 * Returns the chooser's selected file, possibly null. An extension is changed only when the
	 * PNG or SVG filter is selected and the name lacks that suffix.
	 */
	private File getAdjustedFile(final JFileChooser fileChooser) {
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
	 * Keeps the parent directory. A name without a dot gets ".extension" appended. Otherwise
	 * everything after the first dot is replaced: "chart.txt" becomes "chart.png".
	 */
	private File setFileExtension(final File file, final String extension) {
		if (file.getName().endsWith(extension)) {
			return file;
		}
		String name = file.getName();
		int index = name.indexOf(".");
		if (index < 0) {
			return new File(file.getParent(), name + "." + extension);			
		} else {
			return new File(file.getParent(), name.substring(0, index+1) + extension);
		}
	}

	/**
	 * Draws into an SVG DOM through SVGGraphics2D, then transcodes that DOM to PNG or SVG
	 * according to the file suffix. The layout matches the large clipboard copy, with a 25-unit
	 * margin and everything doubled in size. The canvas is (DrawRadixChart.WIDTH + 50) * 2 wide
	 * and 750 * 2 high.
	 */
	private void save(final File file) throws UnsupportedEncodingException, TranscoderException, IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
			String svgNS = "http://www.w3.org/2000/svg";
			SVGDocument svgDocument = (SVGDocument) impl.createDocument(svgNS, "svg", null);
			SVGGraphics2D g2d= new SVGGraphics2D(svgDocument);
			
			int margin = 25;
			int width = DrawRadixChart.WIDTH + 2 * margin;
			int height = 700 + 2 * margin;
	
			Color oldColor = g2d.getColor();
			g2d.setColor(Color.WHITE);
			// The fill runs before scale(2.0), so doubled width and height are needed to cover the
			// whole canvas.
			g2d.fillRect(0, 0, width*2, height*2);
			g2d.setColor(oldColor);
	
			g2d.scale(2.0, 2.0);
			g2d.translate(margin, margin);
			// A fresh drawing object is used here, separate from the one used for painting.
			DrawConfiguredChart drawConfiguredChart = new DrawConfiguredChart(presentationConfigDocument, chartConfigDocument,
					radixDataDocument, forecastDataDocument);
		
			drawConfiguredChart.drawHoroscope(g2d);
	
			// The name and data block starts DrawRadixChart.HEIGHT below the chart origin; the
			// credit line sits 200 units further down.
			g2d.translate(0, DrawRadixChart.HEIGHT);
			drawConfiguredChart.printNatiData(g2d, DrawRadixChart.WIDTH / 2);
	
			g2d.translate(0, 200);
			drawConfiguredChart.printCredit(g2d, DrawRadixChart.WIDTH / 2);
			
			// The canvas size must match the doubled dimensions. getRoot(root) moves the drawn
			// content into the document's root element, so the transcoder sees it.
			g2d.setSVGCanvasSize(new Dimension(width*2, height*2));
			Element root= svgDocument.getDocumentElement();
			g2d.getRoot(root);
			Transcoder t;
			TranscoderOutput output;
			Writer ostream = null;

			// The PNG transcoder writes bytes straight to the file stream; SVG output goes through
			// a UTF-8 writer.
			if (file.getName().endsWith(".png")) {
				t = new PNGTranscoder();
				output = new TranscoderOutput(os);				
				
			} else if (file.getName().endsWith(".svg")) {
				t = new SVGTranscoder();
				ostream = new OutputStreamWriter(os, "UTF-8");
				output = new TranscoderOutput(ostream);				
			} else {
				throw new UnsupportedOperationException("Unsupported image file type "+file.getName());
			}
			TranscoderInput input = new TranscoderInput(svgDocument);
			t.transcode(input, output);
			// The writer is flushed and closed so buffered characters reach the file before the
			// underlying stream is closed in finally.
			if (ostream != null) {
			ostream.flush();
			ostream.close();
			}
	
		} finally {
			// The file stream is closed on every path, including a transcoding failure or an
			// unsupported suffix.
			os.close();		
		}
	}

	/**
	 * Prints with the page format held by LiveHoroscope, and only if the user confirms the print
	 * dialog. A PrinterException is written to standard output, and no message is shown to the
	 * user.
	 */
	private void printHoroscope() {
		LiveHoroscope gui = LiveHoroscope.getInstance();

		PrinterJob pj = PrinterJob.getPrinterJob();
		HoroscopePrintable rp = new HoroscopePrintable(drawConfiguredChart);
		PageFormat pf = gui.getPageFormat();
		pj.setPrintable(rp, pf);
		if (pj.printDialog()) {
			try {
				pj.print();
			} catch (PrinterException e) {
				System.out.println(e);
			}
		}
	}
}
