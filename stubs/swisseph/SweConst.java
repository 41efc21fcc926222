/*
 * Stand-in for the Java Swiss Ephemeris API (package swisseph), which no registry serves.
 * Only the constants that Live Horoscope names; their values are those of Debian's
 * Swiss Ephemeris C library header (swephexp.h, package libswe-dev).
 */
package swisseph;

public class SweConst {

	public static final int SE_SUN = 0;
	public static final int SE_MOON = 1;
	public static final int SE_MERCURY = 2;
	public static final int SE_VENUS = 3;
	public static final int SE_MARS = 4;
	public static final int SE_JUPITER = 5;
	public static final int SE_SATURN = 6;
	public static final int SE_URANUS = 7;
	public static final int SE_NEPTUNE = 8;
	public static final int SE_PLUTO = 9;
	public static final int SE_MEAN_NODE = 10;
	public static final int SE_TRUE_NODE = 11;
	public static final int SE_MEAN_APOG = 12;
	public static final int SE_EARTH = 14;
	public static final int SE_CHIRON = 15;
	public static final int SE_CERES = 17;
	public static final int SE_PALLAS = 18;
	public static final int SE_JUNO = 19;
	public static final int SE_VESTA = 20;

	public static final int SEFLG_SWIEPH = 2;
	public static final int SEFLG_HELCTR = 8;
	public static final int SEFLG_SPEED = 256;
	public static final int SEFLG_EQUATORIAL = 2 * 1024;
	public static final int SEFLG_SIDEREAL = 64 * 1024;

	public static final int SE_SIDM_USER = 255;

	public static final int SE_JUL_CAL = 0;
	public static final int SE_GREG_CAL = 1;
}
