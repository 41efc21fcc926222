/*
 * Resolves the generic north node, south node and configurable pars fortuna to concrete variants,
 * chosen once by of from whether the birth is by day, a pars fortuna formula and a node method.
 * The getConfigured overloads apply that mapping to a single planet or perspective planet. The two
 * configure methods apply it across collections, merging any entries that become equal. Equality
 * and hashing cover the three chosen planets.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class PlanetConfig {

    private final Planet parsFortuna;
    private final Planet northNode;
    private final Planet southNode;

    public PlanetConfig(Planet parsFortuna, Planet northNode, Planet southNode) {
        this.parsFortuna = parsFortuna;
        this.northNode = northNode;
        this.southNode = southNode;
    }

    /**
     * FORTUNA_FUTURA with a night birth gives PARS_FUTURA, while MANILIUS gives PARS_FUTURA
     * whatever isDayBirth is. Formulas without a case fall to PARS_FORTUNA, and node methods other
     * than TRUE use the mean nodes. A null enum argument makes the switch throw
     * NullPointerException.
     */
    public static PlanetConfig of(boolean isDayBirth, ParsFortunaFormula parsFortunaMethod,
            NodeMethod nodeMethod) {
        Planet parsFortuna;
        switch (parsFortunaMethod) {
            case MANILIUS:
                parsFortuna = Planet.PARS_FUTURA;
                break;
            case FORTUNA_FUTURA:
                parsFortuna = isDayBirth ? Planet.PARS_FORTUNA : Planet.PARS_FUTURA;
                break;
            case FUTURA_FORTUNA:
                parsFortuna = isDayBirth ? Planet.PARS_FUTURA : Planet.PARS_FORTUNA;
                break;
            default:
                parsFortuna = Planet.PARS_FORTUNA;
        }
        Planet northNode;
        Planet southNode;
        switch (nodeMethod) {
            case TRUE:
                northNode = Planet.TRUE_NORTH_NODE;
                southNode = Planet.TRUE_SOUTH_NODE;
                break;
            default:
                northNode = Planet.MEAN_NORTH_NODE;
                southNode = Planet.MEAN_SOUTH_NODE;
        }
        return new PlanetConfig(parsFortuna, northNode, southNode);
    }

    // maps the generic node and pars fortuna planets to their configured variants
    public Planet getConfigured(Planet planet) {
        switch (planet) {
            case NORTH_NODE:
                return northNode;
            case SOUTH_NODE:
                return southNode;
            case CONFIGURABLE_PARS_FORTUNA:
                return parsFortuna;
            default:
                return planet;
        }
    }

    /**
     * Only planets reporting isConfigurable are rebuilt with the mapped planet; all others are
     * returned unchanged.
     */
    public PerspectivePlanet getConfigured(PerspectivePlanet planet) {
        return planet.isConfigurable() ? planet.withPlanet(this.getConfigured(planet.planet)) : planet;
    }

    /**
     * Because the result is an EnumSet, inputs that map to the same planet merge. For example,
     * NORTH_NODE and MEAN_NORTH_NODE under the mean method give one entry.
     */
    public EnumSet<Planet> configurePlainPlanets(Collection<Planet> planets) {
        EnumSet<Planet> result = EnumSet.noneOf(Planet.class);
        planets.forEach( p -> result.add(getConfigured(p)) );
        return result;
    }
    /**
     * After mapping, the TreeSet sorts the results by natural ordering and removes duplicates.
     */
    public SortedSet<PerspectivePlanet> configurePlanets(Collection<PerspectivePlanet> planets) {
        return new TreeSet<>(planets.stream()
            .map( p -> getConfigured(p) )
            .collect(Collectors.toList()));
    }

    /**
     * Compares the three resolved planets with Objects.equals, matching hashCode, so configs built
     * from different inputs that pick the same planets are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PlanetConfig) {
            PlanetConfig pc = (PlanetConfig) o;
            if (!Objects.equals(this.parsFortuna, pc.parsFortuna))
                return false;
            if (!Objects.equals(this.northNode, pc.northNode))
                return false;
            if (!Objects.equals(this.southNode, pc.southNode))
                return false;
            return true;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(parsFortuna, northNode, southNode);
    }

    @Override
    public String toString() {
        return String.format("[%s, %s, %s]", parsFortuna, northNode, southNode);
    }

}
