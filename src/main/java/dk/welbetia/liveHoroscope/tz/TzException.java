package dk.welbetia.liveHoroscope.tz;

/**
 * Exception raised when time zone data cannot be read, parsed or applied.
 */
public class TzException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TzException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace is reported too.
	 */
	public TzException(String message, Throwable cause) {
		super(message, cause);
	}

}
