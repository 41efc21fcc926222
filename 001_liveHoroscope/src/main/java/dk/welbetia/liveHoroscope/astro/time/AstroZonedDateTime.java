/*
 * Models a moment as an Instant tied to a calendar and an AstroZoneId, and derives wall-clock
 * views from them on demand. The zone, the ZonedDateTime, the astro local date and the astro local
 * time are each held in a Memory built from a supplier. Those suppliers chain: the date and time
 * read the ZonedDateTime, which reads the zone. Factories resolve a local date and time to an
 * instant through java.time. The overlap helpers move between the two offsets of an ambiguous
 * local time. Equality and hashing use only the calendar, the zone id and the instant.
 */
package dk.welbetia.liveHoroscope.astro.time;

import dk.welbetia.liveHoroscope.tz.TzDateTime;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;
import dk.welbetia.liveHoroscope.util.Memory;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class AstroZonedDateTime {
  private static final DateTimeFormatter TIME_ZONE_LONG_FORMAT = DateTimeFormatter.ofPattern("zzzz");
  private static final DateTimeFormatter TIME_ZONE_SHORT_FORMAT = DateTimeFormatter.ofPattern("z");
  private static final DateTimeFormatter TIME_ZONE_OFFSET_FORMAT = DateTimeFormatter.ofPattern("xxx");
  private static final DateTimeFormatter TIME_ZONE_OFFSET_LMT_FORMAT = DateTimeFormatter.ofPattern("xxxxx");

  private final AstroCalendar calendar;
  private final AstroZoneId astroZoneId;
  private final Instant instant;
  
  private final Memory<ZoneId> zone;
  private final Memory<ZonedDateTime> zonedDateTime;
  private final Memory<AstroLocalDate> astroLocalDate;
  private final Memory<AstroLocalTime> astroLocalTime;

  /**
   * The suppliers refer to each other through the fields, so zone must be assigned before
   * zonedDateTime can be read; all four depend only on the three final inputs.
   */
  private AstroZonedDateTime(AstroCalendar calendar, AstroZoneId astroZoneId, Instant instant) {
    this.calendar = calendar;
    this.astroZoneId = astroZoneId;
    this.instant = instant;
    zone = new Memory<>(() -> astroZoneId.getUtcZoneId());
    zonedDateTime = new Memory<>(() -> ZonedDateTime.ofInstant(instant, zone.get()));
    astroLocalDate = new Memory<>(() -> AstroLocalDate.ofGregorianLocalDate(calendar, zonedDateTime.get().toLocalDate()));
    astroLocalTime = new Memory<>(() -> AstroLocalTime.of(zonedDateTime.get().toLocalTime()));
  }

  public static AstroZonedDateTime of(AstroCalendar calendar, AstroZoneId astroZoneId, Instant instant) {
    return new AstroZonedDateTime(calendar, astroZoneId, instant);
  }

  /**
   * The date goes through its Gregorian form and is resolved with ZonedDateTime.of. In a gap that
   * shifts the time forward, and in an overlap it takes the earlier offset. The calendar is taken
   * from the date.
   */
  public static AstroZonedDateTime of(AstroLocalDate astroLocalDate, AstroLocalTime astroLocalTime, AstroZoneId astroZoneId) {
    LocalDate localDate = astroLocalDate.toGregorianLocalDate();
    LocalTime localTime = astroLocalTime.toLocalTime();
    ZoneId zone = astroZoneId.getUtcZoneId();
    ZonedDateTime zdt = ZonedDateTime.of(localDate, localTime, zone);
    Instant instant = zdt.toInstant();
    return new AstroZonedDateTime(astroLocalDate.getCalendar(), astroZoneId, instant);
  }
  
  public static AstroZonedDateTime of(
      AstroCalendar calendar, int year,
      int month, int dayOfMonth, 
      int hour, int minute,
      int second, int nanoOfSecond, 
      AstroZoneId zone) {
    AstroLocalDate date = AstroLocalDate.of(calendar, year, month, dayOfMonth);
    AstroLocalTime time = AstroLocalTime.of(hour, minute, second, nanoOfSecond);
    return of(date, time, zone);
  }

  /**
   * Resolves the local date-time in the zone the same way as the date-and-time factory, so gap and
   * overlap times follow ZonedDateTime.of rules before the instant is kept.
   */
  public static AstroZonedDateTime of(LocalDateTime localDateTime, AstroCalendar astroCalendar, AstroZoneId astroZoneId) {
    Instant instant = ZonedDateTime.of(localDateTime, astroZoneId.getUtcZoneId()).toInstant();
    return of(astroCalendar, astroZoneId, instant);
  }
  
  public AstroCalendar getCalendar() {
    return calendar;
  }
  
  public AstroZoneId getAstroZoneId() {
    return astroZoneId;
  }
  
  public Instant getInstant() {
    return instant;
  }

  public AstroLocalDate toAstroLocalDate() {
    return astroLocalDate.get();
  }

  public AstroLocalTime toAstroLocalTime() {
    return astroLocalTime.get();
  }

  /**
   * Builds a new ZonedDateTime on every call from the same instant and zone that back the memoised
   * zonedDateTime, so the two are equal.
   */
  public ZonedDateTime toUtcZonedDateTime() {
    return ZonedDateTime.ofInstant(getInstant(), getAstroZoneId().getUtcZoneId());
  }

  public ZoneOffset getOffset() {
    return zonedDateTime.get().getOffset();
  }

  public OffsetDateTime toOffsetDateTime() {
    return zonedDateTime.get().toOffsetDateTime();
  }

  public TzDateTime toTzDateTime() {
    return TzDateTime.of(instant, zone.get());
  }

  /**
   * Keeps the wall-clock reading, not the instant. For example, 12:00 in a +01:00 zone moved to a
   * +02:00 zone stays 12:00 but becomes an instant one hour earlier.
   */
  public AstroZonedDateTime withZoneSameLocalTime(AstroZoneId zone) {
    if (zone.equals(astroZoneId)) {
      return this;
    } 
    return of(zonedDateTime.get().toLocalDateTime(), calendar, zone);
  }

  /**
   * Outside an overlap the earlier-offset variant equals the current value, so this instance is
   * returned. Inside one, a new instance carries the instant of the earlier offset.
   */
  public AstroZonedDateTime withEarlierOffsetAtOverlap() {
    final ZonedDateTime earlierZdt = zonedDateTime.get().withEarlierOffsetAtOverlap();
    if (earlierZdt.equals(zonedDateTime.get())) {
      return this;
    } else {
      return new AstroZonedDateTime(calendar, astroZoneId, earlierZdt.toInstant());
    }
  }
  
  public AstroZonedDateTime withLaterOffsetAtOverlap() {
    final ZonedDateTime laterZdt = zonedDateTime.get().withLaterOffsetAtOverlap();
    if (laterZdt.equals(zonedDateTime.get())) {
      return this;
    } else {
      return new AstroZonedDateTime(calendar, astroZoneId, laterZdt.toInstant());
    }
  }
  
  /**
   * If both overlap variants are equal, the local time is not ambiguous. Otherwise this reports
   * which of the two this instance is; the last branch covers a value matching neither.
   */
  public EarlyLateTime getEarlyLate() {
    final AstroZonedDateTime earlyAzdst = withEarlierOffsetAtOverlap();
    final AstroZonedDateTime lateAzdst = withLaterOffsetAtOverlap();
    if (earlyAzdst.equals(lateAzdst)) {
      return EarlyLateTime.notApplicable;
    } else if (this.equals(earlyAzdst)) {
      return EarlyLateTime.early;
    } else if (this.equals(lateAzdst)) {
      return EarlyLateTime.late;
    } else {
      return EarlyLateTime.notApplicable;
    }
  }

  /**
   * Any value other than early or late leaves this instance unchanged.
   */
  public AstroZonedDateTime withEarlyLateOffsetAtOverlap(EarlyLateTime earlyLateTime) {
    switch (earlyLateTime) {
    case early:
        return withEarlierOffsetAtOverlap();
    case late:
        return withLaterOffsetAtOverlap();
    default:
        return this;
    }
  }

  /**
   * Local-mean-time zones bypass the formatter and get fixed labels; other zones use the "z"
   * pattern.
   */
  public String timeZoneShortName() {
    if (astroZoneId instanceof AstroLmtZone) {
      return "LMT";
    }
    return TIME_ZONE_SHORT_FORMAT.format(zonedDateTime.get());
  }

  public String timeZoneLongName() {
    if (astroZoneId instanceof AstroLmtZone) {
      return "Local Mean Time";
    }
    return TIME_ZONE_LONG_FORMAT.format(zonedDateTime.get());
  }

  /**
   * For local-mean-time zones, the "xxxxx" pattern prints seconds when the offset has them, such
   * as +00:50:20. The "xxx" pattern prints only hours and minutes.
   */
  public String timeZoneOffsetName() {
    if (astroZoneId instanceof AstroLmtZone) {
      return TIME_ZONE_OFFSET_LMT_FORMAT.format(zonedDateTime.get());
    }
    return TIME_ZONE_OFFSET_FORMAT.format(zonedDateTime.get());
  }
  
  /**
   * Two objects showing the same wall-clock time at different overlap offsets have different
   * instants, so they are unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof AstroZonedDateTime) {
      AstroZonedDateTime azdt = (AstroZonedDateTime)o;
      if (calendar.equals(azdt.calendar) && astroZoneId.equals(azdt.astroZoneId) && instant.equals(azdt.instant)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return calendar.hashCode() + astroZoneId.hashCode() + instant.hashCode();
  }
  
  @Override
  public String toString() {
    // Produces text such as date, "T", time, offset, then the zone id in brackets.
    return String.format("%sT%s%s[%s]", toAstroLocalDate(), toAstroLocalTime(), getOffset(), astroZoneId);
  }
}
