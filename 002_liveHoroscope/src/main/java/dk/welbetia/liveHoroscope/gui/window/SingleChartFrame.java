/*
 * Shows one chart in a window, with the chart in the centre and a one-line status field below it.
 * setChart puts a new chart into the SingleChartPanel and moves the frame's single title listener
 * from the old chart to the new one, so later title changes on the chart call updateStatus.
 * updateStatus rebuilds the window title from the chart title and fills the status field with the
 * house system, which it reads from the configs or scripts of whichever component types the chart
 * matches. dispose also detaches the listener from the current chart.
 */
package dk.welbetia.liveHoroscope.gui.window;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.ConfiguredChartComponent;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.component.PredictionChartComponent;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.component.TitleListener;
import dk.welbetia.liveHoroscope.gui.panel.SingleChartPanel;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class SingleChartFrame extends JFrame implements MessageLinePrinter {

	private static final long serialVersionUID = 1L;

	private final SingleChartPanel singleChartPanel;
	private final JTextField statusBar;
	/**
	 * Created once, so the same reference that was added to a chart can later be removed from it;
	 * each title event reruns updateStatus.
	 */
	private final TitleListener titleListener;

	public SingleChartFrame() {
		super();
		this.singleChartPanel = new SingleChartPanel();
		this.statusBar = new JTextField("Status");
		this.titleListener = title -> updateStatus();
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setFocusableWindowState(true);
		this.setAutoRequestFocus(true);
		this.setTitle("Horoskop");
		// Sizes and centres the window from the screen size before the content is added.
		this.setBounds();
		this.getContentPane().add(singleChartPanel, BorderLayout.CENTER);
		this.getContentPane().add(statusBar, BorderLayout.SOUTH);
		// Made visible only after both components are in the content pane.
		this.setVisible(true);
	}
	
	/**
	 * Width is 30% of the screen and height is 1.075 times the width, centred: on a 1920x1080
	 * screen, wid=576, hgt=619, x=(1920-576)/2=672, y=(1080-619)/2=230.
	 */
	private void setBounds() {
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		int wid = (int) (scrSize.width * 0.3);
		int hgt = (int) (wid * 1.075);
		this.setBounds((scrSize.width - wid) / 2,(scrSize.height - hgt) / 2, wid, hgt);
	}

	public void setChart(final ChartComponent chart) {

		message("addChart(%s)",chart);

		// Must run before the panel swap, because removeTitleListener reads the panel's current
		// chart; after setChart it would detach from the new chart instead of the old one.
		this.removeTitleListener();
		singleChartPanel.setChart(chart);
		this.addTitleListener();

		// Updates title and status straight away, so the frame reflects the new chart without
		// waiting for a title event.
		updateStatus();

		// The panel's child component has changed, so the layout is recomputed and the window
		// redrawn.
		this.revalidate();
		this.repaint();
	}

	public ChartComponent getChart() {

		return singleChartPanel.getChart();
	}

	@Override
	public void dispose() {

		// After the window is disposed, the listener is removed so the chart no longer calls back
		// into this frame; with no chart set, nothing is detached.
		super.dispose();
		this.removeTitleListener();
	}

	private void addTitleListener() {

		ChartComponent cc = singleChartPanel.getChart();
		if (cc != null) {
			cc.addTitleListener(titleListener);
		}
	}

	private void removeTitleListener() {

		ChartComponent cc = singleChartPanel.getChart();
		if (cc != null) {
			cc.removeTitleListener(titleListener);
		}
	}

	/**
	 * Starts from "Horoskop" and an empty status. With no chart, the title stays "Horoskop" and
	 * the status field is cleared.
	 */
	private void updateStatus() {

		message("updateStatus");

		StringBuilder sbTitle = new StringBuilder();
		sbTitle.append("Horoskop");
		StringBuilder sbStatus = new StringBuilder();
		ChartComponent chartComponent = singleChartPanel.getChart();
		if (chartComponent != null) {

			sbTitle.append(" - ");
			sbTitle.append(chartComponent.getTitle());

			// These four checks are separate ifs, not else-ifs, so a component matching more than
			// one type gets each "Hus system" segment appended in turn.
			if (chartComponent instanceof ConfiguredChartComponent) {
				ConfiguredChartComponent cc = (ConfiguredChartComponent) chartComponent;
				PresentationConfig presentationConfig = (PresentationConfig) cc.getPresentationConfigDocument().getContent();
				HoroscopeConfig chartConfig = (HoroscopeConfig) cc.getChartConfigDocument().getContent();

				Layer layer = presentationConfig.getChartLayerType().layer;
				// Only the PERSON layer uses the person config's house system; every other layer
				// reports WHOLE_SIGN.
				HouseSystem houseSystem = (layer == Layer.PERSON ? chartConfig.getPersonConfig().getHouseSystem() : HouseSystem.WHOLE_SIGN);
				sbStatus.append("Hus system: " + houseSystem);
			}
			if (chartComponent instanceof HoroscopeComponent) {
				HoroscopeComponent cc = (HoroscopeComponent) chartComponent;
				PresentationConfig presentationConfig = (PresentationConfig) cc.getPresentationConfigDocument().getContent();
				HoroscopeConfig chartConfig = (HoroscopeConfig) cc.getChartConfigDocument().getContent();

				Layer layer = presentationConfig.getChartLayerType().layer;
				HouseSystem houseSystem = (layer == Layer.PERSON ? chartConfig.getPersonConfig().getHouseSystem() : HouseSystem.WHOLE_SIGN);
				sbStatus.append("Hus system: " + houseSystem);
			}
			if (chartComponent instanceof RadixChartComponent) {
				RadixChartComponent rc = (RadixChartComponent) chartComponent;
				PresentationScript presentationScript = (PresentationScript) rc.getPresentationScriptDocument().getContent();
				RadixChartCalculator radixChartCalculator = (RadixChartCalculator) rc.getRadixChartCalculatorDocument().getContent();
				RadixScript radixScript = radixChartCalculator.getRadixScript();

				sbStatus.append("Hus system: " + radixScript.getHouseSystem());
				// When esoteric houses are on, the watermark ruler level is appended in
				// parentheses after the house system.
				if (presentationScript.getEsotericHouses()) {
					sbStatus.append(" (" + presentationScript.getHouseWatermarkRulerLevel() + ")");
				}
			}
			if (chartComponent instanceof PredictionChartComponent) {
				PredictionChartComponent rc = (PredictionChartComponent) chartComponent;
				PresentationScript presentationScript = (PresentationScript) rc.getPresentationScriptDocument().getContent();
				PredictionChartCalculator predictionChartCalculator = (PredictionChartCalculator) rc.getPredictionChartCalculatorDocument().getContent();
				// A prediction chart has no radix script of its own, so the house system is read
				// through its radix chart calculator.
				RadixChartCalculator radixChartCalculator = predictionChartCalculator.getRadixChartCalculator();
				RadixScript radixScript = radixChartCalculator.getRadixScript();

				sbStatus.append("Hus system: " + radixScript.getHouseSystem());
				if (presentationScript.getEsotericHouses()) {
					sbStatus.append(" (" + presentationScript.getHouseWatermarkRulerLevel() + ")");
				}
			}
		}

		this.setTitle(sbTitle.toString());
		this.statusBar.setText(sbStatus.toString());
	}

	@Override
	public boolean messageEnabled() {

		return true;
	}
}
