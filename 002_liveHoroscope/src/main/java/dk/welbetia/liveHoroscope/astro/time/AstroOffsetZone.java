package dk.welbetia.liveHoroscope.astro.time;

import java.time.ZoneOffset;

/**
 * A ZoneOffset time zone with a fixed offset to UTC.
 *
 */
public final class AstroOffsetZone extends AstroZone {
    private final ZoneOffset zoneOffset;

    //Private constructor: Use 'of' methods to construct new instances.
    private AstroOffsetZone(ZoneOffset zoneOffset) {
        super(TimeZoneKind.OFFSET_TIME_ZONE);
        this.zoneOffset = zoneOffset;
    }

    public String getId() {
        return zoneOffset.getId();
    }

    /**
     * Returns a new AstroOffsetZone with the specified zone offset.
     *
     * @param zoneOffset Zone offset
     * @return AstroOffsetZone with specified zone offset
     */
    public static AstroOffsetZone of(ZoneOffset zoneOffset) {
        return new AstroOffsetZone(zoneOffset);
    }

    /**
     * Returns a new AstroOffsetZone with the offset relative to UTC time.
     *
     * @param offsetId ID of time zone offset
     * @return AstroOffsetZone with specified offset
     */
    public static AstroOffsetZone of(String offsetId) {
        return new AstroOffsetZone(ZoneOffset.of(offsetId));
    }

    /**
     * Returns a new AstroOffsetZone with the specified total number of seconds offset to UTC time.
     *
     * @param totalSeconds -64800 (-18:00) to 64800 (+18:00)
     * @return AstroOffsetZone with specified total seconds offset to UTC time.
     */
    public static AstroOffsetZone of(int totalSeconds) {
        // ZoneOffset.ofTotalSeconds throws DateTimeException outside -64800..64800; for example
        // 3600 gives "+01:00" and -45000 gives "-12:30".
        return new AstroOffsetZone(ZoneOffset.ofTotalSeconds(totalSeconds));
    }

    /**
     * Parses a String representing a ZoneOffset time zone and returns an AstroZone.
     *
     * @param utcZoneId "+HH:mm:ss", "UTC+HH:mm:ss", "+HH:mm", "UTC+HH:mm", "+HH", "UTC+HH" or "Z"
     *
     * @return AstroZone
     */
    public static AstroZone parse(String utcZoneId) {
        // Only the leading "UTC" is removed, so "UTC+02:00" is parsed as "+02:00" and the
        // remaining formats go straight to ZoneOffset.of, which throws DateTimeException on
        // anything it rejects.
        if (utcZoneId.startsWith("UTC")) utcZoneId = utcZoneId.substring(3);

        return AstroOffsetZone.of(utcZoneId);
    }

    public int getTotalSeconds() {
        return zoneOffset.getTotalSeconds();
    }

    public ZoneOffset getZoneOffset() {
        return zoneOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AstroOffsetZone) {
            AstroOffsetZone azo = (AstroOffsetZone) o;
            // Two instances are equal exactly when their offsets are equal, because every instance
            // has the same kind.
            return this.zoneOffset.equals(azo.zoneOffset);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return zoneOffset.hashCode();
    }

    @Override
    public String toString() {
        return zoneOffset.toString();
    }
}
