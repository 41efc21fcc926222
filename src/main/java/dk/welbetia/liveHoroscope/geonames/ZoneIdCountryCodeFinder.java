package dk.welbetia.liveHoroscope.geonames;

import java.time.ZoneId;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * Finder of the regional zone ids (Area/Location) that Java knows.
 */
public final class ZoneIdCountryCodeFinder {

    /**
     * Only ids under these areas count. "Etc/GMT+1" and "US/Pacific" are skipped.
     */
    private static final Set<String> regionAreas = Set.of(
        "Africa", "America", "Antarctica", "Arctic", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific");

    private ZoneIdCountryCodeFinder() {
    }

    /**
     * Visits all regional zone ids in alphabetical order.
     *
     * @param visitor the consumer of each zone id, whose name always has the form Area/Location
     */
    public static void forEachZoneId(Consumer<ZoneId> visitor) {
        // The TreeSet sorts the unordered id set by name. The area is the part before the first
        // '/', e.g. "America/Argentina/Buenos_Aires" gives "America".
        new TreeSet<>(ZoneId.getAvailableZoneIds()).stream()
            .filter(zoneId -> zoneId.contains("/") && regionAreas.contains(zoneId.split("/")[0]))
            .forEach(zoneId -> visitor.accept(ZoneId.of(zoneId)));
    }
}
