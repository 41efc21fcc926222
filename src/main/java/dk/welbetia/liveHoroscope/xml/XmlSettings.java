package dk.welbetia.liveHoroscope.xml;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.settings.description.PropertyDescription;
import dk.welbetia.liveHoroscope.gui.settings.description.PropertyRegister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML model for the settings document, which is stored as a list of named properties
 * in the file settings.xml of the user's LiveHoroscope folder:
 *
 * <pre>
 * &lt;settings version="1.0"&gt;
 *   &lt;property name="radix.showHouse" value="true"/&gt;
 *   ...
 * &lt;/settings&gt;
 * </pre>
 *
 * The properties are those of the {@link PropertyRegister}; read with SAX and written with DOM.
 */
public class XmlSettings {

	/**
	 * Written into every saved file. open stores the version it reads, but applyTo never looks at
	 * it.
	 */
	private final static String SETTINGS_VERSION = "1.0";
	public final static String SETTINGS_FILE_NAME = "settings.xml";

	// # Static data attributes of settings:
	public String				version;

	// # List attributes of settings via elements:
	public List<XmlProperty>	property = new ArrayList<>();

	public XmlSettings() { }


	// # Settings document methods

	/** The settings file in the user's LiveHoroscope folder. */
	public static File getSettingsFile() {
		return new File(LiveHoroscope.getLiveHoroscopeHomeDir(), SETTINGS_FILE_NAME);
	}

	/**
	 * Load the saved settings into the settings document, if a settings file exists.
	 * Unknown properties and illegal values are skipped, so the document keeps its values for these.
	 *
	 * @param settingsDocument the actual settings document.
	 */
	public static void loadSettingsIfExists(SettingsDocument settingsDocument) {
		File file = getSettingsFile();
		// With no file, for example after resetSettings, the document keeps its current values.
		if (!file.isFile())
			return;
		XmlSettings xmlSettings;
		// A file that cannot be read or parsed is only reported. Loading then goes on with the
		// document as it is.
		try {
			xmlSettings = XmlSettings.open(file);
		} catch (Exception e) {
			out("Unable to read settings from %s: %s", file, e);
			return;
		}
		// Applied only after the whole file has parsed, so a malformed file changes nothing.
		xmlSettings.applyTo(settingsDocument);
	}

	/**
	 * Save the properties of the settings document in the settings file.
	 *
	 * @param settingsDocument the actual settings document.
	 * @throws Exception if the settings file cannot be written.
	 */
	public static void saveSettings(SettingsDocument settingsDocument) throws Exception {
		XmlSettings xmlSettings = XmlSettings.of(settingsDocument);
		xmlSettings.save(getSettingsFile());
	}

	/**
	 * Reset the settings document to the default settings, and remove the saved settings file,
	 * so the default settings also apply at the next start.
	 *
	 * @param settingsDocument the actual settings document.
	 */
	public static void resetSettings(SettingsDocument settingsDocument) {
		// The document is reset first. If the delete fails, it is only reported, and the old file
		// is read again at the next load.
		settingsDocument.reset();
		File file = getSettingsFile();
		if (file.exists() && !file.delete())
			out("Unable to delete settings file %s", file);
	}

	/** Create the XML model of all registered properties of the settings document. */
	public static XmlSettings of(SettingsDocument settingsDocument) {
		XmlSettings xmlSettings = new XmlSettings();
		xmlSettings.version = SETTINGS_VERSION;
		// Iterates the register, not the document, so only registered properties are saved, in
		// register order.
		for (PropertyDescription d : PropertyRegister.getInstance().getPropertyDescriptions()) {
			switch (d.propertyType) {
			case BOOLEAN:
				xmlSettings.property.add(new XmlProperty(d.propertyName, settingsDocument.getBoolProperty(d.propertyName)));
				break;
			case INTEGER:
				xmlSettings.property.add(new XmlProperty(d.propertyName, settingsDocument.getIntProperty(d.propertyName)));
				break;
			case STRING:
				String value = settingsDocument.getStringProperty(d.propertyName);
				// A null string is not written. On load, that property then keeps the document's
				// value.
				if (value != null)
					xmlSettings.property.add(new XmlProperty(d.propertyName, value));
				break;
			}
		}
		return xmlSettings;
	}

	/** Apply the registered properties of this XML model to the settings document. */
	public void applyTo(SettingsDocument settingsDocument) {
		PropertyRegister register = PropertyRegister.getInstance();
		for (XmlProperty p : property) {
			// A property element without a name or value attribute gives null here, and the entry
			// is skipped.
			if (p.name == null || p.value == null)
				continue;
			PropertyDescription d = register.getPropertyDescription(p.name);
			if (d == null) {
				out("Skipped unknown property %s", p);
				continue;
			}
			try {
				switch (d.propertyType) {
				case BOOLEAN:
					// parseBoolean never throws: anything but "true" in any case gives false.
					settingsDocument.setBoolProperty(p.name, Boolean.parseBoolean(p.value.trim()));
					break;
				case INTEGER:
					// A non-number throws NumberFormatException, which is caught below and logged.
					settingsDocument.setIntProperty(p.name, Integer.parseInt(p.value.trim()));
					break;
				case STRING:
					// String values are kept untrimmed, unlike booleans and integers.
					settingsDocument.setStringProperty(p.name, p.value);
					break;
				}
			} catch (RuntimeException e) {
				out("Skipped illegal property %s: %s", p, e);
			}
		}
	}


	// # Persistency methods

	/**
	 * Open the settings file in XML format by specific File.
	 *
	 * @param file the actual File.
	 * @return the XmlSettings that was read from File.
	 * @throws Exception
	 */
	public static XmlSettings open(File file) throws Exception {
		// try-with-resources closes the stream also when parsing throws.
		try (FileInputStream fis = new FileInputStream(file)) {
			return XmlSettings.open(fis);
		}
	}

	/**
	 * Open the settings in XML format by specific InputStream.
	 *
	 * @param is the actual InputStream.
	 * @return the XmlSettings that was read from InputStream.
	 * @throws Exception
	 */
	public static XmlSettings open(InputStream is) throws Exception {
		final XmlSettings xmlSettings = new XmlSettings();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature throws if the parser does not recognise this feature name.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(new InputSource(is), new DefaultHandler() {

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				// qName is used because the factory is not namespace aware by default. Other
				// elements are ignored.
				if (qName.equals("settings")) {
					// A missing attribute gives null.
					xmlSettings.version = attrs.getValue("version");
				}
				else if (qName.equals("property")) {
					XmlProperty p = new XmlProperty();
					p.name = attrs.getValue("name");
					p.value = attrs.getValue("value");
					xmlSettings.property.add(p);
				}
			}
		});
		return xmlSettings;
	}

	/**
	 * Save the settings file in XML format by specific File.
	 *
	 * @param file the actual File.
	 * @throws Exception
	 */
	public void save(File file) throws Exception {
		File dir = file.getParentFile();
		// Creates the user's folder on the first save. If that fails, opening the stream below
		// throws.
		if (dir != null && !dir.exists())
			dir.mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			this.save(fos);
		}
	}

	/**
	 * Save the settings in XML format by specific OutputStream.
	 *
	 * @param os the actual OutputStream.
	 * @throws Exception
	 */
	public void save(OutputStream os) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		doc.setXmlVersion("1.0");
		doc.setXmlStandalone(true);

		// create settings element, and attributes
		Element rootElement = doc.createElement("settings");
		doc.appendChild(rootElement);
		if (this.version != null)
			rootElement.setAttribute("version", this.version);

		// create properties (multiple)
		for (XmlProperty p : this.property) {
			Element propertyElement = doc.createElement("property");
			rootElement.appendChild(propertyElement);
			// of never adds an entry whose value is null.
			propertyElement.setAttribute("name", p.name);
			propertyElement.setAttribute("value", p.value);
		}

		// write XML from DOM
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Names the encoding in the XML declaration and uses it for the bytes written.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(os);
		transformer.transform(source, result);
	}

	/**
	 * Reports go to standard output, prefixed with this class name.
	 */
	private static void out(String format, Object... args) {
		System.out.println(XmlSettings.class.getName() + ": " + String.format(format, args));
	}

}
