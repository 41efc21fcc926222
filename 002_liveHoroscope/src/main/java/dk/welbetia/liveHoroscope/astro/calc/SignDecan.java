/*
 * Represents one decan of one sign as an interned value: of() keeps a single shared instance per
 * pair in a static two-level TreeMap and creates it on first request. Because the constructor is
 * private, every instance comes from of(). A position on the 36-step cycle is ordinal() = sign
 * ordinal × 3 + decan ordinal. ofOrdinal inverts this, and next and previous step through it with
 * wrap-around.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.sign.Decan;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

// -------------------- SignDecan --------------------

public final class SignDecan implements Comparable<SignDecan>  {

  private static final Map<Sign, Map<Decan, SignDecan>> values = new TreeMap<>();

  private final Sign sign;
  private final Decan decan;

  private SignDecan(Sign sign, Decan decan) {
    if (sign == null || decan == null) {
      throw new IllegalArgumentException(String.format("Illegal (%s,%s)", sign, decan));
    }
    this.sign = sign;
    this.decan = decan;
  }

  public static SignDecan of(Sign sign, Decan decan) {
    // The inner map for a sign is created lazily on the first request for that sign.
    if (!values.containsKey(sign)) {
      values.put(sign, new TreeMap<>());
    }
    if (!values.get(sign).containsKey(decan)) {
      values.get(sign).put(decan, new SignDecan(sign, decan));
    }
    return values.get(sign).get(decan);
  }

  public static SignDecan of(Zodiac zodiac) {
    return of(zodiac.getSign(), zodiac.getDecan());
  }

  public static SignDecan ofOrdinal(int ordinal) {
    // Inverts ordinal(); for example, ordinal 7 gives sign index 2 and decan index 1.
    Sign sign = Sign.values()[ordinal / 3];
    Decan decan = Decan.values()[ordinal % 3];
    return of(sign, decan);
  }

  public Sign getSign() { return sign; }

  public Decan getDecan() { return decan; }

  public int ordinal() {
    return sign.ordinal() * 3 + decan.ordinal();
  }

  public SignDecan next() {
    // Wraps the last position back to the first, so ordinal 35 steps to 0.
    return ofOrdinal((ordinal() + 1) % 36);
  }

  public SignDecan previous() {
    // Adding 35 rather than subtracting 1 keeps the remainder non-negative, so ordinal 0 steps
    // back to 35.
    return ofOrdinal((ordinal() + 35) % 36);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sign, decan);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof SignDecan) {
      SignDecan sd = (SignDecan) o;
      if (sign.equals(sd.sign) && decan.equals(sd.decan)) return true;
    }
    return false;
  }

  @Override
  public int compareTo(SignDecan signDecan) {
    // Orders by sign, then by decan, which is the same order as ordinal().
    int diff = sign.compareTo(signDecan.sign);
    return diff != 0 ? diff : decan.compareTo(signDecan.decan);
  }

  @Override
  public String toString() {
    return sign + ":" + decan;
  }
}
