/*
 * Holds the editable heliocentric display settings and hands out read-only HeliocentricSettings
 * snapshots. The state has two parts: a mutable set of planets, and one boolean flag per planet or
 * planet group. The per-planet setters keep the flag and the set in step. Every mutator clears the
 * cached snapshot, so the next get builds a fresh one from the current set.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.EnumSet;
import java.util.Set;

public class HeliocentricSettingsDocument {
  /**
   * Created once in the constructor and only cleared and refilled after that. Snapshots copy it,
   * so they never share it.
   */
  private final Set<Planet> displayPlanetSet;
  /**
   * The show flags are kept beside the set for the getters. Only the per-flag setters change both
   * together.
   */
  private boolean showUranus;
  private boolean showNeptune;
  private boolean showPluto;
  private boolean showCeres;
  private boolean showEris;
  private boolean showHaumea;
  private boolean showMakemake;

  private boolean showMoon;
  private boolean showQuaoar;
  private boolean showSedna;
  private boolean showOrcus;
  private boolean showGonggong;
  private boolean showVaruna;

  private boolean showChiron;
  /**
   * Stands for three planets: PALLAS, JUNO and VESTA.
   */
  private boolean showAsteroids;
  private boolean showDeeDee;
  private boolean showHygiea;
  
 /**
  * Cached snapshot. It is null until get builds it, and set back to null by every change.
  */
 private HeliocentricSettings heliocentricSettings;

  /**
   * The false values assigned here are overwritten by reset, which also sets showHygiea.
   */
  public HeliocentricSettingsDocument() {
    showUranus = false;
    showNeptune = false;
    showPluto = false;
    showCeres = false;
    showEris = false;
    showHaumea = false;
    showMakemake = false;
    
    showMoon = false;
    showQuaoar = false;
    showSedna = false;
    showOrcus = false;
    showGonggong = false;
    showVaruna = false;
    
    showChiron = false;
    showAsteroids = false;
    showDeeDee = false;

    // Must be assigned before reset, because reset clears this set and then fills it.
    displayPlanetSet = EnumSet.noneOf(Planet.class);
    reset();
  }

  /**
   * Builds a snapshot only when the cache is empty. Repeated calls return the same instance until
   * a setter, set or reset clears the cache.
   */
  public HeliocentricSettings get() {
    if (heliocentricSettings == null) {
      heliocentricSettings = new HeliocentricSettings(displayPlanetSet);
    }
    return heliocentricSettings;
  }

  /**
   * Derives every flag from membership in the snapshot's set. showAsteroids follows PALLAS alone,
   * so a set holding only JUNO and VESTA yields false.
   */
  public synchronized void set(HeliocentricSettings heliocentricSettings) {
    showUranus = heliocentricSettings.displayPlanetSet.contains(Planet.URANUS);
    showNeptune = heliocentricSettings.displayPlanetSet.contains(Planet.NEPTUNE);
    showPluto = heliocentricSettings.displayPlanetSet.contains(Planet.PLUTO);
    
    showCeres   = heliocentricSettings.displayPlanetSet.contains(Planet.CERES);
    showEris   = heliocentricSettings.displayPlanetSet.contains(Planet.ERIS);
    showHaumea   = heliocentricSettings.displayPlanetSet.contains(Planet.HAUMEA);
    showMakemake   = heliocentricSettings.displayPlanetSet.contains(Planet.MAKEMAKE);
    
    showMoon   = heliocentricSettings.displayPlanetSet.contains(Planet.MOON);
    showQuaoar   = heliocentricSettings.displayPlanetSet.contains(Planet.QUAOAR);
    showSedna   = heliocentricSettings.displayPlanetSet.contains(Planet.SEDNA);
    showOrcus   = heliocentricSettings.displayPlanetSet.contains(Planet.ORCUS);
    showGonggong   = heliocentricSettings.displayPlanetSet.contains(Planet.GONGGONG);
    showVaruna   = heliocentricSettings.displayPlanetSet.contains(Planet.VARUNA);

    showChiron   = heliocentricSettings.displayPlanetSet.contains(Planet.CHIRON);
    showAsteroids   = heliocentricSettings.displayPlanetSet.contains(Planet.PALLAS);
    showDeeDee   = heliocentricSettings.displayPlanetSet.contains(Planet.DEEDEE);
    showHygiea   = heliocentricSettings.displayPlanetSet.contains(Planet.HYGIEA);

    // Refills the existing set object in place, because the field is final and cannot be replaced.
    displayPlanetSet.clear();
    displayPlanetSet.addAll(heliocentricSettings.displayPlanetSet);
    this.heliocentricSettings = null;
  }

  /**
   * Copies the other document's flags and planet set but not its cached snapshot. This document's
   * cache is cleared instead.
   */
  public synchronized void set(HeliocentricSettingsDocument heliocentricSettingsDocument) {
    showUranus = heliocentricSettingsDocument.showUranus;
    showNeptune = heliocentricSettingsDocument.showNeptune;
    showPluto = heliocentricSettingsDocument.showPluto;
    showCeres   = heliocentricSettingsDocument.showCeres;
    showEris   = heliocentricSettingsDocument.showEris;
    showHaumea   = heliocentricSettingsDocument.showHaumea;
    showMakemake   = heliocentricSettingsDocument.showMakemake;
    
    showMoon   = heliocentricSettingsDocument.showMoon;
    showQuaoar   = heliocentricSettingsDocument.showQuaoar;
    showSedna   = heliocentricSettingsDocument.showSedna;
    showOrcus   = heliocentricSettingsDocument.showOrcus;
    showGonggong   = heliocentricSettingsDocument.showGonggong;
    showVaruna   = heliocentricSettingsDocument.showVaruna;
    
    showChiron   = heliocentricSettingsDocument.showChiron;
    showAsteroids   = heliocentricSettingsDocument.showAsteroids;
    showDeeDee   = heliocentricSettingsDocument.showDeeDee;
    showHygiea   = heliocentricSettingsDocument.showHygiea;

    displayPlanetSet.clear();
    displayPlanetSet.addAll(heliocentricSettingsDocument.displayPlanetSet);
    this.heliocentricSettings = null;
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
   * Does nothing when the flag already has the value, even if the set disagrees. For example,
   * after setDisplayPlanet(URANUS, false), a call to setShowUranus(true) leaves URANUS out of the
   * set.
   */
  public void setShowUranus(boolean showUranus) {
    if (this.showUranus != showUranus) {
      this.showUranus = showUranus;
      heliocentricSettings = null;
      if (showUranus) {
        displayPlanetSet.add(Planet.URANUS);
      } else {
        displayPlanetSet.remove(Planet.URANUS);
      }
    }
  }

  public void setShowNeptune(boolean showNeptune) {
    if (this.showNeptune != showNeptune) {
      this.showNeptune = showNeptune;
      heliocentricSettings = null;
      if (showNeptune) {
        displayPlanetSet.add(Planet.NEPTUNE);
      } else {
        displayPlanetSet.remove(Planet.NEPTUNE);
      }
    }
  }

  public void setShowPluto(boolean showPluto) {
    if (this.showPluto != showPluto) {
      this.showPluto = showPluto;
      heliocentricSettings = null;
      if (showPluto) {
        displayPlanetSet.add(Planet.PLUTO);
      } else {
        displayPlanetSet.remove(Planet.PLUTO);
      }
    }
  }
  
  public boolean isShowCeres() {
    return showCeres;
  }

  public void setShowCeres(boolean showCeres) {
    if (this.showCeres != showCeres) {
      this.showCeres = showCeres;
      heliocentricSettings = null;
      if (showCeres) {
        displayPlanetSet.add(Planet.CERES);
      } else {
        displayPlanetSet.remove(Planet.CERES);
      }
    }
  }

  public boolean isShowEris() {
    return showEris;
  }

  public void setShowEris(boolean showEris) {
    if (this.showEris != showEris) {
      this.showEris = showEris;
      heliocentricSettings = null;
      if (showEris) {
        displayPlanetSet.add(Planet.ERIS);
      } else {
        displayPlanetSet.remove(Planet.ERIS);
      }
    }
  }

  public boolean isShowHaumea() {
    return showHaumea;
  }

  public void setShowHaumea(boolean showHaumea) {
    if (this.showHaumea != showHaumea) {
      this.showHaumea = showHaumea;
      heliocentricSettings = null;
      if (showHaumea) {
        displayPlanetSet.add(Planet.HAUMEA);
      } else {
        displayPlanetSet.remove(Planet.HAUMEA);
      }
    }
  }

  public boolean isShowMakemake() {
    return showMakemake;
  }

  public void setShowMakemake(boolean showMakemake) {
    if (this.showMakemake != showMakemake) {
      this.showMakemake = showMakemake;
      heliocentricSettings = null;
      if (showMakemake) {
        displayPlanetSet.add(Planet.MAKEMAKE);
      } else {
        displayPlanetSet.remove(Planet.MAKEMAKE);
      }
    }
  }
  
  public boolean isShowMoon() {
    return showMoon;
  }

  public void setShowMoon(boolean showMoon) {
    if (this.showMoon != showMoon) {
      this.showMoon = showMoon;
      heliocentricSettings = null;
      if (showMoon) {
        displayPlanetSet.add(Planet.MOON);
      } else {
        displayPlanetSet.remove(Planet.MOON);
      }
    }
  }
  public boolean isShowQuaoar() {
    return showQuaoar;
  }

  public void setShowQuaoar(boolean showQuaoar) {
    if (this.showQuaoar != showQuaoar) {
      this.showQuaoar = showQuaoar;
      heliocentricSettings = null;
      if (showQuaoar) {
        displayPlanetSet.add(Planet.QUAOAR);
      } else {
        displayPlanetSet.remove(Planet.QUAOAR);
      }
    }
  }
  
  public boolean isShowSedna() {
    return showSedna;
  }

  public void setShowSedna(boolean showSedna) {
    if (this.showSedna != showSedna) {
      this.showSedna = showSedna;
      heliocentricSettings = null;
      if (showSedna) {
        displayPlanetSet.add(Planet.SEDNA);
      } else {
        displayPlanetSet.remove(Planet.SEDNA);
      }
    }
  }
  
  public boolean isShowOrcus() {
    return showOrcus;
  }

  public void setShowOrcus(boolean showOrcus) {
    if (this.showOrcus != showOrcus) {
      this.showOrcus = showOrcus;
      heliocentricSettings = null;
      if (showOrcus) {
        displayPlanetSet.add(Planet.ORCUS);
      } else {
        displayPlanetSet.remove(Planet.ORCUS);
      }
    }
  }

  public boolean isShowGonggong() {
    return showGonggong;
  }

  public void setShowGonggong(boolean showGonggong) {
    if (this.showGonggong != showGonggong) {
      this.showGonggong = showGonggong;
      heliocentricSettings = null;
      if (showGonggong) {
        displayPlanetSet.add(Planet.GONGGONG);
      } else {
        displayPlanetSet.remove(Planet.GONGGONG);
      }
    }
  }
  
  public boolean isShowVaruna() {
    return showVaruna;
  }

  public void setShowVaruna(boolean showVaruna) {
    if (this.showVaruna != showVaruna) {
      this.showVaruna = showVaruna;
      heliocentricSettings = null;
      if (showVaruna) {
        displayPlanetSet.add(Planet.VARUNA);
      } else {
        displayPlanetSet.remove(Planet.VARUNA);
      }
    }
  }
  
  public boolean isShowChiron() {
    return showChiron;
  }

  public void setShowChiron(boolean showChiron) {
    if (this.showChiron != showChiron) {
      this.showChiron = showChiron;
      heliocentricSettings = null;
      if (showChiron) {
        displayPlanetSet.add(Planet.CHIRON);
      } else {
        displayPlanetSet.remove(Planet.CHIRON);
      }
    }
  }

  public boolean isShowAsteroids() {
    return showAsteroids;
  }

  /**
   * One flag adds or removes all three of PALLAS, JUNO and VESTA together.
   */
  public void setShowAsteroids(boolean showAsteroids) {
    if (this.showAsteroids != showAsteroids) {
      this.showAsteroids = showAsteroids;
      heliocentricSettings = null;
      if (showAsteroids) {
        displayPlanetSet.add(Planet.PALLAS);
        displayPlanetSet.add(Planet.JUNO);
        displayPlanetSet.add(Planet.VESTA);
      } else {
        displayPlanetSet.remove(Planet.PALLAS);
        displayPlanetSet.remove(Planet.JUNO);
        displayPlanetSet.remove(Planet.VESTA);
      }
    }
  }
  
 public boolean isShowDeeDee() {
    return showDeeDee;
  }

  public void setShowDeeDee(boolean showDeeDee) {
    if (this.showDeeDee != showDeeDee) {
      this.showDeeDee = showDeeDee;
      heliocentricSettings = null;
      if (showDeeDee) {
        displayPlanetSet.add(Planet.DEEDEE);
      } else {
        displayPlanetSet.remove(Planet.DEEDEE);
      }
    }
  }

  public boolean isShowHygiea() {
    return showHygiea;
  }

  public void setShowHygiea(boolean showHygiea) {
    if (this.showHygiea != showHygiea) {
      this.showHygiea = showHygiea;
      heliocentricSettings = null;
      if (showHygiea) {
        displayPlanetSet.add(Planet.HYGIEA);
      } else {
        displayPlanetSet.remove(Planet.HYGIEA);
      }
    }
  }
  
 public boolean isDisplayPlanet(Planet planet){
    return displayPlanetSet.contains(planet);
  }
  

  /**
   * Changes only the set, never a show flag, and clears the cache even when the set was already in
   * the requested state.
   */
  public void setDisplayPlanet(Planet planet, boolean display){
    if(display)
      displayPlanetSet.add(planet);
    else
      displayPlanetSet.remove(planet);
    heliocentricSettings = null;
  }
  
  
  /**
   * The default set starts from Planet.ESOTERIC_PLANETS, drops DEEDEE, SUN and MOON, and adds
   * EARTH. The flags are then assigned fixed defaults independently of that set.
   */
  public void reset() {
    displayPlanetSet.clear();   
    displayPlanetSet.addAll(Planet.ESOTERIC_PLANETS);
    displayPlanetSet.remove(Planet.DEEDEE);
    displayPlanetSet.add(Planet.EARTH);
    displayPlanetSet.remove(Planet.SUN);
    displayPlanetSet.remove(Planet.MOON);
    
    showUranus = true;
    showNeptune = true;
    showPluto = true;
    showCeres = true;
    showEris = true;
    showHaumea = true;
    showMakemake = true;
    
    showMoon = false;
    showQuaoar = false;
    showSedna = false;
    showOrcus = false;
    showGonggong = false;
    showVaruna = false;
    
    showChiron = false;
    showAsteroids = false;
    showDeeDee = false;
    showHygiea = false;
    
    // Clears the cache so the next get reflects the defaults.
    heliocentricSettings = null;
  }
}
