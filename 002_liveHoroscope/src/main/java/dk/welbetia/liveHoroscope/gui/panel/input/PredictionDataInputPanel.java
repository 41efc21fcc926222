/*
 * Swing panel that shows and edits a prediction's name, date and time, held in a
 * Document<PredictionData>, and shows the age measured from the date in a Document<RadixData>.
 * Dialogs, a reset label and a live slider each write a changed copy back with setContent.
 * Listeners on both documents then call refreshComponentTxt to redraw the texts. The slider adds
 * its value, in the chosen unit, to a base time set by centerSlider, so centerSlider must run
 * before the first slider read.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.AgeTextField;
import dk.welbetia.liveHoroscope.gui.dialog.LocalDateDialog;
import dk.welbetia.liveHoroscope.gui.dialog.LocalTimeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.NameDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PredictionDataInputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * No locale is given, so both formats use the JVM default locale for day and month names.
	 */
	public static final DateTimeFormatter CANONICAL_DATE_FORMAT = DateTimeFormatter.ofPattern("EE d. LLL yyyy");
	public static final DateTimeFormatter CANONICAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final Document<PredictionData> predictionDataDocument;

	private final Document<RadixData> radixDataDocument;

	private ImageIcon resetIcon;

	private JButton nameBtn = new JButton("");
	private AgeTextField ageTxt = new AgeTextField(15);
	private JButton dateBtn = new JButton();
	private JLabel resetDateLbl;
	private JButton timeBtn = new JButton();
	/**
	 * Value 0 equals the base time in sliderDateTime; for example, value 3 with WEEK selected
	 * means the base plus three weeks.
	 */
	private JSlider liveSlider = new JSlider(-75, 75);
	// Base time that the live slider offset is added to
	private LocalDateTime sliderDateTime;
	private JLabel centerLiveSelectorLbl;
	private JComboBox<LiveDateUnit> liveUnitSelector = new JComboBox<LiveDateUnit>(LiveDateUnit.values());

	public PredictionDataInputPanel(
			Document<PredictionData> predictionDataDocument,
			Document<RadixData> radixDataDocument
	) {
		this.predictionDataDocument = predictionDataDocument;
		this.radixDataDocument = radixDataDocument;

		resetIcon = LiveHoroscope.getInstance().getResourceIconFactory().createIcon("reset");
		resetDateLbl = new JLabel(resetIcon);
		// Both labels share the one reset icon loaded above.
		centerLiveSelectorLbl =  new JLabel(resetIcon);

		setLayout(new BorderLayout());

		JPanel grid = new JPanel(new GridBagLayout());
		add(grid, BorderLayout.NORTH);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);

		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Prognose Data"), gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Navn: "), gbc);

		gbc.gridx = 1;
		gbc.gridwidth = 2;
		grid.add(nameBtn, gbc);
		nameBtn.setToolTipText("Udfyld: navn");

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Alder: "), gbc);

		gbc.gridx = 1;
		grid.add(ageTxt, gbc);
		ageTxt.setToolTipText("Udfyldes automatisk: alder");
		ageTxt.setEditable(false);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Dato: "), gbc);

		gbc.gridx = 1;
		grid.add(dateBtn, gbc);
		dateBtn.setToolTipText("Klik for at ændre dato");

		gbc.gridx++;
		grid.add(resetDateLbl, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Tid: "), gbc);

		gbc.gridx = 1;
		grid.add(timeBtn, gbc);
		timeBtn.setToolTipText("Klik for at ændre tidspunkt");

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Live: "), gbc);

		gbc.gridx = 1;
		grid.add(liveSlider, gbc);
		liveSlider.setToolTipText("Finjustering af dato");
		Dimension preferredSize = liveSlider.getPreferredSize();
		// Shrinks only the width to 75 percent, so a preferred width of 200 becomes 150.
		preferredSize.width = (int)(0.75 * preferredSize.width);
		liveSlider.setPreferredSize(preferredSize);

		gbc.gridx++;
		grid.add(centerLiveSelectorLbl, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Enhed: "), gbc);

		gbc.gridx = 1;
		grid.add(liveUnitSelector, gbc);
		liveUnitSelector.setToolTipText("Vælg enhed for finjustering af dato");
		liveUnitSelector.setSelectedItem(LiveDateUnit.WEEK);

		// centerSlider must come before refreshComponentTxt, because the refresh calls
		// getSliderDateTime, which needs sliderDateTime to be set.
		centerSlider();
		refreshComponentTxt();
		predictionDataDocument.addDocumentListener( doc -> this.refreshComponentTxt());
		radixDataDocument.addDocumentListener( doc -> this.refreshComponentTxt());
		addComponentListeners();
	}

	/**
	 * Rebuilds every text from the two documents' current content; it runs once at construction
	 * and again after each change to either document.
	 */
	private void refreshComponentTxt() {
		PredictionData predictionData = predictionDataDocument.getContent();

		nameBtn.setText(predictionData.getPredictionName());

		LocalDate predictionDate = predictionData.getPredictionTime().toLocalDate();
		LocalTime predictionTime = predictionData.getPredictionTime().toLocalTime();
		// The radix date comes from the UTC form of the radix time, while the prediction date is
		// the stored local date, so the age is measured across those two.
		LocalDate radixDate = radixDataDocument.getContent().getAstroPlaceTime().getAzdt().toUtcZonedDateTime().toLocalDate();

		// Age is shown only when the radix date is on or before the prediction date. For example,
		// a prediction 14 months and 5 days after the radix date gives "1 år, 2 måned, 5 dag"; an
		// earlier prediction gives an empty field.
		if (radixDate.compareTo(predictionDate)<=0) {
			Period period = Period.between(radixDate, predictionDate);
			ageTxt.setText(String.format("%d år, %d måned, %d dag", period.getYears(), period.getMonths(), period.getDays()));
		} else {
			ageTxt.setText("");
		}

		dateBtn.setText(predictionDate.format(CANONICAL_DATE_FORMAT));

		timeBtn.setText(predictionTime.format(CANONICAL_TIME_FORMAT));

		// When the slider moves, the document already matches base plus offset, so the slider
		// stays put. Any other change, such as a new date, time or name, re-centres the slider on
		// the new document time.
		LocalDateTime sliderDateTime = getSliderDateTime();
		if (!sliderDateTime.equals(predictionData.getPredictionTime()))
			centerSlider();
	}

	private void addComponentListeners() {
		// nameBtn ActionListener
		nameBtn.addActionListener(ev -> {
			LiveHoroscope.getInstance().destroyRadixHorarTimerTask();

			// Places the dialog just below the button; the date and time handlers do the same.
			Point point = new Point(nameBtn.getLocationOnScreen());
			point.y += nameBtn.getHeight();

			NameDialog dlg = new NameDialog();
			dlg.setLocation(point);

			String oldName = predictionDataDocument.getContent().getPredictionName();
			dlg.setName(oldName);

			try {
				// Changes apply only when showDialog returns true. An unchanged name skips
				// setContent, so no listeners fire. dispose runs in finally even if the update
				// throws.
				if (dlg.showDialog()) {
					String newName = dlg.getName();
					if (!newName.equals(oldName))
						predictionDataDocument.setContent(predictionDataDocument.getContent().withPredictionName(newName));
				}
			} finally {
				dlg.dispose();
			}
		});

		// dateBtn ActionListener
		dateBtn.addActionListener(ev -> {
			Point point = new Point(dateBtn.getLocationOnScreen());
			point.y += dateBtn.getHeight();

			boolean showTextField = LiveHoroscope.getInstance().getSettingsDocument().get().inputSettings.showTextField;
			LocalDateDialog localDateDialog = new LocalDateDialog(showTextField);
			localDateDialog.setLocation(point);

			LocalDate oldDate = predictionDataDocument.getContent().getPredictionTime().toLocalDate();
			LocalTime oldTime = predictionDataDocument.getContent().getPredictionTime().toLocalTime();
			localDateDialog.setLocalDate(oldDate, Calendar.GREGORIAN);

			try {
				if (localDateDialog.showDialog()) {
					LocalDate localDate = localDateDialog.getLocalDate();
					if (!localDate.equals(oldDate)) {
						// Keeps the old time of day and replaces only the date.
						LocalDateTime localDateTime = LocalDateTime.of(localDate, oldTime);
						predictionDataDocument.setContent(
								predictionDataDocument.getContent().withLocalDateTime(localDateTime)
						);
					}

					// Re-centres even when the date is unchanged, which drops any slider offset
					// against the current time.
					centerSlider();
				}
			} finally {
				localDateDialog.dispose();
			}
		});

		// timeBtn ActionListener
		timeBtn.addActionListener(ev -> {
			Point point = new Point(timeBtn.getLocationOnScreen());
			point.y += timeBtn.getHeight();

			boolean showTextField = LiveHoroscope.getInstance().getSettingsDocument().get().inputSettings.showTextField;
			LocalTimeDialog localTimeDialog = new LocalTimeDialog(showTextField);
			localTimeDialog.setLocation(point);

			LocalDateTime oldLocalDateTime = predictionDataDocument.getContent().getPredictionTime();
			localTimeDialog.setLocalTime(oldLocalDateTime.toLocalTime());

			try {
				if (localTimeDialog.showDialog()) {
					LocalTime localTime = localTimeDialog.getLocalTime();
					// Unlike the date handler, this writes the document even when the time is
					// unchanged.
					LocalDateTime localDateTime = LocalDateTime.of(oldLocalDateTime.toLocalDate(), localTime);
					predictionDataDocument.setContent(
							predictionDataDocument.getContent().withLocalDateTime(localDateTime)
					);
					centerSlider();
				}
			} finally {
				localTimeDialog.dispose();
			}
		});

		// A new unit re-centres at the current document time, so the old offset becomes part of
		// the base instead of being read again in the new unit.
		liveUnitSelector.addActionListener(ev -> {
			centerSlider();
		});

		liveSlider.addChangeListener( new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ev) {
				// Writes the base plus the offset to the document. For example, a base at noon
				// with value -2 and DAY gives noon two days earlier.
				LocalDateTime sliderDateTime = getSliderDateTime();
				predictionDataDocument.setContent(
						predictionDataDocument.getContent().withLocalDateTime(sliderDateTime)
				);
			}
		});

		resetDateLbl.setToolTipText("Skift til nu");
		resetDateLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				// Resets to today at 12:00, not to the current clock time.
				LocalDateTime newLocalDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.of(12, 0));
				predictionDataDocument.setContent(
						predictionDataDocument.getContent().withLocalDateTime(newLocalDateTime)
				);
				centerSlider();
			}
		});

		centerLiveSelectorLbl.setToolTipText("Centrer Live skyder");
		centerLiveSelectorLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				centerSlider();
			}
		});
	}

	/**
	 * The base must be set before setValue(0). If the value changes, setValue fires the change
	 * listener, which reads sliderDateTime. With the steps reversed, that listener would write the
	 * old base back to the document.
	 */
	private void centerSlider() {
		sliderDateTime = predictionDataDocument.getContent().getPredictionTime();
		liveSlider.setValue(0);
	}

	private LocalDateTime getSliderDateTime() {
		// LocalDateTime.plus with months or years clamps to a valid day, so a month added to the
		// 31st of January lands on the last day of February.
		return sliderDateTime.plus(liveSlider.getValue(), getSliderUnitChronoTime());
	}

	private TemporalUnit getSliderUnitChronoTime() {
		LiveDateUnit unit = liveUnitSelector.getItemAt(liveUnitSelector.getSelectedIndex());
		switch (unit) {
			case YEAR:
				return ChronoUnit.YEARS;
			case MONTH:
				return ChronoUnit.MONTHS;
			case WEEK:
				return ChronoUnit.WEEKS;
			case DAY:
				return ChronoUnit.DAYS;
			default:
				return null;
		}
	}

}
