/*
 * Turns a chosen zone id, date, time and early/late choice into a zoned date-time in two ways,
 * with java.time and with TzDateTime. It prints both in a monospaced text area and flags the
 * result when their instants differ. The button handler parses the date and time on the event
 * thread, and on a parse failure it shows a warning and stops. The conversion runs on a background
 * thread guarded by calculationInProgress. Its text is posted back to the event thread with
 * invokeLater. The zone list comes from a custom combo box model over sorted region-style zone
 * ids.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.component.EarlyLate;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;
import dk.welbetia.liveHoroscope.tz.TzDateTime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;

public class TimeZoneDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The model comes from composeZoneNameModel, which needs no instance state, so it can be
	 * called from a field initialiser.
	 */
	private final JComboBox<String>   zoneNameCmb  = new JComboBox<>(composeZoneNameModel());
	private final JTextField          dateTxt      = new JTextField("");
	private final JTextField          timeTxt      = new JTextField("");
	private final JComboBox<EarlyLate> earlyLateCmb = new JComboBox<>(EarlyLate.values());
	private final JButton             calculateBtn = new JButton("Beregn Tidszone");
	
	private final JTextArea textArea;


	private boolean calculationInProgress = false;   // To avoid re-calculating while alreay calculating.


	public TimeZoneDialog()
	{
		setModal(true);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Beregn Tidszone");
		setLayout(new BorderLayout());

		
		//--- Button panel with buttons and text label --------------------------

		LocalDate localDate = LocalDate.now();
		LocalTime localTime = LocalTime.now().withNano(0);
		
		dateTxt.setText(localDate.toString());
		dateTxt.setToolTipText("Dato i format: 1958-12-29");
		
		timeTxt.setText(localTime.toString());
		timeTxt.setToolTipText("Tid i format: 04:22:00.000");

		// Picks the EarlyLate constant at position 2 in declaration order, so reordering the enum
		// changes the default.
		earlyLateCmb.setSelectedIndex(2);
		
		JPanel buttonPnl = createPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		//--- Scroll panel in center with JTextArea -----------------------------
		
		textArea = new JTextArea(20, 70);
		textArea.setText("Klik på Beregn Tidszone for at starte beregning.");
		textArea.setCaretPosition(0);
		textArea.setEditable(false);

		Font font = textArea.getFont();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));

		JScrollPane scrollPane = new JScrollPane(textArea);
		add(scrollPane, BorderLayout.CENTER);
		
		// If this id is missing from the list, the model ignores the call and the first sorted id
		// stays selected.
		zoneNameCmb.setSelectedItem("Europe/Copenhagen");
		
		//--- Action listeners for buttons --------------------------------------

		calculateBtn.addActionListener(ev ->
		{
			final LocalDate date;
			try {
				date = LocalDate.parse(dateTxt.getText());
			}
			catch (Exception e) {
				// Parse failures stop here, before the flag is set, so bad input never blocks a
				// later calculation.
				JOptionPane.showMessageDialog(this, "Ugyldig Dato:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			final LocalTime time;
			try {
				time = LocalTime.parse(timeTxt.getText());
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Ugyldig Tid:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
				return;
			}
			

			final EarlyLate earlyLate = earlyLateCmb.getItemAt(earlyLateCmb.getSelectedIndex());
			// The selected item always comes from the zone list, so ZoneId.of gets an id that
			// java.time itself reported.
			final ZoneId zoneId = ZoneId.of(zoneNameCmb.getItemAt(zoneNameCmb.getSelectedIndex()));
			
			// Inputs are read before this check, so a click during a running calculation is
			// dropped after validation.
			if (calculationInProgress) return;  // Just one calculation a Jime!
			
			calculationInProgress = true;

			textArea.setText("Beregner tidszone...");
			
			Thread t = new Thread(() ->
			{
				try {
					LocalDateTime ldt = LocalDateTime.of(date, time);
					
					ZonedDateTime zdt = ZonedDateTime.of(ldt, zoneId);
					TzDateTime tzDateTime;
					
					// LATE takes the later offset in both calculations. The default (EARLY) forces
					// the earlier offset and falls through into VOID to use ofEarlier. VOID leaves
					// zdt as ZonedDateTime.of made it, which in an overlap already uses the
					// earlier offset.
					switch (earlyLate)  // Find fallback depending on early/late
					{
						case LATE:
							zdt = zdt.withLaterOffsetAtOverlap();
							tzDateTime = TzDateTime.ofLater(ldt, zoneId);
							break;
						default: // EARLY
							zdt = zdt.withEarlierOffsetAtOverlap();
						case VOID:
							tzDateTime = TzDateTime.ofEarlier(ldt, zoneId);
							break;
					}
					
					StringBuilder out = new StringBuilder();
					out.append(String.format("Beregnet Tid + Zone:%n"));
					out.append(String.format("  TZ før 1970: %s%n", tzDateTime));
					out.append(String.format("  Java:        %s%n", zdt.format(DateTimeFormatter.ISO_ZONED_DATE_TIME)));
					
					// Compares instants rather than the printed text, so only the same wall time
					// resolving to different moments is flagged.
					if (!zdt.toInstant().equals(tzDateTime.getInstant()))
					{
						out.append(String.format("%n!!! Der beregnes forskellig Tid + Zone.!!!%n"));
					}

					// The text area is touched only on the event thread, and the caret is put back
					// at the start of the output.
					SwingUtilities.invokeLater(() ->
					{
						textArea.setText(out.toString());
						textArea.setSelectionStart(0);
						textArea.setSelectionEnd(0);
					});
				}
				finally {
					// In finally so that an exception in either conversion still re-enables the
					// button.
					calculationInProgress = false;
				}
			}, "Planet Stationary Positions Calculation");
			t.start();	
		});
		
	    

		
		//--- Dialog Size -------------------------------------------------------
		
		// pack with behave nice!
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen the dialog is clamped to at most 640 by 540 after pack, then
		// centred.
		int maxWidth  = screenSize.width / 3;
		int maxHeight = screenSize.height/ 2;

		pack();
		
		Dimension size = this.getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width  > maxWidth)  size.width  = maxWidth;
		this.setSize(size);
		this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
	}
	
	private ComboBoxModel<String> composeZoneNameModel ()
	{
		List<String> zoneIds = new ArrayList<String>(ZoneId.getAvailableZoneIds());
		// For example, "Europe/Copenhagen" is kept, while "UTC", "Etc/GMT+1" and "SystemV/EST5"
		// are dropped.
		zoneIds.removeIf(s -> s.startsWith("Etc") || s.startsWith("System") || s.indexOf("/") < 0);
		Collections.sort(zoneIds);
		
		// The selection is held as an index into zoneIds. setSelectedItem compares with equals and
		// leaves the index unchanged for any value not in the list.
		ComboBoxModel<String> model = new ComboBoxModel<String>()
		{
			private final List<ListDataListener> listeners = new ArrayList<>();
			private int selectedIndex = 0;

			@Override public void addListDataListener    (ListDataListener l)    { this.listeners.add(l);    }
			@Override public void removeListDataListener (ListDataListener l)    { this.listeners.remove(l); }
			@Override public int  getSize                ()                      { return zoneIds.size();    }
			@Override public String getElementAt         (int index)             { return zoneIds.get(index); }
			@Override public void  setSelectedItem       (Object o)
			{
				for (int i = 0; i < zoneIds.size(); i++)
				{
					if (zoneIds.get(i).equals(o))
					{
						selectedIndex = i;
						return;
					}
				}
			}
			@Override public Object getSelectedItem ()
			{
				return zoneIds.get(selectedIndex);
			}
		};
		
		return model;
	}
	
	private JPanel createPanel ()
	{
		JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;
		
		rowCount++;
		panel.add(new JLabel("ZoneId: "));
		panel.add(zoneNameCmb);

		rowCount++;
		panel.add(new JLabel("Dato: "));
		panel.add(dateTxt);

		rowCount++;
		panel.add(new JLabel("Tid: "));
		panel.add(timeTxt);

		rowCount++;
		panel.add(new JLabel("A/B: "));
		panel.add(earlyLateCmb);
		
		rowCount++;
		panel.add(new JLabel("Beregn: "));
		panel.add(calculateBtn);
		
		// Lays out rowCount rows by 2 columns with 6-pixel spacing values; rowCount must match the
		// label/field pairs added.
		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);

		return panel;
	}
	

	public void showDialog ()
	{
		this.setVisible(true);  // Shows modal dialog...
	}
}
