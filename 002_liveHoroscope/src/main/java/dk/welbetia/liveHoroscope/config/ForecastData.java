/*
 * Pairs a forecast name with the local date-time the forecast is for, as an immutable value built
 * through static factories and with-methods. Both fields carry JsonProperty annotations naming
 * their getters, and of marks its parameters with the matching JsonParam names. Neither value is
 * checked, so either may be null; equals, hashCode and toString all cope with that.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Objects;

public class ForecastData {

	@JsonProperty(value = "forecastName", getMethod="getForecastName")
	private final String forecastName;

	@JsonProperty(value = "forecastTime", getMethod="getForecastTime")
	private final LocalDateTime forecastTime;

	private ForecastData(String forecastName, LocalDateTime forecastTime) {
		this.forecastName = forecastName;
		this.forecastTime = forecastTime;
	}

	/**
	 * Reads the system clock in the default time zone, so two calls made moments apart give
	 * unequal instances.
	 */
	public static ForecastData now(String forecastName) {
		return of(forecastName, LocalDateTime.now());
	}

	/**
	 * Takes today's date from the default zone and fixes the time at 12:00, so calls on the same
	 * day with the same name return equal instances.
	 */
	public static ForecastData todayAtNoon(String forecastName) {
		return of(forecastName, LocalDateTime.of(LocalDate.now(), LocalTime.of(12, 0)));
	}

	public static ForecastData of(
			@JsonParam("forecastName") String forecastName,
			@JsonParam("forecastTime") LocalDateTime forecastTime) {
		return new ForecastData(forecastName, forecastTime);
	}

	public String getForecastName() { return this.forecastName; }
	public LocalDateTime getForecastTime() { return this.forecastTime; }

	public ForecastData withForecastName(String forecastName) {
		return new ForecastData(forecastName, this.forecastTime);
	}

	public ForecastData withForecastTime(LocalDateTime forecastTime) {
		return new ForecastData(this.forecastName, forecastTime);
	}


	public void print(PrintStream out) {
		out.format("%nForecast Data:%n");
		out.format("  forecastName: %s%n", forecastName);
		out.format("  forecastTime: %s%n", forecastTime);
	}


//------------------------------------------------------------------------------------------
//	Object
//------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object o) {
		if (o instanceof ForecastData) {
			ForecastData d = (ForecastData) o;
			if (Objects.equals(this.forecastName, d.forecastName) && Objects.equals(this.forecastTime, d.forecastTime)) return true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Sums the two hashes; Objects.hashCode gives 0 for null, so a null name or time adds
		// nothing. It covers the same two fields as equals, so equal instances hash alike.
		int code = Objects.hashCode(this.forecastName);
		code += Objects.hashCode(this.forecastTime);
		return code;
	}

	@Override
	public String toString() {
		return String.format("ForecastData[%s, %s]", this.forecastName, this.forecastTime);
	}


}
