/*
 * Handles calendar dates in the Julian calendar, where every year divisible by four has a 29
 * February, by converting between year-month-day and a linear day number. Day numbers are counted
 * in four-year eras whose years start in March, so each era's leap day is its last day. The
 * constructor checks a date by converting it to a day number and back and rejecting any change;
 * plusDays uses the same two conversions.
 */
package dk.welbetia.liveHoroscope.util;

public class JulianDate
{
    private final static int DAYS_OF_YEAR = 365;
    private final static int JULIAN_ERA_YEARS = 4;
    /**
     * 1461 days: three 365-day years plus one 366-day year.
     */
    private final static int JULIAN_ERA_DAYS =  JULIAN_ERA_YEARS * DAYS_OF_YEAR + 1; // 4 * 365 + 1
    // Days before each month, counted from March
    private final static int [] ACCUMULATED_DAYS_OF_M = new int [12];
    static {
        // Index 0 (March) keeps the default 0; indices 10 and 11 are January and February.
        // February's length is never needed because it is the last month of the March-based year.
        ACCUMULATED_DAYS_OF_M[1] = 31;
        ACCUMULATED_DAYS_OF_M[2] = 61;
        ACCUMULATED_DAYS_OF_M[3] = 92;
        ACCUMULATED_DAYS_OF_M[4] = 122;
        ACCUMULATED_DAYS_OF_M[5] = 153;
        ACCUMULATED_DAYS_OF_M[6] = 184;
        ACCUMULATED_DAYS_OF_M[7] = 214;
        ACCUMULATED_DAYS_OF_M[8] = 245;
        ACCUMULATED_DAYS_OF_M[9] = 275;
        ACCUMULATED_DAYS_OF_M[10] = 306;
        ACCUMULATED_DAYS_OF_M[11] = 337;
    }

    private final int year;
    private final int month;
    private final int day;

    /**
     * Invalid dates are caught by the round trip. For example, (2023,2,29) gives era 505, d =
     * 730+365 = 1095, which maps back to 2023-03-01 and throws.
     */
    private JulianDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        int dayNumber = dayNumber(year, month, day);
        int [] ymd = dayNumberToYmd(dayNumber);
        if(ymd[0] != year || ymd[1] != month || ymd[2] != day)
            throw new IllegalArgumentException(
                String.format("Illegal JulianDate(%s,%s,%s)", year, month, day));
    }

    public static JulianDate of(int year, int month, int day)
    {
        return new JulianDate(year, month, day);
    }

    public JulianDate plusDays(int plusDays)
    {
        int [] ymd = dayNumberToYmd(dayNumber(year, month, day) + plusDays);
        return JulianDate.of(ymd[0], ymd[1], ymd[2]);
    }

    /**
     * January and February count as months 10 and 11 of the previous year, so February ends the
     * year. 2024-03-01 gives y=2024, m=0, d=0 and day number 506*1461 = 739266.
     */
    private static int dayNumber(int year, int month, int day)
    {
        int y, m;
        if(month <= 2)
        {
            y = year - 1;
            m = month + 9;
        }
        else
        {
            y = year;
            m = month - 3;
        }

        int d = day - 1;
        
        // e comes from the unshifted year and from Java's division, which truncates toward zero,
        // so y can fall outside 0..3. For example, 2024-01-15 gives y=2023-2024=-1, and the
        // correction below gives e=505 and y=3.
        int e = year / JULIAN_ERA_YEARS;
        y -= e * JULIAN_ERA_YEARS;
        // Normalize y into 0..3
        if(y < 0)
        {
            e--;
            y += 4;
        }
        else if(y >= 4)
        {
            e++;
            y -= 4;
        }
        // For 2024-01-15 this is 505*1461 + 3*365 + 306 + 14.
        int dayNumber = e * JULIAN_ERA_DAYS + y * DAYS_OF_YEAR + ACCUMULATED_DAYS_OF_M[m] + d;
        return dayNumber;
    }

    private static int [] dayNumberToYmd(int dayNumber)
    {
        // Truncating division leaves d negative for negative day numbers, so the next step borrows
        // one era.
        int e = dayNumber / JULIAN_ERA_DAYS;
        int d = dayNumber - e * JULIAN_ERA_DAYS;
        // Normalize d into 0..JULIAN_ERA_DAYS-1
        if(d < 0)
        {
            e--;
            d += JULIAN_ERA_DAYS;
        }
        else if(d >= JULIAN_ERA_DAYS)
        {
            e++;
            d -= JULIAN_ERA_DAYS;
        }
        if(d < 0)
            throw new RuntimeException(String.format("Failed Assertion: %d < 0", d));

        // d/365 reaches 4 only for d=1460. Clamped to 3, this leaves d=365, which gives m=11 and
        // day 365-337+1 = 29, that is 29 February.
        int y = Math.min(3, d / DAYS_OF_YEAR); // the leap day at the end of an era belongs to year 3
        if(y < 0 || y > 3)
            throw new RuntimeException(String.format("Failed Assertion: %d < 0 || %d > 3", y, y));

        d -= y * DAYS_OF_YEAR; 
        if(d < 0 || d > DAYS_OF_YEAR)
            throw new RuntimeException(String.format("Failed Assertion: %d < 0 || %d > %d", d, d, DAYS_OF_YEAR));
        if(d == 365 && y < 3)
            throw new RuntimeException(String.format("Failed Assertion: %d == %d && %d > 3", d, DAYS_OF_YEAR, y));

        // Scans for the last month whose start offset is no greater than d.
        int m = 0;
        while(m < 11 && d >= ACCUMULATED_DAYS_OF_M[m+1]) m++;
        d -= ACCUMULATED_DAYS_OF_M[m];
        int year, month;
        // m values 0..9 are March to December of the era year; 10 and 11 are January and February
        // of the next calendar year, hence the +1.
        if(m < 10)
        {
            year = JULIAN_ERA_YEARS * e + y;
            month = m + 3;
        }
        else
        {
            year = JULIAN_ERA_YEARS * e + y + 1;
            month = m - 9;
        }
        
        int day = d + 1;

        int [] ymd = new int [3];
        ymd[0] = year;
        ymd[1] = month;
        ymd[2] = day;
        return ymd;
    }


    /**
     * Dates that are equal have the same fields and therefore the same sum, which keeps this
     * consistent with equals.
     */
    @Override public int hashCode()
    {
        return year + month + day;
    }

    @Override public boolean equals(Object o)
    {
        if(o instanceof JulianDate)
        {
            JulianDate jd = (JulianDate)o;
            if(jd.year == this.year && jd.month == this.month && jd.day == this.day)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    @Override public String toString()
    {
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
