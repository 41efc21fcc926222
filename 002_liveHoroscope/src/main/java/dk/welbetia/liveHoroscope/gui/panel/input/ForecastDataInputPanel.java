/*
 * Edits a forecast document's name, date and time, and shows the age at the forecast date measured
 * from the radix document's date. Buttons open dialogs placed under them and write the chosen
 * value back as new document content; a slider shifts the time by whole steps of a selectable unit
 * around an anchor time. Listeners on both documents call refreshComponentTxt, which redraws the
 * texts and re-anchors the slider whenever the document time no longer equals the slider's time. A
 * slider move writes back exactly the slider's time, so it does not re-anchor.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.AgeTextField;
import dk.welbetia.liveHoroscope.gui.dialog.LocalDateDialog;
import dk.welbetia.liveHoroscope.gui.dialog.LocalTimeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.NameDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.settings.ApplicationSettings;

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

public class ForecastDataInputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Both patterns use the default locale, so weekday and month abbreviations follow the system
	 * language.
	 */
	public static final DateTimeFormatter CANONICAL_DATE_FORMAT = DateTimeFormatter.ofPattern("EE d. LLL yyyy");
	public static final DateTimeFormatter CANONICAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final Document<ForecastData> forecastDataDocument;
	private final Document<RadixData> radixDataDocument;

	private ImageIcon resetIcon;

	private JButton nameBtn = new JButton("");
	private AgeTextField ageTxt = new AgeTextField(15);

	private JButton dateBtn = new JButton();
	private JLabel resetDateLbl;

	private JButton timeBtn = new JButton();

	/**
	 * Offset from -75 to 75 steps of the selected unit, added to sliderDateTime; with the preset
	 * WEEK a value of 3 means three weeks after the anchor.
	 */
	private JSlider liveSlider = new JSlider(-75, 75);
	/**
	 * The time that slider value 0 stands for; only centerSlider sets it.
	 */
	private LocalDateTime sliderDateTime;
	private JLabel centerLiveSelectorLbl;

	private JComboBox<LiveDateUnit> liveUnitSelector = new JComboBox<LiveDateUnit>(LiveDateUnit.values());

	public ForecastDataInputPanel(Document<ForecastData> forecastDataDocument, Document<RadixData> radixDataDocument) {
		this.forecastDataDocument = forecastDataDocument;
		this.radixDataDocument = radixDataDocument;
		this.resetIcon = LiveHoroscope.getInstance().getResourceIconFactory().createIcon("reset");
		this.resetDateLbl = new JLabel(this.resetIcon);
		this.centerLiveSelectorLbl = new JLabel(this.resetIcon);

		setLayout(new BorderLayout());
		JPanel grid = new JPanel(new GridBagLayout());
		add(grid, BorderLayout.NORTH);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);

		gbc.gridy = 0;
		{
			gbc.gridx = 0;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Prognose Data"), gbc);
		}

		gbc.gridy += 1;
		{
			gbc.gridx = 0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Navn: "), gbc);

			gbc.gridx = 1;
			gbc.gridwidth = 2;
			grid.add(nameBtn, gbc);
			nameBtn.setToolTipText("Udfyld: navn");
		}

		gbc.gridy += 1;
		{
			gbc.gridx = 0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Alder: "), gbc);

			gbc.gridx = 1;
			grid.add(ageTxt, gbc);
			ageTxt.setToolTipText("Udfyldes automatisk: alder");
			ageTxt.setEditable(false);
		}

		gbc.gridy += 1;
		{
			gbc.gridx = 0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Dato: "), gbc);

			gbc.gridx = 1;
			grid.add(dateBtn, gbc);
			dateBtn.setToolTipText("Klik for at ændre dato");
			gbc.gridx += 1;
			grid.add(this.resetDateLbl, gbc);
		}

		gbc.gridy += 1;
		{
			gbc.gridx = 0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Tid: "), gbc);

			gbc.gridx = 1;
			grid.add(timeBtn, gbc);
			timeBtn.setToolTipText("Klik for at ændre tidspunkt");
		}

		gbc.gridy += 1;
		{
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Live: "), gbc);

			gbc.gridx = 1;
			grid.add(liveSlider, gbc);
			liveSlider.setToolTipText("Finjustering af dato");

			// Three quarters of the preferred width, e.g. 200 pixels become 150.
			Dimension preferredSize = liveSlider.getPreferredSize();
			preferredSize.width = (int) (0.75 * preferredSize.width);
			liveSlider.setPreferredSize(preferredSize);

			gbc.gridx += 1;
			grid.add(this.centerLiveSelectorLbl, gbc);
		}

		gbc.gridy += 1;
		{
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.NONE;
			grid.add(new JLabel("Enhed: "), gbc);

			gbc.gridx = 1;
			grid.add(liveUnitSelector, gbc);
			liveUnitSelector.setToolTipText("Vælg enhed for finjustering af dato");
			liveUnitSelector.setSelectedItem(LiveDateUnit.WEEK);
		}
		
		// Must come before refreshComponentTxt, which adds the slider offset to this anchor and
		// needs it set.
		centerSlider();
		refreshComponentTxt();
		forecastDataDocument.addDocumentListener(doc -> refreshComponentTxt());
		radixDataDocument.addDocumentListener(doc -> refreshComponentTxt());
		
		// Registered last, so the setValue(0) and setSelectedItem calls above write nothing to the
		// document.
		addComponentListeners();
	}

	private void refreshComponentTxt() {
		ForecastData forecastData = this.forecastDataDocument.getContent();

		this.nameBtn.setText(forecastData.getForecastName());

		LocalDate forecastDate = forecastData.getForecastTime().toLocalDate();
		LocalTime forecastTime = forecastData.getForecastTime().toLocalTime();
		// Only the calendar date of the radix time is used. A forecast date 2 years, 2 months and
		// 5 days later shows "2 år, 2 måned, 5 dag"; an earlier forecast date leaves the field
		// empty.
		LocalDate radixDate = this.radixDataDocument.getContent().getAstroPlaceTime().getAzdt().toOffsetDateTime().toLocalDate();
		if (radixDate.compareTo(forecastDate) <= 0) {
			Period period = Period.between(radixDate, forecastDate);
			this.ageTxt.setText(String.format("%d år, %d måned, %d dag", period.getYears(), period.getMonths(), period.getDays()));
		} else {
			this.ageTxt.setText("");
		}

		this.dateBtn.setText(forecastDate.format(CANONICAL_DATE_FORMAT));
		this.timeBtn.setText(forecastTime.format(CANONICAL_TIME_FORMAT));

		LocalDateTime sliderDateTime = getSliderDateTime();
		// The times differ only when something other than the slider changed the document; the
		// slider is then re-anchored at value 0, and the write-back this triggers equals the
		// document time, so no further re-anchoring follows.
		if (!sliderDateTime.equals(forecastData.getForecastTime())) {
			centerSlider();
		}
	}

	private void addComponentListeners() {
		this.nameBtn.addActionListener(ev -> {
			Point point = new Point(nameBtn.getLocationOnScreen());
			point.y += nameBtn.getHeight();

			NameDialog dlg = new NameDialog();
			dlg.setLocation(point);

			String oldName = this.forecastDataDocument.getContent().getForecastName();
			dlg.setName(oldName);

			try {
				// Writes only on confirmation with a changed name; the dialog is disposed on every
				// path.
				if (dlg.showDialog()) {
					String newName = dlg.getName();
					if (!newName.equals(oldName)) {
						this.forecastDataDocument.setContent(this.forecastDataDocument.getContent().withForecastName(newName));
					}
				}
			} finally {
				dlg.dispose();
			}
		});

		this.dateBtn.addActionListener(ev -> {
			Point point = new Point(dateBtn.getLocationOnScreen());
			point.y += dateBtn.getHeight();

			// The application setting is passed to the dialog as its showTextField flag.
			boolean showTextField = ((ApplicationSettings) LiveHoroscope.getInstance().getMainApplicationSettingsDocument().getContent()).isTextualInput();
			LocalDateDialog localDateDialog = new LocalDateDialog(showTextField);
			localDateDialog.setLocation(point);

			LocalDate oldDate = this.forecastDataDocument.getContent().getForecastTime().toLocalDate();
			LocalTime oldTime = this.forecastDataDocument.getContent().getForecastTime().toLocalTime();
			localDateDialog.setLocalDate(oldDate, Calendar.GREGORIAN);
			try {
				if (localDateDialog.showDialog()) {
					LocalDate localDate = localDateDialog.getLocalDate();
					// Keeps the old time of day and writes only a changed date; the slider is
					// recentred after any confirmation, which also drops a leftover offset when
					// the date stayed the same.
					if (!localDate.equals(oldDate)) {
						LocalDateTime localDateTime = LocalDateTime.of(localDate, oldTime);
						this.forecastDataDocument.setContent(this.forecastDataDocument.getContent().withForecastTime(localDateTime));
					}
					centerSlider();
				}
			} finally {
				localDateDialog.dispose();
			}
		});

		this.timeBtn.addActionListener(ev -> {
			Point point = new Point(timeBtn.getLocationOnScreen());
			point.y += timeBtn.getHeight();

			boolean showTextField = ((ApplicationSettings) LiveHoroscope.getInstance().getMainApplicationSettingsDocument().getContent()).isTextualInput();
			LocalTimeDialog localTimeDialog = new LocalTimeDialog(showTextField);
			localTimeDialog.setLocation(point);

			LocalDateTime oldLocalDateTime = this.forecastDataDocument.getContent().getForecastTime();
			localTimeDialog.setLocalTime(oldLocalDateTime.toLocalTime());

			try {
				if (localTimeDialog.showDialog()) {
					LocalTime localTime = localTimeDialog.getLocalTime();
					// Keeps the date and writes the chosen time even when it is unchanged.
					LocalDateTime localDateTime = LocalDateTime.of(oldLocalDateTime.toLocalDate(), localTime);
					this.forecastDataDocument.setContent(this.forecastDataDocument.getContent().withForecastTime(localDateTime));
					centerSlider();
				}
			} finally {
				localTimeDialog.dispose();
			}

		});

		// Re-anchoring keeps the current offset from being read in the new unit: value 3 under
		// WEEK would otherwise mean three years at the next slider move after switching to YEAR.
		this.liveUnitSelector.addActionListener(ev -> {
			centerSlider();
		});

		this.liveSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent ev) {
				// Writes anchor plus value times unit, e.g. value -2 with MONTH gives two months
				// before the anchor.
				LocalDateTime sliderDateTime = getSliderDateTime();
				forecastDataDocument.setContent(forecastDataDocument.getContent().withForecastTime(sliderDateTime));
			}
		});

		this.resetDateLbl.setToolTipText("Skift til nu");
		this.resetDateLbl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent ev) {
				// Today at noon, with the slider recentred on it.
				LocalDateTime newLocalDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.of(12, 0));
				forecastDataDocument.setContent(forecastDataDocument.getContent().withForecastTime(newLocalDateTime));
				centerSlider();
			}
		});

		this.centerLiveSelectorLbl.setToolTipText("Centrer Live skyder");
		this.centerLiveSelectorLbl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent ev) {
				centerSlider();
			}
		});
	}

	/**
	 * setValue(0) fires the slider's change listener only when the value was not already 0.
	 */
	private void centerSlider() {
		this.sliderDateTime = this.forecastDataDocument.getContent().getForecastTime();
		this.liveSlider.setValue(0);
	}

	private LocalDateTime getSliderDateTime() {
		return this.sliderDateTime.plus(this.liveSlider.getValue(), getSliderUnitChronoTime());
	}

	/**
	 * One slider step adds one of the returned unit; a unit outside these four cases yields null.
	 */
	private TemporalUnit getSliderUnitChronoTime() {
		LiveDateUnit unit = this.liveUnitSelector.getItemAt(this.liveUnitSelector.getSelectedIndex());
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
