/*
 * Stand-in for the Java Swiss Ephemeris API (package swisseph), which no registry serves.
 * A calendar date and its Julian day; the conversions hand on to Debian's Swiss Ephemeris
 * C library through JNA (SwissLib). calType true means the Gregorian calendar, false the Julian.
 */
package swisseph;

import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;

public class SweDate {

	private double jd;
	private boolean calType;
	private int year;
	private int month;
	private int day;

	public SweDate(int year, int month, int day, double hour, boolean calType) {
		this.calType = calType;
		this.jd = SwissLib.LIB.swe_julday(year, month, day, hour, calType ? SweConst.SE_GREG_CAL : SweConst.SE_JUL_CAL);
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public SweDate(double jd) {
		this.jd = jd;
		this.calType = true;
		updateDate();
	}

	public static double getJulDay(int year, int month, int day, double hour) {
		return SwissLib.LIB.swe_julday(year, month, day, hour, SweConst.SE_GREG_CAL);
	}

	public double getJulDay() {
		return jd;
	}

	/** The Julian day stays and the date is given anew in the other calendar (the callers keep no date). */
	public void setCalendarType(boolean calType, boolean keepDate) {
		this.calType = calType;
		updateDate();
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public double getDeltaT() {
		return SwissLib.LIB.swe_deltat(jd);
	}

	private void updateDate() {
		IntByReference y = new IntByReference();
		IntByReference m = new IntByReference();
		IntByReference d = new IntByReference();
		DoubleByReference h = new DoubleByReference();
		SwissLib.LIB.swe_revjul(jd, calType ? SweConst.SE_GREG_CAL : SweConst.SE_JUL_CAL, y, m, d, h);
		this.year = y.getValue();
		this.month = m.getValue();
		this.day = d.getValue();
	}
}
