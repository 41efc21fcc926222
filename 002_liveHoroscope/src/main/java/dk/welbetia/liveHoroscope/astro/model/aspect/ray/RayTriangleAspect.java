/*
 * Groups three entries with a Ray in a fixed order, so that entry i lines up with sign i of the
 * ray's signList. Instances are immutable values compared by their planets and ray. The static
 * helpers work on the PlanetGroup form: order counts the groups that hold planets, the two visit
 * methods walk the sides 0-1, 1-2 and 2-0 and pass each qualifying side with its two signs to a
 * visitor, and contains searches every group for a planet.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect.ray;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ray.RayTriangleAspectLineVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RayTriangleAspect<T> {
    public final List<T> planets;
    public final Ray ray;

    /**
     * The list keeps exactly three slots in argument order, because later code indexes them 0 to 2
     * against the ray's signs.
     */
    protected RayTriangleAspect(final T planet1, final T planet2, final T planet3, final Ray ray) {
        final ArrayList<T> list = new ArrayList<>(3);
        list.add(planet1);
        list.add(planet2);
        list.add(planet3);
        planets = Collections.unmodifiableList(list);
        this.ray = ray;
    }

    public static <T> RayTriangleAspect<T> of(final T planet1, final T planet2, final T planet3, final Ray ray) {
        return new RayTriangleAspect<T>(planet1, planet2, planet3, ray);
    }

    public List<T> getPlanets() {
        return planets;
    }

    public Ray getRay() {
        return ray;
    }

    /**
     * Counts the groups holding at least one planet, from 0 to 3; groups of sizes 2, 0 and 1 give
     * 2.
     */
    public static int order(final RayTriangleAspect<PlanetGroup> rta) {
        return (int)(rta.planets.stream().filter(pg -> !pg.getPlanets().isEmpty()).count());
    }

    public static void visitCompleteAspectLines(final RayTriangleAspect<PlanetGroup> rta, final RayTriangleAspectLineVisitor<Collection<PerspectivePlanet>> visitor) {
        // A side is visited only when both its corners are non-empty; with groups 0 and 2 filled
        // and group 1 empty, only side 2-0 is visited, as (group 2, sign 2, group 0, sign 0).
        for (int i = 0; i < 3; i++) {
            final PlanetGroup pgi = rta.planets.get(i);
            if (!pgi.getPlanets().isEmpty()) {
                final int j = (i + 1) % 3;
                final PlanetGroup pgj = rta.planets.get(j);
                if (!pgj.getPlanets().isEmpty()) {
                    visitor.visit(pgi.getPlanets(), rta.ray.signList.get(i),
                                  pgj.getPlanets(), rta.ray.signList.get(j));
                }
            }
        }
    }

    /**
     * Visits each side where exactly one corner holds planets, passing the filled corner and its
     * sign first; sides with both or neither corner filled are skipped.
     */
    public static void visitIncompleteAspectLines(final RayTriangleAspect<PlanetGroup> rta, final RayTriangleAspectLineVisitor<Collection<PerspectivePlanet>> visitor) {
        for (int i = 0; i < 3; i++) {
            final PlanetGroup pgi = rta.planets.get(i);
            final int j = (i + 1) % 3;
            final PlanetGroup pgj = rta.planets.get(j);
            if (!pgi.getPlanets().isEmpty() && pgj.getPlanets().isEmpty()) {
                visitor.visit(pgi.getPlanets(), rta.ray.signList.get(i),
                              pgj.getPlanets(), rta.ray.signList.get(j));
            } else if (!pgj.getPlanets().isEmpty() && pgi.getPlanets().isEmpty()) {
                visitor.visit(pgj.getPlanets(), rta.ray.signList.get(j),
                              pgi.getPlanets(), rta.ray.signList.get(i));
            }
        }
    }

    /**
     * Only the planet field is compared, so a match in any group counts whatever its perspective.
     */
    public static boolean contains(final RayTriangleAspect<PlanetGroup> rta, final Planet planet) {
        for (final PlanetGroup pg : rta.planets) {
            for (final PerspectivePlanet pp : pg.getPlanets()) {
                if (pp.planet.equals(planet)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof RayTriangleAspect) {
            final RayTriangleAspect<?> other = (RayTriangleAspect<?>)o;
            if (this.planets.equals(other.planets) &&
                this.ray.equals(other.ray)) {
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
        // Adds the hashes of the same two fields that equals compares, keeping the two consistent.
        return this.planets.hashCode() + this.ray.hashCode();
    }

    @Override
    public String toString() {
        return (new StringBuilder(getClass().getSimpleName()))
            .append("(planets=").append(planets)
            .append(" ray=").append(ray)
            .append(")").toString();
    }
}
