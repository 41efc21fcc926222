/*
 * Ties each constant to exactly one Layer and one ChartType, and maps a pair back to its constant
 * by a linear search over the constants. The with-methods swap one half of the pair and look the
 * result up again, so they succeed only when a constant holds the new pair.
 */
package dk.welbetia.liveHoroscope.config;

/**
 * Enum, som specificerer vilket Layer vi er i, og om det er
 * Radix-delen, eller Forecast-delen.
 */
public enum ChartLayerType {

	PERSON_RADIX(Layer.PERSON, ChartType.RADIX),
	SIGNHOUSE_RADIX(Layer.SIGNHOUSE, ChartType.RADIX),
	SOUL_RADIX(Layer.SOUL, ChartType.RADIX),
	SPIRIT_RADIX(Layer.SPIRIT, ChartType.RADIX),
	PERSONHOUSE_RADIX(Layer.PERSONHOUSE, ChartType.RADIX),
	SOULHOUSE_RADIX(Layer.SOULHOUSE, ChartType.RADIX),
	SPIRITHOUSE_RADIX(Layer.SPIRITHOUSE, ChartType.RADIX),

	/**
	 * FORECAST constants exist only for PERSON, SIGNHOUSE, SOUL and SPIRIT; PERSONHOUSE, SOULHOUSE
	 * and SPIRITHOUSE have none, so of(PERSONHOUSE, FORECAST) throws.
	 */
	PERSON_FORECAST(Layer.PERSON, ChartType.FORECAST),
	SIGN_HOUSE_FORECAST(Layer.SIGNHOUSE, ChartType.FORECAST),
	SOUL_FORECAST(Layer.SOUL, ChartType.FORECAST),
	SPIRIT_FORECAST(Layer.SPIRIT, ChartType.FORECAST);


//------------------------------------------------------------------------------------------
//	Static factory
//------------------------------------------------------------------------------------------
	public static ChartLayerType of(Layer layer, ChartType chartType) {
		// Scans values() in declaration order; each pair occurs once, so at most one constant
		// matches, e.g. of(SOUL, RADIX) returns SOUL_RADIX.
		for (ChartLayerType v : ChartLayerType.values()) {
			// The equals call is made on the constant's own non-null field, so a null argument
			// simply never matches and ends in the IllegalArgumentException below.
			if (v.layer.equals(layer) && v.chartType.equals(chartType)) return v;
		}
		throw new IllegalArgumentException(String.format("Illegal arguments (%s, %s)", layer, chartType));
	}


//------------------------------------------------------------------------------------------
//	Public
//------------------------------------------------------------------------------------------
	public Layer getChartLayer() { return layer; }

	public ChartType getChartType() { return chartType; }

	public ChartLayerType withChartLayer(Layer layer) {
		return ChartLayerType.of(layer, this.chartType);
	}

	/**
	 * Example: PERSONHOUSE_RADIX.withChartType(FORECAST) throws IllegalArgumentException, because
	 * no constant pairs PERSONHOUSE with FORECAST.
	 */
	public ChartLayerType withChartType(ChartType chartType) {
		return ChartLayerType.of(this.layer, chartType);
	}

	public boolean isRadix() {
		if (this.chartType == ChartType.RADIX) {
			return true;
		} else {
			return false;
		}
	}


//------------------------------------------------------------------------------------------
//	Local stuff
//------------------------------------------------------------------------------------------
	private ChartLayerType(Layer layer, ChartType chartType) {
		this.layer = layer;
		this.chartType = chartType;
	}

	public final Layer layer;
	public final ChartType chartType;

	@Override
	public String toString() {
		// Joins layer and chart type with a hyphen instead of printing the constant name.
		return layer + "-" + chartType;
	}

}
