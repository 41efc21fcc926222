/*
 * Holds the editable radix-chart options (body visibility flags, aspect and display switches, and
 * the house system, ayanamsa, Pars Fortuna and node formulas) and hands them out as a
 * RadixSettings object built by get(). Most body flags are mirrored in displayPlanetSet, and their
 * setters keep the two in step by adding or removing the matching Planet constants; Pars Fortuna
 * also depends on the house flag. get() caches what it builds in radixSettings, and each mutator
 * sets that cache to null when it changes state, so the next get() rebuilds from the current
 * fields. The two set overloads load all state at once, from a snapshot or from another document,
 * and reset restores the defaults, which the constructor applies on creation.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.NorthNodeFormula;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.EnumSet;
import java.util.Set;

/**
 * Instances are mutable working copies; one document's whole state can be copied into another with
 * set(RadixSettingsDocument).
 */
public class RadixSettingsDocument {

  /**
   * Default body set that reset copies into displayPlanetSet before removing Vulcan and DeeDee
   * from it.
   */
  private static final Set<Planet> DISPLAY_PLANET_SET = Planet.ESOTERIC_PLANETS_AND_EXTRAS;
  
  /**
   * Per-body visibility flags whose initial values match those restored in reset; each mirrors
   * membership of one or more Planet constants in displayPlanetSet, and some also feed
   * calculatePlanetMajorityCount.
   */
  private boolean showUranus = true;
  private boolean showNeptune = true;
  private boolean showPluto = true;
  private boolean showCeres = true;
  private boolean showEris = true;
  private boolean showHaumea = true;
  private boolean showMakemake = true;
  private boolean showQuaoar = false;  
  private boolean showSedna = false;  
  private boolean showOrcus = false;  
  private boolean showGonggong = false; 
  private boolean showVaruna = false; 
  private boolean showChiron = false;
  private boolean showDeeDee = false;
  private boolean showHygiea = false;
  private boolean showAsteroids = false;  
  private boolean showLilith = false;
  private boolean showPriapus = false;
  private boolean showPsyche = false;
  private boolean showEros = false;
  private boolean showVulcan = false;
  private boolean showParsFortuna = true;
  private boolean showNode = true;
  
  /**
   * Calculation choices; their setters ignore null, so a null argument never replaces the value
   * set by reset or a load.
   */
  private HouseSystem houseSystem = HouseSystem.PLACIDUS;
  private Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
  private ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
  private NorthNodeFormula northNodeFormula = NorthNodeFormula.MEAN;
  
  /**
   * The bodies actually passed to RadixSettings. It is final and starts empty, so reset and both
   * loads clear and refill this same instance rather than replacing it.
   */
  private final Set<Planet> displayPlanetSet = EnumSet.noneOf(Planet.class);
  private boolean showHouse = true;
  private boolean showAxis = true;
  private boolean splitSignConjunctions = false;
  private boolean signAspects = false;
  private boolean rayAspects = false;
  private boolean twoSignRayTrianglesEnabled = false;
  private boolean showAspect = true;
  private boolean showStationaryPosition = false;
  private boolean showQuincunx = false;
  private boolean showQuintileSeptile = false;
  private boolean showBiTriQuintileSeptile = false;
  private boolean heliocentricVulcan = false;
  /**
   * Cached result of get(); null means stale and forces a rebuild on the next get().
   */
  private RadixSettings radixSettings = null;

  /**
   * reset assigns the same defaults as the field initializers and, unlike them, fills
   * displayPlanetSet, which would otherwise start empty.
   */
  public RadixSettingsDocument() {
    reset();
  }
  
  /**
   * Builds the snapshot on the first call after a change and returns the same object on later
   * calls until a mutator clears the cache. The majority count handed over is computed here from
   * the current flags, so it always matches the flags at build time.
   */
  public RadixSettings get() {
    if (radixSettings == null) {
      radixSettings = new RadixSettings(
          houseSystem,
          ayanamsa,
          parsFortunaFormula,
          northNodeFormula,
          showHouse,
          showAxis, 
          splitSignConjunctions,
          signAspects,
          rayAspects,
          twoSignRayTrianglesEnabled,
          showAspect,
          showStationaryPosition,
          displayPlanetSet, 
          calculatePlanetMajorityCount(),
          showQuincunx,
          showQuintileSeptile,
          showBiTriQuintileSeptile,
          heliocentricVulcan);
    }
    return radixSettings;
  }

  /**
   * Loads every field from a snapshot. The show flags are derived from membership in its
   * displayPlanetSet rather than copied, so they reflect what the snapshot actually displays.
   */
  public synchronized void set(RadixSettings radixSettings) {
    showUranus = radixSettings.displayPlanetSet.contains(Planet.URANUS);
    showNeptune = radixSettings.displayPlanetSet.contains(Planet.NEPTUNE);
    showPluto = radixSettings.displayPlanetSet.contains(Planet.PLUTO);
    showCeres = radixSettings.displayPlanetSet.contains(Planet.CERES);
    showEris = radixSettings.displayPlanetSet.contains(Planet.ERIS);
    showMakemake = radixSettings.displayPlanetSet.contains(Planet.MAKEMAKE);
    showQuaoar = radixSettings.displayPlanetSet.contains(Planet.QUAOAR);
    showSedna = radixSettings.displayPlanetSet.contains(Planet.SEDNA);
    showOrcus = radixSettings.displayPlanetSet.contains(Planet.ORCUS);
    showGonggong = radixSettings.displayPlanetSet.contains(Planet.GONGGONG);
    showVaruna = radixSettings.displayPlanetSet.contains(Planet.VARUNA);
    showHaumea = radixSettings.displayPlanetSet.contains(Planet.HAUMEA);
    showChiron = radixSettings.displayPlanetSet.contains(Planet.CHIRON);
    showDeeDee = radixSettings.displayPlanetSet.contains(Planet.DEEDEE);
    showHygiea = radixSettings.displayPlanetSet.contains(Planet.HYGIEA);
    // setShowAsteroids adds and removes Pallas, Juno and Vesta together, so Vesta's membership
    // alone stands for all three here.
    showAsteroids = radixSettings.displayPlanetSet.contains(Planet.VESTA);
    showLilith = radixSettings.displayPlanetSet.contains(Planet.LILITH);
    showPriapus = radixSettings.displayPlanetSet.contains(Planet.PRIAPUS);
    showPsyche = radixSettings.displayPlanetSet.contains(Planet.PSYCHE);
    showEros = radixSettings.displayPlanetSet.contains(Planet.EROS);
    showVulcan = radixSettings.displayPlanetSet.contains(Planet.VULCAN);
    // PARS_FORTUNA is only in the set while houses are shown, so a snapshot taken with houses off
    // yields showParsFortuna false here even if it was on.
    showParsFortuna = radixSettings.displayPlanetSet.contains(Planet.PARS_FORTUNA);
    // Only the north node is tested; setShowNode adds and removes both nodes as a pair.
    showNode = radixSettings.displayPlanetSet.contains(Planet.NORTH_NODE);
    
    houseSystem = radixSettings.houseSystem;
    ayanamsa = radixSettings.ayanamsa;
    parsFortunaFormula = radixSettings.parsFortunaFormula;
    northNodeFormula = radixSettings.northNodeFormula;
    
    // Replace rather than merge, so bodies present before the load but absent from the snapshot
    // are dropped.
    displayPlanetSet.clear();
    displayPlanetSet.addAll(radixSettings.displayPlanetSet);
    
    showHouse = radixSettings.showHouse;
    showAxis = radixSettings.showAxis;
    splitSignConjunctions = radixSettings.splitSignConjunctions;
    signAspects = radixSettings.signAspects;
    rayAspects = radixSettings.rayAspects;
    twoSignRayTrianglesEnabled = radixSettings.twoSignRayTrianglesEnabled;
    showAspect = radixSettings.showAspect;
    showStationaryPosition = radixSettings.showStationaryPosition;
    showQuincunx = radixSettings.showQuincunx;
    showQuintileSeptile = radixSettings.showQuintileSeptile;
    showBiTriQuintileSeptile = radixSettings.showBiTriQuintileSeptile;
    heliocentricVulcan = radixSettings.heliocentricVulcan;

    // Invalidated last, after every field holds the new value, so the next get() builds from the
    // loaded state.
    this.radixSettings = null;
  }

  /**
   * Copies another document's raw flags directly, instead of deriving them from set membership as
   * the snapshot overload does, then replaces the body set with the source's.
   */
  public synchronized void set(RadixSettingsDocument radixSettingsDocument) {
    showUranus = radixSettingsDocument.showUranus;
    showNeptune = radixSettingsDocument.showNeptune;
    showPluto = radixSettingsDocument.showPluto;
    showCeres = radixSettingsDocument.showCeres;
    showEris = radixSettingsDocument.showEris;
    showHaumea = radixSettingsDocument.showHaumea;
    showMakemake = radixSettingsDocument.showMakemake;
    showQuaoar = radixSettingsDocument.showQuaoar;
    showSedna = radixSettingsDocument.showSedna;
    showOrcus = radixSettingsDocument.showOrcus;
    showGonggong = radixSettingsDocument.showGonggong;
    showVaruna = radixSettingsDocument.showVaruna;
    showChiron = radixSettingsDocument.showChiron;
    showDeeDee = radixSettingsDocument.showDeeDee;
    showHygiea = radixSettingsDocument.showHygiea;
    showAsteroids = radixSettingsDocument.showAsteroids;
    showLilith = radixSettingsDocument.showLilith;
    showPriapus = radixSettingsDocument.showPriapus;
    showPsyche = radixSettingsDocument.showPsyche;
    showEros = radixSettingsDocument.showEros;
    showVulcan = radixSettingsDocument.showVulcan;
    showParsFortuna = radixSettingsDocument.showParsFortuna;
    showNode = radixSettingsDocument.showNode;
    
    houseSystem = radixSettingsDocument.houseSystem;
    ayanamsa = radixSettingsDocument.ayanamsa;
    parsFortunaFormula = radixSettingsDocument.parsFortunaFormula;
    northNodeFormula = radixSettingsDocument.northNodeFormula;
    
    displayPlanetSet.clear();
    displayPlanetSet.addAll(radixSettingsDocument.displayPlanetSet);
    
    showHouse = radixSettingsDocument.showHouse;
    showAxis = radixSettingsDocument.showAxis;
    splitSignConjunctions = radixSettingsDocument.splitSignConjunctions;
    signAspects = radixSettingsDocument.signAspects;
    rayAspects = radixSettingsDocument.rayAspects;
    twoSignRayTrianglesEnabled = radixSettingsDocument.twoSignRayTrianglesEnabled;
    showAspect = radixSettingsDocument.showAspect;
    showStationaryPosition = radixSettingsDocument.showStationaryPosition;
    showQuincunx = radixSettingsDocument.showQuincunx;
    showQuintileSeptile = radixSettingsDocument.showQuintileSeptile;
    showBiTriQuintileSeptile = radixSettingsDocument.showBiTriQuintileSeptile;
    heliocentricVulcan = radixSettingsDocument.heliocentricVulcan;

    // Cleared after the copy so a later get() reflects the copied state and not a snapshot built
    // before it.
    radixSettings = null;
  }

  public boolean isShowHouse() {
    return showHouse;
  }

  /**
   * Toggling houses also decides whether Pars Fortuna is displayed: PARS_FORTUNA stays in
   * displayPlanetSet only while both showHouse and showParsFortuna are true. For example, with
   * Pars Fortuna enabled, turning houses off removes PARS_FORTUNA while showParsFortuna stays
   * true, and turning houses back on adds it again.
   */
  public void setShowHouse(boolean showHouse) {
    // Setters compare before writing, so a repeated call with the same value keeps the cached
    // snapshot.
    if (showHouse != this.showHouse) {
      this.showHouse = showHouse;
      radixSettings = null;
      if (showHouse && showParsFortuna) {
        displayPlanetSet.add(Planet.PARS_FORTUNA);
      } else {
        this.displayPlanetSet.remove(Planet.PARS_FORTUNA);
      }
    }
  }

  public boolean isShowAxis() {
    return showAxis;
  }

  /**
   * This flag and the aspect switches below only change what is passed to RadixSettings; they
   * never touch displayPlanetSet.
   */
  public void setShowAxis(boolean showAxis) {
    if (showAxis != this.showAxis) {
      this.showAxis = showAxis;
      radixSettings = null;
    }
  }

  public boolean isSplitSignConjunctions() {
    return splitSignConjunctions;
  }

  public void setSplitSignConjunctions(boolean splitSignConjunctions) {
    if (splitSignConjunctions != this.splitSignConjunctions) {
      this.splitSignConjunctions = splitSignConjunctions;
      radixSettings = null;
    }
  }

  public boolean isSignAspects() {
    return signAspects;
  }

  public void setSignAspects(boolean signAspects) {
    if (signAspects != this.signAspects) {
      this.signAspects = signAspects;
      radixSettings = null;
    }
  }

  public boolean isRayAspects() {
    return rayAspects;
  }

  public void setRayAspects(boolean rayAspects) {
    if (rayAspects != this.rayAspects) {
      this.rayAspects = rayAspects;
      radixSettings = null;
    }
  }

  public boolean isTwoSignRayTrianglesEnabled() {
    return twoSignRayTrianglesEnabled;
  }

  public void setTwoSignRayTrianglesEnabled(boolean twoSignRayTrianglesEnabled) {
    if (twoSignRayTrianglesEnabled != this.twoSignRayTrianglesEnabled) {
      this.twoSignRayTrianglesEnabled = twoSignRayTrianglesEnabled;
      radixSettings = null;
    }
  }
  
  public boolean isShowAspect() {
    return showAspect;
  }

  public void setShowAspect(boolean showAspect) {
    if (showAspect != this.showAspect) {
      this.showAspect = showAspect;
      radixSettings = null;
    }
  }

  public boolean isShowStationaryPosition() {
    return showStationaryPosition;
  }

  public void setShowStationaryPosition(boolean showStationaryPosition) {
    if (showStationaryPosition != this.showStationaryPosition) {
      this.showStationaryPosition = showStationaryPosition;
      radixSettings = null;
    }
  }

  public boolean isShowUranus() {
    return showUranus;
  }

  public boolean isShowNeptune() {
    return showNeptune;
  }

  public boolean isShowPluto() {
    return showPluto;
  }

  /**
   * Uranus, Neptune and Pluto are among the bodies calculatePlanetMajorityCount counts, besides
   * toggling their own Planet in displayPlanetSet.
   */
  public void setShowUranus(boolean showUranus) {
    if (this.showUranus != showUranus) {
      this.showUranus = showUranus;
      radixSettings = null;
      if (showUranus) {
        this.displayPlanetSet.add(Planet.URANUS);
      } else {
        this.displayPlanetSet.remove(Planet.URANUS);
      }
      calculatePlanetMajorityCount();
    }
  }

  public void setShowNeptune(boolean showNeptune) {
    if (this.showNeptune != showNeptune) {
      this.showNeptune = showNeptune;
      radixSettings = null;
      if (showNeptune) {
        this.displayPlanetSet.add(Planet.NEPTUNE);
      } else {
        this.displayPlanetSet.remove(Planet.NEPTUNE);
      }
      calculatePlanetMajorityCount();
    }
  }

  public void setShowPluto(boolean showPluto) {
    if (this.showPluto != showPluto) {
      this.showPluto = showPluto;
      radixSettings = null;
      if (showPluto) {
        this.displayPlanetSet.add(Planet.PLUTO);
      } else {
        this.displayPlanetSet.remove(Planet.PLUTO);
      }
      calculatePlanetMajorityCount();
    }
  }

  public boolean isShowCeres() {
    return showCeres;
  }

  public void setShowCeres(boolean showCeres) {
    if (this.showCeres != showCeres) {
      this.showCeres = showCeres;
      radixSettings = null;
      if (showCeres) {
        this.displayPlanetSet.add(Planet.CERES);
      } else {
        this.displayPlanetSet.remove(Planet.CERES);
      }
      calculatePlanetMajorityCount();
    }
  }

  public boolean isShowEris() {
    return showEris;
  }

  public void setShowEris(boolean showEris) {
    if (this.showEris != showEris) {
      this.showEris = showEris;
      radixSettings = null;
      if (showEris) {
        this.displayPlanetSet.add(Planet.ERIS);
      } else {
        this.displayPlanetSet.remove(Planet.ERIS);
      }
      calculatePlanetMajorityCount();
    }
  }

  public boolean isShowHaumea(boolean value) {
    return showHaumea;
  }

  public void setShowHaumea(boolean showHaumea) {
    if (this.showHaumea != showHaumea) {
      this.showHaumea = showHaumea;
      radixSettings = null;
      if (showHaumea) {
        this.displayPlanetSet.add(Planet.HAUMEA);
      } else {
        this.displayPlanetSet.remove(Planet.HAUMEA);
      }
      calculatePlanetMajorityCount();
    }
  }
  
  public boolean isShowMakemake() {
    return showMakemake;
  }

  public void setShowMakemake(boolean showMakemake) {
    if (this.showMakemake != showMakemake) {
      this.showMakemake = showMakemake;
      radixSettings = null;
      if (showMakemake) {
        this.displayPlanetSet.add(Planet.MAKEMAKE);
      } else {
        this.displayPlanetSet.remove(Planet.MAKEMAKE);
      }
      calculatePlanetMajorityCount();
    }
  }  

  public boolean isShowQuaoar() {
    return showQuaoar;
  }

  public void setShowQuaoar(boolean showQuaoar) {
    if (this.showQuaoar != showQuaoar) {
      this.showQuaoar = showQuaoar;
      radixSettings = null;
      if (showQuaoar) {
        this.displayPlanetSet.add(Planet.QUAOAR);
      } else {
        this.displayPlanetSet.remove(Planet.QUAOAR);
      }
      calculatePlanetMajorityCount();
    }
  }
  
  public boolean isShowSedna() {
    return showSedna;
  }

  public void setShowSedna(boolean showSedna) {
    if (this.showSedna != showSedna) {
      this.showSedna = showSedna;
      radixSettings = null;
      if (showSedna) {
        this.displayPlanetSet.add(Planet.SEDNA);
      } else {
        this.displayPlanetSet.remove(Planet.SEDNA);
      }
      calculatePlanetMajorityCount();
    }
  }
  
  public boolean isShowOrcus() {
    return showOrcus;
  }

  public void setShowOrcus(boolean showOrcus) {
    if (this.showOrcus != showOrcus) {
      this.showOrcus = showOrcus;
      radixSettings = null;
      if (showOrcus) {
        this.displayPlanetSet.add(Planet.ORCUS);
      } else {
        this.displayPlanetSet.remove(Planet.ORCUS);
      }
      calculatePlanetMajorityCount();
    }
  }

  public boolean isShowGonggong() {
    return showGonggong;
  }

  public void setShowGonggong(boolean showGonggong) {
    if (this.showGonggong != showGonggong) {
      this.showGonggong = showGonggong;
      radixSettings = null;
      if (showGonggong) {
        this.displayPlanetSet.add(Planet.GONGGONG);
      } else {
        this.displayPlanetSet.remove(Planet.GONGGONG);
      }
      calculatePlanetMajorityCount();
    }
  }
  
  public boolean isShowVaruna() {
    return showVaruna;
  }

  public void setShowVaruna(boolean showVaruna) {
    if (this.showVaruna != showVaruna) {
      this.showVaruna = showVaruna;
      radixSettings = null;
      if (showVaruna) {
        this.displayPlanetSet.add(Planet.VARUNA);
      } else {
        this.displayPlanetSet.remove(Planet.VARUNA);
      }
      calculatePlanetMajorityCount();
    }
  }
  
  public boolean isShowChiron() {
    return showChiron;
  }

  /**
   * Chiron and the bodies set after it do not appear in calculatePlanetMajorityCount, so toggling
   * them changes only set membership and the cache.
   */
  public void setShowChiron(boolean showChiron) {
    if (this.showChiron != showChiron) {
      this.showChiron = showChiron;
      radixSettings = null;
      if (showChiron) {
        this.displayPlanetSet.add(Planet.CHIRON);
      } else {
        this.displayPlanetSet.remove(Planet.CHIRON);
      }
    }
  }

  public boolean isShowDeeDee() {
    return showDeeDee;
  }

  public void setShowDeeDee(boolean showDeeDee) {
    if (this.showDeeDee != showDeeDee) {
      this.showDeeDee = showDeeDee;
      radixSettings = null;
      if (showDeeDee) {
        this.displayPlanetSet.add(Planet.DEEDEE);
      } else {
        this.displayPlanetSet.remove(Planet.DEEDEE);
      }
    }
  }

  public boolean isShowHygiea() {
    return showHygiea;
  }

  public void setShowHygiea(boolean showHygiea) {
    if (this.showHygiea != showHygiea) {
      this.showHygiea = showHygiea;
      radixSettings = null;
      if (showHygiea) {
        this.displayPlanetSet.add(Planet.HYGIEA);
      } else {
        this.displayPlanetSet.remove(Planet.HYGIEA);
      }
    }
  }

  public boolean isShowAsteroids() {
    return showAsteroids;
  }

  /**
   * One switch governs three bodies: Pallas, Juno and Vesta are added or removed together.
   */
  public void setShowAsteroids(boolean showAsteroids) {
    if (this.showAsteroids != showAsteroids) {
      this.showAsteroids = showAsteroids;
      radixSettings = null;
      if (showAsteroids) {
        this.displayPlanetSet.add(Planet.PALLAS);
        this.displayPlanetSet.add(Planet.JUNO);
        this.displayPlanetSet.add(Planet.VESTA);
      } else {
        this.displayPlanetSet.remove(Planet.PALLAS);
        this.displayPlanetSet.remove(Planet.JUNO);
        this.displayPlanetSet.remove(Planet.VESTA);
      }
    }
  }

  public boolean isShowLilith() {
    return showLilith;
  }

  public void setShowLilith(boolean showLilith) {
    if (this.showLilith != showLilith) {
      this.showLilith = showLilith;
      radixSettings = null;
      if (showLilith) {
        this.displayPlanetSet.add(Planet.LILITH);
      } else {
        this.displayPlanetSet.remove(Planet.LILITH);
      }
    }
  }

  public boolean isShowPriapus() {
    return showPriapus;
  }

  public void setShowPriapus(boolean showPriapus) {
    if (this.showPriapus != showPriapus) {
      this.showPriapus = showPriapus;
      radixSettings = null;
      if (showPriapus) {
        this.displayPlanetSet.add(Planet.PRIAPUS);
      } else {
        this.displayPlanetSet.remove(Planet.PRIAPUS);
      }
    }
  }

  public boolean isShowPsyche() {
    return showPsyche;
  }

  public void setShowPsyche(boolean showPsyche) {
    if (this.showPsyche != showPsyche) {
      this.showPsyche = showPsyche;
      radixSettings = null;
      if (showPsyche) {
        this.displayPlanetSet.add(Planet.PSYCHE);
      } else {
        this.displayPlanetSet.remove(Planet.PSYCHE);
      }
    }
  }

  public boolean isShowEros() {
    return showEros;
  }

  public void setShowEros(boolean showEros) {
    if (this.showEros != showEros) {
      this.showEros = showEros;
      radixSettings = null;
      if (showEros) {
        this.displayPlanetSet.add(Planet.EROS);
      } else {
        this.displayPlanetSet.remove(Planet.EROS);
      }
    }
  }

  public boolean isShowVulcan() {
    return showVulcan;
  }

  public void setShowVulcan(boolean showVulcan) {
    if (this.showVulcan != showVulcan) {
      this.showVulcan = showVulcan;
      radixSettings = null;
      if (showVulcan) {
        this.displayPlanetSet.add(Planet.VULCAN);
      } else {
        this.displayPlanetSet.remove(Planet.VULCAN);
      }
    }
  }

  public boolean isShowParsFortuna() {
    return showParsFortuna;
  }

  /**
   * Mirrors setShowHouse: PARS_FORTUNA is added only when houses are also shown, so enabling this
   * with houses hidden changes the flag but not the set.
   */
  public void setShowParsFortuna(boolean showParsFortuna) {
    if (this.showParsFortuna != showParsFortuna) {
      this.showParsFortuna = showParsFortuna;
      radixSettings = null;
      if (showParsFortuna && showHouse) {
        this.displayPlanetSet.add(Planet.PARS_FORTUNA);
      } else {
        this.displayPlanetSet.remove(Planet.PARS_FORTUNA);
      }
    }
  }

  public boolean isShowNode() {
    return showNode;
  }

  /**
   * Both lunar nodes follow this single flag as a pair.
   */
  public void setShowNode(boolean showNode) {
    if (this.showNode != showNode) {
      this.showNode = showNode;
      radixSettings = null;
      if (showNode) {
        this.displayPlanetSet.add(Planet.NORTH_NODE);
        this.displayPlanetSet.add(Planet.SOUTH_NODE);
      } else {
        this.displayPlanetSet.remove(Planet.NORTH_NODE);
        this.displayPlanetSet.remove(Planet.SOUTH_NODE);
      }
    }
  }

  public boolean isHeliocentricVulcan() {
    return heliocentricVulcan;
  }

  /**
   * Independent of showVulcan: it changes no set membership, only the value passed to
   * RadixSettings.
   */
  public void setHeliocentricVulcan(boolean heliocentricVulcan) {
    if (this.heliocentricVulcan != heliocentricVulcan) {
      this.heliocentricVulcan = heliocentricVulcan;
      radixSettings = null;
    }
  }
  
  public boolean isShowQuincunx() {
    return showQuincunx;
  }

  public void setShowQuincunx(boolean showQuincunx) {
    if (this.showQuincunx != showQuincunx) {
      this.showQuincunx = showQuincunx;
      radixSettings = null;
    }
  }

  public boolean isShowQuintileSeptile() {
    return showQuintileSeptile;
  }

  public void setShowQuintileSeptile(boolean showQuintileSeptile) {
    if (this.showQuintileSeptile != showQuintileSeptile) {
      this.showQuintileSeptile = showQuintileSeptile;
      radixSettings = null;
    }
  }
  
  public boolean isShowBiTriQuintileSeptile() {
    return showBiTriQuintileSeptile;
  }

  public void setShowBiTriQuintileSeptile(boolean showBiTriQuintileSeptile) {
    if (this.showBiTriQuintileSeptile != showBiTriQuintileSeptile) {
      this.showBiTriQuintileSeptile = showBiTriQuintileSeptile;
      radixSettings = null;
    }
  }
  
  public HouseSystem getHouseSystem() {
    return houseSystem;
  }

  /**
   * A null argument is ignored and leaves both the house system and the cached snapshot as they
   * were; a non-null one clears the cache even if it equals the current value.
   */
  public void setHouseSystem(HouseSystem houseSystem) {
    if (houseSystem != null) {
      this.houseSystem = houseSystem;
      radixSettings = null;
    }
  }

  public Ayanamsa getAyanamsa() {
    return ayanamsa;
  }

  public void setAyanamsa(Ayanamsa ayanamsa) {
    if (ayanamsa != null) {
      this.ayanamsa = ayanamsa;
      radixSettings = null;
    }
  }

  public ParsFortunaFormula getParsFortunaFormula() {
    return parsFortunaFormula;
  }

  public void setParsFortunaFormula(ParsFortunaFormula parsFortunaFormula) {
    if (parsFortunaFormula != null) {
      this.parsFortunaFormula = parsFortunaFormula;
      radixSettings = null;
    }
  }

  public NorthNodeFormula getNorthNodeFormula() {
    return northNodeFormula;
  }

  public void setNorthNodeFormula(NorthNodeFormula northNodeFormula) {
    if (northNodeFormula != null) {
      this.northNodeFormula = northNodeFormula;
      radixSettings = null;
    }
  }

  // Half the number of counted bodies: a base of seven plus each enabled outer body.
  private int calculatePlanetMajorityCount() {
    // Seven is the fixed base; each enabled body tested below adds one to it.
    int planetMajorityCount = 7;
    if (showUranus) {
      planetMajorityCount += 1;
    }
    if (showNeptune) {
      planetMajorityCount += 1;
    }
    if (showPluto) {
      planetMajorityCount += 1;
    }
    if (showCeres) {
      planetMajorityCount += 1;
    }
    if (showEris) {
      planetMajorityCount += 1;
    }
    if (showHaumea) {
      planetMajorityCount += 1;
    }
    if (showMakemake) {
      planetMajorityCount += 1;
    }
    if (showVulcan) {
      planetMajorityCount += 1;
    }
    // Integer division truncates: the defaults enable seven counted bodies, so (7 + 7) / 2 = 7;
    // adding Vulcan gives 15 / 2 = 7 as well, and with all eight off the result is 7 / 2 = 3.
    planetMajorityCount /= 2;
    return planetMajorityCount;
  }

  /**
   * Restores every field to its default and is also what the constructor runs, so a new document
   * and a reset one start in the same state.
   */
  public void reset() {
    displayPlanetSet.clear();
    // The default set is Planet.ESOTERIC_PLANETS_AND_EXTRAS minus Vulcan and DeeDee, whose flags
    // are reset to false below.
    displayPlanetSet.addAll(DISPLAY_PLANET_SET);
    displayPlanetSet.remove(Planet.VULCAN);
    displayPlanetSet.remove(Planet.DEEDEE);
    showHouse = true;
    showAxis = true;
    splitSignConjunctions = false;
    signAspects = false;
    rayAspects = false;
    twoSignRayTrianglesEnabled = false;
    showAspect = true;
    showStationaryPosition = false;
    showUranus = true;
    showNeptune = true;
    showPluto = true;
    showCeres = true;
    showEris = true;
    showHaumea = true;
    showMakemake = true;
    showQuaoar = false;
    showSedna = false;
    showOrcus = false;
    showGonggong = false;
    showVaruna = false;
    showChiron = false;
    showDeeDee = false;
    showHygiea = false;
    showAsteroids = false;
    showLilith = false;
    showPriapus = false;
    showPsyche = false;
    showEros = false;
    showVulcan = false;
    showParsFortuna = true;
    showNode = true;
    showQuincunx = false;
    showQuintileSeptile = false;
    showBiTriQuintileSeptile = false;
    heliocentricVulcan = false;
    houseSystem = HouseSystem.PLACIDUS;
    ayanamsa = Ayanamsa.TROPICAL;
    parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
    northNodeFormula = NorthNodeFormula.MEAN;
    // Cleared last so a get() after reset builds from the defaults.
    radixSettings = null;  
  }

  /**
   * Adds or removes one body without touching its show flag, and clears the cache whether or not
   * membership changed.
   */
  public void setDisplayPlanet(Planet planet, boolean add) {
    if (add) {
      displayPlanetSet.add(planet);
    } else {
      displayPlanetSet.remove(planet);
    }
    radixSettings = null;
  }

  /**
   * Prints to standard output, prefixed with the runtime class name; format and args follow
   * String.format, which throws on a format that does not match its arguments.
   */
  protected void out(String format, Object... args) {
    System.out.println(getClass().getName() + ": " + String.format(format, args));
  }
}
