package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of planets joined by conjunctions (a stellium), in zodiac order.
 */
public class ConjunctionGroup {

	/** The planets of the group in zodiac order */
	public final List<Planet> planetList;

	/** The first planet of the group in zodiac order */
	public final Planet pFirst;

	/** The last planet of the group in zodiac order */
	public final Planet pLast;

	/**
	 * @param planetList the planets of the group in zodiac order - cannot be empty.
	 */
	public ConjunctionGroup(List<Planet> planetList) {
		if (planetList == null || planetList.isEmpty()) {
			throw new IllegalArgumentException("Illegal ConjunctionGroup: no planets");
		}
		// The list is copied, so later changes by the caller do not reach the group. It is not
		// sorted, so the caller must supply zodiac order.
		this.planetList = Collections.unmodifiableList(new ArrayList<>(planetList));
		this.pFirst = this.planetList.get(0);
		// For a single planet, pFirst and pLast are the same planet.
		this.pLast = this.planetList.get(this.planetList.size() - 1);
	}

	@Override
	public String toString() {
		return "ConjunctionGroup" + planetList;
	}

}
