package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

/**
 * Interface til besøgende af trekants-linjer.
 */
public interface RayTriangleLineVisitor {

  /**
   * Besøger en linje mellem to planetgrupper.
   *
   * @param pgFrom planetgruppe, vi kommer fra.
   * @param signFrom tegn, vi kommer fra.
   * @param pgTo planetgruppe, vi går til.
   * @param signTo tegn, vi går til.
   */
  void visit(PlanetGroup pgFrom, Sign signFrom, PlanetGroup pgTo, Sign signTo);
}
