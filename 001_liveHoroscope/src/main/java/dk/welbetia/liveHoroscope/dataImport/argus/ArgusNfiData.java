/*
 * Parses one fixed-width "$a" record line into public final fields: date, time, a GMT-offset
 * TimeZone, latitude, longitude, a type character, a name and an optional city. Each column is
 * read by fixed substring positions, and fixed marker columns are checked, throwing
 * IllegalArgumentException on mismatch. The calendar tag is chosen from the parsed date. The
 * comment lines passed in are copied, so the caller may reuse its list.
 */
package dk.welbetia.liveHoroscope.dataImport.argus;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ArgusNfiData {
  /**
   * Dates before this one are tagged JULIAN. The LocalDate itself is still built with java.time's
   * proleptic ISO calendar.
   */
  private static final LocalDate GREGORIAN_CALENDAR_START_DATE = LocalDate.of(1582, 10, 15);
  
  public final Calendar calendar;
  public final LocalDate date;
  public final LocalTime time;
  public final TimeZone zone;
  public final Latitude latitude;
  public final Longitude longitude;
  public final char type;
  public final String name;
  public final String city;
  public final List<String> comments;

  /**
   * The line must have at least 40 characters, or substring throws
   * StringIndexOutOfBoundsException. Non-digit fields throw NumberFormatException, and
   * out-of-range dates or times throw DateTimeException.
   */
  public ArgusNfiData(String dataLine, List<String> comments) {
    // Fixed-width record: date, time, zone offset, latitude, longitude, type,
    // then the name and an optional city after '@'.
    if (!dataLine.substring(0,2).equals("$a")) {
      throw new IllegalArgumentException("Expected [$a], found: [" + dataLine.substring(0,2) + "]");
    }
    int year = Integer.parseInt(dataLine.substring(2,6), 10);
    int month = Integer.parseInt(dataLine.substring(6,8), 10);
    int day = Integer.parseInt(dataLine.substring(8,10), 10);
    date = LocalDate.of(year, month, day);
    // For example, 1582-10-14 gives JULIAN and 1582-10-15 gives GREGORIAN.
    if (date.compareTo(GREGORIAN_CALENDAR_START_DATE) < 0) {
      calendar = Calendar.JULIAN;
    } else {
      calendar = Calendar.GREGORIAN;
    }
    
    int hour = Integer.parseInt(dataLine.substring(10,12), 10);
    int minute = Integer.parseInt(dataLine.substring(12,14), 10);
    int second = Integer.parseInt(dataLine.substring(14,16), 10);
    time = LocalTime.of(hour, minute, second);
    
    if (!dataLine.substring(16,17).equals("0")) {
      throw new IllegalArgumentException("Expected [0], found: [" + dataLine.substring(16,17) + "]");
    }
    int zoneHours = Integer.parseInt(dataLine.substring(17,19), 10);
    int zoneMinutes = Integer.parseInt(dataLine.substring(19,21), 10);
    char zoneSign;
    String zoneEastWest = dataLine.substring(21,22);
    if (zoneEastWest.equals("E")) {
      zoneSign = '+';
    } else if (zoneEastWest.equals("W")) {
      zoneSign = '-';
    } else {
      throw new IllegalArgumentException("Expected [E] or [W], found: [" + dataLine.substring(21,22) + "]");
    }
    // Hours "01", minutes "00" and "E" give the id "GMT+01:00". TimeZone.getTimeZone falls back to
    // GMT for an id it cannot parse.
    zone = TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", zoneSign, zoneHours, zoneMinutes));
    
    int latDegrees = Integer.parseInt(dataLine.substring(22,24), 10);
    int latMinutes = Integer.parseInt(dataLine.substring(24,26), 10);
    int latSign = 0;
    String latNorthSouth = dataLine.substring(26,27);
    if (latNorthSouth.equals("N")) {
      latSign = +1;
    } else if (latNorthSouth.equals("S")) {
      latSign = -1;
    } else {
      throw new IllegalArgumentException("Expected [N] or [S], found: [" + dataLine.substring(26,27) + "]");
    }
    // The 60.0 forces floating division. For example, "55", "40", "N" gives 55 + 40/60 ≈ 55.667,
    // and "S" would negate it.
    latitude = Latitude.of(latSign * (latDegrees + (latMinutes / 60.0)));
    
    // Longitude degrees take three digits (columns 27–29), unlike latitude's two.
    int lonDegrees = Integer.parseInt(dataLine.substring(27,30), 10);
    int lonMinutes = Integer.parseInt(dataLine.substring(30,32), 10);
    int lonSign = 0;
    String lonEastWest = dataLine.substring(32,33);
    if (lonEastWest.equals("E")) {
      lonSign = +1;
    } else if (lonEastWest.equals("W")) {
      lonSign = -1;
    } else {
      throw new IllegalArgumentException("Expected [E] or [W], found: [" + dataLine.substring(32,33) + "]");
    }
    longitude = Longitude.of(lonSign * (lonDegrees + (lonMinutes / 60.0)));
    
    String typeText = dataLine.substring(33,34);
    // The type character is stored without any check on its value.
    this.type = typeText.charAt(0);
    
    if (!dataLine.substring(34,40).equals("AXXXXX")) {
      throw new IllegalArgumentException("Expected [AXXXXX], found: [" + dataLine.substring(34,40) + "]");
    }
    
    // Text after '@' up to an optional '>' becomes the city, and anything after '>' is dropped.
    // For example, "Name @City>Other" gives name "Name" and city "City".
    int cityIndex = dataLine.indexOf('@');
    if (cityIndex < 0) {
      name = dataLine.substring(40).trim();
      city = null;
    } else {
      name = dataLine.substring(40, cityIndex).trim();
      String cityText = dataLine.substring(cityIndex + 1);
      int altCityIndex = cityText.indexOf('>');
      if (altCityIndex < 0) {
        city = cityText.trim();
      } else {
        city = cityText.substring(0, altCityIndex).trim();
      }
    }
    // The list is copied because ArgusNfiFile clears its comment list right after each
    // construction. A null or empty input yields the shared empty list.
    if (comments != null && comments.size() > 0) {
      List<String> commentList = new ArrayList<>();
      commentList.addAll(comments);
      this.comments = Collections.unmodifiableList(commentList);
    } else {
      this.comments = Collections.emptyList();
    }
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder()
        .append("ArgusNfiData(")
        .append("name=").append(name).append(" ")
        .append("date=").append(date).append(" ")
        .append("time=").append(time).append(" ")
        .append("zone=").append(zone.getID()).append(" ")
        .append("city=").append(city).append(" ")
        .append("lati=").append(latitude).append(" ")
        .append("long=").append(longitude)
        .append(")");
    return str.toString();
  }

}
