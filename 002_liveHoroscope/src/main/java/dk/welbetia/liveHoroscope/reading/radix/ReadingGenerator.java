/*
 * Fills template documents with horoscope text taken from a chart's attributes. Four public
 * methods accept plain text, HTML, ODT or DOCX files. Each checks the file extensions and that
 * input and output differ, then hands the template text to generateReading. For ODT and DOCX the
 * zip archive is copied entry by entry, and only the main XML part is rewritten, with its
 * replacements XML-escaped. generateReading resolves each bracketed tag through chartAttributes
 * and attributeTextsRegistry, and an unknown tag asks the user through a Swing dialog whether to
 * continue.
 */
package dk.welbetia.liveHoroscope.reading.radix;

import static dk.welbetia.liveHoroscope.reading.ReadingGenerator.escapeXml;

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

import javax.swing.JOptionPane;

// Generacion de la lectura desde el gráfico astral

public class ReadingGenerator {
	/**
	 * Gates verbose output; while it is false, verbose prints nothing.
	 */
	private final boolean debug = false;
	/**
	 * Tags in this set are looked up in chartAttributes under their own name, with no suffix
	 * handling.
	 */
	private final Set<String> simpleField = new HashSet<>(); // campos de texto sin prefijo in front

	private ChartAttributes chartAttributes;
	private AttributeTextsRegistry attributeTextsRegistry;

	public ReadingGenerator(ChartAttributes chartAttributes, AttributeTextsRegistry attributeTextsRegistry) {
		this.chartAttributes = chartAttributes;
		this.attributeTextsRegistry = attributeTextsRegistry;

		simpleField.add("name");
		simpleField.add("kind");
		simpleField.add("date");
		simpleField.add("time");
		simpleField.add("zone");
		simpleField.add("city");
		simpleField.add("country");
	}

	/**
	 * Extension checks are case-sensitive, so "a.TXT" is rejected, and they run before any file is
	 * opened.
	 */
	public void generateTextFileReading(File inputTextFile, File outputTextFile) throws IOException {
		if (!inputTextFile.getName().endsWith(".txt"))
			throw new IOException("Illegal type of Text input file: " + inputTextFile);
		if (!outputTextFile.getName().endsWith(".txt"))
			throw new IOException("Illegal type of Text output file: " + outputTextFile);
		if (inputTextFile.equals(outputTextFile))
			throw new IOException("Same input- and output- Text files: " + inputTextFile);

		StringBuilder sb = new StringBuilder();
		// read() returns -1 at the end, and each int is one UTF-16 char, so the whole template is
		// held in memory.
		try (Reader in = new InputStreamReader(new FileInputStream(inputTextFile), StandardCharsets.UTF_8)) {
			int c;
			while ((c = in.read()) >= 0)
				sb.append((char) c);
		}
		String readingInput = sb.toString();
		String readingOutput = generateReading(readingInput);

		// The output is opened only after generateReading returns, so a cancelled reading leaves
		// the output file untouched.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(outputTextFile), StandardCharsets.UTF_8)) {
			out.write(readingOutput);
		}
	}

	/**
	 * Same path as text files: replacements go into the HTML unescaped, because generateReading
	 * runs without XML mode.
	 */
	public void generateHtmlFileReading(File inputTextFile, File outputTextFile) throws IOException {
		if (!inputTextFile.getName().endsWith(".html"))
			throw new IOException("Illegal type of Html input file: " + inputTextFile);
		if (!outputTextFile.getName().endsWith(".html"))
			throw new IOException("Illegal type of Html output file: " + outputTextFile);
		if (inputTextFile.equals(outputTextFile))
			throw new IOException("Same input- and output- Html files: " + inputTextFile);

		StringBuilder sb = new StringBuilder();
		try (Reader in = new InputStreamReader(new FileInputStream(inputTextFile), StandardCharsets.UTF_8)) {
			int c;
			while ((c = in.read()) >= 0)
				sb.append((char) c);
		}
		String readingInput = sb.toString();
		String readingOutput = generateReading(readingInput);

		try (Writer out = new OutputStreamWriter(new FileOutputStream(outputTextFile), StandardCharsets.UTF_8)) {
			out.write(readingOutput);
		}
	}

	/**
	 * The output archive is opened before any entry is read, so a cancel or an I/O error partway
	 * leaves a partial output file.
	 */
	public void generateOdtFileReading(File inputOdtFile, File outputOdtFile) throws IOException {
		String textContentName = "content.xml";
		if (!inputOdtFile.getName().endsWith(".odt"))
			throw new IOException("Illegal type of ODT input file: " + inputOdtFile);
		if (!outputOdtFile.getName().endsWith(".odt"))
			throw new IOException("Illegal type of ODT output file: " + outputOdtFile);
		if (inputOdtFile.equals(outputOdtFile))
			throw new IOException("Same input- and output- ODT files: " + inputOdtFile);

		final byte[] data = new byte[1024];
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(inputOdtFile))) {
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputOdtFile))) {
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					// The name must match exactly, so only the top-level content.xml is rewritten.
					if (entry.getName().equals(textContentName)) {
						System.out.println("ODT reading of zip-entry: " + entry.getName() + " (" + entry.getSize() + " bytes)");
						String inputString = new String(readAllBytes(zis), StandardCharsets.UTF_8);
						System.out.println(" << input: " + inputString.length() + " chars)");
						String outputString = generateReading(inputString, true);
						System.out.println(" >> output: " + outputString.length() + " chars)");
						// A fresh entry is used because the input entry's recorded size and CRC
						// would not match the rewritten bytes.
						ZipEntry outEntry = new ZipEntry(entry.getName());
						zos.putNextEntry(outEntry);
						zos.write(outputString.getBytes(StandardCharsets.UTF_8));
						zos.closeEntry();

					} else {
						// Every other entry keeps its input metadata and is copied byte for byte;
						// read returns -1 at the end of the current entry.
						zos.putNextEntry(entry);
						int len;
						while ((len = zis.read(data, 0, data.length)) > 0) {
							zos.write(data, 0, len);
						}
						zos.closeEntry();
					}
				}
			}
		}
	}

	/**
	 * Same flow as the ODT method, but the rewritten part is word/document.xml.
	 */
	public void generateDocxFileReading(File inputDocxFile, File outputDocxFile) throws IOException {
		String textContentName = "word/document.xml";
		if (!inputDocxFile.getName().endsWith(".docx"))
			throw new IOException("Illegal type of DOCX input file: " + inputDocxFile);
		if (!outputDocxFile.getName().endsWith(".docx"))
			throw new IOException("Illegal type of DOCX output file: " + outputDocxFile);
		if (inputDocxFile.equals(outputDocxFile))
			throw new IOException("Same input- and output- ODT files: " + inputDocxFile);

		final byte[] data = new byte[1024];
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(inputDocxFile))) {
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputDocxFile))) {
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					if (entry.getName().equals("word/document.xml")) {
						String inputString = new String(readAllBytes(zis), StandardCharsets.UTF_8);
						String outputString = generateReading(inputString, true);
						ZipEntry outEntry = new ZipEntry(entry.getName());
						zos.putNextEntry(outEntry);
						zos.write(outputString.getBytes(StandardCharsets.UTF_8));
						zos.closeEntry();

					} else {
						zos.putNextEntry(entry);
						int len;
						while ((len = zis.read(data, 0, data.length)) > 0) {
							zos.write(data, 0, len);
						}
						zos.closeEntry();
					}
				}
			}
		}
	}

	/**
	 * Reads until the end of the current zip entry. The buffer starts at 100 KB and doubles when
	 * it is full, so a 250 KB entry grows it 102400 → 204800 → 409600 before it is trimmed to the
	 * exact length.
	 */
	private byte[] readAllBytes(ZipInputStream is) throws IOException {
		byte[] data = new byte[100 * 1024];
		int len = 0;
		int c;
		while ((c = is.read()) >= 0) {
			if (len == data.length)
				data = Arrays.copyOf(data, len * 2); // grow buffer for large entries
			data[len++] = (byte) c;
		}
		byte[] result = new byte[len];
		System.arraycopy(data, 0, result, 0, len);
		return result;
	}

	private String generateReading(String readingInput) {
		return generateReading(readingInput, false);
	}

	/**
	 * s marks the start of text not yet copied. For "Sun in [sun.sign]." it appends "Sun in ",
	 * resolves "sun.sign", moves s past ']' and finally appends ".". The search takes the first
	 * ']' after '[', so "[a [b]" yields the tag "a [b".
	 */
	private String generateReading(String readingInput, boolean xmlContent) {
		StringBuilder sb = new StringBuilder();
		int index;
		int s = 0;
		while ((index = readingInput.indexOf("[", s)) >= 0) {
			if (index > s)
				sb.append(readingInput.substring(s, index)); // add constant text
			int e = readingInput.indexOf("]", index);
			if (e >= 0) {
				verbose("");
				String replace = null;
				// Trimming lets "[ name ]" match "name".
				String tag = readingInput.substring(index + 1, e).trim();
				verbose("tag=%s", tag);
				// The base name is the text before the first ".text", and its chart value is then
				// looked up under that name in the registry. If the chart has the name but the
				// registry has no entry, the tag stays unchanged.
				if (tag.endsWith(".text")) { // special handling of attributes with .text tag
					String name = tag.substring(0, tag.indexOf(".text"));
					if (chartAttributes.containsKey(name)) {
						String value = chartAttributes.get(name);
						verbose("  value=%s", value);
						if (attributeTextsRegistry.containsEntry(name, value)) { // find attrib in registry
							replace = attributeTextsRegistry.get(name, value);
							verbose("    replace=%s", replace);
						}
					} else if (name.contains(".aspect")) { // replace missing aspects by ""
						replace = "";
					}
				} else if (tag.endsWith(".sign")) { // special handling of attributes with .sign tag
					if (chartAttributes.containsKey(tag)) {
						replace = chartAttributes.get(tag);
						if (attributeTextsRegistry.containsEntry("sign", replace)) // find attrib in registry
							replace = attributeTextsRegistry.get("sign", replace);
					}
				} else if (tag.endsWith(".house")) { // special handling of attributes with .house tag
					if (chartAttributes.containsKey(tag)) {
						replace = chartAttributes.get(tag);
						if (attributeTextsRegistry.containsEntry("house", replace)) // find attrib in registry
							replace = attributeTextsRegistry.get("house", replace);
					}
				} else if (simpleField.contains(tag)) { // handling of simple fields
					replace = chartAttributes.get(tag);
					if (tag.equals("city") && attributeTextsRegistry.containsEntry("city", replace))
						replace = attributeTextsRegistry.get("city", replace); // fix city specials
					else if (tag.equals("country") && attributeTextsRegistry.containsEntry("country", replace))
						replace = attributeTextsRegistry.get("country", replace); // fix country specials
				} else { // Unknown field!
					// The modal dialog blocks generation. OK or closing the dialog keeps the tag
					// and goes on, while Cancel throws a RuntimeException that passes out of the
					// public methods.
					final int response = JOptionPane.showConfirmDialog(null, "Ukendt variabel [" + tag + "]",
							"Fejl i skabelon fil", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					if (response == JOptionPane.CANCEL_OPTION)
						throw new RuntimeException("Reading Cancelled");
				}
				// Escaping applies only in XML mode, so replacement text cannot break the markup
				// of content.xml or document.xml.
				if (replace != null)
					sb.append(xmlContent ? escapeXml(replace) : replace);
				else
					sb.append(readingInput.substring(index, e + 1)); // unchanged tag
				s = e + 1;
			} else {
				// The unmatched '[' and everything after it are copied unchanged below.
				s = index; // '[' without closing ']': keep the rest as it is
				break;
			}
		}
		if (s >= 0)
			sb.append(readingInput.substring(s)); // add remaining
		String readingOutput = sb.toString();
		// Trimming removes whitespace at both ends of the whole output, including around the XML
		// of zip entries.
		return readingOutput.trim();
	}

	/**
	 * The format gets a newline appended, and args follow the System.out.format rules.
	 */
	private void verbose(String format, Object...args) {
		if (debug) {
			System.out.format(format + "\n", args);
		}
	}
}
