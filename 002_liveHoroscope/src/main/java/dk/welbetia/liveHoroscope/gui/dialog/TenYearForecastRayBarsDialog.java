/*
 * Shows a modeless, always-on-top dialog where the user enters a year and asks the
 * TenYearForecastRayBarsPanel, placed in a scroll pane, to show ten years from that year. A click
 * parses the year, stores it in a static field shared by every instance, and passes it to the
 * panel. Short-lived threads then poll the panel every 200 ms, repainting until it stops
 * calculating. Edits to the year field and changes to either observed document are forwarded to
 * the panel's dataModified.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.panel.TenYearForecastRayBarsPanel;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TenYearForecastRayBarsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so a dialog opened later starts with the last year calculated in any earlier one.
	 */
	private static int year = LocalDate.now().getYear();

	private final JTextField yearFld = new JTextField(Integer.toString(year));
	private final JButton    calculateBtn = new JButton("Stråle Triangler for 10 år");

	private final TenYearForecastRayBarsPanel tenYearForecastRayBarsPanel;
	
	private boolean calculationInProgress = false;   // To avoid re-calculating while alreay calculating.


	public TenYearForecastRayBarsDialog(Document<RadixData> radixDataDocument, Document<HoroscopeConfig> horoscopeConfigDocument)
	{
		setModalityType(ModalityType.MODELESS);
		setAlwaysOnTop(true);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Prognose Stråle Triangler");
		setLayout(new BorderLayout());

		//--- Button panel with buttons and text label --------------------------
		
		tenYearForecastRayBarsPanel = new TenYearForecastRayBarsPanel(radixDataDocument, horoscopeConfigDocument);
		
		JPanel buttonPnl = createButtonPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		//--- Scroll panel in center with the ray bars panel --------------------
		
		JScrollPane scrollPane = new JScrollPane(tenYearForecastRayBarsPanel);
		add(scrollPane, BorderLayout.CENTER);
		
		//--- Action listeners for buttons --------------------------------------

		calculateBtn.addActionListener(ev ->
		{
			// Non-numeric text makes parseInt throw here, before the flag check, so the panel
			// keeps its previous year.
			year = Integer.parseInt(yearFld.getText());
			
			if (calculationInProgress) return;  // Just one calculation a Jime!

			// The flag is raised only while setYear runs and is cleared in finally, so an
			// exception from the panel cannot leave later clicks ignored.
			calculationInProgress = true;
			try {
				tenYearForecastRayBarsPanel.setYear(year);
			}
			finally {
				calculationInProgress = false;
			}
			// Started after setYear returns, so that the dialog keeps repainting while the panel
			// reports it is still calculating.
			waitForCalculationToComplete();
		});
		
	    
		yearFld.getDocument().addDocumentListener(new DocumentListener()
	    {
	    	@Override public void removeUpdate(DocumentEvent ev)  { dataModified(); }
			@Override public void insertUpdate(DocumentEvent ev)  { dataModified(); }
			@Override public void changedUpdate(DocumentEvent ev) { dataModified(); }
	    });
		// Changes to the chart data or the configuration reach the panel the same way as edits to
		// the year field.
		radixDataDocument.addDocumentListener(doc -> dataModified());
		horoscopeConfigDocument.addDocumentListener(doc -> dataModified());
		
		
		//--- Dialog Size -------------------------------------------------------
		
		// pack with behave nice!
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen the limits are 640 wide and 540 high.
		int maxWidth  = screenSize.width / 3;
		int maxHeight = screenSize.height/ 2;

		pack();
		
		Dimension size = this.getSize();
		// Clamps only after pack, so a smaller preferred size is kept as it is.
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width  > maxWidth)  size.width  = maxWidth;
		// Added after clamping, so the final width may exceed a third of the screen by 10 pixels.
		size.width += 10;
		this.setSize(size);
		// Centres the dialog using its final size.
		this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
	}

	private void dataModified ()
	{
		tenYearForecastRayBarsPanel.dataModified();
	}
	
	private void waitForCalculationToComplete ()
	{
		// The repaint is queued on the event thread on every pass, including the last one after
		// the calculation has finished.
		SwingUtilities.invokeLater(() ->
		{
			repaint();
			invalidate();
		});
		// The first call comes from the event thread and later calls come from polling threads.
		// Each pass starts at most one new thread, so only one poll runs at a time.
		if (tenYearForecastRayBarsPanel.isCalculating())  // Wait a while and try again!
		{
			Thread t = new Thread(() ->
			{
				try { Thread.sleep(200); } catch (InterruptedException ignore) { }  // Wake up earlier, no problem
				waitForCalculationToComplete();
			}, "OneYearForecastRayBarsDialog#waitForCalculation");
			t.start();	
		}
	}
	
	private JPanel createButtonPanel ()
	{
		JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;
		
		rowCount++;
		panel.add(new JLabel("År: "));
		panel.add(yearFld);

		rowCount++;
		panel.add(new JLabel("Beregn: "));
		panel.add(calculateBtn);

		// Lays the label/field pairs out as rowCount rows by 2 columns; rowCount must match the
		// number of pairs added.
		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);

		return panel;
	}
	
	public void showDialog ()
	{
		this.setVisible(true);  // Shows modeless dialog...
	}
}
