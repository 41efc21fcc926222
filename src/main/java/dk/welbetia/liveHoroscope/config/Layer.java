package dk.welbetia.liveHoroscope.config;

/**
 * Horoskopets lag: Person, Tegnhus, Sjæl eller Ånd,
 * samt husstrålelagene for Person, Sjæl og Ånd.
 */
public enum Layer {

	PERSON("Person"),
	SIGNHOUSE("Tegnhus"),
	SOUL("Sjæl"),
	SPIRIT("Ånd"),
	PERSONHOUSE("Personhus"),
	SOULHOUSE("Sjælehus"),
	SPIRITHOUSE("Åndshus");

	/** Dansk navn på laget */
	public final String name;

	private Layer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Find laget med et givet navn.
	 * @param name Navn på laget
	 * @return laget eller null, hvis det ikke findes
	 */
	public static Layer get(String name) {
		// Matches the Danish name exactly, including æ and å, e.g. "Sjæl" gives SOUL. Unknown
		// names give null.
		for (Layer layer : values()) {
			if (layer.name.equals(name)) {
				return layer;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Returns the Danish name, so get(toString()) gives back the same layer.
		return name;
	}

}
