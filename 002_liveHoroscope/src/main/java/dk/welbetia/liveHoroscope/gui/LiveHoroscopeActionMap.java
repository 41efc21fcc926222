/*
 * Builds the application's single table of Swing actions: the constructor creates each action with
 * the shared LiveHoroscope instance and files it under the value of its Action.NAME property.
 * Callers can then fetch an action either by that name through the inherited ActionMap lookup, or
 * by its concrete class through get(Class), which scans the stored entries. Every registration
 * goes through the private add helper, so the name each action reports for itself is the only key
 * it can be found under by name.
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
import dk.welbetia.liveHoroscope.gui.action.panel.ConfiguredChartPanelAction;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Extends ActionMap so that menus and key bindings can keep using name-based lookup, while the
 * added class-based get lets code ask for an action without knowing its display name.
 */
public class LiveHoroscopeActionMap extends ActionMap
{
    /**
     * Set explicitly because ActionMap is Serializable; the value only matters if instances of
     * this map are serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every action receives the same application reference, so they all work against one shared
     * application object, which must already exist when this map is built.
     */
    public LiveHoroscopeActionMap(LiveHoroscope horoscopeApplication) {
        super();
        // Entries are grouped by the sub-package of their action class. The order does not affect
        // lookup, except that when two actions report the same name, the one added later replaces
        // the earlier entry.
        add(new NewRadixAction(horoscopeApplication));
        add(new OpenRadixDataAction(horoscopeApplication));
        add(new SaveRadixDataAction(horoscopeApplication));
        add(new SaveAsRadixDataAction(horoscopeApplication));
        add(new DeleteRadixDataAction(horoscopeApplication));
        add(new ImportArgusDataAction(horoscopeApplication));
        add(new ImportAstroPilotDataAction(horoscopeApplication));

        add(new ExitAction(horoscopeApplication));

        // Image-saving actions from the image package, one for each chart or drawing kind.
        add(new SaveRadixChartAction(horoscopeApplication));
        add(new SavePredictionChartAction(horoscopeApplication));
        add(new SaveSynastryChartAction(horoscopeApplication));
        add(new SaveGroupDrawingAction(horoscopeApplication));
        add(new SaveMcTimeLineChartAction(horoscopeApplication));
        add(new SaveAcTimeLineChartAction(horoscopeApplication));
        add(new SaveClassificationChartAction(horoscopeApplication));

        // The page setup action is registered together with the print actions from the print
        // package.
        add(new PageSetupAction(horoscopeApplication));
        add(new PrintRadixChartAction(horoscopeApplication));
        add(new PrintPredictionChartAction(horoscopeApplication));
        add(new PrintSynastryChartAction(horoscopeApplication));
        add(new PrintGroupChartAction(horoscopeApplication));
        add(new PrintMcTimeLineChartAction(horoscopeApplication));
        add(new PrintAcTimeLineChartAction(horoscopeApplication));
        add(new PrintClassificationChartAction(horoscopeApplication));

        // Settings actions from the settings package, covering the application settings, the three
        // script settings, saving and resetting.
        add(new EditSettingsApplicationAction(horoscopeApplication));
        add(new EditSettingsPresentationScriptAction(horoscopeApplication));
        add(new EditSettingsRadixScriptAction(horoscopeApplication));
        add(new EditSettingsPredictionScriptAction(horoscopeApplication));
        add(new SaveSettingsAction(horoscopeApplication));
        add(new ResetSettingsAction(horoscopeApplication));

        // Quick settings come in two sets of four, one set for radix charts and one for prediction
        // charts, each with person, sign/house, soul and spirit variants.
        add(new QuickSettingRadixPersonChartAction(horoscopeApplication));
        add(new QuickSettingRadixSignHouseChartAction(horoscopeApplication));
        add(new QuickSettingRadixSoulChartAction(horoscopeApplication));
        add(new QuickSettingRadixSpiritChartAction(horoscopeApplication));
        add(new QuickSettingPredictionPersonChartAction(horoscopeApplication));
        add(new QuickSettingPredictionSignHouseChartAction(horoscopeApplication));
        add(new QuickSettingPredictionSoulChartAction(horoscopeApplication));
        add(new QuickSettingPredictionSpiritChartAction(horoscopeApplication));

        // Actions from the panel package, one for each panel kind.
        add(new SynastryPanelAction(horoscopeApplication));
        add(new ClassificationPanelAction(horoscopeApplication));
        add(new ConfiguredChartPanelAction(horoscopeApplication));
        add(new HoroscopePanelAction(horoscopeApplication));
        add(new McProgressTimeLinePanelAction(horoscopeApplication));
        add(new AcProgressTimeLinePanelAction(horoscopeApplication));
        add(new GroupPanelAction(horoscopeApplication));

        // Actions from the canvas package; the two window-package actions follow at the end of
        // this block.
        add(new MultiPersonForecastAction(horoscopeApplication));
        add(new MultiPersonSignAction(horoscopeApplication));
        add(new MultiPersonSoulAction(horoscopeApplication));
        add(new MultiPersonSoulSpiritAction(horoscopeApplication));
        add(new MultiPersonSignSoulSpiritAction(horoscopeApplication));
        add(new MultiSynastryAction(horoscopeApplication));
        add(new MultiSynatryPredictionAction(horoscopeApplication));
        add(new MultiSynastryRadixSoulAction(horoscopeApplication));
        add(new MultiSynastryRadixSoulSpiritAction(horoscopeApplication));
        add(new CreateWindowAction(horoscopeApplication));
        add(new ViewWindowAction(horoscopeApplication));

        // Group-handling actions from the group package.
        add(new NewGroupAction(horoscopeApplication));
        add(new OpenGroupDataAction(horoscopeApplication));
        add(new SaveAsGroupDataAction(horoscopeApplication));
        add(new GroupAddRadixAction(horoscopeApplication));
        add(new GroupRemoveRadixAction(horoscopeApplication));
        add(new GroupSetColorAction(horoscopeApplication));
        add(new GroupClearSelectionAction(horoscopeApplication));

        // Actions from the analysis package; from OneYearTransitOverviewAction on, the rest of
        // this block comes from the transit package.
        add(new OneYearPredictionAspectBarsAction(horoscopeApplication));
        add(new FiveYearPredictionAspectBarsAction(horoscopeApplication));
        add(new TransitRadixListAction(horoscopeApplication));
        add(new StarListAction(horoscopeApplication));
        add(new ReadingGeneratorAction(horoscopeApplication));
        add(new OneYearForecastRayBarsAction(horoscopeApplication));
        add(new FiveYearForecastRayBarsAction(horoscopeApplication));
        add(new OneYearTransitOverviewAction(horoscopeApplication));
        add(new FiveYearTransitOverviewAction(horoscopeApplication));
        add(new TransitIngressListAction(horoscopeApplication));
        add(new PlanetPositionsAction(horoscopeApplication));
        add(new StationaryPositionsAction(horoscopeApplication));
        add(new FindTransitTimeAction(horoscopeApplication));
        add(new TransitMeetingAction(horoscopeApplication));

        // Actions from the help package.
        add(new AboutAction(horoscopeApplication));
        add(new InfoSymbolListAction(horoscopeApplication));
        add(new InfoColorListAction(horoscopeApplication));
        add(new InfoRulerListAction(horoscopeApplication));
        add(new InfoRulerListAction(horoscopeApplication));
        add(new InfoRulersHoroscopeAction(horoscopeApplication));
        add(new InfoRayListAction(horoscopeApplication));
        add(new InfoRaysHoroscopeAction(horoscopeApplication));
        add(new DownloadJarAction(horoscopeApplication));
        add(new InfoChangeLogAction(horoscopeApplication));
        add(new InfoReportLogAction(horoscopeApplication));
        add(new InfoExceptionLogAction(horoscopeApplication));
        add(new DownloadBetaJarAction(horoscopeApplication));
        add(new JavaAction(horoscopeApplication));
        add(new UpdateGeonamesAction(horoscopeApplication));
        add(new NewDownloadJarAction(horoscopeApplication));
        add(new NewDownloadBetaJarAction(horoscopeApplication));
    }

    /**
     * Overloads the inherited get(Object): an argument whose static type is Class<? extends
     * Action> selects this method, while any other key goes to the name lookup. It returns the
     * first entry whose runtime class is exactly clazz, or null when none matches. For example,
     * get(ExitAction.class) returns the ExitAction added above, provided no later action with the
     * same name replaced it.
     */
    public Action get(Class<? extends Action> clazz) {
        // allKeys covers this map and any parent map, so an action stored in a parent can also be
        // returned. The scan is linear in the number of entries on every call, and with several
        // matches the iteration order of the keys decides which one comes back.
        for (Object key : allKeys()) {
            // get(Object) falls back to the parent map for keys not stored here, so keys coming
            // from allKeys resolve either way.
            Action action = get(key);
            // Class equality matches only the exact class, unlike isInstance, so a subclass or
            // superclass of a registered action never matches.
            if (action.getClass().equals(clazz)) {
                return action;
            }
        }
        // Callers must handle null, for example when asking for a class that was never added to
        // this map.
        return null;
    }

    /**
     * The key is whatever the action itself stores under Action.NAME. ActionMap.put overwrites an
     * existing entry with an equal key, so each action needs a distinct name to stay reachable by
     * name.
     */
    private void add(AbstractAction action) {
        put(action.getValue(Action.NAME), action);
    }

}
