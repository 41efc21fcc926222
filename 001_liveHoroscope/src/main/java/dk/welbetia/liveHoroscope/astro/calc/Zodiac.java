package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.sign.Decan;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Immutable position on the Zodiac circle.<br>
 *
 * Optionally carries an angular velocity, a motion and a declination.
 */
public class Zodiac implements Comparable<Zodiac> {

  /**
   * Whole string must match: 1-2 digit degrees, optional 2-digit minutes and seconds, then letters
   * for the sign. Each number keeps its trailing separator, which trimNumber strips.
   */
  private static final Pattern ZODIAC_PATTERN = Pattern.compile("(\\d{1,2}[.:°])[ ]?(\\d{2}[.:'′])?[ ]?(\\d{2}[\"″])?[ ]?([a-zA-Z]+)");
  public static final Zodiac ZODIAC_START = Zodiac.of(0.0);

  public final double zodiacAngle;
  public final double  angularVelocity;
  public final Motion motion;
  public final Sign sign;
  public final double signAngle;
  public final double declinationAngle;

  public Zodiac(double zodiacAngle, double angularVelocity, Motion motion, double declinationAngle) {
    // Folds the angle into [0, 360]. For example, -30 becomes 330 and 720 becomes 0. An input of
    // exactly 360, or -360 (which gives -0.0 + 360), stays 360 rather than 0.
    if (zodiacAngle < 0.0) {
      zodiacAngle = zodiacAngle % 360.0 + 360.0;
    }
    if ( zodiacAngle > 360.0) {
      zodiacAngle = zodiacAngle % 360.0;
    }
    this.zodiacAngle = zodiacAngle;
    this.angularVelocity = angularVelocity;
    // The modulo maps an angle of exactly 360 (index 12) back to the first sign.
    this.sign = Sign.values()[(int)(zodiacAngle / 30.0) % 12];
    // signAngle is the position inside the sign, always in [0, 30).
    this.signAngle = zodiacAngle % 30.0;
    this.motion = motion;
    this.declinationAngle = declinationAngle;
  }

  public Zodiac(double zodiacAngle, double angularVelocity) {
    this(zodiacAngle, angularVelocity, Motion.of(angularVelocity), 0.0);
  }

  public Zodiac(double zodiacAngle) {
    this(zodiacAngle, 0.0);
  }

  public Zodiac(double zodiacAngle, double angularVelocity, double declination) {
    this(zodiacAngle, angularVelocity, Motion.of(angularVelocity), declination);
  }

  /**
   * Create an immutable Zodiac Object
   *
   * @param sign    the sign
   * @param degrees degrees within the sign
   * @return a Zodiac Object
   */
  public static Zodiac of(Sign sign, double degrees) {
    // Degrees of 30 or more roll into later signs through the constructor's folding. For example,
    // the last sign (ordinal 11) plus 40 gives 370, which becomes 10 in the first sign.
    return new Zodiac(sign.ordinal() * 30 + degrees);
  }

  /**
   * Create an immutable Zodiac Object
   *
   * @param sign            the sign
   * @param degrees         degrees within the sign
   * @param angularVelocity angular velocity
   * @return a Zodiac Object
   */
  public static Zodiac of(Sign sign, double degrees, double angularVelocity) {
    return new Zodiac(sign.ordinal() * 30 + degrees, angularVelocity);
  }

  /**
   * Create an immutable Zodiac Object<br>
   * Format: [degree°][minute'][second"][Sign]<br>
   * minutes and seconds are optional<br>
   *
   * @param s as Like Zodiac String
   * @return a Zodiac Object
   * @throws IllegalArgumentException on bad format
   */
  public static Zodiac of(String s) {
    final Matcher matcher = ZODIAC_PATTERN.matcher(s);
    if (matcher.matches()) {
      final Sign sign = Sign.of(matcher.group(4));
      // Minutes and seconds are not range-checked individually. Only the total must stay below 30.
      // For example, 12°99' gives 13.65 and is accepted.
      double degreeDouble = Integer.parseInt(trimNumber(matcher.group(1)));
      if (matcher.group(2) != null) {
        degreeDouble = degreeDouble + Integer.parseInt(trimNumber(matcher.group(2))) / 60.0;
      }
      if (matcher.group(3) != null) {
        degreeDouble = degreeDouble + Integer.parseInt(trimNumber(matcher.group(3))) / 3600.0;
      }
      if (degreeDouble < 30.0 ) {
        return Zodiac.of(sign, degreeDouble);
      }
    }
    throw new IllegalArgumentException(String.format("Illegal Zodiac %s", s));
  }

  public static Zodiac of(double zodiacDegree) {
    return new Zodiac(zodiacDegree, 0.0);
  }

  public static Zodiac of(double zodiacDegree, double angularVel) {
    return new Zodiac(zodiacDegree, angularVel);
  }

  public static Zodiac of(double zodiacDegree, double angularVel, double declination) {
	    return new Zodiac(zodiacDegree, angularVel, declination);
	  }

  public static Zodiac of(double zodiacDegree, double angularVel, Motion motion, double declination) {
    return new Zodiac(zodiacDegree, angularVel, motion, declination);
  }

  public Sign getSign() {
    return sign;
  }

  public Decan getDecan() {
    // signAngle 0-9.99 gives decan index 0, 10-19.99 gives 1 and 20-29.99 gives 2.
    return Decan.values()[(int)(this.signAngle) / 10];
  }

  public Zodiac withMotion(Motion m) {
    return new Zodiac(this.zodiacAngle, this.angularVelocity, m, this.declinationAngle);
  }

  public static Comparator<Zodiac> positionComparable = new Comparator<Zodiac>() {
    public int compare(Zodiac z1, Zodiac z2) {
      return (int)Math.signum(z1.zodiacAngle - z2.zodiacAngle);
    }
  };

  /**
   * Compares only the position inside the sign and ignores which sign it is.
   */
  public static Comparator<Zodiac> decanateComparable = new Comparator<Zodiac>() {
    public int compare(Zodiac z1, Zodiac z2) {
      return (int)Math.signum(z1.signAngle - z2.signAngle);
    }
  };


  public Angle angleTo(Zodiac z) {
    return Angle.of(z.zodiacAngle - this.zodiacAngle);
  }

  public Zodiac plusAngle(Angle a) {
    // The result keeps only the velocity. Motion is recomputed from it and the declination is
    // reset to 0.
    return new Zodiac(this.zodiacAngle + a.signedAngle, this.angularVelocity);
  }

  public Zodiac plusAngle(double d) {
    return new Zodiac(this.zodiacAngle + d, this.angularVelocity);
  }

  public Zodiac withoutVelocity() {
    // Returns this unchanged, including its motion, when the velocity is already zero.
    if (this.angularVelocity == 0.0) {
      return this;
    }
    return new Zodiac(this.zodiacAngle, 0.0, this.declinationAngle);
  }

  public boolean isRetrograde() {
    if (this.angularVelocity < 0.0) {
      return true;
    }
    return false;
  }

  public Motion getMotion() {
    return this.motion;
  }

  public Stream<Sign> generateDecanateSign(Zodiac toZodiac, double decanate) {
    Sign firstSign = this.sign;
    Sign lastSign = toZodiac.sign;

    // Skip the end signs whose decanate lies outside the traversed range
    if (!this.isRetrograde() && (decanate < this.signAngle)) {
      firstSign = firstSign.next();
    } else if (this.isRetrograde() && (decanate > this.signAngle)) {
      firstSign = firstSign.previous();
    }
    if (!this.isRetrograde() && (decanate > toZodiac.signAngle)) {
      lastSign = lastSign.previous();
    } else if (this.isRetrograde() && (decanate < toZodiac.signAngle)) {
      lastSign = lastSign.next();
    }

    Sign startSign = firstSign;
    int count = 0;

    // If the adjusted last sign sits just before the first sign, count stays 0 and the stream is
    // empty.
    if (!this.isRetrograde() && (lastSign.next() != firstSign)) {
      Sign sign = firstSign;
      // Counts the steps from the first to the last sign, then adds one because both ends are
      // included. For example, the first sign to the third gives 3.
      for (; sign != lastSign; count++, sign = sign.next()) {
      }
      count++;
    } else if (this.isRetrograde() && (lastSign.previous() != firstSign)) {
      Sign sign = firstSign;
      for (; sign != lastSign; count++, sign = sign.previous()) {
      }
      count++;
    }
    final int size = count;

    Iterator<Sign> iterator = new Iterator<Sign>() {
      private int index = 0;
      private Sign sign = startSign;
      @Override
      public boolean hasNext() {
        if (this.index < size) {
          return true;
        }
        return false;
      }

      @Override
      public Sign next() {
        if (hasNext()) {
          Sign result = this.sign;
          this.index++;
          this.sign = (Zodiac.this.isRetrograde()) ? this.sign.previous() : this.sign.next();
          return result;
        }
        // Returns null instead of throwing once exhausted. The stream stops earlier through
        // hasNext.
        return null;
      }
    };

    int characteristics = Spliterator.DISTINCT | Spliterator.ORDERED;
    Spliterator<Sign> spliterator = Spliterators.spliteratorUnknownSize(iterator, characteristics);
    Stream<Sign> stream = StreamSupport.stream(spliterator, false);
    return stream;
  }

  /*
   * Returns the zodiacs at the signAngle of targetZodiac, sign by sign
   * from this zodiac up to and including the sign of endZodiac
   */
  public List<Zodiac> aspectZodiacs(Zodiac endZodiac, Zodiac targetZodiac) {
    List<Zodiac> result = new ArrayList<Zodiac>();
    Sign sign = this.sign;
    // Walks forward when endZodiac is not behind this by signed angle, otherwise backward. The
    // loop ends only on reaching endZodiac's sign.
    if (this.compareByAngleTo(endZodiac) <= 0) {
      while (true) {
        Zodiac _zodiac = Zodiac.of(sign, targetZodiac.signAngle);
        // A candidate is kept only when this and endZodiac compare differently to it, so it lies
        // between them.
        if (this.compareByAngleTo(_zodiac) != endZodiac.compareByAngleTo(_zodiac)) {
          result.add(_zodiac);
        }
        if (sign == endZodiac.sign) {
          break;
        }
        sign = sign.next();
      }
    } else {
      while (true) {
        Zodiac _zodiac = Zodiac.of(sign, targetZodiac.signAngle);
        if (this.compareByAngleTo(_zodiac) != endZodiac.compareByAngleTo(_zodiac)) {
          result.add(_zodiac);
        }
        if (sign == endZodiac.sign) {
          break;
        }
        sign = sign.previous();
      }
    }
    return result;
  }

  public void forEachAspectPosition(BiConsumer<Angle,Zodiac> consume){
    Angle.ASPECT_ANGLES.forEach(a -> consume.accept(a, this.plusAngle(a)));
  }

  @Override
  public String toString() {
    if (this.angularVelocity == 0.0) {
      return AngleFormatter.ZODIAC_DD_MM_SS_SGN.format(this.zodiacAngle);
    }
    // Retrograde gets " R" and direct motion gets two spaces, so both strings have the same width.
    return new StringBuilder().append(AngleFormatter.ZODIAC_DD_MM_SS_SGN.format(this.zodiacAngle)).append((this.angularVelocity < 0.0) ? " R" : "  ").toString();
  }

  @Override
  public int compareTo(Zodiac z) {
    return zodiacComparator.compare(this, z);
  }

  public int compareByAngleTo(Zodiac z) {
    return byAngleComparator.compare(this, z);
  }

  /**
   * Orders by raw position with no wrap-around. TreeSet and compareTo rely on this.
   */
  public static final Comparator<Zodiac> zodiacComparator = (z1, z2) -> (int) Math.signum(z1.zodiacAngle - z2.zodiacAngle);

  /**
   * z1 sorts before z2 when the signed angle from z1 to z2 is positive. This is direction on the
   * circle, not absolute position.
   */
  public static final Comparator<Zodiac> byAngleComparator = (z1, z2) -> (int) Math.signum(-z1.angleTo(z2).signedAngle);

  /** Check if the zodiacs signAngle is within the same Decanat with a margin in degrees
   * @param z Zodiac to check to the same degree.
   * @param orbis maximum deviation.
   * @return true if same Decanate.
   */
  public boolean sameDecanate(Zodiac z, double orbis) {
    // Folds the in-sign difference into (-15, 15]. For example, this 29 and z 1 give 2, while this
    // 1 and z 28 give 57, which folds to 27 and then -3.
    double signedAngle = 30.0 + z.signAngle - this.signAngle;
    while (signedAngle > 15.0) {
      signedAngle = signedAngle - 30.0;
    }
    if (Math.abs(signedAngle) <= orbis) {
      return true;
    }
    return false;
  }

  /** Return the relativ offset on the decanate of z.
   * @param z Zodiac to compare.
   * @return Offset on the decanate.
   */
  public double decanateOffsetTo(Zodiac z) {
    // The result is in (0, 30]. Equal in-sign angles give 30, not 0. For example, this 29 and z 1
    // give 2.
    double angleOffset = 30.0 + z.signAngle - this.signAngle;
    if (angleOffset > 30.0) {
      angleOffset -= 30.0;
    }
    return angleOffset;
  }

  /**
   * True if this Zodiac is between the two angles on the zodiak circle.
   *
   * @param fromZodiacAngle angle to start.
   * @param toZodiacAngle angle to end.
   * @return true if between on the Zodiak.
   */
  public boolean isBetween(double fromZodiacAngle, double toZodiacAngle) {
    // c1 is the forward distance from start to this, and c2 the forward distance from this to end,
    // both in [0, 360). Returns true when both fall on the same side of 180. For example, from 10
    // to 50 with this at 30 gives 20 and 20, so true.
    double c1 = 360.0+ this.zodiacAngle - fromZodiacAngle;
    c1 = (c1 >= 360.0) ? c1 - 360.0 : c1;
    double c2 = 360.0 + toZodiacAngle - this.zodiacAngle;
    c2 = (c2 >= 360.0) ? c2 - 360.0 : c2;
    return (c1 < 180.0) == (c2 < 180.0);
  }

  /**
   * True if this Zodiac is within the angle to z0 or z1
   *
   * @param z0 Zodiac to start.
   * @param z1 Zodiac to end.
   * @return true if this is within or on z0 or z1
   */
  public boolean isBetween(Zodiac z0, Zodiac z1) {
    // The arc's direction follows the sign of the angle from z0 to z1. Both ends count as inside.
    if (z0.angleTo(z1).signedAngle < 0.0) {
      if (z0.angleTo(this).signedAngle <= 0.0 && this.angleTo(z1).signedAngle <= 0.0) {
        return true;
      }
    } else if (z0.angleTo(this).signedAngle >= 0.0 && this.angleTo(z1).signedAngle >= 0.0) {
      return true;
    }
    return false;
  }

  /**
   * True if this Zodiac is within the angle to z0 or z1 including an orbis.
   *
   * @param z0 Zodiac to start.
   * @param z1 Zodiac to end.
   * @return true if this is within z0 or z1
   */
  public boolean isBetween(Zodiac z0, Zodiac z1, double orbis) {
    // Both ends must be strictly within orbis of this and on the arc's direction side.
    final boolean retro = (z0.angleTo(z1).signedAngle < 0.0);
    if ((z0.angleTo(this).signedAngle < 0.0) == retro && (this.angleTo(z1).signedAngle < 0.0) == retro &&
        (Math.abs(z0.angleTo(this).signedAngle) < orbis) && (Math.abs(z1.angleTo(this).signedAngle) < orbis)) {
      return true;
    }
    return false;
  }

  /**
   * Check all aspects to the current Zodiac for any Zodiak positions in range of two other Zodiacs
   * z0 to z1 without any orbis.
   *
   * @param z0 Start Zodiac
   * @param z1 End Zodiac
   * @return Unmodifiable Sorted Set of Zodiacs in range z0 to z1.
   */
  public SortedSet<Zodiac> findAspectZodiacInRange(Zodiac z0, Zodiac z1) {
    final SortedSet<Zodiac> set = new TreeSet<Zodiac>();
    // Candidates are multiples of 30 from 0 to 330. Only angles that AspectKind recognises are
    // used.
    for (int i = 0; i < 12; i++) {
      final int aspectAngle = 30 * i;
      Optional<AspectKind> aspectKind = AspectKind.of(aspectAngle);
      if (aspectKind.isPresent()) {
        Zodiac z = plusAngle(aspectAngle);
        if (z.isBetween(z0, z1)) {
          set.add(z);
        }
      }
    }
    // The set is ordered, and duplicates merged, by raw position through compareTo.
    return (set.size() == 0) ? Collections.emptySortedSet() : Collections.unmodifiableSortedSet(set);
  }


  /** Compares equal for Zodiacs with identical zodiac angles. */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Zodiac) {
      // Exact double comparison with no tolerance, consistent with hashCode. An angle of 360 is
      // not equal to 0.
      if ((this == o) || (this.zodiacAngle == ((Zodiac)o).zodiacAngle)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(this.zodiacAngle);
  }


  /**
   * Keeps only ASCII digits, dropping the separator such as ° or '.
   */
  private static String trimNumber(String string) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < string.length(); i++) {
      final char c = string.charAt(i);
      if (('0' <= c) && (c <= '9')) {
        buf.append(c);
      }
    }
    return buf.toString();
  }

  protected void out(String format, Object... arg) {

    System.out.println(new StringBuilder().append(getClass().getName()).append(": ").append(String.format(format, arg))
        .toString());

  }

}
