/*
 * Finds and stores the aspects between two charts and writes them as a JSON array or as CSV lines.
 * The factory pairs every radix point of the first chart with every radix point of the second. It
 * classifies the angle between each pair and keeps only traditional aspects within the orb. The
 * list keeps insertion order, which follows the sorted order of both point sets.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.config.Layer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class SynastryAspectList {

    private final List<SynastryAspect> synastryAspectList = new ArrayList<>();

    public static SynastryAspectList of(Angle orbis, Layer layer, HoroscopeContext horoscopeContext1, HoroscopeContext horoscopeContext2) {
        // The TreeSet sorts the points and drops duplicates, which fixes the output order. AC and
        // MC are added after the filter, so both are always included.
        SortedSet<PerspectivePlanet> planets1 = new TreeSet<>(horoscopeContext1.getRadixDisplayPlanets(layer));
        SortedSet<PerspectivePlanet> planets2 = new TreeSet<>(horoscopeContext2.getRadixDisplayPlanets(layer));
        planets1.removeIf(p -> p.perspective != Perspective.RADIX);
        planets1.add(PerspectivePlanet.RADIX_AC);
        planets1.add(PerspectivePlanet.RADIX_MC);
        planets2.removeIf(p -> p.perspective != Perspective.RADIX);
        planets2.add(PerspectivePlanet.RADIX_AC);
        planets2.add(PerspectivePlanet.RADIX_MC);
        SynastryAspectList result = new SynastryAspectList();
        // z1 comes from the first context and z2 from the second. A pair is skipped when
        // AspectKind.of finds no kind or the kind is not traditional.
        planets1.forEach(p1 -> planets2.forEach(p2 -> {
            Zodiac z1 = horoscopeContext1.getPlanetCalculator().getPlanet(p1);
            Zodiac z2 = horoscopeContext2.getPlanetCalculator().getPlanet(p2);
            Angle angle = z1.angleTo(z2);
            AspectKind aspectKind = AspectKind.of(angle, orbis.signedAngle);
            if (aspectKind != null && AspectKind.TRADITIONAL.contains(aspectKind)) {
                // The gap between the exact aspect angle and the actual separation: a signed angle
                // of -123 with an aspectAngle of 120 gives |120 - 123| = 3.
                Angle actualOrbis = Angle.of(Math.abs(aspectKind.aspectAngle - Math.abs(angle.signedAngle)));
                result.addSynastryAspect(SynastryAspect.of(p1.planet, p2.planet, aspectKind, actualOrbis));
            }
        }));
        return result;
    }

    public void addSynastryAspect(SynastryAspect synastryAspect) {
        this.synastryAspectList.add(synastryAspect);
    }

    /**
     * The other list's SynastryAspect references are added, not duplicated; those objects have no
     * setters.
     */
    public void set(SynastryAspectList synastryAspectList) {
        this.synastryAspectList.clear();
        this.synastryAspectList.addAll(synastryAspectList.synastryAspectList);
    }

    public void toCsv(PrintStream ps, String prefix) {
        this.synastryAspectList.forEach(a -> {
            a.toCsv(ps, prefix);
        });
    }


    /**
     * The lambda cannot change a local int, so an AtomicInteger holds the counter. A comma follows
     * every element but the last: with three aspects, after the first and second. An empty list
     * prints the bracket, a newline with the indent, then the closing bracket.
     */
    public void toJson(PrintStream ps, String indent) {
        ps.format("[", indent+"  ");
        AtomicInteger count = new AtomicInteger(0);
        int size = this.synastryAspectList.size();
        this.synastryAspectList.forEach(a -> {
            int index = count.incrementAndGet();
            ps.format("%n%s", indent+"  ");
            a.toJson(ps);
            if (index != size) {
                ps.format(",");
            }
        });
        ps.format("%n%s", indent);
        ps.format("]");
    }

}
