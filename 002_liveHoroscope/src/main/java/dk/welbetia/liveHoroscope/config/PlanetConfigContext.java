package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaMethod;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.io.PrintStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * PlanetConfigContext replaces the configurable planets (NORTH_NODE, SOUTH_NODE and
 * CONFIGURABLE_PARS_FORTUNA) with actual planets, chosen by the node method and
 * pars fortuna method of a HoroscopeConfig and by whether the horoscope is a day birth.
 */
public class PlanetConfigContext {
    private final Planet parsFortuna;
    private final Planet northNode;
    private final Planet southNode;

    /**
     * Initializes PlanetConfigContext.
     * @param isDayBirth Whether a horoscope is a day birth or not
     * @param horoscopeConfig HoroscopeConfig
     */
    public PlanetConfigContext(boolean isDayBirth, HoroscopeConfig horoscopeConfig) {
        // A null method makes the switch throw NullPointerException. The default branch also
        // covers PTOLOMAIUS and any added constant, so the final field is always assigned.
        switch (horoscopeConfig.getParsFortunaMethod()) {
            case MANILIUS:
                // MANILIUS ignores isDayBirth.
                this.parsFortuna = Planet.PARS_FUTURA;
                break;
            case FORTUNA_FUTURA:
                this.parsFortuna = isDayBirth ? Planet.PARS_FORTUNA : Planet.PARS_FUTURA;
                break;
            case FUTURA_FORTUNA:
                // This is the reverse of FORTUNA_FUTURA: a day birth gives PARS_FUTURA and a night
                // birth gives PARS_FORTUNA.
                this.parsFortuna = isDayBirth ? Planet.PARS_FUTURA : Planet.PARS_FORTUNA;
                break;
            case PTOLOMAIUS:
            default:
                this.parsFortuna = Planet.PARS_FORTUNA;
        }
        // Every method other than TRUE falls back to the mean nodes.
        switch (horoscopeConfig.getNodeMethod()) {
            case TRUE:
                this.northNode = Planet.TRUE_NORTH_NODE;
                this.southNode = Planet.TRUE_SOUTH_NODE;
                break;
            case MEAN:
            default:
                this.northNode = Planet.MEAN_NORTH_NODE;
                this.southNode = Planet.MEAN_SOUTH_NODE;
        }
    }

    /**
     * Gives a PlanetConfigContext using a isDayBirth status and a HoroscopeConfig.
     * @param isDayBirth Whether a horoscope is a day birth or not
     * @param horoscopeConfig HoroscopeConfig
     * @return PlanetConfigContext
     */
    public static PlanetConfigContext of(boolean isDayBirth, HoroscopeConfig horoscopeConfig) {
        return new PlanetConfigContext(isDayBirth, horoscopeConfig);
    }

    /**
     * Replaces every configurable planet with an actual planet.
     * Returns an actual, non-configurable Planet unchanged.
     * @param planet Planet to configure
     * @return Configured Planet
     */
    public Planet configure(Planet planet) {
        // A null planet makes the switch throw NullPointerException.
        switch (planet) {
            case NORTH_NODE: return this.northNode;
            case SOUTH_NODE: return this.southNode;
            case CONFIGURABLE_PARS_FORTUNA: return this.parsFortuna;
            default: return planet;
        }
    }

    /**
     * Replaces a configurable PerspectivePlanet with one having its configured Planet.
     * @param planet PerspectivePlanet
     * @return Configured PerspectivePlanet
     */
    public PerspectivePlanet configure(PerspectivePlanet planet) {
        return planet.isConfigurable() ? planet.withPlanet(configure(planet.planet)) : planet;
    }

    /**
     * Configures a Collection of Planet.
     * @param planets Collection<Planet>
     * @return EnumSet<Planet>
     */
    public EnumSet<Planet> configurePlainPlanets(Collection<Planet> planets) {
        // The EnumSet removes duplicates and keeps enum order, so the result can be smaller than
        // the input. With the TRUE method, {NORTH_NODE, TRUE_NORTH_NODE} becomes
        // {TRUE_NORTH_NODE}.
        EnumSet<Planet> result = EnumSet.noneOf(Planet.class);
        planets.forEach(p -> result.add(configure(p)));
        return result;
    }

    /**
     * Configures a Collection of PerspectivePlanet.
     * @param planets Collection<PerspectivePlanet>
     * @return SortedSet<PerspectivePlanet>
     */
    public SortedSet<PerspectivePlanet> configurePlanets(Collection<PerspectivePlanet> planets) {
        // The TreeSet sorts by the natural order of PerspectivePlanet. Elements that compare equal
        // after configuration collapse into one, and empty input gives an empty set.
        return new TreeSet<>(planets.stream().map(p -> configure(p)).collect(Collectors.toList()));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlanetConfigContext) {
            PlanetConfigContext pc = (PlanetConfigContext) o;
            // Equality compares only the resolved planets. MANILIUS and FUTURA_FORTUNA with a day
            // birth both give PARS_FUTURA, so they are equal when their node planets match.
            if (Objects.equals(parsFortuna, pc.parsFortuna) &&
                Objects.equals(northNode, pc.northNode) &&
                Objects.equals(southNode, pc.southNode)) {
                return true;
            }
            else return false;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(parsFortuna, northNode, southNode);
    }

    @Override
    public String toString() {
        return String.format("[%s, %s, %s]", parsFortuna, northNode, southNode);
    }

    public void print(PrintStream out) {
        out.format("%nPlanet Configuration:%n");
        // Each label names the configurable planet, and the value shown is the planet it resolves
        // to.
        out.format("  [CONFIGURABLE_PARS_FORTUNA]: %s%n", parsFortuna);
        out.format("  [NORTH_NODE]:                %s%n", northNode);
        out.format("  [SOUTH_NODE]:                %s%n", southNode);
    }
}
