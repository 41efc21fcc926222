/*
 * Models one radix-data XML document as public string fields plus nested place, birth-time,
 * nati-information and timeline-event objects. open streams the XML through a SAX handler that
 * creates each nested object when its start tag arrives and fills leaf values when their end tags
 * close, then returns the root once the document ends. save goes the other way: it builds a DOM
 * tree with scalar fields as root attributes and nested objects as child elements, skips null
 * fields, and serialises the tree with an identity Transformer. The constructor fills the root
 * fields from a Geoname lookup, and getZonedDateTime and getPlace turn the stored strings back
 * into typed values.
 */
package dk.welbetia.liveHoroscope.xml;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

/** XML model for radix-data documents, read with SAX and written with DOM. */
public class XmlRadixData {

	/**
	 * Version stamped by the Geoname-based constructor.
	 */
	private final static String RADIX_DATA_VERSION = "1.0";
	public final static String RADIX_DATA_VERSION_2_0 = "2.0";

	// # Static data attributes of radix-data :
	public String					version;
	public String					name;
	/**
	 * The constructor sets both ISO zoned date-time strings to the same value; only
	 * zonedDateTimeIso feeds getZonedDateTime and getPlace.
	 */
	public String					officialZonedDateTimeIso;
	public String					zonedDateTimeIso;
	public String					calendar;
	public String					latitudeWgs84;
	public String					longitudeWgs84;
	public String					placeName;
	public String					country;
	public String					countryCode;
	/**
	 * open parses this with Integer.valueOf, so a non-numeric geonameid attribute aborts open with
	 * NumberFormatException.
	 */
	public Integer  				geonameId;

	// # List attributes of radix-data via container/elements :
	public List<XmlTimeLineEvent>	timeLineEvent;

	// # Containment reference attributes of radix-data:
	public XmlNatiInformation				natiInformation;

	// # Reference attribute birthPlace:
	public XmlBirthPlace birthPlace;

	// # Reference attribute birthTimes:
	public XmlBirthTimes birthTime;


	/**
	 * Empty instance for the SAX reader to fill field by field.
	 */
	public XmlRadixData() { }

	/**
	 * Builds a version 1.0 record from a birth date, local time, calendar and Geoname, and
	 * resolves the country name through CountryNameFinder; timeLineEvent, natiInformation,
	 * birthPlace and birthTime stay null.
	 */
	public XmlRadixData(String birthName, LocalDate date, LocalTime time, Calendar calendar, Geoname geoname) {
		this.version = RADIX_DATA_VERSION;
		this.name = birthName;

		// ZonedDateTime.of resolves the local time in the place's zone: a time inside a
		// daylight-saving gap moves forward by the gap length, and a time in an overlap takes the
		// earlier offset.
		ZonedDateTime zonedDateTime = ZonedDateTime.of(date, time, geoname.timezone);
		// ISO_ZONED_DATE_TIME includes both offset and region, e.g.
		// 1990-06-15T08:30+02:00[Europe/Copenhagen], so getZonedDateTime can recover the same zone
		// later.
		this.zonedDateTimeIso = zonedDateTime.format(DateTimeFormatter.ISO_ZONED_DATE_TIME);
		this.officialZonedDateTimeIso = zonedDateTimeIso;

		this.calendar = calendar.toString();

		// Double.toString keeps the value's digits, e.g. 55.67594 becomes "55.67594".
		this.latitudeWgs84 = Double.toString(geoname.latitude);
		this.longitudeWgs84 = Double.toString(geoname.longitude);
		this.placeName = geoname.name;
		this.countryCode = geoname.countryAdmin.countryCode.countryCodeName;
		// The country name comes from a separate lookup keyed by the same country code stored
		// above.
		Country _country = CountryNameFinder.getInstance().find(geoname.countryAdmin.countryCode);
		this.country = _country.name;
		this.geonameId = geoname.geonameId;
	}



	// # Persistency methods

	/**
	 * Open the Radix Data file in XML format by specific File.
	 *
	 * @param file the actual File.
	 * @return the RadixData that was read from File.
	 * @throws Exception
	 */
	public static XmlRadixData open(File file) throws Exception {
		// try-with-resources closes the file even when parsing throws.
		try (FileInputStream fis = new FileInputStream(file)) {
			return XmlRadixData.open(fis);
		}
	}

	/**
	 * Open the Radix Data file in XML format by specific InputStream.
	 *
	 * @param is the actual InputStream.
	 * @return the RadixData that was read from InputStream.
	 * @throws Exception
	 */
	public static XmlRadixData open(InputStream is) throws Exception {
		// The anonymous handler cannot assign a local variable, so it publishes the parsed root
		// through this holder at endDocument.
		AtomicReference<XmlRadixData> radixDataRef = new AtomicReference<>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Each setFeature call above throws if the underlying parser does not support that
		// feature, so open fails before reading any input.
		SAXParser saxParser = factory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// Handler state is one current object per nesting level, set on a start tag and cleared on
		// the matching end tag, plus the text gathered since the last end tag.
		ContentHandler contentHandler = new ContentHandler() {

			private XmlRadixData xmlRadixData = null;
			private XmlNatiInformation natiInformation = null;
			private XmlBirthPlace birthPlace = null;
			private XmlGeonamePlace geonamePlace = null;
			private XmlBirthTimes birthTimes = null;
			private XmlBirthTime birthTime = null;
			// Gathers character data and is reset after every end tag. A leaf element therefore
			// sees its own text plus any whitespace before it, which trim removes.
			private String text = "";

			@Override
			public void startDocument() {
			}

			@Override
			public void endDocument() {
				// If the input has no radix-data element, xmlRadixData stays null and open returns
				// null.
				radixDataRef.set(this.xmlRadixData);
			}

			@Override
			public void setDocumentLocator(Locator locator) {
			}

			@Override
			public void processingInstruction(String target, String data) {
			}

			@Override
			public void startPrefixMapping(String prefix, String uri) {
			}

			@Override
			public void endPrefixMapping(String prefix) {
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				// Names are matched on qName. A second radix-data start tag would replace the root
				// built so far.
				if (qName.equals("radix-data")) {
					this.xmlRadixData = new XmlRadixData();
					// Attribute names mirror those save writes, and unknown attributes are
					// ignored; both country-code and countryCode fill countryCode.
					for (int i = 0; i < attrs.getLength(); i++) {
						String name = attrs.getQName(i);
						String value = attrs.getValue(i);
						if (name.equals("version"))
							this.xmlRadixData.version = value;
						else if (name.equals("name"))
							this.xmlRadixData.name = value;
						else if (name.equals("official-zoned-date-time-iso"))
							this.xmlRadixData.officialZonedDateTimeIso = value;
						else if (name.equals("zoned-date-time-iso"))
							this.xmlRadixData.zonedDateTimeIso = value;
						else if (name.equals("calendar"))
							this.xmlRadixData.calendar = value;
						else if (name.equals("latitude-wgs84"))
							this.xmlRadixData.latitudeWgs84 = value;
						else if (name.equals("longitude-wgs84"))
							this.xmlRadixData.longitudeWgs84 = value;
						else if (name.equals("place-name"))
							this.xmlRadixData.placeName = value;
						else if (name.equals("country"))
							this.xmlRadixData.country = value;
						else if ((name.equals("country-code") | name.equals("countryCode")))
							this.xmlRadixData.countryCode = value;
						else if (name.equals("geonameid"))
							this.xmlRadixData.geonameId = Integer.valueOf(value);
					}
				}
				else if (qName.equals("time-line-event")) {
					// Each time-line-event is appended in document order to a list created on the
					// first event. This needs the radix-data root to be open already.
					List<XmlTimeLineEvent> list = this.xmlRadixData.timeLineEvent;
					if (list == null) {
						list = new ArrayList<XmlTimeLineEvent>();
						this.xmlRadixData.timeLineEvent = list;
					}
					XmlTimeLineEvent event = new XmlTimeLineEvent();
					list.add(event);

					for (int i = 0; i < attrs.getLength(); i++) {
						String name = attrs.getQName(i);
						String value = attrs.getValue(i);
						if (name.equals("name"))
							event.name = value;
						else if (name.equals("date"))
							event.date = value;
						else if (name.equals("period"))
							event.period = value;
					}
				}
				else if (qName.equals("nati-information")) {
					// Nested containers attach to the current root, so they are expected inside
					// radix-data.
					this.natiInformation = new XmlNatiInformation();
					this.xmlRadixData.natiInformation = this.natiInformation;
				}
				else if (qName.equals("birth-place")) {
					this.birthPlace = new XmlBirthPlace();
					this.xmlRadixData.birthPlace = this.birthPlace;
				}
				else if (qName.equals("geoname-place")) {
					this.geonamePlace = new XmlGeonamePlace();
					// Attaches to the current birthPlace, so geoname-place is expected inside
					// birth-place.
					this.birthPlace.geonamePlace = this.geonamePlace;
				}
				else if (qName.equals("birth-time")) {
					this.birthTimes = new XmlBirthTimes();
					this.xmlRadixData.birthTime = this.birthTimes;
				}
				else if (qName.equals("givenBirthTime") | qName.equals("given-birth-time")) {
					// Given and adjusted times share the single birthTime slot; the enclosing
					// element decides which XmlBirthTimes field receives it. Both are expected
					// inside birth-time.
					this.birthTime = new XmlBirthTime();
					this.birthTimes.givenBirthTime = this.birthTime;
				}
				else if (qName.equals("adjustedBirthTime") | qName.equals("adjusted-birth-time")) {
					this.birthTime = new XmlBirthTime();
					this.birthTimes.adjustedBirthTime = this.birthTime;
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				// Container end tags clear their current object; leaf end tags copy the trimmed
				// gathered text into whichever object is open.
				if (qName.equals("nati-information")) {
					this.natiInformation = null;
				}
				else if (qName.equals("birth-place")) {
					this.birthPlace = null;
				}
				else if (qName.equals("geoname-place")) {
					this.geonamePlace = null;
				}
				else if (qName.equals("birth-time")) {
					this.birthTimes = null;
				}
				else if (qName.equals("givenBirthTimeXml") | qName.equals("given-birth-time")) {
					this.birthTime = null;
				}
				else if (qName.equals("adjustedBirthTime") | qName.equals("adjusted-birth-time")) {
					this.birthTime = null;
				}
				else if (qName.equals("name")) {
					this.natiInformation.name = text.trim();
				}
				else if (qName.equals("nati-secondaryKind")) {
					this.natiInformation.natiKind = text.trim();
				}
				else if (qName.equals("rodden-rating")) {
					this.natiInformation.roddenRating = text.trim();
				}
				else if (qName.equals("notes")) {
					this.natiInformation.notes = text.trim();
				}
				else if (qName.equals("geonameid") | qName.equals("geoname-id")) {
					// Integer.valueOf throws on non-numeric text, which aborts the parse.
					this.geonamePlace.geonameId = Integer.valueOf(text.trim());
				}
				else if (qName.equals("country-code") | qName.equals("countryCode")) {
					this.geonamePlace.countryCode = text.trim();
				}
				else if (qName.equals("place-name")) {
					this.geonamePlace.placeName = text.trim();
				}
				else if (qName.equals("zone-id")) {
					// The target is chosen by nesting. For example,
					// <birth-place><geoname-place><zone-id>A</zone-id></geoname-place><zone-id>B</zone-id></birth-place>
					// gives geonamePlace.zoneId A, then geonamePlace is reset to null, so
					// birthPlace.zoneId gets B.
					if (this.geonamePlace !=  null)
						this.geonamePlace.zoneId = text.trim();
					else
						this.birthPlace.zoneId = text.trim();
				}
				else if (qName.equals("latitude-wgs84") | qName.equals("latitude-wgs-84")) {
					// Uses the same nesting rule as zone-id; both the wgs84 and wgs-84 spellings
					// are read.
					if (this.geonamePlace !=  null)
						this.geonamePlace.latitudeWgs84 = text.trim();
					else
						this.birthPlace.latitudeWgs84 = text.trim();
				}
				else if (qName.equals("longitude-wgs84") | qName.equals("longitude-wgs-84")) {
					if (this.geonamePlace !=  null)
						this.geonamePlace.longitudeWgs84 = text.trim();
					else
						this.birthPlace.longitudeWgs84 = text.trim();
				}
				else if (qName.equals("instant")) {
					// Fills whichever given or adjusted time is currently open.
					this.birthTime.instant = text.trim();
				}
				else if (qName.equals("calendar")) {
					this.birthTime.calendar = text.trim();
				}
				else if (qName.equals("astro-zone-id")) {
					this.birthTime.astroZoneId = text.trim();
				}
				// Runs after every end tag, known or not, so text never carries over from one
				// element into the next.
				this.text = "";
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// SAX may split one text run across several calls, so the chunks are appended;
				// e.g. "Copen" then "hagen" yields "Copenhagen".
				if (this.text == null || this.text.isEmpty())
					this.text = String.valueOf(ch, start, length);
				else {
					String text = this.text;
					this.text = text + String.valueOf(ch, start, length);
				}
			}

			@Override
			public void ignorableWhitespace(char[] ch, int start, int length) {
			}

			@Override
			public void skippedEntity(String name) {
			}
		};
		xmlReader.setContentHandler(contentHandler);

		InputSource inputSource = new InputSource(is);
		// saxParser.getXMLReader() returns the reader that received the handler above. parse
		// returns only after endDocument has stored the result.
		saxParser.getXMLReader().parse(inputSource);

		XmlRadixData radixData = radixDataRef.get();
		return radixData;
	}

	/**
	 * Save the Radix Data file in XML format by specific File.
	 *
	 * @param file the actual File.
	 * @throws Exception
	 */
	public void save(File file) throws Exception {
		// Closes the file stream after writing, also on failure.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			this.save(fos);
		}
	}

	/**
	 * Save the Radix Data file in XML format by specific OutputStream.
	 *
	 * @param os the actual OutputStream.
	 * @throws Exception
	 */
	public void save(OutputStream os) throws Exception {
		// The whole DOM tree is built in memory and serialised once at the end.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		doc.setXmlVersion("1.0");
		doc.setXmlStandalone(true);

		// create radix-data element, and attributes
		Element rootElement = doc.createElement("radix-data");
		doc.appendChild(rootElement);
		// Scalar fields become root attributes only when non-null, using the same names open
		// reads.
		if (this.version != null)
			rootElement.setAttribute("version", this.version);
		if (this.name != null)
			rootElement.setAttribute("name", this.name);
		if (this.officialZonedDateTimeIso != null)
			rootElement.setAttribute("official-zoned-date-time-iso", this.officialZonedDateTimeIso);
		if (this.zonedDateTimeIso != null)
			rootElement.setAttribute("zoned-date-time-iso", this.zonedDateTimeIso);
		if (this.calendar != null)
			rootElement.setAttribute("calendar", this.calendar);
		if (this.latitudeWgs84 != null)
			rootElement.setAttribute("latitude-wgs84", this.latitudeWgs84);
		if (this.longitudeWgs84 != null)
			rootElement.setAttribute("longitude-wgs84", this.longitudeWgs84);
		if (this.placeName != null)
			rootElement.setAttribute("place-name", this.placeName);
		if (this.country != null)
			rootElement.setAttribute("country", this.country);
		if (this.countryCode != null)
			rootElement.setAttribute("country-code", this.countryCode);
		if (this.geonameId !=  null)
			rootElement.setAttribute("geonameid", Integer.toString(this.geonameId));

		// create time line events (multiple)
		if (this.timeLineEvent != null) {
			// Events are written in list order, each as an empty element carrying name, date and
			// period attributes.
			for (XmlTimeLineEvent eventXml : this.timeLineEvent) {
				Element eventElement = doc.createElement("time-line-event");
				rootElement.appendChild(eventElement);
				eventElement.setAttribute("name", eventXml.name);
				eventElement.setAttribute("date", eventXml.date);
				eventElement.setAttribute("period", eventXml.period);
			}
		}

		// create nati information element, and elements
		if (this.natiInformation != null) {
			// Leaf values go into text nodes, so the transformer escapes characters such as < and
			// & on output.
			Element natiElement = doc.createElement("nati-information");
			rootElement.appendChild(natiElement);
			if (this.natiInformation.name != null) {
				Element nameElement = doc.createElement("name");
				natiElement.appendChild(nameElement);
				Text nameText = doc.createTextNode(this.natiInformation.name);
				nameElement.appendChild(nameText);
			}
			if (this.natiInformation.natiKind != null) {
				Element kindElement = doc.createElement("nati-secondaryKind");
				natiElement.appendChild(kindElement);
				Text kindText = doc.createTextNode(this.natiInformation.natiKind);
				kindElement.appendChild(kindText);
			}
			if (this.natiInformation.roddenRating != null) {
				Element ratingElement = doc.createElement("rodden-rating");
				natiElement.appendChild(ratingElement);
				Text ratingText = doc.createTextNode(this.natiInformation.roddenRating);
				ratingElement.appendChild(ratingText);
			}
			if (this.natiInformation.notes != null) {
				Element commentElement = doc.createElement("notes");
				natiElement.appendChild(commentElement);
				Text commentText = doc.createTextNode(this.natiInformation.notes);
				commentElement.appendChild(commentText);
			}
		}

		// geoname-place is written before the birth place's own zone-id and coordinates, the order
		// open relies on to route these same-named elements.
		if (this.birthPlace != null) {
			Element placeElement = doc.createElement("birth-place");
			rootElement.appendChild(placeElement);

			if (this.birthPlace.geonamePlace != null) {
				Element geonameElement = doc.createElement("geoname-place");
				placeElement.appendChild(geonameElement);
				if (this.birthPlace.geonamePlace.geonameId !=  null) {
					Element geonameIdElement = doc.createElement("geonameid");
					geonameElement.appendChild(geonameIdElement);
					Text geonameIdText = doc.createTextNode(this.birthPlace.geonamePlace.geonameId.toString());
					geonameIdElement.appendChild(geonameIdText);
				}
				if (this.birthPlace.geonamePlace.countryCode !=  null) {
					Element codeElement = doc.createElement("country-code");
					geonameElement.appendChild(codeElement);
					Text codeText = doc.createTextNode(this.birthPlace.geonamePlace.countryCode);
					codeElement.appendChild(codeText);
				}
				if (this.birthPlace.geonamePlace.placeName !=  null) {
					Element nameElement = doc.createElement("place-name");
					geonameElement.appendChild(nameElement);
					Text nameText = doc.createTextNode(this.birthPlace.geonamePlace.placeName);
					nameElement.appendChild(nameText);
				}
				if (this.birthPlace.geonamePlace.zoneId !=  null) {
					Element zoneElement = doc.createElement("zone-id");
					geonameElement.appendChild(zoneElement);
					Text zoneText = doc.createTextNode(this.birthPlace.geonamePlace.zoneId);
					zoneElement.appendChild(zoneText);
				}
				if (this.birthPlace.geonamePlace.latitudeWgs84 !=  null) {
					Element latiElement = doc.createElement("latitude-wgs84");
					geonameElement.appendChild(latiElement);
					Text latiText = doc.createTextNode(this.birthPlace.geonamePlace.latitudeWgs84);
					latiElement.appendChild(latiText);
				}
				if (this.birthPlace.geonamePlace.longitudeWgs84 !=  null) {
					Element latiElement = doc.createElement("longitude-wgs84");
					geonameElement.appendChild(latiElement);
					Text latiText = doc.createTextNode(this.birthPlace.geonamePlace.longitudeWgs84);
					latiElement.appendChild(latiText);
				}
			}
			if (this.birthPlace.zoneId !=  null) {
				Element zoneElement = doc.createElement("zone-id");
				placeElement.appendChild(zoneElement);
				Text zoneText = doc.createTextNode(this.birthPlace.zoneId);
				zoneElement.appendChild(zoneText);
			}
			if (this.birthPlace.latitudeWgs84 !=  null) {
				Element latiElement = doc.createElement("latitude-wgs84");
				placeElement.appendChild(latiElement);
				Text latiText = doc.createTextNode(this.birthPlace.latitudeWgs84);
				latiElement.appendChild(latiText);
			}
			if (this.birthPlace.longitudeWgs84 !=  null) {
				Element longiElement = doc.createElement("longitude-wgs84");
				placeElement.appendChild(longiElement);
				Text longiText = doc.createTextNode(this.birthPlace.longitudeWgs84);
				longiElement.appendChild(longiText);
			}
		}

		// Writes the hyphenated given-birth-time and adjusted-birth-time names, which open
		// recognises.
		if (this.birthTime != null) {
			Element timesElement = doc.createElement("birth-time");
			rootElement.appendChild(timesElement);

			if (this.birthTime.givenBirthTime != null) {
				Element timeElement = doc.createElement("given-birth-time");
				timesElement.appendChild(timeElement);
				if (this.birthTime.givenBirthTime.instant != null) {
					Element instantElement = doc.createElement("instant");
					timeElement.appendChild(instantElement);
					Text instantText = doc.createTextNode(this.birthTime.givenBirthTime.instant);
					instantElement.appendChild(instantText);
				}
				if (this.birthTime.givenBirthTime.calendar != null) {
					Element calendarElement = doc.createElement("calendar");
					timeElement.appendChild(calendarElement);
					Text calendarText = doc.createTextNode(this.birthTime.givenBirthTime.calendar);
					calendarElement.appendChild(calendarText);
				}
				if (this.birthTime.givenBirthTime.astroZoneId != null) {
					Element zoneElement = doc.createElement("astro-zone-id");
					timeElement.appendChild(zoneElement);
					Text zoneText = doc.createTextNode(this.birthTime.givenBirthTime.astroZoneId);
					zoneElement.appendChild(zoneText);
				}
			}
			if (this.birthTime.adjustedBirthTime != null) {
				Element timeElement = doc.createElement("adjusted-birth-time");
				timesElement.appendChild(timeElement);
				if (this.birthTime.adjustedBirthTime.instant != null) {
					Element instantElement = doc.createElement("instant");
					timeElement.appendChild(instantElement);
					Text instantText = doc.createTextNode(this.birthTime.adjustedBirthTime.instant);
					instantElement.appendChild(instantText);
				}
				if (this.birthTime.adjustedBirthTime.calendar != null) {
					Element calendarElement = doc.createElement("calendar");
					timeElement.appendChild(calendarElement);
					Text calendarText = doc.createTextNode(this.birthTime.adjustedBirthTime.calendar);
					calendarElement.appendChild(calendarText);
				}
				if (this.birthTime.adjustedBirthTime.astroZoneId != null) {
					Element zoneElement = doc.createElement("astro-zone-id");
					timeElement.appendChild(zoneElement);
					Text zoneText = doc.createTextNode(this.birthTime.adjustedBirthTime.astroZoneId);
					zoneElement.appendChild(zoneText);
				}
			}
		}

		// write XML from DOM
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(os);
		// The stream is left open; the caller owns it.
		transformer.transform(source, result);
	}


	// # Business methods

	public ZonedDateTime getZonedDateTime() {
		// Needs zonedDateTimeIso to be set. A bracketed region such as [Europe/Copenhagen] yields
		// that region zone, and a string without one yields a fixed-offset zone.
		return ZonedDateTime.parse(this.zonedDateTimeIso, DateTimeFormatter.ISO_ZONED_DATE_TIME);
	}

	/** Get Place from radix-data */
	public Place getPlace() {
		// The zone comes from zonedDateTimeIso, not from birthPlace. All values are root
		// attributes, and the coordinate strings are passed through as stored.
		return Place.of(this.placeName, this.geonameId, CountryCode.of(this.countryCode), this.getZonedDateTime().getZone(), this.latitudeWgs84, this.longitudeWgs84);
	}

}
