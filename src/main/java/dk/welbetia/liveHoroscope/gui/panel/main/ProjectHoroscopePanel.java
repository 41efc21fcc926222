/*
 * Displays a project horoscope that DrawProjectHoroscope draws on a white panel. When the panel is
 * larger than the drawing's fixed size, the drawing is scaled up to fit. A listener on the
 * ProjectModel repaints the panel when the model changes. A mouse listener opens a popup menu with
 * two copy actions, which render the drawing into an image and place it on the system clipboard.
 * dispose detaches the model listener and the mouse listener.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.model.project.ProjectConfig;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectModel;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.draw.DrawProjectHoroscope;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Panel der viser projekt horoskopet: projektets horoskop (basis) med huse og planeter,
 * og deltagernes planeter indenfor. Via popup menuen kan tegningen kopieres.
 */
public class ProjectHoroscopePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The natural drawing size is used both for layout and as the base size of the copied image.
	 */
	private int preferredWidth = DrawProjectHoroscope.WIDTH;
	private int preferredHeight = DrawProjectHoroscope.HEIGHT;

	private final ProjectModel projectModel;
	private final DrawProjectHoroscope drawProjectHoroscope;

	private Consumer<ProjectModel> modelListener;
	private MouseListener mouseListener;
	private JPopupMenu popup;

	public ProjectHoroscopePanel(final ProjectModel projectModel, final ProjectConfig projectConfig) {
		this.projectModel = projectModel;
		this.drawProjectHoroscope = new DrawProjectHoroscope(projectModel, projectConfig);

		this.modelListener = model -> ProjectHoroscopePanel.this.repaint();
		projectModel.addListener(modelListener);

		this.mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				// getModifiersEx on a press includes the button just pressed, so a right press, or
				// a left press with a click count above 1, opens the popup.
				boolean leftClick = (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0;
				boolean rightClick = (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0;
				if (rightClick || (leftClick && e.getClickCount() > 1)) {
					int x = e.getX();
					int y = e.getY();
					popup.show(ProjectHoroscopePanel.this, x, y);
				}
			}
		};
		addMouseListener(mouseListener);

		setBackground(Color.WHITE);

		// The popup is built at the end of the constructor. The mouse listener reads the popup
		// field only when an event arrives, which happens after construction.
		initPopupMenu();
	}

	@Override
	public Dimension getPreferredSize() {
		// The preferred size is the natural drawing size plus the border insets.
		Insets insets = getInsets();
		return new Dimension(preferredWidth + insets.left + insets.right, preferredHeight + insets.top + insets.bottom);
	}

	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
			Insets insets = getInsets();
			// The origin is moved inside the border, so the drawing starts at the content area.
			g.translate(insets.left, insets.top);
			Graphics2D g2d = (Graphics2D)g;

			// Subtracting the insets again gives back the natural drawing size; actualSize becomes
			// the content area available inside the border.
			Dimension preferredSize = getPreferredSize();
			preferredSize.width -= insets.left + insets.right;
			preferredSize.height -= insets.top + insets.bottom;
			Dimension actualSize = getSize();
			actualSize.width -= insets.left + insets.right;
			actualSize.height -= insets.top + insets.bottom;

			// If the panel is smaller in either direction, the drawing is painted at natural size
			// and clipped; it is never scaled down.
			if (actualSize.width < preferredSize.width || actualSize.height < preferredSize.height) {
				// no scaling
			} else {
				// Otherwise one uniform scale, the smaller of the two ratios, keeps the aspect.
				// For example, a 600x600 drawing in a 900x1200 area gives scaleX 1.5, scaleY 2.0,
				// scale 1.5, and a vertical offset of (1200-900)/2 = 150.
				double scaleX = 1.0;
				double scaleY = 1.0;
				if (actualSize.width > preferredSize.width) {
					scaleX = (double)actualSize.width / preferredSize.width;
				}
				if (actualSize.height > preferredSize.height) {
					scaleY = (double)actualSize.height / preferredSize.height;
				}
				double scale = Math.min(scaleX, scaleY);
				if (scaleY > scaleX) {
					double adjustY = (actualSize.height - preferredSize.height * scale) / 2;
					g2d.translate(0, adjustY);
				} else if (scaleX > scaleY) {
					double adjustX = (actualSize.width - preferredSize.width * scale) / 2;
					g2d.translate(adjustX, 0);
				}
				// Scaling is applied after the centering translate, so the offset is in unscaled
				// pixels.
				g2d.scale(scale, scale);
			}

			drawProjectHoroscope.drawHoroscope(g2d);
		} catch (Exception e) {
			// Any drawing failure is reported instead of propagating out of paint.
			ExceptionReporter.report(e);
		}
	}

	public void dispose() {
		projectModel.removeListener(modelListener);
		removeMouseListener(mouseListener);
	}

	private void initPopupMenu() {
		popup = new JPopupMenu();
		JMenuItem copyItem = new JMenuItem("Kopier horoskoptegning");
		copyItem.addActionListener(e -> copyToClipBoard(1));
		popup.add(copyItem);
		JMenuItem copyLargeItem = new JMenuItem("Kopier horoskoptegning med navn og data");
		copyLargeItem.addActionListener(e -> copyToClipBoard(2));
		popup.add(copyLargeItem);
	}

	/**
	 * Factor 1 copies only the drawing at natural size. Factor 2 adds 200 units of height for text
	 * and doubles both pixel dimensions. For width W and height H, factor 2 gives a 2W by 2(H+200)
	 * image, with the radix data printed at y = H and the credit at y = H+150.
	 */
	private void copyToClipBoard(int factor) {
		int width = preferredWidth;
		int height = preferredHeight;
		if (factor != 1)
			height += 200;
		BufferedImage image = new BufferedImage(factor*width, factor*height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		if (factor != 1)
			g2d.scale(factor, factor);

		Color oldColor = g2d.getColor();
		g2d.setColor(Color.WHITE);
		// The white fill is in drawing units, so after the scale it still covers the whole image
		// instead of leaving a transparent ARGB background.
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);

		drawProjectHoroscope.drawHoroscope(g2d);
		if (factor != 1) {
			g2d.setColor(Color.BLACK);
			g2d.translate(0, preferredHeight);
			drawProjectHoroscope.printRadixData(g2d, width/2);
			g2d.translate(0, 150);
			drawProjectHoroscope.printCredit(g2d, width/2);
		}
		ImageTransferable transferable = new ImageTransferable(image);
		// The clipboard gets the finished image with no owner callback, and the graphics context
		// is disposed afterwards.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		g2d.dispose();
	}
}
