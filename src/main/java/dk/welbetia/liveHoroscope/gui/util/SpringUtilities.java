package dk.welbetia.liveHoroscope.gui.util;

import java.awt.Container;
import java.util.Arrays;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Formularer i et SpringLayout.
 */
public final class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Stiller formularens komponenter op i rows rækker med cols komponenter i hver, startende i (x0, y0). Hver
	 * kolonne er så bred som sin bredeste komponent, hver række så høj som sin højeste, med xPad og yPad imellem;
	 * formularen bliver så stor som gitteret.
	 */
	public static void makeCompactGrid(Container form, int rows, int cols, int x0, int y0, int xPad, int yPad) {
		// The form must use SpringLayout and hold at least rows*cols components. The first
		// rows*cols of them fill the grid row by row.
		SpringLayout layout = (SpringLayout) form.getLayout();
		Spring[] widths = new Spring[cols];
		Spring[] heights = new Spring[rows];
		Arrays.fill(widths, Spring.constant(0));
		Arrays.fill(heights, Spring.constant(0));
		// Component i goes to column i % cols and row i / cols. With cols 2, component 5 sits in
		// row 2, column 1.
		for (int i = 0; i < rows * cols; i++) {
			SpringLayout.Constraints cell = layout.getConstraints(form.getComponent(i));
			widths[i % cols] = Spring.max(widths[i % cols], cell.getWidth());
			heights[i / cols] = Spring.max(heights[i / cols], cell.getHeight());
		}
		// venstre kant af hver kolonne og top af hver række; den sidste er formularens højre kant og bund
		Spring[] lefts = new Spring[cols + 1];
		Spring[] tops = new Spring[rows + 1];
		lefts[0] = Spring.constant(x0);
		tops[0] = Spring.constant(y0);
		for (int col = 0; col < cols; col++) {
			// Each edge is the previous one plus a width and xPad, so xPad also follows the last
			// column and counts in the form's width.
			lefts[col + 1] = Spring.sum(lefts[col], Spring.sum(widths[col], Spring.constant(xPad)));
		}
		for (int row = 0; row < rows; row++) {
			tops[row + 1] = Spring.sum(tops[row], Spring.sum(heights[row], Spring.constant(yPad)));
		}
		for (int i = 0; i < rows * cols; i++) {
			SpringLayout.Constraints cell = layout.getConstraints(form.getComponent(i));
			cell.setX(lefts[i % cols]);
			cell.setWidth(widths[i % cols]);
			cell.setY(tops[i / cols]);
			cell.setHeight(heights[i / cols]);
		}
		// Ties the form's right and bottom edges to the grid, so the form's size follows the grid.
		layout.getConstraints(form).setConstraint(SpringLayout.EAST, lefts[cols]);
		layout.getConstraints(form).setConstraint(SpringLayout.SOUTH, tops[rows]);
	}
}
