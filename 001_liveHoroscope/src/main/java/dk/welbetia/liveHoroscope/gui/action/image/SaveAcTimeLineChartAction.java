/*
 * Exports the AC time-line drawing of the current prediction chart to an image file chosen by the
 * user. actionPerformed suggests a file name from the radix name and shows the shared output file
 * chooser. getAdjustedFile then makes the name's extension match the chosen filter, and
 * actionPerformed asks before overwriting an existing file. save draws the time line, radix data
 * and credit onto a Batik SVG document at double scale. It then transcodes that document to JPEG,
 * PNG or SVG, picking the format from the file suffix. Any failure in save is reported in an error
 * dialog.
 */
package dk.welbetia.liveHoroscope.gui.action.image;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawAcProgressTimeLine;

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

public class SaveAcTimeLineChartAction
extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	private LiveHoroscope gui;
	
	/**
	 * Taken from the GUI once, at construction. Its content supplies the name for the suggested
	 * file, and the whole document is handed to the time-line drawer in save.
	 */
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;
	
	public SaveAcTimeLineChartAction(LiveHoroscope gui) {
        // This string becomes the action's name, which Swing shows as the menu or button text.
        super("Gem AC tidslinjetegning...");
        this.gui = gui;
        predictionChartCalculatorDocument = gui.getMainPredictionChartCalculatorDocument();
    }
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// get radix data to use in suggested file name
		PredictionChartCalculator calculator = predictionChartCalculatorDocument.getContent();
		// These lookups run before the try block, so the document must already hold a calculator
		// with radix data. Otherwise the exception escapes and the error dialog never appears.
		RadixData radixData = calculator.getRadixChartCalculator().getRadixData();
		String name= radixData.getName();

		// Open file dialog to select destination file.
		JFileChooser fileChooser = gui.getOutputFileChooser();
		FileNameExtensionFilter filter = LiveHoroscope.PNG_FILE_FILTER;
		fileChooser.setFileFilter(filter);
		// The suggested name is the radix name, then "-ac-time-line.", then the first extension
		// listed by the PNG filter. It is placed in the chooser's current directory.
		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), name+"-ac-time-line."+filter.getExtensions()[0]));
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = getAdjustedFile(fileChooser); 

			// Check if file already exists
			if (file.exists()) {
				int selection = JOptionPane.showConfirmDialog(null, file.getName()+" alreday exist. Overwrite it?",
						"Save AC TimeLine Drawing",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Any answer other than Yes, including closing the dialog, abandons the save
				// without touching the file.
				if (selection != JOptionPane.YES_OPTION) return;
			}

			// Try to save file
			try {
				out("Saving to file %s", file.getAbsoluteFile());
				save(file);
			}
			catch(Exception ex) {
				// Exceptions thrown by save end up here, including the one for an unsupported
				// suffix. The message is shown, and the stack trace goes to standard error.
				JOptionPane.showMessageDialog(null, "Unable to save AC TimeLine drawing. Reason: "+ex.getMessage(),
						"Save Radix Data", JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}			
		}
	}

	/**
	 * Returns the selected file, forcing its extension to match the active filter. With the PNG
	 * filter, "chart.jpg" becomes "chart.png" and "chart" becomes "chart.png". With the SVG
	 * filter, ".svg" is forced the same way. Under any other filter the name is returned as typed.
	 */
	private File getAdjustedFile(JFileChooser fileChooser) {
		File file = fileChooser.getSelectedFile();
		out("Selected file name: " + file);
		out("Selected filter: " + fileChooser.getFileFilter().getDescription());
		if (file != null) {
			file = (fileChooser.getFileFilter() == LiveHoroscope.PNG_FILE_FILTER && !file.getName().endsWith(".png")) ? setFileExtension(file, "png") : file;
			file = (fileChooser.getFileFilter() == LiveHoroscope.SVG_FILE_FILTER && !file.getName().endsWith(".svg")) ? setFileExtension(file, "svg") : file;
		}
		out("Adjusted file name: " + file);
		return file;
	}

	/**
	 * Replaces everything after the last dot, or adds a dot and the extension if there is no dot.
	 * For example, "anna.smith" becomes "anna.png", and "anna" becomes "anna.png". The new file
	 * stays in the same parent directory.
	 */
	private File setFileExtension(File file, String extension) {
		if (file.getName().endsWith(extension)) return file;
		String name = file.getName();
		int index = name.lastIndexOf(".");
		if (index < 0) return new File(file.getParent(), name+"."+extension);
		else return new File(file.getParent(),name.substring(0,index+1)+ extension);
	}

	/**
	 * Builds the whole drawing in an in-memory SVG DOM first and writes bytes only during
	 * transcoding. The caller must handle the declared exceptions as well as the
	 * UnsupportedOperationException thrown for an unknown suffix.
	 */
	private void save(File file) throws UnsupportedEncodingException, TranscoderException, IOException {
		OutputStream os =  new FileOutputStream(file);
		try {
			// get a DOMImplementation and create an XML document
			DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
			String svgNS = "http://www.w3.org/2000/svg";
			SVGDocument svgDocument = (SVGDocument) impl.createDocument(svgNS, "svg", null);
			
			// Create a first Graphics2D, USING the new document
			SVGGraphics2D g2d = new SVGGraphics2D(svgDocument);
			
			// Compute size including margins
			int margin = 25;
			// The margin is added on both sides. If WIDTH were 800, the width would be 850 and the
			// final canvas 1700 pixels wide. The height is fixed at 750, so the canvas is 1500
			// pixels high whatever the drawing's own height.
			int width = DrawAcProgressTimeLine.WIDTH + (2*margin); 
			int height = 700 +(2*margin);
			
			// Fill a white background just in case graphics is partly transparent
			Color oldColor = g2d.getColor();
			g2d.setColor(Color.WHITE);
			// The fill happens before the 2x scale, so it uses raw canvas pixels and covers the
			// full doubled canvas.
			g2d.fillRect(0, 0, width * 2, height * 2);			
            g2d.setColor(oldColor);
			
			// Scale the image 200% to have better resolution in generated PNG
			g2d.scale(2,2);
			
			// Translate the image an amount equal to margin width and height
			g2d.translate(margin, margin);
			
			// Draw time line document
			DrawAcProgressTimeLine drawAcTimeLine = new DrawAcProgressTimeLine(predictionChartCalculatorDocument);
			// The transform is already scaled and offset by the margin, so the drawer works in its
			// own unscaled coordinates starting at its top-left corner.
			drawAcTimeLine.drawTimeLine(g2d);
			
			// Print radix characteristics below time line
			g2d.translate(0, DrawAcProgressTimeLine.HEIGHT);
			// Translations accumulate: this text starts HEIGHT units below the time line's origin.
			// Half the drawing width is passed as the horizontal position.
			drawAcTimeLine.printRadixData(g2d, DrawAcProgressTimeLine.WIDTH/2);
			
			// Print printing credit below radix data
			g2d.translate(0,80);
			// Another 80 units down from the radix data, so the credit sits HEIGHT + 80 units
			// below the time line's origin.
			drawAcTimeLine.printCredit(g2d, DrawAcProgressTimeLine.WIDTH/2);
			
			// Set desired size
			g2d.setSVGCanvasSize(new Dimension(width*2, height*2));
			
			// get the 'svg' element
			Element root = svgDocument.getDocumentElement();

			// finally, stream out SVG to the file
			g2d.getRoot(root);
			// Set only for SVG output, where a character writer is needed. It stays null for the
			// binary formats.
			Writer ostream = null;

			Transcoder t;
			TranscoderOutput output;
			// The format is chosen from the suffix, not from the filter. A ".jpg" name survives
			// getAdjustedFile only when the active filter is neither the PNG nor the SVG filter.
			if (file.getName().endsWith(".jpg")) {
				t = new JPEGTranscoder();
				// set the transcoding hints
	            t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, Float.valueOf(.9f));
				// JPEG and PNG transcoders write binary data straight to the file stream.
				output = new TranscoderOutput(os);
			}
			else if (file.getName().endsWith(".png")) {
				t = new PNGTranscoder();
				output = new TranscoderOutput(os);
			}
			else if (file.getName().endsWith(".svg")) {
				t = new SVGTranscoder();
				// SVGTranscoder produces text, so the stream is wrapped in a writer with an
				// explicit UTF-8 encoding.
				ostream = new OutputStreamWriter(os, "UTF-8");
				output = new TranscoderOutput(ostream);
			}
			else {
				throw new UnsupportedOperationException("Unsupported image file type "+ file.getName());
			}

			TranscoderInput input = new TranscoderInput(svgDocument);
			// Rasterizes or reserializes the same DOM that the drawing calls filled in.
			t.transcode(input, output);
			if (ostream != null) {
				// Flushing pushes any buffered characters into os before it is closed. Closing the
				// writer here also closes os, and the later close of os runs again in the finally
				// block.
				ostream.flush();
				ostream.close();
			}
		}
		finally {
			// Runs on success and on every exception, so the file handle is released even when
			// transcoding or the suffix check fails.
			os.close();
		}
	}
	
	protected void out(String format, Object... args) {
		// Logs to standard output, prefixed with the runtime class name, after passing the text
		// through String.format.
		System.out.println(getClass().getName()+": "+String.format(format, args));
	}

}
