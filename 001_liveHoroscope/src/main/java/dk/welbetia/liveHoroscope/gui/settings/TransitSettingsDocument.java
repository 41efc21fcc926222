/*
 * Holds the user's choice of which bodies a transit display shows, as a set of Planet values plus
 * a matching boolean flag per body. Each setShowX setter flips its flag and adds or removes the
 * matching Planet in that set, so the two normally move together. get() turns the set into a
 * TransitSettings, caches it, and any mutating call clears that cache. The two set overloads copy
 * state in from another source, and reset restores the defaults the constructor starts from.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import static dk.welbetia.liveHoroscope.astro.calc.Planet.*;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public class TransitSettingsDocument {

  /**
   * Copied by set(TransitSettingsDocument) and restored by reset; set(TransitSettings) leaves it
   * untouched.
   */
  private boolean centerGravity = true;
  /**
   * Gates Ceres separately from showCeres: CERES is added to the set only when both this and
   * showCeres are true.
   */
  private boolean ceresTransitEnabled = false;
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
  private boolean showNode = true;
  private boolean showChiron = false;
  private boolean showDeeDee = false;
  private boolean showLilith = false;
  private boolean showPriapus = false;
  /**
   * The set that get() and eachDisplayPlanet read from. It is final and changed only in place. As
   * an EnumSet it rejects a null add with NullPointerException and iterates in Planet declaration
   * order.
   */
  private final Set<Planet> displayPlanetSet = EnumSet.noneOf(Planet.class);

  /**
   * Cached result of get(). Every mutating method sets it to null so the next get() rebuilds it
   * from the current set.
   */
  private TransitSettings transitSettings;

  /**
   * Field initializers leave the set empty, so reset is needed here to fill it with the default
   * bodies.
   */
  public TransitSettingsDocument() {
    reset();
  }

  /**
   * Builds the TransitSettings lazily from the current set and returns the same instance until a
   * mutation clears the cache.
   */
  public TransitSettings get() {
    if (transitSettings == null) {
      transitSettings = new TransitSettings(displayPlanetSet);
    }
    return transitSettings;
  }
  
  /**
   * Derives every show flag from the incoming set and then replaces this set with its contents.
   * centerGravity and ceresTransitEnabled keep their values. showNode follows NORTH_NODE only,
   * while SOUTH_NODE membership comes from the copied set as is.
   */
  public synchronized void set(TransitSettings transitSettings) {
    showUranus = transitSettings.displayPlanetSet.contains(URANUS);
    showNeptune = transitSettings.displayPlanetSet.contains(NEPTUNE);
    showPluto = transitSettings.displayPlanetSet.contains(PLUTO);
    showCeres = transitSettings.displayPlanetSet.contains(CERES);
    showEris = transitSettings.displayPlanetSet.contains(ERIS);
    showHaumea = transitSettings.displayPlanetSet.contains(HAUMEA);
    showMakemake = transitSettings.displayPlanetSet.contains(MAKEMAKE);
    showQuaoar = transitSettings.displayPlanetSet.contains(QUAOAR);
    showSedna = transitSettings.displayPlanetSet.contains(SEDNA);
    showOrcus = transitSettings.displayPlanetSet.contains(ORCUS);
    showGonggong = transitSettings.displayPlanetSet.contains(GONGGONG);
    showVaruna = transitSettings.displayPlanetSet.contains(VARUNA);
    showNode = transitSettings.displayPlanetSet.contains(NORTH_NODE);
    showChiron = transitSettings.displayPlanetSet.contains(CHIRON);
    showDeeDee = transitSettings.displayPlanetSet.contains(DEEDEE);
    showLilith = transitSettings.displayPlanetSet.contains(LILITH);
    showPriapus = transitSettings.displayPlanetSet.contains(PRIAPUS);
    // Clearing before addAll makes the result an exact copy, rather than a union with bodies
    // already present.
    displayPlanetSet.clear();
    displayPlanetSet.addAll(transitSettings.displayPlanetSet);
    this.transitSettings = null;
  }

  /**
   * Copies every flag and the whole set from the other document, so bodies toggled through
   * setDisplayPlanet carry over as well.
   */
  public synchronized void set(TransitSettingsDocument transitSettingsDocument) {
    centerGravity = transitSettingsDocument.centerGravity;
    ceresTransitEnabled = transitSettingsDocument.ceresTransitEnabled;
    showUranus = transitSettingsDocument.showUranus;
    showNeptune = transitSettingsDocument.showNeptune;
    showPluto = transitSettingsDocument.showPluto;
    showCeres = transitSettingsDocument.showCeres;
    showEris = transitSettingsDocument.showEris;
    showHaumea = transitSettingsDocument.showHaumea;
    showMakemake = transitSettingsDocument.showMakemake;
    showQuaoar = transitSettingsDocument.showQuaoar;
    showSedna = transitSettingsDocument.showSedna;
    showOrcus = transitSettingsDocument.showOrcus;
    showGonggong = transitSettingsDocument.showGonggong;
    showVaruna = transitSettingsDocument.showVaruna;
    showNode = transitSettingsDocument.showNode;
    showChiron = transitSettingsDocument.showChiron;
    showDeeDee = transitSettingsDocument.showDeeDee;
    showLilith = transitSettingsDocument.showLilith;
    showPriapus = transitSettingsDocument.showPriapus;
    displayPlanetSet.clear();
    displayPlanetSet.addAll(transitSettingsDocument.displayPlanetSet);
    transitSettings = null;
  }

  /**
   * Returns a view of the live set, not a snapshot. Changes made between creating and iterating it
   * are visible.
   */
  public Iterable<Planet> eachDisplayPlanet() {
    return new Iterable<Planet>() {
      @Override
      public Iterator<Planet> iterator() {
        return displayPlanetSet.iterator();
      }
    };
  }

  public boolean isDisplayPlanet(Planet planet) {
		return displayPlanetSet.contains(planet);
	}

	/**
	 * Edits the set directly and leaves the matching show flag unchanged, so isShowX and
	 * isDisplayPlanet can disagree afterwards.
	 */
	public void setDisplayPlanet(Planet planet, boolean display) {
    if (display) {
      displayPlanetSet.add(planet);
    } else {
      displayPlanetSet.remove(planet);
    }
    transitSettings = null;
	}
  
  public void setCeresTransitEnabled(boolean ceresTransitEnabled) {
    // The change check also means a stale set is not repaired: after setDisplayPlanet(URANUS,
    // false), setShowUranus(true) does nothing because showUranus is still true.
    if (this.ceresTransitEnabled != ceresTransitEnabled) {
      this.ceresTransitEnabled = ceresTransitEnabled;
      transitSettings = null;
      // Turning transit on restores CERES only if showCeres is already true; turning it off
      // removes CERES whatever showCeres is.
      if (ceresTransitEnabled) {
        if (this.showCeres) {
          displayPlanetSet.add(CERES);
        }
      } else {
        displayPlanetSet.remove(CERES);
      } 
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
  
  public void setShowUranus(boolean showUranus) {
    // Same pattern in each setShowX below: act only on a real change, clear the cache, then add or
    // remove the one Planet.
    if (this.showUranus != showUranus) {
      this.showUranus = showUranus;
      transitSettings = null;
      if (showUranus) {
        displayPlanetSet.add(URANUS);
      } else {
        displayPlanetSet.remove(URANUS);
      } 
    }
  }

  public void setShowNeptune(boolean showNeptune) {
    if (this.showNeptune != showNeptune) {
      this.showNeptune = showNeptune;
      transitSettings = null;
      if (showNeptune) {
        displayPlanetSet.add(NEPTUNE);
      } else {
        displayPlanetSet.remove(NEPTUNE);
      } 
    }
  }

  public void setShowPluto(boolean showPluto) {
    if (this.showPluto != showPluto) {
      this.showPluto = showPluto;
      transitSettings = null;
      if (showPluto) {
        displayPlanetSet.add(PLUTO);
      } else {
        displayPlanetSet.remove(PLUTO);
      } 
    }
  }

  public boolean isShowCeres() {
    return showCeres;
  }

  /**
   * Mirrors setCeresTransitEnabled. For example, with ceresTransitEnabled false,
   * setShowCeres(true) only sets the flag, and CERES stays out of the set.
   */
  public void setShowCeres(boolean showCeres) {
    if (this.showCeres != showCeres) {
      this.showCeres = showCeres;
      transitSettings = null;
      if (showCeres) {
        if (ceresTransitEnabled) {
          displayPlanetSet.add(CERES);
        }
      } else {
        displayPlanetSet.remove(CERES);
      } 
    }
  }

  public boolean isShowEris() {
    return showEris;
  }

  public void setShowEris(boolean showEris) {
    if (this.showEris != showEris) {
      this.showEris = showEris;
      transitSettings = null;
      if (showEris) {
        displayPlanetSet.add(ERIS);
      } else {
        displayPlanetSet.remove(ERIS);
      } 
    }
  }

  public boolean isShowHaumea() {
    return showHaumea;
  }

  public void setShowHaumea(boolean showHaumea) {
    if (this.showHaumea != showHaumea) {
      this.showHaumea = showHaumea;
      transitSettings = null;
      if (showHaumea) {
        displayPlanetSet.add(HAUMEA);
      } else {
        displayPlanetSet.remove(HAUMEA);
      } 
    }
  }

  public boolean isShowMakemake() {
    return showMakemake;
  }

  public void setShowMakemake(boolean showMakemake) {
    if (this.showMakemake != showMakemake) {
      this.showMakemake = showMakemake;
      transitSettings = null;
      if (showMakemake) {
        displayPlanetSet.add(MAKEMAKE);
      } else {
        displayPlanetSet.remove(MAKEMAKE);
      } 
    }
  }

  public boolean isShowQuaoar() {
    return showQuaoar;
  }

  public void setShowQuaoar(boolean showQuaoar) {
    if (this.showQuaoar != showQuaoar) {
      this.showQuaoar = showQuaoar;
      transitSettings = null;
      if (showQuaoar) {
        displayPlanetSet.add(QUAOAR);
      } else {
        displayPlanetSet.remove(QUAOAR);
      } 
    }
  }

  public boolean isShowSedna() {
    return showSedna;
  }

  public void setShowSedna(boolean showSedna) {
    if (this.showSedna != showSedna) {
      this.showSedna = showSedna;
      transitSettings = null;
      if (showSedna) {
        displayPlanetSet.add(SEDNA);
      } else {
        displayPlanetSet.remove(SEDNA);
      } 
    }
  }

  public boolean isShowOrcus() {
    return showOrcus;
  }

  public void setShowOrcus(boolean showOrcus) {
    if (this.showOrcus != showOrcus) {
      this.showOrcus = showOrcus;
      transitSettings = null;
      if (showOrcus) {
        displayPlanetSet.add(ORCUS);
      } else {
        displayPlanetSet.remove(ORCUS);
      } 
    }
  }

  public boolean isShowGonggong() {
    return showGonggong;
  }

  public void setShowGonggong(boolean showGonggong) {
    if (this.showGonggong != showGonggong) {
      this.showGonggong = showGonggong;
      transitSettings = null;
      if (showGonggong) {
        displayPlanetSet.add(GONGGONG);
      } else {
        displayPlanetSet.remove(GONGGONG);
      } 
    }
  }

  public boolean isShowVaruna() {
    return showVaruna;
  }

  public void setShowVaruna(boolean showVaruna) {
    if (this.showVaruna != showVaruna) {
      this.showVaruna = showVaruna;
      transitSettings = null;
      if (showVaruna) {
        displayPlanetSet.add(VARUNA);
      } else {
        displayPlanetSet.remove(VARUNA);
      } 
    }
  }

  public boolean isShowNode() {
    return showNode;
  }

  public void setShowNode(boolean showNode) {
    if (this.showNode != showNode) {
      this.showNode = showNode;
      transitSettings = null;
      // One flag controls both lunar nodes, so NORTH_NODE and SOUTH_NODE are added or removed as a
      // pair.
      if (showNode) {
        displayPlanetSet.add(NORTH_NODE);
        displayPlanetSet.add(SOUTH_NODE);
      } else {
        displayPlanetSet.remove(NORTH_NODE);
        displayPlanetSet.remove(SOUTH_NODE);
      }
    }
  }

  public boolean isShowChiron() {
    return showChiron;
  }

  public void setShowChiron(boolean showChiron) {
    if (this.showChiron != showChiron) {
      this.showChiron = showChiron;
      transitSettings = null;
      if (showChiron) {
        displayPlanetSet.add(CHIRON);
      } else {
        displayPlanetSet.remove(CHIRON);
      } 
    }
  }

  public boolean isShowDeeDee() {
    return showDeeDee;
  }

  public void setShowDeeDee(boolean showDeeDee) {
    if (this.showDeeDee != showDeeDee) {
      this.showDeeDee = showDeeDee;
      transitSettings = null;
      if (showDeeDee) {
        displayPlanetSet.add(DEEDEE);
      } else {
        displayPlanetSet.remove(DEEDEE);
      } 
    }
  }

  public boolean isShowLilith() {
    return showLilith;
  }

  public void setShowLilith(boolean showLilith) {
    if (this.showLilith != showLilith) {
      this.showLilith = showLilith;
      transitSettings = null;
      if (showLilith) {
        displayPlanetSet.add(LILITH);
      } else {
        displayPlanetSet.remove(LILITH);
      } 
    }
  }

  public boolean isShowPriapus() {
    return showPriapus;
  }

  public void setShowPriapus(boolean showPriapus) {
    if (this.showPriapus != showPriapus) {
      this.showPriapus = showPriapus;
      transitSettings = null;
      if (showPriapus) {
        displayPlanetSet.add(PRIAPUS);
      } else {
        displayPlanetSet.remove(PRIAPUS);
      } 
    }
  }

  /**
   * Rebuilds the set first and then resets each flag to the same value as its field initializer.
   */
  public void reset() {
    displayPlanetSet.clear();
    // Starts from TRANSIT_PLANETS, removes DEEDEE, and adds the nodes, MAKEMAKE and HAUMEA. An
    // EnumSet ignores re-adding a member, so adds that overlap TRANSIT_PLANETS are harmless.
    displayPlanetSet.addAll(TRANSIT_PLANETS);
    displayPlanetSet.remove(Planet.DEEDEE);
    displayPlanetSet.add(NORTH_NODE);
    displayPlanetSet.add(SOUTH_NODE);
    displayPlanetSet.add(MAKEMAKE);
    displayPlanetSet.add(HAUMEA);
    
    this.centerGravity = true;
    this.ceresTransitEnabled = false;
    this.showUranus = true;
    this.showNeptune = true;
    this.showPluto = true;
    this.showCeres = true;
    this.showEris = true;
    this.showHaumea = true;
    this.showMakemake = true;
    this.showQuaoar = false;
    this.showSedna = false;
    this.showOrcus = false;
    this.showGonggong = false;
    this.showVaruna = false;
    this.showNode = true;
    this.showChiron = false;
    this.showDeeDee = false;
    this.showLilith = false;
    this.showPriapus = false;
    // Clearing the cache last makes the next get() reflect the rebuilt set.
    this.transitSettings = null;
  }

}
