/*
 * Stand-in for the Java Swiss Ephemeris API (package swisseph), which no registry serves.
 * Only the members that Live Horoscope calls, each handing on to Debian's Swiss Ephemeris
 * C library through JNA (SwissLib).
 */
package swisseph;

import java.nio.charset.StandardCharsets;

public class SwissEph extends SweConst {

	private static final int MAX_TEXT = 256;
	private static final int SE_AST_OFFSET = 10000;

	public int swe_calc_ut(double tjd_ut, int ipl, int iflag, double[] xx, StringBuilder serr) {
		double[] out = new double[6];
		byte[] err = new byte[MAX_TEXT];
		int ret = SwissLib.LIB.swe_calc_ut(tjd_ut, ipl, iflag, out, err);
		if (ret < 0 && ipl > SE_AST_OFFSET && text(err).contains("not found")) {
			// Debian ships no asteroid files: a two-body orbit of our own, if we know the body
			int own = KeplerOrbit.calc(tjd_ut, ipl, iflag, out);
			if (own >= 0) {
				System.arraycopy(out, 0, xx, 0, Math.min(out.length, xx.length));
				return own;
			}
		}
		System.arraycopy(out, 0, xx, 0, Math.min(out.length, xx.length));
		if (ret < 0) {
			serr.append(text(err));
		}
		return ret;
	}

	public int swe_fixstar_ut(StringBuilder star, double tjd_ut, int iflag, double[] xx, StringBuilder serr) {
		byte[] name = new byte[MAX_TEXT];
		String search = star.toString();
		if (search.startsWith(",") && search.indexOf(' ') > 0) {
			// libswe 2.10 finds a nomenclature name with a blank ("V2500 Oph") only by its part before the blank
			search = search.substring(0, search.indexOf(' '));
		}
		byte[] given = search.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(given, 0, name, 0, Math.min(given.length, MAX_TEXT - 1));
		double[] out = new double[6];
		byte[] err = new byte[MAX_TEXT];
		int ret = SwissLib.LIB.swe_fixstar_ut(name, tjd_ut, iflag, out, err);
		System.arraycopy(out, 0, xx, 0, Math.min(out.length, xx.length));
		if (ret < 0) {
			serr.append(text(err));
		} else {
			star.setLength(0);
			star.append(text(name));
		}
		return ret;
	}

	public int swe_houses(double tjd_ut, int iflag, double geolat, double geolon, int hsys, double[] cusp, double[] ascmc, int aOffs) {
		double[] cusps = new double[hsys == 'G' ? 37 : 13];
		double[] points = new double[10];
		int ret = SwissLib.LIB.swe_houses_ex(tjd_ut, iflag, geolat, geolon, hsys, cusps, points);
		System.arraycopy(cusps, 0, cusp, 0, Math.min(cusps.length, cusp.length));
		System.arraycopy(points, 0, ascmc, aOffs, Math.min(points.length, ascmc.length - aOffs));
		return ret;
	}

	public void swe_set_sid_mode(int sid_mode) {
		swe_set_sid_mode(sid_mode, 0.0, 0.0);
	}

	public void swe_set_sid_mode(int sid_mode, double t0, double ayan_t0) {
		SwissLib.LIB.swe_set_sid_mode(sid_mode, t0, ayan_t0);
	}

	public void swe_set_ephe_path(String path) {
		SwissLib.LIB.swe_set_ephe_path(path);
	}

	public void swe_close() {
		SwissLib.LIB.swe_close();
	}

	private static String text(byte[] bytes) {
		int n = 0;
		while (n < bytes.length && bytes[n] != 0) {
			n++;
		}
		return new String(bytes, 0, n, StandardCharsets.US_ASCII);
	}
}
