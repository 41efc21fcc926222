package dk.welbetia.liveHoroscope.astro.time;

import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * An AstroZone using the underlying Java zoneId type.
 * @see java.time.ZoneId
 * @see java.util.TimeZone
 */
public class AstroTzZone extends AstroZone {
    private final ZoneId zoneId;

    //Private constructor: Use 'of' methods to construct new instances.
    private AstroTzZone(ZoneId zoneId) {
        super(TimeZoneKind.TZ_TIME_ZONE);
        // ZoneOffset is a subclass of ZoneId, so it is rejected here to keep fixed offsets in
        // AstroOffsetZone and make the kind match the class.
        if (zoneId instanceof ZoneOffset)
            throw new IllegalArgumentException("Illegal zoneId: " + zoneId);

        this.zoneId = zoneId;
    }

    /**
     * Creates a new AstroTzZone object using a predefined time zone.
     * @param zoneIdText "Europe/Copenhagen"
     * @return AstroTzZone
     */
    public static AstroTzZone of(String zoneIdText) {
        // An offset text such as "+02:00" makes ZoneId.of return a ZoneOffset, which the
        // constructor rejects with IllegalArgumentException.
        return new AstroTzZone(ZoneId.of(zoneIdText));
    }

    public static AstroTzZone of(ZoneId zoneId) {
        return new AstroTzZone(zoneId);
    }

    public ZoneId getZoneId() {
        return zoneId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AstroTzZone) {
            AstroTzZone azi = (AstroTzZone) o;
            return this.zoneId.equals(azi.zoneId);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return zoneId.hashCode();
    }

    @Override
    public String toString() {
        return zoneId.toString();
    }
}
