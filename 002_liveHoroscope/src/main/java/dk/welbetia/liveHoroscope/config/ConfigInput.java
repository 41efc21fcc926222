/*
 * Holds the calculation choices (Ayanamsa, SecondaryKind, ParsFortunaFormula, NodeMethod) together
 * with the PersonConfig, SignhouseConfig, SoulConfig and SpiritConfig objects in final fields that
 * are exposed only through getters. The constructor rejects a null for any of the eight arguments,
 * so every getter returns a non-null reference. No equals or hashCode is defined, so two instances
 * with the same contents compare by identity.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;

public class ConfigInput {

	private final Ayanamsa ayanamsa;
	private final SecondaryKind secondaryMethod;
	private final ParsFortunaFormula parsFortunaMethod;
	private final NodeMethod nodeMethod;

	private final PersonConfig personConfig;
	private final SignhouseConfig signhouseConfig;
	private final SoulConfig soulConfig;
	private final SpiritConfig spiritConfig;

	public ConfigInput(
			Ayanamsa ayanamsa,
			SecondaryKind secondaryMethod,
			ParsFortunaFormula parsFortunaMethod,
			NodeMethod nodeMethod,
			PersonConfig personConfig,
			SignhouseConfig signhouseConfig,
			SoulConfig soulConfig,
			SpiritConfig spiritConfig) {
		// The checks run in parameter order and stop at the first null, so the message names only
		// the first missing argument; no field is assigned until all eight have passed.
		if (ayanamsa == null) throw new IllegalArgumentException("Missing ayanamsa.");
		if (secondaryMethod == null) throw new IllegalArgumentException("Missing secondaryMethod.");
		if (parsFortunaMethod == null) throw new IllegalArgumentException("Missing parsFortunaMethod.");
		if (nodeMethod == null) throw new IllegalArgumentException("Missing nodeMethod.");
		if (personConfig == null) throw new IllegalArgumentException("Missing personConfig");
		if (signhouseConfig == null) throw new IllegalArgumentException("Missing signhouseConfig");
		if (soulConfig == null) throw new IllegalArgumentException("Missing soulConfig");
		if (spiritConfig == null) throw new IllegalArgumentException("Missing spiritConfig");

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
	 * Adds nothing to the public constructor: it forwards the same eight arguments in the same
	 * order and therefore throws the same IllegalArgumentException on a null.
	 */
	public static ConfigInput of(
			Ayanamsa ayanamsa,
			SecondaryKind secondaryMethod,
			ParsFortunaFormula parsFortunaMethod,
			NodeMethod nodeMethod,
			PersonConfig personConfig,
			SignhouseConfig signhouseConfig,
			SoulConfig soulConfig,
			SpiritConfig spiritConfig) {
		return new ConfigInput(
				ayanamsa, secondaryMethod, 	parsFortunaMethod, nodeMethod,
				personConfig,
				signhouseConfig,
				soulConfig,
				spiritConfig
					);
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

}
