/*
 * Window that shows several chart components on one panel, with a text status line below. Every
 * call that replaces or adds charts rebuilds the window title from each chart's title. It also
 * rebuilds the status line from the house system of each radix or prediction chart. The frame
 * makes itself visible on construction, and closing it disposes only this window.
 */
package dk.welbetia.liveHoroscope.gui.window;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.PredictionChartComponent;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.panel.MultiChartPanel;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class MultiChartFrame extends JFrame implements MessageLinePrinter {

  private static final long serialVersionUID = 1L;

  private final MultiChartPanel multiChartPanel = new MultiChartPanel();
  private final JTextField statusBar = new JTextField("Status");

  public MultiChartFrame() {
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setTitle("Horoskoplærred");
    // Sizes the window to three quarters of the screen in each direction and centres it. For
    // example, a 1920 x 1080 screen gives a 1440 x 810 window placed at 240, 135.
    setBounds();
    getContentPane().add(multiChartPanel, BorderLayout.CENTER);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    setVisible(true);
  }

  private void setBounds() {
    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
    int wid = 3 * scrSize.width / 4;
    int hgt = 3 * scrSize.height / 4;
    setBounds((scrSize.width - wid) / 2, (scrSize.height - hgt) / 2, wid, hgt);
  }

  public void showCharts(ChartComponent... charts) {
    // Replaces the shown charts instead of appending to them, and sets the frame visible again.
    multiChartPanel.removeAllCharts();
    multiChartPanel.addCharts(Arrays.asList(charts));
    updateStatus();
    setVisible(true);
  }

  public void addCharts(ChartComponent... charts) {
    multiChartPanel.addCharts(Arrays.asList(charts));
    updateStatus();
  }

  public void addHoroscopes(Collection<ChartComponent> charts) {
    multiChartPanel.addCharts(charts);
    updateStatus();
  }

  private void updateStatus() {
    StringBuilder sbTitle = new StringBuilder();
    sbTitle.append("Horoskoplærred");
    StringBuilder sbStatus = new StringBuilder();
    sbStatus.append("Hus system");
    // Title and status start from fixed text and grow by one " - " segment per chart, in panel
    // order.
    List<ChartComponent> chartComponents = multiChartPanel.getCharts();
    if (chartComponents.size() > 0) {
      for (ChartComponent c : chartComponents) {
        sbTitle.append(" - ").append(c.getTitle());
        if (c instanceof RadixChartComponent) {
          RadixChartComponent rc = (RadixChartComponent) c;
          // Assumes the chart's documents hold a PresentationScript and a RadixChartCalculator.
          // Any other content makes the cast throw ClassCastException.
          PresentationScript presentationScript = (PresentationScript) rc.getPresentationScriptDocument().getContent();
          RadixScript radixScript = ((RadixChartCalculator) rc.getRadixChartCalculatorDocument().getContent()).getRadixScript();
          sbStatus.append(" - ").append(radixScript.getHouseSystem());
          // With esoteric houses on, the house watermark ruler level follows the house system in
          // parentheses.
          if (presentationScript.getEsotericHouses()) {
            sbStatus.append(" (").append(presentationScript.getHouseWatermarkRulerLevel()).append(")");
          }
        }
        if (c instanceof PredictionChartComponent) {
          PredictionChartComponent rc = (PredictionChartComponent) c;
          PresentationScript presentationScript = (PresentationScript) rc.getPresentationScriptDocument().getContent();
          // The house system is read through the radix chart calculator that the prediction
          // calculator returns.
          RadixScript radixScript = ((PredictionChartCalculator) rc.getPredictionChartCalculatorDocument().getContent()).getRadixChartCalculator().getRadixScript();
          sbStatus.append(" - ").append(radixScript.getHouseSystem());
          if (presentationScript.getEsotericHouses()) {
            sbStatus.append(" (").append(presentationScript.getHouseWatermarkRulerLevel()).append(")");
          }
        }
      }
    }
    setTitle(sbTitle.toString());
    statusBar.setText(sbStatus.toString());
  }

  @Override
  public boolean messageEnabled() {
    // Returns true unconditionally, reporting messages as enabled for this frame.
    return true;
  }

}
