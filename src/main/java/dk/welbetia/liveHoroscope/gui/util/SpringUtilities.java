package dk.welbetia.liveHoroscope.gui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Utilities for forms laid out with a {@link SpringLayout}.
 */
public final class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Aligns the first <code>rows * cols</code> components of <code>parent</code> in a grid. Each component
	 * in a column is as wide as the widest component in that column; the height of each row is the height of
	 * the tallest component in that row. The parent's size is set to fit the grid.
	 *
	 * @param parent the container whose layout must be a SpringLayout
	 * @param rows number of rows
	 * @param cols number of columns
	 * @param initialX x location to start the grid at
	 * @param initialY y location to start the grid at
	 * @param xPad x padding between cells
	 * @param yPad y padding between cells
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout;
		try {
			layout = (SpringLayout) parent.getLayout();
		} catch (ClassCastException exc) {
			throw new IllegalArgumentException("The first argument to makeCompactGrid must use SpringLayout.", exc);
		}
		int n = Math.min(rows * cols, parent.getComponentCount());
		if (n == 0)
			return;

		// align all cells in each column and make them the same width
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				int i = r * cols + c;
				if (i < n)
					width = Spring.max(width, getConstraintsForCell(i, parent, layout).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				int i = r * cols + c;
				if (i < n) {
					SpringLayout.Constraints constraints = getConstraintsForCell(i, parent, layout);
					constraints.setX(x);
					constraints.setWidth(width);
				}
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// align all cells in each row and make them the same height
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				int i = r * cols + c;
				if (i < n)
					height = Spring.max(height, getConstraintsForCell(i, parent, layout).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				int i = r * cols + c;
				if (i < n) {
					SpringLayout.Constraints constraints = getConstraintsForCell(i, parent, layout);
					constraints.setY(y);
					constraints.setHeight(height);
				}
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// set the parent's size
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getConstraintsForCell(int index, Container parent, SpringLayout layout) {
		Component c = parent.getComponent(index);
		return layout.getConstraints(c);
	}

}
