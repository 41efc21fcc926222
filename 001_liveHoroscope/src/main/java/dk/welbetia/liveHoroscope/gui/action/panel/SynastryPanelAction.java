/*
 * Toggles the synastry comparison. Opening adds a RadixDataInputPanel for the second person to the
 * input pane and a scrollable SynastryChartPanel to the main pane; closing removes both. Before
 * opening, the action asks the GUI to load the second person's radix data and adds nothing if that
 * call returns false, so a later click simply tries again. The chart panel reads the same
 * presentation script and the same two radix calculator documents that SaveSynastryChartAction
 * uses.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.input.InputTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.input.RadixDataInputPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.main.SynastryChartPanel;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class SynastryPanelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE = "Synastri";

	private LiveHoroscope gui;
	/**
	 * These documents are taken from the GUI once, at construction, so every opening binds its new
	 * panels to the same document instances.
	 */
	private final Document<PresentationScript> presentationScriptDocument1;
	private final Document<RadixChartCalculator> radixChartCalculatorDocument1;
	private final Document<RadixChartCalculator> radixChartCalculatorDocument2;
	private final Document<RadixData> radixDataDocument2;

	public SynastryPanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);
		this.gui = gui;
		this.presentationScriptDocument1 = gui.getMainPresentationScriptDocument();
		this.radixChartCalculatorDocument1 = gui.getMainRadixChartCalculatorDocument();
		this.radixChartCalculatorDocument2 = gui.getMainSynastryRadixChartCalculatorDocument();
		this.radixDataDocument2 = gui.getMainSynastryRadixDataDocument();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		InputTabbedPane inputTabbedPane = gui.getInputTabbedPane();
		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();

		// Only the main tab is checked; both tabs are removed together because opening adds them
		// as a pair.
		if (mainTabbedPane.tabExists(MainPanelKind.synastry)) {
			mainTabbedPane.removeTab(MainPanelKind.synastry);
			inputTabbedPane.removeTab(InputPanelKind.synastry);
		}
		else {
			
			// If this returns false, neither tab is added and the main tab stays absent, so the
			// action remains in its closed state.
			boolean canShowSynastry = gui.openSynastryRadixData();
			
			if (canShowSynastry) {
				/*
				 * Add new partner 2
				 */
				RadixDataInputPanel synastryRadixDataInputPanel = 
						new RadixDataInputPanel(this.radixDataDocument2);		
				synastryRadixDataInputPanel.setBorder(BorderFactory.createEtchedBorder());
				inputTabbedPane.addTab(InputPanelKind.synastry, synastryRadixDataInputPanel);
				
				/*
				 * Create and add new SynastryChartPanel tab.
				 */
				SynastryChartPanel synastryChartPane = new SynastryChartPanel(
						this.presentationScriptDocument1, 
						this.radixChartCalculatorDocument1, 
						this.radixChartCalculatorDocument2);
				
				JScrollPane scrollableHoroscopePanel = new JScrollPane(synastryChartPane);

				mainTabbedPane.addTab(MainPanelKind.synastry, scrollableHoroscopePanel);
			}
		}
	}
	
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
