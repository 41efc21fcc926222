/*
 * Shows a group horoscope chart that is resized to fit the panel, and lets the user copy it to the
 * clipboard as an image. Changes in the shared GroupDataModel reach the panel through a listener,
 * which updates the DrawGroupHoroscope renderer and asks for a repaint. Painting then draws the
 * renderer's current state. A right-press or a left double-press opens a popup menu. Its items
 * render the chart again into an offscreen image at normal or double size. dispose detaches the
 * model listener and the popup mouse listener.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.draw.DrawGroupHoroscope;
import dk.welbetia.liveHoroscope.gui.util.GroupDataEntry;
import dk.welbetia.liveHoroscope.gui.util.GroupDataModel;
import dk.welbetia.liveHoroscope.gui.util.RadixDataGroupModelEvent;
import dk.welbetia.liveHoroscope.gui.util.RadixDataGroupModelListener;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class GroupHoroscopePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The chart's unscaled size in drawing units; both painting and clipboard copies lay out
	 * against it.
	 */
	private int preferredWidth = DrawGroupHoroscope.WIDTH;
	private int preferredHeight = DrawGroupHoroscope.HEIGHT;

	private final DrawGroupHoroscope drawGroupHoroscope;

	private RadixDataGroupModelListener modelListener;
	private MouseListener mouseListener;
	private JPopupMenu popup;
	private GroupDataModel groupDataModel;

	public GroupHoroscopePanel(final GroupDataModel groupDataModel) {
		this.groupDataModel = groupDataModel;
		// Each callback pushes one kind of model change into the renderer, then repaints. Group
		// changes and selection changes both hand over the whole model again, rather than a single
		// entry.
		this.modelListener = new RadixDataGroupModelListener() {
			@Override
			public void groupChanged(RadixDataGroupModelEvent e, boolean showInnerPlanets) {
				drawGroupHoroscope.setGroupData(groupDataModel);
				GroupHoroscopePanel.this.repaint();
			}

			@Override
			public void innerChanged(RadixDataGroupModelEvent e, boolean showInnerPlanets) {
				drawGroupHoroscope.setShowInnerPlanets(showInnerPlanets);
				GroupHoroscopePanel.this.repaint();
			}

			@Override
			public void planetChanged(RadixDataGroupModelEvent e, Planet showPlanet) {
				drawGroupHoroscope.setShowPlanet(showPlanet);
				GroupHoroscopePanel.this.repaint();
			}

			@Override
			public void selectedEntryChanged(RadixDataGroupModelEvent e, GroupDataEntry entry) {
				drawGroupHoroscope.setGroupData(groupDataModel);
				GroupHoroscopePanel.this.repaint();
			}
		};
		groupDataModel.addListener(modelListener);

		this.mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				boolean leftClick = (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0;
				boolean rightClick = (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0;
				// The double-click test runs on press, so the popup shows on the second press of a
				// double click rather than on release.
				if (rightClick || (leftClick && e.getClickCount() > 1)) {
					int x = e.getX();
					int y = e.getY();
					popup.show(GroupHoroscopePanel.this, x, y);
				}
			}
		};
		addMouseListener(mouseListener);

		this.drawGroupHoroscope = new DrawGroupHoroscope();
		drawGroupHoroscope.setGroupData(groupDataModel);

		setBackground(Color.WHITE);

		initPopupMenu();
	}

	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		// Insets are added here and subtracted again in paint, so paint always compares against
		// the bare preferredWidth by preferredHeight.
		return new Dimension(preferredWidth + insets.left + insets.right, preferredHeight + insets.top + insets.bottom);
	}

	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
			Insets insets = getInsets();
			g.translate(insets.left, insets.top);
			Graphics2D g2d = (Graphics2D)g;

			Dimension preferredSize = getPreferredSize();
			preferredSize.width -= insets.left + insets.right;
			preferredSize.height -= insets.top + insets.bottom;
			Dimension actualSize = getSize();
			actualSize.width -= insets.left + insets.right;
			actualSize.height -= insets.top + insets.bottom;

			// A panel smaller than the chart in either direction draws at scale 1, and the chart
			// is clipped.
			if (actualSize.width < preferredSize.width || actualSize.height < preferredSize.height) {
				// no scaling
			} else {
				double scaleX = 1.0;
				double scaleY = 1.0;
				if (actualSize.width > preferredSize.width) {
					scaleX = (double)actualSize.width / preferredSize.width;
				}
				if (actualSize.height > preferredSize.height) {
					scaleY = (double)actualSize.height / preferredSize.height;
				}
				// The smaller ratio keeps the aspect ratio, and the spare space in the other
				// direction is split evenly. For example, with a 500 by 400 chart in a 1000 by 600
				// area, scaleX is 2 and scaleY is 1.5, so scale is 1.5 and the chart is shifted
				// right by (1000 - 750) / 2 = 125.
				double scale = Math.min(scaleX, scaleY);
				if (scaleY > scaleX) {
					double adjustY = (actualSize.height - preferredSize.height * scale) / 2;
					g2d.translate(0, adjustY);
				} else if (scaleX > scaleY) {
					double adjustX = (actualSize.width - preferredSize.width * scale) / 2;
					g2d.translate(adjustX, 0);
				}
				g2d.scale(scale, scale);
			}

			drawGroupHoroscope.drawHoroscope(g2d);
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}

	@Override
	public void finalize() {
		dispose();
	}

	public void dispose() {
		// Removing the model listener stops the model from holding this panel alive through the
		// anonymous listener.
		groupDataModel.removeListener(modelListener);
		removeMouseListener(mouseListener);
	}

	private void initPopupMenu() {
		popup = new JPopupMenu();
		JMenuItem copyItem = new JMenuItem("Kopier horoskoptegning");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(1);
			}
		});
		popup.add(copyItem);
		JMenuItem copyLargeItem = new JMenuItem("Kopier horoskoptegning med navn og data");
		copyLargeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(2);
			}
		});
		popup.add(copyLargeItem);
	}

	/**
	 * A factor of 1 copies only the chart. Any other factor adds 200 units of height for a text
	 * area and scales the whole image, so a factor of 2 gives a 2W by 2(H+200) pixel image. The
	 * fill and all drawing use unscaled units, so the scale transform covers the whole image.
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
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);

		drawGroupHoroscope.drawHoroscope(g2d);
		if (factor != 1) {
			g2d.setColor(Color.BLACK);
			g2d.translate(0, preferredHeight);
			drawGroupHoroscope.printRadixData(g2d, width/2);
			g2d.translate(0, 150);
			drawGroupHoroscope.printCredit(g2d, width/2);
		}
		ImageTransferable transferable = new ImageTransferable(image);
		// No clipboard owner is passed, so the panel gets no notice when other content replaces
		// the image.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		g2d.dispose();
	}

	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}

}
