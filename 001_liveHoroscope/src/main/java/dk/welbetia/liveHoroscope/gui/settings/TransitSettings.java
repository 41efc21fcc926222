/*
 * Holds the colors and orbis rules for transit charts and, per instance, the set of planets to
 * display. minimumOrbis orders the planet pair, then asks each rule in list order whether it
 * covers the pair and aspect; the first match gives the orbis and no match gives 0. Both rules
 * allow an orbis of 1.00, one for major and one for other aspect priorities between planets.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority;
import dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisRule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Transit settings for the transit horoscope gui.
 *
 */
public class TransitSettings {
  private final static Color DIRECT_COLOR = new Color(20, 20, 220, 250);
  private final static Color RETROGRADE_COLOR = new Color(75, 75, 150, 250);

  private final static double EXACT_ASPECT_ORBIS = 1.00;

  private final static OrbisRule TRANSIT_MAJOR_RULE = new OrbisRule(
      ObjectKind.PLANET, null,
      AspectPriority.MAJOR_ASPECT, ObjectKind.PLANET,
      EXACT_ASPECT_ORBIS);

  private final static OrbisRule TRANSIT_OTHER_RULE = new OrbisRule(
      ObjectKind.PLANET, null,
      AspectPriority.OTHER_ASPECT, ObjectKind.PLANET,
      EXACT_ASPECT_ORBIS);

  public final static Color directColor = DIRECT_COLOR;
  public final static Color retrogradeColor = RETROGRADE_COLOR;

  /**
   * Filled once in the static block and never exposed, so rule order is fixed: the major rule is
   * tried before the other rule.
   */
  private final static List<OrbisRule> orbisRules;
  static {
    orbisRules = new ArrayList<>();
    orbisRules.add(TRANSIT_MAJOR_RULE);
    orbisRules.add(TRANSIT_OTHER_RULE);
  }

  public static double minimumOrbis(Planet transitPlanet, Planet radixPlanet, AspectKind aspectKind) {
    // Rules are symmetric; always test with the lower-ordinal planet first.
    if (radixPlanet.ordinal() < transitPlanet.ordinal()) {
      // Example: transit ordinal 5 and radix ordinal 2 recurse as (2, 5), where no swap happens,
      // so the recursion is at most one level deep.
      return minimumOrbis(radixPlanet, transitPlanet, aspectKind);
    }
    for (OrbisRule rule : orbisRules) {
      if (rule.testPlanet(transitPlanet, radixPlanet, aspectKind)) {
        return rule.getOrbis();
      }
    }
    // Neither rule matched, so callers receive 0 as the orbis.
    return 0;
  }

  public final Set<Planet> displayPlanetSet;

  public TransitSettings(Set<Planet> displayPlanetSet) {
    super();
    // EnumSet.copyOf detaches the set from the caller's collection; it throws
    // IllegalArgumentException for an empty collection that is not an EnumSet, and
    // NullPointerException for a null element.
    this.displayPlanetSet = Collections.unmodifiableSet(EnumSet.copyOf(displayPlanetSet));
  }

  public boolean isDisplayPlanet(Planet planet) {
    return displayPlanetSet.contains(planet);
  }

}
