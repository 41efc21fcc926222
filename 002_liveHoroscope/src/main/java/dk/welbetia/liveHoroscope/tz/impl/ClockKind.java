package dk.welbetia.liveHoroscope.tz.impl;

public enum ClockKind {

  WALL("w"),
  STANDARD("s"),
  UNIVERSAL("u");

  public final String name;

  private ClockKind(String name) {
    this.name = name;
  }

  /**
   * Maps a tz time-suffix letter to a clock kind. 'u', 'g' and 'z' all mean universal time, and
   * any other letter throws.
   */
  public static ClockKind of(char c) {
    switch (c) {
      case 'u': // u (Coordinated Universal Time)
      case 'g': // g (Greenwich Mean Time)
      case 'z': // z (Zulu)
        return UNIVERSAL;

      case 's': // s (standard time)
        return STANDARD;

      case 'w': // w (wall clock)
        return WALL;

      default: // error
        throw new IllegalArgumentException("Illegal Clock abbreviation: [" + c + "].");
    }
  }

}
