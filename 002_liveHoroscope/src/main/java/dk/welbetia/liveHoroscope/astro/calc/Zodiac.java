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
 * A Zodiac is a point on the ecliptic.<br>
 * A Zodiac has a zodiac angle and an angular velocity.
 */
public class Zodiac implements Comparable<Zodiac>
{
    // Degrees, optional minutes and seconds, followed by the sign, e.g. "18°52′ Aqu"
    private final static Pattern SUFFIX_ZODIAC_PATTERN = Pattern.compile(
        "(\\d{1,2}[:°])[ ]?(\\d{1,2}[:'′])?[ ]?(\\d{1,2}[\"″])?[ ]?([a-zA-Z]+)");

    // Sign followed by degrees, optional minutes and seconds (with optional millis), e.g. "Aqu 18:52:11.339″"
    private final static Pattern PREFIX_ZODIAC_PATTERN = Pattern.compile(
        "([a-zA-Z]+)[ ]?(\\d{1,2}[:°])[ ]?(\\d{1,2}[:'′])?[ ]?(\\d{1,2}([.]\\d{1,3})?[\"″])?");

    public static final Zodiac  ZODIAC_START     = Zodiac.of(0);

    public final double         zodiacAngle;
    public final double         angularVelocity; // Angles per day
    public final Motion         motion;
    public final Sign           sign;           // enum Aries: 0°-30°, Taurus: 30°-60°, and so on.
    public final double         signAngle;         // in Sign, 0°-30°
    public final double         declinationAngle;

    /**
     * signum keeps the result in -1..1, so differences below one degree still order correctly.
     */
    public static final Comparator<Zodiac> zodiacComparator = (z1, z2) -> (int) Math.signum(z1.zodiacAngle - z2.zodiacAngle);

    /**
     * Sort by the signed angle between two positions; a position is 'lesser' when the other lies at a positive angle from it.
     */
    public static final Comparator<Zodiac> byAngleComparator
        = (z1, z2) -> (int) Math.signum(-(z1.angleTo(z2)).signedAngle);

    /**
     * ZodiacPosition constructor. Adjusts given position angle to be in range 0 to 360.
     *
     * @param zodiacAngle     zodiac angle, in degrees ecliptic longitude
     * @param angularVelocity Angles per day, e.g. equals to 360 if the body rotates once a day
     * @param motion          the motion of the position
     * @param declinationAngle the declination angle
     */
    public Zodiac(double zodiacAngle, double angularVelocity, Motion motion, double declinationAngle)
    {
        // Negative angles are shifted by whole turns, e.g. -30 becomes 330 and -390 becomes 330.
        if (zodiacAngle < 0) {
            zodiacAngle = zodiacAngle % 360 + 360;
        }
        // Angles above 360 are reduced, e.g. 390 becomes 30.
        if (zodiacAngle > 360) {
            zodiacAngle = zodiacAngle % 360;
        }
        this.zodiacAngle = zodiacAngle;
        this.angularVelocity = angularVelocity;
        // The modulo maps an angle of exactly 360, which the normalization above keeps, back to
        // index 0.
        this.sign = Sign.values()[((int)(zodiacAngle/30)) % 12];
        // E.g. 47.5 gives 17.5 in the second sign.
        this.signAngle = zodiacAngle % 30;
        this.motion = motion;
        this.declinationAngle = declinationAngle;
    }

    /**
     * ZodiacPosition constructor.
     *
     * @param zodiacAngle     zodiac angle, in degrees ecliptic longitude
     * @param angularVelocity Angles per day, e.g. equals to 360 if the body rotates once a day
     */
    public Zodiac(double zodiacAngle, double angularVelocity)
    {
        // Motion is derived from the velocity; declination defaults to 0.
        this(zodiacAngle, angularVelocity, Motion.of(angularVelocity), 0);
    }

    /**
     * ZodiacPosition constructor.
     *
     * @param zodiacAngle     zodiac angle, in degrees ecliptic longitude
     */
    public Zodiac(double zodiacAngle)
    {
        this(zodiacAngle, 0);
    }

    /**
     * ZodiacPosition constructor.
     *
     * @param zodiacAngle     zodiac angle, in degrees ecliptic longitude
     * @param angularVelocity Angles per day, e.g. equals to 360 if the body rotates once a day
     * @param declinationAngle the declination angle
     */
    public Zodiac(double zodiacAngle, double angularVelocity, double declinationAngle)
    {
        this(zodiacAngle, angularVelocity, Motion.of(angularVelocity), declinationAngle);
    }

    public static Zodiac of(Sign sign, double degree)
    {
        return new Zodiac(sign.ordinal() * 30 + degree);
    }

    public static Zodiac of(Sign sign, double degree, double angularVelocity)
    {
        return new Zodiac(sign.ordinal() * 30 + degree, angularVelocity);
    }

    /** Zodiac at degree°minute′second″ of the sign, e.g. of(16, 13, 34, Sign.SCORPIO) */
    public static Zodiac of(int degree, int minute, int second, Sign sign)
    {
        // E.g. of(16, 13, 34, Sign.SCORPIO) gives 210 + 16.2261 = 226.2261.
        return of(sign, degree + minute / 60.0 + second / 3600.0);
    }

    /**
     * Parse Zodiac from a text with the sign as suffix, e.g. "18°52′ Aqu", or as prefix, e.g. "Aqu 18:52:11.339″".
     *
     * @param text the text to parse
     * @return the zodiac matching the provided text
     * @throws IllegalArgumentException if the text is not a valid zodiac
     */
    public static Zodiac parse(String text)
    {
        Matcher matcher = SUFFIX_ZODIAC_PATTERN.matcher(text);
        if (matcher.matches()) {
            Sign sign = Sign.of(matcher.group(4));
            // trimNumber drops the degree, minute and second marks, e.g. "18°" becomes "18".
            double degree = Integer.parseInt(trimNumber(matcher.group(1)));
            if (matcher.group(2) != null)
                degree += Integer.parseInt(trimNumber(matcher.group(2))) / 60.;
            if (matcher.group(3) != null)
                degree += Integer.parseInt(trimNumber(matcher.group(3))) / 3600.;
            // The summed degree must stay below 30; e.g. "18°52′" gives 18.8667 inside the sign.
            if (degree < 30)
                return of(sign, degree);
            throw new IllegalArgumentException(String.format("Illegal Zodiac %s", text));
        }

        matcher = PREFIX_ZODIAC_PATTERN.matcher(text);
        if (matcher.matches()) {
            Sign sign = Sign.of(matcher.group(1));
            int degrees = 0;
            if (matcher.group(2) != null)
                degrees = Integer.parseInt(matcher.group(2).split("[:°]")[0], 10);
            int minutes = 0;
            if (matcher.group(3) != null)
                minutes = Integer.parseInt(matcher.group(3).split("[:'′]")[0], 10);
            int seconds = 0;
            int millis = 0;
            if (matcher.group(4) != null) {
                // E.g. "11.339″" splits into "11" and "339", giving 11 seconds and 339
                // milliseconds.
                String[] numbers = matcher.group(4).split("[.\"″]");
                seconds = Integer.parseInt(numbers[0], 10);
                if (numbers.length > 1)
                    millis = Integer.parseInt(numbers[1], 10);
            }
            if ((degrees < 30) && (minutes < 60) && (seconds < 60)) {
                double zodiacAngle = 30 * sign.ordinal() + degrees;
                if (millis == 0)
                    zodiacAngle += (minutes * 60 + seconds) / 3600.;
                else
                    zodiacAngle += ((minutes * 60 + seconds) * 1000 + millis) / 3600000.;
                return of(zodiacAngle);
            }
            throw new IllegalArgumentException(String.format("Illegal Zodiac %s", text));
        }
        throw new IllegalArgumentException(String.format("Illegal Zodiac %s", text));
    }

    public static Zodiac of(double zodiacAngle)
    {
        return new Zodiac(zodiacAngle);
    }

    public static Zodiac of(double zodiacAngle, double angularVelocity)
    {
        return new Zodiac(zodiacAngle, angularVelocity);
    }

    public static Zodiac of(double zodiacAngle, double angularVelocity, double declination)
    {
        return new Zodiac(zodiacAngle, angularVelocity, declination);
    }

    public static Zodiac of(double zodiacAngle, double angularVelocity, Motion motion, double declination)
    {
        return new Zodiac(zodiacAngle, angularVelocity, motion, declination);
    }

    public Sign getSign()
    {
        return this.sign;
    }

    public Decan getDecan()
    {
        // A sign angle below 10 gives the first decan, below 20 the second, otherwise the third;
        // e.g. 17.5 gives index 1.
        return Decan.values()[(int)this.signAngle/10];
    }

    public Zodiac withZodiacAngle(double zodiacAngle)
    {
        return new Zodiac(zodiacAngle, this.angularVelocity, this.motion, this.declinationAngle);
    }

    public Zodiac withMotion(Motion motion)
    {
        return new Zodiac(this.zodiacAngle, this.angularVelocity, motion, this.declinationAngle);
    }

    public static Comparator<Zodiac> positionComparable = new Comparator<Zodiac>()
    {
        @Override
        public int compare(Zodiac z1, Zodiac z2)
        {
            return (int) Math.signum(z1.zodiacAngle - z2.zodiacAngle);
        }
    };

    public static Comparator<Zodiac> decanateComparable = new Comparator<Zodiac>()
    {
        @Override
        public int compare(Zodiac z1, Zodiac z2)
        {
            return (int) Math.signum(z1.signAngle - z2.signAngle);
        }
    };

    /**
     * Signed angle from this position to the other position.
     * @see Angle#ASPECT_ANGLES
     *
     * @param zodiac other position
     * @return &Delta;Pos
     */
    public Angle angleTo(Zodiac zodiac)
    {
        return Angle.of(zodiac.zodiacAngle - this.zodiacAngle);
    }

    /**
     * Return a new position, moved the given signed angle from this position.
     * @see Angle#ASPECT_ANGLES
     * 
     * @param angle the signed angle to add
     */
    public Zodiac plusAngle(Angle angle)
    {
        // Velocity and declination are kept, but motion is recomputed from the velocity, so a
        // motion set by withMotion is lost.
        return new Zodiac(zodiacAngle + angle.signedAngle, this.angularVelocity, this.declinationAngle);
    }

    public Zodiac plusAngle(double zodiacAngle)
    {
    	return new Zodiac(this.zodiacAngle + zodiacAngle, this.angularVelocity, this.declinationAngle);
    }

    
    /**
     * Return this Zodiac, without angular velocity.
     *
     * @return Zodiac without angular velocity, keeping the declination angle.
     */
    public Zodiac withoutVelocity()
    {
        // Returns the same instance when the velocity is already zero.
        if (this.angularVelocity == 0)
            return this;
        return new Zodiac(this.zodiacAngle, 0, declinationAngle);
    }

    public boolean isRetrograde()
    {
        if (angularVelocity < 0)
            return true;
        else
            return false;
    }

    public Motion getMotion()
    {
        return this.motion;
    }

    /**
     * Return millisecond for the given absolute angle, with the current angular velocity.<br>
     * <EM>NB!</EM> Beware of error due to position speed changes across the Zodiac from position to targetPosition.
     *
     * @param absoluteAngle the absolute angle to reach from the current position, using the current velocity
     * @return milliseconds to achieve the given absolute angle, with current velocity.
     */
    public long millisForAngle(double absoluteAngle)
    {
        // 86400000 is milliseconds per day, e.g. 1° at 0.5°/day gives 172800000. With zero
        // velocity a nonzero angle yields Long.MAX_VALUE and a zero angle yields 0.
        return (long) Math.abs(absoluteAngle * 86400000 / angularVelocity);
    }

    /**
     * Return millisecond for the given signed angle, with the current angular velocity.<br>
     * <EM>NB!</EM> Beware of error due to position speed changes across the Zodiac from position to targetPosition.
     *
     * @param angle the signed angle to reach from the current position, using the current velocity
     * @return milliseconds to achieve the given absolute angle, with current velocity.
     */
    public long millisForAngle(Angle angle)
    {
        return millisForAngle(angle.signedAngle);
    }

    /**
     * Return a stream of the signs in which the given sign angle is passed, moving from this Zodiac to toZodiac
     * in the direction of this Zodiac's motion.
     *
     * @param toZodiac the end position
     * @param decanate the sign angle
     * @return stream of signs
     */
    public Stream<Sign> generateDecanateSign(Zodiac toZodiac, double decanate)
    {
        Sign firstSign = this.sign;
        Sign lastSign = toZodiac.sign;
        // The first sign is skipped when the sign angle is already behind this position, and the
        // last when it is not yet reached at toZodiac.
        if (!isRetrograde() && (decanate < signAngle))
            firstSign = firstSign.next();
        else if (isRetrograde() && (decanate > signAngle))
            firstSign = firstSign.previous();
        if (!isRetrograde() && (decanate > toZodiac.signAngle))
            lastSign = lastSign.previous();
        else if (isRetrograde() && (decanate < toZodiac.signAngle))
            lastSign = lastSign.next();

        final Sign startSign = firstSign;
        int count = 0;
        // If lastSign directly precedes firstSign, the range holds no crossing and count stays 0,
        // e.g. from Aries 20° to Aries 25° with a sign angle of 10°.
        if (!isRetrograde() && (lastSign.next() != firstSign)) {
            for (Sign sign = firstSign; sign != lastSign; sign = sign.next(), count++)
                ;
            count++;
        }
        else if (isRetrograde() && (lastSign.previous() != firstSign)) {
            for (Sign sign = firstSign; sign != lastSign; sign = sign.previous(), count++)
                ;
            count++;
        }

        final int size = count;
        Iterator<Sign> iterator = new Iterator<Sign>()
        {
            private int  index = 0;
            private Sign sign  = startSign;

            @Override
            public boolean hasNext()
            {
                if (index < size)
                    return true;
                return false;
            }

            @Override
            public Sign next()
            {
                if (hasNext()) {
                    Sign result = sign;
                    index++;
                    // The direction follows this Zodiac's velocity sign for the whole stream.
                    sign = isRetrograde() ? sign.previous() : sign.next();
                    return result;
                }
                return null;
            }
        };

        int characteristics = Spliterator.ORDERED | Spliterator.DISTINCT;
        Spliterator<Sign> spliterator = Spliterators.spliteratorUnknownSize(iterator, characteristics);

        Stream<Sign> stream = StreamSupport.stream(spliterator, false);
        return stream;
    }

    /**
     * Return the positions with the sign angle of targetZodiac, in each sign from this sign to the sign of endZodiac,
     * that lie between this position and endZodiac.
     *
     * @param endZodiac the end position
     * @param targetZodiac position supplying the sign angle
     * @return list of positions passed before endZodiac is reached.
     */
    public List<Zodiac> aspectZodiacs(Zodiac endZodiac, Zodiac targetZodiac)
    {
        List<Zodiac> result = new ArrayList<>();
        Zodiac _zodiac;
        Sign sign = this.sign;

        // The motion is direct when endZodiac is not behind this; the loop then walks the signs
        // forward until the sign of endZodiac.
        if (this.compareByAngleTo(endZodiac) <= 0) {
            while (true) {
                _zodiac = Zodiac.of(sign, targetZodiac.signAngle);
                // A candidate is kept when this and endZodiac lie on different sides of it, i.e.
                // it is passed on the way.
                if (this.compareByAngleTo(_zodiac) != endZodiac.compareByAngleTo(_zodiac))
                    result.add(_zodiac);
                if (sign == endZodiac.sign)
                    return result;
                sign = sign.next();
            }
        }
        else {
            while (true) {
                _zodiac = Zodiac.of(sign, targetZodiac.signAngle);
                if (this.compareByAngleTo(_zodiac) != endZodiac.compareByAngleTo(_zodiac))
                    result.add(_zodiac);
                if (sign == endZodiac.sign)
                    break;
                sign = sign.previous();
            }
        }
        return result;
    }

    /**
     * For each standard aspect angle, create a Zodiac that corresponds to this position + aspect angle relationship.
     * 
     * @param consume - lambda accepting Aspect and Zodiac
     */
    public void forEachAspectPosition(BiConsumer< Angle, Zodiac> consume)
    {
        // One callback per entry of ASPECT_ANGLES; each position keeps this velocity and
        // declination.
        Angle.ASPECT_ANGLES.forEach(a -> {
            consume.accept(a, plusAngle(a));
        });
    }

   /**
    * Compare by zodiac angle, 0-360.
    *
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   @Override
   public int compareTo(Zodiac zodiac)
   {
       return zodiacComparator.compare(this, zodiac);
   }

   /**
    * Compare by the signed angle from this position to the other position.
    *
    * @param zodiac other position
    */
    public int compareByAngleTo(Zodiac zodiac)
    {
        return byAngleComparator.compare(this, zodiac);
    }

    /**
     * @param zodiac other position
     * @param orbis allowed difference of the sign angles
     * @return true, if the sign angles of this and zodiac differ at most orbis, otherwise false.
     */
    public boolean sameDecanate(Zodiac zodiac, double orbis)
    {
        // Brings the difference of the sign angles into the range above -15 up to 15, e.g. 29° to
        // 1° gives 2 and 1° to 29° gives -2.
        double signedAngle = 30 + zodiac.signAngle - this.signAngle;
        while (signedAngle > 15)
            signedAngle -= 30;
        if (Math.abs(signedAngle) <= orbis)
            return true;
        return false;
    }

    /**
     * @param zodiac other position
     * @return offset from the sign angle of this to the sign angle of zodiac, in the range above 0 up to 30.
     */
    public double decanateOffsetTo(Zodiac zodiac)
    {
        // Equal sign angles give 30, not 0.
        double angleOffset = 30 + zodiac.signAngle - this.signAngle;
        if (angleOffset > 30)
            angleOffset -= 30;
        return angleOffset;
    }

    public boolean isBetween(double fromZodiacAngle, double toZodiacAngle)
    {
        // c1 is the forward distance from the start to this, c2 from this to the end; this is
        // inside when both are under 180 or both are not. E.g. from 350 to 10 with this at 0 gives
        // 10 and 10, so true.
        double c1 = 360 + this.zodiacAngle - fromZodiacAngle;
        if (c1 >= 360)
            c1 -= 360;
        double c2 = 360 + toZodiacAngle - this.zodiacAngle;
        if (c2 >= 360)
            c2 -= 360;
        return (c1 < 180) == (c2 < 180);
    }

    public boolean isBetween(Zodiac z0, Zodiac z1)
    {
        // The direction comes from the sign of the angle from z0 to z1; both ends count as
        // between.
        if (z0.angleTo(z1).signedAngle < 0) {
            if ((z0.angleTo(this).signedAngle <= 0) && (this.angleTo(z1).signedAngle <= 0))
                return true;
            return false;
        }
        if ((z0.angleTo(this).signedAngle >= 0) && (this.angleTo(z1).signedAngle >= 0))
            return true;
        return false;
    }

    public boolean isBetween(Zodiac z0, Zodiac z1, double orbis)
    {
        boolean retro = z0.angleTo(z1).signedAngle < 0;
        // Both ends are excluded, and this must lie less than orbis from both z0 and z1.
        if ((z0.angleTo(this).signedAngle < 0) == retro && (this.angleTo(z1).signedAngle < 0) == retro &&
            (Math.abs(z0.angleTo(this).signedAngle) < orbis) && (Math.abs(z1.angleTo(this).signedAngle) < orbis))
            return true;
        return false;
    }

    public boolean isBetweenOriented(Zodiac z0, Zodiac z1)
    {
        double z0z1Angle = z0.angleTo(z1).getAbsoluteAngle();
        double z0thisAngle = z0.angleTo(this).getAbsoluteAngle();
        if ((0 <= z0thisAngle) && (z0thisAngle <= z0z1Angle))
            return true;
        return false;
    }

    /**
     * Find the positions at aspect angles (multiples of 30&deg; that are an aspect kind) from this position,
     * which lie between z0 and z1.
     *
     * @param z0 start of the range
     * @param z1 end of the range
     * @return SortedSet of aspect zodiac angles, ascending order
     */
    public SortedSet<Zodiac> findAspectZodiacInRange(Zodiac z0, Zodiac z1)
    {
        SortedSet<Zodiac> set = new TreeSet<>();
        // Only multiples of 30 that AspectKind accepts are tried. The result is either the shared
        // empty set or an unmodifiable view.
        for (int i = 0; i < 12; i++) {
            int aspectAngle = i * 30;
            Optional<AspectKind> aspectKind = AspectKind.of(aspectAngle);
            if (aspectKind.isPresent()) {
                Zodiac z = plusAngle(aspectAngle);
                if (z.isBetween(z0, z1))
                    set.add(z);
            }
        }
        return set.size() == 0 ? Collections.emptySortedSet() : Collections.unmodifiableSortedSet(set);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Zodiac) {
            // Only zodiacAngle takes part; velocity, motion and declination are ignored, matching
            // hashCode and compareTo, so sets and map keys merge positions at the same angle.
            if ((this == o) || this.zodiacAngle == ((Zodiac) o).zodiacAngle)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode(this.zodiacAngle);
    }
    
    @Override
    public String toString()
    {
        if (this.angularVelocity == 0)
            return AngleFormatter.ZODIAC_DD_MM_SS_SGN.format(this.zodiacAngle);
        
        // Retrograde positions get " R" and others two spaces, so both print at the same width.
        return new StringBuilder(AngleFormatter.ZODIAC_DD_MM_SS_SGN.format(this.zodiacAngle))
            .append(this.angularVelocity < 0 ? " R" : "  ")
            .toString();
    }

    private static String trimNumber(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Keeps ASCII digits only.
            char c = s.charAt(i);
            if ('0' <= c && c <= '9')
                sb.append(c);
        }
        return sb.toString();
    }

    protected void out(String format, Object... args)
    {
        System.out.println(getClass().getName() + ": " + String.format(format, args));
    }
}
