/*
 * Swing quick-setting action that puts the sign-house presentation, radix and prediction scripts
 * into the main window's script documents and then selects the radix tab. It loads the same three
 * scripts as the prediction quick-setting sign-house action, with only the chosen tab differing.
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

public class QuickSettingRadixSignHouseChartAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private LiveHoroscope gui;

  public QuickSettingRadixSignHouseChartAction(LiveHoroscope gui)
  { super("Radix horoskop (Tegnhuse)");
    this.gui = gui;
  }

  public void actionPerformed(ActionEvent event)
  { gui.getMainPresentationScriptDocument().setContent(PresentationScript.signHousePresentation());
    gui.getMainRadixScriptDocument().setContent(RadixScript.signHouseRadix());
    gui.getMainPredictionScriptDocument().setContent(PredictionScript.signHousePrediction());
    MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();
    mainTabbedPane.setSelectedTab(MainPanelKind.radix);
  }

}
