/*
 * Holds the chart's axis positions in a TreeMap, so entries iterate in the Axis keys' natural
 * order, and writes them as JSON or as tab-separated CSV lines. The of factory fills it from the
 * context's radix calculator using the context's ayanamsa, wrapping each zodiac value with
 * Position.of. main builds a map by hand and prints its CSV.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AxisMap {

	public static AxisMap of(HoroscopeContext horoscopeContext) {
		AxisMap axisMap = new AxisMap();
		horoscopeContext.getRadixCalculator()
			.getAxisMap(horoscopeContext.getAyanamsa())
			.forEach((axis, zodiac) -> axisMap.setAxis(axis, Position.of(zodiac)));
		return axisMap;
	}
	
	/**
	 * getAxisMap hands out this live map rather than a copy, so a caller's edits change this
	 * object.
	 */
	private final Map<Axis, Position> axisMap = new TreeMap<>();

	public Map<Axis, Position> getAxisMap() {
		return axisMap;
	}
	
	public void setAxis(Axis axis, Position position) {
		axisMap.put(axis, position);
	}

	public void set(AxisMap axisMap) {
		// Merges rather than replaces: keys present only here are kept, and keys present in both
		// take the other map's position.
		this.axisMap.putAll(axisMap.axisMap);
	}

	public void toJson(PrintStream ps, String indent) {
		ps.format("{");
		{
			final AtomicInteger count = new AtomicInteger(0);
			final int size = axisMap.size();
			// An AtomicInteger counts entries because the lambda cannot reassign a local; with two
			// axes, index 1 gets a comma and index 2, equal to size, does not.
			axisMap.forEach((axis, position) -> {
				int index = count.incrementAndGet();
				ps.format("%n%s", indent + "  ");
				ps.format("\"%s\" : \"%s\"", axis, position);
				if (index != size) {
					ps.format(",");
				}
			});
		}
		ps.format("%n%s", indent);
		ps.format("}");
	}

	public void toCsv(PrintStream ps, String prefix) {
		axisMap.forEach((axis, position) -> position.toCsv(ps, prefix + "." + axis.name()));
	}

	public static void main(String[] args) {
		AxisMap axisMap = new AxisMap();
		axisMap.setAxis(Axis.AC, Position.of(Zodiac.of(16, 13, 34, Sign.SCORPIO)));
		axisMap.setAxis(Axis.MC, Position.of(Zodiac.of(8, 14, 15, Sign.VIRGO)));
		axisMap.toCsv(System.out, "axisMap");
		System.out.format("%n");
	}
}
