/*
 * Lays out up to six chart components as squares inside a grey panel and exports the whole panel
 * as an image. chartLayout recomputes one rectangle per chart whenever the panel is resized or
 * charts are added or removed. It picks a single row, a centred pair or a zig-zag of two rows, and
 * for three to six charts it finds the largest radius by bisection in findZero. The rectangles are
 * applied to the child components in the order they were added. Any mouse press opens a popup that
 * either copies a rendering of the panel to the system clipboard or saves it as SVG or PNG through
 * Batik.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

public class MultiChartPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Charts in the order they were added; the same charts are also the panel's child components,
	 * and the count is capped at six because chartLayout has arrangements only up to six.
	 */
	private final List<ChartComponent> chartList = new ArrayList<ChartComponent>();

	/**
	 * Rebuilt by every chartLayout call; entry i becomes the bounds of the i-th child component.
	 */
	private final List<Rectangle> componentBounds = new ArrayList<>();

	private final JPopupMenu popupMenu;
	
	public MultiChartPanel() {
		super(null);

		this.setBackground(Color.LIGHT_GRAY.brighter());
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ev) {
				MultiChartPanel.this.chartLayout();
			}
		});

		this.popupMenu = composePopUpMenu();
		// Any mouse press, not only the platform popup trigger, opens the menu at the pointer.
		this.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent ev) {
				Component componentSource = (Component) ev.getSource();
				MultiChartPanel.this.popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
				MultiChartPanel.this.popupMenu.show(componentSource, ev.getX(), ev.getY());
			}
		});
	}

	public void addChart(final ChartComponent chart) {
		// A seventh chart is ignored without notice.
		if (this.chartList.size() < 6) {
			this.chartList.add(chart);
			this.add(chart);
			chartLayout();
		}
	}

	public void addCharts(final Collection<ChartComponent> charts) {
		int addCount = 0;
		for (ChartComponent chart : charts) {
			if (this.chartList.size() < 6) {
				addCount++;
				this.chartList.add(chart);
				this.add(chart);
			}
		}
		// The layout runs once for the whole batch and not at all when the panel was already full.
		if (addCount > 0) {
			chartLayout();
		}
	}

	public void removeAllCharts() {
		// Charts are removed as children before the list is cleared, and the relayout then
		// repaints the empty panel.
		for (ChartComponent chart : this.chartList) {
			this.remove(chart);
		}
		this.chartList.clear();
		chartLayout();
	}

	public List<ChartComponent> getCharts() {
		// A read-only view that reflects later additions and removals.
		return Collections.unmodifiableList(this.chartList);
	}

	public void chartLayout() {
		componentBounds.clear();
		final int count = this.chartList.size();
		
		final Dimension size = getSize();
		final Insets insets = getInsets();
		// A 10px margin is added on every side before the free width w and height h are computed.
		insets.left += 10;
		insets.right += 10;
		insets.top += 10;
		insets.bottom += 10;
		int w = size.width - insets.left - insets.right;
		int h = size.height - insets.top - insets.bottom;
		
		if (count == 0) {
			// No components.
		} else if (count == 1) {
			// Single chart in the middle.
			final int d = Math.min(w, h);
			// The largest square that fits is centred; for w=800 and h=600, d=600 and the square
			// starts 100px in from the left.
			componentBounds.add(new Rectangle(insets.left + (w-d)/2, insets.top + (h-d)/2, d, d));
		} else {
			// All charts fit side by side in one row at full height.
			if (count * h <= w) {
				final int d = h;
				final int r = d / 2;
				final int wx = w / count / 2;

				for (int i = 0; i < count; i++) {
					componentBounds.add(new Rectangle(insets.left + wx - r + i*2*wx, insets.top, d, d));
				}
			} else if (count == 2) {
				// Two charts that do not fit at full height are centred at w/4 and 3w/4, each as
				// large as its half of the width or the height allows.
				final int d = Math.min(w/2, h);
				final int r = d/2;
				final int wr = w/4;
				
				for (int i = 0; i < 2; i++) {
					componentBounds.add(new Rectangle(insets.left + wr + i*2*wr - r, insets.top + (h - d)/2 , d, d));
				}
			} else if (count == 3) {
				// Maximize radius for 3 charts.
				IntToDoubleFunction f = r -> {
					int dx = (w - 2*r)/2;
					int dy = h - 2*r;
					return Math.sqrt(dx*dx + dy*dy) - 2*r;
				};
				int r = findZero(h / 4, h / 2, f);
				int d = 2*r;
				
				// The two top squares sit in the corners only if they do not overlap each other;
				// otherwise the radius is limited to w/4 and they sit side by side.
				if (4*r <= w) {
					// Maximum radius possible - constraint by h.
					componentBounds.add(new Rectangle(insets.left + 0, insets.top + 0, d, d));
					componentBounds.add(new Rectangle(insets.left + w-d, insets.top + 0, d, d));
					componentBounds.add(new Rectangle(insets.left + w/2-r, insets.top + h-d, d, d));
				} else {
					// Radius constraint by w.
					r = w/4;
					d = 2*r;
					
					componentBounds.add(new Rectangle(insets.left + 0, insets.top + 0, d, d));
					componentBounds.add(new Rectangle(insets.left + d, insets.top + 0, d, d));
					componentBounds.add(new Rectangle(insets.left + w/2-r, insets.top + h-d, d, d));
				}
			} else if (count == 4) {
				// Maximize radius for 4 charts.
				IntToDoubleFunction f = r -> {
					int dx = (w - 2*r)/3;
					int dy = h - 2*r;
					return Math.sqrt(dx*dx + dy*dy) - 2*r;
				};
				int r = findZero(h / 4, h / 2, f);
				int d = 2*r;
				int dx = (w - 2*r)/3;
				
				componentBounds.add(new Rectangle(insets.left + 0, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + 2*dx, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + dx, insets.top + h-2*r, d, d));
				componentBounds.add(new Rectangle(insets.left + 3*dx, insets.top + h-2*r, d, d));
			} else if (count == 5) {
				// Maximize radius for 5 charts.
				IntToDoubleFunction f = r -> {
					int dx = (w - 2*r)/4;
					int dy = h - 2*r;
					return Math.sqrt(dx*dx + dy*dy) - 2*r;
				};
				int r = findZero(h / 4, h / 2, f);
				int d = 2*r;
				int dx = (w - 2*r)/4;
				
				componentBounds.add(new Rectangle(insets.left + 0, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + 2*dx, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + 4*dx, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + dx, insets.top + h-2*r, d, d));
				componentBounds.add(new Rectangle(insets.left + 3*dx, insets.top + h-2*r, d, d));
			} else if (count == 6) {
				// Maximize radius for 6 charts.
				IntToDoubleFunction f = r -> {
					int dx = (w - 2*r)/5;
					int dy = h - 2*r;
					return Math.sqrt(dx*dx + dy*dy) - 2*r;
				};
				int r = findZero(h / 4, h / 2, f);
				int d = 2*r;
				int dx = (w - 2*r)/5;
				
				componentBounds.add(new Rectangle(insets.left + 0, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + 2*dx, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + 4*dx, insets.top + 0, d, d));
				componentBounds.add(new Rectangle(insets.left + dx, insets.top + h-2*r, d, d));
				componentBounds.add(new Rectangle(insets.left + 3*dx, insets.top + h-2*r, d, d));
				componentBounds.add(new Rectangle(insets.left + 5*dx, insets.top + h-2*r, d, d));
			}
		}
		
		// Bounds are assigned by child order; a child beyond the computed rectangles keeps its old
		// bounds and is reported on the console.
		int i = 0;
		for (Component component : getComponents()) {
			if (i < componentBounds.size()) {
				Rectangle bounds = componentBounds.get(i++);
				component.setBounds(bounds);
			} else {
				out("component#%d: Unable to set bounds.%n", i);
			}
		}
		repaint();
	}

	private JPopupMenu composePopUpMenu() {
		JPopupMenu popup = new JPopupMenu();
		JMenuItem titleItem = new JMenuItem("Lærred funktioner");
		titleItem.setFont(titleItem.getFont().deriveFont((Font.BOLD|Font.ITALIC), titleItem.getFont().getSize()));
		popup.add(titleItem);
		popup.addSeparator();
		
		JMenuItem copyItem = new JMenuItem("Kopier tegning af lærred");
		copyItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard();
			}
		});
		popup.add(copyItem);
		popup.addSeparator();
		
		JMenuItem save = new JMenuItem("Gem tegning af lærred");
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				saveMultiChart();
			}
		});
		popup.add(save);

		return popup;
	}
	
	/**
	 * Renders the panel and its charts with paint onto a white ARGB image of the panel's size and
	 * places it on the system clipboard. factor is 1, so no scaling is applied.
	 */
	private void copyToClipBoard() {
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;
		
		int factor = 1;
		BufferedImage image = new BufferedImage(factor * width, factor * height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		if (factor != 1) {
			g2d.scale(factor, factor);
		}

		Color oldColor = g2d.getColor();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);
		
		paint(g2d);

		ImageTransferable transferable = new ImageTransferable(image);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		g2d.dispose();
	}
	
	private void saveMultiChart() {
		// The suggested name is built from the current local time truncated to seconds, with
		// colons and 'T' replaced so it can be used as a file name.
		String name = "Lærred " + LocalDateTime.now().withNano(0);
		name = name.replace(":", "-");
		name = name.replace("T", "_");

		// Show file chooser dialog.
		JFileChooser fileChooser = LiveHoroscope.getInstance().getOutputFileChooser();
		{
			FileNameExtensionFilter filter = LiveHoroscope.SVG_FILE_FILTER;
			fileChooser.setFileFilter(filter);
			fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), name + "." + filter.getExtensions()[0]));
		}
		int choice = fileChooser.showSaveDialog(null);
		if (choice == JFileChooser.APPROVE_OPTION) {
			// The extension is adjusted to the chosen filter before the existence check, so the
			// overwrite prompt refers to the file that will actually be written.
			File file = getAdjustedFile(fileChooser);
			if (file.exists() && JOptionPane.showConfirmDialog(null, file.getName() + " alreday exist. Overwrite it?", "Save Radix Drawing", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
			try {
				out("Saving to file %s", file.getAbsoluteFile());
				saveMultiChart(file);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "Unable to save multichart drawing. Reason: " + ex.getMessage(), "Save MultiChart Drawing", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private File getAdjustedFile(JFileChooser fileChooser) {
		File file = fileChooser.getSelectedFile();
		out("Selected file name: " + file);
		out("Selected filter: " + fileChooser.getFileFilter().getDescription());
		if (file != null) {
			// The filters are compared by identity, so only the application's own PNG and SVG
			// filters trigger an extension change.
			if (fileChooser.getFileFilter() == LiveHoroscope.PNG_FILE_FILTER && !file.getName().endsWith(".png")) {
				file = setFileExtension(file, "png");
			} else if (fileChooser.getFileFilter() == LiveHoroscope.SVG_FILE_FILTER && !file.getName().endsWith(".svg")) {
				file = setFileExtension(file, "svg");
			}
		}
		out("Adjusted file name: " + file);
		return file;
	}
	
	/**
	 * The extension replaces everything after the first dot: "chart" becomes "chart.svg" and
	 * "chart.old.txt" becomes "chart.svg".
	 */
	private File setFileExtension(File file, String extension) {
		if (file.getName().endsWith(extension)) {
			return file;
		}
		String name = file.getName();
		int index = name.indexOf(".");
		if (index < 0) {
			return new File(file.getParent(), name + "." + extension);
		} else {
			return new File(file.getParent(), name.substring(0, index+1) + extension);
		}
	}

	private void saveMultiChart(File file) throws UnsupportedEncodingException, TranscoderException, IOException {
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;
		int scale = 2;
		// The file is created before the extension is checked, so an unsupported name still leaves
		// a file behind when the exception is thrown.
		OutputStream os = new FileOutputStream(file);
		try {
			DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
			String svgNS = "http://www.w3.org/2000/svg";
			SVGDocument svgDocument = (SVGDocument) impl.createDocument(svgNS, "svg", null);
			SVGGraphics2D g2d = new SVGGraphics2D(svgDocument);

			Color oldColor = g2d.getColor();
			g2d.setColor(Color.WHITE);
			// The white background is filled at doubled size before the 2x scale is applied, so it
			// covers the whole canvas in unscaled coordinates.
			g2d.fillRect(0, 0, scale*width, scale*height);
			g2d.setColor(oldColor);
			g2d.scale(scale, scale);
			paint(g2d);
			g2d.setSVGCanvasSize(new Dimension(scale*width, scale*height));
			Element root = svgDocument.getDocumentElement();
			// Moves the drawing generated by SVGGraphics2D under the document's root element so
			// that the transcoder sees it.
			g2d.getRoot(root);

			Transcoder t = null;
			TranscoderOutput output = null;
			Writer ostream = null;
			if (file.getName().endsWith(".png")) {
				t = new PNGTranscoder();
				output = new TranscoderOutput(os);
			} else if (file.getName().endsWith(".svg")) {
				t = new SVGTranscoder();
				// SVG output goes through a UTF-8 writer that is flushed and closed here; PNG
				// bytes go straight to the stream, which is closed in finally.
				ostream = new OutputStreamWriter(os, "UTF-8");
				output = new TranscoderOutput(ostream);
			} else {
				throw new UnsupportedOperationException("Unsupported image file type " + file.getName());
			}
			TranscoderInput input = new TranscoderInput(svgDocument);
			t.transcode(input, output);
			if (ostream != null) {
				ostream.flush();
				ostream.close();
			}
		} finally {
			os.close();
		}
	}

	/**
	 * Integer bisection for a sign change of f between rMin and rMax; if the end values do not
	 * have opposite signs, an IllegalArgumentException is thrown. Each midpoint replaces the end
	 * with the same sign, and the result is the last r found on rMin's side, within 1 of the
	 * crossing. For the layout functions that side is the one where the charts do not yet overlap.
	 */
	private int findZero(final int rMin, final int rMax, final IntToDoubleFunction f) {
		int min = rMin;
		int max = rMax;
		
		double vMin = f.applyAsDouble(min);
		double vMax = f.applyAsDouble(max);
		
		if (vMin * vMax >= 0) {
			throw new IllegalArgumentException("Function does not cross zero.");
		}
		
		while (max - min > 1) {
			int r = (min + max)/2;
			double v = f.applyAsDouble(r);
			if (v == 0) {
				return r;
			} else if (v * vMin >= 0) {
				min = r;
				vMin = v;
			} else {
				max = r;
				vMax = v;
			}
		}
		return min;
	}
	
	/**
	 * Formats the message and then appends a line separator.
	 */
	private void out(String format, Object... args) {
		System.out.format("%s%n", String.format(format, args));
	}
}
