/*
 * Wraps a forecast time as a value object with no time zone; ForecastContext attaches the radix
 * zone later. Equality and hash code use only that time, so two inputs with equal times can stand
 * in for each other, for example as map keys.
 */
package dk.welbetia.liveHoroscope.astro.calc.context;

import dk.welbetia.liveHoroscope.config.ForecastData;

import java.time.LocalDateTime;
import java.util.Objects;

public class ForecastInput {

  private final LocalDateTime forecastTime;

  private ForecastInput(LocalDateTime forecastTime) {
    this.forecastTime = forecastTime;
  }

  public static ForecastInput of(LocalDateTime forecastTime) {
    return new ForecastInput(forecastTime);
  }

  public static ForecastInput of(ForecastData forecastData) {
    return new ForecastInput(forecastData.getForecastTime());
  }

  public LocalDateTime getForecastTime() {
    return this.forecastTime;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ForecastInput) {
      ForecastInput ri = (ForecastInput) o;
      // Objects.equals and Objects.hash both accept null, so two inputs without a time compare
      // equal.
      return Objects.equals(forecastTime, ri.forecastTime);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(forecastTime);
  }

  @Override
  public String toString() {
    return String.format("[%s]", forecastTime);
  }
}
