/*
 * Keeps the editable options for the progressed chart: a set of bodies to draw, one flag per body
 * or group, a heliocentric flag and the progression kind. Each setter updates its flag, adds or
 * removes the matching planets in the set, and clears the cached SecondarySettings. get() then
 * rebuilds that object from the set, heliocentricVulcan and secondaryKind on its next call.
 * PARS_FORTUNA and CERES each depend on a pair of flags, so their membership is decided jointly.
 * The two set methods and copy move state between instances and never carry a cache across.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import static dk.welbetia.liveHoroscope.astro.calc.Planet.*;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;

import java.util.EnumSet;
import java.util.Set;

public class SecondarySettingsDocument {
  
  /**
   * Set of bodies actually drawn and the only display input that reaches SecondarySettings, so
   * each show flag's setter must mirror its change here; EnumSet keeps it in Planet declaration
   * order.
   */
  private final Set<Planet> displayPlanetSet = EnumSet.noneOf(Planet.class);
  /**
   * showHouse and showAspect are not passed to SecondarySettings; showHouse matters only through
   * its gating of PARS_FORTUNA in the set.
   */
  private boolean showHouse = true;
  private boolean showAspect = true;
  /**
   * While true, CERES is kept out of the set even if showCeres is true.
   */
  private boolean ceresTransitEnabled = false;
  private boolean showCeres = true;
  /**
   * Stands for the group PALLAS, JUNO and VESTA, which are toggled together.
   */
  private boolean showAsteroids = false;
  private boolean showPsyche = false;
  private boolean showEros = false;
  private boolean showVulcan = false;
  private boolean showHygiea = false;
  private boolean showParsFortuna = true;
  private boolean heliocentricVulcan = false;
  private SecondaryKind secondaryKind = SecondaryKind.NAIBOD;

  /**
   * Cached result of get(); null means it must be rebuilt, and every change to a field that get()
   * reads sets it back to null.
   */
  private SecondarySettings secondarySettings;
  
  public SecondarySettingsDocument() {
    // Starts from the reset() defaults, which equal the field initializers.
    reset();
  }
  
  //-------------------------------------------------------------- SECONDARY SETTINGS OBJECT
  
  public SecondarySettings get() {
    // Built lazily and reused until a setter nulls it, so repeated calls between changes return
    // the same object.
    if (secondarySettings == null) {
      secondarySettings = new SecondarySettings(displayPlanetSet, heliocentricVulcan, secondaryKind);
    }
    return secondarySettings;
  }
  public synchronized void set(SecondarySettings secondarySettings) {
    // Rebuilds the flags from membership in the given planet set. The asteroid flag is read from
    // PALLAS alone, so a set holding JUNO but not PALLAS yields showAsteroids false. showHouse,
    // showAspect and ceresTransitEnabled are absent from SecondarySettings and stay unchanged.
    this.showCeres = secondarySettings.displayPlanetSet.contains(CERES);
    this.showAsteroids = secondarySettings.displayPlanetSet.contains(PALLAS);
    this.showPsyche = secondarySettings.displayPlanetSet.contains(PSYCHE);
    this.showEros = secondarySettings.displayPlanetSet.contains(EROS);
    this.showVulcan = secondarySettings.displayPlanetSet.contains(VULCAN);
    this.showHygiea = secondarySettings.displayPlanetSet.contains(HYGIEA);
    this.showParsFortuna = secondarySettings.displayPlanetSet.contains(PARS_FORTUNA);
    this.heliocentricVulcan = secondarySettings.heliocentricVulcan;
    this.secondaryKind = secondarySettings.secondaryKind;
    // Clearing before addAll keeps planets missing from the source from lingering here.
    this.displayPlanetSet.clear();
    this.displayPlanetSet.addAll(secondarySettings.displayPlanetSet);
    this.secondarySettings = null;
  }
  public synchronized void set(SecondarySettingsDocument secondarySettingsDocument) {
    // Copies every option, including the flags SecondarySettings lacks, but not the other
    // document's cache; this one's cache is reset below.
    this.ceresTransitEnabled    = secondarySettingsDocument.ceresTransitEnabled;
    this.showCeres              = secondarySettingsDocument.showCeres;
    this.showAsteroids          = secondarySettingsDocument.showAsteroids;
    this.showPsyche             = secondarySettingsDocument.showPsyche;
    this.showEros               = secondarySettingsDocument.showEros;
    this.showVulcan             = secondarySettingsDocument.showVulcan;
    this.showHygiea             = secondarySettingsDocument.showHygiea;
    this.showParsFortuna        = secondarySettingsDocument.showParsFortuna;
    this.showHouse              = secondarySettingsDocument.showHouse;
    this.showAspect             = secondarySettingsDocument.showAspect;
    this.heliocentricVulcan     = secondarySettingsDocument.heliocentricVulcan;
    this.secondaryKind          = secondarySettingsDocument.getProgression();
    this.displayPlanetSet.clear();
    this.displayPlanetSet.addAll(secondarySettingsDocument.displayPlanetSet);
    this.secondarySettings = null;
  }
  public SecondarySettingsDocument copy() {
    // The new instance starts from reset() defaults and is overwritten field by field; its cache
    // stays null, so its first get() builds its own SecondarySettings.
    SecondarySettingsDocument settings = new SecondarySettingsDocument();
    settings.displayPlanetSet.clear();
    settings.displayPlanetSet.addAll(this.displayPlanetSet);
    settings.ceresTransitEnabled = this.ceresTransitEnabled;
    settings.showCeres        = this.showCeres;
    settings.showAsteroids    = this.showAsteroids;
    settings.showPsyche       = this.showPsyche;
    settings.showEros         = this.showEros;
    settings.showVulcan       = this.showVulcan;
    settings.showHygiea       = this.showHygiea;
    settings.showParsFortuna  = this.showParsFortuna;
    settings.showHouse        = this.showHouse;
    settings.showAspect       = this.showAspect;
    settings.heliocentricVulcan = this.heliocentricVulcan;
    settings.secondaryKind         = this.secondaryKind;
    return settings;
  }
  
  //-------------------------------------------------------------- WRAPPER METHODS
  
  public void setDisplayPlanet(Planet planet, boolean display) {
    // Edits the set directly without touching any show flag, so a later flag toggle can undo this;
    // the cache is cleared even when the set did not change.
    if (display) displayPlanetSet.add(planet); else displayPlanetSet.remove(planet);
    secondarySettings = null;
  }
  public void setShowHouse(boolean showHouse) {
    // Acts only on a real change, so passing the current value keeps the cache.
    if (showHouse != this.showHouse) {
      this.showHouse = showHouse;
      // PARS_FORTUNA is present only when both houses and pars fortuna are on. With
      // showParsFortuna true, showHouse going from false to true adds it; showHouse going to false
      // removes it whatever showParsFortuna is.
      if (showHouse && this.showParsFortuna) this.displayPlanetSet.add(PARS_FORTUNA);
      else this.displayPlanetSet.remove(PARS_FORTUNA);
      secondarySettings = null;
    }
  }
  public boolean isShowAspect() {
    return showAspect;
  }
  public void setShowAspect(boolean showAspect) {
    if (showAspect != this.showAspect) {
      this.showAspect = showAspect;
      secondarySettings = null;
    }
  }
  public void setCeresTransitEnabled(boolean ceresTransitEnabled) {
    if (this.ceresTransitEnabled != ceresTransitEnabled) {
      this.ceresTransitEnabled = ceresTransitEnabled;
      this.secondarySettings = null;

      // Enabling the transit removes CERES; disabling it restores CERES only if showCeres is true,
      // so the set ends as if the transit had never been on.
      if (ceresTransitEnabled) displayPlanetSet.remove(CERES);
      else if (showCeres) displayPlanetSet.add(CERES);
    }
  }
  public boolean isShowCeres() {
    return showCeres;
  }
  public void setShowCeres(boolean showCeres) {
    if (this.showCeres != showCeres) {
      this.showCeres = showCeres;
      this.secondarySettings = null;

      if (showCeres) {
        // Adding CERES is held back while the Ceres transit is enabled, but turning the flag off
        // always removes it.
        if (!ceresTransitEnabled) displayPlanetSet.add(CERES);
      } else displayPlanetSet.remove(CERES);
    }
  }
  public boolean isShowAsteroids() {
    return showAsteroids;
  }
  public void setShowAsteroids(boolean showAsteroids) {
    if (this.showAsteroids != showAsteroids) {
      this.showAsteroids = showAsteroids;
      this.secondarySettings = null;

      // The three asteroids move as one group; set(SecondarySettings) infers this flag from PALLAS
      // only.
      if (showAsteroids) {
        displayPlanetSet.add(PALLAS);
        displayPlanetSet.add(JUNO);
        displayPlanetSet.add(VESTA);
      } else {
        displayPlanetSet.remove(PALLAS);
        displayPlanetSet.remove(JUNO);
        displayPlanetSet.remove(VESTA);
      }
    }
  }
  public boolean isShowPsyche() {
    return showPsyche;
  }
  public void setShowPsyche(boolean showPsyche) {
    if (this.showPsyche != showPsyche) {
      this.showPsyche = showPsyche;
      this.secondarySettings = null;
      
      if (showPsyche) {
        displayPlanetSet.add(PSYCHE);
      } else {
        displayPlanetSet.remove(PSYCHE);
      }
    }
  }
  public boolean isShowEros() {
    return showEros;
  }
  public void setShowEros(boolean showEros) {
    if (this.showEros != showEros) {
      this.showEros = showEros;
      this.secondarySettings = null;
      
      if (showEros) {
        displayPlanetSet.add(EROS);
      } else {
        displayPlanetSet.remove(EROS);
      }
    }
  }
  public boolean isShowVulcan() {
    return showVulcan;
  }
  public void setShowVulcan(boolean showVulcan) {
    if (this.showVulcan != showVulcan) {
      this.showVulcan = showVulcan;
      this.secondarySettings = null;
      
      if (showVulcan) {
        displayPlanetSet.add(VULCAN);
      } else {
        displayPlanetSet.remove(VULCAN);
      }
    }
  }
  public boolean isShowHygiea() {
    return showHygiea;
  }
  public void setShowHygiea(boolean showHygiea) {
    if (this.showHygiea != showHygiea) {
      this.showHygiea = showHygiea;
      this.secondarySettings = null;

      if (showHygiea) {
        displayPlanetSet.add(HYGIEA);
      } else {
        displayPlanetSet.remove(HYGIEA);
      }
    }
  }
  public boolean isHeliocentricVulcan() {
    return heliocentricVulcan;
  }
  public void setHeliocentricVulcan(boolean heliocentricVulcan) {
    if (this.heliocentricVulcan != heliocentricVulcan) {
      this.heliocentricVulcan = heliocentricVulcan;
      this.secondarySettings = null;
    }
  }
  public boolean isShowParsFortuna() {
    return showParsFortuna;
  }
  public void setShowParsFortuna(boolean showParsFortuna) {
    if (this.showParsFortuna != showParsFortuna) {
      this.showParsFortuna = showParsFortuna;
      this.secondarySettings = null;
      
      // Same two-flag rule as setShowHouse: PARS_FORTUNA needs both showParsFortuna and showHouse.
      if (showParsFortuna && showHouse) this.displayPlanetSet.add(PARS_FORTUNA);
      else this.displayPlanetSet.remove(PARS_FORTUNA);
    }
  }
  public SecondaryKind getProgression() {
    return secondaryKind;
  }
  public void setProgression(SecondaryKind secondaryKind) {
    // A null kind is ignored and the current kind stays.
    if (secondaryKind != null && secondaryKind != this.secondaryKind) {
      this.secondaryKind = secondaryKind;
      this.secondarySettings = null;
    }
  }
  public void reset() {
    // The set becomes INNER_PLANETS plus PARS_FORTUNA, AC and MC, and the flags take the same
    // values as the field initializers.
    displayPlanetSet.clear();
    displayPlanetSet.addAll(INNER_PLANETS);
    displayPlanetSet.add(PARS_FORTUNA);
    displayPlanetSet.add(AC);
    displayPlanetSet.add(MC);
    
    this.showAspect           = true;
    this.showPsyche           = false;
    this.showEros             = false;
    this.showVulcan           = false;
    this.showHygiea           = false;
    this.showHouse            = true;
    this.showParsFortuna      = true;
    this.ceresTransitEnabled  = false;
    this.showCeres            = true;
    this.showAsteroids        = false;
    this.heliocentricVulcan   = false;
    this.secondaryKind             = SecondaryKind.NAIBOD;

    this.secondarySettings = null;
  }

  public void out(String format, Object... args) {
    // String.format throws IllegalFormatException if the arguments do not match the format; the
    // output goes to standard out prefixed with the runtime class name.
    String message = String.format(format, args);
    System.out.println(getClass().getName() + ": " + message);
  }
}
