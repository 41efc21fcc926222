package dk.welbetia.liveHoroscope.astro.model.aspect;

/**
 * Selectable levels of orbis for the aspects.
 */
public enum OrbisLevel {
	WIDE("Bred"),
	MEDIUM("Middel"),
	NARROW("Smal");

	/** Display name of the orbis level */
	public final String name;

	OrbisLevel(String name) {
		this.name = name;
	}

	/**
	 * Get the Orbis Level with the given name.
	 *
	 * @param name - display name (or enum name) of the orbis level.
	 * @return Orbis Level if a match was found, null otherwise.
	 */
	public static OrbisLevel of(String name) {
		for (OrbisLevel level : OrbisLevel.values()) {
			// Accepts the display name or the constant name, e.g. "Smal" or "NARROW". The match is
			// case-sensitive, and null matches nothing.
			if (level.name.equals(name) || level.name().equals(name)) {
				return level;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Returns the display name, so of(toString()) finds the same level.
		return this.name;
	}
}
