/*
 * Bundles the RadixData, the ForecastData for the wanted time and an optional HoroscopeConfig into
 * one immutable value. The constructor is private and rejects a missing radix or forecast, so of
 * and every with-method enforce the same rule, while a null config is accepted. equals and
 * hashCode cover all three fields, and toString sums up each one by its name.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;

import java.util.Objects;

public class HoroscopeInput {


	/**
	 * Data for personen hvis stjernehimmel vi ønsker.
	 */
	private final RadixData radixData;

	/**
	 * Tidspunkt vi ønsker forecast for
	 */
	private final ForecastData forecastData;

	/**
	 * Beregningsforudsætningerne
	 */
	private final HoroscopeConfig horoscopeConfig;


//------------------------------------------------------------------------------------------
//	Constructor
//------------------------------------------------------------------------------------------
	private HoroscopeInput(RadixData radixData, ForecastData forecastData, HoroscopeConfig horoscopeConfig) {
		// Both values are reported in the message, so it shows which one was null;
		// withRadixData(null) or withForecastData(null) also ends up here and throws.
		if (radixData == null || forecastData == null)
			throw new IllegalArgumentException(String.format("Manglende data: radixData=%s, forecastData=%s", radixData, forecastData));
		this.radixData = radixData;
		this.forecastData = forecastData;
		// No null check here, so code that reads getHoroscopeConfig must handle null.
		this.horoscopeConfig = horoscopeConfig;
	}

//------------------------------------------------------------------------------------------
//	Static factory
//------------------------------------------------------------------------------------------

	public static HoroscopeInput of(RadixData radixData, ForecastData forecastData, HoroscopeConfig horoscopeConfig) {
		return new HoroscopeInput(radixData, forecastData, horoscopeConfig);
	}


//------------------------------------------------------------------------------------------
//	Getters
//------------------------------------------------------------------------------------------
	public RadixData getRadixData() { return this.radixData; }
	public ForecastData getForecastData() { return this.forecastData; }
	public HoroscopeConfig getHoroscopeConfig() { return this.horoscopeConfig; }


//------------------------------------------------------------------------------------------
//	With-methods
//------------------------------------------------------------------------------------------
	public HoroscopeInput withRadixData(RadixData radixData) {
		return new HoroscopeInput(radixData, this.forecastData, this.horoscopeConfig);
	}

	public HoroscopeInput withForecastData(ForecastData forecastData) {
		return new HoroscopeInput(this.radixData, forecastData, this.horoscopeConfig);
	}

	public HoroscopeInput withHoroscopeConfig(HoroscopeConfig horoscopeConfig) {
		return new HoroscopeInput(this.radixData, this.forecastData, horoscopeConfig);
	}

//------------------------------------------------------------------------------------------
//	Object
//------------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object o) {
		if (o instanceof HoroscopeInput) {
			HoroscopeInput d = (HoroscopeInput) o;
			// Two inputs with null configs are equal through Objects.equals; because
			// HoroscopeConfig.equals ignores the config name, inputs whose configs differ only in
			// name are equal too.
			if (Objects.equals(this.radixData, d.radixData) && Objects.equals(this.forecastData, d.forecastData)
					&& Objects.equals(this.horoscopeConfig, d.horoscopeConfig)) return true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Covers the same three fields as equals, so equal inputs hash alike; a null config
		// contributes 0 to Objects.hash.
		return Objects.hash(this.radixData, this.forecastData, this.horoscopeConfig);
	}

	/**
	 * radixData and forecastData are dereferenced without checks because the constructor never
	 * lets them be null.
	 */
	@Override
	public String toString() {
		// horoscopeConfig is optional and may be null
		return String.format("HoroscopeInput[%s, %s, %s]",
				this.radixData.getName(), this.forecastData.getForecastName(),
				this.horoscopeConfig == null ? null : this.horoscopeConfig.getChartConfigName());
	}

}
