/*
 * Swing quick-setting action that fills the three main script documents with the soul variants of
 * the presentation, radix and prediction scripts, then brings the prediction tab forward. It
 * differs from the radix quick-setting soul action only in the tab chosen.
 */
package dk.welbetia.liveHoroscope.gui.action.quick;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class QuickSettingPredictionSoulChartAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private LiveHoroscope gui;

  public QuickSettingPredictionSoulChartAction(LiveHoroscope gui)
  { super("Prognose horoskop (sjæl)");
    this.gui = gui;
  }

  public void actionPerformed(ActionEvent event)
  { gui.getMainPresentationScriptDocument().setContent(PresentationScript.soulPresentation());
    gui.getMainRadixScriptDocument().setContent(RadixScript.soulRadix());
    gui.getMainPredictionScriptDocument().setContent(PredictionScript.soulPrediction());
    MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();
    mainTabbedPane.setSelectedTab(MainPanelKind.prediction);
  }

}
