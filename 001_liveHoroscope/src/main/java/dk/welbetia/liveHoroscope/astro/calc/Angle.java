/*
 * Represents a directed angle in degrees, normalized on construction into (-180, 180] so that
 * differences between zodiac positions compare directly. Every factory and arithmetic method
 * builds a new instance through the private constructor, so each stored value is already
 * normalized and an instance never changes. The fixed aspect angles are shared constants. The
 * static signedAngle helper applies the same normalization to raw doubles without creating an
 * object.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Angle {
    public static final double DEGREE = 1;
    /**
     * Unit sizes are expressed in degrees, so a count of units times the constant gives degrees;
     * for example 30 * ARC_MINUTE is 0.5.
     */
    public static final double ARC_MINUTE = DEGREE / 60;
    public static final double ARC_SECOND = 0.0002777777777777778;
    public static final double MILLI_ARC_SECOND = 2.7777777777777776e-07;
    public static final double MICRO_ARC_SECOND = 2.7777777777777777e-10;
    public static final double NANO_ARC_SECOND = 2.777777777777778e-13;
    
    public static final Angle CONJUNCTION_ANGLE = new Angle(0);
    public static final Angle OPPOSITION_ANGLE = new Angle(180);
    public static final Angle SEXTILE_ANGLE = new Angle(60);
    public static final Angle REVERSE_SEXTILE_ANGLE = new Angle(-60);
    public static final Angle SQUARE_ANGLE = new Angle(90);
    public static final Angle REVERSE_SQUARE_ANGLE = new Angle(-90);
    public static final Angle TRINE_ANGLE = new Angle(120);
    public static final Angle REVERSE_TRINE_ANGLE = new Angle(-120);
    public static final Angle QUINTILE_ANGLE = new Angle(72);
    /**
     * Dividing by 7.0 keeps the fraction of the septile; the integer division 360 / 7 would give
     * 51.
     */
    public static final Angle SEPTILE_ANGLE = new Angle(360 / 7.0);

    /**
     * Holds eight aspects in order of absolute angle: 0, 60, 90, 120, 180, 240, 270 and 300. The
     * reverse forms stand for the angles past 180, and quintile and septile are not included. The
     * list is wrapped as unmodifiable so callers cannot change it.
     */
    public static final List<Angle> ASPECT_ANGLES;
    static {
        List<Angle> list = new ArrayList<>();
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
    
    public final double signedAngle;
    
    // Normalizes the angle into the range (-180, 180]
    private Angle(double signedAngle) {
        // Taking the remainder and adding 360 lifts any value below 180 into the positive range:
        // -60 becomes 300 and 0 becomes 360. Values of 180 and above skip this step.
        if( signedAngle < 180) {
            signedAngle = signedAngle % 360 + 360;
        }
        // Folds positive values into [0, 360): 300 stays 300, 360 becomes 0 and 540 becomes 180.
        if( signedAngle > 0 ) {
            signedAngle = signedAngle % 360;
        }
        // Maps the upper half onto negatives, so 300 becomes -60. 180 itself is kept, which closes
        // the range at 180.
        if( signedAngle > 180 ) {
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
     * Applies the same normalization as the constructor to toZodiac minus fromZodiac and returns a
     * plain double. From 350 to 10 the difference is -340, which becomes 20, the short way
     * forward; from 10 to 350 the result is -20.
     */
    public static double signedAngle(double fromZodiac, double toZodiac){
        double signedAngle = toZodiac - fromZodiac;
        if( signedAngle < 0) {
            signedAngle = signedAngle % 360 + 360;
        }
        if( signedAngle > 0 ) {
            signedAngle = signedAngle % 360;
        }
        if( signedAngle > 180 ) {
            signedAngle = signedAngle - 360;
        }
        return signedAngle;
    }
    
    public double toRadian() {
        return signedAngle / 180 * Math.PI;
    }

    /**
     * Maps to [0, 360) by adding 360 to negative values, so -60 becomes 300.
     */
    public double getAbsoluteAngle() {
        return signedAngle >= 0 ? signedAngle : 360 + signedAngle;
    }

    public Angle plus(Angle plusAngle) {
        return new Angle(signedAngle + plusAngle.signedAngle);
    }
    
    public Angle plus(double plusAngle) {
        return new Angle(signedAngle + plusAngle);
    }
    
    /**
     * Scales and then renormalizes, so 120 times 2 gives 240, which comes back as -120.
     */
    public Angle times(double d) {
        return Angle.of(d * signedAngle);
    }
    
    /**
     * Drops the direction, giving a value in [0, 180].
     */
    public Angle shortestAngle() {
        return new Angle(Math.abs(signedAngle));
    }

    @Override
    public String toString() {
        return Double.toString(signedAngle);
    }

}
