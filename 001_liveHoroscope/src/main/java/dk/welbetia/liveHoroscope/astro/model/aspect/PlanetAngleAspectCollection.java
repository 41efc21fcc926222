/*
 * Finds angle aspects among a chosen set of planets and derives stelliums and stellium-level
 * aspects from them. The constructor compares each pair of produced positions once and stores
 * every match under its aspect kind. Stelliums are grouped lazily from the stored conjunctions on
 * the first call that needs them, and stellium aspects are then built from the non-conjunction
 * aspects; later calls reuse these cached results. The two sub-aspect visitors test added planets
 * or aspect kinds, collect their matches in local maps and pass them straight to the visitor.
 * Every orbis limit comes from OrbisSettings.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect;

import static java.lang.Math.abs;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.ZodiacLocator;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngleAspect;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.BiProducer;
import dk.welbetia.liveHoroscope.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

public class PlanetAngleAspectCollection implements PlanetAspectCollection, MessageLinePrinter {

	/**
	 * These are the planets to analyse, kept in natural order; no-aspect planets are visited in
	 * this order.
	 */
	private final Set<PerspectivePlanet> planets = new TreeSet<>();
	/**
	 * These are the aspect kinds to search; RAYS kinds are removed by the constructor.
	 */
	private final Set<AspectKind> aspectKinds = EnumSet.noneOf(AspectKind.class);

	/**
	 * Holds planets that belong to a stellium or to a non-conjunction aspect. It is filled by the
	 * two populate methods and read by visitNoAspectPlanets.
	 */
	private final Set<PerspectivePlanet> aspectPlanets = new TreeSet<>();
	/**
	 * Stores planet aspects per kind, each pair ordered so that its angle is non-negative. The
	 * constructor gives every searched kind a list, even if that list stays empty.
	 */
	private final Map<AspectKind, List<Aspect<PerspectivePlanet, PerspectivePlanet>>> aspectMap = new TreeMap<>();
	/**
	 * Maps each planet to its stellium set, and all members of one stellium share the same set
	 * instance. Planets in no stellium get a singleton set, and the map stays empty until
	 * populateStelliums runs.
	 */
	private final Map<PerspectivePlanet, Set<PerspectivePlanet>> planetStelliums = new TreeMap<>();
	/**
	 * Holds conjunction groups of two or more planets, built by populateStelliums and disjoint
	 * after merging.
	 */
	private final List<Set<PerspectivePlanet>> stelliums = new ArrayList<>();
	/**
	 * Holds, per kind, the pairs of stellium sets linked by at least one planet aspect of that
	 * kind. CONJUNCTION keeps an empty list, since its aspects form the stelliums themselves.
	 */
	private final Map<AspectKind, List<
						Pair<Set<PerspectivePlanet>, Set<PerspectivePlanet>>
						>> stelliumAspectMap = new TreeMap<>();

	public PlanetAngleAspectCollection(
			final Set<PerspectivePlanet> usePlanets, final Set<AspectKind> useAspectKinds,
			final BiProducer<PerspectivePlanet, Zodiac> planetPositions) {
		planets.addAll(usePlanets);
		aspectKinds.addAll(useAspectKinds);
		// RAYS kinds are removed before the lists are made, so they are never searched or
		// reported.
		aspectKinds.removeAll(AspectKind.RAYS);
		aspectKinds.forEach(ak -> aspectMap.put(ak, new ArrayList<>()));
		final Map<PerspectivePlanet, Zodiac> planetZodiacMap = new TreeMap<>();
		// A produced planet outside usePlanets is skipped. Each other planet is compared with
		// every planet recorded before it and then recorded itself, so each pair is tested once:
		// four distinct planets give six comparisons.
		planetPositions.produce((planet1, zodiac1) -> {
			if (!usePlanets.contains(planet1))
				return;
			for (final PerspectivePlanet planet2 : planetZodiacMap.keySet()) {
				if (!usePlanets.contains(planet2))
					return;
				final Zodiac zodiac2 = planetZodiacMap.get(planet2);
				final Angle angle = Angle.of(zodiac1, zodiac2);
				// A negative signed angle swaps both the planets and the sign, so the stored pair
				// always carries a non-negative angle.
				if (angle.signedAngle < 0D) {
					tryAddAspect(planet2, planet1, angle.times(-1D), aspectKinds, aspectMap);
				} else {
					tryAddAspect(planet1, planet2, angle, aspectKinds, aspectMap);
				}
			}
			planetZodiacMap.put(planet1, zodiac1);
		});
	}

	@Override
	public Set<AspectKind> getAspectKinds() {
		// Returns the live key set of the stored map, in enum order.
		return aspectMap.keySet();
	}

	@Override
	public void visitAspects(final AspectKind aspectKind, final Consumer<Aspect<PerspectivePlanet, PerspectivePlanet>> visitor) {
		// Kinds that have no list, such as RAYS, visit nothing.
		if (aspectMap.containsKey(aspectKind))
			aspectMap.get(aspectKind).forEach(visitor);
	}

	@Override
	public Set<PerspectivePlanet> getStellium(final PerspectivePlanet planet) {
		// Returns null until a call that runs populateStelliums has filled the map; the stellium
		// visitors and visitNoAspectPlanets make that call. It also returns null for planets
		// outside the analysed set.
		return planetStelliums.get(planet);
	}

	@Override
	public void visitNoAspectPlanets(final Consumer<PerspectivePlanet> visitor) {
		// aspectPlanets is complete only after both populate steps, so a planet is visited only if
		// it is in no stellium and in no non-conjunction aspect.
		populateStelliumAspects();
		for (final PerspectivePlanet planet : planets) {
			if (!aspectPlanets.contains(planet))
				visitor.accept(planet);
		}
	}

	@Override
	public void visitStelliums(final Consumer<Set<PerspectivePlanet>> visitor) {
		populateStelliums();
		stelliums.forEach(visitor);
	}

	@Override
	public void visitStelliumAspects(
			final AspectKind aspectKind,
			final Consumer<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> visitor) {
		populateStelliumAspects();
		if (stelliumAspectMap.containsKey(aspectKind))
			stelliumAspectMap.get(aspectKind).forEach(p -> visitor.accept(AngleAspect.of(p.t, p.u, aspectKind, 0)));
	}

	@Override
	public void visitSubAspects(
			final Set<PerspectivePlanet> extraPlanets, final Set<AspectKind> extraAspects,
			final Map<PerspectivePlanet, Zodiac> planetZodiacs,
			final Consumer<Aspect<PerspectivePlanet, PerspectivePlanet>> visitor) {
		Map<AspectKind, List<Aspect<PerspectivePlanet, PerspectivePlanet>>> aspectMap = new TreeMap<>();
		// Extra planets already in the base set are dropped, so their aspects with base planets
		// are not found again.
		SortedSet<PerspectivePlanet> extraPlanetsOnly = new TreeSet<>(extraPlanets);
		extraPlanetsOnly.removeAll(planets);
		// Extra planets are tested against base planets with both base and extra kinds.
		// EnumSet.copyOf needs extraAspects to be an EnumSet or non-empty.
		Set<AspectKind> allAspects = EnumSet.copyOf(extraAspects);
		allAspects.addAll(aspectKinds);
		extraPlanetsOnly.forEach(p1 -> {
			planets.forEach(p2 -> {
				Zodiac zodiac1 = planetZodiacs.get(p1);
				Zodiac zodiac2 = planetZodiacs.get(p2);
				Angle angle = Angle.of(zodiac1, zodiac2);
				if (angle.signedAngle < 0D) {
					tryAddAspect(p2, p1, angle.times(-1D), allAspects, aspectMap);
				} else {
					tryAddAspect(p1, p2, angle, allAspects, aspectMap);
				}
			});
		});
		// Base pairs were already searched with the base kinds, so here they are tested only with
		// extra kinds that are not configured.
		Set<AspectKind> extraAspectsOnly = EnumSet.copyOf(extraAspects);
		extraAspectsOnly.removeAll(aspectKinds);
		planets.forEach(p1 -> {
			planets.forEach(p2 -> {
				Zodiac zodiac1 = planetZodiacs.get(p1);
				Zodiac zodiac2 = planetZodiacs.get(p2);
				Angle angle = Angle.of(zodiac1, zodiac2);
				// Both orders of each base pair are visited, and only the order with a
				// non-negative signed angle is tested.
				if (angle.signedAngle >= 0D) {
					tryAddAspect(p1, p2, angle, extraAspectsOnly, aspectMap);
				} else {
					// Negative aspects are only found once
				}
			});
		});
		// Matches reach the visitor grouped by kind in enum order, and none are stored in the
		// instance.
		aspectMap.forEach((ak, a) -> a.forEach(visitor));
	}

	@Override
	public void visitSubStelliumAspects(
			final Set<PerspectivePlanet> extraPlanets, final Set<AspectKind> extraAspects,
			final ZodiacLocator<PerspectivePlanet> planetZodiacs,
			final Consumer<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> visitor) {
		Map<AspectKind, List<AngleAspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>>> aspectMap = new TreeMap<>();
		populateStelliums();
		// The method works on a copy, so the singleton stelliums added for extra planets stay out
		// of the stored map.
		Map<PerspectivePlanet, Set<PerspectivePlanet>> planetStelliums = new TreeMap<>(this.planetStelliums);
		Set<PerspectivePlanet> extraPlanetsOnly = new TreeSet<>(extraPlanets);
		extraPlanetsOnly.removeAll(planets);
		extraPlanetsOnly.forEach(p -> {
			TreeSet<PerspectivePlanet> ps = new TreeSet<PerspectivePlanet>();
			ps.add(p);
			planetStelliums.put(p, ps);
		});
		Set<AspectKind> allAspects = EnumSet.copyOf(extraAspects);
		allAspects.addAll(aspectKinds);
		extraPlanetsOnly.forEach(p1 -> {
			final Set<PerspectivePlanet> s1 = planetStelliums.get(p1);
			planets.forEach(p2 -> {
				final Set<PerspectivePlanet> s2 = planetStelliums.get(p2);
				final Zodiac zodiac1 = planetZodiacs.getZodiac(p1);
				final Zodiac zodiac2 = planetZodiacs.getZodiac(p2);
				// A planet without a position is reported through message, and that pair is
				// skipped.
				if (zodiac1 == null || zodiac2 == null) {
					message("Bad Zodiacs: p1=%s, zodiac1=%s, p2=%s, zodiac2=%s", p1, zodiac1, p2, zodiac2);
				} else {
					Angle angle = Angle.of(zodiac1, zodiac2);
					if (angle.signedAngle >= 0D) {
						// Each planet match is lifted to the two planets' stellium sets, in the
						// same orientation as the angle.
						visitAspects(p1, p2, angle, allAspects, a -> addAspect(aspectMap, s1, s2, a));
					} else {
						visitAspects(p2, p1, angle.times(-1D), allAspects, a -> addAspect(aspectMap, s2, s1, a));
					}
				}
			});
		});
		Set<AspectKind> extraAspectsOnly = EnumSet.copyOf(extraAspects);
		extraAspectsOnly.removeAll(aspectKinds);
		// As in visitSubAspects, base pairs get only the extra kinds, and only the non-negative
		// order is tested.
		planets.forEach(p1 -> {
			planets.forEach(p2 -> {
				final Set<PerspectivePlanet> s1 = planetStelliums.get(p1);
				final Set<PerspectivePlanet> s2 = planetStelliums.get(p2);
				Zodiac zodiac1 = planetZodiacs.getZodiac(p1);
				Zodiac zodiac2 = planetZodiacs.getZodiac(p2);
				Angle angle = Angle.of(zodiac1, zodiac2);
				if (angle.signedAngle >= 0D) {
					visitAspects(p1, p2, angle, extraAspectsOnly, a -> addAspect(aspectMap, s1, s2, a));
				} else {
					// Negative aspects are only found once
				}
			});
		});
		aspectMap.forEach((ak, a) -> a.forEach(visitor));
	}

	private void addAspect(
			final Map<AspectKind, List<AngleAspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>>> aspectMap,
			final Set<PerspectivePlanet> s1, final Set<PerspectivePlanet> s2,
			final AngleAspect<PerspectivePlanet, PerspectivePlanet> a) {
		// Keeps one aspect per kind and stellium pair, the one with the smallest orbis. If A and B
		// share a stellium and square E with orbis 4 and then 2, one {A,B}-{E} square at orbis 2
		// remains. A replaced entry moves to the end, and pairs are matched by set equality in the
		// given orientation.
		List<AngleAspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> l = aspectMap.get(a.aspectKind);
		if (l == null) {
			l = new ArrayList<>();
			aspectMap.put(a.aspectKind, l);
			l.add(AngleAspect.of(s1, s2, a.aspectKind, a.orbis));
			return;
		}
		for (AngleAspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>> a1 : l) {
			if (a1.t1.equals(s1) && a1.t2.equals(s2)) {
				if (a.orbis < a1.orbis) {
					l.remove(a1);
					l.add(AngleAspect.of(s1, s2, a.aspectKind, a.orbis));
				}
				return;
			}
		}
		l.add(AngleAspect.of(s1, s2, a.aspectKind, a.orbis));
	}

	private void visitAspects(
			final PerspectivePlanet planet1, final PerspectivePlanet planet2, final Angle angle,
			final Set<AspectKind> aspectKinds,
			final Consumer<AngleAspect<PerspectivePlanet, PerspectivePlanet>> visitor) {
		for (AspectKind aspectKind : aspectKinds) {
			final double minOrbis = OrbisSettings.minimumOrbis(planet1.planet, planet2.planet, aspectKind);
			// The orbis is the distance from the kind's exact angle, and each match goes to the
			// visitor instead of a list.
			final double orbis = abs(aspectKind.aspectAngle - angle.signedAngle);
			if (orbis <= minOrbis) {
				List<Aspect<PerspectivePlanet, PerspectivePlanet>> list = aspectMap.get(aspectKind);
				if (list == null) {
					list = new ArrayList<>();
					aspectMap.put(aspectKind, list);
				}
				visitor.accept(AngleAspect.of(planet1, planet2, aspectKind, orbis));
			}
		}
	}

	private void tryAddAspect(
			final PerspectivePlanet planet1, final PerspectivePlanet planet2, final Angle angle,
			final Set<AspectKind> aspectKinds, final Map<AspectKind,
				List<Aspect<PerspectivePlanet, PerspectivePlanet>>> aspectMap) {
		for (AspectKind aspectKind : aspectKinds) {
			final double minOrbis = OrbisSettings.minimumOrbis(planet1.planet, planet2.planet, aspectKind);
			// With an aspect angle of 90 and a signed angle of 93.5, the orbis is 3.5, a match
			// when OrbisSettings allows at least 3.5. One pair can match several kinds when their
			// windows overlap.
			final double orbis = abs(aspectKind.aspectAngle - angle.signedAngle);
			if (orbis <= minOrbis) {
				// Lists are created on demand because visitSubAspects passes a fresh, empty map.
				List<Aspect<PerspectivePlanet, PerspectivePlanet>> list = aspectMap.get(aspectKind);
				if (list == null) {
					list = new ArrayList<>();
					aspectMap.put(aspectKind, list);
				}
				list.add(AngleAspect.of(planet1, planet2, aspectKind, orbis));
			}
		}
	}

	private void populateStelliums() {
		// The result is cached once non-empty. With no conjunctions the list stays empty and the
		// grouping reruns on each call, which adds nothing new.
		if (!stelliums.isEmpty())
			return;
		// Merges conjunctions transitively: A-B and C-D make {A,B} and {C,D}, then B-C finds both
		// sets and merges them into {A,B,C,D}. Only stored conjunctions count, so nothing is
		// grouped when CONJUNCTION is not searched.
		visitAspects(AspectKind.CONJUNCTION, a -> {
			final Set<PerspectivePlanet> s1 = stelliums.stream().filter(s -> s.contains(a.t1)).findAny().orElse(null);
			final Set<PerspectivePlanet> s2 = stelliums.stream().filter(s -> s.contains(a.t2)).findAny().orElse(null);
			if (s1 != null) {
				if (s2 != null) {
					if (s1 != s2) {
						s1.addAll(s2);
						stelliums.remove(s2);
					}
				} else {
					s1.add(a.t2);
				}
			} else if (s2 != null) {
				s2.add(a.t1);
			} else {
				final Set<PerspectivePlanet> ps1 = new TreeSet<>();
				ps1.add(a.t1);
				ps1.add(a.t2);
				stelliums.add(ps1);
			}
		});
		stelliums.forEach(stellium -> aspectPlanets.addAll(stellium));
		// Every member of a stellium maps to the same set instance, while the remaining planets
		// each get a new singleton.
		stelliums.forEach(stellium -> stellium.forEach(planet1 -> planetStelliums.put(planet1, stellium)));
		for (final PerspectivePlanet planet : planets) {
			if (!planetStelliums.containsKey(planet)) {
				final Set<PerspectivePlanet> ps = new TreeSet<>();
				ps.add(planet);
				planetStelliums.put(planet, ps);
			}
		}
	}

	private void populateStelliumAspects() {
		// The result is cached once any kind has a list.
		if (!stelliumAspectMap.isEmpty())
			return;
		populateStelliums();
		// Caches each planet's stellium, so all aspects of one planet reuse one set object.
		// Planets in no stellium get a singleton created here.
		final Map<PerspectivePlanet, Set<PerspectivePlanet>> planetStellium = new TreeMap<>();
		aspectMap.forEach((kind, aspects) -> {
			List<Pair<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> stellimuAspects = new ArrayList<>();
			stelliumAspectMap.put(kind, stellimuAspects);
			// Conjunctions are skipped because they already form the stelliums, but the kind still
			// gets its empty list.
			if (kind == AspectKind.CONJUNCTION)
				return;
			aspects.forEach(a -> {
				Set<PerspectivePlanet> s1 = planetStellium.get(a.t1);
				if (s1 == null) {
					s1 = stelliums.stream().filter(s -> s.contains(a.t1)).findAny().orElse(null);
					if (s1 == null) {
						s1 = new TreeSet<>();
						s1.add(a.t1);
					}
					planetStellium.put(a.t1, s1);
				}
				Set<PerspectivePlanet> s2 = planetStellium.get(a.t2);
				if (s2 == null) {
					s2 = stelliums.stream().filter(s -> s.contains(a.t2)).findAny().orElse(null);
					if (s2 == null) {
						s2 = new TreeSet<>();
						s2.add(a.t2);
					}
					planetStellium.put(a.t2, s2);
				}
				Pair<Set<PerspectivePlanet>, Set<PerspectivePlanet>> sa = Pair.of(s1, s2);
				// Several planet aspects between the same two stelliums yield one pair, as judged
				// by Pair's equality. For example, A-E and B-E squares, with A and B in one
				// stellium and E second in both, give a single ({A,B},{E}) entry.
				if (!stellimuAspects.contains(sa))
					stellimuAspects.add(sa);
			});
		});
		// Every planet in a non-conjunction aspect now counts as aspected.
		aspectPlanets.addAll(planetStellium.keySet());
		// Gives each configured kind a list, even one that aspectMap has no entry for.
		aspectKinds.stream().filter(ak -> !stelliumAspectMap.containsKey(ak))
			.forEach(ak -> stelliumAspectMap.put(ak, new ArrayList<>()));
	}

	@Override
	public boolean messageEnabled() {
		return true;
	}

	/**
	 * Runs the collection over one sample chart file and prints its kinds, planets, aspects,
	 * unaspected planets, stelliums and stellium aspects. Any exception is printed, not rethrown.
	 */
	public static void main(final String[] args) {
		try {
			final File file = new File("/home/astrologer/Horoskoper/Sample Chart.radixData");
			final RadixData radixData = RadixData.ofRadixDataFile(file);
			final RadixScript radixScript = RadixScript.personalRadix();
			final RadixChartCalculator radixChartCalculator = RadixChartCalculator.of(radixData, radixScript);
			final Set<PerspectivePlanet> analysisPlanets = new TreeSet<>(radixScript.getAnalysisPlanets());
			final Set<AspectKind> useAspectKinds = AspectKind.TRADITIONAL;
			final SortedMap<PerspectivePlanet, Zodiac> planetMap = radixChartCalculator.getPlanetMap();
			// The producer replays the calculated planet map in key order.
			final BiProducer<PerspectivePlanet, Zodiac> producer = p ->
				planetMap.forEach((planet, zodiac) -> p.accept(planet, zodiac));
			final PlanetAngleAspectCollection aspectCollection = new PlanetAngleAspectCollection(analysisPlanets, useAspectKinds, producer);
			System.out.println(new StringBuilder().append("AspectKinds: ").append(aspectCollection.getAspectKinds()).toString());
			System.out.println("");
			System.out.println("Planets:");
			System.out.println(aspectCollection.planets);
			System.out.println("");
			System.out.println("Aspects:");
			for (AspectKind aspectKind : aspectCollection.getAspectKinds()) {
				aspectCollection.visitAspects(aspectKind, a -> {
					System.out.println(a);
				});
			}
			System.out.println("");
			System.out.println("No Aspects:");
			// This first visit also builds the stellium caches that the later visits reuse.
			aspectCollection.visitNoAspectPlanets(p -> {
				System.out.println(p);
			});
			System.out.println("");
			System.out.println("Stelliums:");
			aspectCollection.visitStelliums(s -> {
				System.out.println(s);
			});
			System.out.println("");
			System.out.println("Stellium Aspects:");
			for (AspectKind aspectKind : aspectCollection.getAspectKinds()) {
				aspectCollection.visitStelliumAspects(aspectKind, aspect -> {
					System.out.println(aspect);
				});
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
