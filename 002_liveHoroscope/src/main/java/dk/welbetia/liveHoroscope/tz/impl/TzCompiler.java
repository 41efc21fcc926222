/*
 * Builds a compiled TzZoneSpecification for one zone ID from tz source text kept as classpath
 * resources. compile first finds the zone's Zone block, then loads each Rule set its periods name,
 * and hands the filled TzZoneDef to compileSpecification. That method walks the periods in order,
 * carrying the zone in effect and the period start from one period to the next. It collects
 * standard-offset transitions at period borders and wall-offset transitions from rules, then
 * merges and sorts them. All diagnostic tracing goes through out and is gated by outEnabled.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class TzCompiler {

  /**
   * A path ending in "tz" is treated as a directory, and the readers expand it into the per-region
   * files listed below.
   */
  private static TzCompiler defaultCompiler =
      new TzCompiler("/dk/welbetia/liveHoroscope/resources/tz");

  /**
   * The readers search these files in list order and stop at the first file that holds a match.
   */
  private static List<String> tzFileNames = Arrays.asList("africa", "antarctica", "asia",
      "australasia", "backzone", "europe", "northamerica", "southamerica");

  private final String tzResourcePath;

  /**
   * While false, out prints nothing, so compiling produces no console output.
   */
  private boolean outEnabled = false;

  public TzCompiler(String tzResourcePath) {
    this.tzResourcePath = tzResourcePath;
  }

  public static TzCompiler getDefaultCompiler() {
    return defaultCompiler;
  }

  /**
   * Throws IOException when no file holds the zone. A missing Rule set does not fail; it is
   * replaced by an empty TzRuleDef so the period still compiles with its fixed offset.
   */
  public TzZoneSpecification compile(String zoneId) throws IOException {
    out("");
    out("--- Read TZ Specification Rules");
    out("");
    TzZoneDef zoneDef = readZoneDef(tzResourcePath, zoneId);
    if (zoneDef == null) throw new IOException(String
        .format("Unable to find specification for ZoneId %s", zoneId));

    Map<String, TzRuleDef> ruleDefMap = new HashMap<>();
    for (TzZonePeriodDef period : zoneDef.getPeriods()) {
      String ruleId = period.getRuleId();
      if (!ruleDefMap.containsKey(ruleId)) {
        // "-" marks a period without rules, so no file lookup is done for it.
        if (ruleId.equals("-")) {
          ruleDefMap.put(ruleId, new TzRuleDef(ruleId));
        }
        else {
          TzRuleDef ruleDef = readRuleDef(tzResourcePath, ruleId);
          if (ruleDef == null) {
            out("No specification for RuleId %s", ruleId);
            ruleDefMap.put(ruleId, new TzRuleDef(ruleId));
          }
          else {
            ruleDefMap.put(ruleId, ruleDef);
          }
        }
        // This sits inside the containsKey check, so each rule ID is added to zoneDef once,
        // however many periods share it.
        zoneDef.addRule(ruleDefMap.get(ruleId));
      }
    }
    out("");
    out("--- Compile Specification Rules");
    out("");
    return compileSpecification(zoneDef);
  }

  private TzZoneDef readZoneDef(String tzResourcePath, String zoneId)
      throws TzException {
    out("readZoneDef(%s, %s)", tzResourcePath, zoneId);
    // The directory path recurses once per file name; none of those names ends in "tz", so the
    // recursion is one level deep. Returns null when no file holds the zone.
    if (tzResourcePath.endsWith("tz")) {
      for (String tzFileName : tzFileNames) {
        String path = tzResourcePath + "/" + tzFileName;
        TzZoneDef zoneDef = this.readZoneDef(path, zoneId);
        if (zoneDef == null) continue;
        return zoneDef;
      }
      return null;
    }

    out("  tzResourcePath: %s", tzResourcePath);
    URL url = this.getClass().getResource(tzResourcePath);
    out("  url: %s", url);

    TzZoneDef zoneDef = null;
    try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));) {
      String line;
      while ((line = in.readLine()) != null) {
        // This is a cheap substring filter. Lines that mention the ID but are not Zone lines after
        // comment stripping are passed over.
        if (!line.contains(zoneId)) continue;
        out("  found %s: [%s]", zoneId, line);
        if (line.contains("#")) {// remove comment
          line = line.substring(0, line.indexOf("#"));
        }
        line = line.trim();
        if (line.startsWith("Zone")) {
          out("  found: Zone %s", zoneId);
          // Parse first line
          zoneDef = TzZoneDef.parseFirstLine(line);
          // Only the first matching Zone line is used.
          break;
        }
      }
      if (zoneDef != null) {
        // Parse continuation lines
        while (!zoneDef.isComplete() && (line = in.readLine()) != null) {
          if (line.contains("#")) {// remove comment
            line = line.substring(0, line.indexOf("#"));
          }
          line = line.trim();
          if (line.isEmpty()) continue;
          zoneDef.parseContinuationLine(line);
        }
      }
    }
    catch (IOException e) {
      throw new TzException(String.format("Unable to read %s.", tzResourcePath), e);
    }

    return zoneDef;
  }

  /**
   * SneakyThrows lets the checked TzException from the catch below escape without a throws clause.
   */
  @SneakyThrows
  private TzRuleDef readRuleDef(String tzResourcePath, String ruleId) {
    if (tzResourcePath.endsWith("tz")) {
      for (String tzFileName : tzFileNames) {
        String path = tzResourcePath + "/" + tzFileName;
        TzRuleDef ruleDef = readRuleDef(path, ruleId);
        if (ruleDef == null) continue;
        return ruleDef;
      }
      return null;
    }

    TzRuleDef ruleDef = null;
    URL url = this.getClass().getResource(tzResourcePath);
    out("  url: %s", url);
    try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));) {
      String line;
      while ((line = in.readLine()) != null) {
        if (line.contains("#")) line = line.substring(0, line.indexOf("#"));
        line = line.trim();
        String[] fields = line.split("\\s+");
        // Unlike the zone search, this is an exact match on the rule name field. Every matching
        // line in the file is gathered: the first line creates the definition and the rest are
        // appended to it.
        if (line.startsWith("Rule") && fields.length > 1 && fields[1].equals(ruleId)) {
          if (ruleDef == null) {
            ruleDef = TzRuleDef.parseFirstLine(line);
          }
          else {
            ruleDef.parseContinuationLine(line);
          }
        }
      }
      if (ruleDef == null) return null;
      return ruleDef;
    }
    catch (IOException e) {
      throw new TzException(String.format("Unable to read %s.", tzResourcePath), e);
    }
  }

  /**
   * Throws IllegalArgumentException when the zone has no periods, since the base offsets would
   * then stay null.
   */
  private TzZoneSpecification compileSpecification(TzZoneDef zoneDef) {

    ZoneOffset baseStandardOffset = null;
    ZoneOffset baseWallOffset = null;
    List<TzStandardOffsetTransition> standardOffsetTransitionList = new ArrayList<>();
    List<TzZoneOffsetTransition> transitionList = new ArrayList<>();
    String zoneId = zoneDef.getZoneId();
    TzLocalZoneOffset beforeZone = null;
    OffsetDateTime startTime = OffsetDateTime.MIN;

    int periodSeq = 0;
    for (TzZonePeriodDef period : zoneDef.getPeriods()) {
      periodSeq++;

      String ruleId = period.getRuleId();
      TzLocalZoneOffset stdZone = period.getStandardLocalZoneOffset();
      out("");
      out("+ compiling zonePeriod#%d: %s", periodSeq, period);
      out("  beforeZone:= %s", beforeZone);
      out("  startTime := %s", startTime);
      out("  ruleId    =!%s (unmodifiable)", ruleId);
      out("  stdZone   =!%s (unmodifiable)", stdZone);

      TzTransition zoneTrans = null;

      // The base offsets are still null only on the first period. That period has no preceding
      // zone, so it produces no transition.
      if (baseWallOffset == null) {
        out(": First period (Initialize base values).");
        baseWallOffset = stdZone.getLocalOffset();
        baseStandardOffset = stdZone.getStdOffset();
        beforeZone = stdZone;
        out("  baseWallOffset         =! %s (init, unmodifiable)", baseWallOffset);
        out("  baseWallStandardOffset =! %s (init, unmodifiable)", baseStandardOffset);
        out("  beforeZone             := %s (init)", beforeZone);
      }
      else {
        out(": Normal period.");
        // Create (initial) Zone Transition
        zoneTrans = TzTransition.of(startTime.toInstant(), beforeZone, stdZone, ruleId,
            zoneId);
        OffsetDateTime beforeDT = zoneTrans.getBeforeOffsetDateTime();
        OffsetDateTime afterDT = zoneTrans.getAfterOffsetDateTime();
        // Create TzStandardOffsetTransition
        TzStandardOffsetTransition _zoneTrans = TzStandardOffsetTransition.of(
            beforeDT.toLocalDateTime(), beforeDT.getOffset(), afterDT.getOffset(),
            period.getZoneFormat());
        standardOffsetTransitionList.add(_zoneTrans);
        out("  + add zone transition %s", _zoneTrans);
      }

      // Next ZonePeriodDef
      if (period.isUnlimited()) break; // -- Last Zone Period def
      out("  : Process Transition Rules (%s of zonePeriod#%d)", ruleId, periodSeq);

      TzLocalZoneOffset zone = beforeZone;
      OffsetDateTime fromTime = startTime;
      // The until time is resolved against the zone in effect, because a wall or standard clock
      // until time depends on that zone's offsets.
      OffsetDateTime untilTime = period.getUntilOffsetTime(zone);
      out("    zone     := %s (init)", zone);
      out("    startTime:= %s (init)", startTime);
      out("    untilTime:= %s (init)", untilTime);

      TzRuleDef ruleDef = zoneDef.getRuleDef(ruleId);
      if (ruleDef != null) {
        // calculate local all ruleset times between zone transition time and until time
        for (TzTransitionRule trRule : ruleDef.getTransitionRules(startTime.toLocalDateTime(),
            untilTime.toLocalDateTime())) {

          out("");
          out("    trRule %s", trRule);

          OffsetDateTime trTime = trRule.getTransitionOffsetDateTime(zone);
          // Only the first rule in a non-first period gets this check. If that rule fires after
          // the period start, the period's standard zone takes over and the times are recomputed
          // with it. Otherwise the previous zone stays in effect. Clearing zoneTrans makes the
          // check run once per period.
          if (zoneTrans != null) {

            if (startTime.compareTo(trTime) < 0) { // update zoneTrans datetime
              out("    : Update (initial) Zone Transition");
              zone = stdZone;
              out("    zone := %s", zone);
              untilTime = period.getUntilOffsetTime(zone);
              out("    untilTime :=  %s", untilTime);
              trTime = trRule.getTransitionOffsetDateTime(zone);
              out("    trTime :=  %s", trTime);
            }
            else {
              out("    : Discard Update (initial) Zone Transition");
            }
            // discard zoneTrans
            zoneTrans = null;
          }

          // check for local due time between fromTime and untilTime
          if (fromTime.compareTo(trTime) > 0 || trTime.compareTo(untilTime) >= 0) continue;

          // create rule transition
          Instant trInstant = trTime.toInstant();
          TzLocalZoneOffset trZone = period.getTransitionLocalZoneOffset(trRule);
          out("    trZone:= %s", trZone);
          // create TzTransition
          TzTransition ruleTrans =
              TzTransition.of(trInstant, zone, trZone, ruleId, zoneId);
          OffsetDateTime beforeDT = ruleTrans.getBeforeOffsetDateTime();
          OffsetDateTime afterDT = ruleTrans.getAfterOffsetDateTime();
          // An entry is only recorded when the total offset changes. For example, a rule that
          // keeps the same offset and only changes the save letter adds nothing.
          if (!beforeDT.getOffset().equals(afterDT.getOffset())) {
            // Create TzZoneOffsetTransition
            TzZoneOffsetTransition _ruleTrans = TzZoneOffsetTransition.of(
                beforeDT.toLocalDateTime(), beforeDT.getOffset(), afterDT.getOffset());
            transitionList.add(_ruleTrans);
            out("    + add rule transition %s", _ruleTrans);
          }
          else {
            out("    + IGNORE add rule transition %s,%s,%s", beforeDT.toLocalDateTime(),
                beforeDT.getOffset(), afterDT.getOffset());
          }

          // head for next transition
          zone = trZone;
          out("    zone := %s", zone);
          // The next rule is measured from this instant at the new local offset. The until time is
          // recomputed because the new zone can shift it.
          fromTime = trInstant.atOffset(zone.getLocalOffset());
          untilTime = period.getUntilOffsetTime(trZone);
        }
      }

      // head for next period
      beforeZone = zone;
      startTime = period.getUntilOffsetTime(zone);
      out("  beforeZone:= %s", beforeZone);
      out("  startTime := %s", startTime);
    }

    if (baseStandardOffset != null && baseWallOffset != null) {
      out("");
      out(": Add standard-offset Gap/Overlap to transitions.");
      // Standard-offset borders that form a real gap or overlap are merged in, unless a rule
      // transition already sits at the same instant, which avoids duplicates.
      Set<Instant> transitionInstants = new HashSet<>();
      transitionList.forEach(tr -> transitionInstants.add(tr.getInstant()));
      standardOffsetTransitionList.forEach(tr -> {
        if (tr.isGap() || tr.isOverlap()) { // a transition
          if (!transitionInstants.contains(tr.getInstant())) { // no zone transition exists for
                                                               // instant
            transitionList.add(tr.toTzZoneOffsetTransition());
            out("  + add zone transition %s", tr.toTzZoneOffsetTransition());
          }
        }
      });
      // final sort
      Collections.sort(transitionList);
      return TzZoneSpecification.of(zoneId, baseStandardOffset, baseWallOffset,
          standardOffsetTransitionList, transitionList);
    }

    throw new IllegalArgumentException(String
        .format("Unable to compile Tz Zone Specification for %s", zoneDef.getZoneId()));
  }

  private void out(String format, Object... args) {
    if (outEnabled)
      System.out.format("%s: %s%n", getClass().getSimpleName(), String.format(format, args));
  }
}
