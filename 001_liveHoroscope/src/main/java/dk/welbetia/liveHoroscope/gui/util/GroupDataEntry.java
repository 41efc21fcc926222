/*
 * Holds one RadixData with a display color and a flag, and converts this triple to and from one
 * line of text of the form xml|r,g,b|true. saveAsString writes the RadixData as XML, decodes it in
 * the charset named by its XML header and turns line breaks into spaces. The String constructor
 * splits on the bar, encodes the XML again in the header's charset and parses it back with
 * RadixData.of.
 */
package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Information related to a single member of the GroupDataModel */
public class GroupDataEntry {

	public final RadixData radixData;

	public Color color;
	public boolean selectedColor;

	public GroupDataEntry(RadixData radixData, Color color) {
		this.radixData = radixData;
		this.color = color;
	}

	/** Build GroupDataEntry from string.
	 */
	public GroupDataEntry(String text) throws Exception {
		// "[|]" matches the bar literally. The text needs at least three fields, or a later
		// fields[1] or fields[2] access throws ArrayIndexOutOfBoundsException.
		String[] fields = text.split("[|]");
		String xml = fields[0];
		// The header runs through the first '>'. Without one, indexOf gives -1, the header is
		// empty, and encoding falls back to UTF-8.
		int index = xml.indexOf(">") + 1;
		String charsetName = encoding(xml.substring(0,index));
		byte[] data = xml.getBytes(Charset.forName(charsetName));
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		this.radixData = RadixData.of(is);
		String[] colors = fields[1].split(",");
		// Each component is parsed as a decimal int; Color rejects values outside 0..255.
		this.color = new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
		// Any third field other than exactly "true" gives false.
		this.selectedColor = fields[2].equals("true");
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** Save GroupDataEntry as String. (Reverse method = constructor of GroupDataEntry(xmlText))
	 */
	public String saveAsString() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		radixData.toXml(os);
		byte[] data = os.toByteArray();
		// Raw bytes up to the first '>' are scanned so the header can be read before the charset
		// is known.
		int index = 0; while(index < data.length && data[index] != '>') { index++; }
		String charsetName = encoding(new String(data,0,index));
		String xml = new String(data,0,data.length,Charset.forName(charsetName));
		// Line breaks become spaces so the saved entry stays on one line.
		xml = xml.replace("\n"," ").replace("\r"," ");
		String colorTxt = new StringBuilder().append(color.getRed()).append(",").append(color.getGreen())
				.append(",").append(color.getBlue()).toString();
		String selectedColorTxt = selectedColor ? "true" : "false";
		return new StringBuilder().append(xml).append("|").append(colorTxt).append("|").append(selectedColorTxt).toString();
	}

	/** Determine XML encoding from XML header record
	 */
	private String encoding(String header) {
		// Skips past '=' and any whitespace, takes the next character as the quote, and returns
		// the text up to the matching quote. For example, encoding="ISO-8859-1" gives ISO-8859-1.
		int i0 = header.indexOf("encoding");
		if(i0 < 0) { return "UTF-8";}
		i0 = header.indexOf("=", i0);
		i0++;
		while(Character.isWhitespace(header.charAt(i0))) { i0 ++; }
		char q = header.charAt(i0++);
		int i1 = header.indexOf(q, i0);
		return header.substring(i0,i1);
	}
}
