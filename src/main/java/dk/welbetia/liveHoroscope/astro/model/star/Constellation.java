/*
 * Lists the 88 IAU constellations, each paired with its three-letter code, and finds a
 * constellation from its code. The lookup compares codes by exact, case-sensitive text and returns
 * null instead of throwing when no code matches. All 88 codes are distinct, so at most one
 * constant can match.
 */
package dk.welbetia.liveHoroscope.astro.model.star;

/**
 * The 88 constellations of the IAU with their three letter IAU codes
 * (the codes end the IAU star names of the Swiss Ephemeris, e.g. 'alAri', 'al-2CVn').
 */
public enum Constellation
{
	/**
	 * The declaration order sets the ordinal and compareTo of each constant, and it is the order
	 * in which ofIauCode scans values().
	 */
	ANDROMEDA           ("And"),
	ANTLIA              ("Ant"),
	APUS                ("Aps"),
	AQUARIUS            ("Aqr"),
	AQUILA              ("Aql"),
	ARA                 ("Ara"),
	ARIES               ("Ari"),
	AURIGA              ("Aur"),
	BOOTES              ("Boo"),
	CAELUM              ("Cae"),
	CAMELOPARDIS        ("Cam"),
	CANCER              ("Cnc"),
	/**
	 * The codes mix upper and lower case, so 'CVn' and 'cvn' are different keys for the lookup.
	 */
	CANES_VENATICI      ("CVn"),
	CANIS_MAJOR         ("CMa"),
	CANIS_MINOR         ("CMi"),
	CAPRICORNUS         ("Cap"),
	CARINA              ("Car"),
	CASSIOPEIA          ("Cas"),
	CENTAURUS           ("Cen"),
	CEPHEUS             ("Cep"),
	CETUS               ("Cet"),
	CHAMAELEON          ("Cha"),
	CIRCINUS            ("Cir"),
	COLUMBA             ("Col"),
	COMA_BERENICES      ("Com"),
	CORONA_AUSTRALIS    ("CrA"),
	CORONA_BOREALIS     ("CrB"),
	CORVUS              ("Crv"),
	CRATER              ("Crt"),
	CRUX                ("Cru"),
	CYGNUS              ("Cyg"),
	DELPHINUS           ("Del"),
	DORADO              ("Dor"),
	DRACO               ("Dra"),
	EQUULEUS            ("Equ"),
	ERIDANUS            ("Eri"),
	FORNAX              ("For"),
	GEMINI              ("Gem"),
	GRUS                ("Gru"),
	HERCULES            ("Her"),
	HOROLOGIUM          ("Hor"),
	HYDRA               ("Hya"),
	HYDRUS              ("Hyi"),
	INDUS               ("Ind"),
	LACERTA             ("Lac"),
	LEO                 ("Leo"),
	LEO_MINOR           ("LMi"),
	LEPUS               ("Lep"),
	LIBRA               ("Lib"),
	LUPUS               ("Lup"),
	LYNX                ("Lyn"),
	LYRA                ("Lyr"),
	MENSA               ("Men"),
	MICROSCOPIUM        ("Mic"),
	MONOCEROS           ("Mon"),
	MUSCA               ("Mus"),
	NORMA               ("Nor"),
	OCTANS              ("Oct"),
	OPHIUCHUS           ("Oph"),
	ORION               ("Ori"),
	PAVO                ("Pav"),
	PEGASUS             ("Peg"),
	PERSEUS             ("Per"),
	PHOENIX             ("Phe"),
	PICTOR              ("Pic"),
	PISCES              ("Psc"),
	PISCIS_AUSTRINUS    ("PsA"),
	PUPPIS              ("Pup"),
	PYXIS               ("Pyx"),
	RETICULUM           ("Ret"),
	SAGITTA             ("Sge"),
	SAGITTARIUS         ("Sgr"),
	SCORPIUS            ("Sco"),
	SCULPTOR            ("Scl"),
	SCUTUM              ("Sct"),
	SERPENS             ("Ser"),
	SEXTANS             ("Sex"),
	TAURUS              ("Tau"),
	TELESCOPIUM         ("Tel"),
	TRIANGULUM          ("Tri"),
	TRIANGULUM_AUSTRALE ("TrA"),
	TUCANA              ("Tuc"),
	URSA_MAJOR          ("UMa"),
	URSA_MINOR          ("UMi"),
	VELA                ("Vel"),
	VIRGO               ("Vir"),
	VOLANS              ("Vol"),
	VULPECULA           ("Vul");

	/** The IAU code, e.g. "UMa" */
	public final String iauCode;

	/**
	 * Stores the code unchanged, and the lookup compares against exactly this text.
	 */
	private Constellation(String iauCode)
	{
		this.iauCode = iauCode;
	}

	/**
	 * Find the constellation of an IAU code.
	 * @param iauCode Three letter IAU code, e.g. "UMa"
	 * @return the constellation or null if the code is unknown
	 */
	public static Constellation ofIauCode(String iauCode)
	{
		// A linear scan of at most 88 entries. values() returns a fresh array on each call.
		for (Constellation constellation : values()) {
			// String.equals is case-sensitive and returns false for null, so a null argument or a
			// code in the wrong case, such as 'uma' for 'UMa', falls through.
			if (constellation.iauCode.equals(iauCode)) {
				return constellation;
			}
		}
		// Unknown codes give null, so callers must check the result.
		return null;
	}
}
