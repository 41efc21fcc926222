/*
 * Holds a fixed, in-memory list of numbered release notes and hands it out through one lazily
 * built instance. The first call to getChangeLog runs the private constructor, which calls
 * populate to fill an ArrayList with ChangeEntry objects and parses each ISO date text into a
 * LocalDate along the way. Callers then walk the entries with a for-each loop, since the class is
 * Iterable and iterator simply delegates to the list. That loop yields entries in insertion order,
 * newest revision first. Each entry renders itself as one display line through toString, using the
 * shared day-first date formatter, and compares to other entries by revision number only.
 */
package dk.welbetia.liveHoroscope.gui;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Being Iterable lets callers write a for-each loop straight over the object returned by
 * getChangeLog. There is no size, lookup, add or sort method, so iteration is the whole read
 * interface, and its order is whatever populate inserted.
 */
public class ChangeLog implements Iterable<ChangeLog.ChangeEntry> {

	/**
	 * A non-static inner class, so every instance is bound to an enclosing ChangeLog; populate
	 * creates them through the implicit this reference. Code outside would need an existing
	 * ChangeLog to construct one, and getChangeLog is the only source of that. The natural order
	 * from compareTo uses the revision alone, so sorting a collection of entries puts the lowest
	 * revision first, the reverse of the list's own order.
	 */
	public class ChangeEntry implements Comparable<ChangeEntry> {
		/**
		 * Sort key for compareTo and the number printed after the hash sign in toString. Nothing
		 * checks its range or that it is unique. The list is not contiguous either, since some
		 * numbers such as 293 and 198 are never added.
		 */
		public final int revision;
		/**
		 * Parsed once in the constructor, so toString formats an existing value and never reparses
		 * text. As a LocalDate it carries no time of day or zone. Together with the final String
		 * and int fields, an entry's visible values cannot change after construction.
		 */
		public final LocalDate date;
		/**
		 * Free text shown verbatim after the date in toString. It may hold several sentences and
		 * non-ASCII Danish letters, and it is neither trimmed nor checked before use.
		 */
		public final String changeDescription;

		/**
		 * Takes the date as text rather than a LocalDate so the list in populate can stay a
		 * compact run of literals. The text must use the ISO local date shape: four-digit year,
		 * dash, two-digit month, dash, two-digit day. Any other shape makes LocalDate.parse throw
		 * a DateTimeParseException. That exception leaves this constructor, and because every
		 * entry is built inside the ChangeLog constructor, it makes the first getChangeLog call
		 * fail.
		 */
		public ChangeEntry(int revision, String date, String changeDescription) {
			this.revision = revision;
			// Parsing here, not when the entry is first printed, means a malformed literal is
			// found as soon as the log is built.
			this.date = LocalDate.parse(date);
			this.changeDescription = changeDescription;
		}

		@Override
		public String toString() {
			// Builds one display line: the revision inside square brackets after a hash sign, a
			// space, the date reformatted day first, a space, then the description. For revision
			// 130 the line begins with [#130], then a space, a two-digit day, a slash, a two-digit
			// month, a dash and the four-digit year, then a space and the text. DATE_FORMATTER is
			// the outer class's static field, which is reachable here because ChangeEntry is
			// nested inside ChangeLog.
			return String.format("[#%d] %s %s", revision, DATE_FORMATTER.format(date), changeDescription);
		}

		@Override
		public int compareTo(ChangeEntry entry) {
			// Returns a negative, zero or positive result by subtracting revisions; for example,
			// 130 against 424 gives minus 294, so 130 sorts first. All revisions in the list lie
			// between 129 and 424, so the difference stays within a few hundred and fits an int.
			// Dates and descriptions play no part, so two entries with the same revision compare
			// as equal whatever else differs.
			return this.revision - entry.revision;
		}
	}

	/**
	 * One formatter shared by every entry's toString. The pattern gives a two-digit day, a slash,
	 * a two-digit month, a dash and the year, and it zero-pads single digits, so the first of a
	 * month prints as 01. It is used only for output; input dates are parsed in the ISO form
	 * instead.
	 */
	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM-yyyy");

	/**
	 * The single lazily created instance. It stays null until the first getChangeLog call and is
	 * then kept for the life of the class, so every caller iterates the same entries list.
	 */
	private static ChangeLog changeLog;

	/**
	 * The only way to obtain a ChangeLog, because the constructor is private. The null check makes
	 * the first call build the instance, which runs populate and parses all 288 dates. Later calls
	 * return the stored object without rebuilding or re-parsing. Until something asks for the log,
	 * no ChangeEntry exists, and only the static formatter has been set up.
	 */
	public static ChangeLog getChangeLog() {
		if (changeLog == null) {
			changeLog = new ChangeLog();
		}
		return changeLog;
	}

	/**
	 * Backing list, filled by populate in insertion order, so index 0 holds the highest revision
	 * and the last index holds the lowest. It is assigned only inside populate, which the
	 * constructor calls, so it is non-null on any instance a caller can reach.
	 */
	private List<ChangeEntry> entries;

	@Override
	public Iterator<ChangeEntry> iterator() {
		// Hands out the ArrayList's own iterator, so iteration follows insertion order, newest
		// first, and is not sorted by compareTo. That iterator supports remove, and a removal
		// would delete from the one list that every later getChangeLog caller iterates.
		return entries.iterator();
	}

	/**
	 * Private so that getChangeLog controls creation; all the work is delegated to populate.
	 */
	private ChangeLog() {
		populate();
	}

	/**
	 * Starts the list afresh by assigning a new ArrayList before adding, so a second call would
	 * replace the contents rather than append; only the constructor calls it. It adds 288 entries,
	 * newest first, from revision 424 down to 129, and this is the order iteration yields. The
	 * revision numbers descend but skip 293, 198, 184, 175 to 177, 166 and 164. Each add builds a
	 * ChangeEntry that parses its date, so one bad date literal stops the whole build.
	 */
	private void populate() {
		// Created with the default capacity; the ArrayList grows on its own as the 288 adds run.
		entries = new ArrayList<>();
		// Highest revision, added first, so it is the first entry any for-each loop over the log
		// returns, and it would come last under the compareTo order.
		entries.add(new ChangeEntry(424, "2024-04-24", "Ændret lærred Radix- og Forecast- til Horoskoplaglage præsentation."));
		entries.add(new ChangeEntry(423, "2024-04-21", "Tilføjet beregning af 5-årig stråle oversigt."));
		entries.add(new ChangeEntry(422, "2024-04-20", "Tilføjet beregning af 1-årig stråle oversigt."));
		entries.add(new ChangeEntry(421, "2024-04-12", "Tilføjet transit menu til beregning af hvornår transit planeter."));
		// Shares its date with revision 421 above it; only the revision number separates them,
		// both in compareTo and in the printed line.
		entries.add(new ChangeEntry(420, "2024-04-12", "Tilføjet transit menu til beregning af hvornår transit rammer en position."));
		entries.add(new ChangeEntry(419, "2024-03-28", "Tilføjet analyse menu til beregning af stationære positioner."));
		entries.add(new ChangeEntry(418, "2024-03-27", "Rettet fejl ved beregning af AC tidslinje."));
		entries.add(new ChangeEntry(417, "2024-03-20", "Rettet fejl ved indlæsning af bynavne."));
		entries.add(new ChangeEntry(416, "2024-03-16", "Tilføjet hastighed og deklination i planetoversigt."));
		entries.add(new ChangeEntry(415, "2024-02-21", "Ændret Indstillinger til at omfatte alle horoskoptyper."));
		entries.add(new ChangeEntry(414, "2023-11-21", "Tilføjet tydning af horoskop fra skabelon."));
		entries.add(new ChangeEntry(413, "2023-11-10", "Tilføjet synastri lærred for to med person-, sjæl- og ånd- horoskop."));
		entries.add(new ChangeEntry(412, "2023-10-15", "Tilføjet Solen (geocentrisk) som aktiv planet i åndshoroskopet."));
		entries.add(new ChangeEntry(411, "2023-10-10", "Rettet følgefejl af forrige rettelse."));
		entries.add(new ChangeEntry(410, "2023-10-02", "Rettet fejl i prognosehoroskop med få planeter."));
		entries.add(new ChangeEntry(409, "2023-09-24", "Opdateret indlæsning af lokale efemeride filer."));
		entries.add(new ChangeEntry(408, "2023-09-05", "Tilføjet Sjæl og Personlig synastri lærred."));
		entries.add(new ChangeEntry(407, "2023-09-04", "Tilføjet personlig+sjæl synastri lærred."));
		entries.add(new ChangeEntry(406, "2023-08-23", "Rettet fejl i valg af tidszone."));
		entries.add(new ChangeEntry(405, "2023-08-16", "Tilføjet mulighed for at vise Heliocentrisk Måne."));
		entries.add(new ChangeEntry(404, "2023-07-17", "Rettet fejl ved beregning af stråle triangel prognose."));
		entries.add(new ChangeEntry(403, "2023-06-10", "Tilføjet opdatering af bynavne filer."));
		entries.add(new ChangeEntry(402, "2023-05-15", "Tilføjet centauren Nessus."));
		entries.add(new ChangeEntry(401, "2023-05-06", "Tilføjet 1- og 5- års transit oversigt."));
		entries.add(new ChangeEntry(400, "2023-05-02", "Tilføjet popup menu til Synastri Horoskop."));
		entries.add(new ChangeEntry(399, "2023-04-15", "Udvidet muligheder for beregning af lykkepunkt."));
		entries.add(new ChangeEntry(398, "2023-04-13", "Fjernet Månen fra åndshoroskopet."));
		entries.add(new ChangeEntry(397, "2023-03-29", "Tilføjet flueben til at fjerne radix aspekter."));
		entries.add(new ChangeEntry(396, "2023-03-26", "Tilføjet flueben til at gemme aktive script."));
		entries.add(new ChangeEntry(395, "2023-03-20", "Ændret symbolet for Jorden til det gamle rigsæble."));
		entries.add(new ChangeEntry(394, "2023-03-19", "Rettet fejl i sorterede geonames filer, så Live Horoscope fungerer på Windows og Mac."));
		entries.add(new ChangeEntry(393, "2023-03-17", "Rettet fejl så åndshoroskopet vises i lærreder."));
		entries.add(new ChangeEntry(392, "2023-03-15", "Rettet fejl i timeline data + fjernet forespørgsel ved gem + detaljer ved fejl i download."));
		entries.add(new ChangeEntry(391, "2023-03-06", "Større ændring af Indstillinger + fælles tegne-motor for hovedpanel og lærred."));
		entries.add(new ChangeEntry(390, "2022-12-03", "Tilføjet lærred med synastri prognose horoskoper."));
		entries.add(new ChangeEntry(389, "2022-11-06", "Tilføjet asteroiderne Psyche og Eris."));
		entries.add(new ChangeEntry(388, "2022-11-04", "Tilføjet Ændring af dato med skyder i lærred radix horoskoper."));
		entries.add(new ChangeEntry(387, "2022-10-02", "Tilføjet Måne i Åndshoroskop."));
		entries.add(new ChangeEntry(386, "2022-10-01", "Kopiering af 1- og 5- års prognose og transit til udklipsholder."));
		entries.add(new ChangeEntry(385, "2022-08-21", "Kopiering af lærred til udklipsholder og til billedfil."));
		entries.add(new ChangeEntry(384, "2022-07-31", "Fjernet Dokumenter fra Live Horoscope start mappe."));
		entries.add(new ChangeEntry(383, "2022-07-18", "Tilføjet Priapus (broder til Lilith)."));
		entries.add(new ChangeEntry(382, "2022-06-14", "Opdateret lærred så horoskop- og prognose data kan ændres."));
		entries.add(new ChangeEntry(381, "2022-04-30", "Rettet fejl: kvinkuns aspekt blev ikke tegnet."));
		entries.add(new ChangeEntry(380, "2022-04-15", "Tilføjet rapportering af download forløb."));
		entries.add(new ChangeEntry(379, "2022-04-04", "Fjernet brugerniveau."));
		entries.add(new ChangeEntry(378, "2022-04-03", "Tilføjet Udskrift af Åndshoroskop."));
		entries.add(new ChangeEntry(377, "2022-03-31", "Tilføjet Varuna planet."));
		entries.add(new ChangeEntry(376, "2022-03-27", "Udvidet Horoskoplærred med op til 5 synatri horoskoper."));
		entries.add(new ChangeEntry(375, "2022-03-26", "Udvidet Horoskoplærred med prognose horoskop."));
		entries.add(new ChangeEntry(374, "2022-03-25", "Udvidet Horoskoplærred med to og fire horoskoper."));
		entries.add(new ChangeEntry(373, "2022-03-24", "Introduceret Horoskoplærred med tre horoskoper i ét."));
		entries.add(new ChangeEntry(372, "2022-03-20", "Justeret blå/grøn farvetone for transit og progressive planeter."));
		entries.add(new ChangeEntry(371, "2022-03-19", "Tilføjet valg af timezone."));
		entries.add(new ChangeEntry(370, "2022-02-27", "Rettet fejl vedrørende Åndshoroskop viduer MC manglede som stråle 'planet'."));
		entries.add(new ChangeEntry(369, "2022-02-26", "Rettet fejl vedrørende flueben for aspektstreger. Tilføjet Åndshoroskop viduer."));
		entries.add(new ChangeEntry(368, "2022-02-07", "Fjernet nye dværgplaneter fra 1- og 5- års aspekter."));
		entries.add(new ChangeEntry(367, "2022-01-30", "Øget kontrasten for husaksestreger."));
		entries.add(new ChangeEntry(366, "2022-01-30", "Tilføjet dværgplaneterne: Quaoar, Sedna, Orcus og Gonggong."));
		// Two revisions here, 365 and 364, carry the same date. As elsewhere in the list, equal
		// dates never decide order, because nothing in the class compares on dates.
		entries.add(new ChangeEntry(365, "2022-01-15", "Rettet fejl vedrørende manglende download af Ephemeris filer."));
		entries.add(new ChangeEntry(364, "2022-01-15", "Rettet diverse småfejl."));
		entries.add(new ChangeEntry(363, "2021-11-06", "Rettet fejl i Synastri horoskopet."));
		entries.add(new ChangeEntry(362, "2021-10-03", "Tilføjet Placidus- og Tegnhus Vinduer."));
		entries.add(new ChangeEntry(361, "2021-09-25", "Tilføjet Side-om-side Synastri Vinduer."));
		entries.add(new ChangeEntry(360, "2021-08-26", "Rettet fejl i Radix Script Vindue."));
		entries.add(new ChangeEntry(359, "2021-08-22", "Tilføjet Udskriv Sjælhoroskoptegning."));
		entries.add(new ChangeEntry(358, "2021-08-17", "Rettet fejl vedrørende tidslinjer og tegnhuse. Tilføjet Radix- og Prognose vindue."));
		entries.add(new ChangeEntry(357, "2021-08-16", "1- og 5- års Prognose Aspekter blokkerer ikke Live Horoscope."));
		entries.add(new ChangeEntry(356, "2021-07-12", "Rettet fejl vedrørende manglende reaktion på Ceres transit flueben."));
		entries.add(new ChangeEntry(355, "2021-04-18", "Rettet fejl i beregning af planetrelokering."));
		entries.add(new ChangeEntry(354, "2021-04-17", "Rettet fejl i beregning af planetrelokering."));
		entries.add(new ChangeEntry(353, "2021-04-17", "Tilføjet ekstra oplysninger i rapport af fejl i beregning af planetrelokering."));
		entries.add(new ChangeEntry(352, "2021-03-27", "Tilføjet flueben Tegn-del konjunktioner i Indstilling af Tydningsfaktorer."));
		entries.add(new ChangeEntry(351, "2021-03-25", "Tilføjet valg af sekundær metode i prognose script vindue."));
		entries.add(new ChangeEntry(350, "2021-03-20", "Rettet fejl ved udskrift af klassifikation tegning."));
		entries.add(new ChangeEntry(349, "2021-03-16", "Tilføjet udskrivning af horoskop med højreklik."));
		entries.add(new ChangeEntry(348, "2021-03-16", "Tilføjet script af radix- og prognose horoskop."));
		entries.add(new ChangeEntry(347, "2020-11-29", "Rettet kvik menu: Tilføjet specialiserede horoskoper."));
		entries.add(new ChangeEntry(346, "2020-10-11", "Tilføjet radix script."));
		entries.add(new ChangeEntry(345, "2020-08-18", "Rettet fejl vedrørende korrigering."));
		entries.add(new ChangeEntry(344, "2020-08-09", "Rettet fejl vedrørende registrering af ændringer."));
		entries.add(new ChangeEntry(343, "2020-08-09", "Rettet fejl vedrørende intern håndtering af korrigeret tidspunkt."));
		entries.add(new ChangeEntry(342, "2020-08-03", "Rettet fejl vedrørende intern håndtering af korrigeret tidspunkt."));
		entries.add(new ChangeEntry(341, "2020-07-18", "Tilføjet type, rating og noter til radix horoskop. Udvidet tidslinje til at korrigere med timer, minutter og sekunder."));
		entries.add(new ChangeEntry(340, "2020-05-08", "Tilføjet kvintil og septil aspekter til prognose og heliocentriske horoskoper."));
		entries.add(new ChangeEntry(339, "2020-05-07", "Rettet fejl: manglende stråletriangler i heliocentriske horoskoper."));
		entries.add(new ChangeEntry(338, "2020-05-06", "Tilføjet Heliocentrisk indre planeter i radix."));
		entries.add(new ChangeEntry(337, "2020-05-03", "Tilføjet Download af Efemeride Filer."));
		entries.add(new ChangeEntry(336, "2020-04-29", "Tilføjet Sirius, Store Bjørn (Dubhe) og Pleiaderne, De syv søstre (Alcyone) til stjernebilleder."));
		entries.add(new ChangeEntry(335, "2020-04-29", "Tilføjet klik for oplysning om stjerner i heliocentriske konstellationer."));
		entries.add(new ChangeEntry(334, "2020-04-26", "Tilføjet position markering og aspekt markering for gruppe horoskoper."));
		entries.add(new ChangeEntry(333, "2020-04-13", "Oprettet ny Ayanamsa: Regulus 0 Leo, som Zodiac for Åndshoroskoper."));
		entries.add(new ChangeEntry(332, "2020-04-12", "Ændret Djwhal Kuhl som Zodiac for Åndshoroskoper. Rettet fejl i prognose."));
		entries.add(new ChangeEntry(331, "2020-04-10", "Præsentation af husenes vandmærke følger horoskop type: personlig, sjæl og ånd."));
		entries.add(new ChangeEntry(330, "2020-04-08", "Intern oprydning i koden: simplere beregning af stråler."));
		entries.add(new ChangeEntry(329, "2020-04-05", "Ændret Hipparchos som Zodiac for Åndshoroskoper. Rettet fejl i stråleprognose."));
		entries.add(new ChangeEntry(328, "2020-03-29", "Tilføjet fuldbyrdede et-benede stråler til prognose horoskoper."));
		entries.add(new ChangeEntry(327, "2020-03-29", "Opdateret stråle aspekter så kun prognose planeter i strålemæssig resonans vises."));
		entries.add(new ChangeEntry(326, "2020-03-28", "Tilføjet menu Hjælp > Ændringsoversigt."));
		entries.add(new ChangeEntry(325, "2020-03-28", "Tilføjet Tegn aspekter til Indstilling af Tydningsfaktorer."));
		entries.add(new ChangeEntry(324, "2020-03-18", "Tilføjet Lykkepunkt og Måneknude til Indstilling af planeter."));
		entries.add(new ChangeEntry(323, "2020-02-26", "Tilføjet progressiv bevægelse af Pallas, Juno og Vesta."));
		entries.add(new ChangeEntry(322, "2020-02-15", "Tilføjet stjernebilleder ved heliocentriske tegninger."));
		entries.add(new ChangeEntry(321, "2020-01-31", "Tilføjet faneblad til angivelse af koordinater og tidszone."));
		entries.add(new ChangeEntry(320, "2020-01-28", "Flyttet søgning af byer ved koordinater over i Radix panel."));
		entries.add(new ChangeEntry(319, "2020-01-26", "Tilføjet analyse til at finde byer nærmest geografiske koordinater."));
		entries.add(new ChangeEntry(318, "2020-01-12", "Tilføjet 5 års prognose i menu Analyse > 5 års prognose. Aktuel hussystem, zodiac og secondaryKind angivet i bunden."));
		entries.add(new ChangeEntry(317, "2020-01-11", "Tilføjelse af manglende aspekter i 1 års prognose."));
		entries.add(new ChangeEntry(316, "2020-01-05", "Rettelse af fejl i 1 års prognose."));
		entries.add(new ChangeEntry(315, "2020-01-04", "1 års prognose i oversigt i menu Analyse > 1 års prognose."));
		entries.add(new ChangeEntry(314, "2019-12-29", "Horoskophjul med herskeroversigt - og med stråleoversigt."));
		entries.add(new ChangeEntry(313, "2019-12-26", "Udvidet Gruppe Horoskop med udskrivning, gem af horoskopdata og valg af farver."));
		entries.add(new ChangeEntry(312, "2019-12-15", "Tilføjet udskrift af Gruppe Horoskop. Tilføjet valg af individuel person i Gruppe Horoskop."));
		entries.add(new ChangeEntry(311, "2019-11-25", "Tilføjet Akser, Lilith og Asterioder i heliocentrisk horoskop."));
		entries.add(new ChangeEntry(310, "2019-11-12", "Rettet fejl: Jord manglede i heliocentrisk stråletriangler."));
		entries.add(new ChangeEntry(309, "2019-11-12", "Tilføjet menu Hjælp > Farveoversigt, der viser planeters farver afhængig af centricitet og temporalitet."));
		entries.add(new ChangeEntry(308, "2019-11-12", "Rettelse af fejl ved aspekter."));
		entries.add(new ChangeEntry(307, "2019-11-03", "Tilføjet asteroiden (måske dværgplanet) Hygiea som valgmulighed."));
		entries.add(new ChangeEntry(306, "2019-11-01", "Rettelse af fejl ved valg af stiplede aspekter."));
		entries.add(new ChangeEntry(305, "2019-10-30", "Tilføjet ny menu kvikvalg til at vælge Person-, Sjæls- og Åndshorosop og -prognose horoskop."));
		entries.add(new ChangeEntry(304, "2019-10-13", "Rettet Stråle sidepanel til at integrere MC. Tilføjet komplette stråle triangler i geocentrisk stråle prognose horoskoper."));
		entries.add(new ChangeEntry(303, "2019-10-07", "Tilføjelse af MC til heliocentrisk stråleplaneter. Tilføjelse af menu til at åbne personlig- og sjælshoroskop i to vinduer ved siden af hinanden."));
		entries.add(new ChangeEntry(302, "2019-10-06", "Tilføjelse af kvik-indstilling for person- og sjælshoroskop. Tilføjelse af AC og MC til gruppehoroskop."));
		entries.add(new ChangeEntry(301, "2019-09-13", "Rettelse af fejl ved beregning af stationære planeter."));
		entries.add(new ChangeEntry(300, "2019-09-01", "Tilføjelse af licensfil udskrift i menu Hjælp > Om Live Horoscope."));
		entries.add(new ChangeEntry(299, "2019-08-25", "Tilføjelse af valg af planeter i gruppe horoskoper."));
		entries.add(new ChangeEntry(298, "2019-07-24", "Tilføjelse af flueben til at kontrollere automatisk download check."));
		entries.add(new ChangeEntry(297, "2019-07-23", "Scrollbar for symboloversigt."));
		entries.add(new ChangeEntry(296, "2019-06-13", "Opdatering af præsentation. Rettelse af fejl ved præsentation uden huse."));
		entries.add(new ChangeEntry(295, "2019-05-29", "Tilføjelse af aspektstreger til heliocentrisk prognose panel."));
		entries.add(new ChangeEntry(294, "2019-05-22", "Tilføjelse af heliocentrisk prognose panel."));
		// Revision 293 is skipped between this entry and the one above it. Nothing in the class
		// relies on revisions being consecutive.
		entries.add(new ChangeEntry(292, "2019-05-20", "Præsentation af aspekt mønstre i farver. Tilføjet kvintil og septil aspekt mønstre."));
		entries.add(new ChangeEntry(291, "2019-05-19", "Valgfri bi- og tri- kvintil og septil aspekter."));
		entries.add(new ChangeEntry(290, "2019-04-30", "Rettet fejl i planetpositioner ved huse med forskellig AC og 1ste hus."));
		entries.add(new ChangeEntry(289, "2019-04-29", "Tilføjet som prognoseaspekter i radix."));
		entries.add(new ChangeEntry(288, "2019-04-28", "Tilføjet indstilling af Kvintiler og Septiler som hovedaspekter i radix."));
		entries.add(new ChangeEntry(287, "2019-01-20", "Tilføjet Manilius bergnings af Lykkepunkt."));
		entries.add(new ChangeEntry(286, "2019-01-10", "Tilføjet AC til planeter for geo- og heliocentrisk stråleoversigt."));
		entries.add(new ChangeEntry(285, "2019-01-05", "Tilføjet indstilling af bred, middel og smal orbis."));
		entries.add(new ChangeEntry(284, "2018-12-31", "Opdateret indstillinger så haltende triangler kan vises alene."));
		entries.add(new ChangeEntry(283, "2018-11-27", "Omdøbt Stråle Aspekter til Stråle Triangler og tilføjet AC som planet i Stråle Aspekt."));
		entries.add(new ChangeEntry(282, "2018-11-11", "Tilføjet panel for gruppehoroskoper."));
		entries.add(new ChangeEntry(281, "2018-11-07", "Tilføjet heliocentriske aspekter og stråletriangler."));
		entries.add(new ChangeEntry(280, "2018-11-04", "Tilføjet haltende Stråle Aspekter ved valg af stiplede aspekter."));
		entries.add(new ChangeEntry(279, "2018-10-29", "Forbedret præsentation af Stråle Aspekter."));
		entries.add(new ChangeEntry(278, "2018-10-28", "Opdateret Åben og Gem så katalog huskes."));
		entries.add(new ChangeEntry(277, "2018-10-14", "Tilføjet menu Indstillinger > Tydningsfaktorer > Stråle aspekter."));
		entries.add(new ChangeEntry(276, "2018-10-12", "Tilføjet menu Analyse > Stjerne Liste til at vise stjerne positioner."));
		entries.add(new ChangeEntry(275, "2018-10-04", "Tilpasset højde af Ananlyse panel til aktuel skærmstørrelse."));
		entries.add(new ChangeEntry(274, "2018-10-02", "Tilføjet Indstillinger > Planeter > Lykkepunkt."));
		entries.add(new ChangeEntry(273, "2018-10-02", "Korrigeret fejl ved valg af Tegnhuse og Siderisk Zodiac."));
		entries.add(new ChangeEntry(272, "2018-09-24", "Rettet fejl i præsentation af Transit Lister."));
		entries.add(new ChangeEntry(271, "2018-09-23", "Indført menu: Analyse > Transit Radix Liste til at vise transit til radix indenfor en periode og menu Analyse > Transit Ingress Liste til at vise hvornår transit planeter går ind i nye tegn."));
		entries.add(new ChangeEntry(270, "2018-09-22", "Indført flueben: Indstillinger > Præsentation > Kartouche til at skifte mellem kartouche og individuelle aspekter."));
		entries.add(new ChangeEntry(269, "2018-09-21", "Indført flueben: Indstillinger > Tydningsfaktorer > Tegnakser til at skifte mellem almindelig og tegnakser."));
		entries.add(new ChangeEntry(268, "2018-09-17", "Aspekter baseret på tegnhuse."));
		entries.add(new ChangeEntry(267, "2018-09-17", "Farvning af tegnhuse ved fravalg af akser."));
		entries.add(new ChangeEntry(266, "2018-08-25", "Individuelt valg af ydre planeter."));
		entries.add(new ChangeEntry(265, "2018-08-20", "Hjælpe dialoger er ændret til ikke-modale, der altid vises øverst."));
		entries.add(new ChangeEntry(264, "2018-08-12", "Reguleret horoskoptegninger til at vise 1ste hus horisontalt."));
		entries.add(new ChangeEntry(263, "2018-07-28", "Tilføjet flueben til at fravælge Uranus, Neptun og Pluto individuelt."));
		entries.add(new ChangeEntry(262, "2018-07-14", "Rettet fejl så skalering x2-x4 fungerer igen."));
		entries.add(new ChangeEntry(261, "2018-06-28", "Præsentation af AC pilsymbol ved fravalg af akser og tilvalg af tegnhuse."));
		entries.add(new ChangeEntry(260, "2018-06-27", "Tilføjet flueben til at fravælge AC/MC hvis de er forskellige fra 1./10. hus Indstillinger > Tydningsfaktorer."));
		entries.add(new ChangeEntry(259, "2018-06-26", "Tilføjet flueben til at fravælge aspekter Indstillinger > Tydningsfaktorer."));
		entries.add(new ChangeEntry(258, "2018-05-20", "Tilføjet flueben til at fravælge Uranus, Neptun og Pluto i menu Indstillinger > Præsentation."));
		entries.add(new ChangeEntry(257, "2018-05-14", "Rettet fejl: manglende upload af start filer."));
		entries.add(new ChangeEntry(256, "2018-04-05", "Rapportering af opdateret offline udgave af Live Horoscope."));
		// Three adjacent revisions, 255, 254 and 253, share one date; iteration lists them in the
		// order added, highest first.
		entries.add(new ChangeEntry(255, "2018-04-03", "Indlæsning med Horoskopvælger eller Stifinder kan indstilles via Indstillinger > Præsentation > Horoskopvælger."));
		entries.add(new ChangeEntry(254, "2018-04-03", "Rettet fejl i Horoskopvælger."));
		entries.add(new ChangeEntry(253, "2018-04-03", "Korrektion tidsenhed er ændret til kun at være i minutter."));
		entries.add(new ChangeEntry(252, "2018-04-02", "Indlæs fil med Horoskopvælger. Separat århundrede rullemenu ved Tidslinjer. Mørkere farve af heliocenstriske planeter."));
		entries.add(new ChangeEntry(251, "2018-02-11", "Tillader måned som tekst i indtastning."));
		entries.add(new ChangeEntry(250, "2018-02-10", "Tilføjet tidslinje for progressive og transit planeters møde med radix AC."));
		entries.add(new ChangeEntry(249, "2018-02-06", "Tilføjet panel for progressiv AC tidslinje."));
		entries.add(new ChangeEntry(248, "2018-02-05", "Grå cirkelramme omkring dobbelthoroskoper er gjort valgfri."));
		entries.add(new ChangeEntry(247, "2018-02-04", "Separat dropdown menu for første 2 og sidste 2 cifre ved valg af årstal. Grå cirkelramme omkring dobbelthoroskoper."));
		entries.add(new ChangeEntry(246, "2017-12-05", "Separat præsentation af AC/MC akser ved Equal husssystem."));
		entries.add(new ChangeEntry(245, "2017-11-16", "Rettelse af fejl i .radixData."));
		entries.add(new ChangeEntry(244, "2017-11-05", "Forberedelse for Java 9: erstattet JAXB med SAX og DOM."));
		entries.add(new ChangeEntry(243, "2017-10-29", "Rettet fejl således at samme synastri fil kan åbnes og lukkes flere gange."));
		entries.add(new ChangeEntry(242, "2017-10-14", "Rettet fejl således at nye radix filer kan indlæses til synastri."));
		entries.add(new ChangeEntry(241, "2017-08-16", "Årstal kan føres tilbage til 600. Juliansk kalender og Lokal Middeltid kan vælges. Jorden er med som heliocentrisk progressiv planet."));
		entries.add(new ChangeEntry(240, "2017-08-15", "Prognose tidspunkt kan nustilles til dags dato."));
		entries.add(new ChangeEntry(239, "2017-06-29", "Rettet fejl ved manglende præsentation af heliocentrisk horoskop."));
		entries.add(new ChangeEntry(238, "2017-06-22", "Dato, Tid og navne tekstfelter kan afsluttes med Enter."));
		entries.add(new ChangeEntry(237, "2017-06-18", "Åbnet for Gregorianske datoer tilbage til 1200."));
		entries.add(new ChangeEntry(236, "2017-06-12", "Rettet fejl ved indsættelse og ændring af event i tidslinje."));
		entries.add(new ChangeEntry(235, "2017-06-11", "Åbnet for Gregorianske datoer tilbage til 1500."));
		entries.add(new ChangeEntry(234, "2017-06-06", "Notation JC introduceret for Juliansk kalender datoer. Oprindeligt fødselstidspunkt vises i parentes ved korrektion."));
		entries.add(new ChangeEntry(233, "2017-06-05", "Åbnet for Gregorianske datoer tilbage til 1600."));
		entries.add(new ChangeEntry(232, "2017-05-12", "Ophøjet DeeDee til dværgplanet."));
		entries.add(new ChangeEntry(231, "2017-05-11", "Tilføjet DeeDee."));
		entries.add(new ChangeEntry(230, "2017-04-23", "Adgang til at se Java kildetekst."));
		entries.add(new ChangeEntry(229, "2017-04-04", "Intern oprydning i kode. Ingen nye funktioner."));
		entries.add(new ChangeEntry(228, "2017-02-26", "Tilføjet menu Indstillinger > Tydningsfaktorer > Ayanamsa. Tilføjet menu Indstillinger > Tydningsfaktorer > SecondaryKind."));
		entries.add(new ChangeEntry(227, "2017-01-08", "Genåbnet Skift Navn knappen, men nulstiller filnavn ved Gem og Åben horoskop."));
		entries.add(new ChangeEntry(226, "2017-01-06", "Slået Skift Navn knappen fra ved Gem og Åben horoskop."));
		entries.add(new ChangeEntry(225, "2016-12-23", "Tilføjet menu Indstillinger > Præsentation > Horoskop mappe til at angive start mappe for horoskoper."));
		entries.add(new ChangeEntry(224, "2016-11-20", "Stiplede linjer er slået fra som start. Prognose tidspunkt nulstilles ved valg af et nyt horoskop."));
		entries.add(new ChangeEntry(223, "2016-11-15", "Tilføjet menu Indstillinger > Præsentation > Vis stationære planeter."));
		entries.add(new ChangeEntry(222, "2016-11-13", "Ændret dato inddata tekst felter til dansk standard. Øget bredde af dialogboks til valg af by."));
		entries.add(new ChangeEntry(221, "2016-11-07", "Tilføjet aspektstreger til de heliocentrisk progressive planeter."));
		entries.add(new ChangeEntry(220, "2016-11-06", "Intern oprydning i håndtering af indstillinger."));
		entries.add(new ChangeEntry(219, "2016-11-02", "Tilføjet heliocentrisk progressiv Merkur og Venus."));
		entries.add(new ChangeEntry(218, "2016-10-31", "Tilføjet inddata panel for tidslinjer med tidsskyder og hændelsesliste."));
		entries.add(new ChangeEntry(217, "2016-10-25", "Tilføjet menu Indstillinger > Præsentation > Inddata med tekst, der tilbyder tekst istedet for dropdown til at indtaste Dato og Tidspunkt."));
		entries.add(new ChangeEntry(216, "2016-10-22", "Erstattet tekst felter med knapper i Radic Inddata Panel."));
		entries.add(new ChangeEntry(215, "2016-06-13", "Heliocentrisk Naibod Vulkan kan vælges uafhængig af Vulkan."));
		entries.add(new ChangeEntry(214, "2016-05-24", "Tilføjet menu Filer > Import AstroPilot horoskoper."));
		entries.add(new ChangeEntry(213, "2016-05-22", "Rettet fejl i grafik ved kopiering af tidslinje."));
		entries.add(new ChangeEntry(212, "2016-05-16", "Tilføjet menu Indstillinger > Tydningsfaktorer > Heliocentrisk Naibod Vulkan, der beregner Naibod position for den Heliocentriske Vulkan istedet for den geocentriske Vulkan."));
		entries.add(new ChangeEntry(211, "2016-05-07", "Dansk tekst på sortering: Planet, Gradtal, Zodiac."));
		entries.add(new ChangeEntry(210, "2016-05-03", "Kan vælge alene at se ydre planeter i en animation."));
		// This entry carries a later date than revision 210 just above it, so the list is ordered
		// by revision and not strictly by date. Code that needs chronological order must sort on
		// the date field itself rather than rely on list position or compareTo.
		entries.add(new ChangeEntry(209, "2016-05-17", "Opretter mappe frames med enkelt billeder i en animation."));
		entries.add(new ChangeEntry(208, "2016-04-16", "Tilføjet menu Funktioner > Animation til at lave animationer."));
		entries.add(new ChangeEntry(207, "2016-04-13", "Tilføjet popup menu til alle tegninger for at kopiere dem til udklipsholderen."));
		entries.add(new ChangeEntry(206, "2016-04-12", "Tilføjet popup menu i radix panel for at kopiere tegning til udklipsholderen."));
		entries.add(new ChangeEntry(205, "2016-04-10", "Opdateret MC transit tidslinje med justbar tidsvindue med øget detaljering."));
		entries.add(new ChangeEntry(204, "2016-04-02", "Rettet fejl i MCp tidslinje for horoskoper med MC i Fisk og Vandbærer."));
		entries.add(new ChangeEntry(203, "2016-03-14", "Opdaterer tidspunkt for nyoprettede horoskoper hvert minut."));
		entries.add(new ChangeEntry(202, "2016-02-25", "Rettet fejl i tidspunkt ved oprettelse af nyt horoskop. Forberedt for sortering af bynavne efter danske regler."));
		entries.add(new ChangeEntry(201, "2016-02-05", "Rettet fejl vedrørende manglende evne til at vælge hændelse i tidspaneler."));
		entries.add(new ChangeEntry(200, "2016-01-30", "Skyder for prognose data kan ske i uger. Der kan skydes 75 enheder frem og tilbage."));
		entries.add(new ChangeEntry(199, "2016-01-30", "Nulstiller prognose live skyder ved indlæsning af horoskop. Forøget finheden af prognose live skyder."));
		// Revision 198 is absent, so list positions cannot be worked out from revision numbers.
		// Revision 197 sits at index 225, not at 227 as 424 minus 197 would suggest, because 293
		// and 198 are missing above it.
		entries.add(new ChangeEntry(197, "2016-01-24", "Ændret husløs horoskop til en begynder indstilling. Renovation af program."));
		entries.add(new ChangeEntry(196, "2015-12-29", "Tilføjet tool tip til indstillinger med utilstrækkelig brugerniveau. Tilføjet aspekter til synastri tegning."));
		entries.add(new ChangeEntry(195, "2015-11-27", "Rettet fejl i XmlSettings.loadSettings()."));
		entries.add(new ChangeEntry(194, "2015-11-25", "Rettet fejl i dato vælger."));
		entries.add(new ChangeEntry(193, "2015-11-23", "Tilføjet menu Indstillinger > Bruger Niveau til at skifte mellem begynder, ekspert og mester."));
		entries.add(new ChangeEntry(192, "2015-11-10", "Tilføjet menu Indstillinger > Tydningsfaktorer > Solbue direktion."));
		entries.add(new ChangeEntry(191, "2015-10-14", "Tilføjet menu Vindue > Prognose horoskop og menu Vindue > Klassifikation."));
		entries.add(new ChangeEntry(190, "2015-09-28", "Udvidet menu Indstilling > Præsentation til at vise kvinkuns aspekter, samt kvintil og septil aspekter."));
		entries.add(new ChangeEntry(189, "2015-09-22", "Tilføjet menu Vindue > Radix vindue til at åbne et popup vindue med det aktuelle horoskop."));
		entries.add(new ChangeEntry(188, "2015-09-20", "Tilføjet menu Indstillinger > Præsentation > Tekst skalering til at ændre størrelse af tekst i menu og dialoger."));
		entries.add(new ChangeEntry(187, "2015-09-11", "Tilføjet panel Synastri til at vise et par horoskop i ydercirkel. Ændret radix data panel til at glemme radix filnavnet, når Navn ændres."));
		// A long description holding several sentences stays one string, and toString puts all of
		// it after the date on a single line without wrapping or truncating.
		entries.add(new ChangeEntry(186, "2015-09-08", "Ændret Import af ARGUS til at kunne importere alle filer. Tilføjet menu Filer > Slet Horoskop til at slette et horoskop fra filsystemet. Rettet fejl i menu Gem Indstillnger."));
		entries.add(new ChangeEntry(185, "2015-08-30", "Ændret tydningsindstillinger så Lilith kan vælges uafhængig af asteroider."));
		// Revision 184 is skipped here, another single gap in the descending sequence.
		entries.add(new ChangeEntry(183, "2015-08-20", "Ændret præsentation af planetpositioner i hovedpanel."));
		entries.add(new ChangeEntry(182, "2015-08-19", "Tilføjet klassifikation hovedpanel med indhold fra udvalgte sidepaneler, der kan udskrives og gemmes i en billedfil."));
		entries.add(new ChangeEntry(181, "2015-06-26", "Tilføjet mulighed for at sortere planet positioner efter tegn eller dekanat i radix, naibod, transit og heliosp sidepanel."));
		entries.add(new ChangeEntry(180, "2015-05-21", "Ændret præsentation af geografisk position til buesekund."));
		entries.add(new ChangeEntry(179, "2015-05-06", "Tonet vandmærkerne med husenes numre ned."));
		entries.add(new ChangeEntry(178, "2015-04-29", "Ændret multiple aspekter til at blive præsenteret ved parallel aspekt streger."));
		// Revisions 175 to 177 are absent, three numbers, the widest gap in the list.
		entries.add(new ChangeEntry(174, "2015-04-11", "Tilføjet to nye tidslinje paneler for hhv. progressive- og transit planeters bevægelser over radix MC. Tilføjet mulighed for at vælge hussystem. Justeret farve på stellium, uaspekteret planet og heliocentriske planeter."));
		entries.add(new ChangeEntry(173, "2015-03-07", "Skriftttype for planet- og huspositioner er gjort tydeligere. Menuen Indstillinger er udvidet med muligheden for at gemme de aktuelle indstillinger."));
		entries.add(new ChangeEntry(172, "2015-03-01", "Viser numre på husene. Menu Indstillinger > Præsentation er udvidet med et flueben Nummerering af huse der kan bruges til at fjerne eller vise husenes numre."));
		entries.add(new ChangeEntry(171, "2015-02-27", "Fjernet Lykkepunktet fra tegninger, når huse er fravalgt."));
		entries.add(new ChangeEntry(170, "2015-02-20", "Tilføjet rotation af tekster i IC Hemisfære når gravitation mod centrum er slået fra."));
		entries.add(new ChangeEntry(169, "2015-02-16", "Omrokering af menuer: Indstilling af præsentation og tydningsfaktorer er udskilt som separate undermenuer og er placeret menu Indstillinger."));
		entries.add(new ChangeEntry(168, "2015-02-10", "Udvidet Indstillinger med mulighed for at fjerne de nye planeter og tilføje Chiron, Pallas, Juno, Vesta, Lilith og Vulcan."));
		entries.add(new ChangeEntry(167, "2015-02-08", "Tilføjet understøttelse af geografiske koordinater i inddatafelt Sted. Efter indtastet koordinater skal der klikkes på Stedvælger knappen for at vælge nærmeste by."));
		// The escaped double quotes inside the literal remain part of the description, so toString
		// prints them as ordinary quote marks.
		entries.add(new ChangeEntry(165, "2015-01-31", "Tilføjet understøttelse af \"02:30A\" (sommertid) og \"02:30B\" (normaltid) for de to timer om året, hvor der skiftes fra sommertid til vintertid. Tidspunktet for skifte af sommertid, der følger hver enkelt lands regler, er integreret i Java8 tids bibliotek."));
		// Revision 164 is skipped between this entry and 165 above it, and 166 was skipped just
		// before that.
		entries.add(new ChangeEntry(163, "2015-01-18", "Øget bredde af højreside panel, så der er plads til at vise strålepanel under Mac."));
		entries.add(new ChangeEntry(162, "2015-01-11", "Tilføjet menu Panel > Indstillinger, der giver mulighed for at ændre tegningers udseende. Center gravitet af planeter kan slås fra således at planeter vises traditionelt (med gravitet nedad). Sekundære apsekter (stiplede linjer) kan slås fra."));
		entries.add(new ChangeEntry(161, "2014-12-29", "MC tidslinjen er udvidet til at vise 10 år frem i tiden. Stråle panelet viser tegnene som vandmærker bag planet (-antal)."));
		entries.add(new ChangeEntry(160, "2014-12-25", "Tilføjet menu Fil > Åben arkivfil der giver mulighed for at åbne en arkiveret udgave en radixData fil. Ændret symbolet for Saturn således at det er lettere at skelne fra Venus."));
		entries.add(new ChangeEntry(159, "2014-12-10", "Arkivering af ændrede radixData filer. Omdøbt internationalt navn til Live Horoscope."));
		entries.add(new ChangeEntry(158, "2014-11-30", "Manglende nulsttilling af filnavn ved Nyt Horoskop er rettet. Dato/Periode felt i MCp tidslinje inddatapanel er udvidet med rød baggrundsfarve ved ugyldig dato."));
		entries.add(new ChangeEntry(157, "2014-11-25", "Inddatapanel er fjernet fra MCp tidslinje og erstattet af klik popup dialog. Sidepanel prog. er omdøbt naibod. Der er tilføjet farvekodning af planeter i sidepanelerne: radix, naibod, transit og helio."));
		entries.add(new ChangeEntry(156, "2014-11-21", "Tilføjet aspektmønstre til analyse panelet, tilføjet aspektmønster symboler til Symboloversigten og tilføjet heliocentriske stråle klassifikation til stråle panelet."));
		entries.add(new ChangeEntry(155, "2014-11-18", "Ændret New/Open/Save/SaveAs til standard opførsel og tilføjet ikoner. Viser filnavn i toppen af vindue. Udvidet MC tidslinje med klikbar redigering af begivenheder."));
		entries.add(new ChangeEntry(154, "2014-11-15", "Tilføjet dowload af offline version. Tilføjet højreside panel med analyse af planeter i triangler af stråle tegn."));
		entries.add(new ChangeEntry(153, "2014-11-15", "Tilføjet advarsel hvis radixoplysninger, der ikke er gemt er ved at forsvinde. Tilføjet panel med heliocentriske planetpositioner."));
		entries.add(new ChangeEntry(152, "2014-11-10", "Udvidet Sted Finder med kolonne over befolkningstal."));
		entries.add(new ChangeEntry(151, "2014-11-08", "Tilføjet menu Vis > Husløs horoskop, der tegner radix og prognose horoskoper uden huse og uden progressiv AC og MC."));
		entries.add(new ChangeEntry(150, "2014-11-04", "Justeret centrering af udskrift, så det er uafhængig af margin. Ændret MC linje til progressiv grøn i MCp tidslinje. Ændret overskrift på faneblade i højre side fra sec og tra til prog. og transit."));
		entries.add(new ChangeEntry(149, "2014-10-29", "Fjernet aspektstreg fra progress AC/MC til radix AC/MC."));
		entries.add(new ChangeEntry(148, "2014-10-27", "Ændret inddatafelt Tid således at punktum(.) tillades som skilletegn. Rettet fejl i Gem og Udskriv funktionerne således at eventuelle fejl i inddata rapporteres og forhindrer udførelse af funktionen."));
		entries.add(new ChangeEntry(147, "2014-10-26", "Ændret titel klas. til analyse på fanebladi højre side. Rettet fejl i installation af SwissEphemris data filer på Unix og Linux."));
		entries.add(new ChangeEntry(146, "2014-10-22", "Tilføjet indlæsning af ARGUS radixdata. Tilføjet mulighed for at se nærmeste større byer i stedvælger. Skiftet til installering via Java Web Start."));
		entries.add(new ChangeEntry(145, "2014-10-16", "Tilføjet klassifikation faneblad i højre side, der viser fordeling af planeter på elementer og dynamikker, samt illustrerer eventuelle ubalancer af planeter i kvadranter og hemisfærer."));
		entries.add(new ChangeEntry(144, "2014-10-14", "Ændret vælger af land og af sted til at indeholde tekst felt og rulle liste med alle lande hhv. byer i valgt land. Lavet ny download dialog der tæller op for filer og byte der downloades."));
		entries.add(new ChangeEntry(143, "2014-10-04", "Ændret Prognose tegningens så symboler og tekst vises lige så tydeligt som i radixtegningen."));
		entries.add(new ChangeEntry(142, "2014-10-04", "Ændret Radix- og prognose panel så tegningens størrelse justeres til vinduet. Fjernet menu Størrelse. Ændret menu Gem Radixoplysninger så der altid gemmes i en fil med type .radixData."));
		entries.add(new ChangeEntry(141, "2014-10-02", "Ændret MC Tidslinje tegning således at datoers tekst afhænger af den valgte periode et år angives nu kun ved årstallet. MC Tidslinje tegningen er ændret til at tilpasse sin størrelsen efter vinduet."));
		entries.add(new ChangeEntry(140, "2014-09-30", "Tilføjet automatisk rullebjælke i MC Tidslinje panel. Tillader angivelse af år halvår, kvartal og måned i Dato feltet i Oplevelse inddatarammen. Tilføjet menupunkt Hjælp > Download HoroskopTegner."));
		entries.add(new ChangeEntry(139, "2014-09-24", "Tilføjet menupunkt Filer > Nyt horoskop. Rettet fejl i tidslinjetegning af oplevelser tæt på hinanden. Tilføjet knapper til at spole igennem liste af oplevelser."));
		entries.add(new ChangeEntry(138, "2014-09-24", "Tilføjet udskrift og gem af MC tidslinjetegning. Rettelse af fejl i udtræk af af MC aspekter."));
		entries.add(new ChangeEntry(137, "2014-09-23", "Tilføjet panel med tidslinje for progressiv MC aspekter til radix. Tilføjet skyder til at finjustere fødselstidspunkt. Tilføjet aspekter til liste over symboler."));
		entries.add(new ChangeEntry(136, "2014-09-20", "Tilføjet aspektstreger fra sekundær- og transit planeter til AC og MC i radix. Menuer er oversat til dansk. Bredde af husakselinjer er fordoblet. Oplysninger om program er udvidet med reference til websiden."));
		entries.add(new ChangeEntry(135, "2014-09-19", "Tilføjet billedformaterne JPG og PNG, samt tilføjet navn og oplysninger til gemte tegninger."));
		entries.add(new ChangeEntry(134, "2014-09-19", "Tilføjet menu Help til at vise liste over planetsymboler og oplysninger om programmet. Menupunkter er oversat til dansk."));
		entries.add(new ChangeEntry(133, "2014-09-17", "Tilføjet direkte udskrivning til printer, samt tilføjet navn og oplysninger til udskrift."));
		entries.add(new ChangeEntry(132, "2014-09-17", "Tilføjet integreret download af data filer fra Swiss Ephemeris og GeoNames ved første start."));
		entries.add(new ChangeEntry(131, "2014-09-15", "Rettet fejl i beregning af Naibod for AC og MC i nærheden af 0 grader Vædder."));
		entries.add(new ChangeEntry(130, "2014-09-14", "Tilføjet gult felt Alder til prognose inddatarammen."));
		// Lowest revision and the oldest date, added last. It is therefore the final entry every
		// iteration returns, and it would come first if the entries were sorted with compareTo.
		entries.add(new ChangeEntry(129, "2014-09-03", "Første offentligt tilgængelige udgave."));
	}

}
