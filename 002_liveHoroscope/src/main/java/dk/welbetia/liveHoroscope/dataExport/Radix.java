/*
 * Gathers one chart's birth data, calculation settings, axes, houses and planets into one record
 * and writes it as indented JSON or prefixed CSV. Each part is a final field created empty with
 * the object. The factories and set fill the parts in place through each part's own set method, so
 * a getter returns the same object for the Radix's whole life. The context-based factory draws all
 * five parts from one HoroscopeContext for one layer.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class Radix {

    @JsonProperty(value = "nati", getMethod = "getNati")
    private final Nati nati = new Nati();

    @JsonProperty(value = "config", getMethod = "getConfig")
    private final Config config = new Config();

    @JsonProperty(value = "axis", getMethod = "getAxis")
    private final AxisMap axis = new AxisMap();

    @JsonProperty(value = "houses", getMethod = "getHouses")
    private final HouseMap houses = new HouseMap();

    @JsonProperty(value = "planets", getMethod = "getPlanets")
    private final PlanetMap planets = new PlanetMap();

    public static Radix of(Nati nati, Config config, AxisMap axisMap, HouseMap houseMap, PlanetMap planetMap) {
        Radix radix = new Radix();
        radix.nati.set(nati);
        radix.config.set(config);
        radix.axis.set(axisMap);
        radix.houses.set(houseMap);
        radix.planets.set(planetMap);
        return radix;
    }

    /**
     * The layer picks the house system for the config and drives the house and planet maps. The
     * axis map is built from the context alone, and the ayanamsa comes from the horoscope config.
     */
    public static Radix of(Layer layer, HoroscopeContext horoscopeContext) {
        RadixData radixData = horoscopeContext.getRadixData();
        HoroscopeConfig horoscopeConfig = horoscopeContext.getHoroscopeConfig();
        Nati nati = Nati.of(radixData);
        Config config = Config.of(layer, horoscopeConfig.getAyanamsa(), horoscopeContext.getHouseSystem(layer));
        AxisMap axisMap = AxisMap.of(horoscopeContext);
        HouseMap houseMap = HouseMap.of(layer, horoscopeContext);
        PlanetMap planetMap = PlanetMap.of(layer, horoscopeContext);
        return Radix.of(nati, config, axisMap, houseMap, planetMap);
    }

    public Nati getNati() { return this.nati; }

    public Config getConfig() { return this.config; }

    public AxisMap getAxis() { return this.axis; }

    public HouseMap getHouses() { return this.houses; }

    public PlanetMap getPlanets() { return this.planets; }

    /**
     * Copies another record part by part into the existing final fields instead of replacing their
     * references.
     */
    public void set(Radix radix) {
        this.nati.set(radix.nati);
        this.config.set(radix.config);
        this.axis.set(radix.axis);
        this.houses.set(radix.houses);
        this.planets.set(radix.planets);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Radix) {
            Radix r = (Radix) o;
            if (Objects.equals(this.nati, r.nati) &&
                Objects.equals(this.config, r.config) &&
                Objects.equals(this.axis, r.axis) &&
                Objects.equals(this.houses, r.houses) &&
                Objects.equals(this.planets, r.planets)) {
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
        return Objects.hash(this.nati, this.config, this.axis, this.houses, this.planets);
    }

    /**
     * The caller gives the indent of the line holding the opening brace, and each nested part gets
     * that indent plus two spaces. Config is called without an indent. The closing brace sits at
     * the caller's indent with nothing after it, so an enclosing writer can append a comma.
     */
    public void toJson(PrintStream ps, String indent) {
        ps.format("{%n%s  \"nati\" : ", indent);
        this.nati.toJson(ps, indent+"  ");
        ps.format(",%n%s  \"config\" : ", indent);
        this.config.toJson(ps);
        ps.format(",%n%s  \"axis\" : ", indent);
        this.axis.toJson(ps, indent+"  ");
        ps.format(",%n%s  \"houses\" : ", indent);
        this.houses.toJson(ps, indent+"  ");
        ps.format(",%n%s  \"planets\" : ", indent);
        this.planets.toJson(ps, indent+"  ");
        ps.format("%n%s}", indent);
    }

    /**
     * Keys grow one segment per level: prefix R gives R.nati, R.config, R.axis, R.houses and
     * R.planets, and each part adds its own suffixes.
     */
    public void toCsv(PrintStream ps, String prefix) {
        this.nati.toCsv(ps, prefix+".nati");
        this.config.toCsv(ps, prefix+".config");
        this.axis.toCsv(ps, prefix+".axis");
        this.houses.toCsv(ps, prefix+".houses");
        this.planets.toCsv(ps, prefix+".planets");
    }

}
