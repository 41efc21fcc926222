package dk.welbetia.liveHoroscope.reading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class can generate a reading based on an horoscope reading template 
 * <br><br>
 * The template must use the following tags to include a horoscope attribute in a reading: 
 * <ul>
 * 	<li>'[name.text]' for the interpretation of the attribute called 'name'</li>
 * 	<li>'[name.sign]' for inserting the sign of the attribute called 'name'</li>
 *  <li>'[name.house]' for inserting the house number of the attribute called 'name'</li>
 * </ul>
 * Special simple attributes are:
 * <ul>
 * 	<li>'[name]' for inserting the horoscope client's name</li>
 * 	<li>'[date]' for inserting the birth date of the horoscope client</li>
 * 	<li>'[time]' for inserting the birth time of the horoscope client</li>
 * 	<li>'[city]' for inserting the birth city of the horoscope client</li>
 * 	<li>'[country]' for inserting the birth country of the horoscope client</li>
 * </ul>
 * Template for reading must be a Text, Odt or Docx file
 */

public class ReadingGenerator {

	private ChartAttributes chartAttributes;
	private AttributeTextsRegistry attributeTextsRegistry;
	// Names of simple attributes inserted directly by a tag like '[name]'
	private final Set<String> simpleField = new HashSet<String>(); 
	 
	
	// == ReadingGenerator API ===============================

	/**
	 * Create the reading generator
	 * @param chartAttributes Registry with horoscope client profile and horoscope chart
	 * attributes
	 * @param attributeTextsRegistry Registry with full interpretation texts for the horoscope 
	 * attributes
	 */
	public ReadingGenerator(ChartAttributes chartAttributes, AttributeTextsRegistry attributeTextsRegistry) {
		this.chartAttributes = chartAttributes;
		this.attributeTextsRegistry = attributeTextsRegistry;
		simpleField.add("name");
		simpleField.add("kind");
		simpleField.add("date");
		simpleField.add("time");
		simpleField.add("city");
		simpleField.add("country");
	}
	
	/**
	 * Generate a horoscope Reading as a Text-file
	 * @param inputTextFile Text-file with template for horoscope reading
	 * @param outputTextFile Text-file with the horoscope reading
	 * @throws IOException In case of read/write exception for the input template file or 
	 * output file
	 */
	public void generateTextFileReading(File inputTextFile, File outputTextFile) throws IOException {
		// The extension check is case sensitive, so "reading.TXT" is rejected.
		if (!inputTextFile.getName().endsWith(".txt")) throw new IOException("Illegal type of Text input file: "+inputTextFile);
		if (!outputTextFile.getName().endsWith(".txt")) throw new IOException("Illegal type of Text output file: "+outputTextFile);
		// Opening the output would truncate a shared file before it is read. The check compares
		// paths as given, so two different paths to the same file pass it.
		if (inputTextFile.equals(outputTextFile)) throw new IOException("Same input- and output- Text files: "+inputTextFile);

		StringBuilder sb = new StringBuilder();
		try (  
			Reader input = new InputStreamReader(
					new FileInputStream(inputTextFile), StandardCharsets.UTF_8);
		){
			int ch = -1;
			while ((ch = input.read()) >= 0) {
				sb.append((char)ch);
			}
		}
		String textContent = sb.toString();
		String reading = generateReading(textContent);
		try (
			Writer output = new OutputStreamWriter(
					new FileOutputStream(outputTextFile),StandardCharsets.UTF_8);
		) {
			output.write(reading);
		}
	}

	/**
	 * Generate a horoscope Reading as an Odt-file
	 * @param inputOdtFile Odt-file with template for horoscope reading
	 * @param outputOdtFile Odt-file with the horoscope reading
	 * @throws IOException In case of read/write exception for the input template file or 
	 * output file
	 */
	public void generateOdtFileReading(File inputOdtFile, File outputOdtFile) throws IOException {
		if (!inputOdtFile.getName().endsWith(".odt")) throw new IOException("Illegal type of ODT input file: "+inputOdtFile);
		if (!outputOdtFile.getName().endsWith(".odt")) throw new IOException("Illegal type of ODT output file: "+outputOdtFile);
		if (inputOdtFile.equals(outputOdtFile)) throw new IOException("Same input- and output- ODT files: "+inputOdtFile);

		final String textContentName = "content.xml";
	    byte[] buf = new byte[1024];
	    ZipEntry zipEntry;
	    try (
			ZipInputStream zin = new ZipInputStream(new FileInputStream(inputOdtFile));
	        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(outputOdtFile));
	        ){
		    while ((zipEntry = zin.getNextEntry()) != null) {
		    	// Only content.xml holds the template text. It gets a fresh ZipEntry because its
		    	// size and checksum change after replacement.
		    	if (zipEntry.getName().equals(textContentName)) {
		    		System.out.println("expand "+zipEntry.getName()+" ("+zipEntry.getSize()+" bytes)");
			    	String textContent = new String(readAllBytes(zin), StandardCharsets.UTF_8);
			    	String reading = generateReading(textContent, true);
			    	ZipEntry etr = new ZipEntry(zipEntry.getName());
		            zout.putNextEntry(etr);
		            zout.write(reading.getBytes(StandardCharsets.UTF_8));
		            zout.closeEntry();
		    	} else {
		    		System.out.println("copy   "+zipEntry.getName());
		            // Other entries are copied unchanged and in their original order, so the first
		            // entry of the package stays first.
		            zout.putNextEntry(zipEntry);
		            int len;
		            while ((len = zin.read(buf, 0, buf.length)) > 0) {
		            	zout.write(buf, 0, len);
		            }
		            zout.closeEntry();
		    	}
		    }
	    } // Close all InputStream and OutputStream when leaving try-with-resource
	}

	/**
	 * Generate a horoscope Reading as a Docx-file
	 * @param inputDocxFile Docx-file with template for horoscope reading
	 * @param outputDocxFile Docx-file with the horoscope reading
	 * @throws IOException In case of read/write exception for the input template file or 
	 * output file
	 */
	public void generateDocxFileReading(File inputDocxFile, File outputDocxFile) throws IOException {
		if (!inputDocxFile.getName().endsWith(".docx")) throw new IOException("Illegal type of ODT input file: "+inputDocxFile);
		if (!outputDocxFile.getName().endsWith(".docx")) throw new IOException("Illegal type of ODT output file: "+outputDocxFile);
		if (inputDocxFile.equals(outputDocxFile)) throw new IOException("Same input- and output- ODT files: "+inputDocxFile);

		final String textContentName = "word/document.xml";
	    byte[] buf = new byte[1024];
	    ZipEntry zipEntry;
	    try (
  			ZipInputStream zin = new ZipInputStream(new FileInputStream(inputDocxFile));
	        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(outputDocxFile));
	        ){
		    while ((zipEntry = zin.getNextEntry()) != null) {
		    	// Only word/document.xml is rewritten. All other entries are copied byte for byte.
		    	if (zipEntry.getName().equals(textContentName)) {
			    	String textContent = new String(readAllBytes(zin), StandardCharsets.UTF_8);
			    	String reading = generateReading(textContent, true);
			    	ZipEntry etr = new ZipEntry(zipEntry.getName());
		            zout.putNextEntry(etr);
		            zout.write(reading.getBytes(StandardCharsets.UTF_8));
		            zout.closeEntry();
		    	} else {
		            zout.putNextEntry(zipEntry);
		            int len;
		            while ((len = zin.read(buf, 0, buf.length)) > 0) {
		            	zout.write(buf, 0, len);
		            }
		            zout.closeEntry();
		    	}
		    }
	    } // Close all InputStream and OutputStream when leaving try-with-resource
	}

	// == private API ===============================

	// Read the remaining bytes of the current zip entry
	private byte[] readAllBytes(ZipInputStream zin) throws IOException {
		byte[] buf = new byte[1024 * 100];
		int ch = -1;
		int len = 0;
		// read() returns -1 at the end of the current entry, not at the end of the archive. The
		// buffer starts at 102400 bytes and doubles when full, e.g. to 204800.
		while ((ch = zin.read()) >= 0) {
			if (len == buf.length) buf = Arrays.copyOf(buf, buf.length * 2);
			buf[len++] = (byte)ch;
		}
		// The result is trimmed to the bytes actually read.
		byte[] content = new byte[len];
		System.arraycopy(buf, 0, content, 0, len);
		return content;
	}

	private String generateReading(String readingInput) {
		return generateReading(readingInput, false);
	}

	// Escape characters with special meaning in XML content
	public static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String generateReading(String readingInput, boolean xmlContent) {
		StringBuilder sb = new StringBuilder();
		int beginIndex = 0, endIndex = 0;
		int i = 0;
		// Each pass copies the literal text up to the next '[' and then resolves the tag ending at
		// the first following ']'. With nested brackets, as in "[a [name]", the tag is "a [name":
		// it matches nothing and is kept verbatim, so the inner tag is not replaced either.
		while ((beginIndex = readingInput.indexOf("[", i)) >= 0){
			if (beginIndex > i) sb.append(readingInput.substring(i, beginIndex));
			endIndex = readingInput.indexOf("]", beginIndex);
			// With no closing ']', everything from this '[' onward is appended unchanged after the
			// loop.
			if (endIndex < 0) {
				i = beginIndex;
				break;
			}
			String replace = null;
			// Surrounding spaces inside the brackets are ignored, so "[ name ]" matches like
			// "[name]". A tag broken up by XML markup between its brackets matches nothing and is
			// kept as is.
			String fieldTag = readingInput.substring(beginIndex+1, endIndex).trim();
			if (fieldTag.endsWith(".text")) {
				// The attribute name is everything before the first ".text", e.g. "sun.text" gives
				// "sun".
				String attribute = fieldTag.substring(0, fieldTag.indexOf(".text"));
				if (chartAttributes.containsKey(attribute)) {
					String value = chartAttributes.get(attribute);
					if (attributeTextsRegistry.containsEntry(attribute, value)) replace = attributeTextsRegistry.get(attribute, value);
				} else if(attribute.contains(".aspect")) replace = "";
			} else if (fieldTag.endsWith(".sign")) {
				if (chartAttributes.containsKey(fieldTag)) {
					replace = chartAttributes.get(fieldTag);
					// A sign from the chart is shown through its "signList" text when one exists,
					// otherwise as the raw chart value.
					if (attributeTextsRegistry.containsEntry("signList", replace)) replace = attributeTextsRegistry.get("signList", replace);
				}
			} else if (fieldTag.endsWith(".house")) {
				if (chartAttributes.containsKey(fieldTag)) {
					replace = chartAttributes.get(fieldTag);
					if (attributeTextsRegistry.containsEntry("house", replace)) replace = attributeTextsRegistry.get("house", replace);
				}
			} else if (simpleField.contains(fieldTag)) {
				replace = chartAttributes.get(fieldTag);
				if (fieldTag.equals("city") && attributeTextsRegistry.containsEntry("city", replace)) {
					replace = attributeTextsRegistry.get("city",replace);
				} else if (fieldTag.equals("country") && attributeTextsRegistry.containsEntry("country",replace)) {
					replace = attributeTextsRegistry.get("country",replace);
				}
			}
			if (replace != null) {
				// Only the inserted value is escaped, because the surrounding template text is
				// already valid XML.
				sb.append(xmlContent ? escapeXml(replace) : replace);
			} else {
				// An unresolved tag is kept with its brackets so it stays visible in the output.
				sb.append(readingInput.substring(beginIndex, endIndex+1));
			}
			i = endIndex+1;
		}
		if (i >= 0) sb.append(readingInput.substring(i));
		// Leading and trailing whitespace of the whole reading is removed.
		return sb.toString().trim();
	}
}
