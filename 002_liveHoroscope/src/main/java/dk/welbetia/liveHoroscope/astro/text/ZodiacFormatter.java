/*
 * Turns a zodiac angle into text by means of a layout pattern. of() parses the pattern once into
 * an immutable list of elements and derives the rounding settings from it. Each element is either
 * quoted literal text or a format letter with its repeat count. format() splits the angle into
 * sign, degree, minute and finer units, down to the finest unit the layout uses. It then rounds
 * the leftover fraction with carries if enabled, and renders each element in order. After
 * construction the fields are only read.
 */
package dk.welbetia.liveHoroscope.astro.text;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZodiacFormatter {

    /**
     * These positions in the unit arrays equal each unit letter's position in FORMAT_LETTERS, so a
     * letter's index from the layout doubles as its unit index.
     */
    private static final int        SIGN_INDEX          = 0;
    private static final int        DEGREE_INDEX        = 1;
    private static final int        MINUTE_INDEX        = 2;
    private static final int        SECOND_INDEX        = 3;
    private static final int        MILLISECOND_INDEX   = 4;
    private static final int        MICROSECOND_INDEX   = 5;
    private static final int        NANOSECOND_INDEX    = 6;

    /**
     * Size of each unit, used both to scale the leftover fraction into the next unit and as the
     * wrap limit when rounding carries: 12 signs of 30 degrees, 60 minutes, 60 seconds, then
     * thousandths three times.
     */
    private static final long[]     MAX_VALUE           = { 12, 30, 60, 60, 1000, 1000, 1000 };
    /**
     * Z sign name, z degree, m minute, s second, then S, M and N for the three thousandth units; r
     * asks for rounding with full carry, and R asks for rounding that must not fill the unit
     * written just before it.
     */
    private static final String     FORMAT_LETTERS      = "ZzmsSMNrR";
    /**
     * Indexed by repeat count: one letter prints unpadded and n letters zero-pad to width n, so mm
     * with 5 gives 05; counts above 5 index past the end and throw.
     */
    private static final String[]   NUMERIC_FORMATS     = { "%d", "%d", "%02d", "%03d", "%04d", "%05d" };
    /**
     * String counterparts: n letters both pad and cut to n characters, so ZZZ shows the first
     * three characters of the sign name.
     */
    private static final String[]   STRING_FORMATS      = { "%s", "%s", "%2.2s", "%3.3s", "%4.4s", "%5.5s" };

    /**
     * DD_MM_SGN parses to z2, literal °, m2, literal ′ plus space, then Z3; its R after zz stops
     * rounding from spilling past the degree into the next sign.
     */
    public static final ZodiacFormatter DD_MM_SGN               = of("zzR°mm′ ZZZ");
    public static final ZodiacFormatter DD_MM_SS_SGN            = of("zzR°mm′ss″ ZZZ");
    public static final ZodiacFormatter DD_MM_SS_SSS_SGN        = of("zzR°mm′ss.SSS″ ZZZ");
    public static final ZodiacFormatter SGN_DD_MM_SS            = of("ZZZ zz°mm′ss″");
    public static final ZodiacFormatter SGN_DD_MM_SS_SSS        = of("ZZZ zz°mm′ss.SSS″");
    /**
     * A trailing r rounds at the finest printed unit and lets carries run all the way up, wrapping
     * the sign from 12 back to 0.
     */
    public static final ZodiacFormatter SGN_DD_MM_SS_SSS_R      = of("ZZZ zz°mm′ss.SSS″r");
    public static final ZodiacFormatter SGN_DD_MM_SS_SSS_MMM_R  = of("ZZZ zz°mm′ss.SSS_MMM″r");
    public static final ZodiacFormatter SGN_DD_MM_SS_SSS_MMM_NNN   = of("ZZZ zz°mm′ss.SSS_MMM_NNN″");
    public static final ZodiacFormatter SGN_DD_MM_SS_SSS_MMM_NNN_R = of("ZZZ zz°mm′ss.SSS_MMM_NNN″r");

    /**
     * Letters are stored as their positions in FORMAT_LETTERS, so a stop letter of '?' becomes -1,
     * meaning no stop unit. The layout list is copied and wrapped, so later changes to the
     * caller's list do not reach this formatter.
     */
    private ZodiacFormatter(boolean roundEnabled, char roundPrecision, char stopPrecision, boolean stopOnMaxValue, List<String> layoutStrings) {
        this.roundEnabled = roundEnabled;
        this.roundPrecisionIndex = FORMAT_LETTERS.indexOf(roundPrecision);
        this.stopPrecisionIndex = FORMAT_LETTERS.indexOf(stopPrecision);
        this.stopOnMaxValue = stopOnMaxValue;
        List<String> list = new ArrayList<>();
        list.addAll(layoutStrings);
        this.layoutStrings = Collections.unmodifiableList(list);
    }

    /**
     * Parses a layout into elements: literal text prefixed with a quote, or a
     * format letter followed by its repeat count.
     */
    public static ZodiacFormatter of(String format) {
        // The variable letter keeps the most recent format letter even after its run is flushed,
        // so an R written after literal text still refers to it; a quote, -, +, > or < resets it
        // to '?'.
        boolean insideQuote = false;
        StringBuilder text = new StringBuilder();
        int letterCount = 0;
        char letter = '?';
        int letterIndex;
        char stopLetter = '?';
        boolean normalRound = false;
        int minRoundIndex = Integer.MAX_VALUE;
        int maxRoundIndex = Integer.MIN_VALUE;
        List<String> layoutElements = new ArrayList<>();

        for (var i = 0; i < format.length(); i += 1) {
            var ch = format.charAt(i);

            if (insideQuote) {
                if (ch == '\'') {
                    // Inside a quote, a doubled quote adds one literal quote and skips its
                    // partner; a single quote ends the quoted run, whose text joins the pending
                    // literal buffer rather than forming its own element.
                    if (i + 1 == format.length() || format.charAt(i + 1) != '\'') {
                        insideQuote = false;
                    }
                    else {
                        text.append(ch);
                        i += 1;
                    }
                }
                else {
                    text.append(ch);
                }
            }
            else {
                // Arrows flush the pending literal first, even when it is empty, so the arrow
                // element lands after any preceding text.
                if (ch == '>' || ch == '<') {
                    layoutElements.add(String.format("'%s", text.toString()));
                    text.setLength(0);
                }

                // A letter ends a literal run, while non-letters such as ° keep accumulating in
                // text.
                if (text.length() > 0 && (isLetter(ch) || FORMAT_LETTERS.indexOf(ch) >= 0)) {
                    layoutElements.add(String.format("'%s", text.toString()));
                    text.setLength(0);
                }

                // A different character closes the current letter run, emitting for example m2 for
                // mm.
                if (letterCount > 0 && ch != letter) {
                    layoutElements.add(String.format("%c%d", letter, letterCount));
                    letterCount = 0;
                }

                if (letterCount > 0 && ch == letter) {
                    letterCount += 1;
                }
                else if (ch == '\'') {
                    insideQuote = true;
                    letter = '?';
                }
                else if (ch == 'r') {
                    // The letter r only sets a flag, and either order of combining r with R is
                    // rejected.
                    if (normalRound) {
                        throw new IllegalArgumentException("Format letter [r] may only be specified once.");
                    }

                    if (stopLetter != '?') {
                        throw new IllegalArgumentException("Only one of [rR] may be specified once.");
                    }

                    normalRound = true;
                }
                else if (ch == 'R') {
                    // R borrows the most recent format letter as the stop unit: in zzR rounding
                    // may carry into degrees but is discarded if degrees would reach 30.
                    if (stopLetter != '?') {
                        throw new IllegalArgumentException("Format letter [R] may only be specified once.");
                    }

                    if (normalRound) {
                        throw new IllegalArgumentException("Only one of [rR] may be specified once.");
                    }

                    if (letter == '?') {
                        throw new IllegalArgumentException("Format letter [R] must be preceded by one of [hmsS].");
                    }

                    stopLetter = letter;
                }
                else if (ch == '-') {
                    // The characters - and + are recorded as elements and reset letter, so R
                    // cannot follow them directly.
                    layoutElements.add(String.format("-1"));
                    letter = '?';
                }
                else if (ch == '+') {
                    layoutElements.add(String.format("+1"));
                    letter = '?';
                }
                else if (ch == '>') {
                    layoutElements.add(String.format(">1"));
                    letter = '?';
                }
                else if (ch == '<') {
                    layoutElements.add(String.format("<1"));
                    letter = '?';
                }
                else if ((letterIndex = FORMAT_LETTERS.indexOf(ch)) >= 0) {
                    // Track the range of units used; maxRoundIndex picks the finest unit, which is
                    // where splitting and rounding stop.
                    if (letterIndex < minRoundIndex) {
                        minRoundIndex = letterIndex;
                    }
                    if (letterIndex > maxRoundIndex) {
                        maxRoundIndex = letterIndex;
                    }
                    letter = ch;
                    letterCount = 1;
                }
                else if (isLetter(ch)) {
                    // Any other ASCII letter is reserved and rejected; everything else is literal
                    // text.
                    throw new IllegalArgumentException("Unsupported format letter ["+ ch +"]");
                }
                else {
                    text.append(ch);
                }
            }
        }

        if (insideQuote) {
            throw new IllegalArgumentException("Unterminated quote.");
        }

        // Flush whatever letter run or literal is still open at the end of input.
        if (letterCount > 0) {
            layoutElements.add(String.format("%c%d", letter, letterCount));
            letterCount = 0;
        }

        if (text.length() > 0) {
            layoutElements.add(String.format("'%s", text.toString()));
            text.setLength(0);
        }

        var roundEnabled = normalRound || stopLetter != '?';
        // The layout must contain at least one of Z to N, otherwise maxRoundIndex stays
        // Integer.MIN_VALUE and charAt throws. For example, zzR°mm′ gives round precision m and
        // stop letter z.
        var roundPrecision = FORMAT_LETTERS.charAt(maxRoundIndex);
        // of() always passes false, so rounding that would fill the stop unit is discarded.
        var stopOnMaxValue = false;

        return new ZodiacFormatter(roundEnabled, roundPrecision, stopLetter, stopOnMaxValue, layoutElements);
    }

    /**
     * Units are peeled off from coarsest to finest: each step multiplies the leftover fraction by
     * the unit size and keeps the integer part. For example, 45.5083 gives sign 1 and degree 15,
     * then 0.5083×60 = 30.498 gives minute 30 with a leftover of 0.498.
     */
    public String format(Zodiac zodiac) {
        double value = zodiac.zodiacAngle;
        long[] values0 = new long[MAX_VALUE.length];

        // This number later indexes Sign.values() directly, so the angle is expected to give 0 to
        // 11 here.
        values0[SIGN_INDEX] = (int) (value / 30.0);
        value -= values0[SIGN_INDEX] * 30.0;

        values0[DEGREE_INDEX] = (int) value;
        value -= values0[DEGREE_INDEX];

        // Finer units are computed only down to the finest unit in the layout; the rest stays in
        // value as the fraction that decides rounding.
        if (roundPrecisionIndex >= MINUTE_INDEX) {
            value *= MAX_VALUE[MINUTE_INDEX];
            values0[MINUTE_INDEX] = (int) value;
            value -= values0[MINUTE_INDEX];
        }

        if (roundPrecisionIndex >= SECOND_INDEX) {
            value *= MAX_VALUE[SECOND_INDEX];
            values0[SECOND_INDEX] = (int) value;
            value -= values0[SECOND_INDEX];
        }

        if (roundPrecisionIndex >= MILLISECOND_INDEX) {
            value *= MAX_VALUE[MILLISECOND_INDEX];
            values0[MILLISECOND_INDEX] = (int) value;
            value -= values0[MILLISECOND_INDEX];
        }

        if (roundPrecisionIndex >= MICROSECOND_INDEX) {
            value *= MAX_VALUE[MICROSECOND_INDEX];
            values0[MICROSECOND_INDEX] = (int) value;
            value -= values0[MICROSECOND_INDEX];
        }

        if (roundPrecisionIndex >= NANOSECOND_INDEX) {
            value *= MAX_VALUE[NANOSECOND_INDEX];
            values0[NANOSECOND_INDEX] = (int) value;
            value -= values0[NANOSECOND_INDEX];
        }

        long[] values = values0;

        // Without r or R the digits are simply truncated, whatever the fraction.
        boolean doRound = (value >= 0.5);

        if (roundEnabled && doRound) {
            // Work on a copy so that the unrounded digits remain available if the stop check
            // rejects the result.
            var values1 = values0.clone();

            // Each block adds one to its unit, starting at the finest computed unit. Reaching the
            // unit's size wraps it to 0 and carries to the next coarser block; otherwise rounding
            // ends there. The stop unit never wraps, so it can be left at its size.
            if (roundPrecisionIndex >= NANOSECOND_INDEX && doRound) {
                values1[6] += 1;
                if (stopPrecisionIndex != NANOSECOND_INDEX && values1[6] >= MAX_VALUE[NANOSECOND_INDEX]) {
                    values1[6] = 0;
                }
                else {
                    doRound = false;
                }
            }

            if (roundPrecisionIndex >= MICROSECOND_INDEX && doRound) {
                values1[5] += 1;
                if (stopPrecisionIndex != MICROSECOND_INDEX && values1[5] >= MAX_VALUE[MICROSECOND_INDEX]) {
                    values1[5] = 0;
                }
                else {
                    doRound = false;
                }
            }

            if (roundPrecisionIndex >= MILLISECOND_INDEX && doRound) {
                values1[4] += 1;
                if (stopPrecisionIndex != MILLISECOND_INDEX && values1[4] >= MAX_VALUE[MILLISECOND_INDEX]) {
                    values1[4] = 0;
                }
                else {
                    doRound = false;
                }
            }

            if (roundPrecisionIndex >= SECOND_INDEX && doRound) {
                values1[3] += 1;
                if (stopPrecisionIndex != SECOND_INDEX && values1[3] >= MAX_VALUE[SECOND_INDEX]) {
                    values1[3] = 0;
                }
                else {
                    doRound = false;
                }
            }

            if (roundPrecisionIndex >= MINUTE_INDEX && doRound) {
                values1[2] += 1;
                if (stopPrecisionIndex != MINUTE_INDEX && values1[2] >= MAX_VALUE[MINUTE_INDEX]) {
                    values1[2] = 0;
                }
                else {
                    doRound = false;
                }
            }

            if (roundPrecisionIndex >= DEGREE_INDEX && doRound) {
                values1[1] += 1;
                if (stopPrecisionIndex != DEGREE_INDEX && values1[1] >= MAX_VALUE[DEGREE_INDEX]) {
                    values1[1] = 0;
                }
                else {
                    doRound = false;
                }
            }

            // roundPrecisionIndex is never negative here, so a carry always reaches the sign;
            // without a stop unit, 12 wraps to 0.
            if (roundPrecisionIndex >= 0 && doRound) {
                values1[0] += 1;
                if (stopPrecisionIndex != SIGN_INDEX && values1[0] >= MAX_VALUE[SIGN_INDEX]) {
                    values1[0] = 0;
                }
                else {
                    doRound = false;
                }
            }

            // Rounded digits are kept only if there is no stop unit or it stayed below its size.
            // With zzR°mm′, 29°59.994′ carries to 30°00′ and degree equals 30, so the truncated
            // 29°59′ is printed and the sign stays the same.
            if (stopPrecisionIndex < 0 || values1[stopPrecisionIndex] < MAX_VALUE[stopPrecisionIndex] || stopOnMaxValue) {
                values = values1;
            }
        }

        StringBuilder result = new StringBuilder();

        // Render elements in parse order: literals drop their leading quote, and the rest dispatch
        // on the letter and pick the pattern by repeat count.
        for (var layoutElement : layoutStrings) {
            if (layoutElement.startsWith("'")) {
                result.append(layoutElement.substring(1));
            }
            else {
                var letter = layoutElement.charAt(0);
                var letterCount = Integer.parseInt(layoutElement.substring(1));

                switch (letter) {
                case 'Z':
                    // The sign name is lowercased before STRING_FORMATS pads or cuts it.
                    result.append(String.format(STRING_FORMATS[letterCount], Sign.values()[(int)values[SIGN_INDEX]].toString().toLowerCase()));
                    break;
                case 'z':
                    result.append(String.format(NUMERIC_FORMATS[letterCount], values[DEGREE_INDEX]));
                    break;
                case 'm':
                    result.append(String.format(NUMERIC_FORMATS[letterCount], values[MINUTE_INDEX]));
                    break;
                case 's':
                    result.append(String.format(NUMERIC_FORMATS[letterCount], values[SECOND_INDEX]));
                    break;
                case 'S':
                    result.append(String.format(NUMERIC_FORMATS[letterCount], values[MILLISECOND_INDEX]));
                    break;
                case 'M':
                    result.append(String.format(NUMERIC_FORMATS[letterCount], values[MICROSECOND_INDEX]));
                    break;
                case 'N':
                    result.append(String.format(NUMERIC_FORMATS[letterCount], values[NANOSECOND_INDEX]));
                    break;
                // Prints the motion's arrow, or a blank when no motion is set.
                case '>':
                    if (zodiac.getMotion() != null) {
                        result.append(String.format(STRING_FORMATS[letterCount], zodiac.getMotion().arrow));
                    }
                    else {
                        result.append(String.format(STRING_FORMATS[letterCount], " "));
                    }
                    break;
                // Prints a blank for direct motion, the motion's text for retrograde, and the
                // arrow for the two stationary states.
                case '<':
                    if (zodiac.getMotion() != null) {
                        switch (zodiac.getMotion()) {
                        case direct:
                            result.append(String.format(STRING_FORMATS[letterCount], " "));
                            break;
                        case retrograde:
                            result.append(String.format(STRING_FORMATS[letterCount], zodiac.getMotion().text));
                            break;
                        case stationaryGoingDirect:
                        case stationaryGoingRetrograde:
                            result.append(String.format(STRING_FORMATS[letterCount], zodiac.getMotion().arrow));
                            break;
                        }
                    }
                    else {
                        result.append(String.format(STRING_FORMATS[letterCount], " "));
                    }
                    break;
                // Elements with no case here, such as those from - and +, add nothing to the
                // output.
                default:
                    break;
                }
            }
        }

        return result.toString();
    }

    /**
     * Checks ASCII letters only; this decides which characters are reserved as format letters.
     */
    private static boolean isLetter(final char ch) {
        if ('a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z') {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Reports the stored unit positions rather than the letters.
        return String.format("ZodiacFormatter(roundEnabled=%s roundPrecision=%s stopPrecision=%s stopOnMaxValue=%s layoutStrings=%s)", roundEnabled, roundPrecisionIndex, stopPrecisionIndex, stopOnMaxValue, layoutStrings);
    }

    /**
     * Prints a message prefixed with the runtime class name to standard output.
     */
    protected void out(final String format, final Object... args) {
        System.out.println(getClass().getName() +": "+ String.format(format, args));
    }

    /**
     * These settings are derived from the layout at construction and are only read by format().
     */
    private final boolean roundEnabled;
    private final List<String> layoutStrings;
    /**
     * Position of the finest unit in the layout; splitting and rounding go no further.
     */
    private final int roundPrecisionIndex;
    /**
     * Holds -1 when the layout has no R, which lets carries wrap every unit.
     */
    private final int stopPrecisionIndex;
    private final boolean stopOnMaxValue;
}
