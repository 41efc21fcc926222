package dk.welbetia.liveHoroscope.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel til valg af en farve. Farvetone (vandret) og mætning (lodret) vælges
 * ved at klikke i farvefeltet, lysstyrken med skyderen ved siden af. Der kan
 * også vælges blandt en række faste farver, eller farven kan indtastes som #RRGGBB.
 */
public class ColorPicker extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Color[] PRESET_COLORS = {
			Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
			Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.PINK,
			new Color(0x80, 0x00, 0x00), new Color(0x80, 0x80, 0x00), new Color(0x00, 0x80, 0x00),
			new Color(0x00, 0x80, 0x80), new Color(0x00, 0x00, 0x80), new Color(0x80, 0x00, 0x80),
			new Color(0x8b, 0x45, 0x13)
	};

	private final Color errorColor = new Color(0xff, 0x80, 0x80);

	private float hue = 0f;
	private float saturation = 1f;
	private float brightness = 1f;
	private Color selectedColor;

	private final HueSaturationField hueSaturationField = new HueSaturationField();
	private final JSlider brightnessSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
	private final JPanel previewPnl = new JPanel();
	private final JTextField hexTextFld = new JTextField("", 8);
	private final JLabel rgbLbl = new JLabel();
	private final Color defaultTextColor;

	private boolean updating = false;

	public ColorPicker() {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		brightnessSlider.setToolTipText("Lysstyrke");
		brightnessSlider.addChangeListener(e -> {
			if (updating) return;
			brightness = brightnessSlider.getValue() / 100f;
			hueSaturationField.invalidateImage();
			updateColor(Color.getHSBColor(hue, saturation, brightness), false);
		});

		JPanel centerPnl = new JPanel(new BorderLayout(5, 5));
		centerPnl.add(hueSaturationField, BorderLayout.CENTER);
		centerPnl.add(brightnessSlider, BorderLayout.EAST);
		add(centerPnl, BorderLayout.CENTER);

		add(buildPresetPanel(), BorderLayout.SOUTH);
		add(buildPreviewPanel(), BorderLayout.EAST);
		defaultTextColor = hexTextFld.getBackground();

		setSelectedColor(Color.RED);
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color color) {
		if (color == null) return;
		updateColor(color, true);
	}

	private void updateColor(Color color, boolean updateHsb) {
		updating = true;
		try {
			selectedColor = color;
			if (updateHsb) {
				float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
				hue = hsb[0];
				saturation = hsb[1];
				brightness = hsb[2];
				brightnessSlider.setValue(Math.round(brightness * 100));
				hueSaturationField.invalidateImage();
			}
			previewPnl.setBackground(color);
			String hex = String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
			if (!hex.equalsIgnoreCase(hexTextFld.getText().trim())) {
				hexTextFld.setText(hex);
			}
			hexTextFld.setBackground(defaultTextColor);
			rgbLbl.setText(String.format("R: %d  G: %d  B: %d", color.getRed(), color.getGreen(), color.getBlue()));
			hueSaturationField.repaint();
		} finally {
			updating = false;
		}
	}

	private JPanel buildPreviewPanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		previewPnl.setPreferredSize(new Dimension(100, 100));
		previewPnl.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		panel.add(previewPnl, BorderLayout.NORTH);

		JPanel textPnl = new JPanel(new GridLayout(0, 1, 2, 2));
		JPanel hexPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		hexPnl.add(new JLabel("Farve: "));
		hexPnl.add(hexTextFld);
		textPnl.add(hexPnl);
		textPnl.add(rgbLbl);
		panel.add(textPnl, BorderLayout.CENTER);

		hexTextFld.setToolTipText("Udfyld farve som  #RRGGBB");
		hexTextFld.addActionListener(e -> hexEntered());
		hexTextFld.getDocument().addDocumentListener(new DocumentListener() {
			@Override public void insertUpdate(DocumentEvent e) {
				hexEntered();
			}
			@Override public void removeUpdate(DocumentEvent e) {
				hexEntered();
			}
			@Override public void changedUpdate(DocumentEvent e) {
				hexEntered();
			}
		});
		return panel;
	}

	private void hexEntered() {
		if (updating) return;
		String text = hexTextFld.getText().trim();
		if (text.startsWith("#")) text = text.substring(1);
		if (!text.matches("[0-9a-fA-F]{6}")) {
			hexTextFld.setBackground(errorColor);
			return;
		}
		Color color = new Color(Integer.parseInt(text, 16));
		SwingUtilities.invokeLater(() -> updateColor(color, true));
	}

	private JPanel buildPresetPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 0, 2, 2));
		for (Color color : PRESET_COLORS) {
			JPanel swatch = new JPanel();
			swatch.setBackground(color);
			swatch.setPreferredSize(new Dimension(20, 20));
			swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			swatch.setToolTipText(String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()));
			swatch.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					setSelectedColor(color);
				}
			});
			panel.add(swatch);
		}
		return panel;
	}

	/**
	 * Farvefelt med farvetone vandret og mætning lodret ved den valgte lysstyrke.
	 */
	private class HueSaturationField extends JComponent {
		private static final long serialVersionUID = 1L;

		private BufferedImage image;

		HueSaturationField() {
			setPreferredSize(new Dimension(360, 256));
			setToolTipText("Vælg farvetone og mætning");
			MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					pick(e.getX(), e.getY());
				}
				@Override
				public void mouseDragged(MouseEvent e) {
					pick(e.getX(), e.getY());
				}
			};
			addMouseListener(mouseAdapter);
			addMouseMotionListener(mouseAdapter);
		}

		void invalidateImage() {
			image = null;
			repaint();
		}

		private void pick(int x, int y) {
			int w = Math.max(1, getWidth() - 1);
			int h = Math.max(1, getHeight() - 1);
			x = Math.max(0, Math.min(w, x));
			y = Math.max(0, Math.min(h, y));
			hue = (float) x / w;
			saturation = 1f - (float) y / h;
			updateColor(Color.getHSBColor(hue, saturation, brightness), false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			int w = getWidth();
			int h = getHeight();
			if (w <= 0 || h <= 0) return;
			if (image == null || image.getWidth() != w || image.getHeight() != h) {
				image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				int wMax = Math.max(1, w - 1);
				int hMax = Math.max(1, h - 1);
				for (int y = 0; y < h; y++) {
					float s = 1f - (float) y / hMax;
					for (int x = 0; x < w; x++) {
						image.setRGB(x, y, Color.HSBtoRGB((float) x / wMax, s, brightness));
					}
				}
			}
			g.drawImage(image, 0, 0, null);

			// marker for the selected hue and saturation
			int mx = Math.round(hue * (w - 1));
			int my = Math.round((1f - saturation) * (h - 1));
			g.setColor(brightness > 0.5f ? Color.BLACK : Color.WHITE);
			g.drawOval(mx - 5, my - 5, 10, 10);
		}
	}
}
