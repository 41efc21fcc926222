/*
 * Token categories produced by JsonParser: brackets, scalar values, and separators.
 */
package dk.welbetia.liveHoroscope.mapper.json.decode;

public enum JsonTokenKind {
    OPEN_OBJECT, CLOSE_OBJECT, OPEN_ARRAY, CLOSE_ARRAY,
    STRING, NUMBER, NULL, TRUE, FALSE,
    COLON, COMMA,
}
