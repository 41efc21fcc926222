/*
 * Builds and runs the main application window around a set of observable documents: scripts, birth
 * (radix) data, prediction data, and the chart calculators derived from them. Listeners rebuild
 * the calculator documents whenever an input document changes, and the input, info and chart
 * panels observe those documents. Static helpers find or create the user's home, program,
 * horoscope and download folders and check read/write access. The frame tracks unsaved edits to
 * the loaded radix data and asks before replacing it or closing. main prepares folders, downloads
 * and installs data files, loads lookup tables and sets font sizes before building the frame.
 */
package dk.welbetia.liveHoroscope.gui;

import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.geonames.Admin1Info;
import dk.welbetia.liveHoroscope.geonames.Admin2Info;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.gui.action.analysis.StarListAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.TransitIngressListAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.TransitRadixListAction;
import dk.welbetia.liveHoroscope.gui.action.help.AboutAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRayListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRulerListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoSymbolListAction;
import dk.welbetia.liveHoroscope.gui.application.ApplicationContext;
import dk.welbetia.liveHoroscope.gui.dialog.ArgusNfiDialog;
import dk.welbetia.liveHoroscope.gui.dialog.AstroPilotCsvDialog;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.images.ResourceIconFactory;
import dk.welbetia.liveHoroscope.gui.panel.info.ClassificationInfoPanel;
import dk.welbetia.liveHoroscope.gui.panel.info.InfoPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.info.InfoTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.info.RayInfoPanel;
import dk.welbetia.liveHoroscope.gui.panel.info.SortableZodiacPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.GroupDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.input.InputTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.input.PredictionDataInputPanel;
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
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.install.InstallLiveHoroscopeJar;
import dk.welbetia.liveHoroscope.install.InstallSwissEphemerisData;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.update.DownloadDirectory;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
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
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

/**
 * Main frame and message sink: as a MessageLinePrinter it reports messages as enabled and prints
 * them to standard output prefixed with the class name. A single instance is kept in a static
 * field so other code can reach the documents, choosers, printables and tab panes through
 * getInstance.
 */
public class LiveHoroscope extends JFrame implements MessageLinePrinter {

    private static final long serialVersionUID = 1L;

    /**
     * Set as the first step of the constructor, so any code that calls getInstance while the frame
     * is still being built gets this frame rather than starting a second construction.
     */
    private static LiveHoroscope theInstance;
    
    // Program define
    public static final String APP_PRODUCT_NAME                     = "Live Horoscope";
    public static final String APP_NAME                             = APP_PRODUCT_NAME;
    /**
     * Appears in APP_VERSION after a hash, so a revision of 401 gives the version text "v. 2.0
     * [#401]", which ends up in the window title.
     */
    public static final int APP_REVISION = 401;
    public static final String APP_DATE                             = "2023-05-06";
    public static final String APP_VERSION                          = "v. 2.0 [#" + APP_REVISION + "]";
    /**
     * Parses APP_DATE as an ISO date and reformats it as day without padding, full month name in
     * the default locale, and four-digit year. A malformed APP_DATE would throw while the class
     * initialises, before any window exists.
     */
    public static final String APP_BUILD_DATE                       = LocalDate.parse(APP_DATE).format(DateTimeFormatter.ofPattern("d. MMMM, yyyy"));
    public static final String APP_AUTHOR                           = "Example Author";
    public static final String APP_URL                              = "http://author.example/liveHoroscope/";
    public static final String WWW_URL                              = "http://product.example/";

    // File Filters
    public static final FileNameExtensionFilter JSON_SCRIPT_FILE_FILTER = new FileNameExtensionFilter("JSON Script", "json-script");
    public static final FileNameExtensionFilter SCRIPT_FILE_FILTER = new FileNameExtensionFilter("Script", "script");
    public static final FileNameExtensionFilter RADIX_DATA_FILE_FILTER = new FileNameExtensionFilter("Radix Data", "radixData");
    public static final FileNameExtensionFilter PNG_FILE_FILTER = new FileNameExtensionFilter("PNG Image", "png");
    public static final FileNameExtensionFilter SVG_FILE_FILTER = new FileNameExtensionFilter("SVG Image", "svg");
    /**
     * The three restore files live in the Script folder under the user's horoscope folder. The
     * constructor reads them at startup when the restoreScript setting is on, and dispose either
     * writes them or deletes them depending on the same setting.
     */
    public final File restorePresentationScriptFile;
    public final File restoreRadixScriptFile;
    public final File restorePredictionScriptFile;

    // Fields
    private final LiveHoroscopeActionMap actionMap;
    private final ResourceIconFactory resourceIconFactory;
    /**
     * Input documents. The radix script and radix data feed the radix calculator. The radix
     * calculator, prediction data and prediction script feed the prediction calculator. The
     * synastry data and the same radix script feed the synastry calculator.
     */
    private final Document<PresentationScript> mainPresentationScriptDoc;
    private final Document<RadixScript> mainRadixScriptDoc;
    private final Document<PredictionScript> mainPredictionScriptDoc;
    private final Document<RadixData> mainRadixDataDoc;
    private final Document<PredictionData> mainPredictionDataDoc;
    /**
     * Derived documents. Their contents are replaced, never edited, by the listeners registered in
     * the constructor, so panels bound to them see a fresh calculator after every input change.
     */
    private final Document<RadixChartCalculator> mainRadixChartCalculatorDoc;
    private final Document<PredictionChartCalculator> mainPredictionChartCalculatorDoc;
    private final Document<RadixData> mainSynastryRadixDataDoc;
    private final Document<RadixChartCalculator> mainSynastryRadixChartCalculatorDoc;
    /**
     * Numbers the names given by newRadixData. It starts at 1 and is post-incremented, so the
     * first new chart gets suffix 1 and the next gets suffix 2.
     */
    private int newFileCounter = 1;
    /**
     * The last radix data content seen by the radix data listener, used to decide whether a change
     * is a real edit. clearSaveFile resets it to null, so the first change after a save, open or
     * new marks the data modified.
     */
    private RadixData backupRadixData;
    /**
     * Drives the asterisk in the title and the save prompt in doQuerySaveChanges. It is cleared
     * only by clearSaveFile.
     */
    private boolean radixDataModified;

    private final RadixDataInputPanel radixDataInputPanel; 
    private final PredictionDataInputPanel predictionDataInputPanel; 
    private final GroupDataPanel groupDataPanel; 

    private final RadixChartPanel radixChartPanel; 
    private final PredictionChartPanel predictionChartPanel;

    private final SettingsDocument settingsDoc;
    private final InputTabbedPane inputTabbedPane;
    private final InfoTabbedPane infoTabbedPane;
    private final MainTabbedPane mainTabbedPane;
    /**
     * Shows the house system, zodiac, aspect system and progression kind, rebuilt by
     * updateStatusPanel whenever either script document changes.
     */
    private final JTextField statusPanel = new JTextField("");

    /**
     * Created lazily by getMultiChartFrame.
     */
    private MultiChartFrame multiChartFrame;

    /**
     * Extra frames registered by other code through getWindowList. dispose closes each of them.
     */
    private final List<JFrame> windowList = new ArrayList<>();

    /**
     * Null until first requested; getPageFormat then fills it with the printer job's default page,
     * and setPageFormat can replace it.
     */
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

    /**
     * Both dialogs are created lazily by their getters, and dispose closes only those that were
     * created.
     */
    private ArgusNfiDialog argusNfiDialog;
    private AstroPilotCsvDialog astroPilotCsvDialog;

    /**
     * Static so main and other static code can resolve folders before any frame exists.
     * userHoroscopeDir keeps the default horoscope folder even after settings move horoscopeDir
     * elsewhere.
     */
    private static File userHomeDir;
    private static File liveHoroscopeHomeDir;
    private static File userHoroscopeDir;
    private static File horoscopeDir;
    private static File applicationDir;

    /**
     * A java.util.Timer starts its background thread when constructed and that thread is not a
     * daemon, so dispose cancels it.
     */
    private final Timer timer = new Timer();

    /**
     * Builds the whole window in a fixed order. Folders come first, then file choosers, settings,
     * documents and their listeners, then restored scripts, menus, panels, printables, and finally
     * showing the frame. The restored scripts must come after the listeners so that loading them
     * also rebuilds the calculators. A RuntimeException from a folder access check propagates out
     * of the constructor.
     */
    public LiveHoroscope() {

        theInstance = this;

        // Frame size and location
        Dimension screenSize = this.getToolkit().getScreenSize();
        // The frame takes 75% of the screen width and 92% of its height, centred. For a 1920x1080
        // screen this gives dx=1440 and dy=993 (993.6 truncated), with origin x=(1920-1440)/2=240
        // and y=(1080-993)/2=43.
        int dx = (int) (screenSize.width*0.75);
        int dy = (int) (screenSize.height*0.92);
        this.setBounds((screenSize.width - dx) / 2, (screenSize.height - dy) / 2, dx, dy);
        // Closing the window calls the overridden dispose, which can ask about unsaved data and
        // keep the window open if the user cancels.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(APP_NAME+" "+APP_VERSION+" "+"(per "+APP_BUILD_DATE+")");

        // These three lines print through out, which adds this class's name as a prefix.
        out("User Dir=%s",System.getProperty("user.dir"));
        out("User Name=%s",System.getProperty("user.name"));
        out("User Home=%s",System.getProperty("user.home"));

        // Icon factory
        this.resourceIconFactory = ApplicationContext.getApplicationContext().getResourceIconFactory();
        this.groupDataPanel = new GroupDataPanel();

        // Detect Home Directory
        detectUserHomeDir();
        detectLiveHoroscopeHomeDir();
        detectHoroscopeDir();
        detectApplicationDir();
        // Fallback in case horoscopeDir is still unset.
        if (horoscopeDir == null) {
            horoscopeDir = userHoroscopeDir;
        }

        // File Choosers for Scripts
        this.jsonScriptFileChooser = new JFileChooser();
        this.scriptFileChooser = new JFileChooser();
        // mkdir creates only one level, so this relies on detectHoroscopeDir having already
        // created the horoscope folder that is its parent.
        File scriptDir = new File(userHoroscopeDir, "Script");
        if (!scriptDir.exists()) {
            scriptDir.mkdir();
        }
        this.restorePresentationScriptFile = new File(scriptDir, "restorePresentationScript.json");
        this.restoreRadixScriptFile = new File(scriptDir, "restoreRadixScript.json");
        this.restorePredictionScriptFile = new File(scriptDir, "restorePredictionScript.json");
        // Both script choosers open in the Script folder. Only the filter they are given differs.
        this.jsonScriptFileChooser.setCurrentDirectory(scriptDir);
        this.jsonScriptFileChooser.addChoosableFileFilter(LiveHoroscope.JSON_SCRIPT_FILE_FILTER);
        this.scriptFileChooser.setCurrentDirectory(scriptDir);
        this.scriptFileChooser.addChoosableFileFilter(LiveHoroscope.SCRIPT_FILE_FILTER);

        // File Chooser for Horoscope
        this.inputFileChooser = new JFileChooser();
        // The input and output choosers start in whichever horoscope folder is current at
        // construction. Later settings changes to horoscopeDir do not move these choosers.
        this.inputFileChooser.setCurrentDirectory(horoscopeDir);
        this.inputFileChooser.addChoosableFileFilter(LiveHoroscope.RADIX_DATA_FILE_FILTER);
        this.outputFileChooser = new JFileChooser();
        this.outputFileChooser.setCurrentDirectory(horoscopeDir);
        this.outputFileChooser.addChoosableFileFilter(LiveHoroscope.PNG_FILE_FILTER);
        this.outputFileChooser.addChoosableFileFilter(LiveHoroscope.SVG_FILE_FILTER);

        //SettingsDocument
        this.settingsDoc = new SettingsDocument();
        // When settings change, each configured folder is created if needed, checked for
        // read/write access, and only then stored as the static folder. If any step fails, a
        // warning dialog names the folder and the previous static value stays. A null document is
        // ignored.
        this.settingsDoc.addDocumentListener((Document<Settings> doc) -> {
            if (doc == null) {
                return;
            }
            Settings settings = doc.get();
            if (settings.inputSettings.horoscopeDirectory != null) {
                File dir = new File(settings.inputSettings.horoscopeDirectory);
                try {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Throws a RuntimeException when access is missing, which skips the assignment
                    // on the next line and lands in the catch below.
                    LiveHoroscope.checkReadWriteAccess(dir);
                    LiveHoroscope.horoscopeDir = dir;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(
                            null,
                            e.getMessage(),
                            "Manglende adgang til "+dir,
                            JOptionPane.WARNING_MESSAGE
                            );
                }
            }
            // The application folder is handled the same way as the horoscope folder,
            // independently, so one failing does not stop the other being applied.
            if (settings.inputSettings.applicationDirectory != null) {
                File dir = new File(settings.inputSettings.applicationDirectory);
                try {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    LiveHoroscope.checkReadWriteAccess(dir);
                    LiveHoroscope.applicationDir = dir;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(
                            null,
                            e.getMessage(),
                            "Manglende adgang til "+dir,
                            JOptionPane.WARNING_MESSAGE
                            );
                }
            }
        });
        // Called after the listener is registered, so if loading notifies listeners the configured
        // folders take effect. If no settings file exists, the defaults of SettingsDocument stay.
        XmlSettings.loadSettingsIfExists(this.settingsDoc);

        // Setup Main Documents
        this.mainPresentationScriptDoc = Document.of(PresentationScript.personalPresentation());
        this.mainRadixScriptDoc = Document.of(RadixScript.personalRadix());
        this.mainPredictionScriptDoc = Document.of(PredictionScript.personalPrediction());
        this.mainRadixDataDoc = Document.of(RadixData.now("Nyt Horoskop"));
        this.mainPredictionDataDoc = Document.of(PredictionData.now("Hvad sker der nu?"));
        // The initial calculators are built directly from the initial contents. The listeners
        // below only react to later changes, so without these calls the calculator documents would
        // start unfilled.
        this.mainRadixChartCalculatorDoc = Document.of(
                RadixChartCalculator.of(
                    this.mainRadixDataDoc.getContent(),
                    this.mainRadixScriptDoc.getContent()));
        this.mainPredictionChartCalculatorDoc = Document.of(
                PredictionChartCalculator.of(
                    this.mainRadixChartCalculatorDoc.getContent(),
                    this.mainPredictionDataDoc.getContent(),
                    this.mainPredictionScriptDoc.getContent()));
        this.mainSynastryRadixDataDoc = Document.of(RadixData.now("Synastri (Nyt Horoskop)"));
        this.mainSynastryRadixChartCalculatorDoc = Document.of(
                RadixChartCalculator.of(
                    this.mainSynastryRadixDataDoc.getContent(),
                    this.mainRadixScriptDoc.getContent()));

        this.mainPresentationScriptDoc.addDocumentListener(
                (Document<PresentationScript> doc) -> {

                }
                );
        // Both the main and the synastry calculators depend on the radix script, so a script
        // change rebuilds both. The status line is refreshed because it shows radix script
        // settings.
        this.mainRadixScriptDoc.addDocumentListener(
                (Document<RadixScript> doc) -> {
                    this.mainRadixChartCalculatorDoc.setContent(
                            RadixChartCalculator.of(
                                this.mainRadixDataDoc.getContent(),
                                this.mainRadixScriptDoc.getContent()));
                    this.mainSynastryRadixChartCalculatorDoc.setContent(
                            RadixChartCalculator.of(
                                this.mainSynastryRadixDataDoc.getContent(),
                                this.mainRadixScriptDoc.getContent()));
                    updateStatusPanel();
                }
                );
        // Rebuilds the radix calculator, which cascades into the prediction calculator through the
        // next listener, and then tracks edits. With a backup equal to the new content nothing is
        // flagged. With a different content, or no backup at all, the data is marked modified and
        // the status and title are refreshed, so the title gains an asterisk.
        this.mainRadixDataDoc.addDocumentListener(
                (Document<RadixData> doc) -> {
                    this.mainRadixChartCalculatorDoc.setContent(
                            RadixChartCalculator.of(
                                    this.mainRadixDataDoc.getContent(),
                                    this.mainRadixScriptDoc.getContent()));
                    if (this.backupRadixData != null) {
                        if (!this.backupRadixData.equals(doc.getContent())) {
                            this.radixDataModified = true;
                            updateStatusPanel();
                            resetGuiTitle();
                        }
                    } else {
                        this.radixDataModified = true;
                        updateStatusPanel();
                        resetGuiTitle();
                    }
                    // Updated on every change, so each comparison is against the content seen last
                    // rather than the content last saved.
                    this.backupRadixData = doc.getContent();
                }
                );
        // Chains the prediction calculator to the radix calculator, so a radix data or radix
        // script change reaches prediction panels without those listeners touching prediction
        // state themselves.
        this.mainRadixChartCalculatorDoc.addDocumentListener(
                (Document<RadixChartCalculator> doc) -> {
                    this.mainPredictionChartCalculatorDoc.setContent(
                            PredictionChartCalculator.of(
                                    this.mainRadixChartCalculatorDoc.getContent(),
                                    this.mainPredictionDataDoc.getContent(),
                                    this.mainPredictionScriptDoc.getContent()));
                }
                );
        // Only the main prediction calculator uses the prediction script. The status line shows
        // its progression kind, so it is refreshed too.
        this.mainPredictionScriptDoc.addDocumentListener(
                (Document<PredictionScript> doc) -> {
                    this.mainPredictionChartCalculatorDoc.setContent(
                            PredictionChartCalculator.of(
                                    this.mainRadixChartCalculatorDoc.getContent(),
                                    this.mainPredictionDataDoc.getContent(),
                                    this.mainPredictionScriptDoc.getContent()));
                    updateStatusPanel();
                }
                );
        // Prediction data changes only affect the prediction calculator and are not part of the
        // modified tracking.
        this.mainPredictionDataDoc.addDocumentListener(
                (Document<PredictionData> doc) -> {
                    this.mainPredictionChartCalculatorDoc.setContent(
                            PredictionChartCalculator.of(
                                    this.mainRadixChartCalculatorDoc.getContent(),
                                    this.mainPredictionDataDoc.getContent(),
                                    this.mainPredictionScriptDoc.getContent()));
                }
                );
        // Synastry data is combined with the main radix script, not a separate one. Its edits are
        // not tracked as modified.
        this.mainSynastryRadixDataDoc.addDocumentListener(
                (Document<RadixData> doc) -> {
                    this.mainSynastryRadixChartCalculatorDoc.setContent(
                            RadixChartCalculator.of(
                                this.mainSynastryRadixDataDoc.getContent(),
                                this.mainRadixScriptDoc.getContent()));
                }
                );
        // Each restore file is loaded independently and only if it is readable. A failing file is
        // reported and leaves its default script in place. Setting the content runs the listeners
        // above, so calculators match the restored scripts.
        if (this.settingsDoc.get().inputSettings.restoreScript) {
            if (this.restorePresentationScriptFile.canRead()) {
                try {
                    this.mainPresentationScriptDoc.setContent(PresentationScript.readJson(this.restorePresentationScriptFile));
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
            if (this.restoreRadixScriptFile.canRead()) {
                try {
                    this.mainRadixScriptDoc.setContent(RadixScript.readJson(this.restoreRadixScriptFile));
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
            if (this.restorePredictionScriptFile.canRead()) {
                try {
                    this.mainPredictionScriptDoc.setContent(PredictionScript.readJson(this.restorePredictionScriptFile));
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        }

        // Setup Menu Bar
        this.actionMap = new LiveHoroscopeActionMap(this);
        this.setJMenuBar(new LiveHoroscopeMenuBar(this.actionMap));

        // Setup Tabbed Panes
        Container mainBorderedPanel = this.getContentPane();
        this.radixDataInputPanel = new RadixDataInputPanel(this.mainRadixDataDoc);
        this.radixDataInputPanel.setBorder(BorderFactory.createEtchedBorder());
        // The prediction input panel also receives the radix data document, giving it access to
        // the birth data the prediction is made against.
        this.predictionDataInputPanel = new PredictionDataInputPanel(this.mainPredictionDataDoc, this.mainRadixDataDoc);
        this.predictionDataInputPanel.setBorder(BorderFactory.createEtchedBorder());
        createRadixHorarTimerTask();
        this.inputTabbedPane = new InputTabbedPane();
        mainBorderedPanel.add(this.inputTabbedPane, BorderLayout.WEST);
        // Only the radix input panel is wrapped in a scroll pane. The prediction panel is added
        // directly.
        JScrollPane radixDataScrollPane = new JScrollPane(this.radixDataInputPanel);
        this.inputTabbedPane.addTab(InputPanelKind.radix, radixDataScrollPane);
        this.inputTabbedPane.addTab(InputPanelKind.prediction, this.predictionDataInputPanel);
        // Index 0 is the radix tab, the first one added above.
        this.inputTabbedPane.setSelectedIndex(0);

        this.infoTabbedPane = new InfoTabbedPane();
        mainBorderedPanel.add(this.infoTabbedPane, BorderLayout.EAST);
        // Classification and ray panels read the radix calculator. The four zodiac panels read the
        // prediction calculator, each with a different Perspective.
        ClassificationInfoPanel classificationPanel = new ClassificationInfoPanel(this.mainRadixChartCalculatorDoc);
        classificationPanel.setBorder(BorderFactory.createEtchedBorder());
        this.infoTabbedPane.addTab(InfoPanelKind.classification, classificationPanel);
        RayInfoPanel rayPanel = new RayInfoPanel(this.mainRadixChartCalculatorDoc);
        rayPanel.setBorder(BorderFactory.createEtchedBorder());
        this.infoTabbedPane.addTab(InfoPanelKind.ray, rayPanel);
        SortableZodiacPanel radixPanel = new SortableZodiacPanel(this.mainPredictionChartCalculatorDoc, Perspective.RADIX);
        radixPanel.setBorder(BorderFactory.createEtchedBorder());
        this.infoTabbedPane.addTab(InfoPanelKind.radix, radixPanel);
        SortableZodiacPanel naibodPanel = new SortableZodiacPanel(this.mainPredictionChartCalculatorDoc, Perspective.PROGRESSED);
        naibodPanel.setBorder(BorderFactory.createEtchedBorder());
        this.infoTabbedPane.addTab(InfoPanelKind.secondary, naibodPanel);
        SortableZodiacPanel transitPanel = new SortableZodiacPanel(this.mainPredictionChartCalculatorDoc, Perspective.TRANSIT);
        transitPanel.setBorder(BorderFactory.createEtchedBorder());
        this.infoTabbedPane.addTab(InfoPanelKind.transit, transitPanel);
        SortableZodiacPanel helioPanel = new SortableZodiacPanel(this.mainPredictionChartCalculatorDoc, Perspective.HELIO);
        helioPanel.setBorder(BorderFactory.createEtchedBorder());
        this.infoTabbedPane.addTab(InfoPanelKind.helio, helioPanel);
        this.infoTabbedPane.setSelectedIndex(0);

        this.mainTabbedPane = new MainTabbedPane();
        mainBorderedPanel.add(this.mainTabbedPane, BorderLayout.CENTER);

        this.statusPanel.setBorder(BorderFactory.createEtchedBorder());
        mainBorderedPanel.add(this.statusPanel, BorderLayout.SOUTH);
        // Called after the status field is placed so the first text appears as soon as the frame
        // shows.
        updateStatusPanel();

        // The chart panels get every document they depend on, so script, data and calculator
        // changes all reach them directly.
        this.radixChartPanel = new RadixChartPanel(
                this.mainPresentationScriptDoc,
                this.mainRadixScriptDoc,
                this.mainRadixDataDoc,
                this.mainRadixChartCalculatorDoc);
        JScrollPane radixChartPane = new JScrollPane(this.radixChartPanel);
        radixChartPane.setBorder(BorderFactory.createEtchedBorder());
        this.mainTabbedPane.addTab(MainPanelKind.radix, radixChartPane);
        this.predictionChartPanel = new PredictionChartPanel(
                this.mainPresentationScriptDoc,
                this.mainRadixScriptDoc,
                this.mainPredictionScriptDoc,
                this.mainRadixDataDoc,
                this.mainPredictionDataDoc,
                this.mainPredictionChartCalculatorDoc);
        JScrollPane predictionChartPane = new JScrollPane(this.predictionChartPanel);
        predictionChartPane.setBorder(BorderFactory.createEtchedBorder());
        this.mainTabbedPane.addTab(MainPanelKind.prediction, predictionChartPane);
        this.mainTabbedPane.setSelectedIndex(0);

        // Printables
        this.radixChartPrintable = new RadixChartPrintable(this);
        this.predictionChartPrintable = new PredictionChartPrintable(this);
        this.synastryChartPrintable = new SynastryChartPrintable(this);
        this.mcTimeLinePrintable = new McTimeLinePrintable(this);
        this.acTimeLinePrintable = new AcTimeLinePrintable(this);
        this.classificationPrintable = new ClassificationPrintable(this);
        this.groupPrintable = new GroupPrintable(this);

        // Listeners
        this.mainTabbedPane.addChangeListener((ChangeEvent e) -> {
                switch (this.mainTabbedPane.getSelectedTabKind()) {
                    case radix:
                    case classification:
                    case helio:
                        this.inputTabbedPane.setSelectedTab(InputPanelKind.radix);
                        break;
                    case prediction:
                    case helioPrediction:
                        this.inputTabbedPane.setSelectedTab(InputPanelKind.prediction);
                        break;
                    case synastry:
                        this.inputTabbedPane.setSelectedTab(InputPanelKind.synastry);
                        break;
                    case mcProgressiveTimeLine:
                    case acProgressiveTimeLine:
                    case mcRadixNaibodTimeLine:
                    case mcRadixTransitTimeLine:
                    case acRadixNaibodTimeLine:
                    case acRadixTransitTimeLine:
                        this.inputTabbedPane.setSelectedTab(InputPanelKind.timeLine);
                        break;
                }
            });

        // Show Window
        this.resetGuiTitle();
        this.setVisible(true);

    }

    /**
     * Reads the house system, ayanamsa and aspect system from the radix script, and the secondary
     * kind from the prediction script, joined into one comma-separated line in the status field.
     */
    private void updateStatusPanel() {
        StringBuilder sb = new StringBuilder();
        sb.append("Hussystem: ").append(this.mainRadixScriptDoc.getContent().getHouseSystem());
        sb.append(", Zodiac: ").append(this.mainRadixScriptDoc.getContent().getAyanamsa());
        sb.append(", Aspekt: ").append(this.mainRadixScriptDoc.getContent().getAspectSystem());
        sb.append(", Progresion: ").append(this.mainPredictionScriptDoc.getContent().getSecondaryKind());
        this.statusPanel.setText(sb.toString());
    }

    private void createRadixHorarTimerTask() {
    }

    public void destroyRadixHorarTimerTask() {
    }

    /**
     * Uses the user.home system property as it is, without creating it. A folder that cannot be
     * read or written throws a RuntimeException.
     */
    private static void detectUserHomeDir() {
        LiveHoroscope.userHomeDir = new File(System.getProperty("user.home"));
        LiveHoroscope.checkReadWriteAccess(LiveHoroscope.userHomeDir);
    }

    /**
     * Creates the LiveHoroscope subfolder of the user home, with any missing parents, then checks
     * access. The user home is detected first if it is not set yet.
     */
    public static void detectLiveHoroscopeHomeDir() {
        if (LiveHoroscope.userHomeDir == null) {
            LiveHoroscope.detectUserHomeDir();
        }
        LiveHoroscope.liveHoroscopeHomeDir = new File(LiveHoroscope.userHomeDir, "LiveHoroscope");
        if (!LiveHoroscope.liveHoroscopeHomeDir.exists())
            LiveHoroscope.liveHoroscopeHomeDir.mkdirs();
        LiveHoroscope.checkReadWriteAccess(LiveHoroscope.liveHoroscopeHomeDir);
    }

    /**
     * The ephemeris data folder is defined elsewhere. This only ensures it exists and is readable
     * and writable.
     */
    private static void detectSwissEphemerisHomeDir() {
        if (LiveHoroscope.userHomeDir == null) {
            LiveHoroscope.detectUserHomeDir();
        }
        File swissEphemerisHomeDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
        if (!swissEphemerisHomeDir.exists())
            swissEphemerisHomeDir.mkdirs();
        LiveHoroscope.checkReadWriteAccess(swissEphemerisHomeDir);
    }

    /**
     * Same steps as for the ephemeris folder, applied to the geographic data folder.
     */
    private static void detectGeonamesHomeDir() {
        if (LiveHoroscope.userHomeDir == null) {
            LiveHoroscope.detectUserHomeDir();
        }
        File geonamesHomeDir = InstallGeonamesData.geonamesHomeDir;
        if (!geonamesHomeDir.exists())
            geonamesHomeDir.mkdirs();
        LiveHoroscope.checkReadWriteAccess(geonamesHomeDir);
    }

    /**
     * Resets both horoscopeDir and userHoroscopeDir to the same subfolder of the user home.
     * Calling it again therefore replaces a horoscope folder chosen in settings.
     */
    public static void detectHoroscopeDir() {
        if (LiveHoroscope.userHomeDir == null) {
            LiveHoroscope.detectUserHomeDir();
        }
        LiveHoroscope.horoscopeDir = new File(LiveHoroscope.userHomeDir, "Horoskoper");
        LiveHoroscope.userHoroscopeDir = LiveHoroscope.horoscopeDir;
        if (!LiveHoroscope.horoscopeDir.exists())
            LiveHoroscope.horoscopeDir.mkdirs();
        LiveHoroscope.checkReadWriteAccess(LiveHoroscope.horoscopeDir);
    }

    /**
     * Tries the candidate names in the listed order, and the first one that is an existing
     * directory under the user home wins. For example, if both the third and fourth names exist,
     * the third is chosen. If none exists, the user home itself is used. Only the chosen folder is
     * access-checked.
     */
    public static void detectApplicationDir() {
        if (LiveHoroscope.userHomeDir == null) {
            LiveHoroscope.detectUserHomeDir();
        }
        String[] downloadDirNames =
            new String[]{
                "Overførsler",
                "Hentede Filer",
                "Hentet",
                "Downloads"};
        for (String downloadDirName : downloadDirNames) {
            File downloadDir = new File(LiveHoroscope.userHomeDir, downloadDirName);
            if (!downloadDir.isDirectory()) {
                continue;
            }
            LiveHoroscope.applicationDir = downloadDir;
            LiveHoroscope.checkReadWriteAccess(LiveHoroscope.applicationDir);
            return;
        }
        LiveHoroscope.applicationDir = LiveHoroscope.userHomeDir;
        LiveHoroscope.checkReadWriteAccess(LiveHoroscope.applicationDir);
    }

    /**
     * Lazily constructs the frame, which builds and shows the whole window. After that it returns
     * the same instance.
     */
    public static LiveHoroscope getInstance() {
        if (theInstance == null) {
            theInstance = new LiveHoroscope();
        }
        return theInstance;
    }

    /**
     * Closing runs in two phases. First the user may save, discard or cancel; cancelling returns
     * early and the frame stays open. After super.dispose, resources are released, restore scripts
     * are written or deleted, and the process ends with System.exit, so nothing runs after this
     * method completes.
     */
    @Override
    public void dispose() {
        out("Dispose pre-check: close/save/auto-save modified documents; allow user to cancel dispose.");
        if(!doQuerySaveChanges()) {
            return;
        }
        super.dispose();
        out("Dispose post-check: dispose internal resources.");
        // Stops the timer thread, which would otherwise keep running.
        this.timer.cancel();
        // With the setting on, the current scripts are saved for the next start. Each write is
        // reported separately if it fails, so one failure does not prevent the others.
        if (this.settingsDoc.get().inputSettings.restoreScript) {
            try {
                this.mainPresentationScriptDoc.getContent().writeJson(this.restorePresentationScriptFile);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
            try {
                this.mainRadixScriptDoc.getContent().writeJson(this.restoreRadixScriptFile);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
            try {
                this.mainPredictionScriptDoc.getContent().writeJson(this.restorePredictionScriptFile);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        } else {
            // With the setting off, stale restore files are removed so a later start with the
            // setting turned back on does not load old scripts.
            if (this.restorePresentationScriptFile.exists()) {
                this.restorePresentationScriptFile.delete();
            }
            if (this.restoreRadixScriptFile.exists()) {
                this.restoreRadixScriptFile.delete();
            }
            if (this.restorePredictionScriptFile.exists()) {
                this.restorePredictionScriptFile.delete();
            }
        }
        // Shared services are shut down before the windows that might use them are closed.
        SwissEphemerisCalculator.dispose();
        DownloadDialog.shutdown();
        if (this.argusNfiDialog != null) {
            this.argusNfiDialog.dispose();
        }
        if (this.astroPilotCsvDialog != null) {
            this.astroPilotCsvDialog.dispose();
        }
        // Each listed action is fetched from the action map by class, cast, and disposed.
        Optional.of((AboutAction)this.actionMap.get(AboutAction.class)).ifPresent((AboutAction a) -> a.dispose());
        Optional.of((InfoSymbolListAction)this.actionMap.get(InfoSymbolListAction.class)).ifPresent((InfoSymbolListAction a) -> a.dispose());
        Optional.of((InfoRulerListAction)this.actionMap.get(InfoRulerListAction.class)).ifPresent((InfoRulerListAction a) -> a.dispose());
        Optional.of((InfoRayListAction)this.actionMap.get(InfoRayListAction.class)).ifPresent((InfoRayListAction a) -> a.dispose());
        Optional.of((TransitRadixListAction)this.actionMap.get(TransitRadixListAction.class)).ifPresent((TransitRadixListAction a) -> a.dispose());
        Optional.of((TransitIngressListAction)this.actionMap.get(TransitIngressListAction.class)).ifPresent((TransitIngressListAction a) -> a.dispose());
        Optional.of((StarListAction)this.actionMap.get(StarListAction.class)).ifPresent((StarListAction a) -> a.dispose());
        // Closes the frames other code registered in windowList.
        for (JFrame window:this.windowList) {
            window.dispose();
        }
        // After a short pause, prints every live thread. The array gets one extra slot beyond
        // activeCount, and enumerate returns how many were actually copied, which bounds the loop.
        try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
        int threadCount = Thread.activeCount()+1;
        Thread[] threadArray = new Thread[threadCount];
        threadCount = Thread.enumerate(threadArray);
        for(int i=0;i<threadCount;i++) {
            System.out.println(i+": "+threadArray[i]+": isAlive="+threadArray[i].isAlive());
        }
        // System.exit sits in finally, so the process ends with status 0 even when the pause is
        // interrupted.
        try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();} finally {System.exit(0);}
    }

    /**
     * Each static getter runs its detector on first use, so callers outside the frame, such as
     * main, get a resolved folder.
     */
    public static File getUserHomeDir() {
        if (LiveHoroscope.userHomeDir == null) {
            LiveHoroscope.detectUserHomeDir();
        }
        return LiveHoroscope.userHomeDir;
    }

    public static File getLiveHoroscopeHomeDir() {
        if (LiveHoroscope.liveHoroscopeHomeDir == null) {
            LiveHoroscope.detectLiveHoroscopeHomeDir();
        }
        return LiveHoroscope.liveHoroscopeHomeDir;
    }

    /**
     * Returns the static horoscope folder, which may already have been replaced by the settings
     * listener.
     */
    public static File getDefaultHoroscopeDir() {
        if (LiveHoroscope.horoscopeDir == null) {
            LiveHoroscope.detectHoroscopeDir();
        }
        return LiveHoroscope.horoscopeDir;
    }

    /**
     * Prefers the folder named in settings, built directly from the setting without the existence
     * or access checks the settings listener performs. Otherwise it falls back to the static
     * folder.
     */
    public File getHoroscopeDir() {
        if (this.getSettingsDocument().get().inputSettings.horoscopeDirectory != null) {
            return new File(this.getSettingsDocument().get().inputSettings.horoscopeDirectory);
        }
        return LiveHoroscope.horoscopeDir;
    }

    public static File getDefaultApplicationDir() {
        if (LiveHoroscope.applicationDir == null) {
            LiveHoroscope.detectApplicationDir();
        }
        return LiveHoroscope.applicationDir;
    }

    /**
     * Same preference rule as getHoroscopeDir, applied to the application folder.
     */
    public File getApplicationDir() {
        if (this.getSettingsDocument().get().inputSettings.applicationDirectory != null) {
            return new File(this.getSettingsDocument().get().inputSettings.applicationDirectory);
        }
        return LiveHoroscope.applicationDir;
    }

    public ResourceIconFactory getResourceIconFactory() {
        return resourceIconFactory;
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

    /**
     * Fills in the printer job's default page on first use and keeps it until setPageFormat
     * replaces it.
     */
    public PageFormat getPageFormat() {
        if (this.pageFormat == null) {
            this.pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }
        return this.pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    public RadixChartPrintable getRadixChartPrintable() { return this.radixChartPrintable; }

    public PredictionChartPrintable getPredictionChartPrintable() { return this.predictionChartPrintable; }

    public SynastryChartPrintable getSynastryChartPrintable() { return this.synastryChartPrintable; }

    public GroupPrintable getGroupPrintable() { return this.groupPrintable; }

    public McTimeLinePrintable getMcTimeLinePrintable() { return this.mcTimeLinePrintable; }

    public AcTimeLinePrintable getAcTimeLinePrintable() { return this.acTimeLinePrintable; }

    public ClassificationPrintable getClassificationPrintable() { return this.classificationPrintable; }

    public JFileChooser getJsonScriptFileChooser() {
        return this.jsonScriptFileChooser;
    }

    public JFileChooser getScriptFileChooser() {
        return this.scriptFileChooser;
    }

    public JFileChooser getInputFileChooser() {
        return this.inputFileChooser;
    }

    public JFileChooser getOutputFileChooser() {
        return this.outputFileChooser;
    }

    /**
     * Created lazily so the dialog exists only once it is needed. dispose closes it only if it was
     * made.
     */
    public ArgusNfiDialog getArgusNfiDialog() {
        if (this.argusNfiDialog == null) {
            this.argusNfiDialog = new ArgusNfiDialog();
        }
        return this.argusNfiDialog;
    }

    public AstroPilotCsvDialog getAstroPilotCsvDialog() {
        if (this.astroPilotCsvDialog == null) {
            this.astroPilotCsvDialog = new AstroPilotCsvDialog();
        }
        return this.astroPilotCsvDialog;
    }

    public GroupDataPanel getGroupDataPanel() {
        return this.groupDataPanel;
    }

    public MainTabbedPane getMainTabbedPane() {
        return this.mainTabbedPane;
    }

    public InputTabbedPane getInputTabbedPane() {
        return this.inputTabbedPane;
    }

    /**
     * Returns the list itself, so frames added by callers are the ones dispose closes.
     */
    public List<JFrame> getWindowList() {
        return windowList;
    }

    /**
     * Marks the current radix data as saved. Clearing the backup means the next change to the
     * radix data document counts as an edit, and the title loses its asterisk.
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
     * Returns false if the user cancels the save prompt. Otherwise it replaces the radix data with
     * a fresh chart for the current moment, named with the counter, and resets the prediction
     * data. clearSaveFile must come after setContent, because the listener marks the new content
     * modified.
     */
    public boolean newRadixData() {
        if(!doQuerySaveChanges()) {
            return false;
        }
        RadixData radixData = RadixData.now("Nyt Horoskop "+(this.newFileCounter++));
        this.mainRadixDataDoc.setContent(radixData);
        this.mainPredictionDataDoc.setContent(PredictionData.now("Hvad sker der lige nu?"));
        this.clearSaveFile();
        return true;
    }

    /**
     * Returns false if the save prompt is cancelled or the chosen file cannot be read. Cancelling
     * the file dialog returns true with nothing changed. The chooser is preselected with the file
     * the current data came from, if there is one.
     */
    public boolean openRadixData() {
        if(!doQuerySaveChanges()) {
            return false;
        }
        File oldRadixDataFile = this.mainRadixDataDoc.getContent().getRadixDataFile();
        if (oldRadixDataFile != null) {
            this.inputFileChooser.setSelectedFile(oldRadixDataFile);
        }
        this.inputFileChooser.setFileFilter(RADIX_DATA_FILE_FILTER);
        int returnValue = this.inputFileChooser.showOpenDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = this.inputFileChooser.getSelectedFile();
            RadixData radixData;
            try {
                // The loaded data is tagged with its source file, which is what later lets
                // saveRadixData write back to it without asking.
                radixData = RadixData.ofRadixDataFile(file).withRadixDataFile(file);
                this.mainRadixDataDoc.setContent(radixData);
                this.mainPredictionDataDoc.setContent(PredictionData.now("Hvad sker der lige nu?"));
                this.clearSaveFile();
            } catch (Exception ex) {
                // On failure the current documents are left untouched and the error text is shown
                // to the user.
                ex.printStackTrace();
                JOptionPane.showMessageDialog(
                    this,
                    "Radix Data Fil: "+file+" kan ikke åbnes.\r\n"+
                    "Årsag: "+ex.getMessage(),
                    "Åben Radix Data",
                    JOptionPane.ERROR_MESSAGE
                    );
                return false;
            }
        }
        return true;
    }

    /**
     * Data that did not come from a file, such as a new chart, goes through saveAsRadixData so the
     * user picks a location.
     */
    public boolean saveRadixData() {
        File radixDataFile = this.mainRadixDataDoc.getContent().getRadixDataFile();
        if (radixDataFile == null) {
            return saveAsRadixData();
        }
        return saveRadixData(radixDataFile);
    }

    /**
     * Writes the data as XML first. If the target differs from the data's recorded file, the data
     * is tagged with the new file and set back into the document. That triggers the listener and
     * marks it modified, so clearSaveFile must run afterwards. Any failure is reported, shown, and
     * returns false with the modified flag unchanged.
     */
    private boolean saveRadixData(File file) {
        RadixData radixData = this.mainRadixDataDoc.getContent();
        try {
            radixData.toXml(file);
            if (!file.equals(radixData.getRadixDataFile())) {
                radixData = radixData.withRadixDataFile(file);
                this.mainRadixDataDoc.setContent(radixData);
            }
            this.clearSaveFile();
            return true;
        } catch (Exception e) {
            ExceptionReporter.report(e);
            JOptionPane.showMessageDialog(
                    null,
                    "Fejl ved gem radixData fil. Årsag: "+e.getMessage(),
                    "Save Radix Data",
                    JOptionPane.ERROR_MESSAGE
                    );
            return false;
        }
    }


    /**
     * Proposes the chart name plus the radix data extension in the chooser's current folder. The
     * extension is enforced on the chosen name, and replacing an existing file needs a
     * confirmation. Returns false when the dialog or the confirmation is declined.
     */
    public boolean saveAsRadixData() {
        String name = this.mainRadixDataDoc.getContent().getName();
        this.inputFileChooser.setSelectedFile(
                new File(this.inputFileChooser.getCurrentDirectory(), name+".radixData")
                );
        this.inputFileChooser.setFileFilter(RADIX_DATA_FILE_FILTER);
        int returnValue = this.inputFileChooser.showSaveDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = this.inputFileChooser.getSelectedFile();
            file = setFileExtension(file, "radixData");
            if (file.exists()) {
                int option = JOptionPane.showConfirmDialog(
                    this,
                    "Radix Data Fil: "+file.getName()+" findes allerede.\r\n"+
                    "Ønsker du at erstatte indholdet?",
                    "Gem Radix Data",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                    );
                if (option != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
            return saveRadixData(file);
        }
        return false;
    }

    /**
     * Does nothing and returns false when the data has no file. After a confirmation it deletes
     * the file, clears the modified state so newRadixData does not prompt to save, and starts a
     * new chart.
     */
    public boolean deleteRadixData() {
        File radixDataFile = this.mainRadixDataDoc.getContent().getRadixDataFile();
        if (radixDataFile == null) {
            return false;
        }
        String fileName = radixDataFile.getName();
        int option = JOptionPane.showConfirmDialog(
            this,
            "Du er ved at slette horoskop '"+fileName+"'\r\n"+
            " permanent fra din computer.\r\n"+
            "Ønsker du at fortsætte?",
            "Sletning af Radix Data",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE
            );
        if (option != JOptionPane.YES_OPTION) {
            return false;
        }
        radixDataFile.delete();
        this.clearSaveFile();
        return this.newRadixData();
    }

    /**
     * Answers whether the caller may discard the current radix data. Unmodified data proceeds at
     * once. Yes proceeds only if saving succeeds, No proceeds without saving, and Cancel or
     * closing the dialog (the default branch) stops the caller.
     */
    public boolean doQuerySaveChanges() {
        if (this.isRadixDataModified()) {
            int response = JOptionPane.showConfirmDialog(
                this,
                "Radix Data er ændret.\r\nØnsker du at gemme ændringerne?",
                "Ændring i Radix Data",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE
                );
            switch(response) {
            case JOptionPane.CANCEL_OPTION:
                return false;
            case JOptionPane.YES_OPTION:
                if (!this.saveRadixData()) {
                    return false;
                }
                break;
            case JOptionPane.NO_OPTION:
                break;
            default:
                return false;
            }
        }
        return true;
    }

    /**
     * Works like openRadixData but for the synastry document, without a save prompt, because
     * synastry data is not tracked as modified. The prediction data is left alone here.
     */
    public boolean openSynastryRadixData() {
        File oldRadixDataFile = this.mainSynastryRadixDataDoc.getContent().getRadixDataFile();
        if (oldRadixDataFile != null) {
            this.inputFileChooser.setSelectedFile(oldRadixDataFile);
        }
        this.inputFileChooser.setFileFilter(RADIX_DATA_FILE_FILTER);
        int returnValue = this.inputFileChooser.showOpenDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = this.inputFileChooser.getSelectedFile();
            RadixData radixData;
            try {
                radixData = RadixData.ofRadixDataFile(file).withRadixDataFile(file);
                this.mainSynastryRadixDataDoc.setContent(radixData);
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(
                    this,
                    "Synastri Radix Data Fil: "+file+" kan ikke åbnes.\r\n"+
                    "Årsag: "+ex.getMessage(),
                    "Åben Synastri Radix Data",
                    JOptionPane.ERROR_MESSAGE
                    );
                return false;
            }
        }
        return true;
    }

    /**
     * Created on first request and reused afterwards.
     */
    public MultiChartFrame getMultiChartFrame() {
        if(this.multiChartFrame == null) {
            this.multiChartFrame = new MultiChartFrame();
        }
        return this.multiChartFrame;
    }

    /**
     * Looks the panel up by kind in the input tabs and casts it, so the panel registered for the
     * time-line kind must be a TimeLineDataPanel.
     */
    public Optional<TimeLineDataPanel> getTimeLineDataPanel() {
        if (this.inputTabbedPane.tabExists(InputPanelKind.timeLine)) {
            return Optional.of((TimeLineDataPanel)this.inputTabbedPane.getInputPanelByKind(InputPanelKind.timeLine));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Adds at most one time-line input tab, bound to the main radix data document.
     */
    public void createTimeLineInputTabIfNotExists() {
        if (this.getTimeLineDataPanel().isPresent()) {
            return;
        }
        TimeLineDataPanel timeLineDataPanel = new TimeLineDataPanel(this.mainRadixDataDoc);
        timeLineDataPanel.setBorder(BorderFactory.createEtchedBorder());
        this.inputTabbedPane.addTab(InputPanelKind.timeLine, timeLineDataPanel);
    }

    /**
     * Removes the time-line input tab only when none of the six time-line chart tabs remains open.
     * The panel is fetched before the tab is removed so it can be disposed afterwards; if the tab
     * is absent, the Optional is empty and nothing is disposed.
     */
    public void removeTimeLineInputTabIfExists() {
        boolean tabExists = false;
        MainTabbedPane pane = this.getMainTabbedPane();
        tabExists = tabExists || pane.tabExists(MainPanelKind.mcProgressiveTimeLine);
        tabExists = tabExists || pane.tabExists(MainPanelKind.mcRadixNaibodTimeLine);
        tabExists = tabExists || pane.tabExists(MainPanelKind.mcRadixTransitTimeLine);
        tabExists = tabExists || pane.tabExists(MainPanelKind.acProgressiveTimeLine);
        tabExists = tabExists || pane.tabExists(MainPanelKind.acRadixNaibodTimeLine);
        tabExists = tabExists || pane.tabExists(MainPanelKind.acRadixTransitTimeLine);
        if (!tabExists) {
            Optional<TimeLineDataPanel> timeLineOptional = this.getTimeLineDataPanel();
            this.inputTabbedPane.removeTab(InputPanelKind.timeLine);
            timeLineOptional.ifPresent((TimeLineDataPanel timeLine)->{timeLine.dispose();});
        }
    }

    /**
     * Rebuilds the constructor's base title and appends the radix name, with an asterisk before it
     * while modified. For example, new chart 1 edited gives "... - *Nyt Horoskop 1".
     */
    public void resetGuiTitle() {
        String baseTitle = APP_NAME+" "+APP_VERSION+" "+"(per "+APP_BUILD_DATE+")";
        RadixData radixData = this.mainRadixDataDoc.getContent();
        String radixName = radixData.getName();
        setTitle(baseTitle + " - " + (this.isRadixDataModified() ? "*" : "") + radixName);
    }

    /**
     * Returns the file unchanged when its name already ends with the extension text. Otherwise
     * everything from the first dot onward is replaced, or the extension is appended when there is
     * no dot: "chart" becomes "chart.radixData", and "a.b.c" becomes "a.radixData". The parent
     * folder is kept.
     */
    private File setFileExtension(File file, String extension) {
        if (file.getName().endsWith(extension)) {
            return file;
        }
        String name = file.getName();
        int index = name.indexOf(".");
        if(index < 0) {
            return new File(file.getParent(), name+"."+extension);
        } else {
            return new File(file.getParent(), name.substring(0, index+1)+extension);
        }
    }

    /**
     * Posts the argument loop to the Swing event thread. Each argument is logged; those starting
     * with a dash, or not naming an existing regular file, are passed over.
     */
    public void run(String[] args) {
        SwingUtilities.invokeLater(
            ()-> {
                for(String arg:args) {
                    System.out.println("Process command line argument: "+arg);
                    if (arg.startsWith("-")) {
                        continue;
                    }
                    File file = new File(arg);
                    if (!file.isFile()) {
                        continue;
                    }
                }
            }
            );
    }

    /**
     * Startup runs in order: folders, font sizes from settings, queued downloads of ephemeris and
     * geographic files, installing finished downloads, loading lookup tables, then building the
     * frame and an optional update check. Runtime exceptions are reported and rethrown so the
     * failure stays visible to the JVM.
     */
    public static void main(String[] args) {
        try {
            LiveHoroscope.detectUserHomeDir();
            LiveHoroscope.detectLiveHoroscopeHomeDir();
            LiveHoroscope.detectSwissEphemerisHomeDir();
            LiveHoroscope.detectGeonamesHomeDir();
            LiveHoroscope.detectHoroscopeDir();
            LiveHoroscope.detectApplicationDir();
            SettingsDocument settingsDocument = new SettingsDocument();
            XmlSettings.loadSettingsIfExists(settingsDocument);
            // The base font size is 12 points times the settings scale factor, and small fonts are
            // 2 points less. A scale factor of 2 gives Dialog at 24 and small fonts at 22. These
            // system properties are set before any window is built so the Metal and Mac
            // look-and-feel settings can use them.
            int size = 12 * settingsDocument.get().screenSettings.scaleFactor;
            System.out.format("LH: Settings Scale Factor: size=%s%n",size);
            System.setProperty("swing.plaf.metal.controlFont","Dialog-bold-"+size);
            System.setProperty("swing.plaf.metal.userFont","Dialog-"+size);
            System.setProperty("swing.plaf.metal.systemFont","Dialog-"+size);
            System.setProperty("swing.plaf.metal.smallFont","Dialog-"+(size-2));
            System.setProperty("swing.plaf.mac.controlFont","Dialog-bold-"+size);
            System.setProperty("swing.plaf.mac.userFont","Dialog-"+size);
            System.setProperty("swing.plaf.mac.systemFont","Dialog-"+size);
            System.setProperty("swing.plaf.mac.smallFont","Dialog-"+(size-2));
            // The shared download dialog is told to ignore files already downloaded, so repeated
            // starts do not refetch them.
            DownloadDialog swissDownloadDialog = DownloadDialog.getInstance();
            swissDownloadDialog.setIgnoreAlreadyDownloaded(true);
            File swissEphemerisDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
            if (!swissEphemerisDir.exists())
                swissEphemerisDir.mkdirs();
            // Each file is queued with the ephemeris folder as target. A malformed URL jumps to
            // the catch, so entries after it in this block are not queued and the dialog is not
            // shown.
            String swissUrlPrefix = "http://www.astro.com/ftp/swisseph/";
            try {
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/seas_00.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/seas_06.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/seas_12.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/seas_18.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/semo_00.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/semo_06.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/semo_12.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/semo_18.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/seorbel.txt"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/sepl_00.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/sepl_06.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/sepl_12.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/sepl_18.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/sefstars.txt"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast136/s136108.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast136/s136108s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast136/s136199s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast136/s136199.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast136/s136472s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast136/s136472.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast999/s999036s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast999/s999036.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/seasnam.txt"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast0/se00010.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast90/se90377s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast90/se90377.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast225/s225088s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast225/s225088.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast50/se50000s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast50/se50000.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast90/se90482s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast90/se90482.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast20/se20000s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast20/se20000.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast0/se00016s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast0/se00016.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/ast0/se00433s.se1"), swissEphemerisDir);
                swissDownloadDialog.addDownload(new URL(swissUrlPrefix+"/ephe/longfiles/ast0/se00433.se1"), swissEphemerisDir);
                swissDownloadDialog.showDownload();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // getInstance is called again, so the geographic files go through the same shared
            // download dialog, into the geographic data folder.
            DownloadDialog geonamesDownloadDialog = DownloadDialog.getInstance();
            geonamesDownloadDialog.setIgnoreAlreadyDownloaded(true);
            File geonamesDir = InstallGeonamesData.geonamesHomeDir;
            if (!geonamesDir.exists())
                geonamesDir.mkdirs();
            String lhdUrlPrefix = "http://author.example/liveHoroscope";
            String geonamesUrlPrefix = "http://download.geonames.org/export/dump";
            try {
                geonamesDownloadDialog.addDownload(new URL(lhdUrlPrefix+"/countryRegions.txt"), geonamesDir);
                geonamesDownloadDialog.addDownload(new URL(geonamesUrlPrefix+"/admin1CodesASCII.txt"), geonamesDir);
                geonamesDownloadDialog.addDownload(new URL(geonamesUrlPrefix+"/admin2Codes.txt"), geonamesDir);
                geonamesDownloadDialog.addDownload(new URL(geonamesUrlPrefix+"/countryInfo.txt"), geonamesDir);
                geonamesDownloadDialog.addDownload(new URL(geonamesUrlPrefix+"/DK.zip"), geonamesDir);
                geonamesDownloadDialog.showDownload();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Swaps each finished download into its install location. The current file is first
            // renamed with a _moved suffix, so "x.txt" becomes "x.txt_moved". Then the download is
            // renamed into place. If that rename fails, the old file is renamed back. The backup
            // is deleted only after a successful swap.
            try {
                DownloadDirectory downloadDirectory = new DownloadDirectory();
                for (DownloadDirectory.Entry entry:downloadDirectory.requiredIterables) {
                    if (!entry.downloadFile.exists()) {
                        continue;
                    }
                    // Keep the installed file aside until the downloaded file has replaced it
                    File movedFile = null;
                    if (entry.installFile.exists()) {
                        movedFile = new File(entry.installFile.getParentFile(), entry.installFile.getName()+"_moved");
                        // If the installed file cannot be moved aside, the entry is skipped and
                        // both files stay as they are.
                        if (!entry.installFile.renameTo(movedFile)) {
                            continue;
                        }
                    }
                    if(!entry.downloadFile.renameTo(entry.installFile)) {
                        if (movedFile != null) {
                            movedFile.renameTo(entry.installFile);
                        }
                        continue;
                    }
                    if (movedFile != null && movedFile.exists()) {
                        movedFile.delete();
                    }
                }
            } catch (IOException e) {
                ExceptionReporter.report(e);
                e.printStackTrace();
            }
            // Missing or unreadable lookup tables are reported in a dialog, but startup continues
            // without them. Each table is loaded separately.
            try {
                Admin1Info.load();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Unable to load Country Division (Admin1) Codes", "Country Division (Admin1) error", JOptionPane.ERROR_MESSAGE);
            }
            try {
                Admin2Info.load();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Unable to load Country Subdivision (Admin2) Codes", "Country Subdivision (Admin2) error", JOptionPane.ERROR_MESSAGE);
            }
            // Created here so it is ready before the frame is built.
            CountryNameFinder.getInstance();
            // Settings are read again and the same font properties are derived from them right
            // before the frame is created.
            SettingsDocument document = new SettingsDocument();
            XmlSettings.loadSettingsIfExists(document);
            int size2 = 12 * document.get().screenSettings.scaleFactor;
            System.setProperty("swing.plaf.metal.controlFont","Dialog-bold-"+size2);
            System.setProperty("swing.plaf.metal.userFont","Dialog-"+size2);
            System.setProperty("swing.plaf.metal.systemFont","Dialog-"+size2);
            System.setProperty("swing.plaf.metal.smallFont","Dialog-"+(size2-2));
            System.setProperty("swing.plaf.mac.controlFont","Dialog-bold-"+size2);
            System.setProperty("swing.plaf.mac.userFont","Dialog-"+size2);
            System.setProperty("swing.plaf.mac.systemFont","Dialog-"+size2);
            System.setProperty("swing.plaf.mac.smallFont","Dialog-"+(size2-2));
            // getInstance constructs and shows the frame on the calling thread, then run queues
            // argument handling on the event thread.
            LiveHoroscope.getInstance().run(args);
            // Checked only when the named boolean setting is on. The dialog just points the user
            // to the menu entry and starts no download.
            if(LiveHoroscope.getInstance().getSettingsDocument().getBoolProperty("houseSystem.autoCheckUpload")) {
                if (InstallLiveHoroscopeJar.isLiveHoroscopeJarDownloadUpdated()) {
                    JOptionPane.showMessageDialog(null,
                        "Der uploadet en nyere udgave af Live Horoscope.\r\n"+
                        "Den kan downloades fra menu:\r\n"+
                        "    Hjælp > Download seneste udgave af Live Horoscope",
                        "Updated Live Horoscope ready",
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
            System.out.format("Leave main()%n");
        } catch (RuntimeException e) {
            ExceptionReporter.report(e);
            throw e;
        }
    }

    /**
     * Throws a RuntimeException with the folder in its message, checking read access first and
     * then write access. Callers either let it propagate or catch it and show a warning.
     */
    private static void checkReadWriteAccess(File dir) {
        if (!dir.canRead()) {
            throw new RuntimeException("Ingen læse adgang til mappe: "+dir);
        }
        if(!dir.canWrite()) {
            throw new RuntimeException("Ingen skrive adgang til mappe: "+dir);
        }
    }

    /**
     * Replaces every UIManager default whose current value is a FontUIResource with the given
     * font, leaving other kinds of defaults unchanged. The instanceof test already excludes null
     * values.
     */
    public static void setUIFont(FontUIResource f){
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value != null && value instanceof javax.swing.plaf.FontUIResource) {
                UIManager.put(key, f);
            }
        }
    }

    /**
     * Always true, so message output from this frame is never suppressed.
     */
    @Override
    public boolean messageEnabled() {return true;}

    /**
     * Static variant for code without an instance. It always prefixes with this class's name.
     */
    protected static void _out(String format, Object... args) {
        System.out.println(LiveHoroscope.class.getName()+": "+String.format(format, args));
    }
    /**
     * Uses the runtime class name as prefix, so a subclass's messages show the subclass name.
     */
    protected void out(String format, Object... args) {
        System.out.println(this.getClass().getName()+": "+String.format(format, args));
    }

}
