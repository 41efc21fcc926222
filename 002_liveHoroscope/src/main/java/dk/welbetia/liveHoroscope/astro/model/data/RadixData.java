/*
 * Holds one immutable radix record (a name, optional kind, rating and notes, a required
 * place-and-time, and a sorted list of timeline events) and converts it to and from XML. Each
 * instance is built through the private constructor, which checks the required fields and sorts
 * the events. The with-methods return a changed copy, or the same instance when the value is
 * already equal. Reading an XML document picks a converter from its version attribute: "1.0" goes
 * to the 1.0 converter and any other value to the 2.0 converter. Writing always produces version
 * 2.0, so a file read as 1.0 is stored in the newer layout when saved again.
 */
package dk.welbetia.liveHoroscope.astro.model.data;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.nati.RoddenRating;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinder;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinderManager;
import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.xml.XmlBirthPlace;
import dk.welbetia.liveHoroscope.xml.XmlBirthTime;
import dk.welbetia.liveHoroscope.xml.XmlBirthTimes;
import dk.welbetia.liveHoroscope.xml.XmlGeonamePlace;
import dk.welbetia.liveHoroscope.xml.XmlNatiInformation;
import dk.welbetia.liveHoroscope.xml.XmlRadixData;
import dk.welbetia.liveHoroscope.xml.XmlTimeLineEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The named factory matches the six-argument of(...) below, whose parameters are the six
 * JsonProperty fields; the source file is not passed, so an instance built that way has no file.
 */
@JsonType(factoryMethod = "of")
public class RadixData {

	/**
	 * The file the record was read from, or null; unlike the other fields it carries no
	 * JsonProperty annotation, yet equals and hashCode include it.
	 */
	private final File radixDataFile;

	@JsonProperty(value = "name", getMethod = "getName")
	private final String name;

	@JsonProperty(value = "kind", getMethod = "getKind")
	private final NatiKind kind;

	@JsonProperty(value = "rating", getMethod = "getRating")
	private final RoddenRating rating;

	@JsonProperty(value = "notes", getMethod = "getNotes")
	private final String notes;

	@JsonProperty(value = "astroPlaceTime", getMethod = "getAstroPlaceTime")
	private final AstroPlaceTime astroPlaceTime;

	/**
	 * Always non-null, sorted by the natural order of TimeLineEvent, and unmodifiable, as set up
	 * in the constructor.
	 */
	@JsonProperty(value = "timeLineEvents", getMethod = "getTimeLineEvents")
	private final List<TimeLineEvent> timeLineEvents;

	/*
	 * --------------------------------------------------------------- Constructing
	 * 
	 * ---------------------------------------------------------------
	 */

	private RadixData(File radixDataFile, String name, NatiKind kind, RoddenRating rating, String notes,
			AstroPlaceTime astroPlaceTime, List<TimeLineEvent> timeLineEvents) {
		this.radixDataFile = radixDataFile;
		// Name and place-time are required and rejected with IllegalArgumentException when null;
		// kind, rating and notes may be null.
		if (name == null) {
			throw new IllegalArgumentException(String.format("Missing name: ", name));
		} else {
			this.name = name;
		}
		this.kind = kind;
		this.rating = rating;
		this.notes = notes;
		if (astroPlaceTime == null) {
			throw new IllegalArgumentException(String.format("Missing natiPlaceTime: ", astroPlaceTime));
		} else {
			this.astroPlaceTime = astroPlaceTime;
		}
		// A null list becomes an empty list; otherwise the events are copied before sorting, so
		// later changes to the caller's list do not reach this record.
		if (timeLineEvents == null) {
			this.timeLineEvents = Collections.emptyList();
		} else {
			List<TimeLineEvent> tle = new ArrayList<>(timeLineEvents);
			Collections.sort(tle);
			this.timeLineEvents = Collections.unmodifiableList(tle);
		}
	}

	/**
	 * Builds a record with no source file; ofRadixDataFile attaches the file afterwards through
	 * withRadixDataFile.
	 */
	public static RadixData of(String name, NatiKind kind, RoddenRating rating, String notes,
			AstroPlaceTime astroPlaceTime, List<TimeLineEvent> timeLineEvents) {
		return new RadixData(null, name, kind, rating, notes, astroPlaceTime, timeLineEvents);
	}

	/**
	 * Create a default RadixData for the current moment. The data contains the given name,
	 * the current date-time, and the place København in Denmark. Waits up to about ten
	 * seconds for the Danish geoname finder to become available.
	 * @param name the name of the radix
	 * @return the new RadixData
	 */
	public static RadixData now(String name) {
		NatiKind kind = null;
		RoddenRating rating = null;
		CountryCode countryCode = CountryCode.of("DK");
		GeonameFinderManager manager = GeonameFinderManager.getInstance();
		Optional<GeonameFinder> finder = manager.getGeonameFinder(countryCode);
		// When no Danish finder exists yet, creation is requested and the finder is polled once
		// per second, at most ten times; an interrupt ends the wait early.
		if (!finder.isPresent()) {
			manager.requestFinderFileCreation(countryCode);
			int maxWait = 10;
			while (!finder.isPresent() && maxWait-- > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
				finder = manager.getGeonameFinder(countryCode);
			}
		}
		// If the finder is still absent after the wait, finder.get() throws NoSuchElementException
		// here.
		out("now(" + name + "): finder.size()=" + finder.get().size());

		String cityName = "København";
		// The first match for the city name is used as the place; an empty result makes get(0)
		// throw IndexOutOfBoundsException.
		List<Geoname> geonames = finder.get().find(cityName, (pdf,n)->{});
		Place place = Place.of(cityName, geonames.get(0));
		GeoLocation geoLocation = place.geoLocation;
		AstroZoneId astroZoneId = AstroZoneId.of(place.zoneId);
		// The instant is cut to whole seconds, so for example 12:00:05.873 becomes 12:00:05; no
		// adjusted time is given.
		AstroZonedDateTime givenAzdt = AstroZonedDateTime.of(AstroCalendar.GREGORIAN, astroZoneId, Instant.now().truncatedTo(ChronoUnit.SECONDS));
		AstroZonedDateTime adjustedAzdt = null;
		AstroPlaceTime astroPlaceTime = AstroPlaceTime.of(place, astroZoneId, geoLocation, givenAzdt, adjustedAzdt);
		return of(name, kind, rating, null, astroPlaceTime, null);
	}

	/*
	 * --------------------------------------------------------------- Getters
	 * 
	 * ---------------------------------------------------------------
	 */

	public File getRadixDataFile() {
		return this.radixDataFile;
	}

	public String getName() {
		return this.name;
	}

	public NatiKind getKind() {
		return this.kind;
	}

	public RoddenRating getRating() {
		return this.rating;
	}

	public String getNotes() {
		return this.notes;
	}

	public AstroPlaceTime getAstroPlaceTime() {
		return this.astroPlaceTime;
	}

	public List<TimeLineEvent> getTimeLineEvents() {
		return this.timeLineEvents;
	}

	/*
	 * --------------------------------------------------------------- Withers
	 * 
	 * ---------------------------------------------------------------
	 */

	public RadixData withRadixDataFile(File radixDataFile) {
		// Compares by calling equals on the argument, so a null file throws NullPointerException
		// rather than clearing the field.
		if (!radixDataFile.equals(this.radixDataFile)) {
			return new RadixData(radixDataFile, this.name, this.kind, this.rating, this.notes, this.astroPlaceTime,
					this.timeLineEvents);
		} else {
			return this;
		}
	}

	public RadixData withName(String name) {
		// Same pattern as the other with-methods: an equal value returns this, a different one
		// builds a new record that passes through the constructor checks again.
		if (!name.equals(this.name)) {
			return new RadixData(this.radixDataFile, name, this.kind, this.rating, this.notes, this.astroPlaceTime,
					this.timeLineEvents);
		} else {
			return this;
		}
	}

	public RadixData withKind(NatiKind kind) {
		// Objects.equals lets kind, rating and notes be set to or from null without error.
		if (!Objects.equals(kind, this.kind)) {
			return new RadixData(this.radixDataFile, this.name, kind, this.rating, this.notes, this.astroPlaceTime,
					this.timeLineEvents);
		} else {
			return this;
		}
	}

	public RadixData withRating(RoddenRating rating) {
		if (!Objects.equals(rating, this.rating)) {
			return new RadixData(this.radixDataFile, this.name, this.kind, rating, this.notes, this.astroPlaceTime,
					this.timeLineEvents);
		} else {
			return this;
		}
	}

	public RadixData withNotes(String notes) {
		if (!Objects.equals(notes, this.notes)) {
			return new RadixData(this.radixDataFile, this.name, this.kind, this.rating, notes, this.astroPlaceTime,
					this.timeLineEvents);
		} else {
			return this;
		}
	}

	public RadixData withAstroPlaceTime(AstroPlaceTime astroPlaceTime) {
		// A null argument throws NullPointerException here before the constructor's own null check
		// is reached.
		if (!astroPlaceTime.equals(this.astroPlaceTime)) {
			return new RadixData(this.radixDataFile, this.name, this.kind, this.rating, this.notes, astroPlaceTime,
					this.timeLineEvents);
		} else {
			return this;
		}
	}

	public RadixData withTimeLineEvents(List<TimeLineEvent> timeLineEvents) {
		// The argument is compared with the stored sorted list, so the same events in another
		// order build a new record, which the constructor sorts back into an equal list.
		if (!timeLineEvents.equals(this.timeLineEvents)) {
			return new RadixData(this.radixDataFile, this.name, this.kind, this.rating, this.notes, this.astroPlaceTime,
					timeLineEvents);
		} else {
			return this;
		}
	}

	/*
	 * --------------------------------------------------------------- XML
	 * translators
	 * 
	 * ---------------------------------------------------------------
	 */

	public static RadixData ofRadixDataFile(File xmlFile) throws Exception {
		XmlRadixData xml = XmlRadixData.open(xmlFile);
		// A null version attribute throws NullPointerException here.
		if (xml.version.equals("1.0")) {
			return xml10toNatiData(xml).withRadixDataFile(xmlFile);
		} else {
			return xml20toNatiData(xml).withRadixDataFile(xmlFile);
		}
	}

	public static RadixData of(InputStream xmlIs) throws Exception {
		// Same version dispatch as ofRadixDataFile, but the result has no source file.
		XmlRadixData xml = XmlRadixData.open(xmlIs);
		if (xml.version.equals("1.0")) {
			return xml10toNatiData(xml);
		} else {
			return xml20toNatiData(xml);
		}
	}

	public void toXml(File xmlFile) throws Exception {
		toXml(new FileOutputStream(xmlFile));
	}

	/*
	 * --------------------------------------------------------------- Overrides
	 * Object class
	 * 
	 * ---------------------------------------------------------------
	 */

	@Override
	public boolean equals(Object o) {
		if (o instanceof RadixData) {
			RadixData d = (RadixData) o;
			// All seven fields take part, so two otherwise identical records read from different
			// files are not equal.
			boolean eq = Objects.equals(this.radixDataFile, d.radixDataFile);
			eq = eq && Objects.equals(this.name, d.name);
			eq = eq && Objects.equals(this.kind, d.kind);
			eq = eq && Objects.equals(this.rating, d.rating);
			eq = eq && Objects.equals(this.notes, d.notes);
			eq = eq && Objects.equals(this.astroPlaceTime, d.astroPlaceTime);
			eq = eq && Objects.equals(this.timeLineEvents, d.timeLineEvents);
			return eq;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A plain sum of the field hashes over the same fields as equals, which keeps equal
		// records at equal hash codes.
		int code = Objects.hashCode(this.radixDataFile);
		code += Objects.hashCode(this.name);
		code += Objects.hashCode(this.kind);
		code += Objects.hashCode(this.rating);
		code += Objects.hashCode(this.notes);
		code += Objects.hashCode(this.astroPlaceTime);
		code += Objects.hashCode(this.timeLineEvents);
		return code;
	}

	public void print(PrintStream out) {
		// Notes and timeline events are not printed, and the time shown is whatever getAzdt
		// returns from the place-time.
		out.format("%nRadix Data:%n");
		out.format("  name:          %s%n", name);
		out.format("  kind:          %s%n", kind);
		out.format("  rating:        %s%n", rating);
		out.format("  place:         %s%n", astroPlaceTime.getPlace());
		out.format("  geoLocation:   %s%n", astroPlaceTime.getGeoLocation());
		out.format("  zone:          %s%n", astroPlaceTime.getAstroZoneId());
		out.format("  time:          %s%n", astroPlaceTime.getAzdt());
		out.format("  julianDay:     %s%n", astroPlaceTime.getJulianDay());
		out.format("  radixDataFile: %s%n", radixDataFile);
	}

	@Override
	public String toString() {
		// Carriage returns and line feeds in the notes are written as the escapes \r and \n, so
		// the whole record prints on one line.
		return String.format("[radixDataFile=%s, name=%s, kind=%s, rating=%s, notes=%s, astroPlaceTime=%s, timeLineEvents=%s]", this.radixDataFile, this.name, this.kind, this.rating, this.notes!=null?this.notes.replace("\r", "\\r").replace("\n", "\\n"):null, this.astroPlaceTime, this.timeLineEvents);
	}

	/*
	 * 
	 * 
	 * --------------------------------------------------------------- Private
	 * functions
	 * 
	 * ---------------------------------------------------------------
	 */

	// Converts from xml.version 2.0
	private static RadixData xml20toNatiData(XmlRadixData xml) {
		String name = xml.natiInformation.name;
		NatiKind kind = null;
		// Kind and rating are stored as enum constant names; a name with no matching constant
		// makes valueOf throw IllegalArgumentException.
		if (xml.natiInformation.natiKind != null) {
			kind = NatiKind.valueOf(xml.natiInformation.natiKind);
		}
		RoddenRating rating = null;
		if (xml.natiInformation.roddenRating != null) {
			rating = RoddenRating.valueOf(xml.natiInformation.roddenRating);
		}
		String notes = xml.natiInformation.notes;

		Place place = null;
		// A geoname place is built only when the element is present and its id is positive, the
		// same condition toXml uses when writing it.
		if (xml.birthPlace.geonamePlace != null && xml.birthPlace.geonamePlace.geonameId != null
				&& xml.birthPlace.geonamePlace.geonameId > 0) {
			String placeName = xml.birthPlace.geonamePlace.placeName;
			Integer geonameId = xml.birthPlace.geonamePlace.geonameId;
			CountryCode countryCode = CountryCode.of(xml.birthPlace.geonamePlace.countryCode);
			ZoneId zoneId = ZoneId.of(xml.birthPlace.geonamePlace.zoneId);
			String latitudeWgs84 = xml.birthPlace.geonamePlace.latitudeWgs84;
			String longitudeWgs84 = xml.birthPlace.geonamePlace.longitudeWgs84;
			place = Place.of(placeName, geonameId, countryCode, zoneId, latitudeWgs84, longitudeWgs84);
		}
		AstroZoneId astroZoneId = null;
		if (xml.birthPlace.zoneId != null) {
			astroZoneId = AstroZoneId.of(xml.birthPlace.zoneId);
		}
		String latitudeWgs84 = null;
		// Coordinates on the birth place itself take priority over those of the geoname place; if
		// both are missing, Double.parseDouble(null) throws NullPointerException.
		if (xml.birthPlace.latitudeWgs84 != null) {
			latitudeWgs84 = xml.birthPlace.latitudeWgs84;
		} else if (xml.birthPlace.geonamePlace != null) {
			latitudeWgs84 = xml.birthPlace.geonamePlace.latitudeWgs84;
		}
		Latitude latitude = Latitude.of(Double.parseDouble(latitudeWgs84));
		String longitudeWgs84 = null;
		if (xml.birthPlace.longitudeWgs84 != null) {
			longitudeWgs84 = xml.birthPlace.longitudeWgs84;
		} else if (xml.birthPlace.geonamePlace != null) {
			longitudeWgs84 = xml.birthPlace.geonamePlace.longitudeWgs84;
		}
		Longitude longitude = Longitude.of(Double.parseDouble(longitudeWgs84));
		GeoLocation geoLocation = GeoLocation.of(latitude, longitude);

		// The given birth time is required; with no adjusted time the given time is used for both,
		// so adjusted is never null after reading 2.0.
		AstroZonedDateTime givenAzdt = xml.birthTime.givenBirthTime.get();
		AstroZonedDateTime adjustedAzdt = givenAzdt;
		if (xml.birthTime.adjustedBirthTime != null) {
			adjustedAzdt = xml.birthTime.adjustedBirthTime.get();
		}

		AstroPlaceTime astroPlaceTime = AstroPlaceTime.of(place, astroZoneId, geoLocation, givenAzdt, adjustedAzdt);

		List<TimeLineEvent> events = new ArrayList<>();
		// Each event date must be ISO yyyy-MM-dd for LocalDate.parse, and the period must name a
		// PeriodUnit constant.
		if (xml.timeLineEvent != null) {
			xml.timeLineEvent.forEach(ev -> {
				LocalDate startDate = LocalDate.parse(ev.date);
				PeriodUnit periodUnit = PeriodUnit.valueOf(ev.period);
				events.add(new TimeLineEvent(ev.name, startDate, periodUnit));
			});
		}
		List<TimeLineEvent> timeLineEvents = Collections.unmodifiableList(events);

		return RadixData.of(name, kind, rating, notes, astroPlaceTime, timeLineEvents);
	}

	// Converts from xml.version 1.0
	private static RadixData xml10toNatiData(XmlRadixData xml) {
		String name = xml.name;
		NatiKind kind = null;
		// Version 1.0 carries no kind, rating or notes, so these stay null.
		RoddenRating rating = null;
		String notes = null;

		Integer geonameId = xml.geonameId;
		CountryCode countryCode = CountryCode.of(xml.countryCode);
		// The zone comes from the ISO zoned date-time string; for example
		// 2000-01-01T12:00+01:00[Europe/Copenhagen] gives the zone Europe/Copenhagen.
		ZonedDateTime zdt = ZonedDateTime.parse(xml.zonedDateTimeIso, DateTimeFormatter.ISO_ZONED_DATE_TIME);
		ZoneId zoneId = zdt.getZone();

		Place place = Place.of(xml.placeName, geonameId, countryCode, zoneId, xml.latitudeWgs84, xml.longitudeWgs84);

		AstroZoneId astroZoneId = AstroZoneId.of(zoneId.toString());
		GeoLocation geoLocation = place.geoLocation;
		AstroCalendar calendar = AstroCalendar.GREGORIAN;
		// A missing calendar attribute means Gregorian; any other value must name an AstroCalendar
		// constant.
		if (xml.calendar != null) {
			calendar = AstroCalendar.valueOf(xml.calendar);
		}
		AstroZonedDateTime givenAzdt = AstroZonedDateTime.of(calendar, astroZoneId, zdt.toInstant());
		AstroZonedDateTime rectifiedAzdt = null;
		// When an official time is present it becomes the given time and the zoned time read above
		// becomes the rectified time; without it the rectified time stays null.
		if (xml.officialZonedDateTimeIso != null) {
			ZonedDateTime officialZdt = ZonedDateTime.parse(xml.officialZonedDateTimeIso, DateTimeFormatter.ISO_ZONED_DATE_TIME);
			rectifiedAzdt = givenAzdt;
			givenAzdt = AstroZonedDateTime.of(calendar, astroZoneId, officialZdt.toInstant());
		}
		AstroPlaceTime astroPlaceTime = AstroPlaceTime.of(place, astroZoneId, geoLocation, givenAzdt, rectifiedAzdt);

		List<TimeLineEvent> events = new ArrayList<>();
		if (xml.timeLineEvent != null) {
			xml.timeLineEvent.forEach(ev -> {
				LocalDate startDate = LocalDate.parse(ev.date);
				PeriodUnit periodUnit = PeriodUnit.valueOf(ev.period);
				events.add(new TimeLineEvent(ev.name, startDate, periodUnit));
			});
		}
		List<TimeLineEvent> timeLineEvents = Collections.unmodifiableList(events);

		return RadixData.of(name, kind, rating, notes, astroPlaceTime, timeLineEvents);
	}

	public void toXml(OutputStream os) throws Exception {
		XmlRadixData xml = new XmlRadixData();
		// Output is always version 2.0, whatever version the record was loaded from.
		xml.version = "2.0";

		xml.natiInformation = new XmlNatiInformation();
		// The name is trimmed on output, so " Anna " is saved as "Anna" and reads back unequal to
		// the original record.
		xml.natiInformation.name = name.trim();
		if (kind != null) {
			xml.natiInformation.natiKind = kind.name();
		}
		if (rating != null) {
			xml.natiInformation.roddenRating = rating.name();
		}
		if (notes != null) {
			xml.natiInformation.notes = notes;
		}

		xml.birthPlace = new XmlBirthPlace();
		// The geoname block is written only for a place with a positive id, matching the read
		// condition in the 2.0 converter.
		if (astroPlaceTime.place != null && astroPlaceTime.place.geonameId > 0) {
			xml.birthPlace.geonamePlace = new XmlGeonamePlace();
			xml.birthPlace.geonamePlace.geonameId = astroPlaceTime.place.geonameId;
			xml.birthPlace.geonamePlace.placeName = astroPlaceTime.place.name;
			xml.birthPlace.geonamePlace.countryCode = astroPlaceTime.place.countryCode.toString();
			xml.birthPlace.geonamePlace.zoneId = astroPlaceTime.place.zoneId.toString();
			xml.birthPlace.geonamePlace.latitudeWgs84 = Double.toString(astroPlaceTime.place.geoLocation.latitude.latitudeNorth);
			xml.birthPlace.geonamePlace.longitudeWgs84 = Double.toString(astroPlaceTime.place.geoLocation.longitude.longitudeEast);
		}
		if (astroPlaceTime.astroZoneId != null) {
			xml.birthPlace.zoneId = astroPlaceTime.astroZoneId.toString();
		}
		// Birth place coordinates are always written from the place-time location, so reading back
		// never needs the fallback to the geoname place.
		xml.birthPlace.latitudeWgs84 = Double.toString(astroPlaceTime.geoLocation.latitude.latitudeNorth);
		xml.birthPlace.longitudeWgs84 = Double.toString(astroPlaceTime.geoLocation.longitude.longitudeEast);

		xml.birthTime = new XmlBirthTimes();
		xml.birthTime.givenBirthTime = new XmlBirthTime();
		xml.birthTime.givenBirthTime.set(astroPlaceTime.givenAzdt);
		// An adjusted time is written only when it is set and differs from the given time; on
		// reading, its absence makes adjusted equal to given.
		if (astroPlaceTime.rectifiedAzdt != null && !astroPlaceTime.rectifiedAzdt.equals(astroPlaceTime.givenAzdt)) {
			xml.birthTime.adjustedBirthTime = new XmlBirthTime();
			xml.birthTime.adjustedBirthTime.set(astroPlaceTime.rectifiedAzdt);
		}

		// An empty event list writes no event element; the 2.0 reader then yields an empty list,
		// which matches the empty list the constructor stores for null.
		if (timeLineEvents.size() > 0) {
			xml.timeLineEvent = new ArrayList<>();
			timeLineEvents.forEach(ev -> {
				String name = ev.name;
				String date = ev.date.toString();
				String period = ev.periodUnit.name();
				xml.timeLineEvent.add(XmlTimeLineEvent.of(name, date, period));
			});
		}

		xml.save(os);
	}

	protected static void out(String format, Object... args) {
		// Each line is prefixed with the class name and the local wall-clock time, and the first
		// argument is used as a format string with the remaining arguments.
		System.out.println(RadixData.class.getName() + ":[" + LocalTime.now() + "] " + String.format(format, args));
	}

}
