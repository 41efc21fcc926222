/*
 * Lays out two combo boxes, one for perspective and one for sort order, above a scroll pane that
 * holds a custom-painted component. A single DrawPositionInfo reports the component's preferred
 * size and does all the drawing. Each combo box writes its choice into the drawer and repaints.
 * Four listeners repaint on changes to the main radix data, the forecast data, the horoscope
 * configuration and the settings. Both combo boxes are set to the drawer's current values before
 * their action listeners are attached, so construction does not trigger an update.
 */
package dk.welbetia.liveHoroscope.gui.panel.info;

import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.DocListener;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.info.DrawPositionInfo;
import dk.welbetia.liveHoroscope.gui.panel.PlanetZodiacOrder;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Info panel listing the planet positions (zodiac position, speed and declination) of the main
 * horoscope for a chosen perspective (radix, helio, progressed or transit), sorted by planet,
 * by degree within the sign or by zodiac position.
 * The panel is redrawn when the radix data, the prediction time, the horoscope configuration
 * or the settings change.
 */
public class SortablePositionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The combo box holds every Perspective constant; the text shown for each comes from the
	 * renderer set below, not from toString.
	 */
	private final JComboBox<Perspective> perspectiveCmb = new JComboBox<>(Perspective.values());
	private final JComboBox<PlanetZodiacOrder> orderCmb = new JComboBox<>(PlanetZodiacOrder.values());
	private final DrawPositionInfo drawPositionInfo;
	private final JComponent positionComponent;

	private final DocumentListener<RadixData> radixDataListener = doc -> redraw();
	private final DocumentListener<ForecastData> forecastDataListener = doc -> redraw();
	private final DocumentListener<HoroscopeConfig> horoscopeConfigListener = doc -> redraw();
	private final DocListener<SettingsDocument> settingsListener = doc -> redraw();

	public SortablePositionPanel() {
		super(new BorderLayout());
		LiveHoroscope liveHoroscope = LiveHoroscope.getInstance();

		drawPositionInfo = new DrawPositionInfo();
		positionComponent = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// The scroll pane uses this preferred size. Horizontal scrolling is off, so only a
				// height larger than the viewport leads to scrolling.
				return new Dimension(drawPositionInfo.width, drawPositionInfo.height);
			}

			@Override
			public void paint(Graphics g) {
				// Drawing works on a disposable copy of the Graphics, so the anti-aliasing hint
				// does not leak to the caller, and any exception is reported instead of thrown.
				Graphics2D g2d = (Graphics2D) g.create();
				try {
					super.paint(g2d);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					drawPositionInfo.drawInfo(g2d, this);
				} catch (Exception e) {
					ExceptionReporter.report(e);
				} finally {
					g2d.dispose();
				}
			}
		};

		// The renderer maps each Perspective to its display title through perspectiveTitle; any
		// value that is not a Perspective, such as null when nothing is selected, is shown as an
		// empty string.
		perspectiveCmb.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				String text = value instanceof Perspective ? perspectiveTitle((Perspective) value) : "";
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		// The initial selection is made before the action listener exists, so it causes no
		// setPerspective call and no repaint.
		perspectiveCmb.setSelectedItem(drawPositionInfo.getPerspective());
		perspectiveCmb.setToolTipText("Vælg hvilke positioner der vises");
		perspectiveCmb.addActionListener(ev -> {
			Perspective perspective = (Perspective) perspectiveCmb.getSelectedItem();
			// A null selection leaves the drawer's perspective unchanged.
			if (perspective != null) {
				drawPositionInfo.setPerspective(perspective);
				redraw();
			}
		});

		// As with the perspective, the starting order comes from the drawer, and null selections
		// are ignored.
		orderCmb.setSelectedItem(drawPositionInfo.getPlanetZodiacOrder());
		orderCmb.setToolTipText("Sorter efter planet, gradtal i tegnet eller position i zodiac");
		orderCmb.addActionListener(ev -> {
			PlanetZodiacOrder order = (PlanetZodiacOrder) orderCmb.getSelectedItem();
			if (order != null) {
				drawPositionInfo.setPlanetZodiacOrder(order);
				redraw();
			}
		});

		JPanel choicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		choicePanel.add(perspectiveCmb);
		choicePanel.add(new JLabel("Sorter: "));
		choicePanel.add(orderCmb);
		add(choicePanel, BorderLayout.NORTH);

		// Content wider than the viewport is clipped, not scrolled. The vertical bar appears only
		// when the drawer's height exceeds the visible height.
		JScrollPane scrollPane = new JScrollPane(positionComponent,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		// Each arrow or wheel step scrolls 16 pixels instead of the scroll bar's small default
		// unit.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, BorderLayout.CENTER);

		// The listeners are registered after every component is built, so a change notification
		// always finds positionComponent assigned.
		liveHoroscope.getMainRadixDataDocument().addDocumentListener(radixDataListener);
		liveHoroscope.getMainForecastDataDoc().addDocumentListener(forecastDataListener);
		liveHoroscope.getMainHoroscopeConfigDoc().addDocumentListener(horoscopeConfigListener);
		liveHoroscope.getSettingsDocument().addDocumentListener(settingsListener);
	}

	/**
	 * The switch gives Danish-style titles for the six listed perspectives; any other constant
	 * falls back to its toString, so a new Perspective value still gets a label.
	 */
	private static String perspectiveTitle(Perspective perspective) {
		switch (perspective) {
		case RADIX: return "Radix";
		case HELIO: return "Helio";
		case PROGRESSED: return "Progression";
		case HELIO_PROGRESSED: return "Helio progression";
		case TRANSIT: return "Transit";
		case HELIO_TRANSIT: return "Helio transit";
		default: return perspective.toString();
		}
	}

	private void redraw() {
		positionComponent.repaint();
	}

}
