/*
 * Renders a table cell as a JLabel whose opaque background is the cell's Color value, framed by a
 * border in the table's selection color or background color. One label instance is reused for
 * every cell, so each call resets its background, border and tool tip.
 */
package dk.welbetia.liveHoroscope.gui.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows a Color value as a colored cell, with the RGB values as tool tip.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Both borders are created lazily on first use and then cached, so they keep the table colors
	 * read at that first call even if the table colors change later.
	 */
	private Border unselectedBorder = null;
	private Border selectedBorder = null;

	public ColorRenderer() {
		setOpaque(true); // the background color must be painted
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A value that is not a Color, including null, shows the table background and clears the
		// tool tip.
		Color color = (value instanceof Color) ? (Color) value : null;
		setBackground(color != null ? color : table.getBackground());
		if (isSelected) {
			if (selectedBorder == null)
				selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
			setBorder(selectedBorder);
		} else {
			if (unselectedBorder == null)
				unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
			setBorder(unselectedBorder);
		}
		setToolTipText(color == null ? null
				: String.format("RGB: %d, %d, %d", color.getRed(), color.getGreen(), color.getBlue()));
		return this;
	}

}
