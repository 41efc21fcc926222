/*
 * Loads a catalog of fixed stars from a comma-separated star file into a static map keyed by IAU
 * name, then attaches extra popular names to selected entries. The public entry points forEach and
 * get both call populate first. populate fills the map once and returns early on later calls while
 * the map is non-empty. Each parsed row goes through add, which drops rows with rejected
 * magnitudes or no resolvable constellation, and merges popular names when an IAU name repeats.
 * getConstellation resolves a star's constellation either from a fixed override table or from the
 * last three characters of its IAU name.
 */
package dk.welbetia.liveHoroscope.astro.model.star;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * Instances are created only by add during populate, so every Star reachable through forEach or
 * get has passed the magnitude filter and has a non-null constellation.
 */
public class Star
{
	/**
	 * Shared by all static methods and filled only inside populate and its helpers; a non-empty
	 * map doubles as the "already loaded" marker that populate checks.
	 */
	private static final Map<String,Star> starMap = new HashMap<>();

	/**
	 * Overrides consulted by getConstellation before the three-character suffix rule. A key mapped
	 * to null still counts as present, so that star resolves to no constellation and add drops it.
	 */
	private static final Map<String,Constellation> constellationMap = new HashMap<>();
	static {
		constellationMap.put("80Uma", Constellation.URSA_MAJOR);
		constellationMap.put("epVolA", Constellation.VOLANS);
		// Without this null entry the suffix rule would pass "442" to Constellation.ofIauCode; the
		// entry makes getConstellation return null so the star is never added.
		constellationMap.put("HD168442", null);
		constellationMap.put("GA", null);
		constellationMap.put("VC", Constellation.VIRGO);
		constellationMap.put("Trappist-1", Constellation.AQUARIUS);
		constellationMap.put("SgrA*", Constellation.SAGITTARIUS);
		constellationMap.put("M6", Constellation.SCORPIUS);
		constellationMap.put("M7", Constellation.SCORPIUS);
		constellationMap.put("M22", Constellation.SAGITTARIUS);
		constellationMap.put("M31", Constellation.ANDROMEDA);
		constellationMap.put("M44", Constellation.CANCER);
		constellationMap.put("M87", Constellation.VIRGO);
		constellationMap.put("SN1987A", Constellation.DORADO);
		constellationMap.put("HR4609", Constellation.CAMELOPARDIS);
		constellationMap.put("61CygA", Constellation.CYGNUS);
		constellationMap.put("HD149026", Constellation.HERCULES);
		constellationMap.put("NGC869", Constellation.PERSEUS);
		constellationMap.put("zePscA", Constellation.PISCES);
		constellationMap.put("HR6630", Constellation.SCORPIUS);
		constellationMap.put("NGC6530", Constellation.SAGITTARIUS);
		constellationMap.put("HR3743", Constellation.URSA_MAJOR);
		constellationMap.put("PSRB1257+12", Constellation.VIRGO);
	}

	public final String iauName;
	/**
	 * A TreeSet keeps the names sorted and ignores duplicates, so repeated rows or repeated extra
	 * names for one star add nothing. The set is public and mutable and is filled during populate.
	 */
	public final Set<String> popularNames = new TreeSet<>();
	/**
	 * Taken from the first accepted row for this IAU name; later rows with the same name only
	 * contribute popular names.
	 */
	public final double magnitude;

	/**
	 * Private, so add is the only place stars are created.
	 */
	private Star(String iauName, double magnitude)
	{
		this.iauName = iauName;
		this.magnitude = magnitude;
	}

	/**
	 * Visits stars in HashMap iteration order, which is unspecified. If loading found nothing, the
	 * consumer is never called.
	 */
	public static void forEach(Consumer<Star> consumer)
	{
		populate();
		starMap.forEach((n,s) -> consumer.accept(s));
	}

	/**
	 * Looks up by IAU name or by any popular name, loading the catalog on first use.
	 */
	public static Star get(String name)
	{
		populate();
		// An exact IAU-name match wins over popular names, so a popular name equal to some other
		// star's IAU name still returns that other star.
		if (starMap.containsKey(name)) {
			return starMap.get(name);
		}
		// Linear scan over all stars, returning the first whose names contain the argument.
		// Several stars share names: "Bæltet" is given to zeUMa, 80UMa and epBoo, and "Albuen" to
		// muCas, alPer and laOph. In such cases the star returned depends on HashMap iteration
		// order.
		for (Star star : starMap.values()) {
			if (star.popularNames.contains(name)) {
				return star;
			}
		}
		// Thrown when neither lookup matches, including when loading produced an empty map.
		throw new IllegalArgumentException(String.format("Star [%s] not found", name));
	}

	/**
	 * Returns null when no constellation can be resolved; add relies on that null to reject a
	 * star.
	 */
	public Constellation getConstellation()
	{
		// containsKey rather than a null check on get, so override entries whose value is null
		// stop the suffix rule from running.
		if (constellationMap.containsKey(iauName)) {
			return constellationMap.get(iauName);
		}

		// the last three characters of the IAU name are the constellation code
		if (iauName.length()>=5) {
			// The length check leaves at least two characters before the code. For example,
			// "alTau" has five characters, and substring(2) gives "Tau" for ofIauCode. A name of
			// four or fewer characters that is not in the override table falls through to null.
			String iauCode = iauName.substring(iauName.length()-3);
			return Constellation.ofIauCode(iauCode);
		}

		// Reached for short names such as "M6" only when they lack an override entry.
		return null;
	}
	
	/**
	 * Merges one catalog row into starMap. The magnitude is ignored for an IAU name already
	 * present.
	 */
	private static void add(String iauName, String popularName, double magnitude)
	{
		Star star;
		
		// An existing star skips the magnitude and constellation checks; only the popular name
		// below is merged into it.
		if (starMap.containsKey(iauName)) {
			star = starMap.get(iauName);
		}
		else {
			// Rejects the whole row, popular name included, when the magnitude is exactly 0 or its
			// absolute value is 100 or more. For example, magnitudes 0.0, 100 and -150 are
			// dropped, while 99.9 and -1.46 pass.
			if (Math.abs(magnitude)>=100 || magnitude == 0) {
				return;
			}
			star = new Star(iauName, magnitude);
			// The constellation check needs a Star instance, because getConstellation reads the
			// instance's iauName. The star is discarded unless a constellation is found. Any
			// IllegalArgumentException raised on this path is caught and reported by populate.
			if (star.getConstellation()!=null) {
				starMap.put(iauName, star);
			}
			else {
				// skip stars without a known constellation
				return;
			}
		}
		
		// An empty first field, as in a row starting ",alTau,", adds or keeps the star without
		// adding an empty name.
		if (popularName.length()>0) {
			star.popularNames.add(popularName);
		}
	}

	/**
	 * Synchronized so that concurrent first calls from forEach and get cannot both load the file.
	 * If the file cannot be read or yields no accepted rows, the map stays empty and the next call
	 * tries again.
	 */
	private static synchronized void populate()
	{
		if (starMap.size()>0) {
			return;
		}
		
		try {
			// use data from Swiss Ephemeris:
			File ephemerisDir = new File(LiveHoroscope.getUserHomeDir(), "SwissEphemeris");
			File starFile = new File(ephemerisDir, "sefstars.txt");
			// Try-with-resources closes the reader even when a row throws. FileReader decodes the
			// file with the platform default charset.
			try (BufferedReader in = new BufferedReader(new FileReader(starFile))) {
				for (String line; (line = in.readLine())!=null;) {
					line = line.trim();
					// Strips everything from the first '#' onward, so "a,b # note" becomes "a,b".
					// A line that is entirely a comment becomes empty and fails the field-count
					// check below.
					if (line.contains("#")) {
						line = line.substring(0, line.indexOf("#")).trim();
					}
					
					// fields: 0 = popular name, 1 = IAU name, 13 = magnitude
					String[] field = line.split("[,]");
					// Only rows with exactly 16 fields are used. String.split drops trailing empty
					// strings, so a row whose last fields are empty yields fewer than 16 and is
					// skipped, as is a blank line, which yields one field.
					if (field.length!=16) {
						continue;
					}

					String popularName = field[0].trim();
					String iauName = field[1].trim();
					double magnitude = Double.parseDouble(field[13].trim());

					// A failing row is reported through ExceptionReporter with its arguments and
					// loading continues with the next line.
					try {
						add(iauName, popularName, magnitude);
					}
					catch (IllegalArgumentException e) {
						ExceptionReporter.report(new IllegalArgumentException(new StringBuilder()
								.append("Unable to add(")
								.append(iauName).append(",")
								.append(popularName).append(",")
								.append(magnitude).append(")")
								.toString(),e));
					}
				}
			}
		}
		catch (IOException e) {
			// On an I/O failure, rows read before the failure stay in the map and the extra names
			// below are still applied to them.
			e.printStackTrace();
		}

		// additional popular names:
		populateSigvardName("ioCet",  "SMD-1",  "Øverste Halefinne");
		populateSigvardName("omePsc", "SMD-2",  "Lynild");
		populateSigvardName("beCet",  "SMD-3",  "Den anden Frø");
		populateSigvardName("etCep",  "SMD-4",  "Krukken");
		populateSigvardName("phPeg",  "SMD-5",  "Den tabte Lykke");
		populateSigvardName("omiAnd", "SMD-6",  "Lænken");
		populateSigvardName("gaPeg",  "SMD-7",  "Hvem Bærer");
		populateSigvardName("muCep",  "SMD-8",  "Granaten");
		populateSigvardName("etCet",  "SMD-9",  "Hvalens Halerod");
		populateSigvardName("alCep",  "SMD-10", "Armens Styrke");
		populateSigvardName("alAnd",  "SMD-11", "Alferatz", "Fangens Hoved");
		populateSigvardName("thCet",  "SMD-12", "Strudsehønen");
		populateSigvardName("deCep",  "SMD-13", "Tsaou Foo", "Krigerkusken");
		populateSigvardName("taCet",  "SMD-14", "Foo Chih", "Øksen");
		populateSigvardName("upCet",  "SMD-15", "Lille Struds");
		populateSigvardName("zePsc",  "SMD-16", "Frugtbar");
		populateSigvardName("zeAnd",  "SMD-17", "Den lænkede Hånd");
		populateSigvardName("zeCet",  "SMD-18", "Bugen");
		populateSigvardName("th-1Eri","SMD-19", "Nilens Dæmning");
		populateSigvardName("xiCep",  "SMD-20", "Al Kurhah", "Blissen");
		populateSigvardName("etPsc",  "SMD-21", "Snøren");
		populateSigvardName("M31",    "SMD-22", "Hvirvlen");
		populateSigvardName("alPsc",  "SMD-23", "Knuden");
		populateSigvardName("beAnd",  "SMD-24", "Kvindens Talje");
		populateSigvardName("omiCet", "SMD-25", "Den vidunderlige");
		populateSigvardName("gaAri",  "SMD-26", "Ministrene");
		populateSigvardName("beAri",  "SMD-27", "Tegnet");
		populateSigvardName("beCas",  "SMD-28", "Den røde Hånd");
		populateSigvardName("beCep",  "SMD-29", "Flokken");
		populateSigvardName("alTri",  "SMD-30", "Trianglen");
		populateSigvardName("alAri",  "SMD-31", "Fårets Hoved");
		populateSigvardName("alCas",  "SMD-32", "Brystet"); 
		populateSigvardName("gaCet",  "SMD-33", "Hovedet");
		populateSigvardName("etCas",  "SMD-34", "Lysende Stråler");
		populateSigvardName("muCas",  "SMD-35", "Albuen");
		populateSigvardName("ga-1And","SMD-36", "Grævlingen");
		populateSigvardName("alCet",  "SMD-37", "Hvalens Mund"); 
		populateSigvardName("deCas",  "SMD-39", "Knæet");
		populateSigvardName("gaEri",  "SMD-42", "Båden");
		populateSigvardName("NGC869", "SMD-43", "Sværdfæstet");
		populateSigvardName("epCas",  "SMD-44", "Afgrøden");
		populateSigvardName("bePer",  "SMD-45", "Medusas Hoved");
		populateSigvardName("etPer",  "SMD-46", "Sværdet");
		populateSigvardName("23Tau",  "SMD-47", "Den tilslørede");
		populateSigvardName("etTau",  "SMD-48", "De 7 søstre");
		populateSigvardName("omiPer", "SMD-49", "Skulderbladet");
		populateSigvardName("alPer",  "SMD-50", "Albuen");
		populateSigvardName("xiPer",  "SMD-51", "Heltens Ankel");
		populateSigvardName("dePer",  "SMD-52", "Tien Yuen", "Himlens Plads");
		populateSigvardName("gaTau",  "SMD-53", "Søstrene");
		populateSigvardName("epTau",  "SMD-54", "Tyrens Øje");
		populateSigvardName("alTau",  "SMD-55", "Seeren");
		populateSigvardName("muPer",  "SMD-56", "Tseih Shwuy", "Opdæmmet");
		populateSigvardName("pi-3Ori","SMD-57", "Kronen");
		populateSigvardName("beEri",  "SMD-58", "Tronen");
		populateSigvardName("beOri",  "SMD-59", "Den knusende Fod");
		populateSigvardName("taOri",  "SMD-60", "Yuh Tsing", "Den gyldne Brønd");
		populateSigvardName("beLep",  "SMD-61", "Drikkende Kameler");
		populateSigvardName("gaOri",  "SMD-63", "Amazonen");
		populateSigvardName("alAur",  "SMD-64", "Geden Amalthea");
		populateSigvardName("deOri",  "SMD-65", "Bæltet");
		populateSigvardName("beTau",  "SMD-66", "Den Stangende");
		populateSigvardName("epOri",  "SMD-68", "Perlerækken");
		populateSigvardName("zeOri",  "SMD-70", "Gjorden");
		populateSigvardName("zeTau",  "SMD-71", "Kusken");
		populateSigvardName("kaOri",  "SMD-72", "Kæmpens Ben");
		populateSigvardName("omiAur", "SMD-73", "Kuskens vågne Øje");
		populateSigvardName("alUMi",  "SMD-74", "Rytterne");
		populateSigvardName("alOri",  "SMD-75", "Grenens fremkomst");
		populateSigvardName("beAur",  "SMD-76", "Kuskens Skulder");
		populateSigvardName("etGem",  "SMD-78", "Nærved");
		populateSigvardName("ps-1Aur","SMD-79", "Smerten");
		populateSigvardName("muGem",  "SMD-80", "Frøet");
		populateSigvardName("beCMa",  "SMD-81", "Forkynderen");
		populateSigvardName("zeCMa",  "SMD-82", "Aberne");
		populateSigvardName("gaGem",  "SMD-83", "Brændemærket");
		populateSigvardName("epGem",  "SMD-84", "Den udstrakte");
		populateSigvardName("xiGem",  "SMD-85", "Knappen");
		populateSigvardName("alCMa",  "SMD-86", "Den store Hund");
		populateSigvardName("alCar",  "SMD-87", "Vejviseren");
		populateSigvardName("deGem",  "SMD-90",  "Midten");
		populateSigvardName("alGem",  "SMD-91",  "Den dødelige Rytter"); // CASTOR
		populateSigvardName("epCMa",  "SMD-92",  "Jomfruerne");
		populateSigvardName("beCMi",  "SMD-93",  "Den Grædende");
		populateSigvardName("beGem",  "SMD-94",  "Den udødelige Rytter"); // Pollux
		populateSigvardName("deCMa",  "SMD-95",  "Vægten");
		populateSigvardName("alCMi",  "SMD-97",  "Vandhunden");
		populateSigvardName("etCMa",  "SMD-100", "Den Enestående");
		populateSigvardName("zeCnc",  "SMD-101", "Krebsens Skjold");
		populateSigvardName("ioUMa",  "SMD-102", "Det 3die Spring");
		populateSigvardName("beCnc",  "SMD-103", "Flodens Ende");
		populateSigvardName("upUMa",  "SMD-105", "Det 2det Spring");
		populateSigvardName("M44",   "SMD-106", "Bikuben");
		populateSigvardName("gaCnc",  "SMD-107", "Nordlig Æsel");
		populateSigvardName("deCnc",  "SMD-108", "Sydlig Æsel");
		populateSigvardName("deHya",  "SMD-109", "Ubeboet Sted");
		populateSigvardName("siHya",  "SMD-110", "Slangens Næse");
		populateSigvardName("epHya",  "SMD-111", "Ubeboet Sted");
		populateSigvardName("beUMi",  "SMD-112", "Oprørslederen");
		populateSigvardName("alCnc",  "SMD-113", "Skjulestedet");
		populateSigvardName("alUMa",  "SMD-114", "Bjørnen");
		populateSigvardName("kaCnc",  "SMD-115", "Tsew Ke", "Vinflasken");
		populateSigvardName("beUMa",  "SMD-116", "Bjørnens Lænd");
		populateSigvardName("epLeo",  "SMD-117", "Sønderriveren");
		populateSigvardName("gaUMi",  "SMD-118", "Den svage Kalv");
		populateSigvardName("omiLeo", "SMD-120", "Manken");
		populateSigvardName("alHya",  "SMD-121", "Eneboeren");
		populateSigvardName("zeLeo",  "SMD-122", "Begravelsesbålet");
		populateSigvardName("ga-1Leo","SMD-123", "Løvens Manke");
		populateSigvardName("alLeo",  "SMD-124", "Den lille Konge");
		populateSigvardName("deUMa",  "SMD-125", "Haleroden");
		populateSigvardName("rhLeo",  "SMD-127", "Den fjerde Søn bag Kongen");
		populateSigvardName("nuUMa",  "SMD-128", "Det 1ste Spring mod Nord");
		populateSigvardName("xiUMa",  "SMD-129", "Det 1ste Spring mod Syd");
		populateSigvardName("alDra",  "SMD-130", "Giftdragen");
		populateSigvardName("epUMa",  "SMD-133", "Fårets fede Hale");
		populateSigvardName("deLeo",  "SMD-134", "Profeten");
		populateSigvardName("thLeo",  "SMD-135", "Den Vise");
		populateSigvardName("chLeo",  "SMD-136", "Ling Tae", "Vidundertårnet");
		populateSigvardName("zeUMa",  "SMD-137", "Bæltet");
		// Receives the same names as zeUMa, so get("Bæltet") can return either of these stars or
		// epBoo.
		populateSigvardName("80UMa",  "SMD-137", "Bæltet");
		populateSigvardName("ioLeo",  "SMD-138", "Tsze Tseang", "Obersten");
		populateSigvardName("nuHya",  "SMD-139", "Ribbenene");
		populateSigvardName("beLeo",  "SMD-140", "Dommeren");
		populateSigvardName("epCar",  "SMD-141", "Uvejsom");
		populateSigvardName("al-2CVn","SMD-142", "Førerhunden");
		populateSigvardName("deCrt",  "SMD-144", "Gralen");
		populateSigvardName("etUMa",  "SMD-145", "Sørgekonerne");
		populateSigvardName("beVir",  "SMD-146", "Strålende Smuk");
		populateSigvardName("kaVel",  "SMD-147", "Ridedyret");
		populateSigvardName("kaHya",  "SMD-148", "Ribbenene");
		populateSigvardName("zeDra",  "SMD-149", "De to Ulve");
		populateSigvardName("etVir",  "SMD-150", "Gøende Hunde");
		populateSigvardName("ioDra",  "SMD-151", "Hyænen");
		populateSigvardName("ioCar",  "SMD-152", "Det lille Skjold");
		populateSigvardName("rhVir",  "SMD-153", "Kew Heang", "De ni Officerer");
		populateSigvardName("epVir",  "SMD-154", "Druesamleren");
		populateSigvardName("gaVir",  "SMD-155", "Seersken");
		populateSigvardName("gaCrv",  "SMD-156", "Ravnens Vinger");
		populateSigvardName("deVir",  "SMD-158", "Vandene");
		populateSigvardName("deCrv",  "SMD-159", "Kragen");
		populateSigvardName("etDra",  "SMD-160", "De to Ulve");
		populateSigvardName("psVir",  "SMD-161", "Tsin Heen", "Frugtbare Marker");
		populateSigvardName("deDra",  "SMD-162", "Gedehyrden");
		populateSigvardName("gaBoo",  "SMD-163", "Den Flygtende");
		populateSigvardName("etBoo",  "SMD-164", "Lansen");
		populateSigvardName("piCen",  "SMD-165", "Koo Low", "Krudttårnet");
		populateSigvardName("etCar",  "SMD-166", "Oannes Alter");
		populateSigvardName("alVir",  "SMD-167", "Hvedeakset"); // SPICA
		populateSigvardName("alBoo",  "SMD-168", "Bjørnevogteren"); // ARCTURUS
		populateSigvardName("gaHya",  "SMD-169", "Tien Mun", "Himlens Nordport");
		populateSigvardName("deCen",  "SMD-170", "Ma Wei", "Hestehalen");
		populateSigvardName("epBoo",  "SMD-171", "Bæltet");
		populateSigvardName("beCar",  "SMD-172", "Skibets Køl");
		populateSigvardName("gaCen",  "SMD-173", "Koo Low", "Krudttårnet");
		populateSigvardName("deBoo",  "SMD-174", "Fyrsten");
		populateSigvardName("deCru",  "SMD-175", "Gudernes Blomst");
		populateSigvardName("gaCru",  "SMD-176", "Korsets Krone");
		populateSigvardName("laVir",  "SMD-177", "Krogede Kløer");
		populateSigvardName("piHya",  "SMD-178", "Slangehalen");
		populateSigvardName("beCrB",  "SMD-179", "Tiggerstaven");
		populateSigvardName("beCru",  "SMD-181", "Den sarte Mimose");
		populateSigvardName("alCru",  "SMD-182", "Korsets Fod");
		populateSigvardName("alCrB",  "SMD-183", "Kronens Klareste");
		populateSigvardName("thCen",  "SMD-184", "Chirons Hoved");
		populateSigvardName("al-2Lib","SMD-186", "Sydlig Klo");
		populateSigvardName("deSer",  "SMD-188", "Beskyttelse");
		populateSigvardName("beLib",  "SMD-189", "Nordlig Klo");
		populateSigvardName("siLib",  "SMD-190", "Kloen");
		populateSigvardName("alSer",  "SMD-191", "Slangens Hjerte");
		populateSigvardName("alLup",  "SMD-192", "Yang Mun", "Sydporten");
		populateSigvardName("beCen",  "SMD-193", "Den Jordbundne"); // hadar
		populateSigvardName("kaCen",  "SMD-194", "Kavalleriofficeren");
		populateSigvardName("upLib",  "SMD-195", "Den slagfærdige Hånd");
		populateSigvardName("alCen",  "SMD-196", "Hidtil og Herefter");
		populateSigvardName("zeHer",  "SMD-198", "Nasak Yamaniyyah", "Engen");
		populateSigvardName("deOph",  "SMD-199", "Lægens Hånd");
		populateSigvardName("deSco",  "SMD-200", "Kronen");
		populateSigvardName("piSco",  "SMD-201", "Kronen");
		populateSigvardName("be-1Sco","SMD-202", "Panden");
		populateSigvardName("laOph",  "SMD-203", "Albuen");
		populateSigvardName("beHer",  "SMD-204", "Køllebæreren"); 					// KORNEFOROS
		populateSigvardName("siSco",  "SMD-205", "Beskytter Hjertet");
		populateSigvardName("alSco",  "SMD-206", "Ares Rival"); 					// ANTARES
		populateSigvardName("taSco",  "SMD-207", "Beskytter Hjertet");
		populateSigvardName("beDra",  "SMD-208", "Dragens Øje");
		populateSigvardName("deHer",  "SMD-209", "Sarin");
		populateSigvardName("mu-1Sco","SMD-210", "De Uadskillelige");
		populateSigvardName("ze-2Sco","SMD-211", "Halen");
		populateSigvardName("etOph",  "SMD-212", "Den der gik Forud");
		populateSigvardName("zeAra",  "SMD-213", "Tseen Yin", "Den mørke Sky");
		populateSigvardName("thOph",  "SMD-214", "Magikeren");
		populateSigvardName("alOph",  "SMD-215", "Lægens Hoved");
		populateSigvardName("upSco",  "SMD-216", "Brodden");
		populateSigvardName("laSco",  "SMD-217", "Stikket");
		populateSigvardName("thSco",  "SMD-218", "Nederlaget");
		populateSigvardName("io-1Sco","SMD-220", "Forføreren");
		populateSigvardName("gaDra",  "SMD-221", "Dragehovedet");
		populateSigvardName("M7",     "SMD-222", "Brodden");
		populateSigvardName("gaSgr",  "SMD-226", "Pilespidsen");
		populateSigvardName("muSgr",  "SMD-227", "Føllet");
		populateSigvardName("deSgr",  "SMD-228", "Buens Håndfæste");
		populateSigvardName("epSgr",  "SMD-229", "Nedre Bue");
		populateSigvardName("laSgr",  "SMD-230", "Øvre Bue");
		populateSigvardName("M22",    "SMD-231", "Skytten Åsyn");
		populateSigvardName("phSgr",  "SMD-232", "Strudsene");
		populateSigvardName("siSgr",  "SMD-233", "Havet");
		populateSigvardName("zeSgr",  "SMD-235", "Armhulen");
		populateSigvardName("omiSgr", "SMD-236", "Buens Fæste");
		populateSigvardName("alLyr",  "SMD-237", "Den faldende Grib"); 			// vultur cadens
		populateSigvardName("piSgr",  "SMD-238", "Byen");
		populateSigvardName("laAql",  "SMD-239", "Strudsene");
		populateSigvardName("ze-2Lyr","SMD-241", "Athafiyy", "Af Folket");
		populateSigvardName("beLyr",  "SMD-242", "Lyren"); 						// SHELIAK
		populateSigvardName("zeAql",  "SMD-243", "Ørnens Hale");
		populateSigvardName("de-2Lyr","SMD-244", "Tsan Tae", "Himmelske Lyre");
		populateSigvardName("gaLyr",  "SMD-245", "Skilpaddens Ord");
		populateSigvardName("deAql",  "SMD-246", "Vægtstangen"); 
		populateSigvardName("omeSgr", "SMD-247", "Megen Ufred");
		populateSigvardName("muAql",  "SMD-248", "Det skarpe Syn");
		populateSigvardName("ka-1Sgr","SMD-249", "Hestehalen");
		populateSigvardName("etLyr",  "SMD-250", "Ørnens Klo");
		populateSigvardName("gaAql",  "SMD-251", "Den Stjernebesatte");
		populateSigvardName("alAql",  "SMD-252", "Den Sårende");
		populateSigvardName("beAql",  "SMD-253", "Jagtfalken"); 					// ALSHAIN
		populateSigvardName("al-2Cap","SMD-254", "Det dræbte Kid");
		populateSigvardName("beCap",  "SMD-255", "Dræberens Lykke");
		populateSigvardName("rhCap",  "SMD-256", "Oksen");
		populateSigvardName("xiCyg",  "SMD-258", "Svanehalsen");
		populateSigvardName("epAqr",  "SMD-259", "Svælgerens Lykke");
		populateSigvardName("etCap",  "SMD-261", "Gedens Hjerte");
		populateSigvardName("epDel",  "SMD-262", "Delfinens Hale");
		populateSigvardName("kaDel",  "SMD-264", "Perlerne");
		populateSigvardName("alGru",  "SMD-265", "Den Klareste");
		populateSigvardName("beDel",  "SMD-266", "Hurtigt Flydende");
		populateSigvardName("alDel",  "SMD-267", "Ubestandig");
		populateSigvardName("ga-2Del","SMD-269", "Perlerne");
		populateSigvardName("epCap",  "SMD-270", "Den befæstede Lejr");
		populateSigvardName("gaCap",  "SMD-271", "Gode Nyheder");
		populateSigvardName("beAqr",  "SMD-272", "Den Heldigste");
		populateSigvardName("deCap",  "SMD-273", "Gedens Hale");
		populateSigvardName("deEqu",  "SMD-274", "Føllet");
		populateSigvardName("beEqu",  "SMD-275", "Pegasi Broder");
		populateSigvardName("bePsA",  "SMD-276", "Himmelens Reb");
		populateSigvardName("epCyg",  "SMD-277", "Svanevingen");
		populateSigvardName("gaPsA",  "SMD-280", "Enhjørningens Horn");
		populateSigvardName("alAqr",  "SMD-282", "Kongens Heldige"); 			// SADALMELIK
		populateSigvardName("alPsA",  "SMD-283", "Fiskens Mund"); 				// FOMALHAUT
		populateSigvardName("gaCyg",  "SMD-284", "Hønens Bryst"); 				// SADR
		populateSigvardName("alCyg",  "SMD-285", "Ørkenhønen");
		populateSigvardName("gaAqr",  "SMD-286", "Skjult Lykke");
		populateSigvardName("piAqr",  "SMD-287", "Slangens Fremkomst");
		populateSigvardName("deAqr",  "SMD-288", "Ønsket");
		populateSigvardName("kaAqr",  "SMD-289", "Tørst");
		populateSigvardName("etAqr",  "SMD-290", "Krukkens Indhold");
		populateSigvardName("laAqr",  "SMD-291", "De hundrede Læger");
		populateSigvardName("alEri",  "SMD-292", "Nilens Udløb"); 				// ACHERNAR
		populateSigvardName("zePeg",  "SMD-293", "Heltens Lykke");
		populateSigvardName("xiAqr",  "SMD-294", "Krukken");
		populateSigvardName("bePsc",  "SMD-295", "Fiskens Mund");
		populateSigvardName("ome-2Aqr","SMD-296", "Vandstrømmen");
		populateSigvardName("epPeg",  "SMD-297", "Hestens Mule");
		populateSigvardName("kaPsc",  "SMD-299", "Yun Yu", "Regnskyen");
		populateSigvardName("alPeg",  "SMD-300", "Digterens Saddel");
		populateSigvardName("thPsc",  "SMD-301", "Peih Leih", "Lynild");
		populateSigvardName("etPeg",  "SMD-302", "Godgørende Regn");
		populateSigvardName("laPsc",  "SMD-303", "Yun Yu", "Regnskyen");
		populateSigvardName("ioPsc",  "SMD-304", "Peih Leih", "Lynild");
		populateSigvardName("bePeg",  "SMD-305", "Hestens Hov"); 				// SCHEAT
	}

	/**
	 * Attaches the given names to the star with this IAU name, or does nothing if no such star was
	 * loaded. Because popularNames is a set, repeating a call adds nothing new.
	 */
	private static void populateSigvardName(String iauName, String... popularNames)
	{
		if (starMap.containsKey(iauName)) {
			for (String popularName : popularNames) {
				starMap.get(iauName).popularNames.add(popularName);
			}
		}

	}
	
	/**
	 * Formats the IAU name, the sorted name set and the magnitude. For example, a star "alTau"
	 * with names {Seeren, SMD-55} and magnitude 0.86 prints "alTau [SMD-55, Seeren] 0.86";
	 * "SMD-55" sorts first because 'M' precedes 'e' in String ordering.
	 */
	@Override
	public String toString()
	{
		return String.format("%s %s %s", iauName, popularNames, magnitude);
	}

}
