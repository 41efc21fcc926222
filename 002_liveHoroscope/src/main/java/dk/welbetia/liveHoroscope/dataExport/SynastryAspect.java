/*
 * Immutable record of one aspect between a point of the first chart and a point of the second,
 * with its kind and its distance from exact. It writes itself as one JSON object or as two CSV
 * lines.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;

import java.io.PrintStream;
import java.util.Objects;

public class SynastryAspect {

    /**
     * SynastryAspectList sets planet1 from the first chart and planet2 from the second.
     */
    private final Planet planet1;
    private final Planet planet2;
    private final AspectKind kind;
    /**
     * Distance from the exact aspect angle as computed by SynastryAspectList, not the orb limit
     * used to find it.
     */
    private final Angle orbis;

    public SynastryAspect(Planet planet1, Planet planet2, AspectKind aspectKind, Angle orbis) {
        this.planet1 = planet1;
        this.planet2 = planet2;
        this.kind = aspectKind;
        this.orbis = orbis;
    }

    public static SynastryAspect of(Planet planet1, Planet planet2, AspectKind aspectKind, Angle orbis) {
        return new SynastryAspect(planet1, planet2, aspectKind, orbis);
    }

    public Planet getPlanet1() { return this.planet1; }

    public Planet getPlanet2() { return this.planet2; }

    public AspectKind getKind() { return this.kind; }

    public Angle getOrbis() { return this.orbis; }

    @Override
    public boolean equals(Object o) {
        // Order matters: SUN to MOON and MOON to SUN are unequal, since planet1 and planet2 are
        // compared position by position.
        if (o instanceof SynastryAspect) {
            SynastryAspect sa = (SynastryAspect) o;
            if (
                Objects.equals(this.planet1, sa.planet1) &&
                    Objects.equals(this.planet2, sa.planet2) &&
                    Objects.equals(this.kind, sa.kind) &&
                    Objects.equals(this.orbis, sa.orbis)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(planet1, planet2, kind, orbis);
    }

    /**
     * All four values are written as JSON strings, with the orbis in the ZODIAC_DD_MM_SS format
     * that Position also uses.
     */
    public void toJson(PrintStream ps) {
        ps.format("{ \"planet1\" : \"%s\", \"planet2\" : \"%s\", \"kind\" : \"%s\", \"orbis\" : \"%s\"}",
            planet1.name(),
            planet2.name(),
            kind.name(),
            AngleFormatter.ZODIAC_DD_MM_SS.format(orbis));
    }

    /**
     * With prefix S.aspects, a SUN to MOON aspect writes S.aspects.SUN.MOON.kind and
     * S.aspects.SUN.MOON.orbis.
     */
    public void toCsv(PrintStream ps, String prefix) {
        ps.format("%s.%s.%s.kind\t%s%n", prefix, planet1.name(), planet2.name(), kind.name());
        ps.format("%s.%s.%s.orbis\t%s%n", prefix, planet1.name(), planet2.name(), AngleFormatter.ZODIAC_DD_MM_SS.format(orbis));
    }

}
