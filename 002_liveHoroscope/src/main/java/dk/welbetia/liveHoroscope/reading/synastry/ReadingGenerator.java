package dk.welbetia.liveHoroscope.reading.synastry;

import static dk.welbetia.liveHoroscope.reading.ReadingGenerator.escapeXml;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;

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

/**
 * Fills the bracketed tags of a synastry template with chart values and registry texts, for text,
 * HTML, ODT and DOCX templates.
 */
public class ReadingGenerator {
	/**
	 * Tags replaced directly by their chart value.
	 */
	private final Set<String> simpleField = new HashSet<>();
	private ChartAttributes chartAttributes;
	private AttributeTextsRegistry attributeTextsRegistry;
	
	public ReadingGenerator(ChartAttributes chartAttributes, AttributeTextsRegistry attributeTextsRegistry) {
		this.chartAttributes = chartAttributes;
		this.attributeTextsRegistry = attributeTextsRegistry;
		
		simpleField.add("name1");
		simpleField.add("kind1");
		simpleField.add("date1");
		simpleField.add("time1");
		simpleField.add("zone1");
		simpleField.add("city1");
		simpleField.add("country1");
		simpleField.add("name2");
		simpleField.add("kind2");
		simpleField.add("date2");
		simpleField.add("time2");
		simpleField.add("zone2");
		simpleField.add("city2");
		simpleField.add("country2");
	}
	
	/**
	 * Generate a synastry reading for <code>chartAttributes</code> and write the result into
	 * a <code>outputTextFile</code> using a <code>inputTextFile</code> as template for the output.
	 * 
	 * @param inputTextFile The Text file to use as a template for the final output reading
	 * @param outputTextFile The final Text file with the synastry reading.
	 * @throws IOException if the input- and output- files has illegal type or the are the same file.
	 */
	public void generateTextFileReading(File inputTextFile, File outputTextFile) throws IOException {
		// Extension checks are case-sensitive, and the equality check compares the paths as given.
		if (!inputTextFile.getName().endsWith(".txt")) throw new IOException("Illegal type of Text input file: " + inputTextFile); 
		if (!outputTextFile.getName().endsWith(".txt")) throw new IOException("Illegal type of Text output file: " + outputTextFile); 
		if (inputTextFile.equals(outputTextFile)) throw new IOException("Same input- and output- Text files: " + inputTextFile); 
		
		StringBuilder sb = new StringBuilder();
		// The whole template is read into memory before the output file is opened.
		try (Reader in = new InputStreamReader(new FileInputStream(inputTextFile), StandardCharsets.UTF_8)) {
			int ch;
			while ((ch = in.read()) >= 0) {
				sb.append((char)ch);
			}
		}
		String outputText = generateReading(sb.toString());
		try (Writer out = new OutputStreamWriter(new FileOutputStream(outputTextFile), StandardCharsets.UTF_8)) {
			out.write(outputText);
		}
	}
	
	/**
	 * Generate a synastry reading for <code>chartAttributes</code> and write the result into
	 * a <code>outputTextFile</code> using a <code>inputTextFile</code> as template for the output.
	 * 
	 * @param inputTextFile The Html file to use as a template for the final output reading
	 * @param outputTextFile The final Html file with the synastry reading.
	 * @throws IOException if the input- and output- files has illegal type or the are the same file.
	 */
	public void generateHtmlFileReading(File inputTextFile, File outputTextFile) throws IOException {
		if (!inputTextFile.getName().endsWith(".html")) throw new IOException("Illegal type of Html input file: " + inputTextFile); 
		if (!outputTextFile.getName().endsWith(".html")) throw new IOException("Illegal type of Html output file: " + outputTextFile); 
		if (inputTextFile.equals(outputTextFile)) throw new IOException("Same input- and output- Html files: " + inputTextFile); 
		
		StringBuilder sb = new StringBuilder();
		try (Reader in = new InputStreamReader(new FileInputStream(inputTextFile), StandardCharsets.UTF_8)) {
			int ch;
			while ((ch = in.read()) >= 0) {
				sb.append((char)ch);
			}
		}
		String outputText = generateReading(sb.toString());
		try (Writer out = new OutputStreamWriter(new FileOutputStream(outputTextFile), StandardCharsets.UTF_8)) {
			out.write(outputText);
		}
	}
	
	/**
	 * Generate a synastry reading for <code>chartAttributes</code> and write the result into
	 * a <code>outputOdtFile</code> using a <code>inputOdtFile</code> as template for the output.
	 * 
	 * @param inputOdtFile The ODT file to use as a template for the final output reading
	 * @param outputOdtFile The final ODT file with the synastry reading.
	 * @throws IOException if the input- and output- files has illegal type or the are the same file.
	 */
	public void generateOdtFileReading(File inputOdtFile, File outputOdtFile) throws IOException {
		if (!inputOdtFile.getName().endsWith(".odt")) throw new IOException("Illegal type of ODT input file: " + inputOdtFile); 
		if (!outputOdtFile.getName().endsWith(".odt")) throw new IOException("Illegal type of ODT output file: " + outputOdtFile); 
		// Both archives are open at once, and opening the output truncates it, so one file as both
		// would be emptied before it is read.
		if (inputOdtFile.equals(outputOdtFile)) throw new IOException("Same input- and output- ODT files: " + inputOdtFile); 


		final String textContentName = "content.xml";
		ZipEntry zentry;
		byte[] data = new byte[1024];
		
		try (
			ZipInputStream zis = new ZipInputStream(new FileInputStream(inputOdtFile));
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputOdtFile));
		) {
			while ((zentry = zis.getNextEntry()) != null) {
				if (zentry.getName().equals(textContentName)) {
					System.out.println("ODT reading of zip-entry: " + zentry.getName() + " (" + zentry.getSize() + " bytes)");
					String inputString = new String(readAllBytes(zis), StandardCharsets.UTF_8);
					System.out.println(" << input: " + inputString.length() + " chars)");
					String outputString = generateReading(inputString, true);
					System.out.println(" >> output: " + outputString.length() + " chars)");
					// A fresh entry is written because the content length changes, so sizes taken
					// from the input entry would not match.
					ZipEntry outEntry = new ZipEntry(zentry.getName());
					zos.putNextEntry(outEntry);
					zos.write(outputString.getBytes(StandardCharsets.UTF_8));
					zos.closeEntry();
				} else {
					// Every other entry is copied unchanged, in archive order.
					zos.putNextEntry(zentry);
					int cc;
					while ((cc = zis.read(data, 0, data.length)) > 0) {
						zos.write(data, 0, cc);             
					}
					zos.closeEntry();
				}
			}
		}
	}	

	/**
	 * Generate a synastry reading for <code>chartAttributes</code> and write the result into
	 * a <code>outputDocxFile</code> using a <code>inputDocxFile</code> as template for the output.
	 * 
	 * @param inputDocxFile The DOCX file to use as a template for the final output reading
	 * @param outputDocxFile The final DOCX file with the synastry reading.
	 * @throws IOException if the input- and output- files has illegal type or the are the same file.
	 */
	public void generateDocxFileReading(File inputDocxFile, File outputDocxFile) throws IOException {
		if (!inputDocxFile.getName().endsWith(".docx")) throw new IOException("Illegal type of DOCX input file: " + inputDocxFile); 
		if (!outputDocxFile.getName().endsWith(".docx")) throw new IOException("Illegal type of DOCX output file: " + outputDocxFile); 
		if (inputDocxFile.equals(outputDocxFile)) throw new IOException("Same input- and output- ODT files: " + inputDocxFile); 


		final String textContentName = "word/document.xml";
		ZipEntry zentry;
		byte[] data = new byte[1024];
		
		try (
			ZipInputStream zis = new ZipInputStream(new FileInputStream(inputDocxFile));
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputDocxFile));
		) {
			while ((zentry = zis.getNextEntry()) != null) {
				if (zentry.getName().equals(textContentName)) {
					String inputString = new String(readAllBytes(zis), StandardCharsets.UTF_8);
					String outputString = generateReading(inputString, true);
					ZipEntry outEntry = new ZipEntry(zentry.getName());
					zos.putNextEntry(outEntry);
					zos.write(outputString.getBytes(StandardCharsets.UTF_8));
					zos.closeEntry();
				} else {
					zos.putNextEntry(zentry);
					int cc;
					while ((cc = zis.read(data, 0, data.length)) > 0) {
						zos.write(data, 0, cc);             
					}
					zos.closeEntry();
				}
			}
		}
	}	

	/**
	 * Reads the current zip entry to its end, not the rest of the archive.
	 */
	private byte[] readAllBytes(ZipInputStream is) throws IOException {
		byte[] data = new byte[100 * 1024]; 
		int b, len = 0;
		while ((b = is.read()) >= 0) {
			// grow the buffer when the entry is larger than it
			if (len == data.length) {
				// Starting at 100 KiB and doubling, a 250 KiB entry grows the buffer to 200 KiB
				// and then 400 KiB before it is trimmed to 250 KiB.
				data = Arrays.copyOf(data, data.length * 2);
			}
			data[len++] = (byte)b;
		}
		byte[] result = new byte[len]; 
		System.arraycopy(data, 0, result, 0, len);
		return result;
	}
	
	private String generateReading(String readingInput) {
		return generateReading(readingInput, false);
	}

	/**
	 * xmlContent turns on XML escaping of inserted texts. Text and HTML templates get the texts as
	 * stored.
	 */
	private String generateReading(String readingInput, boolean xmlContent) {
		StringBuilder sb = new StringBuilder();
		int index, indexAfterLastEndBracket = 0, endIndex;
		while ((index = readingInput.indexOf("[", indexAfterLastEndBracket)) >= 0) {
			if (index > indexAfterLastEndBracket) {
				sb.append(readingInput.substring(indexAfterLastEndBracket, index));
			}
			// A '[' without a later ']' stops the scan, and everything from that '[' to the end is
			// copied unchanged.
			endIndex = readingInput.indexOf("]", index);
			if (endIndex < 0) {
				indexAfterLastEndBracket = index;
				break;
			} else {
				verbose("");
				String replace = null;
				String tag = readingInput.substring(index + 1, endIndex).trim(); 
				verbose("tag=%s", tag);
				// A combined tag such as "a&b" is replaced only when every part has a chart value.
				// The registry is then asked with the whole tag and all values, in tag order.
				if (tag.contains("&")) {
					String tags[] = tag.split("[&]"), 
						values[] = new String[tags.length];
					int count = 0;
					for (int i = 0; i < tags.length; i++) {
						values[i] = chartAttributes.get(tags[i]);
						verbose("  [%d] tags=%s, values=%s", i, tags[i], values[i]);
						if (values[i] != null) {
							count++;
						}
					}
					if (count == tags.length) {
						replace = attributeTextsRegistry.get(tag, values);
						verbose("    replace=%s", replace);
					}
				} else if (tag.endsWith(".text")) {
					// The attribute name is everything before the first ".text", so "x.text" looks
					// up attribute "x".
					String name = tag.substring(0, tag.indexOf(".text"));
					if (chartAttributes.containsKey(name)) {
						String value = chartAttributes.get(name);
						verbose("  value=%s", value);
						if (attributeTextsRegistry.containsEntry(name, value)) {
							replace = attributeTextsRegistry.get(name, value);
							verbose("    replace=%s", replace);
						}
					} else if (name.contains(".aspect")) {
						replace = "";
					}
				} else if (tag.endsWith(".sign")) {
					if (chartAttributes.containsKey(tag)) {
						replace = chartAttributes.get(tag);
						// The raw chart value is kept when the registry has no text for it.
						if (attributeTextsRegistry.containsEntry("sign", replace)) {
							replace = attributeTextsRegistry.get("sign", replace);
						}
					}
				} else if (tag.endsWith(".house")) {
					if (chartAttributes.containsKey(tag)) {
						replace = chartAttributes.get(tag);
						if (attributeTextsRegistry.containsEntry("house", replace)) {
							replace = attributeTextsRegistry.get("house", replace);
						}
					}
				} else if (simpleField.contains(tag)) {
					replace = chartAttributes.get(tag);
					if (tag.equals("city") && attributeTextsRegistry.containsEntry("city", replace)){
						replace = attributeTextsRegistry.get("city", replace);
					} else if (tag.equals("country") && attributeTextsRegistry.containsEntry("country", replace)) {
						replace = attributeTextsRegistry.get("country", replace);
					}
				} else {
					int response = JOptionPane.showConfirmDialog(
						null, 
						"Ukendt variabel [" + tag + "]",
						"Fejl i skabelon fil",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE
					);
					// Cancel aborts the whole reading with an unchecked exception. OK or closing
					// the dialog keeps the tag and goes on.
					if (response == JOptionPane.CANCEL_OPTION) {
						throw new RuntimeException("Reading Cancelled");
					}
				}
				if (replace != null) {
					// Texts put into ODT or DOCX XML are escaped so characters such as '<' or '&'
					// keep the document well-formed.
					sb.append(xmlContent ? escapeXml(replace) : replace);
				} else {
					// A tag that yields no value stays in the output verbatim, brackets included.
					// This covers unknown tags confirmed with OK.
					sb.append(readingInput.substring(index, endIndex + 1));
				}
				indexAfterLastEndBracket = endIndex + 1;
			}
		}
		if (indexAfterLastEndBracket >= 0) {
			sb.append(readingInput.substring(indexAfterLastEndBracket));
		}
		// Leading and trailing whitespace of the whole result is dropped.
		return sb.toString().trim();
	}
	
	@SuppressWarnings("unused")
	private void verbose(String format, Object... args) {
	}

    /**
     * Builds a chart from two radix data files, loads the texts registry and renders one HTML
     * reading. Any failure is only printed.
     */
    public static void main(String[] args) {
    	final File 
			file1 = new File("/home/user/Horoskoper/Anna.radixData"),
			file2 = new File("/home/user/Horoskoper/Peter.radixData"), 
			rulesFile = new File("/home/user/LiveHoroscope/Synastri Tydning/html-synastri-skabelon-tekster.txt"), 
			templateFile = new File("/home/user/LiveHoroscope/Synastri Tydning/synastri-tydning-skabelon.html"), 
			outputHtmlFile = new File("/home/user/LiveHoroscope/Synastri Tydning/Synastri Tydning af Anna og Peter.html"); 
    	
    	try {
	    	HoroscopeConfig horoscopeConfig = HoroscopeConfig.defaultConfig();
	    	RadixData radixData1 = RadixData.ofRadixDataFile(file1);
	    	RadixData radixData2 = RadixData.ofRadixDataFile(file2);
			ChartAttributes chartAttributes = new ChartAttributes(horoscopeConfig, radixData1, radixData2);
			AttributeTextsRegistry attributeTestRegistry = new AttributeTextsRegistry(rulesFile);
			ReadingGenerator generator = new ReadingGenerator(chartAttributes, attributeTestRegistry);
			
			generator.generateHtmlFileReading(templateFile, outputHtmlFile);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
