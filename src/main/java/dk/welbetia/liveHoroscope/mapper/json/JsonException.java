package dk.welbetia.liveHoroscope.mapper.json;

/**
 * Exception raised when a JSON text cannot be parsed or a value cannot be encoded to or decoded from JSON.
 */
public class JsonException extends RuntimeException {
    /**
     * Unchecked, so the code that parses or maps JSON need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public JsonException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is reported too.
     */
    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

}
