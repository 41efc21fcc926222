/*
 * Keeps the editable application settings as seven sub-documents (screen, input, style, radix,
 * heliocentric, secondary, transit), an OrbisSettings object, and three name-keyed maps of
 * boolean, integer and string values seeded with defaults from the PropertyRegister. Each property
 * setter clears the cached Settings, then a doSet method records the value and pushes it into the
 * sub-documents that use it. The boolean and integer doSet methods write the map before matching
 * the name; the string one writes it only after a match. On a match they notify registered
 * DocListeners. get() builds a Settings snapshot from the sub-documents only when the cache is
 * null, so every mutator must clear that cache before the next read.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.NorthNodeFormula;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisLevel;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.DocListener;
import dk.welbetia.liveHoroscope.gui.settings.description.PropertyDescription;
import dk.welbetia.liveHoroscope.gui.settings.description.PropertyRegister;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SettingsDocument {
	/**
	 * Each sub-document is created once here and mutated in place for the life of this object;
	 * copy() and set() write into these instances rather than replacing them.
	 */
	private final ScreenSettingsDocument screenSettingsDocument = new ScreenSettingsDocument();
	private final InputSettingsDocument inputSettingsDocument = new InputSettingsDocument();
	private final StyleSettingsDocument styleSettingsDocument = new StyleSettingsDocument();
	/**
	 * Passed into Settings as is, not through a get() snapshot like the other parts.
	 */
	private final OrbisSettings orbisSettings = new OrbisSettings();
	private final RadixSettingsDocument radixSettingsDocument = new RadixSettingsDocument();
	private final HeliocentricSettingsDocument heliocentricSettingsDocument = new HeliocentricSettingsDocument();
	private final SecondarySettingsDocument secondarySettingsDocument = new SecondarySettingsDocument();
	/**
	 * Unlike its siblings this field is public, so outside code can change the transit
	 * sub-document directly without clearing the cache or firing an event.
	 */
	public final TransitSettingsDocument transitSettingsDocument = new TransitSettingsDocument();
	
	private final PropertyRegister propertyRegister = PropertyRegister.getInstance();
	
	/**
	 * TreeMap keeps keys in natural order; a null key cannot be stored, so every setter must
	 * receive a non-null name.
	 */
	private final Map<String, Boolean> booleanProperties = new TreeMap<>();
	private final Map<String, Integer> intProperties = new TreeMap<>();
	private final Map<String, String> stringProperties = new TreeMap<>();
	
	/**
	 * Created on the first addDocumentListener call; stays null until then, which the remove and
	 * fire methods check for.
	 */
	private List<DocListener<SettingsDocument>> settingsListeners;
	/**
	 * Cached snapshot built by get(); null means the sub-documents changed since the last build,
	 * or none was built yet.
	 */
	private Settings settings;
	
	public SettingsDocument() {
		initProperties();
	}
	
	/**
	 * Puts the register's default for every described property into the map for its type;
	 * descriptions of any other type are skipped. Existing keys are overwritten, which is how
	 * reset() restores defaults, but keys absent from the register are left as they were.
	 */
	private void initProperties() {
		for (PropertyDescription d : propertyRegister.getPropertyDescriptions()) {
			switch (d.propertyType) {
				case BOOLEAN: { booleanProperties.put(d.propertyName, d.getDefaultBoolValue()); break; }
				case STRING: { stringProperties.put(d.propertyName, d.getDefaultStringValue()); break; }
				case INTEGER: { intProperties.put(d.propertyName, d.getDefaultIntValue()); break; }
				default: break;
			}
		}
	}
	
	/**
	 * Returns the same Settings instance on repeated calls until a setter, set() or reset() nulls
	 * the cache. Example: after setBoolProperty("radix.showPluto", false), the next get() builds a
	 * fresh Settings in which radix, transit and heliocentric reflect the change.
	 */
	public Settings get() {
		if (settings==null) {
			// Settings have changed since last get() (or were never built),
			// so create new settings from the document parts.
			settings = new Settings (
					screenSettingsDocument.get()
					, inputSettingsDocument.get()
					, styleSettingsDocument.get()
					, orbisSettings
					, radixSettingsDocument.get()
					, heliocentricSettingsDocument.get()
					, secondarySettingsDocument.get()
					, transitSettingsDocument.get()
					);
		}
		return settings;
	}
	
	/**
	 * Only the seven sub-documents are loaded from the given Settings. orbisSettings and the three
	 * property maps keep their current values, so getBoolProperty and the others report what was
	 * last set by name, not what came in here.
	 */
	public void set(Settings settings) {
		screenSettingsDocument.set(settings.screenSettings);
		inputSettingsDocument.set(settings.inputSettings);
		styleSettingsDocument.set(settings.styleSettings);
		radixSettingsDocument.set(settings.radixSettings);
		heliocentricSettingsDocument.set(settings.heliocentricSettings);
		secondarySettingsDocument.set(settings.secondarySettings);
		transitSettingsDocument.set(settings.transitSettings);
		// Cleared after all parts are loaded, so listeners calling get() during the event see a
		// rebuilt snapshot.
		this.settings = null;
		fireSettingChangedEvent();
	}
	
	/**
	 * The constructor has already seeded defaults, so putAll then overwrites them with this
	 * document's values. Listeners, the cached Settings and orbisSettings are not carried over;
	 * the copy gets its own fresh OrbisSettings, and no event is fired.
	 */
	public SettingsDocument copy() {
		SettingsDocument settings = new SettingsDocument();
		settings.screenSettingsDocument.set(screenSettingsDocument);
		settings.inputSettingsDocument.set(inputSettingsDocument);
		settings.styleSettingsDocument.set(styleSettingsDocument);
		settings.radixSettingsDocument.set(radixSettingsDocument);
		settings.heliocentricSettingsDocument.set(heliocentricSettingsDocument);
		settings.secondarySettingsDocument.set(secondarySettingsDocument);
		settings.transitSettingsDocument.set(transitSettingsDocument);
		settings.booleanProperties.putAll(booleanProperties);
		settings.intProperties.putAll(intProperties);
		settings.stringProperties.putAll(stringProperties);
		return settings;
	}
	
	/**
	 * Duplicates are not rejected: adding the same listener twice makes it be notified twice per
	 * change.
	 */
	public void addDocumentListener(DocListener<SettingsDocument> settingsListener) {
		if (settingsListeners==null)
			settingsListeners = new ArrayList<>();
		settingsListeners.add(settingsListener);
	}

	/**
	 * ArrayList.remove removes only the first matching entry, so a listener added twice must be
	 * removed twice.
	 */
	public void removeDocumentListener(DocListener<SettingsDocument> settingsListener) {
		if (settingsListeners!=null)
			settingsListeners.remove(settingsListener);
	}
	
	/**
	 * Calls listeners in the order they were added. A callback must not add or remove listeners,
	 * since modifying the ArrayList during this loop makes its iterator throw
	 * ConcurrentModificationException.
	 */
	public void fireSettingChangedEvent() {
		if (settingsListeners!=null) {
			for (DocListener<SettingsDocument> settingsListener : settingsListeners) {
				settingsListener.documenChanged(this);
			}
		}
	}
	
	/**
	 * Throws for any name that has never been stored, either as a register default or through a
	 * setter.
	 */
	public boolean getBoolProperty(String name) {
		Boolean value = booleanProperties.get(name);
		if (value!=null)
			return value.booleanValue();
		throw new IllegalArgumentException(String.format("Illegal boolean property: name=%s", name));
	}
	
	public void setBoolProperty(String name, boolean value) {
		// A null name is ignored silently here, while the string and integer setters throw for it.
		if (name==null) return;
		this.settings = null;
		doSetBoolProperty(name, value);
	}
	
	/**
	 * The key prefix does not fix which sub-document is updated: one name can fan out to several.
	 * Example: "radix.showCeres" updates radix, secondary, transit and heliocentric, then fires
	 * one event; "style.twoSignRayTrianglesEnabled" goes to the radix document and
	 * "radix.showHelioMoon" only to the heliocentric one.
	 */
	private void doSetBoolProperty(String name, boolean value) {
		// Stored before the name is matched, so an unrecognised name still lands in the map and
		// becomes readable through getBoolProperty.
		booleanProperties.put(name, value);
		if (name.equals("style.centerGravity")) {
			styleSettingsDocument.setCenterGravity(value);
		} else if (name.equals("style.horoscopeBorderEnabled")) {
			styleSettingsDocument.setHoroscopeBorderEnabled(value);
		} else if (name.equals("style.houseNumberEnabled")) {
			styleSettingsDocument.setHouseNumberEnabled(value);
		} else if (name.equals("style.nonPlanetAspectsEnabled")) {
			styleSettingsDocument.setNonPlanetAspectsEnabled(value);
		} else if (name.equals("style.parsFortunaPlanetEnabled")) {
			styleSettingsDocument.setParsFortunaPlanetEnabled(value);
		} else if (name.equals("radix.showAxis")) {
			radixSettingsDocument.setShowAxis(value);
		} else if (name.equals("radix.splitSignConjunctions")) {
			radixSettingsDocument.setSplitSignConjunctions(value);
		} else if (name.equals("radix.signAspects")) {
			radixSettingsDocument.setSignAspects(value);
		} else if (name.equals("radix.rayTriangles")) {
			radixSettingsDocument.setRayAspects(value);
		} else if (name.equals("style.twoSignRayTrianglesEnabled")) {
			radixSettingsDocument.setTwoSignRayTrianglesEnabled(value);
		} else if (name.equals("radix.showAspect")) {
			radixSettingsDocument.setShowAspect(value);
			secondarySettingsDocument.setShowAspect(value);
		} else if (name.equals("radix.showHouse")) {
			radixSettingsDocument.setShowHouse(value);
			secondarySettingsDocument.setShowHouse(value);
		} else if (name.equals("radix.showStationaryPosition")) {
			radixSettingsDocument.setShowStationaryPosition(value);
		} else if (name.equals("style.ceresTransitEnabled")) {
			styleSettingsDocument.setCeresTransitEnabled(value);
			secondarySettingsDocument.setCeresTransitEnabled(value);
			transitSettingsDocument.setCeresTransitEnabled(value);
		} else if (name.equals("radix.showUranus")) {
			radixSettingsDocument.setShowUranus(value);
			transitSettingsDocument.setShowUranus(value);
			heliocentricSettingsDocument.setShowUranus(value);
		} else if (name.equals("radix.showNeptune")) {
			radixSettingsDocument.setShowNeptune(value);
			transitSettingsDocument.setShowNeptune(value);
			heliocentricSettingsDocument.setShowNeptune(value);
		} else if (name.equals("radix.showPluto")) {
			radixSettingsDocument.setShowPluto(value);
			transitSettingsDocument.setShowPluto(value);
			heliocentricSettingsDocument.setShowPluto(value);
		} else if (name.equals("radix.showCeres")) {
			radixSettingsDocument.setShowCeres(value);
			secondarySettingsDocument.setShowCeres(value);
			transitSettingsDocument.setShowCeres(value);
			heliocentricSettingsDocument.setShowCeres(value);
		} else if (name.equals("radix.showEris")) {
			radixSettingsDocument.setShowEris(value);
			transitSettingsDocument.setShowEris(value);
			heliocentricSettingsDocument.setShowEris(value);
		} else if (name.equals("radix.showHaumea")) {
			radixSettingsDocument.setShowHaumea(value);
			transitSettingsDocument.setShowHaumea(value);
			heliocentricSettingsDocument.setShowHaumea(value);
		} else if (name.equals("radix.showMakemake")) {
			radixSettingsDocument.setShowMakemake(value);
			transitSettingsDocument.setShowMakemake(value);
			heliocentricSettingsDocument.setShowMakemake(value);
		} else if (name.equals("radix.showQuaoar")) {
			radixSettingsDocument.setShowQuaoar(value);
			transitSettingsDocument.setShowQuaoar(value);
			heliocentricSettingsDocument.setShowQuaoar(value);
		} else if (name.equals("radix.showSedna")) {
			radixSettingsDocument.setShowSedna(value);
			transitSettingsDocument.setShowSedna(value);
			heliocentricSettingsDocument.setShowSedna(value);
		} else if (name.equals("radix.showOrcus")) {
			radixSettingsDocument.setShowOrcus(value);
			transitSettingsDocument.setShowOrcus(value);
			heliocentricSettingsDocument.setShowOrcus(value);
		} else if (name.equals("radix.showGonggong")) {
			radixSettingsDocument.setShowGonggong(value);
			transitSettingsDocument.setShowGonggong(value);
			heliocentricSettingsDocument.setShowGonggong(value);
		} else if (name.equals("radix.showVaruna")) {
			radixSettingsDocument.setShowVaruna(value);
			transitSettingsDocument.setShowVaruna(value);
			heliocentricSettingsDocument.setShowVaruna(value);
		} else if (name.equals("radix.showChiron")) {
			radixSettingsDocument.setShowChiron(value);
			transitSettingsDocument.setShowChiron(value);
			heliocentricSettingsDocument.setShowChiron(value);
		} else if (name.equals("radix.showDeeDee")) {
			radixSettingsDocument.setShowDeeDee(value);
			transitSettingsDocument.setShowDeeDee(value);
			heliocentricSettingsDocument.setShowDeeDee(value);
		} else if (name.equals("radix.showHygiea")) {
			radixSettingsDocument.setShowHygiea(value);
			secondarySettingsDocument.setShowHygiea(value);
			heliocentricSettingsDocument.setShowHygiea(value);
		} else if (name.equals("radix.showAsteroids")) {
			radixSettingsDocument.setShowAsteroids(value);
			secondarySettingsDocument.setShowAsteroids(value);
			heliocentricSettingsDocument.setShowAsteroids(value);
		} else if (name.equals("radix.showLilith")) {
			radixSettingsDocument.setShowLilith(value);
			transitSettingsDocument.setShowLilith(value);
		} else if (name.equals("radix.showPriapus")) {
			radixSettingsDocument.setShowPriapus(value);
			transitSettingsDocument.setShowPriapus(value);
		} else if (name.equals("radix.showPsyche")) {
			radixSettingsDocument.setShowPsyche(value);
			secondarySettingsDocument.setShowPsyche(value);
		} else if (name.equals("radix.showEros")) {
			radixSettingsDocument.setShowEros(value);
			secondarySettingsDocument.setShowEros(value);
		} else if (name.equals("radix.showVulcan")) {
			radixSettingsDocument.setShowVulcan(value);
			secondarySettingsDocument.setShowVulcan(value);
		} else if (name.equals("radix.showHelioMoon")) {
			heliocentricSettingsDocument.setShowMoon(value);
		} else if (name.equals("radix.showParsFortuna")) {
			radixSettingsDocument.setShowParsFortuna(value);
			secondarySettingsDocument.setShowParsFortuna(value);
		} else if (name.equals("radix.showNode")) {
			radixSettingsDocument.setShowNode(value);
			transitSettingsDocument.setShowNode(value);
		} else if (name.equals("radix.showHeliocentricProgressiveVulcanMercuryVenus")) {
			radixSettingsDocument.setHeliocentricVulcan(value);
			secondarySettingsDocument.setHeliocentricVulcan(value);
		} else if (name.equals("radix.showQuincunx")) {
			radixSettingsDocument.setShowQuincunx(value);
		} else if (name.equals("radix.showQuintileSeptile")) {
			radixSettingsDocument.setShowQuintileSeptile(value);
		} else if (name.equals("radix.showBiTriQuintileSeptile")) {
			radixSettingsDocument.setShowBiTriQuintileSeptile(value);
		} else if (name.equals("input.showTextField")) {
			inputSettingsDocument.setShowTextField(value);
		} else if (name.equals("input.restoreSCript")) {
			inputSettingsDocument.setRestoreScript(value);
		} else if (name.equals("input.useHoroscopeChooser")) {
			inputSettingsDocument.setUseHoroscopeChooser(value);
		} else if (name.equals("houseSystem.autoCheckUpload")) {
			inputSettingsDocument.setAutoCheckUpload(value);
		} else {
			// Unrecognised names leave every sub-document unchanged and return without notifying
			// listeners, although the cache was already cleared by the caller.
			return;
		}
		
		fireSettingChangedEvent();
	}

	/**
	 * Looks up the default through the register, stores it and applies it exactly as
	 * setBoolProperty would, including the event if the name is recognised.
	 */
	public void resetBoolProperty(String propertyName) {
		this.settings = null;
		doSetBoolProperty(propertyName, PropertyRegister.getPropertyRegister().getDefaultBoolValue(propertyName));
	}
	
	public String getStringProperty(String name) {
		String value = stringProperties.get(name);
		if (value!=null)
			return value;
		throw new IllegalArgumentException(String.format("Illegal string property: name=%s", name));
	}
	
	/**
	 * Unlike the boolean setter, a null name is rejected with an exception instead of being
	 * ignored.
	 */
	public void setStringProperty(String name, String value) {
		if (name==null) 
			throw new IllegalArgumentException (String.format("Illegal property: name=%s", name));
		this.settings = null;
		doSetStringProperty(name, value);
	}
	
	/**
	 * Each recognised name is converted to its domain type before being applied; the enum-style
	 * lookups decide what happens with unknown text, and valueOf would throw on it. An
	 * unrecognised name throws before anything is stored.
	 */
	public void doSetStringProperty(String name, String value) {
		if (name.equals("radix.houseSystem")) {
			HouseSystem houseSystem = HouseSystem.get(value);
			radixSettingsDocument.setHouseSystem(houseSystem);
		} else if (name.equals("style.houseNumberLevel")) {
			RulerLevel houseNumberLevel = RulerLevel.valueOf(value);
			styleSettingsDocument.setHouseNumberLevel(houseNumberLevel);
		} else if (name.equals("radix.ayanamsa")) {
			Ayanamsa ayanamsa = Ayanamsa.of(value);
			radixSettingsDocument.setAyanamsa(ayanamsa);
		} else if (name.equals("radix.parsFortuna")) {
			ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.get(value);
			radixSettingsDocument.setParsFortunaFormula(parsFortunaFormula);
		} else if (name.equals("radix.northNode")) {
			NorthNodeFormula northNodeFormula = NorthNodeFormula.get(value);
			radixSettingsDocument.setNorthNodeFormula(northNodeFormula);
		} else if (name.equals("orbis.level")) {
			OrbisLevel orbisLevel = OrbisLevel.of(value);
			// The orbis level is set through a static method on OrbisSettings, not on the
			// orbisSettings field of this instance.
			OrbisSettings.setOrbisLevel(orbisLevel);
		} else if (name.equals("input.horoscopeDirectory")) {
			// The value must be non-null here. When it equals the default horoscope directory
			// path, the input document is left untouched, yet the map still records the value and
			// listeners are notified.
			String horoscopeDir = LiveHoroscope.getDefaultHoroscopeDir().getAbsolutePath();
			if (!value.equals(horoscopeDir))
				inputSettingsDocument.setHoroscopeDirectory(value);
		} else if (name.equals("input.applicationDirectory")) {
			// Same rule as the horoscope directory: a value equal to the default application
			// directory path is recorded in the map but not pushed into the input document.
			String applicationDir = LiveHoroscope.getDefaultApplicationDir().getAbsolutePath();
			if (!value.equals(applicationDir))
				inputSettingsDocument.setApplicationDirectory(value);
		} else if (name.equals("secondary.progression")) {
			SecondaryKind secondaryKind = SecondaryKind.getValue(value);
			secondarySettingsDocument.setProgression(secondaryKind);
		} else {
			throw new IllegalArgumentException (String.format("Illegal property: name=%s", name));
		}
		
		// Reached only after a successful match and conversion, so a failed conversion leaves the
		// map unchanged.
		stringProperties.put(name, value);
		fireSettingChangedEvent();
	}

	public void resetStringProperty(String propertyName) {
		this.settings = null;
		doSetStringProperty(propertyName, PropertyRegister.getPropertyRegister().getDefaultStringValue(propertyName));
	}

	public int getIntProperty(String name) {
		Integer value = intProperties.get(name);
		if (value!=null)
			return value;
		throw new IllegalArgumentException(String.format("Illegal int property: name=%s", name));
	}
	
	public void setIntProperty(String name, int value) {
		if (name==null) { 
			throw new IllegalArgumentException (String.format("Illegal property: name=%s", name));
		}
		this.settings = null;
		doSetIntProperty(name, value);
	}
	
	/**
	 * Only "screen.scaleFactor" is recognised. The value is stored first, so for any other name it
	 * is kept in the map even though the method then throws and no event is fired.
	 */
	private void doSetIntProperty(String name, int value) {
		intProperties.put(name, value);
		if (name.equals("screen.scaleFactor")) {
			screenSettingsDocument.setScaleFactor(value);
		} else {
			throw new IllegalArgumentException (String.format("Illegal property: name=%s", name));
		}
		
		fireSettingChangedEvent();
	}

	/**
	 * Restores the register default through the same path as setIntProperty, so a name not
	 * recognised by doSetIntProperty still throws.
	 */
	public void resetIntProperty(String name) {
		this.settings = null;
		doSetIntProperty(name, PropertyRegister.getPropertyRegister().getDefaultIntValue(name));
	}

	/**
	 * Resets every sub-document, clears the cache, then reseeds the maps with defaults; listeners
	 * are notified once at the end rather than per property.
	 */
	public void reset() {
		screenSettingsDocument.reset();
		inputSettingsDocument.reset();
		styleSettingsDocument.reset();
		radixSettingsDocument.reset();
		heliocentricSettingsDocument.reset();
		secondarySettingsDocument.reset();
		this.transitSettingsDocument.reset();
		this.settings = null;
		initProperties();
		fireSettingChangedEvent();
	}

	/**
	 * Changes only the radix sub-document. It neither clears the cached Settings nor fires an
	 * event, so a caller must do both if the change should reach get() or listeners.
	 */
	public void removeRadixDisplayPlanets(Set<Planet> planets) {
		planets.forEach(planet -> this.radixSettingsDocument.setDisplayPlanet(planet, false));
	}
	
	protected void out(String format, Object ...args) {
		// getClass() gives the runtime class, so output from a subclass carries the subclass name.
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}

}
