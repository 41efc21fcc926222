/*
 * Turns an angle in degrees into text laid out by a pattern string, with presets for zodiac
 * positions, longitudes, latitudes and signed angles. The constructor parses the pattern once into
 * a list of literal-text and letter-run elements. format then reduces the angle into one period,
 * rounds it when rounding is enabled, and optionally folds it into a sign plus magnitude. It
 * splits the result into degrees, minutes, seconds and zodiac sign, and fills in each element in
 * order. Setters change rounding, period and sign words after construction and affect later format
 * calls.
 */
package dk.welbetia.liveHoroscope.astro.text;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.ArrayList;
import java.util.List;

public class AngleFormatter
{
    /**
     * Letters the constructor accepts; 'o' is listed but is caught earlier and turned into a
     * literal degree sign.
     */
    private static final String FORMAT_LETTERS = "daASzZmso";

    /**
     * Indexed by a letter's repeat count, so "mm" picks "%02d" and pads 5 to "05"; counts 0 and 1
     * are unpadded and a run longer than five letters has no entry.
     */
    private static final String[] NUMERIC_FORMATS = {
        "%d", "%d", "%02d", "%03d", "%04d", "%05d"
    };
        
    /**
     * A count of n both pads and cuts the text to n characters, so "ZZ" prints "ar" for "ari".
     */
    private static final String[] STRING_FORMATS = {
        "%s", "%s", "%2.2s", "%3.3s", "%4.4s", "%5.5s"
    };

    public static final String DEGREE = "\u00b0";
    public static final String MINUTE = "\u02b9";
    public static final String SECOND = "\u02ba";

    /**
     * format reduces every angle into [0, periodicAngle), and half of it is the threshold above
     * which signed layouts flip to the other side.
     */
    private double periodicAngle        = 360;
    private boolean roundEnabled        = false;
    private boolean signedEnabled       = false;
    /**
     * Finest unit in the layout ('d', 'm' or 's'), chosen by the constructor and used only when
     * rounding is enabled.
     */
    private char roundPrecision         = 'd';
    /**
     * Index 0 is printed for angles that are not flipped, index 1 for flipped ones; each instance
     * has its own array.
     */
    private String[] signTexts          = {"+", "-"};
    private String[] zodiacTexts        = {
        "ari", "tau", "gem", "can",
        "leo", "vir", "lib", "sco",
        "sag", "cap", "aqu", "pis"
    };
    // Each element is either "'" followed by literal text, or a format letter followed by its repeat count.
    private List<String> layoutElements = new ArrayList<String>();

    public static final AngleFormatter ZODIAC_DD_SGN_MM_SS;
    public static final AngleFormatter ZODIAC_SGN_DD_MM_SS;
    public static final AngleFormatter ZODIAC_DD_MM_SS_SGN;
    public static final AngleFormatter ZODIAC_USGN_DD_MM;
    public static final AngleFormatter ZODIAC_DD_MM_SS;
    public static final AngleFormatter LONGITUDE_MM_SS;
    public static final AngleFormatter LATITUDE_MM_SS;
    public static final AngleFormatter LATITUDE_MM;

    public static final AngleFormatter SIGNED_ANGLE_MM_SS;
    public static final AngleFormatter SIGNED_ANGLE_MM;

    /**
     * Example: LONGITUDE_MM_SS formats 330.5 as "29°30'00"W", because 330.5 is above 180 and folds
     * to 29.5 with the negative sign word.
     */
    static
    {
        ZODIAC_DD_SGN_MM_SS = new AngleFormatter("zzZZZmm:ss");
        ZODIAC_DD_SGN_MM_SS.setRoundEnabled(true);

        ZODIAC_SGN_DD_MM_SS = new AngleFormatter("ZZZ zz" + DEGREE + "mm\u2032ss\u2033");
        ZODIAC_SGN_DD_MM_SS.setRoundEnabled(true);

        ZODIAC_DD_MM_SS_SGN = new AngleFormatter("zz" + DEGREE + "mm\u2032ss\u2033 ZZZ");
        ZODIAC_DD_MM_SS_SGN.setRoundEnabled(true);

        ZODIAC_USGN_DD_MM = new AngleFormatter("Z zz" + DEGREE + "mm\u2032");
        ZODIAC_USGN_DD_MM.setRoundEnabled(true);
            
        ZODIAC_DD_MM_SS = new AngleFormatter("zz" + DEGREE + "mm\u2032ss\u2033");
        ZODIAC_DD_MM_SS.setRoundEnabled(true);

        // In "''''" the first quote opens a quoted run, the doubled second and third give one
        // literal apostrophe, and the fourth closes the run.
        LONGITUDE_MM_SS = new AngleFormatter("A" + DEGREE + "mm''''ss\"S");
        LONGITUDE_MM_SS.setRoundEnabled(true);
        LONGITUDE_MM_SS.setSignText("E", "W");

        LATITUDE_MM_SS = new AngleFormatter("A" + DEGREE + "mm''''ss\"S");
        LATITUDE_MM_SS.setRoundEnabled(true);
        LATITUDE_MM_SS.setSignText("N", "S");

        LATITUDE_MM = new AngleFormatter("A" + DEGREE + "mm\u2032S");
        LATITUDE_MM.setRoundEnabled(true);
        LATITUDE_MM.setSignText("N", "S");

        SIGNED_ANGLE_MM_SS = new AngleFormatter("SA" + DEGREE + "mm\u2032ss\u2033");
        SIGNED_ANGLE_MM_SS.setRoundEnabled(true);
        SIGNED_ANGLE_MM_SS.setSignText("+", "-");

        SIGNED_ANGLE_MM = new AngleFormatter("SA" + DEGREE + "mm\u2032");
        SIGNED_ANGLE_MM.setRoundEnabled(true);
        SIGNED_ANGLE_MM.setSignText("+", "-");
    }

    /**
     * Scans the pattern left to right, gathering literal characters in text and counting runs of
     * one letter. Each change between text and a letter, or between two letters, flushes the
     * pending part as a layout element. Throws IllegalArgumentException for an unknown ASCII
     * letter or an unclosed quote.
     */
    public AngleFormatter(String format)
    {
        StringBuilder text = new StringBuilder();
	boolean insideQuote = false;
	int letterCount = 0;
	char letter = '?';
		
	for (int i = 0; i < format.length(); i++)
        {
            char ch = format.charAt(i);
			
	    if (insideQuote)
            {
		if (ch == '\'')
                {
		    // Two quotes in a row inside a quoted run stand for one literal quote; a single quote
		    // ends the run.
		    if (i + 1 == format.length() || format.charAt(i + 1) != '\'')
                    {
			insideQuote = false;
			continue;
                    }
			
		    ch = format.charAt(++i);
                }
		else if (letterCount > 0)
                {
		    layoutElements.add(String.format("%c%d", letter, letterCount));
		    letterCount = 0;
                }
		
		text.append(ch);
            }
	    else if (isLetter(ch) && ch != 'o')
            {
		// Literal text gathered so far must be stored before the letter element so that the output
		// keeps the pattern's order.
		if (text.length() > 0)
                {
		    layoutElements.add(String.format("'%s", text.toString()));
		    text.setLength(0);
                }

		if (FORMAT_LETTERS.indexOf(ch) < 0)
                {
		    throw new IllegalArgumentException("Unsupported format letter [" + ch + "]");
                }

		// Repeats of the same letter lengthen the run, so "zz" becomes one element "z2" and not
		// two elements "z1".
		if (letterCount > 0 && ch == letter)
		    letterCount++;
		else
                {
		    if (letterCount > 0)
                    {
			layoutElements.add(String.format("%c%d", letter, letterCount));
			letterCount = 0;
                    }
		    letter = ch;
		    letterCount++;
		        
                    // Keeps the finest unit seen: 's' always wins, and 'm' only replaces the
                    // default 'd'.
                    if (ch == 's')
                    {
                        roundPrecision = ch;
                    }
                    else if (ch == 'm' && roundPrecision == 'd')
                    {
                        roundPrecision = ch;
                    }

                    if (ch == 'A' || ch == 'a' || ch == 'S')
                    {
                        signedEnabled = true;
                    }
                }
            }
	    else
            {
		if (letterCount > 0)
                {
	            layoutElements.add(String.format("%c%d", letter, letterCount));
	            letterCount = 0;
                }

		// A quote opens literal text, and 'o' is shorthand for the degree sign.
		if (ch == '\'')
		    insideQuote = true;
		else if (ch == 'o')
		    text.append(DEGREE);
		else
		    text.append(ch);
            }
        }
		
	// Flushes whatever run or text is still pending once the pattern ends.
	if (insideQuote)
        {
	    throw new IllegalArgumentException("Unterminated quote.");
        }
	else if (letterCount > 0)
        {
	    layoutElements.add(String.format("%c%d", letter, letterCount));
	    letterCount = 0;
        }
		
	if (text.length() > 0)
        {
	    layoutElements.add(String.format("'%s", text.toString()));
	    text.setLength(0);
        }
    }

    public void setPeriodicAngle(double periodicAngle)
    {
        this.periodicAngle = periodicAngle;
    }
        
    public void setRoundEnabled(boolean roundEnabled)
    {
        this.roundEnabled = roundEnabled;
    }

    public void setSignText(String positiveOrZeroText, String negativeText)
    {
        signTexts[0] = positiveOrZeroText;
        signTexts[1] = negativeText;
    }

    public String format(Angle angle)
    {
        return format(angle.signedAngle);
    }

    public String format(double angle)
    {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30, and adding the period
        // gives 330.
        angle %= periodicAngle;
	
	if (angle < 0)
        {
	    angle += periodicAngle;
        }

	// Without rounding, seconds are truncated, so 10.99999° gives 39599 s, that is 10°59'59".
	int angleSeconds = (int)Math.floor(angle * 3600);

	if (roundEnabled)
        {
	    // Rounds to the nearest finest unit; with 'm', 12.9999° gives floor(779.994 + 0.5) = 780
	    // minutes, so 13°00'.
	    switch (roundPrecision)
            {
            case 'd':
                angleSeconds = (int)Math.floor(angle + 0.5) * 3600;
                break;

	    case 'm':
	        angleSeconds = (int)Math.floor(angle * 60 + 0.5) * 60;
	        break;

	    case 's':
	        angleSeconds = (int)Math.floor(angle * 3600 + 0.5);
	        break;
	    }
        }

	boolean sign = false;
						
	// For a 360 period, 330° is 1188000 s, above 648000, and |1188000 - 1296000| = 108000 s gives
	// 30° with the flipped sign.
	if (signedEnabled && angleSeconds > periodicAngle * 3600 / 2)
        {
	    sign = true;
	    angleSeconds = Math.abs(angleSeconds - (int)(periodicAngle * 3600));
        }
			
	int degree = angleSeconds / 3600;
	int minute = (angleSeconds % 3600) / 60;
	int second = angleSeconds % 60;

	// Rounding can carry up to a whole period, e.g. 359.99999° rounded to seconds gives 1296000 s;
	// this shows it as 0°.
	if (degree == this.periodicAngle)
        {
	    degree = 0;
        }
			
	// Each sign spans 30°, so 125° gives index 4 and 5° within that sign.
	int zodiacIndex = degree / 30;
	int zodiacDegree = degree % 30;
			
	StringBuilder result = new StringBuilder();
			
	for (String layoutElement : layoutElements)
        {
	    if (layoutElement.startsWith("'"))
            {
		result.append(layoutElement.substring(1));
	    }
            else
            {
                char letter = layoutElement.charAt(0);
                int letterCount = Integer.parseInt(layoutElement.substring(1));
						
		switch (letter)
                {
		case 'd':
		    result.append(String.format(NUMERIC_FORMATS[letterCount], degree));
		    break;
		case 'm':
		    result.append(String.format(NUMERIC_FORMATS[letterCount], minute));
		    break;
		case 's':
		    result.append(String.format(NUMERIC_FORMATS[letterCount], second));
		    break;
		case 'z':
		    result.append(String.format(NUMERIC_FORMATS[letterCount], zodiacDegree));
		    break;
		case 'Z':
                    // A single Z prints the unicode field of the matching Sign constant; longer
                    // runs print the three-letter abbreviation.
                    if (letterCount == 1)
                    {
                        result.append(String.format(STRING_FORMATS[letterCount], Sign.values()[zodiacIndex].unicode));
                    }
                    else
                    {
                        result.append(String.format(STRING_FORMATS[letterCount], zodiacTexts[zodiacIndex]));
                    }
                    
		    break;
		case 'A':
		    result.append(String.format(NUMERIC_FORMATS[letterCount], degree));
		    break;
		case 'a':
		    // Unlike 'A', this shows the flip as a minus on the number and not as a sign word.
		    result.append(String.format(NUMERIC_FORMATS[letterCount], degree * (sign ? -1 : 1)));
		    break;
		case 'S':
		    String text = sign ? this.signTexts[1] : this.signTexts[0];
		    result.append(String.format(STRING_FORMATS[letterCount], text));
		    break;
		}
	    }
        }

	return result.toString();
    }

    /**
     * Only ASCII letters count, so other characters, such as the degree sign, fall through to
     * literal text.
     */
    private boolean isLetter(char ch)
    {
	if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z'))
	    return true;
			
	return false;
    }

    @Override
    public String toString()
    {
	// Shows the parsed layout, e.g. "[z2, Z3, m2, ':, s2]" for ZODIAC_DD_SGN_MM_SS.
	return this.layoutElements.toString();
    }

}
