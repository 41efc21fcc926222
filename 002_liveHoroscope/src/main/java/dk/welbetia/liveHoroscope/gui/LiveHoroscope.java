/*
 * Builds the application's main window and wires its editable data into charts. Radix data,
 * prediction data and their scripts each sit in a Document, and the listeners registered in the
 * constructor rebuild the radix and prediction chart calculators, the forecast data and the status
 * line whenever one of them changes, so the chart panels only observe calculator documents. Static
 * helpers find and access-check the user, horoscope, application, ephemeris and geonames folders;
 * main runs them first, queues data downloads, sets Swing font sizes and then creates the single
 * instance. File actions track unsaved radix edits through a backup copy and a modified flag,
 * which dispose consults before saving restore scripts, closing windows and exiting the JVM.
 */
package dk.welbetia.liveHoroscope.gui;

import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixInput;
import dk.welbetia.liveHoroscope.astro.calc.positions.ConfiguredChartData;
import dk.welbetia.liveHoroscope.astro.calc.positions.HoroscopeContextRegistry;
import dk.welbetia.liveHoroscope.astro.calc.positions.HoroscopePositionsRegistry;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.geonames.Admin1Info;
import dk.welbetia.liveHoroscope.geonames.Admin2Info;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.gui.action.analysis.StarListAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.TransitRadixListAction;
import dk.welbetia.liveHoroscope.gui.action.help.AboutAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRayListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRulerListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoSymbolListAction;
import dk.welbetia.liveHoroscope.gui.action.transit.TransitIngressListAction;
import dk.welbetia.liveHoroscope.gui.application.ApplicationContext;
import dk.welbetia.liveHoroscope.gui.dialog.ArgusNfiDialog;
import dk.welbetia.liveHoroscope.gui.dialog.AstroPilotCsvDialog;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadDialog;
import dk.welbetia.liveHoroscope.gui.dialog.file.FileChooserDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.images.ResourceIconFactory;
import dk.welbetia.liveHoroscope.gui.panel.info.InfoPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.info.InfoTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.info.LayeredPortAnalysisInfoPanel;
import dk.welbetia.liveHoroscope.gui.panel.info.RayTriangleInfoPanel;
import dk.welbetia.liveHoroscope.gui.panel.info.SortablePositionPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.GroupDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.input.InputTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.input.PredictionDataInputPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.ProjectDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.RadixDataInputPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.TimeLineDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.main.PredictionChartPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.RadixChartPanel;
import dk.welbetia.liveHoroscope.gui.print.AcTimeLinePrintable;
import dk.welbetia.liveHoroscope.gui.print.ClassificationPrintable;
import dk.welbetia.liveHoroscope.gui.print.GroupPrintable;
import dk.welbetia.liveHoroscope.gui.print.McTimeLinePrintable;
import dk.welbetia.liveHoroscope.gui.print.PredictionChartPrintable;
import dk.welbetia.liveHoroscope.gui.print.RadixChartPrintable;
import dk.welbetia.liveHoroscope.gui.print.SynastryChartPrintable;
import dk.welbetia.liveHoroscope.gui.settings.ApplicationSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;
import dk.welbetia.liveHoroscope.gui.window.SingleChartFrameManager;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.install.InstallLiveHoroscopeJar;
import dk.welbetia.liveHoroscope.install.InstallSwissEphemerisData;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
import dk.welbetia.liveHoroscope.util.Registry;
import dk.welbetia.liveHoroscope.xml.XmlSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

/**
 * Main frame and shared access point. Actions, printables and panels reach the main documents,
 * file choosers, registries and folders through this instance, and it prints its own console
 * messages through the message-line interface.
 */
public class LiveHoroscope extends JFrame implements MessageLinePrinter {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned at the start of the constructor rather than by getInstance, so code run during
	 * construction, such as the action map, can already reach this frame through getInstance
	 * without building a second one.
	 */
	private static LiveHoroscope theInstance;

	public static final String APP_PRODUCT_NAME = "Live Horoscope";
	public static final String APP_NAME = APP_PRODUCT_NAME;

	public static final int APP_REVISION = 424;
	public static final String APP_DATE = "2024-04-24";
	public static final String APP_VERSION = "v. 2.0" + " [#" + APP_REVISION + "]";
	/**
	 * Parses the ISO text of APP_DATE and reformats it as day, full month name in the default
	 * locale and four-digit year; the constructor and resetGuiTitle put it in the window title.
	 */
	public static final String APP_BUILD_DATE = LocalDate.parse(APP_DATE).format(DateTimeFormatter.ofPattern("d. MMMM, yyyy"));
	public static final String APP_AUTHOR = "Ole Eksempel";
	public static final String APP_URL = "http://astro-author.example/liveHoroscope/";
	public static final String WWW_URL = "http://live-horoscope-site.example/";

	public static final FileNameExtensionFilter JSON_SCRIPT_FILE_FILTER = new FileNameExtensionFilter("JSON Script", "json-script");
	public static final FileNameExtensionFilter SCRIPT_FILE_FILTER = new FileNameExtensionFilter("Script", "script");
	public static final FileNameExtensionFilter RADIX_DATA_FILE_FILTER = new FileNameExtensionFilter("Radix Data", "radixData");
	public static final FileNameExtensionFilter PNG_FILE_FILTER = new FileNameExtensionFilter("PNG Image", "png");
	public static final FileNameExtensionFilter SVG_FILE_FILTER = new FileNameExtensionFilter("SVG Image", "svg");

	/**
	 * Restore files live in the "Script" subfolder of the user horoscope folder. The constructor
	 * reads them when restore is enabled in the settings; dispose either rewrites them or deletes
	 * them.
	 */
	public final File restorePresentationScriptFile;
	public final File restoreRadixScriptFile;
	public final File restorePredictionScriptFile;

	private final LiveHoroscopeActionMap actionMap;
	private final ResourceIconFactory resourceIconFactory;

	private final Document<PresentationScript> mainPresentationScriptDoc;
	private final Document<RadixScript> mainRadixScriptDoc;
	private final Document<PredictionScript> mainPredictionScriptDoc;
	private final Document<RadixData> mainRadixDataDoc;
	private final Document<PredictionData> mainPredictionDataDoc;
	private final Document<RadixChartCalculator> mainRadixChartCalculatorDoc;
	private final Document<PredictionChartCalculator> mainPredictionChartCalculatorDoc;
	private final Document<ForecastData> mainForecastDataDoc;
	private final HoroscopeContext mainHoroscopeContext;
	/**
	 * Both registries are created together with the frame and handed out unchanged through their
	 * getters, so every caller shares one cache of positions and contexts.
	 */
	private final HoroscopePositionsRegistry positionsRegistry = new HoroscopePositionsRegistry();
	private final HoroscopeContextRegistry  contextRegistry = new HoroscopeContextRegistry();
	// synastry horoscope
	private final Document<RadixData> mainSynastryRadixDataDoc;
	private final Document<RadixChartCalculator> mainSynastryRadixChartCalculatorDoc;
	// radix contexts, created on demand by getRadixContext
	private final Registry<RadixInput,RadixContext> radixContextRegistry = new Registry<>( 20 );

	/**
	 * Post-incremented by newRadixData, so successive new charts are named "Nyt Horoskop 1", "Nyt
	 * Horoskop 2" and so on; the counter is not reset when a file is opened.
	 */
	private int newFileCounter = 1;
	/**
	 * Last radix data seen by the radix data listener. Null means "no baseline yet", and the next
	 * notification then marks the data modified even if nothing changed; clearSaveFile resets it
	 * to null.
	 */
	private RadixData backupRadixData;
	/**
	 * Drives the "*" in the title and the save prompt in doQuerySaveChanges; set only by the radix
	 * data listener and cleared only by clearSaveFile.
	 */
	private boolean radixDataModified;

	private final RadixDataInputPanel radixDataInputPanel;
	private final PredictionDataInputPanel predictionDataInputPanel;
	private final GroupDataPanel groupDataPanel;
	private final ProjectDataPanel projectDataPanel;
	private final RadixChartPanel radixChartPanel;
	private final PredictionChartPanel predictionChartPanel;

	private final SettingsDocument settingsDoc;
	private final Document<ApplicationSettings> mainApplicationSettingsDoc;
	private final Document<PresentationConfig> mainPresentationConfigDoc;
	private final Document<HoroscopeConfig> mainLayeredChartConfigDoc;
	private final InputTabbedPane inputTabbedPane;
	private final InfoTabbedPane infoTabbedPane;
	private final MainTabbedPane mainTabbedPane;

	/**
	 * Created at declaration rather than in the constructor, because listeners that call
	 * updateStatusPanel can fire while restore scripts are loaded, before the field would
	 * otherwise exist.
	 */
	private final JTextField statusPanel = new JTextField( "" );
	private MultiChartFrame multiChartFrame;
	private SingleChartFrameManager windowManager = new SingleChartFrameManager();
	/**
	 * Extra frames registered by other code through getWindowList; dispose closes every frame in
	 * this list.
	 */
	private final List<JFrame> windowList = new ArrayList<>();
	
	private PageFormat pageFormat;
	private final RadixChartPrintable radixChartPrintable;
	private final PredictionChartPrintable predictionChartPrintable;
	private final SynastryChartPrintable synastryChartPrintable;
	private final McTimeLinePrintable mcTimeLinePrintable;
	private final AcTimeLinePrintable acTimeLinePrintable;
	private final ClassificationPrintable classificationPrintable;
	private final GroupPrintable groupPrintable;

	private JFileChooser jsonScriptFileChooser;
	private JFileChooser scriptFileChooser;
	private JFileChooser inputFileChooser;
	private JFileChooser outputFileChooser;

	private ArgusNfiDialog argusNfiDialog;
	private AstroPilotCsvDialog astroPilotCsvDialog;
	private FileChooserDialog radixFileChooser;
	
	/**
	 * Folders shared by all static helpers and filled lazily by the detect methods; horoscopeDir
	 * and applicationDir can later be replaced by directories chosen in the settings.
	 */
	private static File userHomeDir;
	private static File liveHoroscopeHomeDir;
	private static File userHoroscopeDir;
	private static File horoscopeDir;
	private static File applicationDir;

	/**
	 * Cancelled in dispose so its background thread does not outlive the window.
	 */
	private final Timer timer = new Timer();


	public LiveHoroscope() {
		theInstance = this;

		// Centres a frame of 75 % width and 92 % height. On a 1920×1080 screen: dx = 1440, dy =
		// (int) 993.6 = 993, x = (1920 − 1440) / 2 = 240, y = (1080 − 993) / 2 = 43.
		Dimension screenSize = this.getToolkit().getScreenSize();
		int dx = (int) (screenSize.width * 0.75);
		int dy = (int) (screenSize.height * 0.92);
		this.setBounds( (screenSize.width - dx) / 2, (screenSize.height - dy) / 2, dx, dy);

		// With DISPOSE_ON_CLOSE, closing the window calls the overridden dispose, which can still
		// refuse to close when the user cancels the save prompt.
		this.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		this.setTitle( "Live Horoscope" + " " + APP_VERSION + " (per " + APP_BUILD_DATE + ")" );

		out( "User Dir=%s", System.getProperty("user.dir") );
		out( "User Name=%s", System.getProperty("user.name") );
		out( "User Home=%s", System.getProperty("user.home") );
		resourceIconFactory = ApplicationContext.getApplicationContext().getResourceIconFactory();

		groupDataPanel = new GroupDataPanel();
		projectDataPanel = new ProjectDataPanel();

		// Each detect call throws a RuntimeException when a folder lacks read or write access,
		// which aborts construction; detectHoroscopeDir also sets userHoroscopeDir, on which the
		// script folder below depends.
		detectUserHomeDir();
		detectLiveHoroscopeHomeDir();
		detectHoroscopeDir();
		detectApplicationDir();
		// Guard so the file choosers below always get a starting folder, falling back to the
		// folder inside the user's home.
		if ( horoscopeDir == null ) {
		    horoscopeDir = userHoroscopeDir;
		}

		jsonScriptFileChooser = new JFileChooser();
		scriptFileChooser = new JFileChooser();
		// mkdir creates only this last level, which works because detectHoroscopeDir has already
		// created and checked the parent folder.
		File scriptDir = new File( userHoroscopeDir, "Script" );
		if ( !scriptDir.exists() ) {
		    scriptDir.mkdir();
		}

		restorePresentationScriptFile = new File( scriptDir, "restorePresentationScript.json" );
		restoreRadixScriptFile = new File( scriptDir, "restoreRadixScript.json" );
		restorePredictionScriptFile = new File( scriptDir, "restorePredictionScript.json" );

		jsonScriptFileChooser.setCurrentDirectory( scriptDir );
		jsonScriptFileChooser.addChoosableFileFilter( JSON_SCRIPT_FILE_FILTER );

		scriptFileChooser.setCurrentDirectory( scriptDir );
		scriptFileChooser.addChoosableFileFilter( SCRIPT_FILE_FILTER );

		inputFileChooser = new JFileChooser();
		inputFileChooser.setCurrentDirectory( horoscopeDir );
		inputFileChooser.addChoosableFileFilter( RADIX_DATA_FILE_FILTER );

		outputFileChooser = new JFileChooser();
		outputFileChooser.setCurrentDirectory( horoscopeDir );
		outputFileChooser.addChoosableFileFilter( PNG_FILE_FILTER );
		outputFileChooser.addChoosableFileFilter( SVG_FILE_FILTER );

		this.settingsDoc = new SettingsDocument();
		// Registered before the settings file is loaded, so directories coming from that file go
		// through the same create-and-check step. A directory that cannot be created or accessed
		// only produces a warning dialog, and the previously detected folder stays in use.
		this.settingsDoc.addDocumentListener( doc -> {
		    if ( doc == null ) return;
		    Settings settings = doc.get();
		    // A null directory in the settings means "keep the detected default"; only a non-null
		    // value is created, checked and adopted.
		    if ( settings.inputSettings.horoscopeDirectory != null ) {
		        File dir = new File( settings.inputSettings.horoscopeDirectory );
		        try {
    		        if ( !dir.exists() ) dir.mkdirs();
    		        checkReadWriteAccess( dir );
    		        horoscopeDir = dir;
		        } catch( Exception e1 ) {
		            JOptionPane.showMessageDialog( null, e1.getMessage(), "Manglende adgang til " + dir, JOptionPane.WARNING_MESSAGE );
		        }
		    }
            if ( settings.inputSettings.applicationDirectory != null ) {
                File dir = new File( settings.inputSettings.applicationDirectory );
                try {
                    if ( !dir.exists() ) dir.mkdirs();
                    checkReadWriteAccess( dir );
                    applicationDir = dir;
                } catch( Exception e1 ) {
                    JOptionPane.showMessageDialog( null, e1.getMessage(), "Manglende adgang til " + dir, JOptionPane.WARNING_MESSAGE );
                }
            }
		} );
		// The application settings document is derived after loading, so its first content already
		// reflects the stored settings file rather than defaults.
		XmlSettings.loadSettingsIfExists( this.settingsDoc );
		this.mainApplicationSettingsDoc = Document.of( applicationSettingsOf( this.settingsDoc.get() ) );
		// Second listener keeps the derived application settings in step with later settings
		// edits; it is added after construction of the derived document, so it never fires against
		// a missing field.
		this.settingsDoc.addDocumentListener( doc -> {
		    if ( doc != null ) this.mainApplicationSettingsDoc.setContentIfModified( applicationSettingsOf( doc.get() ) );
		} );

		this.mainPresentationConfigDoc = Document.of( PresentationConfig.defaultConfig() );
		this.mainLayeredChartConfigDoc = Document.of( HoroscopeConfig.defaultConfig() );

		this.mainPresentationScriptDoc = Document.of( PresentationScript.personalPresentation() );
		this.mainRadixScriptDoc = Document.of( RadixScript.personalRadix() );
		this.mainPredictionScriptDoc = Document.of( PredictionScript.personalPrediction() );
		this.mainRadixDataDoc = Document.of( RadixData.now( "Nyt Horoskop" ) );
		this.mainPredictionDataDoc = Document.of( PredictionData.now( "Hvad sker der nu?" ) );
		// Calculators are built from the current content of the data and script documents, so the
		// order of these assignments matters: data and scripts first, then the radix calculator,
		// then the prediction calculator that wraps it.
		this.mainRadixChartCalculatorDoc = Document.of( RadixChartCalculator.of( this.mainRadixDataDoc.getContent(), this.mainRadixScriptDoc.getContent() ) );
		this.mainPredictionChartCalculatorDoc = Document.of( PredictionChartCalculator.of(
					this.mainRadixChartCalculatorDoc.getContent(),
					this.mainPredictionDataDoc.getContent(),
					this.mainPredictionScriptDoc.getContent()
		) );

		// synastry horoscope docs
		this.mainSynastryRadixDataDoc = Document.of( RadixData.now( "Synastri (Nyt Horoskop)" ) );
		// The synastry calculator combines its own radix data with the main radix script, so
		// house, zodiac and aspect choices are shared with the main chart.
		this.mainSynastryRadixChartCalculatorDoc = Document.of( RadixChartCalculator.of( this.mainSynastryRadixDataDoc.getContent(), this.mainRadixScriptDoc.getContent() ) );

		// Forecast data carries only the prediction name and time; it is rebuilt from the
		// prediction data whenever that or the radix calculator changes, and the horoscope context
		// below reads it through its document.
		this.mainForecastDataDoc = Document.of(
		        predictionDataToForecastData( this.mainRadixDataDoc.getContent(), this.mainPredictionDataDoc.getContent() ) );
		// The context holds the documents themselves rather than their current values, so it sees
		// later replacements of configuration, radix data and forecast content.
		this.mainHoroscopeContext = HoroscopeContext.of( this.mainLayeredChartConfigDoc, this.mainRadixDataDoc, this.mainForecastDataDoc );

		mainPresentationScriptDoc.addDocumentListener( doc -> {
		} );

		// radix/prediction data-/script --> chart calculator:
		mainRadixScriptDoc.addDocumentListener( doc -> {
		    // A changed radix script rebuilds both the main and the synastry radix calculators,
		    // since both are built with it, and refreshes the status line that shows the script's
		    // house, zodiac and aspect systems.
		    this.mainRadixChartCalculatorDoc.setContent(
		            RadixChartCalculator.of( this.mainRadixDataDoc.getContent(), this.mainRadixScriptDoc.getContent() ) );
		    this.mainSynastryRadixChartCalculatorDoc.setContent(
		            RadixChartCalculator.of( this.mainSynastryRadixDataDoc.getContent(), this.mainRadixScriptDoc.getContent() ) );
		    this.updateStatusPanel();
		} );
		// Radix data changes propagate along a chain: this listener replaces the radix calculator,
		// whose own listener then replaces the prediction calculator and forecast data, and chart
		// panels listening on those documents follow.
		this.mainRadixDataDoc.addDocumentListener( doc -> {
		    this.mainRadixChartCalculatorDoc.setContent(
		            RadixChartCalculator.of( this.mainRadixDataDoc.getContent(), this.mainRadixScriptDoc.getContent() ) );
		    // Marks the data modified either when there is no baseline yet or when the new content
		    // differs from the baseline. Example: after opening a file, clearSaveFile leaves the
		    // baseline null, so the first edit sets the flag even though no comparison is made.
		    if ( backupRadixData == null ) {
		        radixDataModified = true;
		        updateStatusPanel();
		        resetGuiTitle();
		    } else if ( backupRadixData != null && !backupRadixData.equals( doc.getContent() ) ) {
		        radixDataModified = true;
		        updateStatusPanel();
		        resetGuiTitle();
		    }
		    // The baseline is updated on every notification, so each later change is compared with
		    // the previous content, not with the saved file.
		    backupRadixData = doc.getContent();
		} );
		// Any new radix calculator, whether from new data or a new script, means the prediction
		// calculator that wraps it must be rebuilt from the current prediction data and script.
		this.mainRadixChartCalculatorDoc.addDocumentListener( doc -> {
		    this.mainPredictionChartCalculatorDoc.setContent(
		            PredictionChartCalculator.of(
		                    this.mainRadixChartCalculatorDoc.getContent(),
		                    this.mainPredictionDataDoc.getContent(),
		                    this.mainPredictionScriptDoc.getContent() ) );
		    this.mainForecastDataDoc.setContent( predictionDataToForecastData( this.mainRadixDataDoc.getContent(), this.mainPredictionDataDoc.getContent() ) );
		} );
		// A prediction script change affects only prediction calculations, so the radix calculator
		// is reused and only the status line's progression entry needs refreshing.
		this.mainPredictionScriptDoc.addDocumentListener( doc -> {
		    this.mainPredictionChartCalculatorDoc.setContent(
		            PredictionChartCalculator.of(
		                    this.mainRadixChartCalculatorDoc.getContent(),
		                    this.mainPredictionDataDoc.getContent(),
		                    this.mainPredictionScriptDoc.getContent() ) );
		    this.updateStatusPanel();
		} );
		// New prediction data rebuilds the prediction calculator on top of the unchanged radix
		// calculator and refreshes the forecast name and time.
		this.mainPredictionDataDoc.addDocumentListener( doc -> {
		    this.mainPredictionChartCalculatorDoc.setContent(
		            PredictionChartCalculator.of(
		                    this.mainRadixChartCalculatorDoc.getContent(),
		                    this.mainPredictionDataDoc.getContent(),
		                    this.mainPredictionScriptDoc.getContent() ) );
		    this.mainForecastDataDoc.setContent( predictionDataToForecastData( this.mainRadixDataDoc.getContent(), this.mainPredictionDataDoc.getContent() ) );
		} );
		this.mainSynastryRadixDataDoc.addDocumentListener( doc -> {
		    this.mainSynastryRadixChartCalculatorDoc.setContent( RadixChartCalculator.of( this.mainSynastryRadixDataDoc.getContent(), this.mainRadixScriptDoc.getContent() ) );
		} );
		mainPredictionDataDoc.addDocumentListener( doc -> {
            this.mainForecastDataDoc.setContent( predictionDataToForecastData( this.mainRadixDataDoc.getContent(), doc.getContent() ) );
        } );

		// Load Presentation/Radix/Prediction restore scripts:
		if ( settingsDoc.get().inputSettings.restoreScript ) {
    		// Restore scripts are read after all listeners are registered, so each one loaded here
    		// also rebuilds the calculators and status line. A file that fails to read is reported
    		// and the built-in default script stays in place.
    		if ( restorePresentationScriptFile.canRead() ) {
    		    try {
    		        mainPresentationScriptDoc.setContent( PresentationScript.readJson( restorePresentationScriptFile ) );
    		    } catch( Exception e ) {
    		        ExceptionReporter.report( e );
    		    }
    		}
    		if ( restoreRadixScriptFile.canRead() ) {
    		    try {
    		        mainRadixScriptDoc.setContent( RadixScript.readJson( restoreRadixScriptFile ) );
    		    } catch( Exception e ) {
                    ExceptionReporter.report( e );
    		    }
    		}
    		if ( restorePredictionScriptFile.canRead() ) {
    		    try {
    		        mainPredictionScriptDoc.setContent( PredictionScript.readJson( restorePredictionScriptFile ) );
    		    } catch( Exception e ) {
                    ExceptionReporter.report( e );
    		    }
    		}
		}

		// The action map receives this frame; it is created after all documents exist so actions
		// can reach them, and the menu bar is built from it.
		this.actionMap = new LiveHoroscopeActionMap( this );
		LiveHoroscopeMenuBar menuBar = new LiveHoroscopeMenuBar( actionMap );
		setJMenuBar( menuBar );

		Container mainBorderedPanel = this.getContentPane();

		// Input panels edit the main data documents directly; the prediction panel also gets the
		// radix data document for data it shares with the birth chart.
		this.radixDataInputPanel = new RadixDataInputPanel( mainRadixDataDoc );
		this.radixDataInputPanel.setBorder( BorderFactory.createEtchedBorder() );
		this.predictionDataInputPanel = new PredictionDataInputPanel( mainPredictionDataDoc, mainRadixDataDoc );
		this.predictionDataInputPanel.setBorder( BorderFactory.createEtchedBorder() );
		// Only the radix and prediction tabs are added here; synastry and time line input tabs are
		// not created in this constructor.
		this.createRadixHorarTimerTask();

        // Layout is a BorderLayout: input tabs on the west, information tabs on the east, charts
        // in the centre and the status line in the south.
        this.inputTabbedPane = new InputTabbedPane();
		mainBorderedPanel.add( inputTabbedPane, BorderLayout.WEST );
		JScrollPane radixDataScrollPane = new JScrollPane( radixDataInputPanel );
		inputTabbedPane.addTab( InputPanelKind.radix, radixDataScrollPane );
		inputTabbedPane.addTab( InputPanelKind.prediction, predictionDataInputPanel );
		inputTabbedPane.setSelectedIndex( 0 );

        this.infoTabbedPane = new InfoTabbedPane();
        mainBorderedPanel.add( infoTabbedPane, BorderLayout.EAST );
        LayeredPortAnalysisInfoPanel portAnalysisPanel = new LayeredPortAnalysisInfoPanel();
        portAnalysisPanel.setBorder( BorderFactory.createEtchedBorder() );
        infoTabbedPane.addTab( InfoPanelKind.portAnalysis, portAnalysisPanel );
        RayTriangleInfoPanel rayTrianglePanel = new RayTriangleInfoPanel();
        rayTrianglePanel.setBorder( BorderFactory.createEtchedBorder() );
        infoTabbedPane.addTab( InfoPanelKind.ray, rayTrianglePanel );
        SortablePositionPanel positionPanel = new SortablePositionPanel();
        positionPanel.setBorder( BorderFactory.createEtchedBorder() );
        infoTabbedPane.addTab( InfoPanelKind.position, positionPanel );
        infoTabbedPane.setSelectedIndex( 0 );
		
		this.mainTabbedPane = new MainTabbedPane();
		mainBorderedPanel.add( mainTabbedPane, BorderLayout.CENTER );

		this.statusPanel.setBorder( BorderFactory.createEtchedBorder() );
		mainBorderedPanel.add( statusPanel, BorderLayout.SOUTH );
		this.updateStatusPanel();

		// Chart panels receive the calculator documents built above, so a change anywhere in the
		// listener chain reaches the drawn chart.
		this.radixChartPanel = new RadixChartPanel( mainPresentationScriptDoc, mainRadixScriptDoc, mainRadixDataDoc, mainRadixChartCalculatorDoc );
		JScrollPane radixChartPane = new JScrollPane( this.radixChartPanel );
		radixChartPane.setBorder( BorderFactory.createEtchedBorder() );
		mainTabbedPane.addTab( MainPanelKind.radix, radixChartPane );
		this.predictionChartPanel = new PredictionChartPanel( mainPresentationScriptDoc, mainRadixScriptDoc, mainPredictionScriptDoc,
				mainRadixDataDoc, mainPredictionDataDoc, mainPredictionChartCalculatorDoc );
		JScrollPane predictionChartPane = new JScrollPane( this.predictionChartPanel );
		predictionChartPane.setBorder( BorderFactory.createEtchedBorder() );
		mainTabbedPane.addTab( MainPanelKind.prediction, predictionChartPane );
		mainTabbedPane.setSelectedIndex( 0 );

		// Printables are built after the chart panels and get this frame, from which they fetch
		// the documents and page format when printing.
		this.radixChartPrintable = new RadixChartPrintable( this );
		this.predictionChartPrintable = new PredictionChartPrintable( this );
		this.synastryChartPrintable = new SynastryChartPrintable( this );
		this.mcTimeLinePrintable = new McTimeLinePrintable( this );
		this.acTimeLinePrintable = new AcTimeLinePrintable( this );
		this.classificationPrintable = new ClassificationPrintable( this );
		this.groupPrintable = new GroupPrintable( this );

		// Keeps the input side matched to the chart on view: radix-style charts show the radix
		// input tab, prediction charts the prediction tab, synastry the synastry tab and all six
		// time lines the time line tab. Kinds not listed leave the input tab unchanged.
		this.mainTabbedPane.addChangeListener( changeEvent -> {
			switch( this.mainTabbedPane.getSelectedTabKind() ) {
				case radix:
				case configured:
				case horoscope:
				case classification:
				case helio:
					this.inputTabbedPane.setSelectedTab( InputPanelKind.radix );
					break;
				case prediction:
				case helioPrediction:
					this.inputTabbedPane.setSelectedTab( InputPanelKind.prediction );
					break;
				case synastry:
					this.inputTabbedPane.setSelectedTab( InputPanelKind.synastry );
					break;
				case mcProgressiveTimeLine:
				case acProgressiveTimeLine:
				case mcRadixNaibodTimeLine:
				case mcRadixTransitTimeLine:
				case acRadixNaibodTimeLine:
				case acRadixTransitTimeLine:
					this.inputTabbedPane.setSelectedTab( InputPanelKind.timeLine );
					break;
				default:
					break;
			}
		} );
		
		// Sets the title with the chart name; it runs after the restore scripts and panels are in
		// place, just before the window is shown.
		resetGuiTitle();
		setVisible( true );
	}

	/**
	 * Only the prediction data feeds the result; the forecast is the prediction's name and time.
	 */
	private ForecastData predictionDataToForecastData( RadixData radixData, PredictionData predictionData ) {
	    return ForecastData.of( predictionData.getPredictionName(), predictionData.getPredictionTime() );
	}

	/**
	 * Clamps the screen scale factor to 1–4 before passing it on, e.g. 0 becomes 1, 6 becomes 4
	 * and 2 stays 2; the other four values are copied from the input settings.
	 */
	private static ApplicationSettings applicationSettingsOf( Settings settings ) {
	    return ApplicationSettings.of( Math.max( 1, Math.min( settings.screenSettings.scaleFactor, 4 ) ), settings.inputSettings.showTextField,
	            settings.inputSettings.useHoroscopeChooser, settings.inputSettings.restoreScript, settings.inputSettings.autoCheckUpload );
	}

	/**
	 * Reads the current radix and prediction scripts each time, so it must be called after any
	 * script change; the radix and prediction script listeners do so.
	 */
	private void updateStatusPanel() {
	    StringBuilder sb = new StringBuilder();
		sb.append( "Hussystem: " + mainRadixScriptDoc.getContent().getHouseSystem() );
		sb.append( ", Zodiac: " + mainRadixScriptDoc.getContent().getAyanamsa() );
		sb.append( ", Aspekt: " + mainRadixScriptDoc.getContent().getAspectSystem() );
		sb.append( ", Progresion: " + mainPredictionScriptDoc.getContent().getSecondaryKind() );
		statusPanel.setText( sb.toString() );
	}

    private void createRadixHorarTimerTask() {
    }

    public void destroyRadixHorarTimerTask() {
    }

    /**
     * Throws a RuntimeException if the home folder cannot be read or written, which stops both
     * main and the constructor.
     */
    private static void detectUserHomeDir() {
        userHomeDir = new File( System.getProperty("user.home") );
        checkReadWriteAccess( userHomeDir );
    }

	/**
	 * Each detect method first ensures the home folder is known, so they can be called in any
	 * order. Creates the "LiveHoroscope" folder in the home folder when absent and then checks
	 * access.
	 */
	public static void detectLiveHoroscopeHomeDir() {
	    if ( userHomeDir == null ) {
	        detectUserHomeDir();
	    }
	    liveHoroscopeHomeDir = new File( userHomeDir, "LiveHoroscope" );
        if ( !liveHoroscopeHomeDir.exists() ) {
            liveHoroscopeHomeDir.mkdirs();
        }
        checkReadWriteAccess( liveHoroscopeHomeDir );
    }

    /**
     * Uses the folder path given by the Swiss Ephemeris installer, creating it if needed before
     * the downloads in main write into it.
     */
    private static void detectSwissEphemerisHomeDir() {
        if ( userHomeDir == null ) {
            detectUserHomeDir();
        }
        File swissEphemerisHomeDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
        if ( !swissEphemerisHomeDir.exists() ) {
            swissEphemerisHomeDir.mkdirs();
        }
        checkReadWriteAccess( swissEphemerisHomeDir );
    }

    private static void detectGeonamesHomeDir() {
        if ( userHomeDir == null ) {
            detectUserHomeDir();
        }
        File geonamesHomeDir = InstallGeonamesData.geonamesHomeDir;
        if ( !geonamesHomeDir.exists() ) {
            geonamesHomeDir.mkdirs();
        }
        checkReadWriteAccess( geonamesHomeDir );
    }

    /**
     * Resets both horoscopeDir and userHoroscopeDir to the "Horoskoper" folder in the home folder,
     * replacing any directory chosen in the settings until the settings listener runs again.
     */
    public static void detectHoroscopeDir() {
        if ( userHomeDir == null ) {
            detectUserHomeDir();
        }
        horoscopeDir = new File( userHomeDir, "Horoskoper" );
        // userHoroscopeDir keeps the home-based folder even when settings later move horoscopeDir,
        // so the script folder stays in one place.
        userHoroscopeDir = horoscopeDir;
        if ( !horoscopeDir.exists() ) {
            horoscopeDir.mkdirs();
        }
        checkReadWriteAccess( horoscopeDir );
    }

	/**
	 * Picks the first existing download folder among the listed names, checked in order; if the
	 * home folder contains only "Downloads", the first three checks fail and that one is chosen.
	 * Without any match the home folder itself is used.
	 */
	public static void detectApplicationDir() {
        if ( userHomeDir == null ) {
            detectUserHomeDir();
        }
	    final String[] downloadDirNames = new String[] { "Overførsler", "Hentede Filer", "Hentet", "Downloads" };
	    for( String downloadDirName : downloadDirNames ) {
	        File downloadDir = new File( userHomeDir, downloadDirName );
	        if ( downloadDir.isDirectory() ) {
	            applicationDir = downloadDir;
                checkReadWriteAccess( applicationDir );
	            return;
	        }
	    }
	    applicationDir = userHomeDir;
	    checkReadWriteAccess( applicationDir );
	}

	/**
	 * Creates the frame on first call; since the constructor sets theInstance itself, calls during
	 * construction return the partly built frame instead of recursing.
	 */
	public static LiveHoroscope getInstance() {
		if ( theInstance == null ) {
			theInstance = new LiveHoroscope();
		}
		return theInstance;
	}

	/**
	 * Runs when the window is closed. If the user cancels the save prompt the method returns
	 * before super.dispose, so the window stays open and nothing is released.
	 */
	@Override
	public void dispose() {
		out( "Dispose pre-check: close/save/auto-save modified documents; allow user to cancel dispose." );
		if ( !doQuerySaveChanges() ) {
			return;
		}
		// From here the window is gone; the remaining steps release resources and end with
		// System.exit, so no later call returns to the caller.
		super.dispose();

		out( "Dispose post-check: dispose internal resources." );
		this.timer.cancel();

		// With restore enabled, the current scripts are written so the next start can read them
		// back in the constructor; otherwise stale restore files are deleted so they cannot be
		// loaded later. Each write is reported separately, so one failure does not stop the
		// others.
		if ( this.settingsDoc.get().inputSettings.restoreScript ) {
            try {
                this.mainPresentationScriptDoc.getContent().writeJson( restorePresentationScriptFile );
            } catch( Exception e ) {
                ExceptionReporter.report( e );
            }
            try {
                this.mainRadixScriptDoc.getContent().writeJson( restoreRadixScriptFile );
            } catch( Exception e ) {
                ExceptionReporter.report( e );
            }
            try {
                this.mainPredictionScriptDoc.getContent().writeJson( restorePredictionScriptFile );
            } catch( Exception e ) {
                ExceptionReporter.report( e );
            }
		} else {
		    if ( restorePresentationScriptFile.exists() ) restorePresentationScriptFile.delete();
		    if ( restoreRadixScriptFile.exists() ) restoreRadixScriptFile.delete();
		    if ( restorePredictionScriptFile.exists() ) restorePredictionScriptFile.delete();
		}
		// Shuts down the ephemeris calculator and the download dialog's background work before the
		// dialogs and windows are closed.
		SwissEphemerisCalculator.dispose();
		DownloadDialog.shutdown();

		if ( this.argusNfiDialog != null ) {
			this.argusNfiDialog.dispose();
		}
		if ( this.astroPilotCsvDialog != null ) {
			this.astroPilotCsvDialog.dispose();
		}
		// Each of these actions owns a window of its own, which is disposed here so it does not
		// stay open after the main frame.
		Optional.of( (AboutAction)actionMap.get( AboutAction.class ) ).ifPresent( a -> a.dispose() );
		Optional.of( (InfoSymbolListAction)actionMap.get( InfoSymbolListAction.class ) ).ifPresent( a -> a.dispose() );
		Optional.of( (InfoRulerListAction)actionMap.get( InfoRulerListAction.class ) ).ifPresent( a -> a.dispose() );
		Optional.of( (InfoRayListAction)actionMap.get( InfoRayListAction.class ) ).ifPresent( a -> a.dispose() );
		Optional.of( (TransitRadixListAction)actionMap.get( TransitRadixListAction.class ) ).ifPresent( a -> a.dispose() );
		Optional.of( (TransitIngressListAction)actionMap.get( TransitIngressListAction.class ) ).ifPresent( a -> a.dispose() );
		Optional.of( (StarListAction)actionMap.get( StarListAction.class ) ).ifPresent( a -> a.dispose() );
		// dispose additional windows
		for( JFrame window : windowList ) {
			// Frames added through getWindowList are closed here.
			window.dispose();
		}
        // dispose singleChartFrames
		if ( this.windowManager != null ) {
		    // Removes all single-chart frames managed by the window manager.
		    this.windowManager.removeAll();
		}

		{
            // After a short pause for windows to close, prints every live thread to standard
            // output; the array is one larger than activeCount, and enumerate returns how many
            // entries were actually filled.
            try {
                Thread.sleep( 200 ); // wait 0.2 secs
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
            int threadCount = Thread.activeCount() + 1;
            Thread[] tarray = new Thread[threadCount];
            threadCount = Thread.enumerate(tarray);
            for (int i = 0; i < threadCount; i++) {
                System.out.println(i + ": " + tarray[i] + ": isAlive=" + tarray[i].isAlive());
            }
		}
        try {
            Thread.sleep( 200 ); // wait 0.2 secs
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        } finally {
            // Exit sits in finally, so the JVM ends even if the sleep is interrupted, including
            // any non-daemon threads still running.
            System.exit( 0 );
        }
	}

	/**
	 * The static getters detect their folder lazily, so they work before any frame exists.
	 */
	public static File getUserHomeDir() {
	    if ( userHomeDir == null ) {
	        detectUserHomeDir();
	    }
		return userHomeDir;
	}

	public static File getLiveHoroscopeHomeDir() {
        if ( liveHoroscopeHomeDir == null ) {
            detectLiveHoroscopeHomeDir();
        }
        return liveHoroscopeHomeDir;
	}

	/**
	 * Returns the detected or settings-adopted folder held in the static field, unlike
	 * getHoroscopeDir, which reads the settings directory directly.
	 */
	public static File getDefaultHoroscopeDir() {
	    if ( horoscopeDir == null ) {
	        detectHoroscopeDir();
	    }
		return horoscopeDir;
	}

	/**
	 * A directory set in the settings wins over the detected one; before the instance exists, the
	 * static field is returned and may still be null.
	 */
	public static File getHoroscopeDir() {
	    if ( theInstance != null && theInstance.getSettingsDocument().get().inputSettings.horoscopeDirectory != null ) {
	        return new File( theInstance.getSettingsDocument().get().inputSettings.horoscopeDirectory );
	    }
        return horoscopeDir;
	}

	public static File getDefaultApplicationDir() {
		if ( applicationDir == null ) {
		    detectApplicationDir();
		}
		return applicationDir;
	}

	/**
	 * Same precedence as getHoroscopeDir, but as an instance method reading this frame's settings.
	 */
	public File getApplicationDir() {
        if ( getSettingsDocument().get().inputSettings.applicationDirectory != null ) {
            return new File( getSettingsDocument().get().inputSettings.applicationDirectory );
        }
        return applicationDir;
    }

	public ResourceIconFactory getResourceIconFactory() {
		return this.resourceIconFactory;
	}

	public SettingsDocument getSettingsDocument() {
		return this.settingsDoc;
	}

	public Document<PresentationScript> getMainPresentationScriptDocument() {
		return this.mainPresentationScriptDoc;
	}

	public Document<RadixScript> getMainRadixScriptDocument() {
		return this.mainRadixScriptDoc;
	}

	public Document<RadixData> getMainRadixDataDocument() {
		return this.mainRadixDataDoc;
	}

	public Document<RadixChartCalculator> getMainRadixChartCalculatorDocument() {
		return this.mainRadixChartCalculatorDoc;
	}

	public Document<PredictionScript> getMainPredictionScriptDocument() {
		return this.mainPredictionScriptDoc;
	}

	public Document<PredictionData> getMainPredictionDataDocument() {
		return this.mainPredictionDataDoc;
	}

	public Document<PredictionChartCalculator> getMainPredictionChartCalculatorDocument() {
		return this.mainPredictionChartCalculatorDoc;
	}

	public Document<RadixData> getMainSynastryRadixDataDocument() {
        return this.mainSynastryRadixDataDoc;
    }

	public Document<RadixChartCalculator> getMainSynastryRadixChartCalculatorDocument() {
        return this.mainSynastryRadixChartCalculatorDoc;
    }

	public Document<ForecastData> getMainForecastDataDoc() {
	    return this.mainForecastDataDoc;
	}

	public Document<PresentationConfig> getMainPresentationConfigDoc() {
		return mainPresentationConfigDoc;
	}

	public Document<HoroscopeConfig> getMainHoroscopeConfigDoc() {
		return mainLayeredChartConfigDoc;
	}

	public HoroscopeContext getMainHoroscopeContext() {
		return mainHoroscopeContext;
	}

	public Document<ApplicationSettings> getMainApplicationSettingsDocument() {
		return mainApplicationSettingsDoc;
	}

	/**
	 * Builds a fresh object from the current radix, forecast and layered configuration content on
	 * each call; it does not follow later document changes.
	 */
	public ConfiguredChartData getMainConfiguredChartData() {
		return ConfiguredChartData.of(
		        this.mainRadixDataDoc.getContent(),
                this.mainForecastDataDoc.getContent(),
				this.mainLayeredChartConfigDoc.getContent()
		);
	}

	public HoroscopePositionsRegistry getHoroscopePositionsRegistry() {
		return positionsRegistry;
	}

	public Registry<RadixInput,RadixContext> getRadixContextRegistry() {
	    return radixContextRegistry;
	}

	/**
	 * Equal radix inputs share one context: the first request for an input runs the supplier and
	 * stores the result, and later requests for an equal input return the stored context.
	 */
	public RadixContext getRadixContext( RadixData radixData ) {
	    RadixInput radixInput = RadixInput.of( radixData );
	    Supplier<RadixContext> creator = () -> RadixContext.of( radixInput );
	    return radixContextRegistry.getOrCreate( radixInput, creator );
	}

	public HoroscopeContextRegistry getHoroscopeContextRegistry() {
        return contextRegistry;
    }

	/**
	 * Uses the printer's default page until a format is set through setPageFormat, and then keeps
	 * that format.
	 */
	public PageFormat getPageFormat() {
		if ( pageFormat == null ) {
			pageFormat = PrinterJob.getPrinterJob().defaultPage();
		}
		return pageFormat;
	}

	public void setPageFormat( PageFormat pageFormat ) {
		this.pageFormat = pageFormat;
	}

	public RadixChartPrintable getRadixChartPrintable() {
		return radixChartPrintable;
	}

	public PredictionChartPrintable getPredictionChartPrintable() {
		return predictionChartPrintable;
	}

	public SynastryChartPrintable getSynastryChartPrintable() {
		return synastryChartPrintable;
	}

	public GroupPrintable getGroupPrintable() {
		return groupPrintable;
	}

	public McTimeLinePrintable getMcTimeLinePrintable() {
		return mcTimeLinePrintable;
	}

	public AcTimeLinePrintable getAcTimeLinePrintable() {
		return acTimeLinePrintable;
	}

	public ClassificationPrintable getClassificationPrintable() {
		return classificationPrintable;
	}

	public JFileChooser getJsonScriptFileChooser() {
		return jsonScriptFileChooser;
	}

	public JFileChooser getScriptFileChooser() {
		return scriptFileChooser;
	}

	public JFileChooser getInputFileChooser() {
		return inputFileChooser;
	}

	public JFileChooser getOutputFileChooser() {
		return outputFileChooser;
	}

	/**
	 * Dialogs are created on first use; dispose closes them only if they were ever created.
	 */
	public ArgusNfiDialog getArgusNfiDialog() {
		if ( argusNfiDialog == null ) {
			argusNfiDialog = new ArgusNfiDialog();
		}
		return argusNfiDialog;
	}

	public AstroPilotCsvDialog getAstroPilotCsvDialog() {
		if ( astroPilotCsvDialog == null ) {
			astroPilotCsvDialog = new AstroPilotCsvDialog();
		}
		return astroPilotCsvDialog;
	}

	public GroupDataPanel getGroupDataPanel() {
		return groupDataPanel;
	}

	public ProjectDataPanel getProjectDataPanel() {
		return projectDataPanel;
	}

	/** The horoscope chooser for radix data, or null when radix data are not opened with the chooser. */
	public FileChooserDialog getRadixFileChooser() {
		// Returns null whenever the settings turn the horoscope chooser off, so callers must then
		// use the plain input file chooser.
		if ( !mainApplicationSettingsDoc.getContent().isInputFileChooser() ) {
			return null;
		}
		// Created once, and only if the horoscope folder is readable; while that fails null is
		// returned and creation is retried on the next call. Once created, the dialog keeps the
		// folder it was built with.
		if ( radixFileChooser == null && getHoroscopeDir() != null && getHoroscopeDir().canRead() ) {
			radixFileChooser = new FileChooserDialog( getHoroscopeDir(), ".radixData" );
		}
		return radixFileChooser;
	}

	public MainTabbedPane getMainTabbedPane() {
		return mainTabbedPane;
	}

	public InputTabbedPane getInputTabbedPane() {
		return inputTabbedPane;
	}

	public List<JFrame> getWindowList() {
		return windowList;
	}

	/**
	 * Marks the current radix data as saved: no baseline, no modified flag, title without "*".
	 * File actions call it after setting new content, because setting content makes the listener
	 * raise the flag again.
	 */
	public void clearSaveFile() {
		this.backupRadixData = null;
		this.radixDataModified = false;
		this.resetGuiTitle();
	}

	public boolean isRadixDataModified() {
		return this.radixDataModified;
	}

	/**
	 * Asks about unsaved changes first and returns false if the user cancels. The prediction data
	 * is reset together with the radix data.
	 */
	public boolean newRadixData() {
		if ( !doQuerySaveChanges() ) {
			return false;
		}
		RadixData radixData = RadixData.now( "Nyt Horoskop " + (this.newFileCounter++) );
		this.mainRadixDataDoc.setContent( radixData );
		this.mainPredictionDataDoc.setContent( PredictionData.now( "Hvad sker der lige nu?" ) );
		// Must come after both setContent calls, which can set the modified flag through the radix
		// data listener.
		clearSaveFile();
		return true;
	}

	/**
	 * Returns false on a cancelled save prompt or a file that cannot be read; cancelling the file
	 * dialog itself returns true with the current data unchanged.
	 */
	public boolean openRadixData() {
		if ( !doQuerySaveChanges() ) {
			return false;
		}
		// Preselects the previously opened file so the dialog starts in its folder.
		File oldRadixDataFile = this.mainRadixDataDoc.getContent().getRadixDataFile();
		if ( oldRadixDataFile != null ) {
			inputFileChooser.setSelectedFile( oldRadixDataFile );
		}
		inputFileChooser.setFileFilter( RADIX_DATA_FILE_FILTER );
		if ( inputFileChooser.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION ) {
			File file = inputFileChooser.getSelectedFile();
			try {
				// Records the source file in the data so a later save writes back to the same
				// file.
				RadixData radixData = RadixData.ofRadixDataFile( file ).withRadixDataFile( file );
				this.mainRadixDataDoc.setContent( radixData );
				this.mainPredictionDataDoc.setContent( PredictionData.now( "Hvad sker der lige nu?" ) );
				clearSaveFile();
			} catch( Exception ex ) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog( this,
						"Radix Data Fil: " + file + " kan ikke åbnes." + "\r\n" +
						"Årsag: " + ex.getMessage(),
						"Åben Radix Data",
						JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		return true;
	}

	/**
	 * Data never saved to a file goes through save-as; otherwise it is written to the file it came
	 * from.
	 */
	public boolean saveRadixData() {
		File radixDataFile = this.mainRadixDataDoc.getContent().getRadixDataFile();
		if ( radixDataFile == null ) {
			return saveAsRadixData();
		}
		return saveRadixData( radixDataFile );
	}

	/**
	 * Writes the data as XML; if it was stored under a new file, the data is replaced by a copy
	 * naming that file, and clearSaveFile then drops the modified flag this replacement raised.
	 * Any failure is reported, shown to the user and returns false.
	 */
	private boolean saveRadixData( File file ) {
		RadixData radixData = this.mainRadixDataDoc.getContent();
		try {
			radixData.toXml( file );
			if ( !file.equals( radixData.getRadixDataFile() ) ) {
				radixData = radixData.withRadixDataFile( file );
				this.mainRadixDataDoc.setContent( radixData );
			}
			clearSaveFile();
			return true;
		} catch( Exception e ) {
			ExceptionReporter.report( e );
			JOptionPane.showMessageDialog( null, "Fejl ved gem radixData fil. Årsag: " + e.getMessage(), "Save Radix Data", JOptionPane.ERROR_MESSAGE );
			return false;
		}
	}

	/**
	 * Proposes "<chart name>.radixData" in the chooser's current folder. Returns false when the
	 * dialog is cancelled or an existing file is not to be replaced.
	 */
	public boolean saveAsRadixData() {
		String name = this.mainRadixDataDoc.getContent().getName();
		this.inputFileChooser.setSelectedFile(
				new File( this.inputFileChooser.getCurrentDirectory(), name + ".radixData" ) );
		inputFileChooser.setFileFilter( RADIX_DATA_FILE_FILTER );
		if ( inputFileChooser.showSaveDialog( null ) == JFileChooser.APPROVE_OPTION ) {
			File file = inputFileChooser.getSelectedFile();
			// The extension is forced before the existence check, so the overwrite question
			// concerns the file that will actually be written.
			file = setFileExtension( file, "radixData" );
			if ( file.exists() ) {
				if ( JOptionPane.showConfirmDialog(
						this,
						"Radix Data Fil: " + file.getName() + " findes allerede." + "\r\n" +
								"Ønsker du at erstatte indholdet?",
						"Gem Radix Data",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE ) !=  JOptionPane.YES_OPTION ) {
					return false;
				}
			}
			return saveRadixData( file );
		}
		return false;
	}

	/**
	 * Only data loaded from or saved to a file can be deleted; for other data the method returns
	 * false without asking.
	 */
	public boolean deleteRadixData() {
		File radixDataFile = this.mainRadixDataDoc.getContent().getRadixDataFile();
		if ( radixDataFile == null ) {
			return false;
		}

		String fileName = radixDataFile.getName();
		if ( JOptionPane.showConfirmDialog(
				this,
				"Du er ved at slette horoskop '" + fileName + "'\r\n" +
						" permanent fra din computer.\r\n" +
				"Ønsker du at fortsætte?",
				"Sletning af Radix Data",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE ) !=  JOptionPane.YES_OPTION ) {
			return false;
		}
		radixDataFile.delete();
		// Clearing the modified flag first keeps newRadixData from asking to save the chart that
		// was just deleted.
		clearSaveFile();
		return newRadixData();
	}

	/**
	 * Only radix data changes are checked. Yes saves, falling back to save-as for data without a
	 * file, and a failed or cancelled save counts as cancel; no discards; cancel or closing the
	 * dialog returns false.
	 */
	public boolean doQuerySaveChanges() { // returns false on CANCEL
		if ( isRadixDataModified() ) {
			int response = JOptionPane.showConfirmDialog( this,
					"Radix Data er ændret.\r\nØnsker du at gemme ændringerne?",
					"Ændring i Radix Data",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE );
			switch( response ) {
			// saveRadixData itself picks save-as when the data has no file yet.
			case JOptionPane.YES_OPTION:
				// Eller Save As, hvis radixDataFile == null.
				if ( !saveRadixData() ) {
					return false;
				}
				break;

			case JOptionPane.NO_OPTION:
				break;

			case JOptionPane.CANCEL_OPTION:
			case JOptionPane.CLOSED_OPTION:
			default:
				return false;
			}
		}
		return true;
	}

    /**
     * Synastry data is not tracked by the modified flag, so no save question is asked; its
     * listener rebuilds the synastry calculator. It shares the input file chooser with the main
     * radix data.
     */
    public boolean openSynastryRadixData() {
        File oldRadixDataFile = this.mainSynastryRadixDataDoc.getContent().getRadixDataFile();
        if ( oldRadixDataFile != null ) {
            inputFileChooser.setSelectedFile( oldRadixDataFile );
        }
        inputFileChooser.setFileFilter( RADIX_DATA_FILE_FILTER );
        if ( inputFileChooser.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION ) {
            File file = inputFileChooser.getSelectedFile();
            try {
                RadixData radixData = RadixData.ofRadixDataFile( file ).withRadixDataFile( file );
                this.mainSynastryRadixDataDoc.setContent( radixData );
            } catch( Exception ex ) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog( this,
                        "Synastri Radix Data Fil: " + file + " kan ikke åbnes." + "\r\n" +
                        "Årsag: " + ex.getMessage(),
                        "Åben Synastri Radix Data",
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }
        return true;
    }

	/**
	 * Created on first request and then reused.
	 */
	public MultiChartFrame getMultiChartFrame() {
		if ( multiChartFrame == null ) {
			multiChartFrame = new MultiChartFrame();
		}
		return multiChartFrame;
	}

    public SingleChartFrameManager getWindowManager() {
        if ( windowManager == null ) {
            windowManager = new SingleChartFrameManager();
        }
        return windowManager;
    }

    /**
     * The time line input tab is optional; this returns its panel only while the tab exists.
     */
    public Optional<TimeLineDataPanel> getTimeLineDataPanel() {
        if ( inputTabbedPane.tabExists( InputPanelKind.timeLine ) ) {
            return Optional.of( (TimeLineDataPanel)inputTabbedPane.getInputPanelByKind( InputPanelKind.timeLine ) );
        }
        return Optional.empty();
    }

	/**
	 * Keeps at most one time line input panel, bound to the main radix data.
	 */
	public void createTimeLineInputTabIfNotExists() {
	    if ( getTimeLineDataPanel().isPresent() ) {
	        return;
	    }
        TimeLineDataPanel timeLineDataPanel = new TimeLineDataPanel( this.mainRadixDataDoc );
        timeLineDataPanel.setBorder( BorderFactory.createEtchedBorder() );
        inputTabbedPane.addTab( InputPanelKind.timeLine, timeLineDataPanel );
	}

	/**
	 * The input tab is removed only once none of the six time line chart tabs remain open, so the
	 * last remaining chart keeps its input panel.
	 */
	public void removeTimeLineInputTabIfExists() {
	    boolean tabExists = false;
	    MainTabbedPane pane = getMainTabbedPane();
	    tabExists = tabExists || pane.tabExists( MainPanelKind.mcProgressiveTimeLine );
	    tabExists = tabExists || pane.tabExists( MainPanelKind.mcRadixNaibodTimeLine );
	    tabExists = tabExists || pane.tabExists( MainPanelKind.mcRadixTransitTimeLine );
	    tabExists = tabExists || pane.tabExists( MainPanelKind.acProgressiveTimeLine );
	    tabExists = tabExists || pane.tabExists( MainPanelKind.acRadixNaibodTimeLine );
	    tabExists = tabExists || pane.tabExists( MainPanelKind.acRadixTransitTimeLine );
	    if ( !tabExists ) {
            Optional<TimeLineDataPanel> timeLineOptional = getTimeLineDataPanel();
	        // The panel is fetched before the tab is removed so it can still be disposed after
	        // removal.
	        inputTabbedPane.removeTab( InputPanelKind.timeLine );
	        timeLineOptional.ifPresent( timeLine -> timeLine.dispose() );
	    }
	}

	/**
	 * Example title: "Live Horoscope <version> (per <build date>) - *Nyt Horoskop 2" when the data
	 * is modified, and the same without "*" when it is not.
	 */
	public void resetGuiTitle() {
		final String baseTitle = "Live Horoscope" + " " + APP_VERSION + " (per " + APP_BUILD_DATE + ")";
		RadixData radixData = this.mainRadixDataDoc.getContent();
		String radixName = radixData.getName();
		this.setTitle( baseTitle + " - " + ( isRadixDataModified() ? "*" : "" ) + radixName );
	}

	/**
	 * Examples: "chart" gives "chart.radixData"; "chart.xml" gives "chart.radixData"; a name
	 * already ending in the extension is returned as is.
	 */
	private File setFileExtension( File file, String extension ) {
		if ( file.getName().endsWith( extension ) ) {
			return file;
		}
		String name = file.getName();
		// The first dot counts, so "my.chart.xml" becomes "my.radixData".
		int index = name.indexOf( "." );
		if ( index < 0 ) {
			return new File( file.getParent(), name + "." + extension );
		}
		return new File( file.getParent(), name.substring( 0, index + 1 ) + extension );
	}

	/**
	 * Handles arguments on the Swing event thread after the frame is built; each argument is
	 * printed, and those not starting with "-" are checked as existing files.
	 */
	public void run( String[] args ) {
		SwingUtilities.invokeLater( () -> {
			for( String arg : args ) {
				System.out.println( "Process command line argument: " + arg );
				if ( !arg.startsWith( "-" ) ) {
					File file = new File( arg );
					if ( file.isFile() ) {
					}
				}
			}
		} );
	}
	/**
	 * Startup order: folders are detected and access-checked, font properties are set from the
	 * stored scale factor, ephemeris and geonames data are queued for download, place codes are
	 * loaded, and only then is the frame created.
	 */
	public static void main( String[] args ) {
	    try {
    	    // Any missing access throws here, before a window exists; the catch below reports and
    	    // rethrows it.
    	    detectUserHomeDir();
    	    detectLiveHoroscopeHomeDir();
    	    detectSwissEphemerisHomeDir();
    	    detectGeonamesHomeDir();
    	    detectHoroscopeDir();
    	    detectApplicationDir();
    
    	    SettingsDocument settingsDocument = new SettingsDocument();
    		XmlSettings.loadSettingsIfExists( settingsDocument );
    		// Uses the stored scale factor directly: a factor of 2 gives a 24-point font and 22
    		// points for the small font.
    		int fontSize = 12 * settingsDocument.get().screenSettings.scaleFactor;
    		System.out.format( "LH: Settings Scale Factor: size=%s%n", fontSize );
    		// Set before the first frame is created so the Metal and Mac look-and-feel themes pick
    		// these font specifications up when Swing initialises.
    		System.setProperty( "swing.plaf.metal.controlFont", "Dialog-bold-" + fontSize );
    		System.setProperty( "swing.plaf.metal.userFont", "Dialog-" + fontSize );
    		System.setProperty( "swing.plaf.metal.systemFont", "Dialog-" + fontSize );
    		System.setProperty( "swing.plaf.metal.smallFont", "Dialog-" + (fontSize-2) );
    
    		System.setProperty( "swing.plaf.mac.controlFont", "Dialog-bold-" + fontSize );
    		System.setProperty( "swing.plaf.mac.userFont", "Dialog-" + fontSize );
    		System.setProperty( "swing.plaf.mac.systemFont", "Dialog-" + fontSize );
    		System.setProperty( "swing.plaf.mac.smallFont", "Dialog-" + (fontSize-2) );
    
            // download swiss ephemeris:
            DownloadDialog swissDownloadDialog = DownloadDialog.getInstance();
            // Queues each ephemeris file for the ephemeris folder and shows the download dialog
            // once all files are queued; a failure while building the list is only printed.
            swissDownloadDialog.setIgnoreAlreadyDownloaded( true );
            File swissEphemerisDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
            if ( !swissEphemerisDir.exists() ) {
                swissEphemerisDir.mkdirs();
            }
            try {
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "seas_00.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "seas_06.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "seas_12.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "seas_18.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "semo_00.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "semo_06.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "semo_12.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "semo_18.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "seorbel.txt"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "sepl_00.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "sepl_06.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "sepl_12.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "sepl_18.se1"    ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "sefstars.txt"   ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast136/s136108.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast136/s136199.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast136/s136472.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast999/s999036.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast0/se00010.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast90/se90377.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast225/s225088.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast50/se50000.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast90/se90482.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast20/se20000.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast0/se00016.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast0/se00433.se1" ), swissEphemerisDir );
                swissDownloadDialog.addDownload( InstallSwissEphemerisData.composeURL( "longfiles/ast7/se07066.se1" ), swissEphemerisDir );
                swissDownloadDialog.showDownload();
            } catch( Exception e ) {
                e.printStackTrace();
            }

            // download geonames data:
            DownloadDialog geonamesDownloadDialog = DownloadDialog.getInstance();
            // Geonames files go to the geonames folder: a region file from the application's own
            // site and the admin, country and Danish place files from the GeoNames export.
            geonamesDownloadDialog.setIgnoreAlreadyDownloaded( true );
            File geonamesDir = InstallGeonamesData.geonamesHomeDir;
            if ( !geonamesDir.exists() ) {
                geonamesDir.mkdirs();
            }
            String lhdUrlPrefix = "http://astro-author.example/liveHoroscope";
            String urlPrefix = "http://download.geonames.org/export/dump";
            try {
                geonamesDownloadDialog.addDownload( new URL( lhdUrlPrefix + "/countryRegions.txt" ), geonamesDir );
                geonamesDownloadDialog.addDownload( new URL( urlPrefix + "/admin1CodesASCII.txt" ), geonamesDir );
                geonamesDownloadDialog.addDownload( new URL( urlPrefix + "/admin2Codes.txt" ), geonamesDir );
                geonamesDownloadDialog.addDownload( new URL( urlPrefix + "/countryInfo.txt" ), geonamesDir );
                geonamesDownloadDialog.addDownload( new URL( urlPrefix + "/DK.zip" ), geonamesDir );
                geonamesDownloadDialog.showDownload();
            } catch ( MalformedURLException e ) {
                e.printStackTrace();
            }
            // Failures to load admin codes are shown in a dialog but do not stop startup.
            try {
                Admin1Info.load();
            } catch ( IOException e ) {
                JOptionPane.showMessageDialog( null, "Unable to load Country Division (Admin1) Codes", "Country Division (Admin1) error", JOptionPane.ERROR_MESSAGE );
            }
            try {
                Admin2Info.load();
            } catch ( IOException e ) {
                JOptionPane.showMessageDialog( null, "Unable to load Country Subdivision (Admin2) Codes", "Country Subdivision (Admin2) error", JOptionPane.ERROR_MESSAGE );
            }
            // Called for its side effect of creating the country name finder before the frame is
            // built.
            CountryNameFinder.getInstance();
    
            // Reloads the settings into a separate document and sets the same font properties
            // again from its scale factor.
            SettingsDocument geonamesSettingsDocument = new SettingsDocument();
            XmlSettings.loadSettingsIfExists( geonamesSettingsDocument );
    		int geonamesFontSize = 12 * geonamesSettingsDocument.get().screenSettings.scaleFactor;
    		System.setProperty( "swing.plaf.metal.controlFont", "Dialog-bold-" + geonamesFontSize );
    		System.setProperty( "swing.plaf.metal.userFont", "Dialog-" + geonamesFontSize );
    		System.setProperty( "swing.plaf.metal.systemFont", "Dialog-" + geonamesFontSize );
    		System.setProperty( "swing.plaf.metal.smallFont", "Dialog-" + (geonamesFontSize-2) );
    
    		System.setProperty( "swing.plaf.mac.controlFont", "Dialog-bold-" + geonamesFontSize );
    		System.setProperty( "swing.plaf.mac.userFont", "Dialog-" + geonamesFontSize );
    		System.setProperty( "swing.plaf.mac.systemFont", "Dialog-" + geonamesFontSize );
    		System.setProperty( "swing.plaf.mac.smallFont", "Dialog-" + (geonamesFontSize-2) );
    
    		// Creates the frame if needed and hands the arguments to it.
    		getInstance().run( args );
    		// The update check runs only when the settings document's boolean property is set, and
    		// shows a message when a newer program jar is available.
    		if ( getInstance().getSettingsDocument().getBoolProperty( "houseSystem.autoCheckUpload" ) ) {
        		if ( InstallLiveHoroscopeJar.isLiveHoroscopeJarDownloadUpdated() ) {
        		    JOptionPane.showMessageDialog( null, "Der uploadet en nyere udgave af Live Horoscope.\r\nDen kan downloades fra menu:\r\n    Hjælp > Download seneste udgave af Live Horoscope",
        		            "Updated Live Horoscope ready", JOptionPane.INFORMATION_MESSAGE );
        		}
    		}
            System.out.format( "Leave main()%n" );
	    } catch( RuntimeException e ) {
	        // Runtime failures during startup are reported and then rethrown, so main still ends
	        // with the exception.
	        ExceptionReporter.report( e );
	        throw e;
	    }
	}

	/**
	 * Checks read access before write access and throws a RuntimeException naming the folder for
	 * the first one missing.
	 */
	private static void checkReadWriteAccess( File dir ) {
        if ( !dir.canRead() ) {
            throw new RuntimeException( "Ingen læse adgang til mappe: " + dir );
        }
        if ( !dir.canWrite() ) {
            throw new RuntimeException( "Ingen skrive adgang til mappe: " + dir );
        }
    }
	
	/**
	 * Replaces every font stored as a FontUIResource in the Swing defaults with the given font;
	 * other entries are left as they are.
	 */
	public static void setUIFont( FontUIResource font ) {
	    java.util.Enumeration<Object> keys = UIManager.getDefaults().keys();
	    while( keys.hasMoreElements() ) {
	        Object key = keys.nextElement();
	        Object value = UIManager.get( key );
	        if ( value instanceof FontUIResource ) {
	            UIManager.put( key, font );
	        }
	    }
	}

	/**
	 * Always true, so messages printed through this frame are never suppressed.
	 */
	@Override
	public boolean messageEnabled() {
		return true;
	}

	/**
	 * Static variant that prefixes the class name, for use without an instance, e.g.
	 * "…LiveHoroscope: message".
	 */
	protected static void _out( String format, Object... args ) {
		System.out.println( LiveHoroscope.class.getName() + ": " + String.format( format, args ) );
	}

	/**
	 * Prefixes the runtime class name, so a subclass prints its own name instead of LiveHoroscope.
	 */
	protected void out( String format, Object... args ) {
		System.out.println( getClass().getName() + ": " + String.format( format, args ) );
	}
}
