/*
 * Lists the orders a planet listing can use, each shown by its title.
 */
package dk.welbetia.liveHoroscope.gui.panel;

public enum PlanetZodiacOrder {
  PLANET("Planet"),
  DEGREE("Gradtal"),
  ZODIAC("Zodiac");
  
  public final String title;
  PlanetZodiacOrder(String title) {
    this.title = title;
  }
  public String toString() {
    return title;
  }
}
