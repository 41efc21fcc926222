/*
 * Keeps the editable, mutable form of the style switches and hands out immutable StyleSettings
 * snapshots built from them. Every method is synchronized on the document, and get() caches the
 * snapshot it builds. Any call that may change a field drops that cache, so the next get()
 * rebuilds from current values. A setter passed the value already held keeps the cache, so
 * repeated get() calls return the same instance until something really changes.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;

public class StyleSettingsDocument {

  private boolean centerGravity;
  private boolean nonPlanetAspectsEnabled;
  private boolean parsFortunaPlanetEnabled;
  private boolean houseNumberEnabled;
  private RulerLevel houseNumberLevel;
  private boolean horoscopeBorderEnabled;
  private boolean ceresTransitEnabled;

  private StyleSettings styleSettings;

  /**
   * Starts from the defaults in reset(), so a new document and its first snapshot reflect those
   * defaults.
   */
  public StyleSettingsDocument() {
    reset();
  }

  public synchronized StyleSettings get() {
    // The snapshot is built at most once per change; callers holding an older snapshot keep its
    // old values, since StyleSettings fields are final.
    if (styleSettings == null) {
      styleSettings = new StyleSettings(
          centerGravity,
          nonPlanetAspectsEnabled,
          parsFortunaPlanetEnabled,
          houseNumberEnabled,
          houseNumberLevel,
          horoscopeBorderEnabled,
          ceresTransitEnabled);
    }
    return styleSettings;
  }

  /**
   * Copies only the seven switches; the dimension fields of StyleSettings are fixed and have no
   * counterpart here. The passed snapshot is not kept as the cache, which is cleared instead.
   */
  public synchronized void set(StyleSettings styleSettings) {
    centerGravity = styleSettings.centerGravity;
    nonPlanetAspectsEnabled = styleSettings.nonPlanetAspectsEnabled;
    parsFortunaPlanetEnabled = styleSettings.parsFortunaPlanetEnabled;
    houseNumberEnabled = styleSettings.houseNumberEnabled;
    houseNumberLevel = styleSettings.houseNumberLevel;
    horoscopeBorderEnabled = styleSettings.horoscopeBorderEnabled;
    ceresTransitEnabled = styleSettings.ceresTransitEnabled;
    this.styleSettings = null;
  }

  /**
   * Its cached snapshot is not taken over, so this document builds its own on the next get().
   */
  public synchronized void set(StyleSettingsDocument styleSettingsDocument) {
    centerGravity = styleSettingsDocument.centerGravity;
    nonPlanetAspectsEnabled = styleSettingsDocument.nonPlanetAspectsEnabled;
    parsFortunaPlanetEnabled = styleSettingsDocument.parsFortunaPlanetEnabled;
    houseNumberEnabled = styleSettingsDocument.houseNumberEnabled;
    houseNumberLevel = styleSettingsDocument.houseNumberLevel;
    horoscopeBorderEnabled = styleSettingsDocument.horoscopeBorderEnabled;
    ceresTransitEnabled = styleSettingsDocument.ceresTransitEnabled;
    this.styleSettings = null;
  }

  /**
   * The new document runs reset() in its constructor, then each switch is overwritten; its cache
   * stays null, so the copy and the original hand out distinct snapshot instances.
   */
  public synchronized StyleSettingsDocument copy() {
    StyleSettingsDocument styleSettings = new StyleSettingsDocument();
    styleSettings.centerGravity = centerGravity;
    styleSettings.nonPlanetAspectsEnabled = nonPlanetAspectsEnabled;
    styleSettings.parsFortunaPlanetEnabled = parsFortunaPlanetEnabled;
    styleSettings.houseNumberEnabled = houseNumberEnabled;
    styleSettings.houseNumberLevel = houseNumberLevel;
    styleSettings.horoscopeBorderEnabled = horoscopeBorderEnabled;
    styleSettings.ceresTransitEnabled = ceresTransitEnabled;
    return styleSettings;
  }

  public synchronized void setCenterGravity(boolean value) {
    // The equality check keeps the cached snapshot when nothing changes, e.g.
    // setCenterGravity(true) on a fresh document leaves get() returning the same object.
    if (value != centerGravity) {
      centerGravity = value;
      styleSettings = null;
    }
  }

  public synchronized void setNonPlanetAspectsEnabled(boolean value) {
    if (value != nonPlanetAspectsEnabled) {
      nonPlanetAspectsEnabled = value;
      styleSettings = null;
    }
  }

  public synchronized void setParsFortunaPlanetEnabled(boolean value) {
    if (value != parsFortunaPlanetEnabled) {
      parsFortunaPlanetEnabled = value;
      styleSettings = null;
    }
  }

  public synchronized void setHouseNumberEnabled(boolean value) {
    if (value != houseNumberEnabled) {
      houseNumberEnabled = value;
      styleSettings = null;
    }
  }

  public synchronized void setHouseNumberLevel(RulerLevel value) {
    // Compared with != like the boolean setters; null may be stored here and is then passed into
    // the next snapshot.
    if (value != houseNumberLevel) {
      houseNumberLevel = value;
      styleSettings = null;
    }
  }

  public synchronized void setHoroscopeBorderEnabled(boolean value) {
    if (value != horoscopeBorderEnabled) {
      horoscopeBorderEnabled = value;
      styleSettings = null;
    }
  }

  public synchronized void setCeresTransitEnabled(boolean value) {
    if (value != ceresTransitEnabled) {
      ceresTransitEnabled = value;
      styleSettings = null;
    }
  }

  public synchronized void reset() {
    // Defaults: centered gravity and house numbers at RulerLevel.PERSONAL on, all other switches
    // off; the cache is cleared even if nothing changed.
    centerGravity = true;
    houseNumberEnabled = true;
    houseNumberLevel = RulerLevel.PERSONAL;
    parsFortunaPlanetEnabled = false;
    nonPlanetAspectsEnabled = false;
    horoscopeBorderEnabled = false;
    ceresTransitEnabled = false;
    styleSettings = null;
  }

}
