/*
 * Lists the supported zodiac reference systems, each with the sidereal mode number used by the
 * swisseph library and a display name. TROPICAL carries -1, which isSidereal treats as not
 * sidereal; every other constant has a non-negative mode. Text lookup goes through of. Static
 * fields precompute an epoch Julian day from a fixed instant for use with the REGULUS entry.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.time.Instant;

import swisseph.SweDate;

public enum Ayanamsa {

    TROPICAL(-1, "Tropisk"),
    
    FAGAN_BRADLEY(0, "Fagan/Bradley"),
            
    LAHIRI(1, "Lahiri"),
    
    DE_LUCE(2, "De Luce"),

    RAMAN(3, "Raman"),

    USHASHASHI(4, "Ushâshashî"),
    
    KRISHNAMURTI(5, "Krishnamurti"),
    
    DJWHAL_KHUL(6, "Djwhal Khul"),
    
    YUKTESHWAR(7, "Yukteshwar"),
    
    JN_BHASIN(8, "J N Bhasin"),
    
    BABYL_KUGLER_1(9, "Babylonien: Kugler #1"),
    
    BABYL_KUGLER_2(10, "Babylonien: Kugler #2"),
    
    BABYL_KUGLER_3(11, "Babylonien: Kugler #3"),
    
    BABYL_HUBER(12, "Babylonien: Huber"),
    
    BABYL_ETPSC(13, "Babylonien: eta Piscium"),

    ALDEBARAN_15TAU(14, "Aldebaran: 15 Tau"),

    HIPPARCHOS(15, "Hipparchos"),

    SASSANIAN(16, "Sassanian"),
    
    GALCENT_0SAG(17, "Galactisk Center"),
    J2000(18, "J2000 Standard Jævndøgn"),
    J1900(19, "J1900 Standard Jævndøgn"),
    B1950(20, "B1950 Standard Jævndøgn"),
    REGULUS(255, "Regulus: 0 Leo")
    ;
    
    public final int siderealMode;
    
    public final String name;
    
    private Ayanamsa(int siderealMode, String name) {
        this.siderealMode = siderealMode;
        this.name = name;
    }
    
    /**
     * Tries a case-insensitive prefix match on each constant in declaration order, and the first
     * hit wins: "Babylonien" returns BABYL_KUGLER_1 and an empty string returns TROPICAL.
     * Lower-casing uses the default locale. Throws IllegalArgumentException when nothing matches.
     */
    public static Ayanamsa of(String ayanamsaText) {
        for (Ayanamsa ayanamsa : Ayanamsa.values()) {
            if(ayanamsa.name.toLowerCase().startsWith(ayanamsaText.toLowerCase())) {
                return ayanamsa;
            }
            if(ayanamsa.toString().toLowerCase().startsWith(ayanamsaText.toLowerCase())) {
                return ayanamsa;
            }
        }
        throw new IllegalArgumentException(String.format("No ayanamsa found for %s", ayanamsaText));
    }
    
    public int getSiderealMode() {
        return siderealMode;
    }
    
    public boolean isSidereal() {
        return siderealMode >= 0;
    }
    
    public String getName() {
        return name;
    }

    private static final Instant regulusAyanamsaEpoch = Instant.parse("2012-01-07T00:00:00.00Z");
    private static final JulianDay regulusAyanamsaJd = JulianDay.of(regulusAyanamsaEpoch);
    private static final SweDate sweDate = new SweDate(regulusAyanamsaJd.tjd);
    /**
     * These static fields are initialized after the enum constants exist. This one adds the delta
     * T that SweDate reports for the epoch day to the epoch's UT Julian day number.
     */
    public static final double regulusAyanamsaTje = regulusAyanamsaJd.tjd + sweDate.getDeltaT();
    
    public static final double regulusAyanamsaOffset = 30.0;
    
    
    @Override
    public String toString() {
        return name;
    }

}
