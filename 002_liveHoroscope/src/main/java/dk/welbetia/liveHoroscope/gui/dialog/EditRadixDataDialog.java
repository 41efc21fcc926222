/*
 * Modal editor for one RadixData record: each field (name, place, zone, date, given time,
 * rectified time, events) is shown as a button whose text is rebuilt by updateButtonTexts.
 * Clicking a button opens a small input dialog, and its result replaces radixData through the
 * record's with-methods. The Open and Save buttons read the record from, or write it to, a
 * .radixData file through one file chooser that is built on first use. Callers pass a record to
 * showDialog, which blocks until the dialog closes, and then read the edited record with
 * getRadixData; it is null when the dialog closed without OK. Changing the date or the given time
 * drops the rectified time.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.input.AstroLocalDateInputDialog;
import dk.welbetia.liveHoroscope.gui.dialog.input.AstroLocalTimeInputDialog;
import dk.welbetia.liveHoroscope.gui.dialog.input.LocationInputDialog;
import dk.welbetia.liveHoroscope.gui.dialog.input.NatiInputDialog;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class EditRadixDataDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Created on first use by getFileChooser and then shared by Open and Save, so both open in the
   * folder the chooser last showed.
   */
  private JFileChooser fileChooser;
  /**
   * Each field button shows its current value as text and opens that field's editor when clicked;
   * the texts stay empty until updateButtonTexts runs.
   */
  private JButton nameBtn = new JButton("");
  private JButton placeBtn = new JButton("");
  private JButton zoneBtn = new JButton("");
  private JButton dateBtn = new JButton("");
  private JButton givenTimeBtn = new JButton("");
  private JButton rctfdTimeBtn = new JButton("");
  private JButton eventsBtn = new JButton("");
  private JButton okBtn = new JButton("OK");
  private JButton openBtn = new JButton("Åben");
  private JButton saveBtn = new JButton("Gem");

  /**
   * Set true only by the OK button; showDialog reads it after the modal dialog returns, to tell OK
   * apart from any other way of closing.
   */
  private boolean okClicked;
  /**
   * The record being edited; each editor reassigns it to the result of a with-method, and
   * showDialog sets it to null when the dialog closes without OK.
   */
  private RadixData radixData;

  public EditRadixDataDialog() {
    // DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) in showDialog blocks until
    // the dialog is hidden or disposed.
    this.setModalityType(DEFAULT_MODALITY_TYPE);
    this.setTitle("Rediger Radix Data");
    JPanel panel = buildEditingPanel();
    this.add(panel, BorderLayout.CENTER);
    JPanel btnPanel = new JPanel();
    this.add(btnPanel, BorderLayout.SOUTH);
    btnPanel.add(okBtn);
    btnPanel.add(openBtn);
    btnPanel.add(saveBtn);

    // Event handling
    okBtn.addActionListener(ev -> {
      // Set before dispose, because disposing lets the blocked setVisible call in showDialog
      // return, and that call must already see the flag as true.
      okClicked = true;
      this.dispose();
    });
    
    openBtn.addActionListener(ev -> {
      fileChooser = getFileChooser();
      // Cancelling the chooser returns at once and leaves the current record and okClicked as they
      // are.
      if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      try {
        // On success the loaded file replaces the whole record and the buttons are redrawn; on any
        // exception the old record stays, and the error is reported and shown to the user.
        radixData = RadixData.ofRadixDataFile(fileChooser.getSelectedFile());
        updateButtonTexts();
      } catch (Exception e) {
        ExceptionReporter.report(e);
        JOptionPane.showMessageDialog(this,
            "Unable to open file: " + fileChooser.getSelectedFile(),
            "Radix Data Open Error",
            JOptionPane.ERROR_MESSAGE);
      }
      // Reached after both success and failure, so loading a file never counts as OK; the user
      // still has to press OK to hand the record back.
      okClicked = false;
    });

    saveBtn.addActionListener(ev -> {
      fileChooser = getFileChooser();
      if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      try {
        // Writes the record currently held, including edits not yet confirmed with OK, as XML to
        // the chosen file, using the file name exactly as chosen.
        radixData.toXml(fileChooser.getSelectedFile());
      } catch (Exception e) {
        ExceptionReporter.report(e);
        JOptionPane.showMessageDialog(this,
            "Unable to save file: " + fileChooser.getSelectedFile(),
            "Radix Data Save Error",
            JOptionPane.ERROR_MESSAGE);
      }
      okClicked = false;
    });

    // Sizes the window to the still-empty button texts; showDialog packs again after filling them.
    this.pack();
  }

  /**
   * Rebuilds the text of each field button from radixData; it must run after every replacement of
   * radixData so the buttons show current values.
   */
  private void updateButtonTexts() {
    nameBtn.setText(radixData.getName());
    String placeText = "";
    // The place shows as "name, country" only when the place, its country name and its name are
    // all present; otherwise it falls back to the text form of the coordinates.
    if (radixData.getAstroPlaceTime().place != null &&
        radixData.getAstroPlaceTime().getPlace().getCountryName() != null &&
        radixData.getAstroPlaceTime().getPlace().name != null) {
      placeText = radixData.getAstroPlaceTime().getPlace().name + ", "
        + radixData.getAstroPlaceTime().getPlace().getCountryName();
    } else if (radixData.getAstroPlaceTime().geoLocation != null){
      placeText = radixData.getAstroPlaceTime().geoLocation.toString();
    } else {
      // When there is neither a named place nor coordinates, a warning is shown and the method
      // returns, so the zone, date, time and event buttons keep their previous texts.
      JOptionPane.showMessageDialog(this,
          "Manglende koordinater i Radix Data",
          "Data fejl",
          JOptionPane.WARNING_MESSAGE);
      return;
    }
    placeBtn.setText(placeText);
    zoneBtn.setText(radixData.getAstroPlaceTime().getAstroZoneId().toString());
    AstroZonedDateTime dateAzdt = radixData.getAstroPlaceTime().getAzdt();
    AstroLocalDate date = dateAzdt.toAstroLocalDate();
    // Dates from 1800 on that are not in the Julian calendar are shown as java.time ISO dates,
    // e.g. 1950-03-07; older or Julian dates use the AstroLocalDate's own text.
    if (date.getYear() >= 1800 && !date.getCalendar().equals(AstroCalendar.JULIAN)) {
      dateBtn.setText(date.toGregorianLocalDate().toString());
    } else {
      dateBtn.setText(date.toString());
    }
    AstroZonedDateTime givenAzdt = radixData.getAstroPlaceTime().getGivenAzdt();
    AstroZonedDateTime rectAzdt = radixData.getAstroPlaceTime().getRectifiedAzdt();

    givenTimeBtn.setText(givenAzdt.toAstroLocalTime().toString());
    if (rectAzdt != null && givenAzdt != null) {
      ZonedDateTime givenDateTime = givenAzdt.toUtcZonedDateTime();
      ZonedDateTime rectDateTime = rectAzdt.toUtcZonedDateTime();
      // Signed distance in seconds from the given moment to the rectified moment, both taken in
      // UTC; e.g. given 12:00:00 and rectified 12:01:30 gives 90, shown as +00:01:30.
      long rectPlusSec = givenDateTime.until(rectDateTime, ChronoUnit.SECONDS);
      if (rectPlusSec >= 0) {
        // LocalTime.ofSecondOfDay accepts only 0 to 86399, so this form holds for a correction
        // under one day; the sign is written separately and the size is formatted as a time of
        // day.
        rctfdTimeBtn.setText("+" + LocalTime.ofSecondOfDay(rectPlusSec).format(DateTimeFormatter.ISO_TIME));
      } else {
        rctfdTimeBtn.setText("-" + LocalTime.ofSecondOfDay(-rectPlusSec).format(DateTimeFormatter.ISO_TIME));
      }
    } else {
      // With no rectified time, the button says the time has not been corrected.
      rctfdTimeBtn.setText("(ikke korr.)");
    }
    List<TimeLineEvent> events = radixData.getTimeLineEvents();
    // A missing list counts as zero events; the plural s is left off only for exactly one, giving
    // "0 events", "1 event", "2 events".
    int eventCount = events != null ? events.size() : 0;
    eventsBtn.setText(eventCount + " event" + (eventCount != 1 ? "s" : ""));
  }

  /**
   * Builds the chooser on the first call, starting in the application's default horoscope folder,
   * and returns the same instance afterwards.
   */
  private JFileChooser getFileChooser() {
    if (fileChooser == null) {
      fileChooser = new JFileChooser(LiveHoroscope.getDefaultHoroscopeDir());
      fileChooser.setFileFilter(new FileFilter() {
        @Override
        public String getDescription() {
          return "Radix Data";
        }
        @Override
        public boolean accept(File f) {
          // Directories are accepted so the user can browse into them; files are shown only when
          // their name ends with .radixData, and the match is case-sensitive.
          if (f.isDirectory() || f.getName().endsWith(".radixData")) {
            return true;
          } else {
            return false;
          }
        }
      });
    }
    return fileChooser;
  }

  private JPanel buildEditingPanel() {
    // Two-column grid: a label in column 0 and its field button in column 1, one row per field;
    // each row resets gridx to 0 and moves gridy down one.
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.ipadx = 2;
    gbc.gridx = 0;
    gbc.gridy = 0;
    panel.add(new JLabel("Navn mm: "), gbc);
    gbc.gridx ++;
    panel.add(nameBtn, gbc);
    gbc.gridx = 0; gbc.gridy ++;
    panel.add(new JLabel("Sted: "), gbc);
    gbc.gridx ++; 
    panel.add(placeBtn, gbc);
    gbc.gridx = 0; gbc.gridy ++;
    panel.add(new JLabel("Zone: "), gbc);
    gbc.gridx ++;
    panel.add(zoneBtn, gbc);
    gbc.gridx = 0; gbc.gridy ++;
    panel.add(new JLabel("Dato: "), gbc);
    gbc.gridx ++;
    panel.add(dateBtn, gbc);
    gbc.gridx = 0; gbc.gridy ++;
    panel.add(new JLabel("Oplyst tid: "), gbc);
    gbc.gridx ++;
    panel.add(givenTimeBtn, gbc);
    gbc.gridx = 0; gbc.gridy ++;
    panel.add(new JLabel("Korr. tid: "), gbc);
    gbc.gridx ++;
    panel.add(rctfdTimeBtn, gbc);
    gbc.gridx = 0; gbc.gridy ++;
    panel.add(new JLabel("Oplevelser: "), gbc);
    gbc.gridx ++;
    panel.add(eventsBtn, gbc);

    // Event handling
    nameBtn.addActionListener(e -> {
      // The name editor is pre-filled with name, kind, rating and notes, and on confirm all four
      // are copied back in one chain of with-calls.
      NatiInputDialog dlg = new NatiInputDialog();
      dlg.setLocation(nameBtn.getLocationOnScreen());
      dlg.setName(radixData.getName());
      dlg.setKind(radixData.getKind());
      dlg.setRating(radixData.getRating());
      dlg.setNotes(radixData.getNotes());
      if (dlg.showDialog()) {
        radixData = radixData
            .withName(dlg.getName())
            .withKind(dlg.getKind())
            .withRating(dlg.getRating())
            .withNotes(dlg.getNotes());
        updateButtonTexts();
      }
    });

    placeBtn.addActionListener(e -> {
      LocationInputDialog dlg = new LocationInputDialog();
      dlg.setLocation(placeBtn.getLocationOnScreen());
      AstroPlaceTime astroPlaceTime = radixData.getAstroPlaceTime(); 
      Place place = astroPlaceTime.place;
      Country country = place != null ? CountryNameFinder.getInstance().find(place.countryCode) : null;
      // The country-and-city form is pre-filled only for a place that has a country code, a name
      // and a non-zero geoname id; any other record is pre-filled from its coordinates, which this
      // branch expects to exist.
      if (place != null &&
          place.countryCode != null &&
          place.name != null &&
          place.geonameId != 0) {
        dlg.setCountryAndCity(country, place.name);
      } else {
        dlg.setGeoCoordinates(
            astroPlaceTime.geoLocation.latitude,
            astroPlaceTime.geoLocation.longitude);
      }
      if (dlg.showDialog()) {
        if (dlg.isCountryAndCity()) {
          // A chosen city builds a new Place, whose own zone id and coordinates become the
          // record's zone and location; the given and rectified times are carried over unchanged.
          Place p = Place.of(dlg.getCityName(), dlg.getGeoname());
          AstroZoneId astroZoneId = AstroZoneId.of(p.zoneId);
          AstroPlaceTime npt = AstroPlaceTime.of(p, astroZoneId, p.geoLocation, astroPlaceTime.givenAzdt, astroPlaceTime.rectifiedAzdt);
          radixData = radixData.withAstroPlaceTime(npt);
        } else if(dlg.isGeoCoordinate()) {
          GeoLocation gl = GeoLocation.of(dlg.getLatitude(), dlg.getLongitude());
          // Raw coordinates have no place, so the zone is derived from the longitude alone and the
          // place is set to null, which makes the place button show the coordinates.
          AstroZoneId astroZoneId = AstroZoneId.of(dlg.getLongitude());
          AstroPlaceTime npt = AstroPlaceTime.of(null, astroZoneId, gl, astroPlaceTime.givenAzdt, astroPlaceTime.rectifiedAzdt);
          radixData = radixData.withAstroPlaceTime(npt);
        }
        updateButtonTexts();
        // The place text may be longer or shorter than before, so the window is resized to fit it.
        this.pack();
      }
    });
    
    zoneBtn.addActionListener(e -> {
      AstroZoneDialog dlg = new AstroZoneDialog();
      dlg.setLocation(zoneBtn.getLocationOnScreen());
      AstroPlaceTime astroPlaceTime = radixData.getAstroPlaceTime(); 
      AstroZoneId astroZoneId = astroPlaceTime.astroZoneId;
      // The zone editor is pre-filled according to the kind of zone held: no zone becomes UTC;
      // otherwise a regional id, a fixed offset or a local mean time longitude is used.
      if (astroZoneId == null) {
        dlg.setZoneOffset(ZoneOffset.UTC);
      } else if(astroZoneId.isRegionalZone()) {
        dlg.setRegionZoneId(astroZoneId.toRegionalZone());
      } else if(astroZoneId.isOffsetZone()) {
        dlg.setZoneOffset(astroZoneId.toZoneOffset());
      } else if(astroZoneId.isLmtZone()) {
        dlg.setLmtLongitude(astroZoneId.toLmtZone().getLongitude());
      }
      if (dlg.showDialog()) {
        AstroPlaceTime npt = radixData.getAstroPlaceTime();
        // Only the zone is replaced; the place, the location and both times are copied from the
        // current record.
        radixData = radixData.withAstroPlaceTime(
            AstroPlaceTime.of(
                npt.place, dlg.getAstroZoneId(),
                npt.geoLocation, npt.givenAzdt, npt.rectifiedAzdt));
        updateButtonTexts();
      }
    });

    dateBtn.addActionListener(e -> {
      AstroLocalDateInputDialog dlg = new AstroLocalDateInputDialog();
      dlg.setLocation(dateBtn.getLocationOnScreen());
      AstroZonedDateTime givenAzdt = radixData.getAstroPlaceTime().getGivenAzdt();

      dlg.setAstroLocalDate(givenAzdt.toAstroLocalDate());
      if (dlg.showDialog()) {
        AstroLocalDate dlgAstroLocalDate = dlg.getAstroLocalDate();
        // Confirming without a change returns early, so an existing rectified time is kept.
        if (dlgAstroLocalDate.equals(givenAzdt.toAstroLocalDate())) {
          return; // Date is unchanged.
        }
        AstroPlaceTime npt = radixData.getAstroPlaceTime();
        // The new given moment keeps the old local time and zone and takes only the new date.
        AstroZonedDateTime dlgGivenAzdt = AstroZonedDateTime.of(
            dlgAstroLocalDate,
            givenAzdt.toAstroLocalTime(),
            givenAzdt.getAstroZoneId());
        // The rectified time is set to null because it belonged to the old date; the Korr. tid
        // button then shows the time as not corrected.
        radixData = radixData.withAstroPlaceTime(
            AstroPlaceTime.of(
                npt.place, npt.astroZoneId,
                npt.geoLocation, dlgGivenAzdt, null));
        updateButtonTexts();
      }
    });

    givenTimeBtn.addActionListener(e -> {
      AstroLocalTimeInputDialog dlg = new AstroLocalTimeInputDialog();
      dlg.setLocation(givenTimeBtn.getLocationOnScreen());
      AstroZonedDateTime givenAzdt = radixData.getAstroPlaceTime().getGivenAzdt();

      dlg.setAstroLocalTime(givenAzdt.toAstroLocalTime());
      if (dlg.showDialog()) {
        AstroLocalTime dlgAstroLocalTime = dlg.getAstroLocalTime();
        // An unchanged time returns early, which keeps the rectified time.
        if (dlgAstroLocalTime.equals(givenAzdt.toAstroLocalTime())) {
          return; // Time is unchanged.
        }
        AstroPlaceTime npt = radixData.getAstroPlaceTime();
        AstroZonedDateTime dlgGivenAzdt = AstroZonedDateTime.of(
            givenAzdt.toAstroLocalDate(),
            dlgAstroLocalTime,
            givenAzdt.getAstroZoneId());
        // As with the date, a new given time drops the rectified time.
        radixData = radixData.withAstroPlaceTime(
            AstroPlaceTime.of(
                npt.place, npt.astroZoneId,
                npt.geoLocation, dlgGivenAzdt, null));
        updateButtonTexts();
      }
    });

    rctfdTimeBtn.addActionListener(e -> {
      AstroLocalTimeInputDialog dlg = new AstroLocalTimeInputDialog();
      dlg.setLocation(rctfdTimeBtn.getLocationOnScreen());
      AstroZonedDateTime givenAzdt = radixData.getAstroPlaceTime().getGivenAzdt();
      AstroZonedDateTime rctfdAzdt = radixData.getAstroPlaceTime().getRectifiedAzdt();

      // The editor starts from the rectified time if there is one, and from the given time
      // otherwise.
      if (rctfdAzdt != null) {
        dlg.setAstroLocalTime(rctfdAzdt.toAstroLocalTime());
      } else {
        dlg.setAstroLocalTime(givenAzdt.toAstroLocalTime());
      }
      if (dlg.showDialog()) {
        AstroLocalTime dlgAstroLocalTime = dlg.getAstroLocalTime();
        // Nothing is stored when the entered time equals the current rectified time, or, when
        // there is none yet, equals the given time; so confirming the pre-filled value never
        // creates a zero correction.
        if (rctfdAzdt != null && dlgAstroLocalTime.equals(rctfdAzdt.toAstroLocalTime())) {
          return; // Rectified time is unchanged.
        }
        if (rctfdAzdt == null && dlgAstroLocalTime.equals(givenAzdt.toAstroLocalTime())) {
          return; // Same as given time.
        }
        AstroPlaceTime npt = radixData.getAstroPlaceTime();
        // The rectified moment always takes the given date and the given zone, so it differs from
        // the given moment only in its local time; the given moment is kept as it was.
        AstroZonedDateTime dlgRctfdAzdt = AstroZonedDateTime.of(
            givenAzdt.toAstroLocalDate(),
            dlgAstroLocalTime,
            givenAzdt.getAstroZoneId());
        radixData = radixData.withAstroPlaceTime(
            AstroPlaceTime.of(
                npt.place, npt.astroZoneId,
                npt.geoLocation, givenAzdt, dlgRctfdAzdt));
        updateButtonTexts();
      }
    });

    eventsBtn.addActionListener(e -> {
      TimeLineEventListInputDialog dlg = new TimeLineEventListInputDialog();
      dlg.setLocation(eventsBtn.getLocationOnScreen());
      List<TimeLineEvent> events = radixData.getTimeLineEvents();
      dlg.setTimeLineEvents(events);
      if (dlg.showDialog()) {
        List<TimeLineEvent> dlgEvents = dlg.getTimeLineEvents(); 
        // Only a non-null list equal to the edited one counts as unchanged; when the record had no
        // list, whatever the editor returns is stored.
        if (events != null && events.equals(dlgEvents)) {
          return; // Events are unchanged.
        }
        radixData = radixData.withTimeLineEvents(dlgEvents);
        updateButtonTexts();
      }
    });

    return panel;
  }

  /**
   * Loads the record, refreshes the buttons and blocks in setVisible until the dialog closes. It
   * returns true only if OK closed the dialog; otherwise it clears the record, so getRadixData
   * returns null. okClicked is reset here because an earlier OK would have left it true.
   */
  public boolean showDialog(RadixData radixData) {
    this.radixData = radixData;
    updateButtonTexts();
    okClicked = false;
    this.pack();
    this.setVisible(true);
    if (!okClicked) {
      this.radixData = null;
      return false;
    } else {
      return okClicked;
    }
  }

  /**
   * Meant to be read after showDialog returns: it gives the edited record after OK, and null
   * otherwise.
   */
  public RadixData getRadixData() {
    return radixData;
  }

  /**
   * Prints a formatted message to standard output, prefixed with the runtime class name.
   */
  protected void out(String format, Object... args) {
    System.out.println(getClass().getName() + ": " + String.format(format, args));
  }
}
