package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Repræsenterer de 3 planetgrupper i en strålens trekant, én for hvert af strålens tegn.
 */
public class RayTriangle {

/* INSTANCE FIELDS
 ******************************************************************************/

  private final Ray ray;
  private final List<PlanetGroup> planetGroupList;

/* CONSTRUCTOR
 ******************************************************************************/

  private RayTriangle(final Ray ray, final List<PlanetGroup> planetGroupList) {
    // There must be exactly one group per sign of the ray. Index i of the groups belongs to index
    // i of ray.signList.
    if ((ray == null) || (planetGroupList.size() != 3)) {
      throw new IllegalArgumentException(String.format("Illegal arguments %s, %s", ray, planetGroupList)); //$NON-NLS-1$
    }
    for (final PlanetGroup pg : planetGroupList) {
      if (pg == null) {
        throw new IllegalArgumentException(String.format("Illegal arguments %s, %s", ray, planetGroupList)); //$NON-NLS-1$
      }
    }

    this.ray = ray;
    // The list is copied, so later changes to the caller's list do not reach this triangle.
    this.planetGroupList = Collections.unmodifiableList(new ArrayList<>(planetGroupList));
  }

  /**
   * Konstruerer en ny instans.
   *
   * @param ray strålen med de 3 tegn.
   * @param planetGroupList de 3 planetgrupper.
   *
   * @return en tilsvarende instans.
   *
   * @throws IllegalArgumentException ved ugyldige argumenter.
   */
  public static RayTriangle of(final Ray ray, final List<PlanetGroup> planetGroupList) {
    return new RayTriangle(ray, planetGroupList);
  }

/* GETTERS
 ******************************************************************************/

  /**
   * Returnerer strålen.
   *
   * @return strålen.
   */
  public Ray getRay() {
    return this.ray;
  }

  /**
   * Returnerer antal (0-3) ikke-tomme planetgrupper i denne trekant.
   *
   * @return antal ikke-tomme planetgrupper.
   */
  public int size() {
    // This counts the non-empty groups. For example, two empty groups give 1.
    return 3 - (int) this.planetGroupList.stream().filter(PlanetGroup::isEmpty).count();
  }

  /**
   * Returnerer et planetgruppe efter indeks.
   *
   * @param index indeks.
   *
   * @return det tilsvarende planetgruppe.
   */
  public PlanetGroup getPlanetGroup(final int index) {
    return this.planetGroupList.get(index);
  }

  /**
   * Returnerer et planetgruppe efter hersker-tegnet.
   *
   * @param sign herskertegnet.
   *
   * @return det tilsvarende planetgruppe.
   *
   * @throws IllegalArgumentException hvis tegnet ikke er blandt denne stråles 3 herskertegn.
   */
  public PlanetGroup getPlanetGroup(final Sign sign) {
    for (int i = 0; i < 3; i++) {
      // The group index follows the position of the sign in ray.signList.
      if (sign.equals(this.ray.signList.get(i))) {
        return getPlanetGroup(i);
      }
    }
    throw new IllegalArgumentException(String.format("Not a ruling signList for reay %S, %s", this.ray, sign)); //$NON-NLS-1$
  }

  /**
   * Tester om denne trekant indeholder den ønskede planet.
   *
   * @param planet den ønskede planet.
   * @return <b>true</b> hvis denne trekant indeholder planeten, ellers <b>false</b>
   */
  public boolean contains(final PerspectivePlanet planet) {
    return this.planetGroupList.stream().anyMatch((pg) -> pg.contains(planet));
  }

  /**
   * Tester om denne trekant indeholder den ønskede planet.
   *
   * @param planet den ønskede planet.
   * @return <b>true</b> hvis denne trekant indeholder planeten, ellers <b>false</b>
   */
  public boolean contains(final Planet planet) {
    for (final PlanetGroup pg : this.planetGroupList) {
      // This matches on the planet alone, whatever its perspective.
      for (final PerspectivePlanet pp : pg.getPlanets()) {
        if (planet.equals(pp.planet)) {
          return true;
        }
      }
    }
    return false;
  }

/* METHODS
 ******************************************************************************/

  /**
   * Besøger alle komplette linjer (hvor der er planeter på begge ender) i denne trekant.
   *
   * @param visitor den som skal besøges.
   */
  public void visitCompleteAspectLines(final RayTriangleLineVisitor visitor) {
    // The three lines are 0-1, 1-2 and 2-0. Each complete line is visited once, from index i to
    // the next index.
    for (int i = 0; i < 3; i++) {
      final PlanetGroup pgi = this.planetGroupList.get(i);
      if (!pgi.getPlanets().isEmpty()) {
        final int j = (i + 1) % 3;
        final PlanetGroup pgj = this.planetGroupList.get(j);
        if (!pgj.getPlanets().isEmpty()) {
          visitor.visit(pgi, this.ray.signList.get(i), pgj, this.ray.signList.get(j));
        }
      }
    }
  }

  /**
   * Besøger alle ufuldstændige linjer (hvor der kun er planeter på den ene ende) i denne trekant.
   *
   * @param visitor den som skal besøges.
   */
  public void visitIncompleteAspectLines(final RayTriangleLineVisitor visitor) {
    for (int i = 0; i < 3; i++) {
      final PlanetGroup pgi = this.planetGroupList.get(i);
      final int j = (i + 1) % 3;
      final PlanetGroup pgj = this.planetGroupList.get(j);
      // The visitor always receives the non-empty group as "from". A line with both ends empty is
      // not visited.
      if (!pgi.getPlanets().isEmpty() && pgj.getPlanets().isEmpty()) {
        visitor.visit(pgi, this.ray.signList.get(i), pgj, this.ray.signList.get(j));
      } else if (!pgj.getPlanets().isEmpty() && pgi.getPlanets().isEmpty()) {
        visitor.visit(pgj, this.ray.signList.get(j), pgi, this.ray.signList.get(i));
      }
    }
  }

/* OBJECT
 ******************************************************************************/

  @Override
  public boolean equals(final Object o) {
    if (o instanceof RayTriangle) {
      final RayTriangle rt = (RayTriangle) o;
      if (!Objects.equals(this.ray, rt.ray)) return false;
      // List equality depends on order, so the same groups in another order are not equal.
      if (!Objects.equals(this.planetGroupList, rt.planetGroupList)) return false;
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.ray, this.planetGroupList);
  }

  @Override
  public String toString() {
    return String.format("[%s %s]", this.ray, this.planetGroupList); //$NON-NLS-1$
  }

}
