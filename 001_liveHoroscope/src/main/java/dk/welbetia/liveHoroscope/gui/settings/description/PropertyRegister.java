/*
 * Keeps one lazily created catalogue that maps each persistent setting key to a
 * PropertyDescription holding its value kind and default value. The private constructor fills the
 * catalogue once through putProperty, taking some defaults from enum names and from directory and
 * screen-scale helpers at that moment. Callers read defaults by key through the typed getters,
 * list every description, or ask resetProperty to route a reset to the SettingsDocument method
 * that matches the key's kind. A key must be registered here before any of these lookups can
 * succeed.
 */
package dk.welbetia.liveHoroscope.gui.settings.description;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.NorthNodeFormula;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisLevel;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.settings.ScreenSettingsDocument;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * All persistent properties of the Live Horoscope application.
 */
public class PropertyRegister {

	/**
	 * Created by the first getInstance call and kept for the rest of the run; getPropertyRegister
	 * reads it without creating it.
	 */
	private static PropertyRegister instance;

	/**
	 * Builds the register on the first call, which is also when the directory and scale-factor
	 * defaults get computed; later calls return the same object.
	 */
	public static PropertyRegister getInstance() {
		if (instance == null)
			instance = new PropertyRegister();

		return instance;
	}

	/**
	 * Keyed by property name; TreeMap keeps entries sorted by key, so for example
	 * input.applicationDirectory comes before orbis.level, which comes before radix.ayanamsa.
	 */
	private Map<String, PropertyDescription> propertyMap = new TreeMap<>();

	/*
	 * Register and initialize all persistent properties.
	 */
	private PropertyRegister() {
		// Each call pairs a key with its kind and default, and the default's Java type must match
		// the kind (Boolean for BOOLEAN, String for STRING, Integer for INTEGER) because the typed
		// getters cast it directly. The key constants are compile-time string constants, so
		// declaring them below the constructor does not leave them unset here.
		putProperty(INPUT_SHOW_TEXT_FIELD, PropertyType.BOOLEAN, false);
		putProperty(INPUT_RESTORE_SCRIPT, PropertyType.BOOLEAN, false);
		putProperty(INPUT_USE_HOROSCOPE_CHOOSER, PropertyType.BOOLEAN, false);

		putProperty(INPUT_AUTO_CHECK_UPLOAD, PropertyType.BOOLEAN, false);

		putProperty(RADIX_SHOW_HOUSE, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_ASPECT, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SPLIT_SIGN_CONJUNCTIONS, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_AXIS, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SIGN_ASPECTS, PropertyType.BOOLEAN, false);
		putProperty(RADIX_RAY_TRIANGLES, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_STATIONARY_POSITION, PropertyType.BOOLEAN, false);

		putProperty(STYLE_HOROSCOPE_BORDER_ENABLED, PropertyType.BOOLEAN, false);
		putProperty(STYLE_TWO_SIGN_RAY_TRIANGLES_ENABLED, PropertyType.BOOLEAN, false);
		putProperty(STYLE_NON_PLANET_ASPECTS_ENABLED, PropertyType.BOOLEAN, false);
		putProperty(STYLE_CENTER_GRAVITY, PropertyType.BOOLEAN, true);
		putProperty(STYLE_HOUSE_NUMBER_ENABLED, PropertyType.BOOLEAN, true);
		putProperty(STYLE_CERES_TRANSIT_ENABLED, PropertyType.BOOLEAN, false);
		putProperty(STYLE_PARS_FORTUNA_PLANET_ENABLED, PropertyType.BOOLEAN, false);

		putProperty(RADIX_SHOW_URANUS, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_NEPTUNE, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_PLUTO, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_CERES, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_ERIS, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_HAUMEA, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_MAKEMAKE, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_QUOAOR, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_SEDNA, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_ORCUS, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_GONGGONG, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_VARUNA, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_CHIRON, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_DEEDEE, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_HYGIEA, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_ASTEROIDS, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_LILITH, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_PRIAPUS, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_PSYCHE, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_EROS, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_VULCAN, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_HELIO_MOON, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_PARS_FORTUNA, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_NODE, PropertyType.BOOLEAN, true);
		putProperty(RADIX_SHOW_HELIOCENTRIC_PROGRESSIVE_VULCAN_MERCURY_VENUS, PropertyType.BOOLEAN, false);

		putProperty(RADIX_SHOW_QUINCUNX, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_QUINTILE_SEPTILE, PropertyType.BOOLEAN, false);
		putProperty(RADIX_SHOW_BI_TRI_QUINTILE_SEPTILE, PropertyType.BOOLEAN, false);

		// Enum-valued settings are registered as STRING with the enum's name field as default, so
		// the default is that text rather than the enum constant itself.
		putProperty(RADIX_HOUSE_SYSTEM, PropertyType.STRING, HouseSystem.PLACIDUS.name);
		putProperty(RADIX_AYANAMSA, PropertyType.STRING, Ayanamsa.TROPICAL.name);
		putProperty(RADIX_PARS_FORTUNA, PropertyType.STRING, ParsFortunaFormula.PTOLOMAIUS.name);
		putProperty(RADIX_NORTH_NODE, PropertyType.STRING, NorthNodeFormula.MEAN.name);

		putProperty(ORBIS_LEVEL, PropertyType.STRING, OrbisLevel.WIDE.name);

		// Directory defaults are resolved to absolute paths once, when the register is built, not
		// each time a default is read.
		putProperty(INPUT_HOROSCOPE_DIRECTORY, PropertyType.STRING, LiveHoroscope.getDefaultHoroscopeDir().getAbsolutePath() );
		putProperty(INPUT_APPLICATION_DIRECTORY, PropertyType.STRING, LiveHoroscope.getDefaultApplicationDir().getAbsolutePath() );

		putProperty(SECONDARY_PROGRESSION, PropertyType.STRING, SecondaryKind.NAIBOD.name);

		// This default comes from toString() rather than a name field, so it equals whatever
		// RulerLevel.toString returns for PERSONAL.
		putProperty(STYLE_HOUSE_NUMBER_LEVEL, PropertyType.STRING, RulerLevel.PERSONAL.toString());

		// The int default is autoboxed to Integer here, and getDefaultIntValue unboxes it again.
		putProperty(SCREEN_SCALE_FACTOR, PropertyType.INTEGER, ScreenSettingsDocument.getDefaultScaleFactor());
	}

	/**
	 * Registering the same name twice replaces the earlier description, so the last call for a key
	 * wins.
	 */
	private void putProperty(String propertyName, PropertyType propertyType, Object defaultValue) {
		this.propertyMap.put(propertyName, new PropertyDescription(propertyName, propertyType, defaultValue));
	}

	/**
	 * Returns the field as it stands without creating the register, so it yields null until
	 * getInstance has been called at least once.
	 */
	public static PropertyRegister getPropertyRegister() {
		return instance;
	}

	/**
	 * Looks up the key's registered kind and calls the matching reset method on the given
	 * settings. The key must be registered: an unknown name gives a null description, and reading
	 * its propertyType then throws NullPointerException.
	 */
	public void resetProperty(String propertyName, SettingsDocument settings) {
		PropertyDescription propertyDescription = propertyMap.get(propertyName);
		switch (propertyDescription.propertyType) {
		case BOOLEAN:
			settings.resetBoolProperty(propertyName);
			break;
		case STRING:
			settings.resetStringProperty(propertyName);
			break;
		case INTEGER:
			settings.resetIntProperty(propertyName);
			break;
		}
	}

	/**
	 * Returns the TreeMap's values view in key order; it is a view of the map rather than a copy,
	 * and its contents stay fixed because putProperty is only called from the constructor.
	 */
	public Collection<PropertyDescription> getPropertyDescriptions() {
		return propertyMap.values();
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public PropertyDescription getPropertyDescription(String propertyName) {
		return propertyMap.get(propertyName);
	}

	/**
	 * Casts the stored default straight to Boolean and unboxes it; a key registered with another
	 * kind throws ClassCastException, and an unknown key throws NullPointerException.
	 */
	public boolean getDefaultBoolValue(String propertyName) {
		return (Boolean) propertyMap.get(propertyName).defaultValue;
	}

	/**
	 * Works like getDefaultBoolValue but unboxes an Integer; SCREEN_SCALE_FACTOR is the only key
	 * registered as INTEGER.
	 */
	public int getDefaultIntValue(String propertyName) {
		return (Integer) propertyMap.get(propertyName).defaultValue;
	}

	/**
	 * For enum-backed keys this returns the name text stored by the constructor, for example the
	 * PLACIDUS name for RADIX_HOUSE_SYSTEM.
	 */
	public String getDefaultStringValue(String propertyName) {
		return (String) propertyMap.get(propertyName).defaultValue;
	}

	/**
	 * Each constant is both the map key and the name passed to the SettingsDocument reset methods,
	 * so the string value, not the constant's identifier, is what identifies the property.
	 */
	public static final String INPUT_SHOW_TEXT_FIELD = "input.showTextField";

	public static final String INPUT_RESTORE_SCRIPT = "input.restoreSCript";
	public static final String INPUT_HOROSCOPE_DIRECTORY = "input.horoscopeDirectory";
	public static final String INPUT_USE_HOROSCOPE_CHOOSER = "input.useHoroscopeChooser";
	public static final String INPUT_APPLICATION_DIRECTORY = "input.applicationDirectory";
	public static final String INPUT_AUTO_CHECK_UPLOAD = "houseSystem.autoCheckUpload";

	public static final String SCREEN_SCALE_FACTOR = "screen.scaleFactor";

	public static final String RADIX_SHOW_HOUSE = "radix.showHouse";
	public static final String RADIX_SHOW_ASPECT = "radix.showAspect";
	public static final String RADIX_SPLIT_SIGN_CONJUNCTIONS = "radix.splitSignConjunctions";
	public static final String RADIX_SIGN_ASPECTS = "radix.signAspects";
	public static final String RADIX_RAY_TRIANGLES = "radix.rayTriangles";
	public static final String RADIX_SHOW_AXIS = "radix.showAxis";
	public static final String RADIX_SHOW_STATIONARY_POSITION = "radix.showStationaryPosition";

	public static final String STYLE_CENTER_GRAVITY = "style.centerGravity";
	public static final String STYLE_CERES_TRANSIT_ENABLED = "style.ceresTransitEnabled";
	public static final String STYLE_HOUSE_NUMBER_ENABLED = "style.houseNumberEnabled";
	public static final String STYLE_HOUSE_NUMBER_LEVEL = "style.houseNumberLevel";
	public static final String STYLE_HOROSCOPE_BORDER_ENABLED = "style.horoscopeBorderEnabled";

	/**
	 * These four keys, together with ORBIS_LEVEL, SECONDARY_PROGRESSION and
	 * STYLE_HOUSE_NUMBER_LEVEL, are registered as STRING with enum-derived text defaults.
	 */
	public static final String RADIX_HOUSE_SYSTEM = "radix.houseSystem";
	public static final String RADIX_AYANAMSA = "radix.ayanamsa";
	public static final String RADIX_PARS_FORTUNA = "radix.parsFortuna";
	public static final String RADIX_NORTH_NODE = "radix.northNode";

	public static final String ORBIS_LEVEL = "orbis.level";

	public static final String STYLE_TWO_SIGN_RAY_TRIANGLES_ENABLED = "style.twoSignRayTrianglesEnabled";
	public static final String STYLE_NON_PLANET_ASPECTS_ENABLED = "style.nonPlanetAspectsEnabled";
	public static final String STYLE_PARS_FORTUNA_PLANET_ENABLED = "style.parsFortunaPlanetEnabled";

	/**
	 * The visibility flags from here down default to true only for Uranus, Neptune, Pluto, Ceres,
	 * Eris, Haumea, Makemake, Pars Fortuna and the node; every other body defaults to false.
	 */
	public static final String RADIX_SHOW_URANUS = "radix.showUranus";
	public static final String RADIX_SHOW_NEPTUNE = "radix.showNeptune";
	public static final String RADIX_SHOW_PLUTO = "radix.showPluto";
	public static final String RADIX_SHOW_CERES = "radix.showCeres";

	public static final String RADIX_SHOW_ERIS = "radix.showEris";
	public static final String RADIX_SHOW_HAUMEA = "radix.showHaumea";
	public static final String RADIX_SHOW_MAKEMAKE = "radix.showMakemake";
	public static final String RADIX_SHOW_QUOAOR = "radix.showQuaoar";
	public static final String RADIX_SHOW_SEDNA = "radix.showSedna";
	public static final String RADIX_SHOW_ORCUS = "radix.showOrcus";
	public static final String RADIX_SHOW_GONGGONG = "radix.showGonggong";
	public static final String RADIX_SHOW_VARUNA = "radix.showVaruna";
	public static final String RADIX_SHOW_CHIRON = "radix.showChiron";
	public static final String RADIX_SHOW_DEEDEE = "radix.showDeeDee";
	public static final String RADIX_SHOW_HYGIEA = "radix.showHygiea";
	public static final String RADIX_SHOW_ASTEROIDS = "radix.showAsteroids";
	public static final String RADIX_SHOW_LILITH = "radix.showLilith";
	public static final String RADIX_SHOW_PRIAPUS = "radix.showPriapus";
	public static final String RADIX_SHOW_PSYCHE = "radix.showPsyche";
	public static final String RADIX_SHOW_EROS = "radix.showEros";
	public static final String RADIX_SHOW_VULCAN = "radix.showVulcan";
	public static final String RADIX_SHOW_HELIO_MOON = "radix.showHelioMoon";
	public static final String RADIX_SHOW_PARS_FORTUNA = "radix.showParsFortuna";
	public static final String RADIX_SHOW_NODE = "radix.showNode";

	public static final String RADIX_SHOW_HELIOCENTRIC_PROGRESSIVE_VULCAN_MERCURY_VENUS = "radix.showHeliocentricProgressiveVulcanMercuryVenus";

	/**
	 * These three aspect flags all default to false, so these aspects stay off until the user
	 * enables them.
	 */
	public static final String RADIX_SHOW_QUINCUNX = "radix.showQuincunx";
	public static final String RADIX_SHOW_QUINTILE_SEPTILE = "radix.showQuintileSeptile";
	public static final String RADIX_SHOW_BI_TRI_QUINTILE_SEPTILE = "radix.showBiTriQuintileSeptile";

	/**
	 * The default is the name of SecondaryKind.NAIBOD, stored as STRING like the other enum-backed
	 * keys.
	 */
	public static final String SECONDARY_PROGRESSION = "secondary.progression";

}
