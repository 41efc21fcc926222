/*
 * Collects the settings for a horoscope calculation: a name, the ayanamsa, the secondary, pars
 * fortuna and node methods, and the PersonConfig, SignhouseConfig, SoulConfig and SpiritConfig
 * sub-configurations. It reads and writes them as JSON files through JsonDecoder and JsonEncoder.
 * The class offers no setters: each with-method copies all ten fields into a new object, so a
 * shared instance such as the cached default keeps its values for every user. Nothing here checks
 * for null, so any field may be null. The optional source file is carried along but has no JSON
 * key and no part in equality or hashing.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Objects;

/**
 * Names of as the factory method; its JsonParam names match the JsonProperty names on the fields
 * below one for one.
 */
@JsonType(factoryMethod="of")
public class HoroscopeConfig {

	/**
	 * Filled lazily by defaultConfig and reused afterwards; nothing in this class resets it.
	 */
	private static HoroscopeConfig DEFAULT_CONFIG;

	/**
	 * Has no JsonProperty and is not a parameter of of, so it has no JSON key; of always sets it
	 * to null, and withChartConfigFile is the way to attach one.
	 */
	private File chartConfigFile;

	@JsonProperty(value = "chartConfigName", getMethod="getChartConfigName")
	private String chartConfigName;

	@JsonProperty(value = "ayanamsa", getMethod="getAyanamsa")
	private Ayanamsa ayanamsa;

	@JsonProperty(value = "secondaryMethod", getMethod="getSecondaryMethod")
	private final SecondaryKind secondaryMethod;

	@JsonProperty(value = "parsFortunaMethod", getMethod="getParsFortunaMethod")
	private ParsFortunaFormula parsFortunaMethod;

	@JsonProperty(value = "nodeMethod", getMethod="getNodeMethod")
	private NodeMethod nodeMethod;

	@JsonProperty(value = "personConfig", getMethod="getPersonConfig")
	private PersonConfig personConfig;

	@JsonProperty(value = "signhouseConfig", getMethod="getSignhouseConfig")
	private SignhouseConfig signhouseConfig;

	@JsonProperty(value = "soulConfig", getMethod="getSoulConfig")
	private SoulConfig soulConfig;

	@JsonProperty(value = "spiritConfig", getMethod="getSpiritConfig")
	private SpiritConfig spiritConfig;


	/**
	 * Assigns all ten arguments without any checks; of and every with-method create their
	 * instances through here.
	 */
	public HoroscopeConfig(
			File chartConfigFile,
			String chartConfigName,
			Ayanamsa ayanamsa,
			SecondaryKind secondaryMethod,
			ParsFortunaFormula parsFortunaMethod,
			NodeMethod nodeMethod,
			PersonConfig personConfig,
			SignhouseConfig signhouseConfig,
			SoulConfig soulConfig,
			SpiritConfig spiritConfig) {
		this.chartConfigFile = chartConfigFile;
		this.chartConfigName = chartConfigName;
		this.ayanamsa = ayanamsa;
		this.secondaryMethod = secondaryMethod;
		this.parsFortunaMethod = parsFortunaMethod;
		this.nodeMethod = nodeMethod;
		this.personConfig = personConfig;
		this.signhouseConfig = signhouseConfig;
		this.soulConfig = soulConfig;
		this.spiritConfig = spiritConfig;
	}

	/**
	 * Takes the same arguments as the constructor minus the file, which it always passes as null.
	 */
	public static HoroscopeConfig of(
			@JsonParam("chartConfigName") String chartConfigName,
			@JsonParam("ayanamsa") Ayanamsa ayanamsa,
			@JsonParam("secondaryMethod") SecondaryKind secondaryMethod,
			@JsonParam("parsFortunaMethod") ParsFortunaFormula parsFortunaMethod,
			@JsonParam("nodeMethod") NodeMethod nodeMethod,
			@JsonParam("personConfig") PersonConfig personConfig,
			@JsonParam("signhouseConfig") SignhouseConfig signhouseConfig,
			@JsonParam("soulConfig") SoulConfig soulConfig,
			@JsonParam("spiritConfig") SpiritConfig spiritConfig) {
		return new HoroscopeConfig(null, chartConfigName, ayanamsa,
				secondaryMethod, parsFortunaMethod, nodeMethod, personConfig, signhouseConfig, soulConfig, spiritConfig);
	}

	public File getChartConfigFile() {
		return chartConfigFile;
	}

	public String getChartConfigName() {
		return chartConfigName;
	}

	public Ayanamsa getAyanamsa() {
		return ayanamsa;
	}

	public SecondaryKind getSecondaryMethod() {
		return secondaryMethod;
	}

	public ParsFortunaFormula getParsFortunaMethod() {
		return parsFortunaMethod;
	}

	public NodeMethod getNodeMethod() {
		return nodeMethod;
	}

	public PersonConfig getPersonConfig() {
		return personConfig;
	}

	public SignhouseConfig getSignhouseConfig() {
		return signhouseConfig;
	}

	public SoulConfig getSoulConfig() {
		return soulConfig;
	}

	public SpiritConfig getSpiritConfig() {
		return spiritConfig;
	}

//------------------------------------------------------------------------------------------
//	IO
//------------------------------------------------------------------------------------------
	public void print(PrintStream out) {
		// Prints only the name, the file and the four method settings; the four sub-configurations
		// are left out.
		out.format("%nHoroscope Configuration:%n");
		out.format("  chartConfigName:   %s%n", chartConfigName);
		out.format("  chartConfigFile:   %s%n", chartConfigFile);
		out.format("  ayanamsa:          %s%n", ayanamsa);
		out.format("  secondaryMethod:   %s%n", secondaryMethod);
		out.format("  parsFortunaMethod: %s%n", parsFortunaMethod);
		out.format("  nodeMethod:        %s%n", nodeMethod);
	}

	/**
	 * Opens the file, decodes one HoroscopeConfig from it and closes the stream through
	 * try-with-resources, even when decoding fails; any I/O or decoding error propagates as a
	 * checked Exception.
	 */
	public static HoroscopeConfig readJson(File jsonFile) throws Exception {
		try (InputStream is = new FileInputStream(jsonFile)) {
			HoroscopeConfig config = JsonDecoder.decode(is, HoroscopeConfig.class);
			return config;
		}
	}

	/**
	 * FileOutputStream truncates or creates jsonFile before the encoding is written; the stream is
	 * closed before returning this for chaining, and chartConfigFile is left as it was.
	 */
	public HoroscopeConfig writeJson(File jsonFile) throws Exception {
		try (OutputStream os = new FileOutputStream(jsonFile)) {
			JsonEncoder.encode(os, this);
		}
		return this;
	}

//------------------------------------------------------------------------------------------
//	With-methods
//------------------------------------------------------------------------------------------

	public HoroscopeConfig withChartConfigFile(File chartConfigFile) {
		// Each with-method passes nine unchanged fields plus the one new value to the constructor
		// in parameter order; a new field must be added to all ten with-methods, the constructor
		// and of, or the copies will lose it.
		return new HoroscopeConfig(
				chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	/**
	 * Example: defaultConfig().withChartConfigName("x") returns a new instance that is still equal
	 * to the default, because equals ignores the name.
	 */
	public HoroscopeConfig withChartConfigName(String chartConfigName) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withAyanamsa(Ayanamsa ayanamsa) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withSecondaryMethod(SecondaryKind secondaryMethod) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withParsFortunaMethod(ParsFortunaFormula parsFortunaMethod) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withNodeMethod(NodeMethod nodeMethod) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	/**
	 * The new sub-configuration is stored by reference, the same way the constructor stores every
	 * argument, so both instances share the objects they have in common.
	 */
	public HoroscopeConfig withPersonConfig(PersonConfig personConfig) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				personConfig,
				this.signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withSignhouseConfig(SignhouseConfig signhouseConfig) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				signhouseConfig,
				this.soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withSoulConfig(SoulConfig soulConfig) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				soulConfig,
				this.spiritConfig
				);
	}

	public HoroscopeConfig withSpiritConfig(SpiritConfig spiritConfig) {
		return new HoroscopeConfig(
				this.chartConfigFile,
				this.chartConfigName,
				this.ayanamsa,
				this.secondaryMethod,
				this.parsFortunaMethod,
				this.nodeMethod,
				this.personConfig,
				this.signhouseConfig,
				this.soulConfig,
				spiritConfig
				);
	}



//------------------------------------------------------------------------------------------
//	Object
//------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object o) {
		// Compares the eight calculation fields only; chartConfigName and chartConfigFile are
		// ignored, so configs that differ only in name or file are equal. Objects.equals treats
		// two nulls as equal.
		if (o instanceof HoroscopeConfig) {
			HoroscopeConfig c = (HoroscopeConfig) o;
			if (Objects.equals(this.ayanamsa, c.ayanamsa)
					&& Objects.equals(this.secondaryMethod, c.secondaryMethod)
					&& Objects.equals(this.parsFortunaMethod, c.parsFortunaMethod)
					&& Objects.equals(this.nodeMethod, c.nodeMethod)
					&& Objects.equals(this.personConfig, c.personConfig)
					&& Objects.equals(this.signhouseConfig, c.signhouseConfig)
					&& Objects.equals(this.soulConfig, c.soulConfig)
					&& Objects.equals(this.spiritConfig, c.spiritConfig)) return true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes exactly the eight fields that equals compares, so equal configs get equal hash
		// codes; a field must be added to both methods or to neither.
		return Objects.hash(
				this.ayanamsa,
				this.secondaryMethod, this.parsFortunaMethod, this.nodeMethod,
				this.personConfig, this.signhouseConfig, this.soulConfig, this.spiritConfig);
	}

	@Override
	public String toString() {
		// Shows only the name, so configs with different settings but the same name print alike; a
		// null name prints as "null".
		StringBuilder builder = new StringBuilder("HoroscopeConfig[");
		builder.append(this.chartConfigName).append(" ...]");
		return builder.toString();
	}

//------------------------------------------------------------------------------------------
//	Defaults
//------------------------------------------------------------------------------------------

	public static HoroscopeConfig defaultConfig() {
		// Builds the default on the first call and caches it; every later call returns that
		// identical object.
		if (DEFAULT_CONFIG == null) {
			String chartConfigName = "standard-configuration";
			Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
			SecondaryKind secondaryKind = SecondaryKind.NAIBOD;
			ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
			NodeMethod nodeMethod = NodeMethod.MEAN;
			// Each sub-configuration comes from its own default factory, which runs only when the
			// cache is still empty.
			PersonConfig personConfig = PersonConfig.defaultPersonalConfig();
			SignhouseConfig signhouseConfig = SignhouseConfig.defaultSignhouseConfig();
			SoulConfig soulConfig = SoulConfig.defaultSoulConfig();
			SpiritConfig spiritConfig = SpiritConfig.defaultSpiritConfig();

			// Going through of leaves the default with a null chartConfigFile.
			DEFAULT_CONFIG = HoroscopeConfig.of(chartConfigName, ayanamsa, secondaryKind,
					parsFortunaFormula, nodeMethod, personConfig, signhouseConfig, soulConfig, spiritConfig);
		}
		return DEFAULT_CONFIG;
	}

}
