/*
 * Swing form for a SoulConfig with two buttons, one for the displayed planets and one for the
 * ray-triangle planets. Each button opens a new PerspectivePlanetChooserDialog seeded from the
 * current soulConfig and, only when showDialog returns true, replaces soulConfig with the with...
 * result, which getSoulConfig then returns. setSoulConfig must be called before either button is
 * clicked, since the listeners read the field.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.config.SoulConfig;
import dk.welbetia.liveHoroscope.gui.dialog.PerspectivePlanetChooserDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditSoulConfigPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setSoulConfig; each confirmed dialog replaces it.
   */
  private SoulConfig soulConfig;
  private JButton editDisplayPlanetsBtn = new JButton("Viste planeter");
  private JButton editRayTrianglePlanetsBtn = new JButton("Stråle triangel planeter");
  
  public EditSoulConfigPanel() {
    this.setLayout(new GridBagLayout());
    // Listeners only read soulConfig when a button is clicked, so they can be attached before a
    // config exists.
    registerListeners();
    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.CENTER;
    cc.fill = GridBagConstraints.BOTH;
    cc.ipadx = 2;
    cc.ipady = 2;

    cc.gridx = 0;
    cc.gridy = 0;
    this.add(new JLabel("Viste planeter: "),cc);
    cc.gridx++;
    this.add(editDisplayPlanetsBtn,cc);
    editDisplayPlanetsBtn.setToolTipText("Valg af viste radix- og prognose- planeter");

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Stråle triangel planeter: "),cc);
    cc.gridx++;
    this.add(editRayTrianglePlanetsBtn,cc);
    editRayTrianglePlanetsBtn.setToolTipText("Valg af radix- og prognose- planeter for stråle triangler");


  }

  public SoulConfig getSoulConfig() {
    return soulConfig;
  }

  /**
   * Only stores the config: the buttons have fixed captions, so nothing on screen needs
   * refreshing.
   */
  public void setSoulConfig(SoulConfig soulConfig) {
    this.soulConfig = soulConfig;
  }

  private void registerListeners() {
    editDisplayPlanetsBtn.addActionListener(ev -> {
      PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
      dlg.setTitle("Indstil viste planeter");
      if (dlg.showDialog(soulConfig.getDisplayPlanets())) {
        soulConfig = soulConfig.withDisplayPlanets(dlg.getPerspectivePlanets());
      }
    });

    // Same flow as the display planets button, but reading and replacing the ray-triangle planet
    // set.
    editRayTrianglePlanetsBtn.addActionListener(ev -> {
      PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
      dlg.setTitle("Indstil analyse planeter");
      if (dlg.showDialog(soulConfig.getRayTrianglePlanets())) {
        soulConfig = soulConfig.withRayTrianglePlanets(dlg.getPerspectivePlanets());
      }
    });
  }

}
