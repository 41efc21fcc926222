/*
 * Groups the three settings that decide how a chart is computed (layer, ayanamsa and house system)
 * as a mutable value with field-wise equals and hashCode. The JsonProperty annotations give each
 * field's JSON key and accessor pair, while toJson and toCsv print each field by its constant
 * name. set copies another Config's three references into this one, and main prints a sample CSV.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class Config {
	public static Config of(Layer layer, Ayanamsa ayanamsa, HouseSystem houseSystem) {
		Config config = new Config();
		config.layer = layer;
		config.ayanamsa = ayanamsa;
		config.houseSystem = houseSystem;
		return config;
	}
	
	@JsonProperty(
			value = "layer",
			getMethod = "getLayer",
			setMethod = "setLayer"
			)
	private Layer layer;

	@JsonProperty(
			value = "ayanamsa",
			getMethod = "getAyanamsa",
			setMethod = "setAyanamsa"
			)
	private Ayanamsa ayanamsa;

	@JsonProperty(
			value = "houseSystem",
			getMethod = "getHouseSystem",
			setMethod = "setHouseSystem"
			)
	private HouseSystem houseSystem;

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

	public void set(Config config) {
		this.layer = config.layer;
		this.ayanamsa = config.ayanamsa;
		this.houseSystem = config.houseSystem;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails the instanceof test and yields false; fields are compared with
		// Objects.equals, so two unset fields count as equal.
		if (o instanceof Config) {
			Config c = (Config)o;
			if (Objects.equals(this.layer, c.layer) &&
				Objects.equals(this.ayanamsa, c.ayanamsa) &&
				Objects.equals(this.houseSystem, c.houseSystem)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(layer, ayanamsa, houseSystem);
	}

	/**
	 * Expects all three fields to be set, since name() is called on each; the output is a single
	 * line with no trailing newline.
	 */
	public void toJson(PrintStream ps) {
		ps.format(
				"{ \"layer\" : \"%s\", \"ayanamsa\" : \"%s\", \"houseSystem\" : \"%s\"}",
				layer.name(), ayanamsa.name(), houseSystem.name()
				);
	}

	/**
	 * Writes one tab-separated key/value line per field; with the empty prefix that main passes,
	 * keys start with a dot, as in ".layer" followed by a tab and "PERSON".
	 */
	public void toCsv(PrintStream ps, String prefix) {
		ps.format("%s\t%s%n", prefix + ".layer", this.layer.name());
		ps.format("%s\t%s%n", prefix + ".ayanamsa", this.ayanamsa.name());
		ps.format("%s\t%s%n", prefix + ".houseSystem", this.houseSystem.name());
	}

	public static void main(String[] args) {
		Config config = Config.of(Layer.PERSON, Ayanamsa.TROPICAL, HouseSystem.PLACIDUS);
		config.toCsv(System.out, "");
		System.out.format("%n");
	}
}
