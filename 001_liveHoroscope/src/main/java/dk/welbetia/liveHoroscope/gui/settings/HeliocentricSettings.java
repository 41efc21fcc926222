/*
 * Holds an immutable snapshot of which planets the heliocentric view shows, along with fixed
 * colours and a font for drawing it. The planet set is fixed at construction. The colours and font
 * are static, so they are the same for every snapshot.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class HeliocentricSettings {
  // Non configurable settings
  private static final Color   CONJUNCTION_BORDER_COLOR  = new Color(255,110,0,250);
  /**
   * The private constants are published through the public static aliases below.
   */
  private static final Color   CONJUNCTION_INTERIOR_COLOR  = new Color(255,255,0, 50);
  private static final Color   NOASPECT_BORDER_COLOR  = new Color(200,80,80,250);
  private static final Color   NOASPECT_INTERIOR_COLOR  = new Color(253,223,223, 50);
  private static final Color   DIRECT_COLOR           = new Color(255,156,0,250);
  private static final Color   RETROGRADE_COLOR       = new Color(255,180,0,250);
  private static final Color   TRANSIT_COLOR          = new Color(150, 100,  0);
  private static final Color   TRANSIT_RETROGRADE_COLOR = new Color(190,140, 0);
  private static final Color   POSITION_TEXT_COLOR    = new Color(  0,  0, 0,250); 
  private static final Font    POSITION_TEXT_FONT     = new Font("SansSerif",Font.BOLD,7);

  // List of planets to be displayed
  public final Set<Planet> displayPlanetSet;

  
  /**
   * Public aliases of the private constants; every one is final, so drawing code can read them but
   * cannot change them.
   */
  public final static Color conjunctionBorderColor = CONJUNCTION_BORDER_COLOR;
  public final static Color conjunctionInteriorColor = CONJUNCTION_INTERIOR_COLOR;
  public final static Color noAspectBorderColor = NOASPECT_BORDER_COLOR;
  public final static Color noAspectInteriorColor = NOASPECT_INTERIOR_COLOR;
  public final static Color directColor           = DIRECT_COLOR;
  public final static Color retrogradeColor       = RETROGRADE_COLOR;
  public final static Color helioTransitDirectColor  = TRANSIT_COLOR;
  public final static Color helioTransitRetrogradeColor = TRANSIT_RETROGRADE_COLOR;
  public final static Color positionTextColor     = POSITION_TEXT_COLOR;
   
  public final static Font positionTextFont = POSITION_TEXT_FONT;


  /**
   * Copies the set into an EnumSet and wraps it read-only, so later changes to the caller's set do
   * not reach this snapshot. An empty input is accepted when it is itself an EnumSet, as
   * HeliocentricSettingsDocument passes.
   */
  public HeliocentricSettings(Set<Planet> displayPlanetSet) {
    this.displayPlanetSet = Collections.unmodifiableSet(EnumSet.copyOf(displayPlanetSet));
  }
  
  /**
   * Membership test against the snapshot's set; it returns false for any planet that was not in
   * the set at construction.
   */
  public boolean isDisplayPlanet(Planet planet){
    return displayPlanetSet.contains(planet);
  }
}
