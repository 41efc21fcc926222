/*
 * Saves the current main prediction chart as an image file chosen by the user. It proposes a file
 * name from the person's name and the prediction time, adjusts the extension to match the selected
 * filter, and asks before overwriting an existing file. It then draws the chart, the radix and
 * prediction data and the credit into an in-memory SVG document at double scale. That document is
 * transcoded to JPEG, PNG or SVG according to the file's extension, and any failure is shown in an
 * error dialog.
 */
package dk.welbetia.liveHoroscope.gui.action.image;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawPredictionChart;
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
import java.time.LocalDateTime;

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

public class SavePredictionChartAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private LiveHoroscope gui;

	/**
	 * Taken from the main window once at construction, so each save draws whatever calculator the
	 * main document holds at that moment.
	 */
	private final Document<PresentationScript> presentationScriptDocument;
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;

	public SavePredictionChartAction(LiveHoroscope gui) {
		super("Gem Prognosetegning...");
		this.gui = gui;
		this.presentationScriptDocument = gui.getMainPresentationScriptDocument();
		this.predictionChartCalculatorDocument = gui.getMainPredictionChartCalculatorDocument();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PredictionChartCalculator calculator = predictionChartCalculatorDocument.getContent();

		LocalDateTime predictionTime = calculator.getPredictionData().getPredictionTime();
		RadixData radixData = calculator.getRadixChartCalculator().getRadixData();
		
		String name = radixData.getName();
		// The time's colons become dots so the suggested name has no colons; for example 14:30
		// becomes 14.30, giving a name ending in " kl. 14.30.png".
		String predictionDate = predictionTime.toLocalDate()+" kl. "+predictionTime.toLocalTime().toString().replace(':', '.');
		
		JFileChooser fileChooser = gui.getOutputFileChooser();

		// The PNG filter is preselected and its first extension is used in the suggested name; the
		// user may still pick another filter in the chooser.
		FileNameExtensionFilter filter = LiveHoroscope.PNG_FILE_FILTER;

		fileChooser.setFileFilter(filter);
		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), name+"-"+predictionDate+"."+filter.getExtensions()[0]));
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = getAdjustedFile(fileChooser);
			if (file.exists()) {
				// showConfirmDialog returns 0 for Yes, so any other answer, including closing the
				// dialog, cancels the save.
				if (JOptionPane.showConfirmDialog(null, file.getName() + " alreday exist. Overwrite it?", "Save Prediction Drawing", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) return;
			}
			try {
				out("Saving to file %s", file.getAbsoluteFile());
				save(file);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "Unable to save prediction drawing. Reason: " + ex.getMessage(), "Save Prediction Data", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private void save(File file) throws UnsupportedEncodingException, TranscoderException, IOException {
		try (OutputStream os = new FileOutputStream(file)) {
			DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
			String svgNS = "http://www.w3.org/2000/svg";
			SVGDocument svgDocument = (SVGDocument) impl.createDocument(svgNS, "svg", null);

			SVGGraphics2D g2d = new SVGGraphics2D(svgDocument);

			// With a margin of 25, the unscaled canvas is WIDTH + 50 wide and 750 high: 700 units
			// for the chart, data and credit plus both margins.
			int margin = 25;
			int width = DrawPredictionChart.WIDTH + 2 * margin;
			int height = 700 + 2 * margin;
			
			// Clear image
			Color oldColor = g2d.getColor();
			g2d.setColor(Color.WHITE);
			// The fill happens before the scale call, so the rectangle is in output pixels and
			// must cover the doubled size.
			g2d.fillRect(0, 0, 2 * width, 2 * height);
			g2d.setColor(oldColor);

			// Doubling the scale renders the drawing at twice its layout size; the margin
			// translate comes after scaling, so it lands at 50 output pixels.
			g2d.scale(2, 2);
			g2d.translate(margin, margin);
			DrawPredictionChart drawPredictionHoroscope = new DrawPredictionChart(presentationScriptDocument, predictionChartCalculatorDocument);

			drawPredictionHoroscope.drawHoroscope(g2d);

			// Translations accumulate: the data block starts HEIGHT below the chart's top, and the
			// credit a further 200 below that, both centred on WIDTH / 2.
			g2d.translate(0, DrawPredictionChart.HEIGHT);
			drawPredictionHoroscope.printRadixAndPredictionData(g2d, DrawPredictionChart.WIDTH / 2);

			g2d.translate(0, 200);
			drawPredictionHoroscope.printCredit(g2d, DrawPredictionChart.WIDTH / 2);

			// The canvas size matches the doubled dimensions so that the transcoders cover the
			// whole scaled drawing.
			g2d.setSVGCanvasSize(new Dimension(2 * width, 2 * height));

			Element root = svgDocument.getDocumentElement();
			// Copies the generated drawing into the document's root element, so the transcoder
			// input contains it.
			g2d.getRoot(root);

			Writer ostream = null;
			Transcoder t;
			TranscoderOutput output;

			// The format is chosen by the file name's ending, compared case-sensitively, so a name
			// ending in ".PNG" falls into the unsupported branch.
			if (file.getName().endsWith(".jpg")) {
				t = new JPEGTranscoder();
				// JPEG quality is 0.9 on Batik's 0 to 1 scale.
				t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, (float) .9);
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

			// Only the SVG path writes through a character writer, which must be flushed so its
			// buffered text reaches the file before the stream closes.
			if (ostream != null) {
				ostream.flush();
				ostream.close();
			}
		}
	}
	
	/**
	 * Appends or replaces the extension only for the PNG and SVG filters; with any other filter,
	 * the chosen name is kept as typed.
	 */
	private File getAdjustedFile(JFileChooser fileChooser) {
		File file = fileChooser.getSelectedFile();
		out("Selected file name: %s", file);
		out("Selected filter: %s", fileChooser.getFileFilter().getDescription());
		if (file != null && fileChooser.getFileFilter() == LiveHoroscope.PNG_FILE_FILTER && !file.getName().endsWith(".png")) {
			file = setFileExtension(file, "png");
		} else if (file != null && fileChooser.getFileFilter() == LiveHoroscope.SVG_FILE_FILTER && !file.getName().endsWith(".svg")) {
			file = setFileExtension(file, "svg");
		}
		out("Adjusted file name: %s", file);
		return file;
	}

	/**
	 * Replaces the text after the last dot, so "chart.txt" becomes "chart.png" and "chart" becomes
	 * "chart.png"; a name already ending in the extension is returned unchanged.
	 */
	private File setFileExtension(File file, String extension) {
		if (file.getName().endsWith(extension)) {
			return file;
		}
		String name = file.getName();
		int index = name.lastIndexOf(".");
		if (index < 0) {
			return new File(file.getParent(), name+"."+extension);
		}
		return new File(file.getParent(), name.substring(0, index+1)+extension);
	}

	/**
	 * Diagnostic output to standard output, prefixed with the runtime class name.
	 */
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
