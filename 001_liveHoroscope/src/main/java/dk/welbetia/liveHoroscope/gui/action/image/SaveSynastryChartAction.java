/*
 * Saves a synastry drawing of two people's charts to an image file. actionPerformed takes both
 * names from the radix calculator documents to suggest a file name, shows the shared output
 * chooser, fixes the extension to match the chosen filter, asks before overwriting and then calls
 * save. save draws the chart, the radix data and the credit onto a Batik SVG generator at double
 * scale, then transcodes the SVG document to JPEG, PNG or SVG according to the file suffix. Any
 * exception from saving ends in an error dialog instead of propagating.
 */
package dk.welbetia.liveHoroscope.gui.action.image;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawSynastryChart;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * Gem synastri tegning
 */
public class SaveSynastryChartAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The documents are taken from the GUI once, at construction; each save reads their current
	 * content, so the drawing shows the charts as they are at the moment of the click.
	 */
	private final LiveHoroscope gui;
	private final Document<PresentationScript> presentationScriptDocument;
	private final Document<RadixChartCalculator> radix1ChartCalculatorDocument;
	private final Document<RadixChartCalculator> radix2ChartCalculatorDocument;

	public SaveSynastryChartAction(LiveHoroscope gui) {
		super("Gem Synastri tegning...");

		this.gui = gui;
		this.presentationScriptDocument = gui.getMainPresentationScriptDocument();
		this.radix1ChartCalculatorDocument = gui.getMainRadixChartCalculatorDocument();
		this.radix2ChartCalculatorDocument = gui.getMainSynastryRadixChartCalculatorDocument();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		RadixData radixData1 = this.radix1ChartCalculatorDocument.getContent().getRadixData();
		String name = radixData1.getName();

		RadixData radixData2 = this.radix2ChartCalculatorDocument.getContent().getRadixData();
		String name2 = radixData2.getName();

		JFileChooser fileChooser = gui.getOutputFileChooser();
		FileNameExtensionFilter filter = LiveHoroscope.PNG_FILE_FILTER;

		fileChooser.setFileFilter(filter);
		// Suggests a name in the chooser's current directory built from both names and the
		// filter's first extension, so names A and B give "A -B." followed by that extension.
		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), name + " -" + name2 + "." + filter.getExtensions()[0]));

		int returnVal = fileChooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File file = getAdjustedFile(fileChooser);

			// Any answer other than Yes, including closing the dialog, returns without touching
			// the file.
			if (file.exists()) {
				int option = JOptionPane.showConfirmDialog(null,
						file.getName() + " alreday exist. Overwrite it?",
						"Save Synastry Drawing",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (option != JOptionPane.YES_OPTION) {
					return;
				}				
			}

			// Errors from save, including the UnsupportedOperationException raised for an unknown
			// suffix, are caught here and shown with their message.
			try {
				out("Saving to file %s", file.getAbsoluteFile());
				save(file);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null,
						"Unable to save Synastry Drawing. Reason: " + ex.getMessage(), "Save Synastry Drawing",
						JOptionPane.ERROR_MESSAGE);
			}
		}		
	}

	private void save(File file) throws UnsupportedEncodingException, TranscoderException, IOException {
		// The stream opens before drawing starts, and the finally block closes it on every path,
		// whether transcoding succeeds or throws.
		OutputStream os = new FileOutputStream(file);
		try {
			// Create an SVG document to draw to

			// Get a DOMImplementation.
			DOMImplementation domImpl = SVGDOMImplementation.getDOMImplementation();

			// Create an instance of org.w3c.dom.Document
			String svgNS = "http://www.w3.org/2000/svg";
			SVGDocument svgDocument = (SVGDocument)domImpl.createDocument(svgNS, "svg", null);
			
			// Create an instance of the SVG Generator
			SVGGraphics2D g2d = new SVGGraphics2D(svgDocument);

			// Render the document onto the Batik SVG2D object

			int margin = 25;
			// Canvas size in drawing units is the content size plus a 25-unit margin on each side,
			// so the height is 700 + 50 = 750.
			int width = DrawSynastryChart.WIDTH + 2 * margin;
			int height = 700 + 2 * margin;

			Color oldColor = g2d.getColor();
			g2d.setColor(Color.WHITE);
			// The white fill is drawn at double size before the scale below is applied, so it
			// covers the whole pixel canvas.
			g2d.fillRect(0, 0, 2*width, 2*height);
			g2d.setColor(oldColor);

			// Scaling first means the translate and all later drawing use half-size units, so the
			// 25 margin becomes 50 pixels and the image has twice the resolution.
			g2d.scale(2.0, 2.0);
			g2d.translate(margin, margin);
			
			DrawSynastryChart drawSynastryChart = new DrawSynastryChart(this.presentationScriptDocument,
					this.radix1ChartCalculatorDocument, this.radix2ChartCalculatorDocument);

			drawSynastryChart.drawHoroscope(g2d);			

			// Each translate is relative, so the radix data lands just below the chart and the
			// credit a further 200 units down, both centred on half the chart width.
			g2d.translate(0, DrawSynastryChart.HEIGHT);
			drawSynastryChart.printRadixData(g2d, DrawSynastryChart.WIDTH / 2);
			
			g2d.translate(0, 200);
			drawSynastryChart.printCredit(g2d, DrawSynastryChart.WIDTH / 2);

			// Matches the 2x scale, so the height of 750 gives a 1500-pixel canvas.
			g2d.setSVGCanvasSize(new Dimension(2*width, 2*height));

			// Transcode the SVG document into the chosen image format.
			
			Element root = svgDocument.getDocumentElement();
			// Puts the generated drawing into the document's root element so the transcoder sees
			// it through svgDocument.
			g2d.getRoot(root);
			
			Writer ostream = null;
			Transcoder t;
			TranscoderOutput output;
			// The suffix alone picks the transcoder; only the SVG case needs a character writer,
			// so ostream stays null for JPEG and PNG.
			if (file.getName().endsWith(".jpg")) {
				t = new JPEGTranscoder();
				t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,	new Float(0.9));
				output = new TranscoderOutput(os);
			} else if (file.getName().endsWith(".png")) {
				t = new PNGTranscoder();
				output = new TranscoderOutput(os);
			} else if (file.getName().endsWith(".svg")) {
				t = new SVGTranscoder();
				ostream = new OutputStreamWriter(os, "UTF-8");
				output = new TranscoderOutput(ostream);
			} else {
				throw new UnsupportedOperationException("Unsupported image file type " + file.getName());
			}

			TranscoderInput input = new TranscoderInput(svgDocument);

			t.transcode(input, output);
			
			// The writer buffers characters, so it is flushed and closed here, before the finally
			// block closes the underlying stream.
			if (ostream != null) {
				ostream.flush();
				ostream.close();
			}
			
		} finally {
			os.close();
		}
	}

	/**
	 * Returns the chooser's selection, changing its extension when the PNG or SVG filter is active
	 * and the name lacks the matching suffix; any other filter leaves the name unchanged.
	 */
	private File getAdjustedFile(JFileChooser fileChooser) {

		File file = fileChooser.getSelectedFile();
		out("Selected file name: " + file);
		out("Selected filter: " + fileChooser.getFileFilter().getDescription());

		// ensure the file has an extension according to the selected filter
		if (file != null) {
			if (fileChooser.getFileFilter() == LiveHoroscope.PNG_FILE_FILTER) {
				if (!file.getName().endsWith(".png")) {
					file = setFileExtension(file, "png");
				}
			}
			else if (fileChooser.getFileFilter() == LiveHoroscope.SVG_FILE_FILTER) { 
				if (!file.getName().endsWith(".svg")) {
					file = setFileExtension(file, "svg");
				}
			}
		}
		out("Adjusted file name: " + file);

		return file;
	}

	/**
	 * Appends the extension when the name has no dot, otherwise replaces everything after the last
	 * dot and keeps the parent directory: chart.jpeg with png gives chart.png, and chart gives
	 * chart.png.
	 */
	private File setFileExtension(File file, String extension) {
		if (file.getName().endsWith(extension)) return file;

		String name = file.getName();
		int index = name.lastIndexOf(".");
		if (index < 0) {
			return new File(file.getParent(), name + "." + extension);
		}
		else {
			return new File(file.getParent(), name.substring(0, index + 1) + extension);
		}
	}

	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
