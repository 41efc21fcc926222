/*
 * Takes a local time typed as text, plus an optional A/B marker that chooses before or after a
 * clock change, as the tooltip says. Pressing Enter in the text field or leaving it parses the
 * text with AstroLocalTime.parse, stores the result and rewrites the field in the parsed value's
 * own format. getAstroLocalTime and isCompleted then read that stored value. The A/B box has no
 * listener and is only read when getEarlyLate is called.
 */
package dk.welbetia.liveHoroscope.gui.panel.date;

import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.gui.component.EarlyLate;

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
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AstroLocalTimeInputPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the text parses, and null again whenever the field is emptied.
	 */
	private AstroLocalTime enteredAstroLocalTime;

	private JTextField timeTxt;
	private JComboBox<String> abCmb;

	public AstroLocalTimeInputPanel() {
		super(new GridBagLayout());

		this.timeTxt = new JTextField("", 8);
		// Index 0 is the blank entry, 1 is A and 2 is B; getEarlyLate and setEarlyLate both depend
		// on this order.
		this.abCmb = new JComboBox<String>(new String[]{"","A","B"});

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);
		gbc.ipadx = 2;

		gbc.gridx = 0; gbc.gridy = 0;
		this.add(new JLabel("Tid: "),gbc);

		gbc.gridx++;
		this.add(this.timeTxt,gbc);
		gbc.gridx++;
		this.add(this.abCmb,gbc);
		this.abCmb.setToolTipText("A: Før tidskifte, B: efter tidskifte.");

		this.timeTxt.addActionListener(e -> updateTime());
		this.timeTxt.addFocusListener(new FocusAdapter() {
			@Override public void focusLost(FocusEvent ev) {
				updateTime();
			}
		});
	}

	public void setAstroLocalTime(final AstroLocalTime astroLocalTime) {
		this.timeTxt.setText(astroLocalTime.toString());
		updateTime();
	}

	public boolean isCompleted() {
		if (this.enteredAstroLocalTime != null)
			return true;
		else
			return false;
	}

	public AstroLocalTime getAstroLocalTime() {
		return this.enteredAstroLocalTime;
	}

	public EarlyLate getEarlyLate() {
		switch (this.abCmb.getSelectedIndex()) {
		case 1:	return EarlyLate.EARLY;
		case 2: return EarlyLate.LATE;
		// The blank entry, or no selection at all (index -1), reports VOID rather than null.
		default: return EarlyLate.VOID; 
		}
	}

	public void setEarlyLate(EarlyLate earlyLate) {
		// A null argument and any constant other than EARLY or LATE both select the blank entry.
		if (earlyLate == null) this.abCmb.setSelectedIndex(0);
		else {
			switch (earlyLate) {
			case EARLY: this.abCmb.setSelectedIndex(1); break;
			case LATE: this.abCmb.setSelectedIndex(2); break;
			default: this.abCmb.setSelectedIndex(0); break;
			}
		}
	}

	private void updateTime() {
		String timeText = this.timeTxt.getText();
		// Cleared before parsing, so a parse that throws does not leave an earlier time in place.
		this.enteredAstroLocalTime = null;
		if (!timeText.isEmpty()) {
			this.enteredAstroLocalTime = AstroLocalTime.parse(this.timeTxt.getText());
			// Rewrites the field with the parsed time's own text, so the user sees how the input
			// was read.
			this.timeTxt.setText(this.enteredAstroLocalTime.toString());
		}
	}


	/*
	 *  Demo
	 */
	public static void main(String[] args) {
		final AstroLocalTimeInputPanel panel = new AstroLocalTimeInputPanel();
		// The demo prefills a time built from 4 and 22 and prints the panel state when the window
		// closes.
		final AstroLocalTime astroLocalTime = AstroLocalTime.of(4,22);
		panel.setAstroLocalTime(astroLocalTime);
		panel.setEarlyLate((EarlyLate.VOID));

		final JFrame frame = new JFrame("AstroLocalTime Panel Demo");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setLocation(500,500);
		
		frame.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent event) {
				System.out.println(new StringBuilder("isSelected: ").append(panel.isCompleted()).toString());
				System.out.println(new StringBuilder("astro time: ").append(panel.getAstroLocalTime()).toString());
				System.out.println(new StringBuilder("early/late: ").append(panel.getEarlyLate()).toString());
			}
		});
		frame.setVisible(true);
	}

}
