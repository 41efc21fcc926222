/*
 * Swing form for a SpiritConfig with two buttons, one choosing the displayed planets and one
 * choosing the ray-triangle planets. A click opens a fresh PerspectivePlanetChooserDialog seeded
 * from the current spiritConfig; when showDialog returns true the field is replaced with the
 * with... result, which getSpiritConfig then returns. setSpiritConfig must come first, because
 * both listeners read the field.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.config.SpiritConfig;
import dk.welbetia.liveHoroscope.gui.dialog.PerspectivePlanetChooserDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditSpiritConfigPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setSpiritConfig; each confirmed dialog replaces it.
   */
  private SpiritConfig spiritConfig;
  private JButton editDisplayPlanetsBtn = new JButton("Viste planeter");
  private JButton editRayTrianglePlanetsBtn = new JButton("Stråle triangel planeter");
  
  public EditSpiritConfigPanel() {
    this.setLayout(new GridBagLayout());
    // Listeners only read spiritConfig when clicked, so attaching them before a config exists is
    // fine.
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

  public SpiritConfig getSpiritConfig() {
    return spiritConfig;
  }

  /**
   * Only stores the config; the button captions are fixed, so nothing on screen changes.
   */
  public void setSpiritConfig(SpiritConfig spiritConfig) {
    this.spiritConfig = spiritConfig;
  }

  private void registerListeners() {
    editDisplayPlanetsBtn.addActionListener(ev -> {
      PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
      dlg.setTitle("Indstil viste planeter");
      if (dlg.showDialog(spiritConfig.getDisplayPlanets())) {
        spiritConfig = spiritConfig.withDisplayPlanets(dlg.getPerspectivePlanets());
      }
    });

    // Same flow as the display planets button, but for the ray-triangle planet set.
    editRayTrianglePlanetsBtn.addActionListener(ev -> {
      PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
      dlg.setTitle("Indstil analyse planeter");
      if (dlg.showDialog(spiritConfig.getRayTrianglePlanets())) {
        spiritConfig = spiritConfig.withRayTrianglePlanets(dlg.getPerspectivePlanets());
      }
    });
  }

}
