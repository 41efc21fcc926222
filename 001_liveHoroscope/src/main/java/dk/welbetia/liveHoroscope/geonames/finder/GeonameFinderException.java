/*
 * Unchecked exception whose message is built with String.format from a pattern and arguments; one
 * constructor also keeps a cause.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

public class GeonameFinderException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public GeonameFinderException(String message, Object... args) {
		super(String.format(message, args));
	}

	public GeonameFinderException(Throwable cause, String message, Object... args) {
		super(String.format(message, args), cause);
	}

}
