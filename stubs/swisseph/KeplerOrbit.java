/*
 * Stand-in for the asteroid files (sNNNNNs.se1) that libswe reads for numbered asteroids and
 * dwarf planets and that Debian does not ship: a plain two-body (Keplerian) orbit from one set of
 * osculating orbital elements per body. The pull of the planets is left out, so positions drift
 * from the real ones the further a date lies from the epoch of the elements: for the bodies beyond
 * Neptune by about a hundredth of a degree in 50 to 75 years, for the centaur Nessus by tenths of
 * a degree, for the main-belt asteroids and Eros, whose orbits Jupiter (and for Eros Mars and the
 * Earth) keeps changing, by degrees over a few decades. A body beyond Jupiter circles the
 * barycentre of the solar system rather than the Sun, so its orbit is made barycentric at the
 * epoch. The Earth, the Sun, nutation, obliquity and ayanamsa come from libswe itself.
 */
package swisseph;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class KeplerOrbit {

	/*
	 * Heliocentric osculating elements, ecliptic and equinox J2000:
	 * epoch (JD, TT), a (AU), e, i, node, argument of perihelion, mean anomaly at the epoch (degrees).
	 * Sources:
	 *  [S] Stellarium, data/ssystem_minor.ini (github.com/Stellarium/stellarium, commit 017d7487),
	 *      epoch JD 2460000.5 (2023-02-25);
	 *  [W] the body's English Wikipedia infobox (from the JPL Small-Body Database), epoch as noted;
	 *  [V] astro.vanbuitenen.nl/minorplanet/Hygiea, epoch JD 2461000.5 (2025-11-21).
	 */
	private static final Map<Integer, double[]> ELEMENTS = Map.ofEntries(
			// [S] 136199 Eris
			Map.entry(146199, new double[] {2460000.5, 68.1460186, 0.4319604, 43.76068, 36.0706, 150.99379, 208.76911}),
			// [S] 136472 Makemake
			Map.entry(146472, new double[] {2460000.5, 45.2648419, 0.1661311, 29.01844, 79.36117, 295.82359, 167.57401}),
			// [S] 136108 Haumea
			Map.entry(146108, new double[] {2460000.5, 42.9081516, 0.2000315, 28.21037, 122.03105, 240.42227, 219.49296}),
			// [W] 2014 UZ224 ("DeeDee"), epoch 2020-05-31; Swiss Ephemeris numbers it 999036
			Map.entry(1009036, new double[] {2459000.5, 107.642, 0.64423, 26.790, 130.699, 29.989, 320.482}),
			// [V] 10 Hygiea
			Map.entry(10010, new double[] {2461000.5, 3.1475914, 0.1082238, 3.83294, 283.12164, 312.60583, 216.69031}),
			// [S] 90377 Sedna
			Map.entry(100377, new double[] {2460000.5, 532.372351, 0.8565261, 11.93034, 144.25836, 310.8704, 358.46965}),
			// [W] 225088 Gonggong, epoch 2020-12-17
			Map.entry(235088, new double[] {2459200.5, 67.485, 0.49943, 30.6273, 336.8573, 207.6675, 106.496}),
			// [S] 50000 Quaoar
			Map.entry(60000, new double[] {2460000.5, 43.3879596, 0.0402881, 7.99129, 189.10111, 157.69917, 294.4204}),
			// [S] 90482 Orcus
			Map.entry(100482, new double[] {2460000.5, 39.1166859, 0.2286225, 20.56758, 268.53588, 73.46066, 184.36712}),
			// [S] 20000 Varuna
			Map.entry(30000, new double[] {2460000.5, 42.8754681, 0.0573403, 17.17282, 97.28186, 267.25903, 117.26818}),
			// [W] 7066 Nessus, epoch 2019-04-27
			Map.entry(17066, new double[] {2458600.5, 24.639, 0.5189, 15.663, 31.183, 170.96, 80.046}),
			// [W] 16 Psyche, epoch 2023-09-13 (a from the period of 1825.95 days)
			Map.entry(10016, new double[] {2460200.5, 2.92366, 0.1342, 3.096, 150.03, 229.41, 243.16}),
			// [S] 433 Eros
			Map.entry(10433, new double[] {2460000.5, 1.4581291, 0.2227819, 10.82783, 304.28703, 178.92702, 110.77764}));

	/** GM of the Sun, AU^3/day^2 (the square of the Gaussian constant). */
	private static final double GM_SUN = 2.959122082855911e-4;
	/** GM of the Sun and the planets together, AU^3/day^2 (as JPL Horizons uses it for barycentric elements). */
	private static final double GM_SYSTEM = 2.963092749345774e-4;
	/** Beyond this semi-major axis (AU) a body is taken to circle the barycentre. */
	private static final double BARYCENTRIC_FROM = 6;
	/** Speed of light, AU/day. */
	private static final double C = 173.1446326846693;
	/** Half the time step for speeds, days. */
	private static final double H = 0.01;

	private static final int EPHEMERIS = SweConst.SEFLG_SWIEPH | 1 | 4;
	private static final int TRUEPOS = 16, J2000 = 32, NONUT = 64, SPEED3 = 128, NOGDEFL = 512, NOABERR = 1024;
	private static final int XYZ = 4 * 1024, BARYCTR = 16 * 1024;
	private static final int HANDLED = EPHEMERIS | SweConst.SEFLG_HELCTR | TRUEPOS | NONUT | SPEED3 | SweConst.SEFLG_SPEED
			| NOGDEFL | NOABERR | SweConst.SEFLG_EQUATORIAL | SweConst.SEFLG_SIDEREAL;

	/** Per body: {epoch, a, e, i, node, argument of perihelion, mean anomaly, GM, barycentric 1/0}, radians. */
	private static final Map<Integer, double[]> ORBITS = new ConcurrentHashMap<>();

	private KeplerOrbit() {
	}

	/**
	 * Position of body ipl as libswe gives it (xx[0..2] longitude or right ascension, latitude or
	 * declination, distance; xx[3..5] their speeds per day with SEFLG_SPEED); returns the flags
	 * used, or -1 if the body or one of the flags is not known here.
	 */
	static int calc(double tjdUt, int ipl, int iflag, double[] xx) {
		double[] el = ELEMENTS.get(ipl);
		// Any flag outside HANDLED, such as topocentric or radian output, gives -1 here, where
		// libswe would compute the position.
		if (el == null || (iflag & ~HANDLED) != 0) {
			return -1;
		}
		int eph = (iflag & EPHEMERIS) != 0 ? iflag & EPHEMERIS : SweConst.SEFLG_SWIEPH;
		double[] out = new double[6];
		try {
			double[] orbit = ORBITS.computeIfAbsent(ipl, k -> orbit(el, eph));
			double[] pos = apparent(tjdUt, orbit, iflag, eph);
			System.arraycopy(pos, 0, out, 0, 3);
			if ((iflag & (SweConst.SEFLG_SPEED | SPEED3)) != 0) {
				double[] before = apparent(tjdUt - H, orbit, iflag, eph);
				double[] after = apparent(tjdUt + H, orbit, iflag, eph);
				for (int k = 0; k < 3; k++) {
					double d = after[k] - before[k];
					if (k == 0) {
						d = Math.IEEEremainder(d, 360);
					}
					out[k + 3] = d / (2 * H);
				}
			}
		} catch (IllegalStateException libsweFailed) {
			return -1;
		}
		System.arraycopy(out, 0, xx, 0, Math.min(out.length, xx.length));
		int ret = iflag;
		if ((iflag & SweConst.SEFLG_SIDEREAL) != 0) {
			ret |= NONUT;
		}
		if ((iflag & SweConst.SEFLG_HELCTR) != 0) {
			ret |= NOABERR | NOGDEFL;
		}
		return ret;
	}

	/** The orbit to propagate: the elements as they are, or made barycentric at their epoch. */
	private static double[] orbit(double[] el, int eph) {
		double[] orbit = new double[9];
		orbit[0] = el[0];
		orbit[1] = el[1];
		orbit[2] = el[2];
		for (int k = 3; k < 7; k++) {
			orbit[k] = Math.toRadians(el[k]);
		}
		orbit[7] = GM_SUN;
		if (el[1] < BARYCENTRIC_FROM) {
			return orbit;
		}
		double[] state = state(orbit, el[0]);
		double[] sun = lib(el[0], SweConst.SE_SUN, eph | BARYCTR | J2000 | XYZ | TRUEPOS | SweConst.SEFLG_SPEED);
		for (int k = 0; k < 6; k++) {
			state[k] += sun[k];
		}
		double[] bary = elements(state, el[0], GM_SYSTEM);
		bary[8] = 1;
		return bary;
	}

	/** Apparent position for the flags, without speeds. */
	private static double[] apparent(double tjdUt, double[] orbit, int iflag, int eph) {
		double tt = tjdUt + SwissLib.LIB.swe_deltat(tjdUt);
		boolean helio = (iflag & SweConst.SEFLG_HELCTR) != 0;
		boolean bary = orbit[8] != 0;
		int cflag = eph | J2000 | XYZ | TRUEPOS | SweConst.SEFLG_SPEED | (bary ? BARYCTR : SweConst.SEFLG_HELCTR);
		double[] centre = helio && !bary ? new double[6] : lib(tt, helio ? SweConst.SE_SUN : SweConst.SE_EARTH, cflag);
		double[] r = new double[3];
		double tau = 0;
		for (int pass = 0; pass < 3; pass++) {
			double[] body = state(orbit, tt - tau);
			for (int k = 0; k < 3; k++) {
				r[k] = body[k] - centre[k];
			}
			if ((iflag & TRUEPOS) != 0) {
				break;
			}
			tau = norm(r) / C;
		}
		double[] pol = polar(r);
		// Light deflection by the Sun is never applied, unlike libswe, which applies it unless
		// SEFLG_NOGDEFL is set; here that flag is only accepted.
		if (!helio && (iflag & (TRUEPOS | NOABERR)) == 0) {
			// annual aberration turns the direction only
			for (int k = 0; k < 3; k++) {
				r[k] += pol[2] * centre[k + 3] / C;
			}
			double[] turned = polar(r);
			turned[2] = pol[2];
			pol = turned;
		}
		// This is the IAU 1976 precession, while libswe by default uses a later model, so the two
		// drift apart slightly far from J2000.
		pol = precess(pol, tt);
		boolean mean = (iflag & (NONUT | SweConst.SEFLG_SIDEREAL)) != 0;
		double[] nut = lib(tt, -1, eph);
		if (!mean) {
			pol[0] += nut[2];
		}
		if ((iflag & SweConst.SEFLG_EQUATORIAL) != 0) {
			double[] equ = new double[3];
			SwissLib.LIB.swe_cotrans(pol, equ, -(mean ? nut[1] : nut[0]));
			pol = equ;
		} else if ((iflag & SweConst.SEFLG_SIDEREAL) != 0) {
			pol[0] -= SwissLib.LIB.swe_get_ayanamsa_ut(tjdUt);
		}
		pol[0] = ((pol[0] % 360) + 360) % 360;
		return pol;
	}

	/** Position and velocity (AU, AU/day) at tt from {epoch, a, e, i, node, peri, M0, GM}. */
	static double[] state(double[] o, double tt) {
		double a = o[1], e = o[2];
		double m = o[6] + Math.sqrt(o[7] / (a * a * a)) * (tt - o[0]);
		m = Math.IEEEremainder(m, 2 * Math.PI);
		double ea = e < 0.8 ? m : Math.PI * Math.signum(m);
		for (int n = 0; n < 50; n++) {
			double de = (ea - e * Math.sin(ea) - m) / (1 - e * Math.cos(ea));
			ea -= de;
			if (Math.abs(de) < 1e-13) {
				break;
			}
		}
		double b = Math.sqrt(1 - e * e);
		double rr = a * (1 - e * Math.cos(ea));
		double x = a * (Math.cos(ea) - e), y = a * b * Math.sin(ea);
		double v = Math.sqrt(o[7] * a) / rr;
		double vx = -v * Math.sin(ea), vy = v * b * Math.cos(ea);
		double ci = Math.cos(o[3]), si = Math.sin(o[3]), cn = Math.cos(o[4]), sn = Math.sin(o[4]);
		double cw = Math.cos(o[5]), sw = Math.sin(o[5]);
		double[] p = {cn * cw - sn * sw * ci, sn * cw + cn * sw * ci, sw * si};
		double[] q = {-cn * sw - sn * cw * ci, -sn * sw + cn * cw * ci, cw * si};
		double[] s = new double[6];
		for (int k = 0; k < 3; k++) {
			s[k] = x * p[k] + y * q[k];
			s[k + 3] = vx * p[k] + vy * q[k];
		}
		return s;
	}

	/** Elements {epoch, a, e, i, node, peri, M, GM, 0} (radians) of a position and velocity at epoch. */
	static double[] elements(double[] s, double epoch, double gm) {
		double[] r = {s[0], s[1], s[2]}, v = {s[3], s[4], s[5]};
		double[] h = cross(r, v);
		double rn = norm(r), hn = norm(h);
		double a = 1 / (2 / rn - dot(v, v) / gm);
		double[] vh = cross(v, h);
		double[] ev = new double[3];
		for (int k = 0; k < 3; k++) {
			ev[k] = vh[k] / gm - r[k] / rn;
		}
		double e = norm(ev);
		double inc = Math.acos(h[2] / hn);
		double node = Math.atan2(h[0], -h[1]);
		double[] p = {ev[0] / e, ev[1] / e, ev[2] / e};
		double peri = Math.atan2(p[2] / Math.sin(inc), p[0] * Math.cos(node) + p[1] * Math.sin(node));
		double[] q = cross(new double[] {h[0] / hn, h[1] / hn, h[2] / hn}, p);
		double nu = Math.atan2(dot(q, r), dot(p, r));
		double ea = Math.atan2(Math.sqrt(1 - e * e) * Math.sin(nu), e + Math.cos(nu));
		return new double[] {epoch, a, e, inc, node, peri, ea - e * Math.sin(ea), gm, 0};
	}

	/**
	 * Longitude and latitude on the J2000 ecliptic to the mean ecliptic and equinox of date tt:
	 * the general precession of IAU 1976 (Lieske), as in Meeus, Astronomical Algorithms, ch. 21.
	 */
	private static double[] precess(double[] pol, double tt) {
		double t = (tt - 2451545.0) / 36525;
		double eta = Math.toRadians((47.0029 - (0.03302 - 0.000060 * t) * t) * t / 3600);
		double pi = Math.toRadians(174.876384 - (869.8089 - 0.03536 * t) * t / 3600);
		double p = Math.toRadians((5029.0966 + (1.11113 - 0.000006 * t) * t) * t / 3600);
		double l = Math.toRadians(pol[0]), b = Math.toRadians(pol[1]);
		double a = Math.cos(eta) * Math.cos(b) * Math.sin(pi - l) - Math.sin(eta) * Math.sin(b);
		double bb = Math.cos(b) * Math.cos(pi - l);
		double c = Math.cos(eta) * Math.sin(b) + Math.sin(eta) * Math.cos(b) * Math.sin(pi - l);
		return new double[] {Math.toDegrees(p + pi - Math.atan2(a, bb)), Math.toDegrees(Math.asin(c)), pol[2]};
	}

	private static double[] polar(double[] r) {
		double d = norm(r);
		return new double[] {Math.toDegrees(Math.atan2(r[1], r[0])), Math.toDegrees(Math.asin(r[2] / d)), d};
	}

	/** libswe at time tt (TT). */
	private static double[] lib(double tt, int ipl, int iflag) {
		double[] x = new double[6];
		if (SwissLib.LIB.swe_calc(tt, ipl, iflag, x, new byte[256]) < 0) {
			throw new IllegalStateException("libswe cannot compute body " + ipl);
		}
		return x;
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static double norm(double[] a) {
		return Math.sqrt(dot(a, a));
	}
}
