/*
 * Stand-in for the Java Swiss Ephemeris API (package swisseph): the JNA binding to Debian's
 * Swiss Ephemeris C library (libswe2.0 / libswe-dev) that SwissEph and SweDate hand their work on to.
 */
package swisseph;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;

interface SwissLib extends Library {

	SwissLib LIB = Native.load("swe", SwissLib.class);

	int swe_calc_ut(double tjd_ut, int ipl, int iflag, double[] xx, byte[] serr);

	int swe_calc(double tjd_et, int ipl, int iflag, double[] xx, byte[] serr);

	double swe_get_ayanamsa_ut(double tjd_ut);

	void swe_cotrans(double[] xpo, double[] xpn, double eps);

	int swe_fixstar_ut(byte[] star, double tjd_ut, int iflag, double[] xx, byte[] serr);

	int swe_houses_ex(double tjd_ut, int iflag, double geolat, double geolon, int hsys, double[] cusps, double[] ascmc);

	void swe_set_sid_mode(int sid_mode, double t0, double ayan_t0);

	void swe_set_ephe_path(String path);

	void swe_close();

	double swe_julday(int year, int month, int day, double hour, int gregflag);

	void swe_revjul(double jd, int gregflag, IntByReference year, IntByReference month, IntByReference day, DoubleByReference hour);

	double swe_deltat(double tjd);
}
