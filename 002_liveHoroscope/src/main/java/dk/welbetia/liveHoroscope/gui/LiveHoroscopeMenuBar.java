/*
 * Builds the application's main menu bar from a shared map of actions, looked up by action class.
 * The constructor does all the work: it creates twelve menus, adds them left to right in the order
 * they are created below, and fills each one top to bottom by fetching one entry per action class
 * and passing it to JMenu.add. Separators split each menu into groups of related commands. The map
 * is only read while the bar is built and is not kept, so every class asked for here should
 * already be registered, and the menu layout does not change afterwards.
 */
package dk.welbetia.liveHoroscope.gui;

import dk.welbetia.liveHoroscope.gui.action.analysis.FiveYearForecastRayBarsAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.FiveYearPredictionAspectBarsAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.OneYearForecastRayBarsAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.OneYearPredictionAspectBarsAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.ReadingGeneratorAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.StarListAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.TransitRadixListAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonForecastAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSignAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSignSoulSpiritAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSoulAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSoulSpiritAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiSynastryAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiSynastryRadixSoulAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiSynastryRadixSoulSpiritAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiSynatryPredictionAction;
import dk.welbetia.liveHoroscope.gui.action.file.DeleteRadixDataAction;
import dk.welbetia.liveHoroscope.gui.action.file.ExitAction;
import dk.welbetia.liveHoroscope.gui.action.file.ImportArgusDataAction;
import dk.welbetia.liveHoroscope.gui.action.file.ImportAstroPilotDataAction;
import dk.welbetia.liveHoroscope.gui.action.file.NewRadixAction;
import dk.welbetia.liveHoroscope.gui.action.file.OpenRadixDataAction;
import dk.welbetia.liveHoroscope.gui.action.file.SaveAsRadixDataAction;
import dk.welbetia.liveHoroscope.gui.action.file.SaveRadixDataAction;
import dk.welbetia.liveHoroscope.gui.action.group.GroupAddRadixAction;
import dk.welbetia.liveHoroscope.gui.action.group.GroupClearSelectionAction;
import dk.welbetia.liveHoroscope.gui.action.group.GroupRemoveRadixAction;
import dk.welbetia.liveHoroscope.gui.action.group.GroupSetColorAction;
import dk.welbetia.liveHoroscope.gui.action.group.NewGroupAction;
import dk.welbetia.liveHoroscope.gui.action.group.OpenGroupDataAction;
import dk.welbetia.liveHoroscope.gui.action.group.SaveAsGroupDataAction;
import dk.welbetia.liveHoroscope.gui.action.help.AboutAction;
import dk.welbetia.liveHoroscope.gui.action.help.DownloadBetaJarAction;
import dk.welbetia.liveHoroscope.gui.action.help.DownloadJarAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoChangeLogAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoColorListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoExceptionLogAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRayListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRaysHoroscopeAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoReportLogAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRulerListAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoRulersHoroscopeAction;
import dk.welbetia.liveHoroscope.gui.action.help.InfoSymbolListAction;
import dk.welbetia.liveHoroscope.gui.action.help.JavaAction;
import dk.welbetia.liveHoroscope.gui.action.help.NewDownloadBetaJarAction;
import dk.welbetia.liveHoroscope.gui.action.help.NewDownloadJarAction;
import dk.welbetia.liveHoroscope.gui.action.help.UpdateGeonamesAction;
import dk.welbetia.liveHoroscope.gui.action.image.SaveAcTimeLineChartAction;
import dk.welbetia.liveHoroscope.gui.action.image.SaveClassificationChartAction;
import dk.welbetia.liveHoroscope.gui.action.image.SaveGroupDrawingAction;
import dk.welbetia.liveHoroscope.gui.action.image.SaveMcTimeLineChartAction;
import dk.welbetia.liveHoroscope.gui.action.image.SavePredictionChartAction;
import dk.welbetia.liveHoroscope.gui.action.image.SaveRadixChartAction;
import dk.welbetia.liveHoroscope.gui.action.image.SaveSynastryChartAction;
import dk.welbetia.liveHoroscope.gui.action.panel.AcProgressTimeLinePanelAction;
import dk.welbetia.liveHoroscope.gui.action.panel.ClassificationPanelAction;
import dk.welbetia.liveHoroscope.gui.action.panel.GroupPanelAction;
import dk.welbetia.liveHoroscope.gui.action.panel.HoroscopePanelAction;
import dk.welbetia.liveHoroscope.gui.action.panel.McProgressTimeLinePanelAction;
import dk.welbetia.liveHoroscope.gui.action.panel.SynastryPanelAction;
import dk.welbetia.liveHoroscope.gui.action.print.PageSetupAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintAcTimeLineChartAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintClassificationChartAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintGroupChartAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintMcTimeLineChartAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintPredictionChartAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintRadixChartAction;
import dk.welbetia.liveHoroscope.gui.action.print.PrintSynastryChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingPredictionPersonChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingPredictionSignHouseChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingPredictionSoulChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingPredictionSpiritChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingRadixPersonChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingRadixSignHouseChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingRadixSoulChartAction;
import dk.welbetia.liveHoroscope.gui.action.quick.QuickSettingRadixSpiritChartAction;
import dk.welbetia.liveHoroscope.gui.action.settings.EditSettingsApplicationAction;
import dk.welbetia.liveHoroscope.gui.action.settings.EditSettingsPredictionScriptAction;
import dk.welbetia.liveHoroscope.gui.action.settings.EditSettingsPresentationScriptAction;
import dk.welbetia.liveHoroscope.gui.action.settings.EditSettingsRadixScriptAction;
import dk.welbetia.liveHoroscope.gui.action.settings.ResetSettingsAction;
import dk.welbetia.liveHoroscope.gui.action.settings.SaveSettingsAction;
import dk.welbetia.liveHoroscope.gui.action.transit.FindTransitTimeAction;
import dk.welbetia.liveHoroscope.gui.action.transit.FiveYearTransitOverviewAction;
import dk.welbetia.liveHoroscope.gui.action.transit.OneYearTransitOverviewAction;
import dk.welbetia.liveHoroscope.gui.action.transit.PlanetPositionsAction;
import dk.welbetia.liveHoroscope.gui.action.transit.StationaryPositionsAction;
import dk.welbetia.liveHoroscope.gui.action.transit.TransitIngressListAction;
import dk.welbetia.liveHoroscope.gui.action.transit.TransitMeetingAction;
import dk.welbetia.liveHoroscope.gui.action.window.CreateWindowAction;
import dk.welbetia.liveHoroscope.gui.action.window.ViewWindowAction;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Adds no fields or methods beyond its constructor, so once built the bar behaves exactly like a
 * plain JMenuBar and can be installed on a frame as is.
 */
public class LiveHoroscopeMenuBar extends JMenuBar{
	/**
	 * JMenuBar is Serializable through its Swing superclasses, and a fixed id keeps the serialized
	 * form's version check stable when this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each entry is looked up by its class rather than created here. When the entries are Swing
	 * Actions, the same instance can also drive buttons elsewhere, and enabling, disabling or
	 * renaming it updates this menu item too.
	 */
	public LiveHoroscopeMenuBar(final LiveHoroscopeActionMap actionMap) {
		super();
		
		// Menu titles are fixed Danish literals, not read from resources, so changing the
		// interface language means editing these strings.
		final JMenu fileMenu = new JMenu("Filer");
		
		// The position of each menu on the bar is set by the order of these add calls on the bar,
		// not by when the menu is filled, so moving a menu means moving its add call.
		add(fileMenu);
		fileMenu.add(actionMap.get(NewRadixAction.class));
		fileMenu.add(actionMap.get(OpenRadixDataAction.class));
		fileMenu.add(actionMap.get(SaveRadixDataAction.class));
		fileMenu.add(actionMap.get(SaveAsRadixDataAction.class));	
		// The separator keeps the four create, open and save commands together and sets delete
		// apart, so it is not picked by mistake next to save.
		fileMenu.addSeparator();
		fileMenu.add(actionMap.get(DeleteRadixDataAction.class));
		fileMenu.addSeparator();
		// The two imports from outside data formats form their own group between delete and exit.
		fileMenu.add(actionMap.get(ImportArgusDataAction.class));
		fileMenu.add(actionMap.get(ImportAstroPilotDataAction.class));
		fileMenu.addSeparator();
		// Exit is last, below its own separator, so it ends the first menu.
		fileMenu.add(actionMap.get(ExitAction.class));
		
		final JMenu imageMenu = new JMenu("Tegning");
		add(imageMenu);
		imageMenu.addSeparator();
		// The seven chart kinds are listed in the same order as in the print menu below, so saving
		// and printing a given chart sit at matching places; keep both lists in step when adding a
		// chart kind.
		imageMenu.add(actionMap.get(SaveRadixChartAction.class));
		imageMenu.add(actionMap.get(SavePredictionChartAction.class));
		imageMenu.add(actionMap.get(SaveMcTimeLineChartAction.class));
		imageMenu.add(actionMap.get(SaveAcTimeLineChartAction.class));
		imageMenu.add(actionMap.get(SaveSynastryChartAction.class));
		imageMenu.add(actionMap.get(SaveClassificationChartAction.class));
		imageMenu.add(actionMap.get(SaveGroupDrawingAction.class));
		
		final JMenu printMenu = new JMenu("Udskriv");
		add(printMenu);
		// Page setup comes first, ahead of the seven print commands, which mirror the save order
		// of the drawing menu.
		printMenu.add(actionMap.get(PageSetupAction.class));
		printMenu.add(actionMap.get(PrintRadixChartAction.class));
		printMenu.add(actionMap.get(PrintPredictionChartAction.class));
		printMenu.add(actionMap.get(PrintMcTimeLineChartAction.class));
		printMenu.add(actionMap.get(PrintAcTimeLineChartAction.class));
		printMenu.add(actionMap.get(PrintSynastryChartAction.class));
		printMenu.add(actionMap.get(PrintClassificationChartAction.class));
		printMenu.add(actionMap.get(PrintGroupChartAction.class));
		
		final JMenu settingsMenu = new JMenu("Indstillinger");
		add(settingsMenu);
		// The application-wide settings editor is separated from the three script editors that
		// follow it.
		settingsMenu.add(actionMap.get(EditSettingsApplicationAction.class));
		settingsMenu.addSeparator();
		settingsMenu.add(actionMap.get(EditSettingsPresentationScriptAction.class));
		settingsMenu.add(actionMap.get(EditSettingsRadixScriptAction.class));
		settingsMenu.add(actionMap.get(EditSettingsPredictionScriptAction.class));
		settingsMenu.addSeparator();
		// Saving and resetting settings form the last group, after all the editors they act on.
		settingsMenu.add(actionMap.get(SaveSettingsAction.class));
		settingsMenu.add(actionMap.get(ResetSettingsAction.class));

		final JMenu quickMenu = new JMenu("Kvikvalg");
		add(quickMenu);
		// Two mirrored blocks of four follow: person, sign and house, soul and spirit, first for
		// the radix chart and then, after the separator, for the prediction chart; keep both
		// blocks parallel when adding or reordering a kind.
		quickMenu.add(actionMap.get(QuickSettingRadixPersonChartAction.class));
		quickMenu.add(actionMap.get(QuickSettingRadixSignHouseChartAction.class));
		quickMenu.add(actionMap.get(QuickSettingRadixSoulChartAction.class));
		quickMenu.add(actionMap.get(QuickSettingRadixSpiritChartAction.class));
		quickMenu.addSeparator();
		quickMenu.add(actionMap.get(QuickSettingPredictionPersonChartAction.class));
		quickMenu.add(actionMap.get(QuickSettingPredictionSignHouseChartAction.class));
		quickMenu.add(actionMap.get(QuickSettingPredictionSoulChartAction.class));
		quickMenu.add(actionMap.get(QuickSettingPredictionSpiritChartAction.class));

		final JMenu panelMenu = new JMenu("Panel");
		add(panelMenu);
		
		// The first five panels follow the same order as the timeline, synastry, classification
		// and group charts in the save and print menus; the horoscope panel stands alone below the
		// separator.
		panelMenu.add(actionMap.get(McProgressTimeLinePanelAction.class));
		panelMenu.add(actionMap.get(AcProgressTimeLinePanelAction.class));
		panelMenu.add(actionMap.get(SynastryPanelAction.class));
		panelMenu.add(actionMap.get(ClassificationPanelAction.class));
		panelMenu.add(actionMap.get(GroupPanelAction.class));
		panelMenu.addSeparator();
		panelMenu.add(actionMap.get(HoroscopePanelAction.class));

		// The Unicode escape keeps this source file plain ASCII, so the menu title comes out the
		// same whatever encoding the compiler reads the file with.
		final JMenu canvasMenu = new JMenu("L\u00e6rred");
		add(canvasMenu);
		
		// The forecast canvas stands alone at the top, followed by four multi-person canvases and
		// then four multi-synastry canvases, each group behind its own separator.
		canvasMenu.add(actionMap.get(MultiPersonForecastAction.class));
		canvasMenu.addSeparator();		
		canvasMenu.add(actionMap.get(MultiPersonSignAction.class));
		canvasMenu.add(actionMap.get(MultiPersonSoulAction.class));
		canvasMenu.add(actionMap.get(MultiPersonSoulSpiritAction.class));
		canvasMenu.add(actionMap.get(MultiPersonSignSoulSpiritAction.class));
		canvasMenu.addSeparator();
		canvasMenu.add(actionMap.get(MultiSynastryAction.class));
		canvasMenu.add(actionMap.get(MultiSynastryRadixSoulAction.class));
		canvasMenu.add(actionMap.get(MultiSynastryRadixSoulSpiritAction.class));
		canvasMenu.add(actionMap.get(MultiSynatryPredictionAction.class));
		
		final JMenu windowMenu = new JMenu("Vindue");
		add(windowMenu);
		// Only two window commands exist, so this menu has no separators.
		windowMenu.add(actionMap.get(CreateWindowAction.class));
		windowMenu.add(actionMap.get(ViewWindowAction.class));

		final JMenu groupMenu = new JMenu("Gruppe");
		add(groupMenu);

		// Three groups: create, open and save-as for group data; adding and removing a radix in
		// the group; then clearing the selection and setting a color.
		groupMenu.add(actionMap.get(NewGroupAction.class));
		groupMenu.add(actionMap.get(OpenGroupDataAction.class));
		groupMenu.add(actionMap.get(SaveAsGroupDataAction.class));	
		groupMenu.addSeparator();
		groupMenu.add(actionMap.get(GroupAddRadixAction.class));
		groupMenu.add(actionMap.get(GroupRemoveRadixAction.class));
		groupMenu.addSeparator();
		groupMenu.add(actionMap.get(GroupClearSelectionAction.class));
		groupMenu.add(actionMap.get(GroupSetColorAction.class));

		final JMenu analysisMenu = new JMenu("Analyse");
		add(analysisMenu);

		// Aspect bars come as a one-year and a five-year pair, and the ray bars below repeat that
		// pattern, so the shorter span is always listed first.
		analysisMenu.add(actionMap.get(OneYearPredictionAspectBarsAction.class));
		analysisMenu.add(actionMap.get(FiveYearPredictionAspectBarsAction.class));

		analysisMenu.addSeparator();

		analysisMenu.add(actionMap.get(OneYearForecastRayBarsAction.class));
		analysisMenu.add(actionMap.get(FiveYearForecastRayBarsAction.class));

		analysisMenu.addSeparator();

		// The transit-to-radix list sits alone between separators, apart from both bar pairs.
		analysisMenu.add(actionMap.get(TransitRadixListAction.class));
		
		analysisMenu.addSeparator();
		
		// The star list and the reading generator close the analysis menu as a final group.
		analysisMenu.add(actionMap.get(StarListAction.class));
		analysisMenu.add(actionMap.get(ReadingGeneratorAction.class));
		
		final JMenu transitMenu = new JMenu("Transit");
		add(transitMenu);
		// The transit overviews follow the same one-year then five-year pairing as the analysis
		// menu.
		transitMenu.add(actionMap.get(OneYearTransitOverviewAction.class));
		transitMenu.add(actionMap.get(FiveYearTransitOverviewAction.class));		
		transitMenu.addSeparator();
		// The ingress list stands alone between separators.
		transitMenu.add(actionMap.get(TransitIngressListAction.class));
		transitMenu.addSeparator();
		// Four lookup tools close the menu: planet positions, stationary positions, finding a
		// transit time and transit meetings.
		transitMenu.add(actionMap.get(PlanetPositionsAction.class));
		transitMenu.add(actionMap.get(StationaryPositionsAction.class));
		transitMenu.add(actionMap.get(FindTransitTimeAction.class));
		transitMenu.add(actionMap.get(TransitMeetingAction.class));
		
		// The same Unicode escape as in the canvas title keeps this file ASCII-only.
		final JMenu helpMenu = new JMenu("Hj\u00e6lp");
		add(helpMenu);
		
		// The about entry leads, followed by the reference lists and the rulers and rays
		// horoscopes, which are paired with their matching lists.
		helpMenu.add(actionMap.get(AboutAction.class));
		helpMenu.add(actionMap.get(InfoSymbolListAction.class));
		helpMenu.add(actionMap.get(InfoColorListAction.class));	
		helpMenu.add(actionMap.get(InfoRulerListAction.class));	
		helpMenu.add(actionMap.get(InfoRulersHoroscopeAction.class));	
		helpMenu.add(actionMap.get(InfoRayListAction.class));
		helpMenu.add(actionMap.get(InfoRaysHoroscopeAction.class));			
		helpMenu.addSeparator();
		// Download and the three log viewers form one group after the reference entries.
		helpMenu.add(actionMap.get(DownloadJarAction.class));
		helpMenu.add(actionMap.get(InfoChangeLogAction.class));
		helpMenu.add(actionMap.get(InfoReportLogAction.class));
		helpMenu.add(actionMap.get(InfoExceptionLogAction.class));
		helpMenu.addSeparator();
		// The geonames update is kept alone between separators so it is not mixed with the
		// download entries around it.
		helpMenu.add(actionMap.get(UpdateGeonamesAction.class));
		helpMenu.addSeparator();
		// The beta download and the Java entry share a group, ahead of the two newer download
		// entries at the very bottom.
		helpMenu.add(actionMap.get(DownloadBetaJarAction.class));
		helpMenu.add(actionMap.get(JavaAction.class));
		helpMenu.addSeparator();
		// These two download entries end the help menu, after its last separator.
		helpMenu.add(actionMap.get(NewDownloadJarAction.class));
		helpMenu.add(actionMap.get(NewDownloadBetaJarAction.class));
	}
}
