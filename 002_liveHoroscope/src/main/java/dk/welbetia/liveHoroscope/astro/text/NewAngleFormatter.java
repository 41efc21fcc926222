/*
 * Formats an angle as degrees, minutes, seconds and two further groups of three digits below the
 * second, laid out by a pattern string. The constructor parses the pattern into literal-text,
 * letter-run and sign elements, and any '-' turns on signed output. format takes the Angle's
 * absolute angle, folds values above 180 into a minus sign, and splits the value by truncating one
 * unit at a time. It then fills the stored elements in order. format(double) goes through
 * Angle.of, so both overloads share the same path.
 */
package dk.welbetia.liveHoroscope.astro.text;

import dk.welbetia.liveHoroscope.astro.calc.Angle;

import java.util.ArrayList;
import java.util.List;

public class NewAngleFormatter
{
    private static final String DEGREE = Character.toString('\u00b0');
    private static final String MINUTE = Character.toString('\u02b9');
    private static final String SECOND = Character.toString('\u02ba');
    
    /**
     * '-' is handled apart from these letters and becomes a sign element.
     */
    private static final String FORMAT_LETTERS = "dmsSN";

    /**
     * Set by any '-' in the pattern; without one, angles above 180 print as they are.
     */
    private boolean signedEnabled       = false;
    // Each element is either "'" followed by literal text, or a format letter followed by its repeat count.
    private List<String> layoutElements = new ArrayList<String>();

    public static final NewAngleFormatter SIGNED_DDD_MM_SS;
    public static final NewAngleFormatter SIGNED_DDD_MM_SS_SSS;
    public static final NewAngleFormatter UNSIGNED_DDD_MM_SS_SSS;
    public static final NewAngleFormatter SIGNED_DDD_MM_SS_SSS_NNN;

    static {
        // A single "d" gives "%1d", which adds no padding, so degrees use as many digits as they
        // need.
        SIGNED_DDD_MM_SS     = new NewAngleFormatter("-d" + DEGREE + "mm" + MINUTE + "ss" + SECOND);
        SIGNED_DDD_MM_SS_SSS = new NewAngleFormatter("-d" + DEGREE + "mm" + MINUTE + "ss." + "SSS" + SECOND);
        UNSIGNED_DDD_MM_SS_SSS = new NewAngleFormatter("ddd" + DEGREE + "mm" + MINUTE + "ss." + "SSS" + SECOND);
        SIGNED_DDD_MM_SS_SSS_NNN = new NewAngleFormatter("-d" + DEGREE + "mm" + MINUTE + "ss." + "SSSNNN" + SECOND);
    }

    /**
     * Sorts each pattern character into quoted text, a sign marker, a run of a format letter, or
     * other literal text, flushing the pending part when the kind changes. Throws
     * IllegalArgumentException for any other ASCII letter or an unclosed quote.
     */
    public NewAngleFormatter(String format)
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
		    // Inside quotes, a doubled quote is one literal quote and a single quote closes the
		    // quoted run.
		    if (i + 1 == format.length() || format.charAt(i + 1) != '\'')
                    {
			insideQuote = false;
			continue;
                    }
			
		    ch = format.charAt(++i);
                }
		
		text.append(ch);
            }
            else if (ch == '\'')
            {
		// Only a pending letter run is flushed here; pending text is kept, so quoted text joins
		// the literal text around it.
		if (letterCount > 0)
                {
                    layoutElements.add(String.format("%c%d", letter, letterCount));
                    letterCount = 0;
                }

		insideQuote = true;
            }
            else if (ch == '-')
            {
                if (text.length() > 0)
                {
                    layoutElements.add(String.format("'%s", text.toString()));
                    text.setLength(0);
                }
                
		// Stored as "-1" so that format reads it like a letter run: letter '-' with a count of 1.
		layoutElements.add("-1");
                
                signedEnabled = true;
            }
	    else if (FORMAT_LETTERS.indexOf(ch) >= 0)
            {
		if (text.length() > 0)
                {
		    layoutElements.add(String.format("'%s", text.toString()));
		    text.setLength(0);
                }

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
                }
            }
            else
            {
                // Outside quotes, an ASCII letter that is not a format letter is rejected instead
                // of being treated as literal text.
                if (isLetter(ch))
                {
                    throw new IllegalArgumentException("Unsupported format letter [" + ch + "]");
                }
                
		if (letterCount > 0)
                {
                    layoutElements.add(String.format("%c%d", letter, letterCount));
                    letterCount = 0;
                }

                text.append(ch);
            }
	}
		
	if (insideQuote)
            throw new IllegalArgumentException("Unterminated quote.");
	
        if (letterCount > 0)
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

    public String format(Angle angle)
    {
        double absoluteAngle = angle.getAbsoluteAngle();
        
        boolean sign         = false;
						
	// Example: 350.5 becomes |350.5 - 360| = 9.5 with a minus, so SIGNED_DDD_MM_SS_SSS prints
	// "-9°30ʹ00.000ʺ".
	if (signedEnabled && absoluteAngle > 180)
        {
	    sign = true;
	    absoluteAngle = Math.abs(absoluteAngle - 360);
        }
	
        // Each unit is truncated, never rounded, and the remainder is scaled to the next unit:
        // 10.75 gives 10 degrees, then 0.75 * 60 = 45 minutes, then 0 seconds.
        int degree  = (int)absoluteAngle;
        absoluteAngle = (absoluteAngle - degree) * 60.0;
        int minute  = (int)absoluteAngle;
        absoluteAngle = (absoluteAngle - minute) * 60.0;
        int second  = (int)absoluteAngle;
        // micro holds thousandths of a second and nano the next three digits, so 0.36 seconds left
        // over gives micro 360.
        absoluteAngle = (absoluteAngle - second) * 1000.0;
        int micro   = (int)absoluteAngle;
        absoluteAngle = (absoluteAngle - micro) * 1000.0;
        int nano    = (int)absoluteAngle;
			
	StringBuilder result = new StringBuilder();
			
	for (String layoutElement : layoutElements)
        {
	    if (layoutElement.startsWith("'"))
            {
		result.append(layoutElement.substring(1));
	    }
            else
            {
                String format = null;
                char letter = layoutElement.charAt(0);
                int letterCount = Integer.parseInt(layoutElement.substring(1));
						
		switch (letter)
                {
		case 'd':
		    // Degrees are padded with spaces to the run length ("ddd" prints 5 as "  5"), while
		    // the other fields are padded with zeros.
		    format = String.format("%%%dd", letterCount);
                    result.append(String.format(format, degree));
		    break;
		case 'm':
		    format = String.format("%%0%dd", letterCount);
                    result.append(String.format(format, minute));
		    break;
		case 's':
		    format = String.format("%%0%dd", letterCount);
                    result.append(String.format(format, second));
		    break;
		case 'S':
		    format = String.format("%%0%dd", letterCount);
                    result.append(String.format(format, micro));
		    break;
		case 'N':
		    // The N group is printed after an underscore, so "SSSNNN" gives digits such as
		    // "360_000".
		    format = String.format("_%%0%dd", letterCount);
                    result.append(String.format(format, nano));
		    break;
		case '-':
                    // Angles that are not flipped, zero included, get '+'.
                    result.append(sign ? '-' : '+');
		    break;
		}
	    }
        }

	return result.toString();
    }

    public String format(double signedAngle)
    {
        // Wraps the value in an Angle so that both overloads share the same sign and split logic.
        return format(Angle.of(signedAngle));
    }
    
    private boolean isLetter(char ch)
    {
	if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z'))
	    return true;
			
	return false;
    }

    @Override
    public String toString()
    {
	return this.layoutElements.toString();
    }

}
