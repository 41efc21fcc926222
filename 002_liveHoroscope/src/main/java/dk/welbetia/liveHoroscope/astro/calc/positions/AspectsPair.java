package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The AspectsPair presents a list of {@link Aspect}s and all the
 * derived facilities:
 * <ul>
 *  <li>A dashed list of {@link Aspect}s.
 *  <li>The {@link PlanetGroupList}.
 *  <li>An {@link AspectsPair} for {@link PlanetGroup}s
 *  <li>A list of planets that have no aspects to other planets.
 * </ul>
 *
 * @param P - either {@link PerspectivePlanet} or {@link PlanetGroup}.
 */
public class AspectsPair<P> {

    private final List<Aspect<P>> aspectsList;
    private final List<Aspect<P>> dashedAspectList;
    /**
     * These three stay null until a factory assigns them. Every factory in this class sets all
     * three before returning, because the getters call isPresent() and a null field would throw
     * NullPointerException there.
     */
    private Optional<PlanetGroupList> planetGroupList = null;
    private Optional<AspectsPair<PlanetGroup>> planetGroupAspectsPair = null;
    private Optional<SortedSet<PerspectivePlanet>> noAspectPlanets = null;

    private AspectsPair(List<Aspect<P>> aspectList, List<Aspect<P>> dashedAspectList) {
        super();
                // unmodifiableList gives a read-only view, not a copy. The factories do not change
                // the lists after handing them over.
                this.aspectsList = Collections.unmodifiableList(aspectList);
        this.dashedAspectList = Collections.unmodifiableList(dashedAspectList);
    }

    private static <P> AspectsPair<P> of(List<Aspect<P>> aspectList, List<Aspect<P>> dashedAspectList) {
        return new AspectsPair<P>(aspectList, dashedAspectList);
    }

    /** Create an {@link AspectsPair} for a {@link RadixPositions}. The
     * radix planets of 'aspectPlanets' together with AC and MC are
     * considered. A dashed aspect is only looked for when no solid
     * aspect was found between two planets.
     *
     * Calculation of the internal references {@link #planetGroupList},
     * {@link #planetGroupAspectsPair} and {@link #noAspectPlanets} is
     * performed.
     *
     * @param aspectPlanets - Set of {@link PerspectivePlanet}s to consider.
     * @param planetMap - {@link PerspectivePlanet}⟼{@link Zodiac} map.
     * @param splitConjunctions - Should conjunctions be divided in parallel and contra conjunctions.
     * @param aspectRules - The aspects configuration for solid lines.
     * @param dashedAspectRules - The aspects configuration for dashed lines.
     * @return - The new {@link AspectsPair}.
     */
    public static AspectsPair<PerspectivePlanet> ofRadixRules(
            SortedSet<PerspectivePlanet> aspectPlanets,
            CentricityPlanetMap planetMap,
            boolean splitConjunctions,
            List<AspectRule> aspectRules,
            List<AspectRule> dashedAspectRules) {
        List<Aspect<PerspectivePlanet>> aspectPlanetList = new ArrayList<>();
        List<Aspect<PerspectivePlanet>> dashedAspectList = new ArrayList<>();
        // Only radix planets take part. AC and MC are always added, and the TreeSet drops them if
        // aspectPlanets already held them.
        List<PerspectivePlanet> planetList = aspectPlanets.stream().filter(PerspectivePlanet::isRadix).collect(Collectors.toList());
        planetList.add(PerspectivePlanet.RADIX_AC);
        planetList.add(PerspectivePlanet.RADIX_MC);
        SortedSet<PerspectivePlanet> planetSet = new TreeSet<>(planetList);
        for (PerspectivePlanet p1: planetSet) {
            Zodiac z1 = planetMap.get(p1.toCentriciyPlanet(Temporality.RADIX));
            nextPlanet:
            for (PerspectivePlanet p2: planetSet) {
                // Each unordered pair is visited once, with p1 < p2. Equal planets are skipped, so
                // no planet is paired with itself.
                if (p1.compareTo(p2) >= 0) {
                    continue;
                }
                Zodiac z2 = planetMap.get(p2.toCentriciyPlanet(Temporality.RADIX));
                Angle angle = z1.angleTo(z2);
                // Rule order matters: the first rule that matches both the angle and the pair
                // decides the aspect kind.
                for (AspectRule rule: aspectRules) {
                    // AC and MC never get a solid aspect. For a pair with an axis, only the dashed
                    // rules below apply.
                    if (!p1.isAxis() && !p2.isAxis()) {
                        AspectKind ak = rule.getAspectKindWithinOrbis(angle);
                        if (ak != null) {
                            // With splitConjunctions set, a conjunction counts only when both
                            // planets are in the same sign. Otherwise the next rule is tried, and
                            // if none matches, the dashed rules are tried.
                            if (!splitConjunctions || !ak.equals(AspectKind.CONJUNCTION) || z1.sign.equals(z2.sign)) {
                                boolean planetsInRule = false;
                                // Radix rules match in either direction, unlike the forecast
                                // rules.
                                if (rule.getPlanets1().contains(p1) && rule.getPlanets2().contains(p2)) {
                                    planetsInRule = true;
                                } else if (rule.getPlanets1().contains(p2) && rule.getPlanets2().contains(p1)) {
                                    planetsInRule = true;
                                }
                                if (planetsInRule) {
                                    Aspect<PerspectivePlanet> aspect;
                                    // Endpoint order follows the sign of the angle from z1 to z2,
                                    // not the planet order. An angle of exactly zero keeps p1
                                    // first.
                                    if(angle.signedAngle >= 0)
                                        aspect = Aspect.of(ak, p1, p2);
                                    else
                                        aspect = Aspect.of(ak, p2, p1);
                                    aspectPlanetList.add(aspect);
                                    // a solid aspect excludes a dashed aspect
                                    continue nextPlanet;
                                }
                            }
                        }
                    }
                }
                for (AspectRule rule: dashedAspectRules) {
                    AspectKind ak = rule.getAspectKindWithinOrbis(angle);
                    if (ak != null) {
                        boolean planetsInRule = false;
                        if (rule.getPlanets1().contains(p1) && rule.getPlanets2().contains(p2)) {
                            planetsInRule = true;
                        } else if (rule.getPlanets1().contains(p2) && rule.getPlanets2().contains(p1)) {
                            planetsInRule = true;
                        }
                        if (planetsInRule) {
                            Aspect<PerspectivePlanet> aspect;
                            if(angle.signedAngle >= 0)
                                aspect = Aspect.of(ak, p1, p2);
                            else
                                aspect = Aspect.of(ak, p2, p1);
                            dashedAspectList.add(aspect);
                            // Only the first matching dashed rule counts, so a pair gets at most
                            // one dashed aspect.
                            break;
                        }
                    }
                }
            }
        }
        AspectsPair<PerspectivePlanet> aspectsPair = AspectsPair.of(aspectPlanetList, dashedAspectList);

        // Groups are built from solid aspects only, so a dashed conjunction never joins planets
        // into a group. Each failure below throws, so a pair returned from here always has all
        // three Optionals present.
        PlanetGroupList planetGroupList = calculatePlanetGroupList(aspectPlanets, planetMap, aspectPlanetList);
        if (planetGroupList == null) {
            throw new IllegalArgumentException("Unable to calculate Planet Groups");
        }
        aspectsPair.planetGroupList = Optional.of(planetGroupList);
        // Rebuilds its own group list from the same inputs as planetGroupList above.
        AspectsPair<PlanetGroup> planetGroupAspectsPair = AspectsPair.calculatePlanetGroupAspects(aspectPlanets, planetMap, aspectPlanetList, dashedAspectList);
        if (planetGroupAspectsPair == null) {
            throw new IllegalArgumentException("Unable to calculate Planet Group Aspects Pair");
        }
        aspectsPair.planetGroupAspectsPair = Optional.of(planetGroupAspectsPair);
        // Gets the unfiltered aspectPlanets and only the solid aspects. A planet with only dashed
        // aspects is still reported as having none.
        SortedSet<PerspectivePlanet> noAspectPlanets = calculateNoAspectPlanets(aspectPlanets, aspectPlanetList, aspectRules);
        if (noAspectPlanets == null) {
            throw new IllegalArgumentException("Unable to calculate No Aspect Planets");
        }
        aspectsPair.noAspectPlanets = Optional.of(noAspectPlanets);

        return aspectsPair;
    }

    /** Create an {@link AspectsPair} for a {@link ForecastPositions}. The
     * first {@link SortedSet} contains the {@link PerspectivePlanet}s
     * from the forecast chart and the second {@link SortedSet}
     * contains the {@link PerspectivePlanet}s from the radix chart. The
     * two charts are mapped through the {@link PlanetFnc} function.
     * A dashed aspect is only looked for when no solid aspect was found
     * between two planets.
     *
     * The initial {@link Optional} references {@link #planetGroupList},
     * {@link #planetGroupAspectsPair} and {@link #noAspectPlanets} are
     * all set to {@link Optional#empty()}.
     *
     * @param forecastPlanets - Set of {@link PerspectivePlanet}s to consider.
     * @param radixPlanets - Set of {@link PerspectivePlanet}s to consider.
     * @param planetFnc - {@link PerspectivePlanet}⟼{@link Zodiac} function.
     * @param aspectRules - The aspects configuration for solid lines.
     * @param dashedAspectRules - The aspects configuration for dashed lines.
     * @return - The new {@link AspectsPair}.
     */
    public static AspectsPair<PerspectivePlanet> ofForecastRules(
            SortedSet<PerspectivePlanet> forecastPlanets,
            SortedSet<PerspectivePlanet> radixPlanets,
            PlanetFnc planetFnc,
            List<AspectRule> aspectRules,
            List<AspectRule> dashedAspectRules) {
        List<Aspect<PerspectivePlanet>> aspectList = new ArrayList<>();
        List<Aspect<PerspectivePlanet>> dashedAspectList = new ArrayList<>();
        // Every forecast planet is checked against every radix planet. There is no axis filter and
        // no conjunction split here.
        for (PerspectivePlanet fp: forecastPlanets) {
            Zodiac fz = planetFnc.get(fp);
            nextPlanet:
            for (PerspectivePlanet rp: radixPlanets) {
                Zodiac rz = planetFnc.get(rp);
                Angle angle = fz.angleTo(rz);
                for (AspectRule rule: aspectRules) {
                    AspectKind ak = rule.getAspectKindWithinOrbis(angle);
                    if (ak != null) {
                        // Rules are directional here: planets1 must hold the forecast planet and
                        // planets2 the radix one. The aspect is always stored forecast first.
                        if (rule.getPlanets1().contains(fp) && rule.getPlanets2().contains(rp)) {
                            Aspect<PerspectivePlanet> aspect = Aspect.of(ak, fp, rp);
                            aspectList.add(aspect);
                            // a solid aspect excludes a dashed aspect
                            continue nextPlanet;
                        }
                    }
                }
                for (AspectRule rule: dashedAspectRules) {
                    AspectKind ak = rule.getAspectKindWithinOrbis(angle);
                    if (ak != null) {
                        if (rule.getPlanets1().contains(fp) && rule.getPlanets2().contains(rp)) {
                            Aspect<PerspectivePlanet> aspect = Aspect.of(ak, fp, rp);
                            dashedAspectList.add(aspect);
                            break;
                        }
                    }
                }
            }
        }

        AspectsPair<PerspectivePlanet> aspectsPair = AspectsPair.of(aspectList, dashedAspectList);
        // Forecast pairs carry no derived data, so the three derived getters throw
        // IllegalArgumentException for them.
        aspectsPair.planetGroupList = Optional.empty();
        aspectsPair.planetGroupAspectsPair = Optional.empty();
        aspectsPair.noAspectPlanets = Optional.empty();

        return aspectsPair;
   }

    /** Get an unmodifiable {@link List} of {@link Aspect}s between Planets or
     * Planet Groups.
     *
     * @return - Unmodifiable {@link List} of {@link Aspect}s.
     */
    public List<Aspect<P>> getAspectsList() {
        return aspectsList;
    }

    /** Same as {@link #getAspectsList()}. */
    public List<Aspect<P>> getAspectList() {
        return getAspectsList();
    }

    /** Get an unmodifiable {@link List} of {@link Aspect}s between Planets or
     * Planet Groups that are drawn dashed.
     *
     * @return - Unmodifiable {@link List} of dashed {@link Aspect}s.
     */
    public List<Aspect<P>> getDashedAspectList() {
        return dashedAspectList;
    }

    /** Get the {@link PlanetGroupList} that performs the translation from
     * {@link PerspectivePlanet} to the {@link PlanetGroup} that is
     * containing the planet.
     *
     * Calculated by {@link #ofRadixRules(SortedSet, CentricityPlanetMap,
     * boolean, List, List)}.
     *
     * @return - The {@link PlanetGroupList}.
     */
    public PlanetGroupList  getPlanetGroupList() {
        if (!planetGroupList.isPresent()) {
            throw new IllegalArgumentException("Planet Group Aspects not availale for: " + aspectsList);
        }
        return planetGroupList.get();
    }

    /** Get the {@link AspectsPair} between the {@link PlanetGroup}s.
     *
     * Calculated by {@link #ofRadixRules(SortedSet, CentricityPlanetMap,
     * boolean, List, List)}.
     *
     * @return - The {@link AspectsPair} between the {@link PlanetGroup}s.
     */
    public AspectsPair<PlanetGroup> getPlanetGroupAspectsPair() {
        if (!planetGroupAspectsPair.isPresent()) {
            throw new IllegalArgumentException("Planet Group Aspects not available for: " + aspectsList);
        }
        return planetGroupAspectsPair.get();
    }

    /** Get an unmodifiable {@link SortedSet} of {@link PerspectivePlanet}s that
     * has no aspects to other planets.
     *
     * Calculated by {@link #ofRadixRules(SortedSet, CentricityPlanetMap,
     * boolean, List, List)}.
     *
     * @return - Unmodifiable {@link SortedSet} of {@link PerspectivePlanet}s with no aspects.
     */
    public SortedSet<PerspectivePlanet> getNoAspectPlanets() {
        if (!noAspectPlanets.isPresent()) {
            throw new IllegalArgumentException("Planet with No Aspects not available for: " + aspectsList);
        }
        return noAspectPlanets.get();
    }

    /** Calculate a {@link PlanetGroupList} for the given {@link Aspect}s.
     * Whenever two neighbouring planets are in a conjunction aspect to
     * each other, they are bound to the same {@link PlanetGroup}.
     *
     * Each {@link PlanetGroup} on the returned list consists of
     * {@link PerspectivePlanet}s that have close conjunctions, known
     * as a stellium.
     *
     * @return - The calculated {@link PlanetGroupList}
     */
    private static PlanetGroupList calculatePlanetGroupList(
            SortedSet<PerspectivePlanet> aspectPlanets,
            CentricityPlanetMap planetMap,
            List<Aspect<PerspectivePlanet>> aspectsList) {
        PlanetGroupList planetGroupList = new PlanetGroupList();

        // Keyed by position, so groups start out in zodiac order. A planet whose Zodiac compares
        // equal to one already put replaces it in the map.
        SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
        // Unlike ofRadixRules, this does not filter to radix planets. Every planet is looked up
        // with Temporality.RADIX.
        Collection<PerspectivePlanet> aspectPlanetList = new ArrayList<>(aspectPlanets);
        aspectPlanetList.add(PerspectivePlanet.RADIX_AC);
        aspectPlanetList.add(PerspectivePlanet.RADIX_MC);
        aspectPlanetList.forEach(p -> sortedPlanets.put(planetMap.get(p.toCentriciyPlanet(Temporality.RADIX)), p));

        sortedPlanets.forEach((z, p) -> planetGroupList.add(PlanetGroup.of(p)));
        // Several passes may be needed. With groups A,B,C,D and conjunctions A–C then B–C, the
        // first pass joins only B and C. The second pass finds A next to the group [BC]. A further
        // pass runs only if the last one shrank the list.
        boolean modified = true;
        while(modified) {
            int size = planetGroupList.size();
            for (Aspect<PerspectivePlanet> a: aspectsList) {
                if (!a.getKind().equals(AspectKind.CONJUNCTION))
                    continue;
                PerspectivePlanet p1 = a.getP1();
                PerspectivePlanet p2 = a.getP2();
                int index1 = planetGroupList.planetIndexOf(p1);
                int index2 = planetGroupList.planetIndexOf(p2);
                // Only neighbouring groups join. The modulo makes the last and first groups
                // neighbours, so a group can wrap past the end. For example, with size 5 and
                // index1 4, (4+1) % 5 = 0.
                if (((index1 + 1) % planetGroupList.size()) == index2) {
                    planetGroupList.joinNext(index1);
                } else if (((index2 + 1) % planetGroupList.size()) == index1) {
                    planetGroupList.joinNext(index2);
                }
            }
            modified = planetGroupList.size() < size;
        }

        return planetGroupList;
    }

    private static AspectsPair<PlanetGroup> calculatePlanetGroupAspects(
            SortedSet<PerspectivePlanet> aspectPlanets,
            CentricityPlanetMap planetMap,
            List<Aspect<PerspectivePlanet>> aspectsList,
            List<Aspect<PerspectivePlanet>> dashedAspectsList) {
        // Built from the same inputs as in ofRadixRules, so these groups match
        // getPlanetGroupList().
        PlanetGroupList planetGroupList = calculatePlanetGroupList(aspectPlanets, planetMap, aspectsList);

        List<List<Aspect<PerspectivePlanet>>> aspectsLists = new ArrayList<>();
        aspectsLists.add(aspectsList);
        aspectsLists.add(dashedAspectsList);
        List<List<Aspect<PlanetGroup>>> planetGroupAspectsLists = new ArrayList<>();
        for (List<Aspect<PerspectivePlanet>> aspects: aspectsLists) {
            // The set merges planet aspects that map to an equal group aspect, so the resulting
            // list order is unspecified. A conjunction that joined two planets yields an aspect
            // from their group to itself.
            Set<Aspect<PlanetGroup>> planetGroupAspectsSet = new HashSet<>();
            aspects.forEach(pa -> {
                PlanetGroup pg1 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP1()));
                PlanetGroup pg2 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP2()));
                AspectKind ak = pa.getKind();
                Aspect<PlanetGroup> pga = Aspect.of(ak, pg1, pg2);
                planetGroupAspectsSet.add(pga);
            });
            List<Aspect<PlanetGroup>> planetGroupAspects = new ArrayList<>(planetGroupAspectsSet);
            planetGroupAspectsLists.add(planetGroupAspects);
        }
        // Index 0 is the solid list and index 1 the dashed list, following the order they were
        // added above.
        AspectsPair<PlanetGroup> aspectsPair = AspectsPair.of(
                planetGroupAspectsLists.get(0),
                planetGroupAspectsLists.get(1));
        // A group pair carries no further derived data, so its getters throw.
        aspectsPair.planetGroupList = Optional.empty();
        aspectsPair.planetGroupAspectsPair = Optional.empty();
        aspectsPair.noAspectPlanets = Optional.empty();
        return aspectsPair;
    }

    /** Calculate a {@link SortedSet} of the planets covered by the aspect
     * rules that have no aspects in 'aspectsList'. AC, MC, Pars Fortuna
     * and Pars Futura are never included.
     */
    private static SortedSet<PerspectivePlanet> calculateNoAspectPlanets(
            SortedSet<PerspectivePlanet> displayPlanets,
            List<Aspect<PerspectivePlanet>> aspectsList,
            List<AspectRule> aspectRules) {
        SortedSet<PerspectivePlanet> noAspectPlanets = new TreeSet<>();
        noAspectPlanets.addAll(displayPlanets);
        // The axes and the two Pars points are never reported.
        noAspectPlanets.remove(PerspectivePlanet.RADIX_AC);
        noAspectPlanets.remove(PerspectivePlanet.RADIX_MC);
        noAspectPlanets.remove(PerspectivePlanet.RADIX_PARS_FORTUNA);
        noAspectPlanets.remove(PerspectivePlanet.RADIX_PARS_FUTURA);
        SortedSet<PerspectivePlanet> ruleAspectPlanets = new TreeSet<>();
        aspectRules.forEach(r -> {
            r.getPlanets1().forEach(p -> ruleAspectPlanets.add(p));
            r.getPlanets2().forEach(p -> ruleAspectPlanets.add(p));
        });
        // Only planets named in some solid rule can be reported. A planet that no rule covers is
        // not counted as unaspected.
        noAspectPlanets.retainAll(ruleAspectPlanets);
        aspectsList.forEach(pa -> {
            noAspectPlanets.remove(pa.getP1());
            noAspectPlanets.remove(pa.getP2());
        });
        return Collections.unmodifiableSortedSet(noAspectPlanets);
    }

}
