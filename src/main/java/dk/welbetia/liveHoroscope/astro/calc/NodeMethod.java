package dk.welbetia.liveHoroscope.astro.calc;

/**
 * Metode til beregning af Måneknuderne.
 */
public enum NodeMethod {

	/** Middel måneknude (Planet.MEAN_NORTH_NODE / MEAN_SOUTH_NODE) */
	MEAN("Middel måneknude", Planet.MEAN_NORTH_NODE, Planet.MEAN_SOUTH_NODE),
	/** Sand måneknude (Planet.TRUE_NORTH_NODE / TRUE_SOUTH_NODE) */
	TRUE("Sand måneknude", Planet.TRUE_NORTH_NODE, Planet.TRUE_SOUTH_NODE);

	/** Navn på metoden */
	public final String name;
	private final Planet northNode;
	private final Planet southNode;

	private NodeMethod(String name, Planet northNode, Planet southNode) {
		this.name = name;
		this.northNode = northNode;
		this.southNode = southNode;
	}

	/** Nordlig måneknude beregnet med denne metode */
	public Planet getNorthNode() {
		return northNode;
	}

	/** Sydlig måneknude beregnet med denne metode */
	public Planet getSouthNode() {
		return southNode;
	}

	/**
	 * Find metoden med et givet navn.
	 * @param name Navn på metoden
	 * @return metoden eller null, hvis den ikke findes
	 */
	public static NodeMethod get(String name) {
		// Matches the Danish display name, not the enum constant name, so "TRUE" is not found. A
		// null or unknown name gives null.
		for (NodeMethod nodeMethod : values()) {
			if (nodeMethod.name.equals(name)) {
				return nodeMethod;
			}
		}
		return null;
	}

	/**
	 * Returns the display name, so get(toString()) gives the same constant back.
	 */
	@Override
	public String toString() {
		return name;
	}

}
