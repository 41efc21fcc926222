/*
 * Shows the stated birth time and the rectified time held in a shared RadixData document, and lets
 * the user move the rectified time by an hour, a minute or a second. The plus and minus buttons
 * read the current content, measure the rectified offset from the given instant in seconds, apply
 * the chosen step and write back a new AstroPlaceTime with the given time unchanged. The handlers
 * never set the labels themselves; a document listener redraws both labels after each content
 * change, including the buttons' own. dispose detaches that listener when the panel is discarded.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.panel.input.LiveTimeUnit;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel til visning og justering af rektificeret tid.
 */
public class RectifiedTimeModificationPanel
extends JPanel {

  private static final long serialVersionUID = 1L;
  
  /**
   * Shows only the time of day with seconds, so a rectification that crosses midnight changes no
   * visible date.
   */
  public static final DateTimeFormatter CANONICAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

  private JLabel givenTimeLbl = new JLabel("");
  private JLabel rectifiedTimeLbl = new JLabel("");

  /**
   * Only these three step sizes are offered, and the array order is the order in the combo box.
   */
  private LiveTimeUnit[] liveTimeUnitValues = {LiveTimeUnit.HOUR, LiveTimeUnit.MINUTE, LiveTimeUnit.SECOND};
  private JComboBox<LiveTimeUnit> liveUnitSelector = new JComboBox<>(liveTimeUnitValues);

  private JButton addButton = new JButton("+"); 
  private JButton subButton = new JButton("-"); 

  private final Document<RadixData> radixDataDocument;
  /**
   * Kept in a field so dispose can remove the same listener instance that was added.
   */
  private DocumentListener<RadixData> radixDataListener;

  /**
   * Opret rektificeret tid panel.
   * @param radixDataDocument horoskoppens model
   */
  public RectifiedTimeModificationPanel(Document<RadixData> radixDataDocument) {
    super(new GridBagLayout());
    this.radixDataDocument = radixDataDocument;

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 5, 5, 5);

    gbc.gridy = 0;

    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(new JLabel("Oplyst Tid: "), gbc);
    gbc.gridx = 1;
    add(givenTimeLbl, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(new JLabel("Korrigeret Tid: "), gbc);
    gbc.gridx = 1;
    add(rectifiedTimeLbl, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(new JLabel("Enhed: "), gbc);
    gbc.gridx = 1;
    add(liveUnitSelector, gbc);

    liveUnitSelector.setToolTipText("Vælg enhed for finjustering af tidspunkt");
    liveUnitSelector.setSelectedItem(LiveTimeUnit.MINUTE);

    JPanel addSubPanel = new JPanel();
    addSubPanel.add(addButton);
    addSubPanel.add(subButton);

    gbc.gridy++;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(new JLabel("Korriger Tid: "), gbc);
    gbc.gridx = 1;
    add(addSubPanel, gbc);

    // Tilføj lytter til live knapper
    addButton.addActionListener(ev -> {
      RadixData radixData = radixDataDocument.getContent();
      AstroPlaceTime placeTime = radixData.getAstroPlaceTime();
      AstroZonedDateTime givenAzdt = placeTime.givenAzdt;
      Instant givenInstant = placeTime.givenAzdt.getInstant();
      // With no rectified time yet the offset starts at zero, so the first press steps from the
      // given time: given 12:00:00 with MINUTE selected becomes 12:01:00.
      long secondCount = 0;
      if (placeTime.rectifiedAzdt != null) {
        // The offset is counted in whole seconds and until truncates any fraction; rectified
        // 12:05:00 against given 12:00:00 gives 300, and HOUR makes it 3900, that is 13:05:00.
        secondCount = givenInstant.until(placeTime.rectifiedAzdt.getInstant(), ChronoUnit.SECONDS);
      }
      switch ((LiveTimeUnit) liveUnitSelector.getSelectedItem()) {
      case HOUR: secondCount += 3600; break;
      case MINUTE: secondCount += 60; break;
      case SECOND: secondCount += 1; break;
      }
      Instant newInstant = givenInstant.plusSeconds(secondCount);
      // The new rectified time reuses the given time's calendar and zone, so only the instant
      // differs from the given time.
      AstroZonedDateTime rectifiedAzdt =
          AstroZonedDateTime.of(
              givenAzdt.getCalendar(),
              givenAzdt.getAstroZoneId(),
              newInstant);
      // Replacing the whole content notifies the document's listeners, and this panel's listener
      // then refreshes the labels; place, zone, location and given time are carried over
      // unchanged.
      radixDataDocument.setContent(
          radixData.withAstroPlaceTime(
              AstroPlaceTime.of(
                  placeTime.place,
                  placeTime.astroZoneId, 
                  placeTime.geoLocation, 
                  givenAzdt, 
                  rectifiedAzdt)));
    });
    // Same steps as the plus handler with the step subtracted, and the offset may go negative:
    // given 12:00:00, no rectified time and SECOND gives 11:59:59.
    subButton.addActionListener(ev -> {
      RadixData radixData = radixDataDocument.getContent();
      AstroPlaceTime placeTime = radixData.getAstroPlaceTime();
      AstroZonedDateTime givenAzdt = placeTime.givenAzdt;
      Instant givenInstant = placeTime.givenAzdt.getInstant();
      long secondCount = 0;
      if (placeTime.rectifiedAzdt != null) {
        secondCount = givenInstant.until(placeTime.rectifiedAzdt.getInstant(), ChronoUnit.SECONDS);
      }
      switch ((LiveTimeUnit) liveUnitSelector.getSelectedItem()) {
      case HOUR: secondCount -= 3600; break;
      case MINUTE: secondCount -= 60; break;
      case SECOND: secondCount -= 1; break;
      }
      Instant newInstant = givenInstant.plusSeconds(secondCount);
      AstroZonedDateTime rectifiedAzdt =
          AstroZonedDateTime.of(
              givenAzdt.getCalendar(),
              givenAzdt.getAstroZoneId(),
              newInstant);
      radixDataDocument.setContent(
          radixData.withAstroPlaceTime(
              AstroPlaceTime.of(
                  placeTime.place,
                  placeTime.astroZoneId, 
                  placeTime.geoLocation, 
                  givenAzdt, 
                  rectifiedAzdt)));
    });

    // Lyt på ændringer af modellen
    radixDataListener = (doc) -> updateLabels();
    radixDataDocument.addDocumentListener(radixDataListener);

    // Fills the labels from the content present at construction instead of waiting for the first
    // change.
    updateLabels();
  }

  /**
   * Opdater gui labels.
   */
  private void updateLabels() {
    // Requires non-null content and AstroPlaceTime; only the times themselves may be null, which
    // getTimeText handles.
    givenTimeLbl.setText(getTimeText(radixDataDocument.getContent().getAstroPlaceTime().givenAzdt));
    rectifiedTimeLbl.setText(getTimeText(radixDataDocument.getContent().getAstroPlaceTime().rectifiedAzdt));
  }

  /**
   * Get tekst for givet tid.
   * @param azdt givet tid 
   * @return tid tekst eller tom streng
   */
  private String getTimeText(AstroZonedDateTime azdt) {
    if (azdt != null) {
      // Both labels show UTC time, not the horoscope's local zone.
      ZonedDateTime time = azdt.toUtcZonedDateTime();
      // A non-empty EarlyLateTime text is appended after the time with one space between them.
      String ab = EarlyLateTime.of(time).text;
      if (ab.isEmpty()) {
        return CANONICAL_TIME_FORMAT.format(time); 
      }
      else {
        return String.format("%s %s", CANONICAL_TIME_FORMAT.format(time), ab); 
      }
    }
    // A missing time, such as the rectified time before any button press, leaves the label empty.
    return "";
  }

  public void dispose() {
    // Without this call the document keeps a reference to the panel and keeps updating its labels.
    radixDataDocument.removeDocumentListener(radixDataListener);
  }

  @SuppressWarnings("unused")
  protected void out(String format, Object... args) {
    // Debug output prefixed with the runtime class name, with the message built by String.format.
    System.out.println(getClass().getName() + ": " + String.format(format, args));
  }


}
