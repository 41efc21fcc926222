/*
 * A Swing component that draws a prediction horoscope scaled into the largest centred circle that
 * fits, and opens a right-click context menu for copying, printing, showing information and
 * editing data and scripts. It shares six documents with its owner. It repaints whenever the
 * presentation script or the calculator document changes. Menu actions write new content into the
 * radix data, prediction data and script documents. All drawing goes through one
 * DrawPredictionChart built from the presentation script and calculator documents. The popup menu
 * is built once in the constructor, so its bold title item keeps the title from construction time.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.dialog.EditPredictionDataDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditPredictionScriptDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditPresentationScriptDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixDataDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixScriptDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRadixChartDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawPredictionChart;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintable;
import dk.welbetia.liveHoroscope.script.PredictionScript;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The predictions horoscope chart components consists of:
 * <ul>
 * <li>The horoscope component draws the horoscope as well as interpretations texts</li>
 * <li>The popup menu is a context menu for interacting with the horoscope</li>
 * </ul>
 *
 * The prediction chart component shares the following documents with its owner:
 * <ul>
 * <li>presentationScriptDocument, radixScriptDocument and predictionScriptDocument for the horoscope scripts</li>
 * <li>radixDataDocument for the horoscope native (birthday, location, name and gender)</li>
 * <li>predictionDataDocument for the prediction time</li>
 * <li>predictionChartCalculatorDocument refereing to the calculated data gained from the session of scipt, radix nativity data and prediction time</li>
 * </ul>
 */
public class PredictionChartComponent extends ChartComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared with the owner and passed to DrawPredictionChart; changes to it trigger a repaint
	 * through presentationScriptListener.
	 */
	private final Document<PresentationScript> presentationScriptDocument;
	private final Document<RadixScript> radixScriptDocument;
	private final Document<PredictionScript> predictionScriptDocument;
	/**
	 * Menu edits replace this content, but the component does not listen to it, so the chart only
	 * repaints once the calculator document changes.
	 */
	private final Document<RadixData> radixDataDocument;
	private final Document<PredictionData> predictionDataDocument;
	/**
	 * Holds the calculated chart that drawing, the info dialog and the title-independent menu
	 * actions read from.
	 */
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;
	/**
	 * One drawer instance serves painting, clipboard copies and printing, so all three render the
	 * same chart.
	 */
	private final DrawPredictionChart drawChart;
	private final JPopupMenu popupMenu;

	/**
	 * Each of these listeners only calls repaint, so any content change redraws the whole chart.
	 */
	private final DocumentListener<PresentationScript> presentationScriptListener;
	private final DocumentListener<PredictionChartCalculator> predictionChartCalculatorListener;

	/*
	 * Debug
	 */
	private boolean verbose;

	public PredictionChartComponent(
			Document<PresentationScript> presentationScriptDocument,
			Document<RadixScript> radixScriptDocument,
			Document<PredictionScript> predictionScriptDocument,
			Document<RadixData> radixDataDocument,
			Document<PredictionData> predictionDataDocument,
			Document<PredictionChartCalculator> predictionChartCalculatorDocument
	) {
		// Every document is required, because getTitle, the drawer and the menu actions
		// dereference them without further checks.
		if (null == presentationScriptDocument) throw new IllegalArgumentException("Missing presentationScriptDocument");
		if (null == radixScriptDocument) throw new IllegalArgumentException("Missing radixScriptDocument");
		if (null == predictionScriptDocument) throw new IllegalArgumentException("Missing predictionScriptDocument");
		if (null == radixDataDocument) throw new IllegalArgumentException("Missing radixDataDocument");
		if (null == predictionDataDocument) throw new IllegalArgumentException("Missing predictionDataDocument");
		if (null == predictionChartCalculatorDocument) throw new IllegalArgumentException("Missing predictionChartCalculatorDocument");

		this.presentationScriptDocument = presentationScriptDocument;
		this.radixScriptDocument = radixScriptDocument;
		this.predictionScriptDocument = predictionScriptDocument;
		this.radixDataDocument = radixDataDocument;
		this.predictionDataDocument = predictionDataDocument;
		this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;

		// Registered before the drawer and menu exist; a change arriving this early only schedules
		// a repaint.
		this.presentationScriptListener = (doc) -> {repaint();};
		presentationScriptDocument.addDocumentListener(presentationScriptListener);

		this.predictionChartCalculatorListener = (doc) -> {repaint();};
		predictionChartCalculatorDocument.addDocumentListener(predictionChartCalculatorListener);

		this.drawChart = new DrawPredictionChart(
				presentationScriptDocument,
				predictionChartCalculatorDocument
		);

		// Must run after the fields are assigned, because composePopUpMenu calls getTitle, which
		// reads radixDataDocument and radixScriptDocument and would fail on null fields.
		this.popupMenu = composePopUpMenu();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				// Uses the overridden contains, so right-clicks in the corners outside the chart
				// circle open no menu.
				if (SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint())) {
					Component componentSource = (Component) ev.getSource();
					popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
					// show positions the menu relative to the clicked component using the event's
					// component-local coordinates.
					popupMenu.show(componentSource, ev.getX(), ev.getY());
				}
			}
		});

		// Printed only when verbose is set, through out.
		out("RadixChartComponent<init> hasNext");
	}

	@Override
	public Dimension getPreferredSize() {
		// The drawer's native size, which paint treats as scale 1.
		return new Dimension(DrawPredictionChart.WIDTH, DrawPredictionChart.HEIGHT);
	}

	@Override
	public String getTitle() {
		// Builds the name from current document contents, for example radix name X and script name
		// Y give "X [Y]".
		return radixDataDocument.getContent().getName() + " [" + radixScriptDocument.getContent().getRadixScriptName() + "]";
	}

	public Document<PresentationScript> getPresentationScriptDocument() {
		return this.presentationScriptDocument;
	}

	public Document<PredictionChartCalculator> getPredictionChartCalculatorDocument() {
		return predictionChartCalculatorDocument;
	}

	/**
	 * Tests whether p lies strictly inside the circle with diameter equal to the smaller side,
	 * centred in the component. For a 400x300 component, r is 150 and the centre is (200,150).
	 * Point (200,10) gives 0+19600 < 22500, so it is inside. Point (10,150) gives 36100, so it is
	 * outside. Points exactly on the edge count as outside.
	 */
	@Override
	public boolean contains(Point p) {
		Dimension size = getSize();
		int r = Math.min(size.width, size.height) / 2;
		int cx = size.width / 2;
		int cy = size.height / 2;
		int dx = cx - p.x;
		int dy = cy - p.y;
		if (dx*dx + dy*dy < r*r)
			return true;

		return false;
	}

	@Override
	public void paint(Graphics g) {
		// Works on a copy so the translate and scale below do not leak into the caller's Graphics.
		Graphics2D copyG = (Graphics2D)g.create();

		Dimension size = getSize();
		double actualDiameter = Math.min(size.width, size.height);
		double expectedDiameter = Math.min(DrawPredictionChart.WIDTH, DrawPredictionChart.HEIGHT);
		// Scales the drawer's native diameter to the smaller component side. With a native
		// diameter of 600 and an 800x400 component, the scale is 400/600, about 0.67.
		double scale = actualDiameter / expectedDiameter;
		// Centres the square chart along the longer side. For 800x400 the shift is (800-400)/2 =
		// 200 pixels right; for a square component it is 0.
		if (size.width >= size.height)
			copyG.translate((int)(size.width - actualDiameter) / 2, 0);
		else
			copyG.translate(0, (int)(size.height - actualDiameter) / 2);
		copyG.scale(scale, scale);

		drawChart.drawHoroscope(copyG);
	}
	
	private JPopupMenu composePopUpMenu() {
		JPopupMenu popup = new JPopupMenu();
	
		// The title is read once here, so later changes to the name or script are not reflected in
		// this item.
		JMenuItem titleItem = new JMenuItem(getTitle());
		System.out.println("JMenuItem.font: " + titleItem.getFont());
		// Keeps the default size but makes the title bold italic so it stands out from the action
		// items.
		titleItem.setFont(titleItem.getFont().deriveFont(Font.BOLD|Font.ITALIC, titleItem.getFont().getSize()));
		popup.add(titleItem);
		popup.addSeparator();
	
		JMenuItem copyItem = new JMenuItem("Kopier horoskoptegning");
		copyItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				// Factor 1 copies the bare chart at native size; factor 2 copies a
				// double-resolution image with data and credit text below.
				copyToClipBoard(1);
			}
		});
		popup.add(copyItem);

		JMenuItem copyLargeItem = new JMenuItem("Kopier horoskoptegning med navn og data");
		copyLargeItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				copyToClipBoard(2);
			}
		});
		popup.add(copyLargeItem);
	
		popup.addSeparator();

		JMenuItem print = new JMenuItem("Udskriv horoskoptegning med navn og data");
		print.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				printHoroscope();
			}
		  });
		  popup.add(print);

		  popup.addSeparator();

		  JMenuItem infoPanel = new JMenuItem("Information: data, porte og mønstre");
		  infoPanel.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ev){
				// The dialog gets a document made from the radix calculator current at click time,
				// not the shared prediction calculator document.
				Document<RadixChartCalculator> radixChartCalculatorDocument = Document.of(predictionChartCalculatorDocument.getContent().getRadixChartCalculator());
				InfoRadixChartDialog dlg = new InfoRadixChartDialog(presentationScriptDocument, radixChartCalculatorDocument);
				// Opens the dialog at the mouse pointer's screen position.
				dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
				dlg.showDialog();
			}
		  });
		  popup.add(infoPanel);
	
		  popup.addSeparator();
	
		  JMenuItem editRadixData = new JMenuItem("Rediger horoskop data");
		  editRadixData.addActionListener(new ActionListener(){
			  public void actionPerformed(ActionEvent ev){
				  EditRadixDataDialog dlg = new EditRadixDataDialog();
				  // Content is replaced only when the dialog returns true; otherwise the document
				  // is left untouched.
				  if (dlg.showDialog(radixDataDocument.getContent())) {
					  out("editRadixData::menu: set radixData=%s", dlg.getRadixData());
					  radixDataDocument.setContent(dlg.getRadixData());
				  }
			  }
		  });
		  popup.add(editRadixData);
	
		  JMenuItem editPredictionData = new JMenuItem("Rediger prognose data");
		  editPredictionData.addActionListener(new ActionListener(){
			  public void actionPerformed(ActionEvent ev){
				  EditPredictionDataDialog dlg = new EditPredictionDataDialog();
				  if (dlg.showDialog(predictionDataDocument.getContent())) {
					  out("editPredictionData::menu: set predictionData=%s", dlg.getPredictionData());
					  predictionDataDocument.setContent(dlg.getPredictionData());
				  }
			  }
		  });
		  popup.add(editPredictionData);

		  JMenuItem setPredictionDataToNow = new JMenuItem("Sæt prognose data til nu");
		  setPredictionDataToNow.addActionListener(new ActionListener(){
			  public void actionPerformed(ActionEvent ev){
					// Drops nanoseconds so the prediction time has whole-second precision.
					LocalDateTime now = LocalDateTime.of(LocalDate.now(), LocalTime.now().withNano(0));
					PredictionData predictionData = PredictionData.of("Nu", now);
					out("editPredictionData::menu: set predictionData=%s", predictionData);
					predictionDataDocument.setContent(predictionData);					
			  }
		  });
		  popup.add(setPredictionDataToNow);
	
		  popup.addSeparator();

		  JMenuItem personalScript = new JMenuItem(new AbstractAction("Personlig Horoskop Script"){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  // Each preset sets all three script documents in the order radix, presentation,
				  // prediction. These are three separate setContent calls, so listeners of each
				  // document react to their own change.
				  radixScriptDocument.setContent(RadixScript.personalRadix());
				  presentationScriptDocument.setContent(PresentationScript.personalPresentation());
				  predictionScriptDocument.setContent(PredictionScript.personalPrediction());
			  }
		  });
		  popup.add(personalScript);

		  JMenuItem signHouseScript = new JMenuItem(new AbstractAction("Tegnhuse Horoskop Script"){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  radixScriptDocument.setContent(RadixScript.signHouseRadix());
				  presentationScriptDocument.setContent(PresentationScript.signHousePresentation());
				  predictionScriptDocument.setContent(PredictionScript.signHousePrediction());
			  }
		  });
		  popup.add(signHouseScript);

		  JMenuItem soulScript = new JMenuItem(new AbstractAction("Sjæl Horoskop Script"){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  radixScriptDocument.setContent(RadixScript.soulRadix());
				  presentationScriptDocument.setContent(PresentationScript.soulPresentation());
				  predictionScriptDocument.setContent(PredictionScript.soulPrediction());
			  }
		  });
		  popup.add(soulScript);

		  JMenuItem spriritScript = new JMenuItem(new AbstractAction("Ånd Horoskop Script"){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  radixScriptDocument.setContent(RadixScript.spiritRadix());
				  presentationScriptDocument.setContent(PresentationScript.spiritPresentation());
				  predictionScriptDocument.setContent(PredictionScript.spiritPrediction());
			  }
		  });
		  popup.add(spriritScript);

		  popup.addSeparator();

		  JMenuItem editPresentationScript = new JMenuItem(new AbstractAction("Rediger Præsentation Script..."){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  EditPresentationScriptDialog dlg = new EditPresentationScriptDialog();
				  // As with the data dialogs, the shared document changes only when showDialog
				  // returns true.
				  if (dlg.showDialog(presentationScriptDocument.getContent())) {
					  presentationScriptDocument.setContent(dlg.getSettingsScript());
				  }
			  }
		  });
		  popup.add(editPresentationScript);

		  JMenuItem editRadixScript = new JMenuItem(new AbstractAction("Rediger Radix Horoskop Script..."){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  EditRadixScriptDialog dlg = new EditRadixScriptDialog();
				  if (dlg.showDialog(radixScriptDocument.getContent())) {
					  radixScriptDocument.setContent(dlg.getRadixScript());
				  }
			  }
		  });
		  popup.add(editRadixScript);

		  JMenuItem editPredictionScript = new JMenuItem(new AbstractAction("Rediger Prognose Horoskop Script..."){
			  private static final long serialVersionUID = 1L;
			  
			  public void actionPerformed(ActionEvent ev){
				  EditPredictionScriptDialog dlg = new EditPredictionScriptDialog();
				  if (dlg.showDialog(predictionScriptDocument.getContent())) {
					  predictionScriptDocument.setContent(dlg.getPredictionScript());
				  }
			  }
		  });
		  popup.add(editPredictionScript);

		return popup;
	}

	/*
	 * Copy horoscope to clipboard
	 */
	private void copyToClipBoard(int factor) {
		// Any factor other than 1 adds a 200-unit text strip under the chart. Factor 2 gives an
		// image of 2*WIDTH by 2*(HEIGHT+200) pixels, drawn in native units through the scale
		// below.
		int width = DrawPredictionChart.WIDTH;
		int height = DrawPredictionChart.HEIGHT;
		if (factor != 1) {
			height += 200;
		}
		BufferedImage image = new BufferedImage(factor * width, factor * height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		// Lets every drawing call use native chart coordinates while filling the larger image.
		if (factor != 1) g2d.scale(factor, factor);

		Color oldColor = g2d.getColor();
		g2d.setColor(Color.WHITE);
		// Fills the logical area in white, because a TYPE_INT_ARGB image starts fully transparent.
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);

		drawChart.drawHoroscope(g2d);

		if (factor != 1) {
			g2d.setColor(Color.BLACK);

			// Moves the origin below the chart so the native data text starts in the extra strip,
			// centred on width/2.
			g2d.translate(0, DrawPredictionChart.HEIGHT);
			drawChart.printNatiData(g2d, width / 2);

			// Places the credit 150 units further down, leaving the last 50 of the 200 extra units
			// as margin.
			g2d.translate(0, 150);
			drawChart.printCredit(g2d, width / 2);
		}
		
		ImageTransferable transferable = new ImageTransferable(image);
		// Passes no clipboard owner, so this component gets no notice when the clipboard content
		// is replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);

		g2d.dispose();
	}

	/*
	 * Print horoscope
	 */
	private void printHoroscope() {
		// Uses the page format held by the application singleton, so printing follows the
		// application-wide page setup.
		LiveHoroscope gui = LiveHoroscope.getInstance();
		PrinterJob pj = PrinterJob.getPrinterJob();
		HoroscopePrintable rp = new HoroscopePrintable(drawChart);
		PageFormat pf = gui.getPageFormat();
		pj.setPrintable(rp, pf);
		// Prints only if the user confirms the printer dialog. A PrinterException is written to
		// standard output and not rethrown.
		if (pj.printDialog()) {
			try {
				pj.print();
			}
			catch(PrinterException e) {
				System.out.println(e);
			}
		}
	}
			
	/**
	 * Left empty because getTitle's menu copy is fixed at construction and no title events are
	 * fired.
	 */
	@Override
	public void addTitleListener(TitleListener l) {
		// The PredictionChartComponent will not change it's title
	}

	@Override
	public void removeTitleListener(TitleListener l) {
		// The PredictionChartComponent will not change it's title
	}

	/**
	 * Prefixes each message with the runtime class name. Formatting happens only when verbose is
	 * true, so arguments are not formatted otherwise.
	 */
	protected void out(String format, Object...args) {
		if(verbose)
			System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
