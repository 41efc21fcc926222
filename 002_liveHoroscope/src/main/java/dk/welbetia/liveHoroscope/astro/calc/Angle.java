/*
 * Immutable angular difference in degrees, normalized by its single private constructor, which
 * every factory and arithmetic method goes through. Arithmetic returns new instances, so every
 * result is renormalized. Constants give unit sizes in degrees and the standard aspect angles,
 * eight of which are gathered into a read-only list.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.text.NewAngleFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Angle implements Comparable<Angle> {

    public static final double DEGREE = 1;
    public static final double ARC_MINUTE = DEGREE / 60;
    public static final double ARC_SECOND = 0.0002777777777777778;
    public static final double MILLI_ARC_SECOND = 2.7777777777777776e-07;
    public static final double MICRO_ARC_SECOND = 2.7777777777777777e-10;
    public static final double NANO_ARC_SECOND = 2.777777777777778e-13;
    public static final Angle ARC_SECOND_ANGLE = Angle.of(ARC_SECOND);

    public static final Angle CONJUNCTION_ANGLE = new Angle(0);
    public static final Angle OPPOSITION_ANGLE = new Angle(180);

    public static final Angle SEXTILE_ANGLE = new Angle(60);
    public static final Angle REVERSE_SEXTILE_ANGLE = new Angle(-60);

    public static final Angle SQUARE_ANGLE = new Angle(90);
    public static final Angle REVERSE_SQUARE_ANGLE = new Angle(-90);

    public static final Angle TRINE_ANGLE = new Angle(120);
    public static final Angle REVERSE_TRINE_ANGLE = new Angle(-120);

    public static final Angle QUINTILE_ANGLE = new Angle(72);

    public static final Angle SEPTILE_ANGLE = new Angle(360/7.0);
    
    /**
     * Read-only list of eight aspects: conjunction, sextile, square, trine and opposition, then
     * the negative trine, square and sextile. Quintile and septile are not included.
     */
    public static final List<Angle> ASPECT_ANGLES;
    static {
        List<Angle> list = new ArrayList<Angle>();  // Immutable 
        list.add(CONJUNCTION_ANGLE);
        list.add(SEXTILE_ANGLE);
        list.add(SQUARE_ANGLE);
        list.add(TRINE_ANGLE);
        list.add(OPPOSITION_ANGLE);
        list.add(REVERSE_TRINE_ANGLE);
        list.add(REVERSE_SQUARE_ANGLE);
        list.add(REVERSE_SEXTILE_ANGLE);
        ASPECT_ANGLES = Collections.unmodifiableList(list);
    }

    public final double signedAngle;  // Angle in degrees in interval -180<angle<=180
    private static final NewAngleFormatter FORMATTER = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS;

    /**
     * Folds any input into range in three steps. For example, 190 skips the first step, stays 190
     * after the modulo and becomes −170. −190 becomes 170 after adding 360. Both 180 and −180 end
     * as 180, and −360 ends as 0.
     */
    private Angle(double signedAngle) {
        if (signedAngle < 180) {
            signedAngle = (signedAngle % 360) + 360;
        }
        if (signedAngle > 0) {
            signedAngle = (signedAngle % 360);
        }
        if (signedAngle > 180) {
            signedAngle = signedAngle - 360;
        }
        this.signedAngle = signedAngle;
    }
    
    public static Angle of(double signedAngle) {
        return new Angle(signedAngle);
    }

    public static Angle of(Zodiac fromZodiac, Zodiac toZodiac) {
        return new Angle(toZodiac.zodiacAngle - fromZodiac.zodiacAngle);
    }

    /**
     * Applies the same normalization to raw degrees without building an Angle: from 350 to 10
     * gives −340, then 20.
     */
    public static double signedAngle(double fromZodiac, double toZodiac) {
        double signedAngle = toZodiac - fromZodiac;
        if (signedAngle < 0) {
            signedAngle = (signedAngle % 360) + 360;
        }
        if (signedAngle > 0) {
            signedAngle = (signedAngle % 360);
        }
        if (signedAngle > 180) {
            signedAngle = signedAngle - 360;
        }
        return signedAngle;
    }

    public double toRadian() {
        return signedAngle / 180 * Math.PI;
    }

    /**
     * Maps the stored value to 0 up to but excluding 360, so −90 becomes 270.
     */
    public double getAbsoluteAngle() {
        return (signedAngle >= 0) ? signedAngle : signedAngle + 360;
    }
    
    public Angle plus(Angle plusAngle) {
        return new Angle(signedAngle + plusAngle.signedAngle);
    }

    public Angle plus(double plusAngle) {
        return new Angle(signedAngle + plusAngle);
    }

    /**
     * Scales and then renormalizes, so 120 times 2 gives 240 and then −120.
     */
    public Angle times(double d) {
        return of(d*signedAngle);
    }

    /**
     * Keeps only the magnitude, in 0 to 180; −170 and 170 both give 170.
     */
    public Angle shortestAngle() {
        return new Angle(Math.abs(signedAngle));
    }

    /**
     * Returns the signed, normalized step from this angle to the given one; from 170 to −170 gives
     * 20.
     */
    public Angle untilAngle(Angle toAngle) {
        return of(toAngle.signedAngle - signedAngle);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Angle) {
            Angle other = (Angle) o;
            if (signedAngle == other.signedAngle) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Double.hashCode(signedAngle);
    }

    /**
     * Orders by signed value, so −170 sorts before 10.
     */
    @Override
    public int compareTo(Angle angle) {
        return Double.compare(signedAngle, angle.signedAngle);
    }
    
    @Override
    public String toString() {
        return FORMATTER.format(this);
    }

}
