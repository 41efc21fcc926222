package dk.welbetia.liveHoroscope.astro.model;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

/**
 * Locates the zodiac position of an object, e.g. of a planet.
 *
 * @param <T> the kind of object to locate
 */
@FunctionalInterface
public interface ZodiacLocator<T> {

  /**
   * @param t the object to locate
   * @return the zodiac position of the object
   */
  Zodiac getZodiac(T t);
}
