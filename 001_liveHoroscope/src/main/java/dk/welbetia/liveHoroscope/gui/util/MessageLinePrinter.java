/*
 * When messageEnabled is true, message prints a formatted line to standard output, prefixed with
 * the implementing class name.
 */
package dk.welbetia.liveHoroscope.gui.util;

public interface MessageLinePrinter {

	public boolean messageEnabled();

	public default void message(String format, Object... args) {
		if(messageEnabled()) {
			String message = String.format(format, args);
			System.out.println(String.format("%s: %s", this.getClass().getName(), message));
		}
	}
}
