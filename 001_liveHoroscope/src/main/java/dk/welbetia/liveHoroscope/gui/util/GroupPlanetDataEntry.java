package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

import java.awt.Color;

/** Information related to a single planet shown amongst the planets of the GroupDataModel
 */
public class GroupPlanetDataEntry {
	public final Planet planet;
	public final Zodiac zodiac;
	public final Color color;
	/**
	 * Immutable holder pairing a planet with its zodiac position and display colour.
	 */
	public GroupPlanetDataEntry(Planet planet, Zodiac zodiac, Color color) {
		this.planet = planet;
		this.zodiac = zodiac;
		this.color = color;
	}
}
