/*
 * Swing form that shows one RadixData held by a Document and lets the user edit its name, birth
 * place, time zone, date, given time, rectification offset, chart kind, data rating, notes and
 * timeline events. Each button opens a modal dialog placed near it; on confirmation the handler
 * builds a new RadixData with a with* copy and passes it to document.setContent, in most handlers
 * only when the value differs. The constructor registers a document listener that reruns
 * populate() on every content change, so widgets are refreshed from the model instead of being
 * edited directly. Because populate() itself fires the combo-box and notes listeners, each of
 * those compares the widget value with the model before writing back, which keeps a refresh from
 * starting another one. Call close() when the panel is discarded so that listener is removed from
 * the document.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.nati.RoddenRating;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinderManager;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.AstroLocalDateDialog;
import dk.welbetia.liveHoroscope.gui.dialog.AstroLocalTimeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.AstroZoneDialog;
import dk.welbetia.liveHoroscope.gui.dialog.NameDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RectifiedTimeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TimeLineEventListInputDialog;
import dk.welbetia.liveHoroscope.gui.dialog.input.LocationInputDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.time.Instant;
import java.time.Month;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

public class RadixDataInputPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /* State */
  private final Document<RadixData> document;
  
  /* View components */
  private JButton nameBtn = new JButton();
  private JButton placeBtn = new JButton();
  private JButton dateBtn = new JButton();
  private JButton timeBtn = new JButton();
  private JButton zoneBtn = new JButton();
  private JButton rectifyBtn = new JButton();
  /**
   * Read-only labels for the chart's resulting date, UTC time and coordinates; populate() fills
   * them and no handler reads them back.
   */
  private JLabel chartDateLbl = new JLabel();
  private JLabel chartTimeLbl = new JLabel();
  private JLabel chartPlaceLbl = new JLabel();
  /**
   * Created in initComboBoxes() from the enum values; index 0 is the "(Vælg)" placeholder that
   * stands for a null value in the model.
   */
  private JComboBox<String> kindCmb;
  private JComboBox<String> ratingCmb;
  /**
   * Three rows by 15 columns sets the preferred size inside its scroll pane; edits reach the model
   * through the Swing document listener added in initComboBoxes().
   */
  private JTextArea notesTxt = new JTextArea(3, 15);
  private JButton eventsBtn = new JButton("Begivenheder...");

  /**
   * Kept as a field so close() can remove exactly the instance registered in the constructor.
   */
  private final DocumentListener<RadixData> radixDataListener;

  /**
   * Builds the grid, wires all listeners, fills the widgets from the current content and then
   * subscribes to content changes; a null document is rejected with IllegalArgumentException.
   */
  public RadixDataInputPanel(Document<RadixData> document) {
    if (document == null) throw new IllegalArgumentException(String.format("Missing document: ", document));
    this.document = document;
    // Must run before the layout code, because kindCmb and ratingCmb stay null until this call
    // creates them.
    initComboBoxes();

    setLayout(new BorderLayout());
    JPanel grid = new JPanel(new GridBagLayout());
    // In the NORTH region the grid keeps its preferred height instead of being stretched over the
    // whole panel.
    add(grid, BorderLayout.NORTH);
    // One constraints object is reused for every cell; GridBagLayout copies it on add, so each row
    // resets gridx, gridwidth and fill to keep settings from the previous row from carrying over.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 5, 5, 5);

    gbc.gridy = 0;
    gbc.gridx = 0;
    // The title spans all three columns; the following rows put a label in column 0 and the
    // editing widget from column 1.
    gbc.gridwidth = 3;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Radix Data"), gbc);

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Navn: "), gbc);
    gbc.gridx= 1;
    gbc.gridwidth = 2;
    grid.add(nameBtn, gbc);
    nameBtn.setToolTipText("Klik og udfyld: navn");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Sted: "), gbc);
    gbc.gridx= 1;
    grid.add(placeBtn, gbc);
    placeBtn.setToolTipText("Angiv fødselssted. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    grid.add(new JLabel("Zone: "), gbc);
    gbc.gridx= 1;
    gbc.gridwidth = 2;
    grid.add(zoneBtn, gbc);
    zoneBtn.setToolTipText("Angiv tidszone for fødselstidspunkt. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Dato: "), gbc);
    gbc.gridx= 1;
    grid.add(dateBtn, gbc);
    dateBtn.setToolTipText("Angiv fødselsdato. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Oplyst Tid: "), gbc);
    gbc.gridx= 1;
    grid.add(timeBtn, gbc);
    timeBtn.setToolTipText("Angiv oprindelig fødselstidspunkt. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Korrigeret: "), gbc);
    gbc.gridx= 1;
    grid.add(rectifyBtn, gbc);
    rectifyBtn.setToolTipText("Angiv korrektion af fødselstidspunkt. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Separator spans two columns with horizontal fill so it stretches under the label and value;
    // gridwidth is set back to 1 right after.
    grid.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
    gbc.gridwidth = 1;

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Radix Dato: "), gbc);
    gbc.gridx= 1;
    grid.add(chartDateLbl, gbc);
    chartDateLbl.setToolTipText("Radix Dato (Gregoriansk)");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Radix Tid: "), gbc);
    gbc.gridx= 1;
    grid.add(chartTimeLbl, gbc);
    chartTimeLbl.setToolTipText("Radix Tid (UTC)");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Radix Sted: "), gbc);
    gbc.gridx= 1;
    grid.add(chartPlaceLbl, gbc);
    chartPlaceLbl.setToolTipText("Radix Sted");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    grid.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
    gbc.gridwidth = 1;

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Type: "), gbc);
    gbc.gridx= 1;
    gbc.gridwidth = 2;
    grid.add(kindCmb, gbc);
    kindCmb.setToolTipText("Vælg: type af horoskop. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Data Kvalitet: "), gbc);
    gbc.gridx= 1;
    gbc.gridwidth = 2;
    grid.add(ratingCmb, gbc);
    ratingCmb.setToolTipText("Vælg: kvalitet af fødselsdata. Klik for at ændre");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Noter: "), gbc);
    gbc.gridx= 1;
    gbc.gridwidth = 2;  
    // The scroll pane lets notes longer than three rows scroll inside the fixed area.
    JScrollPane notesPane = new JScrollPane(notesTxt);
    grid.add(notesPane, gbc);
    notesTxt.setToolTipText("Noter til horoskop.");

    gbc.gridy++;
    gbc.gridx=0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    grid.add(new JLabel("Begivenheder: "), gbc);
    gbc.gridx= 1;
    gbc.gridwidth = 2;
    grid.add(eventsBtn, gbc);
    eventsBtn.setToolTipText("Angiv: begivenheder. Klik for at ændre");

    
    // Listeners exist before the first populate(), so that fill already passes through the combo
    // and notes listeners; their equality checks keep it from writing anything back.
    addBtnListeners();
    populate();
    // The listener ignores its argument and rereads document.getContent() through populate().
    radixDataListener = doc -> populate();
    document.addDocumentListener(radixDataListener);
  }

  public Document<RadixData> getRadixDataDocument() {
    return document;
  }
  
  /**
   * Detaches the panel from the document; without it the document keeps a reference to this panel
   * and keeps repopulating it.
   */
  public void close() {
    document.removeDocumentListener(radixDataListener);
  }
  
  /**
   * The item order built here must match populate(), which selects ordinal() + 1; the placeholder
   * at index 0 shifts every enum entry down by one.
   */
  private void initComboBoxes() {
    /* NatiKind combo box */
    String[] kindItems = new String[NatiKind.values().length + 1];
    kindItems[0] = "(Vælg)";
    for (int i = 0; i < NatiKind.values().length; i++) {
      kindItems[i + 1] = NatiKind.values()[i].text;
    }
    kindCmb = new JComboBox<String>(kindItems);
    kindCmb.addActionListener((e) -> {
      NatiKind oldKind = document.getContent().getKind();
      int selectedIndex = kindCmb.getSelectedIndex();
      // Example: selected index 3 maps to NatiKind.values()[2]; index 0 maps to null and clears
      // the kind.
      NatiKind newKind = (selectedIndex != 0) ? NatiKind.values()[selectedIndex - 1]
                                              : null;
      // populate() calls setSelectedIndex, which also fires this listener; comparing first keeps
      // an unchanged value from being written back and triggering another refresh.
      if (!Objects.equals(newKind, oldKind)) {
        document.setContent(document.getContent().withKind(newKind));
      }
    });

    /* RoddenRating combo box */
    String[] ratingItems = new String[RoddenRating.values().length + 1];
    ratingItems[0] = "(Vælg)";
    for (int i = 0; i < RoddenRating.values().length; i++) {
      // Each entry reads as the rating's toString() followed by its description in parentheses.
      ratingItems[i + 1] = RoddenRating.values()[i].toString() + " (" + RoddenRating.values()[i].description
          + ")";
    }
    ratingCmb = new JComboBox<String>(ratingItems);
    ratingCmb.addActionListener((e) -> {
      RoddenRating oldRating = document.getContent().getRating();
      int selectedIndex = ratingCmb.getSelectedIndex();
      RoddenRating newRating = (selectedIndex != 0) ? RoddenRating.values()[selectedIndex - 1]
                                                    : null;
      // Same guard as for the kind: only a real change of rating is written to the document.
      if (!Objects.equals(newRating, oldRating)) {
        document.setContent(document.getContent().withRating(newRating));
      }
    });

    /* Listener for notes text area. */
    notesTxt.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent ev) {
        // Swing forbids changing a text component's document inside its own notification; the
        // deferred call can lead to populate() calling setText, so it must run later on the event
        // thread.
        javax.swing.SwingUtilities.invokeLater(() -> registerModifiedNotes());
      }

      @Override
      public void insertUpdate(DocumentEvent ev) {
        javax.swing.SwingUtilities.invokeLater(() -> registerModifiedNotes());
      }

      @Override
      public void changedUpdate(DocumentEvent ev) {
        javax.swing.SwingUtilities.invokeLater(() -> registerModifiedNotes());
      }
    });

  }

  /**
   * Copies the text area into the model when it differs and keeps the user's caret position across
   * the refresh that follows.
   */
  private void registerModifiedNotes() {
    String oldNotes = document.getContent().getNotes();
    String newNotes = notesTxt.getText();
    int caretPosition = notesTxt.getCaretPosition();
    // Objects.toString maps null notes to "", so after populate() empties the area with
    // setText(null) the text "" counts as equal and nothing is written.
    if (!Objects.equals(Objects.toString(oldNotes, ""), newNotes)) {
      document.setContent(document.getContent().withNotes(newNotes));
      // populate() resets the text and puts the selection at 0, so the caret saved before the
      // write is restored to keep the typing position.
      notesTxt.setCaretPosition(caretPosition);
    }
  }

  /**
   * Each handler reads the current content when clicked, so dialogs start from the model, not from
   * the button texts; every dialog is disposed in a finally block whatever the outcome.
   */
  private void addBtnListeners() {
    /* Name button (JButton). */
    nameBtn.addActionListener(ev -> {
      // Dialog placement: the button's top-left on screen moved down by the button height, i.e.
      // just below the button.
      Point point = new Point(nameBtn.getLocationOnScreen());
      point.y = point.y + nameBtn.getHeight();
      NameDialog dlg = new NameDialog();
      dlg.setLocation(point);
      String oldName = document.getContent().getName();
      dlg.setName(document.getContent().getName());
      try {
        // Only a true result from showDialog() leads to a model change, and only when the new name
        // differs from the old one.
        if (dlg.showDialog()) {
          String name = dlg.getName();
          if (!name.equals(oldName)) {
            document.setContent(document.getContent().withName(name));
          }
        }
      } finally {
        dlg.dispose();
      }
    });

    /* Place button (JButton). */
    placeBtn.addActionListener(ev -> {
      LiveHoroscope.getInstance().destroyRadixHorarTimerTask();
      /* Build location input dialog. */
      LocationInputDialog dlg = new LocationInputDialog();
      dlg.setLocation(placeBtn.getLocationOnScreen());

      /* Initialize dialog with old input values from the document. */
      AstroPlaceTime oldAstroPlaceTime = document.getContent().getAstroPlaceTime();
      AstroZonedDateTime oldGivenAzdt = oldAstroPlaceTime.givenAzdt;

      /* - Initialize geo-location part. */
      GeoLocation oldGeoLocation = oldAstroPlaceTime.geoLocation;
      Place oldPlace = oldAstroPlaceTime.place;
      // A country is looked up only when a place exists; it is used both to request finder files
      // and to preset the dialog.
      Country oldCountry = (oldPlace != null) ? CountryNameFinder.getInstance().find(oldPlace.countryCode) : null;
      if (oldCountry != null) {
        // When GeonameFinderManager has no finder for that country, requestFinderFileCreation is
        // called with its country code.
        if (!GeonameFinderManager.getInstance().getGeonameFinder(oldCountry.countryCode).isPresent()) {
          GeonameFinderManager.getInstance().requestFinderFileCreation(oldCountry.countryCode);
        }
      }
      // The country-and-city option is preset only when the place has a country code, a name and a
      // non-zero geonameId; otherwise the dialog opens on manual coordinates with the stored
      // latitude and longitude.
      if ((oldPlace != null) && (oldPlace.countryCode != null) && (oldPlace.name != null) && (oldPlace.geonameId != 0)) {
        /* Country and city option. */
        dlg.setCountryAndCity(oldCountry, oldPlace.name);
      } else  {
        /* Manual coordinates option. */
        dlg.setGeoCoordinates(oldGeoLocation.latitude, oldGeoLocation.longitude);
      }

      /* Activate dialog modal. */
      AstroZonedDateTime newGivenAzdt;
      AstroZoneId newAstroZoneId;
      if (dlg.showDialog()) {
        // Both branches keep the given instant and recompute its wall-clock time in the new zone,
        // and both drop any rectified time. Example: an instant shown as 12:00 at UTC+1 reads
        // 13:00 after moving to a UTC+2 zone. If neither mode is reported, nothing changes.
        if (dlg.isCountryAndCity()) {
          Place newPlace = Place.of(dlg.getCityName(), dlg.getGeoname());
          // The zone comes from the zoneId of the place built from the chosen geoname.
          newAstroZoneId = AstroZoneId.of(newPlace.zoneId);
          newGivenAzdt = AstroZonedDateTime.of(oldGivenAzdt.getCalendar(), newAstroZoneId, oldGivenAzdt.getInstant());
          AstroZonedDateTime newRectifiedAzdt = null;
          AstroPlaceTime newPlaceTime = AstroPlaceTime.of(newPlace, newAstroZoneId, newPlace.geoLocation, newGivenAzdt, newRectifiedAzdt);
          document.setContent(document.getContent().withAstroPlaceTime(newPlaceTime));
        }
        else if (dlg.isGeoCoordinate()) {
          Place newPlace = null;
          GeoLocation newLocation = GeoLocation.of(dlg.getLatitude(), dlg.getLongitude());
          // With manual coordinates the zone is derived from the longitude alone through
          // AstroZoneId.of.
          newAstroZoneId = AstroZoneId.of(dlg.getLongitude());
          newGivenAzdt = AstroZonedDateTime.of(oldGivenAzdt.getCalendar(), newAstroZoneId, oldGivenAzdt.getInstant());
          AstroZonedDateTime newRectifiedAzdt = null;
          AstroPlaceTime newPlaceTime = AstroPlaceTime.of(newPlace, newAstroZoneId, newLocation, newGivenAzdt, newRectifiedAzdt);
          document.setContent(document.getContent().withAstroPlaceTime(newPlaceTime));
        }
      }
    });

    /* Date button (JButton). */
    dateBtn.addActionListener(ev -> {
      LiveHoroscope.getInstance().destroyRadixHorarTimerTask();
      Point point = new Point(dateBtn.getLocationOnScreen());
      point.y = point.y + dateBtn.getHeight();
      // The application settings decide whether the date dialog also shows a text field.
      boolean showTextField = LiveHoroscope.getInstance().getSettingsDocument().get().inputSettings.showTextField;
      AstroLocalDateDialog localDateDialog = new AstroLocalDateDialog(showTextField);
      localDateDialog.setLocation(point);

      /* Initialize date dialog */
      AstroPlaceTime astroPlaceTime = document.getContent().getAstroPlaceTime();
      AstroZonedDateTime givenAzdt = astroPlaceTime.givenAzdt;
      AstroLocalDate astroLocalDate = astroPlaceTime.getGivenAzdt().toAstroLocalDate();
      localDateDialog.setLocalDate(astroLocalDate);

      try {
        if (localDateDialog.showDialog()) {
          AstroLocalDate newLocalDate = localDateDialog.getLocalDate();
          // The new given time joins the picked date with the old local time and zone, so a birth
          // at 14:30 stays 14:30 while only the date moves.
          AstroZonedDateTime newGivenAzdt = AstroZonedDateTime.of(newLocalDate, 
                                                                  givenAzdt.toAstroLocalTime(), 
                                                                  givenAzdt.getAstroZoneId());
          AstroZonedDateTime newRectifiedAzdt = null;
          AstroPlaceTime newPlaceTime = AstroPlaceTime.of(astroPlaceTime.place,
                                                          astroPlaceTime.astroZoneId,
                                                          astroPlaceTime.geoLocation, 
                                                          newGivenAzdt,
                                                          newRectifiedAzdt);
          // Written only when the date differs; if it is unchanged, the cleared rectified time is
          // discarded as well.
          if (!newLocalDate.equals(astroLocalDate)) {
            document.setContent(document.getContent().withAstroPlaceTime(newPlaceTime));
          }
        }
      } finally {
        localDateDialog.dispose();
      }
    });

    /* Time button (JButton). */
    timeBtn.addActionListener(ev -> {
      LiveHoroscope.getInstance().destroyRadixHorarTimerTask();
      Point point = new Point(timeBtn.getLocationOnScreen());
      point.y = point.y + timeBtn.getHeight();
      boolean showTextField = LiveHoroscope.getInstance().getSettingsDocument().get().inputSettings.showTextField;
      AstroLocalTimeDialog dlg = new AstroLocalTimeDialog(showTextField);
      dlg.setLocation(point);

      /* Initialize dialog. */
      AstroPlaceTime astroPlaceTime = document.getContent().getAstroPlaceTime();
      AstroZonedDateTime azdt = astroPlaceTime.getGivenAzdt();
      // The dialog receives the local time together with the early/late marker of the current
      // given time.
      dlg.setTime(azdt.toAstroLocalTime(), azdt.getEarlyLate());
      try {
        if (dlg.showDialog()) {
          AstroZoneId zone = azdt.getAstroZoneId();
          AstroLocalDate date = azdt.toAstroLocalDate();
          AstroLocalTime newTime = dlg.getTime();
          EarlyLateTime newEarlyLate = dlg.getEarlyLate();
          // The dialog's early/late choice is applied to the new zoned time through
          // withEarlyLateOffsetAtOverlap.
          AstroZonedDateTime newAzdt = AstroZonedDateTime.of(date, newTime, zone).withEarlyLateOffsetAtOverlap(newEarlyLate);
          // On a change, place, zone and location are kept and the rectified time is cleared.
          if (!Objects.equals(newAzdt, azdt)) {
            Place place = astroPlaceTime.place;
            GeoLocation geoLocation = astroPlaceTime.geoLocation;
            AstroZonedDateTime rectifiedAzdt = null;
            document.setContent(document.getContent().withAstroPlaceTime(AstroPlaceTime.of(place, zone, geoLocation, newAzdt, rectifiedAzdt)));
          }
        }
      } finally {
        dlg.dispose();
      }
    });

    /*
     * Rectify button (JButton) for rectifying (correcting) the given time of birth by adding some seconds.
     */
    rectifyBtn.addActionListener(ev -> {
      LiveHoroscope.getInstance().destroyRadixHorarTimerTask();
      Point point = new Point(timeBtn.getLocationOnScreen());
      point.y = point.y + timeBtn.getHeight();
      boolean showTextField = LiveHoroscope.getInstance().getSettingsDocument().get().inputSettings.showTextField;
      RectifiedTimeDialog dlg = new RectifiedTimeDialog(showTextField);
      dlg.setLocation(point);

      /* Initialize dialog */
      AstroPlaceTime astroPlaceTime = document.getContent().getAstroPlaceTime();
      AstroZonedDateTime givenAzdt = astroPlaceTime.getGivenAzdt();
      AstroZonedDateTime rectifiedAzdt = astroPlaceTime.getRectifiedAzdt();
      Instant givenInstant = givenAzdt.getInstant();
      // secondCount is the stored rectification as signed seconds from the given instant, 0 when
      // none is stored. Example: given 12:00:00 and rectified 12:01:30 give 90; rectified 11:59:00
      // gives -60.
      long secondCount = 0;
      if (rectifiedAzdt != null) {
        Instant rectifiedInstant = rectifiedAzdt.getInstant();
        secondCount = givenInstant.until(rectifiedInstant, ChronoUnit.SECONDS);
      }
      dlg.setSecondCount(secondCount);

      try {
        if (dlg.showDialog()) {
          AstroCalendar calendar = givenAzdt.getCalendar();
          AstroZoneId zone = givenAzdt.getAstroZoneId();
          // The new rectified time is the given instant plus the dialog's seconds, expressed in
          // the given time's calendar and zone; the given time itself is left unchanged.
          Instant newInstant = givenInstant.plusSeconds(dlg.getSecondCount());
          AstroZonedDateTime newAzdt = AstroZonedDateTime.of(calendar, zone, newInstant);
          // A stored null rectified time never equals the new value, so the first confirmation
          // always writes.
          if (!Objects.equals(newAzdt, rectifiedAzdt)) {
            Place place = astroPlaceTime.place;
            GeoLocation geoLocation = astroPlaceTime.geoLocation;
            document.setContent(document.getContent().withAstroPlaceTime(AstroPlaceTime.of(place, zone, geoLocation, givenAzdt, newAzdt)));
          }
        }
      } finally {
        dlg.dispose();
      }
    });

    /* Zone button (JButton). */
    zoneBtn.addActionListener(ev -> {
      LiveHoroscope.getInstance().destroyRadixHorarTimerTask();
      Point point = new Point(zoneBtn.getLocationOnScreen());
      point.y = point.y + zoneBtn.getHeight();
      AstroZoneDialog dlg = new AstroZoneDialog();
      dlg.setLocation(point);
      AstroPlaceTime astroPlaceTime = document.getContent().getAstroPlaceTime();
      // All three dialog fields first get starting values from the current place-time; the setter
      // matching the zone's current kind is then called again below.
      dlg.setLmtLongitude(astroPlaceTime.getGeoLocation().longitude);
      dlg.setRegionZoneId(astroPlaceTime.getAstroZoneId().getUtcZoneId());
      if (astroPlaceTime.getAstroZoneId().getUtcZoneId() instanceof ZoneOffset) {
        dlg.setZoneOffset((ZoneOffset)astroPlaceTime.getAstroZoneId().getUtcZoneId());
      }
      AstroZoneId astroZoneId = astroPlaceTime.astroZoneId;
      if (astroZoneId.isRegionalZone()) {
        dlg.setRegionZoneId(astroPlaceTime.getAstroZoneId().getUtcZoneId());
      } else if (astroZoneId.isOffsetZone()) {
        dlg.setZoneOffset((ZoneOffset)astroPlaceTime.getAstroZoneId().getUtcZoneId());
      } else if (astroZoneId.isLmtZone()) {
        dlg.setLmtLongitude(astroPlaceTime.getGeoLocation().longitude);
      }

      try {
        if (dlg.showDialog()) {
          AstroZoneId newZone = dlg.getAstroZoneId();
          Place place = astroPlaceTime.place;
          GeoLocation geoLocation = astroPlaceTime.geoLocation;
          // withZoneSameLocalTime keeps the wall-clock time and moves the instant. Example: 14:00
          // at +01:00 becomes 14:00 at +02:00, i.e. 13:00 UTC turns into 12:00 UTC.
          AstroZonedDateTime givenAzdt = astroPlaceTime.givenAzdt.withZoneSameLocalTime(newZone);
          AstroZonedDateTime rectifiedAzdt = null;
          // A rectified time is converted the same way so its offset from the given time survives;
          // a null one stays null.
          if (astroPlaceTime.rectifiedAzdt != null) {
            rectifiedAzdt = astroPlaceTime.rectifiedAzdt.withZoneSameLocalTime(newZone);
          }
          // Written on every confirmation without comparing, so the document is updated even when
          // the same zone is chosen.
          document.setContent(document.getContent().withAstroPlaceTime(
            AstroPlaceTime.of(place, newZone, geoLocation, givenAzdt, rectifiedAzdt)));
        }
      } finally {
        dlg.dispose();
      }
      
    });

    eventsBtn.addActionListener(ev -> {
      System.out.format("Events is to be implemented...%n");
      Point point = new Point(zoneBtn.getLocationOnScreen());
      point.y = point.y + zoneBtn.getHeight();
      TimeLineEventListInputDialog dlg = new TimeLineEventListInputDialog();
      dlg.setLocation(point);
      // The dialog starts from the model's current event list.
      dlg.setTimeLineEvents(document.getContent().getTimeLineEvents());
      try {
        if (dlg.showDialog()) {
          List<TimeLineEvent> events = dlg.getTimeLineEvents();
          // On confirmation the whole list is replaced by the dialog's list, without comparison.
          document.setContent(document.getContent().withTimeLineEvents(events));
        }
      } finally {
        dlg.dispose();
      }
    });

  }

  /**
   * Initialize view components from the model document.
   */
  private void populate() {
    // Every widget below is set from this single content snapshot.
    RadixData radixData  = document.getContent();
    /* Initialize name button text. */
    nameBtn.setText(radixData.getName());

    /* Initialize place button text. */
    if ((radixData.getAstroPlaceTime().place != null) 
      && (radixData.getAstroPlaceTime().place.countryCode != null)
      && (radixData.getAstroPlaceTime().place.name != null)) {
        String city = radixData.getAstroPlaceTime().place.name;
        // The button shows "city, country", with the country name looked up from the place's
        // country code.
        String country = CountryNameFinder.getInstance().find(radixData.getAstroPlaceTime().place.countryCode).name;
        String text = String.format("%s, %s", city, country);
        placeBtn.setText(text);

    } else {
      GeoLocation geoLocation = radixData.getAstroPlaceTime().geoLocation;
      // Falls back to the place's own location when the place-time holds none; the chart place
      // label below uses the same rule.
      if (geoLocation == null) geoLocation = radixData.getAstroPlaceTime().place.geoLocation;
      String text = String.format("%s, %s", geoLocation.latitude, geoLocation.longitude);
      placeBtn.setText(text);
    }

    /* Initialize zone button text. */
    zoneBtn.setText(formatZone(radixData.getAstroPlaceTime().getAstroZoneId()));

    /* Initialize date button text. */
    dateBtn.setText(formatDate(radixData.getAstroPlaceTime().getGivenAzdt().toAstroLocalDate()));

    /* Initialize time button text. */
    timeBtn.setText(formatTime(radixData.getAstroPlaceTime().getGivenAzdt()));
    
    /* Initialize rectified button text. */
    if ((radixData.getAstroPlaceTime().rectifiedAzdt != null) && !radixData.getAstroPlaceTime().rectifiedAzdt.equals(radixData.getAstroPlaceTime().givenAzdt)) {
      Instant givenInstant = radixData.getAstroPlaceTime().givenAzdt.getInstant();
      Instant rectifiedInstant = radixData.getAstroPlaceTime().rectifiedAzdt.getInstant();
      // Signed difference in seconds split into hours, minutes and seconds. Example: 3725 gives
      // +01:02:05, and -90 gives -00:01:30.
      int diffSeconds = (int)(givenInstant.until(rectifiedInstant, ChronoUnit.SECONDS));
      char sign = (diffSeconds < 0) ? '-' : '+';
      diffSeconds = Math.abs(diffSeconds);
      int sec = diffSeconds % 60;
      diffSeconds = diffSeconds / 60;
      int min = diffSeconds % 60;
      diffSeconds = diffSeconds / 60;
      int hour = diffSeconds;
      String text = String.format("%c%02d:%02d:%02d", sign, hour, min, sec);
      rectifyBtn.setText(text);
    } else {
      // Shown both when no rectified time exists and when it equals the given time.
      rectifyBtn.setText("00:00:00");
    }
    
    /* Initialize chart date label. */
    ZonedDateTime zdt = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
    ZoneOffset zoneOffset = zdt.getOffset();
    // Dates before year 1900 get a " Greg. Cal." suffix, e.g. "1850-03-01 Greg. Cal.".
    boolean showGregorian = zdt.getYear() < 1900;
    chartDateLbl.setText(zdt.format(DateTimeFormatter.ISO_LOCAL_DATE) + ((showGregorian) ? " Greg. Cal." : ""));

    /* Initialize chart time label. */
    chartTimeLbl.setText(zdt.withFixedOffsetZone().format(DateTimeFormatter.ISO_LOCAL_TIME) + " " + zoneOffset + " UTC");

    /* Initialize chart place label. */
    GeoLocation geoLocation = radixData.getAstroPlaceTime().geoLocation;
    if (geoLocation == null) geoLocation = radixData.getAstroPlaceTime().place.geoLocation;
    String text = String.format("%s, %s", geoLocation.latitude, geoLocation.longitude);
    chartPlaceLbl.setText(text);

    /* Initialize NatiKind combo box index. */
    if (radixData.getKind() != null) {
      // ordinal() + 1 mirrors the placeholder shift from initComboBoxes(); the action listener
      // this fires finds the same value and writes nothing.
      kindCmb.setSelectedIndex(radixData.getKind().ordinal() + 1);
    } else {
      kindCmb.setSelectedIndex(0);
    }

    /* Initialize RoddenRating combo box index. */
    if (radixData.getRating() != null) {
      ratingCmb.setSelectedIndex(radixData.getRating().ordinal() + 1);
    } else {
      ratingCmb.setSelectedIndex(0);
    }

    /* Initialize notes text area. */
    if ((radixData.getNotes() != null) && (radixData.getNotes() != null)) {
      notesTxt.setText(radixData.getNotes());
      notesTxt.setSelectionStart(0);
      notesTxt.setSelectionEnd(0);
    } else {
      // setText(null) empties the area; the notes listener then compares "" with null-as-"" and
      // writes nothing back.
      notesTxt.setText(null);
    }

    /* Initialize events button text. */
    if (radixData.getTimeLineEvents() != null) {
      // Picks singular or plural wording; a null list is shown the same as an empty one.
      switch (radixData.getTimeLineEvents().size()) {
        case 0: eventsBtn.setText("(0 begivenheder)"); break;
        case 1: eventsBtn.setText("(1 begivenhed)"); break;
        default: eventsBtn.setText(String.format("(%d begivenheder)", radixData.getTimeLineEvents().size())); break;
      }
    } else {
      eventsBtn.setText("(0 begivenheder)");
    }

  }

  /********************************* Auxiliary methods ****************************/
  /**
   * Format astronomical local date to GUI string
   * @param ald astronomical local date.
   * @return formatted GUI string.
   */
  private String formatDate(AstroLocalDate ald) {
    // Month and weekday use short names in the JVM's default locale.
    String month = Month.of(ald.getMonth()).getDisplayName(TextStyle.SHORT, Locale.getDefault());
    String weekDay = ald.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault());
    // The calendar name is added for Julian dates and for any date before
    // GREGORIAN_DEFAULT_FIRST_DAY; later non-Julian dates show only weekday, day, month and year.
    if ((ald.getCalendar() != AstroCalendar.JULIAN)
      && (ald.getJulianDay() >= AstroLocalDate.GREGORIAN_DEFAULT_FIRST_DAY.getJulianDay())) {
        return String.format("%s %d. %s %s", weekDay, ald.getDayOfMonth(), month, ald.getYear());
      } else {
        return String.format("%s %d. %s %s %s", weekDay, ald.getDayOfMonth(), month, ald.getYear(), ald.getCalendar().text);
      }
  }

  /**
   * Format the local time of an astronomical zoned date time to GUI string
   * @param azdt astronomical zoned date time.
   * @return formatted GUI string.
   */
  private String formatTime(AstroZonedDateTime azdt) {
    AstroLocalTime alt = azdt.toAstroLocalTime();
    EarlyLateTime earlyLateTime = azdt.getEarlyLate();
    // An early marker appends " A", a late one " B", and any other value leaves the local time
    // text bare.
    switch (earlyLateTime) {
      case early: return alt.toString() + " A";
      case late:  return alt.toString() + " B";
      default:    return alt.toString();
    }
    
  }

  /**
   * Format astronomical zone id to GUI string
   * @param zone astronomical zone id.
   * @return formatted GUI string.
   */
  private String formatZone(AstroZoneId zone) {
    // The zone button text is exactly the zone's toString().
    return zone.toString();
  }

	/**
	 * Write line to standard out.
	 * 
	 * @param format formatting
	 * @param args formatting
	 */ 
	protected void out(String format, Object...args ) {
		// Each line is prefixed with the runtime class name, so a subclass prints its own name.
		System.out.println(this.getClass().getName() + ": " + String.format(format, args));
	}
}
