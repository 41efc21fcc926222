/*
 * Immutable named date on a timeline, tagged with a period unit. The constructor rejects a null or
 * blank name, a null date or a null unit, and stores the name trimmed.
 */
package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;

import java.time.LocalDate;
import java.util.Objects;

public class TimeLineEvent implements Comparable<TimeLineEvent> {

  public final String name;
  public final LocalDate date;
  public final PeriodUnit periodUnit;

  public TimeLineEvent(String name, LocalDate date, PeriodUnit periodUnit) {
    if (name == null || name.trim().isEmpty()) {
      throw new IllegalArgumentException("No name specified.");
    }
    if (date == null) {
      throw new IllegalArgumentException("No date specified.");
    }
    if (periodUnit == null) {
      throw new IllegalArgumentException("No period specified.");
    }
    this.name = name.trim();
    this.date = date;
    this.periodUnit = periodUnit;
  }

  public TimeLineEvent withName(String name) {
    // Goes through the constructor, so the new name is checked and trimmed in the same way.
    return new TimeLineEvent(name, date, periodUnit);
  }

  @Override
  public int compareTo(TimeLineEvent timeLineEvent) {
    // Orders by date ascending. On the same date it orders by period unit in reverse of the unit's
    // natural order, and then by name in reverse. For example, two events on one date with equal
    // units, named "A" and "B", sort "B" first.
    int c = date.compareTo(timeLineEvent.date);
    if (c == 0) {
      c = -periodUnit.compareTo(timeLineEvent.periodUnit);
    }
    if (c == 0) {
      c = -name.compareTo(timeLineEvent.name);
    }
    return c;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TimeLineEvent) {
      TimeLineEvent t = (TimeLineEvent) o;
      boolean eq = Objects.equals(name, t.name);
      eq = eq && Objects.equals(date, t.date);
      eq = eq && Objects.equals(periodUnit, t.periodUnit);
      return eq;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, date, periodUnit);
  }

  @Override
  public String toString() {
    return String.format("[name=%s, date=%s, periodUnit=%s]", name, date, periodUnit);
  }

}
