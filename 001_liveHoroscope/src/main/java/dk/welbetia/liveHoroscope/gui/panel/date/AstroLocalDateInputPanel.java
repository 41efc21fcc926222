package dk.welbetia.liveHoroscope.gui.panel.date;

import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This panel enables UI input from the mouse or keyboard of an Astro local date, which is a date without timezone information, in following named the astro date or just date.
 * @see {@link AstroLocalDate} 
 * 
 * The panel is composed of input fields for the date, month and year followed by a combobox selecting the calendar, and a read-only cell showing
 * the date in the Gregorian calendar, see the illustration below.
 * The date is validated when an action event occurs in the date-, month- or calendar combobox, and when an action or focus lost event occurs
 * in the year textbox. If the validation is completed successfully the Greg. cell is filled with the Gregorian date, otherwise it is left empty.
 * 
 * <pre>
 * -----------------------------------------------------------------------
 * |Date	[dateCmb: JComboBox<String>]
 * |		[monthCmb: JComboBox<String>]
 * |		[yearTxt: JTextField]
 * |		                                            [calendarCmb: JComboBox<String>]  
 * |Greg.				[gregDateTxt: JTextField]
 * |-----------------------------------------------------------------------
 * </pre>
 */
public class AstroLocalDateInputPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the fields hold a valid date; cleared at the start of every validation.
	 */
	private AstroLocalDate enteredAstroLocalDate;

	private JComboBox<String> dateCmb;
	private JComboBox<String> monthCmb;
	private JTextField yearTxt;

	private JComboBox<String> calendarCmb;
	private JTextField gregDateTxt;

	public AstroLocalDateInputPanel() {
		super(new GridBagLayout());

		// Items are the day numbers as strings, so setAstroLocalDate selects by text rather than
		// by index.
		this.dateCmb = new JComboBox<String>(new String[] {
				"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
				"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"
		});
		this.monthCmb = new JComboBox<String>(new String[] {
				"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
		});
		this.yearTxt = new JTextField("", 4);

		this.calendarCmb = new JComboBox<String>(new String[] {
				"NS (Greg.)", "OS (Jul.)"
		});
		this.gregDateTxt = new JTextField("", 12);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);
		gbc.ipadx = 2;

		gbc.gridx = 0; gbc.gridy = 0;
		this.add(new JLabel("Date: "),gbc);

		gbc.gridx++;
		this.add(this.dateCmb,gbc);
		gbc.gridx++;
		this.add(this.monthCmb,gbc);
		gbc.gridx++;
		this.add(this.yearTxt,gbc);
		gbc.gridx++;
		this.add(this.calendarCmb,gbc);

		gbc.gridx = 0; gbc.gridy++;
		this.add(new JLabel("Greg.: "),gbc);
		gbc.gridx++;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.WEST;
		this.add(this.gregDateTxt,gbc);
		this.gregDateTxt.setEditable(false);

		this.dateCmb.addActionListener(e -> updateDate());
		this.monthCmb.addActionListener(e -> updateDate());
		this.yearTxt.addActionListener(e -> updateDate());
		this.yearTxt.addFocusListener(new FocusAdapter() {
			@Override public void focusLost(FocusEvent ev) {
				// Temporary focus loss is ignored; the year is validated only when focus moves to
				// another component for good.
				if (!ev.isTemporary())
					updateDate();
			}
		});
		this.calendarCmb.addActionListener(e -> updateDate());
	}

	public void setAstroLocalDate(final AstroLocalDate astroLocalDate) {
		// Each combo change fires its own validation, but setText on the year fires no event, so
		// the final updateDate call is what validates the complete date.
		this.dateCmb.setSelectedItem(Integer.toString(astroLocalDate.getDayOfMonth()));
		this.monthCmb.setSelectedItem(Integer.toString(astroLocalDate.getMonth()));
		this.yearTxt.setText(Integer.toString(astroLocalDate.getYear()));
		// Index 0 is Gregorian and 1 Julian, matching the calendarCmb item order.
		this.calendarCmb.setSelectedIndex(astroLocalDate.getCalendar().equals(AstroCalendar.GREGORIAN) ? 0 : 1);
		updateDate();
	}

	public boolean isCompleted() {
		if (this.enteredAstroLocalDate != null)
			return true;
		else
			return false;
	}

	public AstroLocalDate getAstroLocalDate() {
		return this.enteredAstroLocalDate;
	}

	private void updateDate() {
		String dayText = (String) this.dateCmb.getSelectedItem();
		String monthText = (String) this.monthCmb.getSelectedItem();
		String yearText = this.yearTxt.getText();
		String calendarText = (String) this.calendarCmb.getSelectedItem();

		// Cleared first, so any failed or skipped validation leaves the panel incomplete with an
		// empty Greg. cell.
		this.enteredAstroLocalDate = null;
		this.gregDateTxt.setText("");

		// An empty year leaves the date incomplete without showing a warning.
		if (dayText == null || monthText == null || yearText.isEmpty() || calendarText == null )
			;
		else {
			// Any item starting with "OS" means Julian; every other item means Gregorian.
			AstroCalendar calendar = calendarText.startsWith("OS") ? AstroCalendar.JULIAN : AstroCalendar.GREGORIAN;
			try {
				int year = Integer.parseInt(yearText, 10);
				int month = Integer.parseInt(monthText, 10);
				int day = Integer.parseInt(dayText, 10);
				this.enteredAstroLocalDate = AstroLocalDate.of(calendar, year, month, day);
				this.gregDateTxt.setText(this.enteredAstroLocalDate.toGregorianLocalDate().toString());
			} catch (Exception e) {
				// Shown later so the modal dialog does not open while the triggering action or
				// focus event is still being handled.
				SwingUtilities.invokeLater(() -> {
					JOptionPane.showMessageDialog(this, 
							new StringBuilder("Ugyldig dato: ").append(e.getMessage()).toString(), "Ugyldig dato", JOptionPane.WARNING_MESSAGE);
				});
			}
		}	
	}

	/*
	 *  Demo
	 */
	public static void main(String[] args) {
		final AstroLocalDateInputPanel panel = new AstroLocalDateInputPanel();
		final AstroLocalDate astroLocalDate = AstroLocalDate.of(AstroCalendar.GREGORIAN, 1958, 12, 29);
		panel.setAstroLocalDate(astroLocalDate);

		final JFrame frame = new JFrame("AstroLocalDate Panel Demo");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setLocation(500,500);
		
		frame.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent event) {
				System.out.println(new StringBuilder("isSelected: ").append(panel.isCompleted()).toString());
				System.out.println(new StringBuilder("astro date: ").append(panel.getAstroLocalDate()).toString());
			}
		});
		frame.setVisible(true);
	}

}
