package dk.welbetia.liveHoroscope.config;

/**
 * Horoskopets type: Radix eller Prognose.
 */
public enum ChartType {

	RADIX("Radix"),
	FORECAST("Prognose");

	/** Dansk navn på typen */
	public final String name;

	private ChartType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Find typen med et givet navn.
	 * @param name Navn på typen
	 * @return typen eller null, hvis den ikke findes
	 */
	public static ChartType get(String name) {
		// Matches the Danish name exactly and case-sensitively, e.g. "Prognose" gives FORECAST.
		// Any other text gives null.
		for (ChartType chartType : values()) {
			if (chartType.name.equals(name)) {
				return chartType;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Returns the Danish name, so get(toString()) gives back the same type.
		return name;
	}

}
