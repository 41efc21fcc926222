/*
 * Swing form that shows a PresentationConfig and lets the user change its chart layer, chart type
 * and four display flags. setConfig must be called before the user touches any control, because
 * each listener reads the config field and replaces it with the object returned by the matching
 * with... call. The combo boxes are filled from the Layer and ChartType enum values, so a combo
 * index equals the enum ordinal in both directions. The caller reads the edited result back
 * through getConfig.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ChartType;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditPresentationConfigPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setConfig is called, and replaced by each listener, so getConfig returns the latest
   * replacement.
   */
  private PresentationConfig config;

  private final JComboBox<Layer> chartKindCmb;
  private final JComboBox<ChartType> chartTypeCmb; 
  private final JCheckBox showHousesChk;
  private final JCheckBox showAspectsChk;
  private final JCheckBox showDashedAspectsChk;
  private final JCheckBox showIncompleteRayTrianglesChk;

  public EditPresentationConfigPanel() {
    // Built from values(), so item i is the constant with ordinal i; setConfig and the listeners
    // rely on this to convert between index and enum.
    chartKindCmb = new JComboBox<>(Layer.values());
    chartTypeCmb = new JComboBox<>(ChartType.values());
    showHousesChk = new JCheckBox("");
    showAspectsChk = new JCheckBox("");
    showDashedAspectsChk = new JCheckBox("");
    showIncompleteRayTrianglesChk = new JCheckBox("");
    this.setLayout(new GridBagLayout());
    registerListeners();
    // One constraints object is reused for every cell: GridBagLayout copies the constraints on
    // each add, so later changes to gridx and gridy only affect later components. Each row puts a
    // label in column 0 and its control in column 1.
    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.CENTER;
    cc.fill = GridBagConstraints.BOTH;
    cc.ipadx = 2;
    cc.ipady = 2;

    cc.gridx = 0;
    cc.gridy = 0;
    this.add(new JLabel("Horoskop lag: "),cc);
    cc.gridx++;
    this.add(chartKindCmb,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Horoskop type: "),cc);
    cc.gridx++;
    this.add(chartTypeCmb,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Vis huse: "),cc);
    cc.gridx++;
    this.add(showHousesChk,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Vis aspekter: "),cc);
    cc.gridx++;
    this.add(showAspectsChk,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Vis stiplede aspekter: "),cc);
    cc.gridx++;
    this.add(showDashedAspectsChk,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Vis ukomplette stråler: "),cc);
    cc.gridx++;
    this.add(showIncompleteRayTrianglesChk,cc);

  }

  public PresentationConfig getConfig() {
    return config;
  }

  /**
   * The new config is stored before the controls move, so any action event fired by
   * setSelectedIndex is applied to this config rather than to the old one or to null.
   * JCheckBox.setSelected fires no ActionEvent, so the checkbox listeners run only on user clicks.
   */
  public void setConfig(PresentationConfig presentationConfig) {
    config = presentationConfig;
    // The layer is selected before the chart type, so a listener run here may pair the new layer
    // with the old type; the next line then rebuilds the pair from both new selections.
    chartKindCmb.setSelectedIndex(presentationConfig.getChartLayerType().layer.ordinal());
    chartTypeCmb.setSelectedIndex(presentationConfig.getChartLayerType().chartType.ordinal());
    showHousesChk.setSelected(presentationConfig.getShowHouses());
    showAspectsChk.setSelected(presentationConfig.getShowAspects());
    showDashedAspectsChk.setSelected(presentationConfig.getShowDashedAspects());
    showIncompleteRayTrianglesChk.setSelected(presentationConfig.getShowIncompleteRayTriangles());
  }

  private void registerListeners() {
    chartKindCmb.addActionListener(ev -> {
      // Both combos are read so the stored pair matches the two current selections; for example,
      // the third layer with the first chart type gives ChartLayerType.of(Layer.values()[2],
      // ChartType.values()[0]).
      Layer layer = Layer.values()[chartKindCmb.getSelectedIndex()];
      ChartType chartType = ChartType.values()[chartTypeCmb.getSelectedIndex()];
      config = config.withChartLayerType(ChartLayerType.of(layer, chartType));
    });
    chartKindCmb.setToolTipText("Vis Person, Teghus, Sjæl eller Ånd.");

    chartTypeCmb.addActionListener(ev -> {
      Layer layer = Layer.values()[chartKindCmb.getSelectedIndex()];
      ChartType chartType = ChartType.values()[chartTypeCmb.getSelectedIndex()];
      config = config.withChartLayerType(ChartLayerType.of(layer, chartType));
    });
    chartTypeCmb.setToolTipText("Vis Radix eller Prognose.");

    showHousesChk.addActionListener(ev -> {
      config = config.withShowHouses(showHousesChk.isSelected());
    });
    showHousesChk.setToolTipText("Vis huse");

    showAspectsChk.addActionListener(ev -> {
      config = config.withShowAspects(showAspectsChk.isSelected());
    });
    showAspectsChk.setToolTipText("Vis aspekter");

    showDashedAspectsChk.addActionListener(ev -> {
      config = config.withShowDashedAspects(showDashedAspectsChk.isSelected());
    });
    showDashedAspectsChk.setToolTipText("Vis stiplede aspekter");


    showIncompleteRayTrianglesChk.addActionListener(ev -> {
      config = config.withShowIncompleteRayTriangles(showIncompleteRayTrianglesChk.isSelected());
    });
    showIncompleteRayTrianglesChk.setToolTipText("Vis ukomplette stråler");
  }

}
