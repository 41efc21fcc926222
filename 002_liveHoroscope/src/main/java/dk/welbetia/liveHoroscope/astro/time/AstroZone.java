package dk.welbetia.liveHoroscope.astro.time;

import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.geonames.Place;

import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * A class for representing the different time zones that can be used for handling/converting date+time values in this program.
 * There are 3 implementation classes in this program:
 *   * AstroLmtZone: For Local Mean Time (LMT) time zones using only the longitude.
 *   * AstroOffsetZone: For time zones defined relative to UTC time using a ZoneOffset.
 *   * AstroTzZone: For region based time zones using the Java ZoneId class.
 *                  Useful even when the zone offset changes due to daylight saving time (DST) effects.
 */
public abstract class AstroZone {
    /**
     * Set once by the subclass constructor; the is...Zone checks read this field rather than
     * testing the class.
     */
    public final TimeZoneKind kind;

    public AstroZone(TimeZoneKind kind) {
        this.kind = kind;
    }

    /**
     * Parses a Strings representing an AstroZone object of a supported kind
     *
     * @param zoneId "LMT(+HH:mm:ss)", "+HH:mm:ss", "UTC+HH:mm:ss", "+HH:mm", "UTC+HH:mm", "+HH", "UTC+HH" or "Area/Location"
     * @return AstroZone
     */
    public static AstroZone parse(String zoneId) {
        // The "LMT(" test must come first, because none of the later tests would catch it.
        if (zoneId.startsWith("LMT(")) {
            return AstroLmtZone.parse(zoneId);
        }
        // An empty string fails both startsWith tests and then makes charAt(0) throw
        // StringIndexOutOfBoundsException. Text that is not a sign or "UTC" is treated as a region
        // id.
        if (zoneId.startsWith("UTC") || zoneId.charAt(0) == '+' || zoneId.charAt(0) == '-') {
            return AstroOffsetZone.parse(zoneId);
        }
        else {
            return AstroTzZone.of(zoneId);
        }
    }

    public static AstroZone ofTz(ZoneId offset) {
        return AstroTzZone.of(offset);
    }
    public static AstroZone ofOffset(ZoneOffset offset) {
        return AstroOffsetZone.of(offset);
    }
    public static AstroZone ofLMT(Longitude longitude) {
        return AstroLmtZone.of(longitude);
    }
    public static AstroZone ofPlace(Place place) {
        return AstroZone.ofZoneId(place.zoneId);
    }
    public static AstroZone ofZoneId(ZoneId zoneId) {
        // A ZoneOffset is also a ZoneId, so this test must come before the region branch, whose
        // constructor rejects offsets.
        if (zoneId instanceof ZoneOffset) {
            return AstroZone.ofOffset((ZoneOffset)zoneId);
        }
        else {
            return AstroZone.ofTz(zoneId);
        }
    }

    /**
     * Lets code that converts text through a static valueOf(String) get the same parsing as parse.
     */
    public static AstroZone valueOf(String s) {
        return parse(s);
    }

    /** Returns true if this AstroZone instance is a local mean time zone. */
    public boolean isLmtZone() {
        if (this.kind == TimeZoneKind.LMT_TIME_ZONE) return true;
        else return false;
    }
    /**
     * Throws ClassCastException when this is not an AstroLmtZone.
     */
    public AstroLmtZone toLmtZone() {
        return (AstroLmtZone)this;
    }
    /** Returns true if this AstroZone instance is a region based time zone. */
    public boolean isTzZone() {
        if (this.kind == TimeZoneKind.TZ_TIME_ZONE) return true;
        else return false;
    }
    public AstroTzZone toTzZone() {
        return (AstroTzZone)this;
    }
    public boolean isOffsetZone() {
        if (this.kind == TimeZoneKind.OFFSET_TIME_ZONE) return true;
        else return false;
    }
    public AstroOffsetZone toOffsetZone() {
        return (AstroOffsetZone)this;
    }
}
