/*
 * Holds the amount of time a rule adds to standard time, in seconds and less than one day in
 * either direction. It is parsed from and formatted as [sign]h[:mm[:ss]].
 */
package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

public class TzSaveDef {
	public static final int SECONDS_PER_DAY = 24*60*60;
	private final int saveSeconds;
	
	private TzSaveDef(int totalSeconds) {
		if (Math.abs(totalSeconds) < SECONDS_PER_DAY)
			saveSeconds = totalSeconds; 
		else
			throw new TzException(String.format("Save out of range: %,d.", totalSeconds));
	}

	public int getSaveSeconds() {
		return saveSeconds;
	}

	public static TzSaveDef parse(String text) {
		text = text.trim();
		int sign = 1;
		if (text.startsWith("+")) {
			text = text.substring(1);
		} else if (text.startsWith("-")) {
			sign = -1;
			text = text.substring(1);
		}
		int h, m = 0, s = 0;
		String[] w = text.split("[:]");
		h = Integer.parseInt(w[0], 10);
		if (w.length > 1) m = Integer.parseInt(w[1], 10);
		if (w.length > 2) s = Integer.parseInt(w[2], 10);
		// The sign applies to the whole amount: "-0:30" gives -1800 and "1:00" gives 3600.
		return new TzSaveDef(sign*(h*3600+m*60+s));
	}

	@Override
	public String toString() {
		String s = saveSeconds >= 0 ? "" : "-";
		int hms = Math.abs(saveSeconds);
		int ss = hms % 60;
		int mm = (hms / 60) % 60;
		int hh = hms / 3600;
		// Drops zero trailing parts: 3600 prints "1", 5400 prints "1:30" and 3605 prints
		// "1:00:05".
		if (ss != 0)
			return String.format("%s%d:%02d:%02d", s, hh, mm, ss);
		else if (mm != 0)
			return String.format("%s%d:%02d", s, hh, mm);
		else
			return String.format("%s%d", s, hh);
	}
	
	
}
