/*
 * Holds the four settings of a synastry calculation (orbis angle, layer, ayanamsa, house system)
 * as a mutable bean, built through of() or the setters and copied between instances with set().
 * Equality and hashing cover exactly these fields, and the values print either as a one-line JSON
 * object or as tab-separated, prefixed key/value rows.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class SynastryConfig {

	/**
	 * The get and set names are plain strings that the compiler does not check against the
	 * accessors below, so renaming an accessor means changing its string too.
	 */
	@JsonProperty(value = "orbis", getMethod = "getOrbis", setMethod = "setOrbis")
	private Angle orbis;
	
	@JsonProperty(value = "layer", getMethod = "getLayer", setMethod = "setLayer")
	private Layer layer;
	
	@JsonProperty(value = "ayanamsa", getMethod = "getAyanamsa", setMethod = "setAyanamsa")
	private Ayanamsa ayanamsa;
	
	@JsonProperty(value = "houseSystem", getMethod = "getHouseSystem", setMethod = "setHouseSystem")
	private HouseSystem houseSystem;
	
	public static SynastryConfig of(Angle orbis, Layer layer, Ayanamsa ayanamsa, HouseSystem houseSystem) {
		SynastryConfig config = new SynastryConfig();
		config.orbis = orbis;
		config.layer = layer;
		config.ayanamsa = ayanamsa;
		config.houseSystem = houseSystem;
		return config;
	}

	public Angle getOrbis() {
		return orbis;
	}

	public void setOrbis(Angle orbis) {
		this.orbis = orbis;
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	public Ayanamsa getAyanamsa() {
		return ayanamsa;
	}

	public void setAyanamsa(Ayanamsa ayanamsa) {
		this.ayanamsa = ayanamsa;
	}

	public HouseSystem getHouseSystem() {
		return houseSystem;
	}

	public void setHouseSystem(HouseSystem houseSystem) {
		this.houseSystem = houseSystem;
	}
	
	/**
	 * Overwrites all four fields with the other config's references; a null argument throws
	 * NullPointerException.
	 */
	public void set(SynastryConfig config) {
		this.orbis = config.orbis;
		this.layer = config.layer;
		this.ayanamsa = config.ayanamsa;
		this.houseSystem = config.houseSystem;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof and yields false; subclass instances can still compare
		// equal.
		if (o instanceof SynastryConfig) {
			SynastryConfig c = (SynastryConfig)o;
			if (Objects.equals(orbis, c.orbis)
				&& Objects.equals(layer, c.layer)
				&& Objects.equals(ayanamsa, c.ayanamsa)
				&& Objects.equals(houseSystem, c.houseSystem)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal configs share a hash code; a
		// new field belongs in both.
		return Objects.hash(orbis, layer, ayanamsa, houseSystem);
	}
	
	/**
	 * Needs layer, ayanamsa and houseSystem non-null because name() is called on each; no line
	 * break follows the closing brace.
	 */
	public void toJson(PrintStream ps) {
		ps.format(
			  "{ \"orbis\" : \"%s\", \"layer\" : \"%s\", \"ayanamsa\" : \"%s\", \"houseSystem\" : \"%s\"}"
			, AngleFormatter.ZODIAC_DD_MM_SS.format(orbis)
			, layer.name(), ayanamsa.name(), houseSystem.name()
			);
	}

	public void toCsv(PrintStream ps, String prefix) {
		// With prefix "config" the first row is config.orbis, a tab, then the formatted angle.
		ps.format("%s\t%s%n", prefix+".orbis", AngleFormatter.ZODIAC_DD_MM_SS.format(orbis));
		ps.format("%s\t%s%n", prefix+".layer", layer.name());
		ps.format("%s\t%s%n", prefix+".ayanamsa", ayanamsa.name());
		ps.format("%s\t%s%n", prefix+".houseSystem", houseSystem.name());
	}

	public static void main(String[] args) {
		SynastryConfig config = SynastryConfig.of(Angle.of(2.0), Layer.PERSON, Ayanamsa.TROPICAL, HouseSystem.PLACIDUS);
		config.toCsv(System.out, "config");
		System.out.format("%n");
	}
}
