/*
 * Builds one Swing ActionMap that holds the GUI's actions and lets callers fetch one back by its
 * exact class. The constructor creates each action with the same LiveHoroscope instance and
 * registers it through add, which keys it by the action's own Action.NAME value. Callers can then
 * look actions up either by that name, through the inherited get(Object), or by class, through
 * get(Class). Because the key is the name, an action whose NAME matches an earlier one replaces
 * that entry, and only the last one stays reachable.
 */
package dk.welbetia.liveHoroscope.gui;

import dk.welbetia.liveHoroscope.gui.action.DownloadEphemerisAction;
import dk.welbetia.liveHoroscope.gui.action.UpdateGeonamesAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.FiveYearPredictionAspectBarsAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.FiveYearTransitOverviewAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.OneYearPredictionAspectBarsAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.OneYearTransitOverviewAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.StarListAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.TransitIngressListAction;
import dk.welbetia.liveHoroscope.gui.action.analysis.TransitRadixListAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonPredictionAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSignAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSignSoulSpiritAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSoulAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiPersonSoulSpiritAction;
import dk.welbetia.liveHoroscope.gui.action.canvas.MultiSynastryAction;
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
import dk.welbetia.liveHoroscope.gui.action.help.UpdateEphemerisAction;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Adding all actions in the GUI.
 */
public class LiveHoroscopeActionMap extends ActionMap {
    /**
     * ActionMap is Serializable, so the fixed id keeps the stream id stable instead of letting the
     * JVM derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The map is complete only once this constructor returns; each action is bound to the passed
     * gui, so every entry acts on that one window.
     */
    public LiveHoroscopeActionMap(LiveHoroscope gui) {
        /* menu */
        
        // file menu
        add(new NewRadixAction(gui));
        // Each add reads the NAME the action's constructor has already set, so an action must set
        // its name before it is registered here.
        add(new OpenRadixDataAction(gui));
        add(new SaveRadixDataAction(gui));
        add(new SaveAsRadixDataAction(gui));
        add(new DeleteRadixDataAction(gui));
        add(new ImportArgusDataAction(gui));
        add(new ImportAstroPilotDataAction(gui));
        add(new ExitAction(gui));

        // save image
        add(new SaveRadixChartAction(gui));
        // Each registration creates a separate instance, so enabling or disabling one of these
        // does not change any other entry, even one for a similar chart.
        add(new SavePredictionChartAction(gui));
        add(new SaveSynastryChartAction(gui));
        add(new SaveGroupDrawingAction(gui));
        add(new SaveMcTimeLineChartAction(gui));
        add(new SaveAcTimeLineChartAction(gui));
        add(new SaveClassificationChartAction(gui));

        // print
        add(new PageSetupAction(gui));
        // The print entries are registered in the same way; keys come only from their NAME values,
        // not from the group they appear in here.
        add(new PrintRadixChartAction(gui));
        add(new PrintPredictionChartAction(gui));
        add(new PrintSynastryChartAction(gui));
        add(new PrintGroupChartAction(gui));
        add(new PrintMcTimeLineChartAction(gui));
        add(new PrintAcTimeLineChartAction(gui));
        add(new PrintClassificationChartAction(gui));
        
        // settings editor
        add(new EditSettingsApplicationAction(gui));
        // Settings editor actions share the gui reference like the rest; nothing here orders them
        // beyond insertion.
        add(new EditSettingsPresentationScriptAction(gui));
        add(new EditSettingsRadixScriptAction(gui));
        add(new EditSettingsPredictionScriptAction(gui));
        add(new SaveSettingsAction(gui));
        add(new ResetSettingsAction(gui));
        
        // quick setting
        add(new QuickSettingRadixPersonChartAction(gui));
        // Quick setting actions are plain map entries; a caller reaches them by name or by class
        // through get(Class).
        add(new QuickSettingRadixSignHouseChartAction(gui));
        add(new QuickSettingRadixSoulChartAction(gui));
        add(new QuickSettingRadixSpiritChartAction(gui));
        add(new QuickSettingPredictionPersonChartAction(gui));
        add(new QuickSettingPredictionSignHouseChartAction(gui));
        add(new QuickSettingPredictionSoulChartAction(gui));
        add(new QuickSettingPredictionSpiritChartAction(gui));

        // view menu
        add(new SynastryPanelAction(gui));
        // From here to the end each group is registered exactly like the earlier ones, with the
        // same name-keyed replacement rule.
        add(new ClassificationPanelAction(gui));
        add(new McProgressTimeLinePanelAction(gui));
        add(new AcProgressTimeLinePanelAction(gui));
        add(new GroupPanelAction(gui));

        // This group and the one below carry no heading of their own and are simply further
        // entries in the same map.
        add(new MultiPersonPredictionAction(gui));
        add(new MultiPersonSignAction(gui));
        add(new MultiPersonSoulAction(gui));
        add(new MultiPersonSoulSpiritAction(gui));
        add(new MultiPersonSignSoulSpiritAction(gui));
        add(new MultiSynastryAction(gui));
        add(new MultiSynatryPredictionAction(gui));

        // Group-handling actions; each still needs a NAME distinct from every other entry to stay
        // reachable by name.
        add(new NewGroupAction(gui));
        add(new OpenGroupDataAction(gui));
        add(new SaveAsGroupDataAction(gui));
        add(new GroupAddRadixAction(gui));
        add(new GroupRemoveRadixAction(gui));
        add(new GroupSetColorAction(gui));
        add(new GroupClearSelectionAction(gui));
         
        // view analysis
        add(new OneYearPredictionAspectBarsAction(gui));
        // Analysis actions are added with the same gui, so they read whatever chart data that
        // window holds when they run.
        add(new FiveYearPredictionAspectBarsAction(gui));
        add(new TransitRadixListAction(gui));
        add(new TransitIngressListAction(gui));
        add(new StarListAction(gui));
        add(new OneYearTransitOverviewAction(gui));
        add(new FiveYearTransitOverviewAction(gui));
       
        // info menu
        add(new AboutAction(gui));
        // Info and download actions follow; an action class registered twice builds two instances,
        // and the second put keeps only the later instance under a shared key.
        add(new InfoSymbolListAction(gui));
        add(new InfoColorListAction(gui));
        add(new InfoRulerListAction(gui));
        add(new InfoRulerListAction(gui));
        add(new InfoRulersHoroscopeAction(gui));
        add(new InfoRayListAction(gui));
        add(new InfoRaysHoroscopeAction(gui));
        add(new DownloadJarAction(gui));
        add(new InfoChangeLogAction(gui));
        add(new InfoReportLogAction(gui));
        add(new InfoExceptionLogAction(gui));
        add(new DownloadBetaJarAction(gui));
        add(new DownloadEphemerisAction(gui));
        add(new JavaAction(gui));
        add(new UpdateEphemerisAction(gui));
        add(new UpdateGeonamesAction(gui));
        
        // These two are the last entries, so on a NAME clash with any earlier action they are the
        // ones kept.
        add(new NewDownloadJarAction(gui));
        add(new NewDownloadBetaJarAction(gui));
    }

    /**
     * Get an action by its class.
     * 
     * @param clazz The class of the required action, as classes implementing the
     *            Action interface.
     * @return The action if available. Else return null.
     */
    public Action get(Class<? extends Action> clazz) {
        // allKeys also returns keys held by a parent map, so a class lookup can find an action
        // that this map only inherits.
        for (Object key : this.allKeys()) {
            // key is an Object, so this resolves to the inherited ActionMap.get(Object) rather
            // than recursing into this method, and that call also falls back to the parent.
            Action action = this.get(key);
            // Class equality matches the exact runtime class only, so an instance of a subclass of
            // clazz is not returned; if several entries share the class, the first one met in
            // allKeys order wins.
            if (action.getClass().equals(clazz))
                return action;
        }
        // Reached when no entry's class equals clazz, including when the map and its parents hold
        // no actions at all.
        return null;
    }

    /**
     * Add actions to a local map keyed by action name.
     * 
     * @param action Any action.
     */
    private void add(AbstractAction action) {
        // ActionMap.put ignores a null key, so an action with no NAME is not registered; an
        // existing key is overwritten, so for example two actions both named the same leave only
        // the later one.
        this.put(action.getValue(Action.NAME), action);
    }
}
