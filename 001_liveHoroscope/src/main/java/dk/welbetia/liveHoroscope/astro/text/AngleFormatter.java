package dk.welbetia.liveHoroscope.astro.text;

import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Formatering af vinkler ud fra et layout mønster, ligesom formateringen af 
 * Java klassen SimpleDateFormat. 
 * 
 * <p> Formaterings funktionen bruger 'flooring' i beregning af højere 
 * vinkelkomponenter ud fra hele buesekunder, med mindre 
 * <code>setRoundEnabled(true)</code> er slået til.
 * 
 * <p> Mønster bogstaver for vinkel komponenter har følgende betydning:
<ul>
	<li> d 	... antal hele grader i vinklen (Degree.)</li>
	<li> m	... antal hele minutter (Minute.)</li>
	<li> s 	... antal hele sekunder (Second.)</li>
	<li> A 	... antal hele grader uden fortegn</li>
	<li> a 	... antal hele grader inkl. fortegn</li>
	<li> S 	... fortegns tekst</li>
	<li> z 	... antal hele grader inden for stjernetegnets grænser (Zodiac sign.)</li>
	<li> Z 	... stjernetegn; et enkelt 'Z' giver stjernetegnets symbol, flere giver forkortet navn</li>
	<li> o	... grad-tegn.</li>
</ul>

Komponent bogstaverne kan gentages for at angive bredden:
<ul>
	<li> "%d" ... uden foranstillede nuller [1 bogstav for d m s A a z]</li>
	<li> "%02d" ... to cifre med foranstillede nuller</li>
	<li> "%03d" ... tre cifre med foranstillede nuller</li>
	<li> "%04d" ... fire cifre med foranstillede nuller</li>
	<li> "%05d" ... fem cifre med foranstillede nuller</li>
	<li> "%s" ... hele teksten [1 bogstav for Z S]</li>
	<li> "%2.2s" ... to tegn</li>
	<li> "%3.3s" ... tre tegn</li>
	<li> "%4.4s" ... fire tegn</li>
	<li> "%5.5s" ... fem tegn</li>
</ul>

Tegnet '<code>&apos;</code>' kan bruges til at citere en vilkårlig tekst som ellers ville blive formateret.
<ul>
	<li> '<code>&apos;&apos;&apos;&apos;</code>' ... enkeltcitationstegn [altså <code>'</code>]</li>
	<li> '<code>&apos;here&apos;</code>' ... teksten <code>here</code></li>
	<li> '<code>&apos;o zz&apos;</code>' ... teksten <code>o zz</code></li>
</ul>
*/
public class AngleFormatter {
	
	
	public static final String DEGREE	= "°";
	public static final String MINUTE	= "\u02b9";
	public static final String SECOND	= "\u02ba";

	private static final String FORMAT_LETTERS  = "daASzZmso";
	/**
	 * Indexed by repeat count, so a component may repeat 1 to 5 times; index 0 is unused.
	 */
	private static final String[] NUMERIC_FORMATS = {"%d", "%d", "%02d", "%03d", "%04d", "%05d"};
	private static final String[] STRING_FORMATS  = {"%s", "%s", "%2.2s", "%3.3s", "%4.4s", "%5.5s"};
	
	
	private double periodicAngle = 360.0;				// Vinklens periode; vinklen normaliseres til [0;periodicAngle[.
	private boolean roundEnabled = false;
	private boolean signedEnabled = false;				// Vinkler over halv periode vises med negativt fortegn.
	private char roundPrecision = 'd';					// Afrundings præcision. (d='Degree', m='Minute', s='Second')
	private String[] signTexts	= {"+", "-"};			// (positive og negative tekster for at vise vinklens fortegn.)
	private String[] zodiacTexts = {"ari", "tau", "gem", "can", "leo", "vir", "lib", "sco", "sag", "cap", "aqu", "pis"};
	/**
	 * Parsed pattern: literals stored with a leading quote, components as letter plus count, so
	 * "zz°mm" gives [z2, '°, m2].
	 */
	private List<String> layoutElements = new ArrayList<>();
	
	
	public static final AngleFormatter ZODIAC_DD_SGN_MM_SS;
	static {
		ZODIAC_DD_SGN_MM_SS = new AngleFormatter("zzZZZmm:ss");
		ZODIAC_DD_SGN_MM_SS.setRoundEnabled(true);
	}
	
	
	public static final AngleFormatter ZODIAC_SGN_DD_MM_SS;
	static {
		ZODIAC_SGN_DD_MM_SS = new AngleFormatter("ZZZ zz°mm\u2032ss\u2033");
		ZODIAC_SGN_DD_MM_SS.setRoundEnabled(true);
	}
	
	
	public static final AngleFormatter ZODIAC_DD_MM_SS_SGN;
	static {
		ZODIAC_DD_MM_SS_SGN = new AngleFormatter("zz°mm\u2032ss\u2033 ZZZ");
		ZODIAC_DD_MM_SS_SGN.setRoundEnabled(true);
	}
	
	
	public static final AngleFormatter ZODIAC_USGN_DD_MM;
	static {
		ZODIAC_USGN_DD_MM = new AngleFormatter("Z zz°mm\u2032");
		ZODIAC_USGN_DD_MM.setRoundEnabled(true);		
	}
	
	
	public static final AngleFormatter ZODIAC_DD_MM_SS;
	static {
		ZODIAC_DD_MM_SS = new AngleFormatter("zz°mm\u2032ss\u2033");
		ZODIAC_DD_MM_SS.setRoundEnabled(true);
	}
	
	
	public static final AngleFormatter LONGITUDE_MM_SS;
	static {
		// Four quotes give one literal quote: elements are A1, °, m2, ', s2, ", S1. 350.5° prints
		// 9°30'00"W.
		LONGITUDE_MM_SS = new AngleFormatter("A°mm''''ss\"S");
		LONGITUDE_MM_SS.setRoundEnabled(true);
		LONGITUDE_MM_SS.setSignText("E", "W");
	}
	
	
	public static final AngleFormatter LATITUDE_MM_SS;
	static {
		LATITUDE_MM_SS = new AngleFormatter("A°mm''''ss\"S");
		LATITUDE_MM_SS.setRoundEnabled(true);
		LATITUDE_MM_SS.setSignText("N", "S");
	}
	
	
	/**
	 * Formatering ud fra et mønster, ligesom formateringen af java klassen 
	 * {@link java.text.SimpleDateFormat}.
	 */
	public AngleFormatter(String format) {
		// Single pass; letterCount > 0 means a component run is open and must be flushed before
		// any literal text.
		StringBuilder text = new StringBuilder();
		boolean insideQuote = false;
		int letterCount = 0;
		int i = 0;
		char letter = '?';
		
		for (i=0; i<format.length(); i++) {
			char ch = format.charAt(i);
			if (insideQuote) {
				if (ch == '\'') {
					// Inside quotes a doubled quote is one literal quote; a single one ends the
					// quote.
					if (i+1 != format.length() && format.charAt(i+1) == '\'') {
						 i++; 
						 text.append(ch);
					}
					else insideQuote = false;
				}
				else {
					if (letterCount > 0) {
						layoutElements.add(String.format("%c%d", letter, letterCount));
						letterCount = 0;
					}
					text.append(ch);
				}
			}
			else if (isLetter(ch) && ch != 'o') {
				if (text.length() > 0) {
					layoutElements.add(String.format("'%s", text.toString()));
					text.setLength(0);
				}			
				if (FORMAT_LETTERS.indexOf(ch) >= 0) {
					if (letterCount > 0 && ch == letter) letterCount++;
					else {
						if (letterCount > 0) {
							layoutElements.add(String.format("%c%d", letter, letterCount));
							letterCount = 0;
						}
						letter = ch;
						letterCount++;
						// Precision only gets finer (d, then m, then s) whatever the letter order,
						// so the finest component present decides rounding.
						if (ch == 's') roundPrecision = ch;
						else if (ch == 'm' && roundPrecision == 'd') roundPrecision = ch;
						// Any sign letter makes format fold angles above half a period into
						// negative ones.
						if (ch == 'A' || ch == 'a' || ch == 'S') signedEnabled = true;
					}
				}
				else throw new IllegalArgumentException("Unsupported format letter [" + ch + "]");
			}
			else {
				if (letterCount > 0) {
					layoutElements.add(String.format("%c%d", letter, letterCount));
					letterCount = 0;
				}
				if (ch == '\'') insideQuote = true;
				else {
					if (ch == 'o') text.append(DEGREE); 
					else text.append(ch);
				}
			}
		}
		if (insideQuote) throw new IllegalArgumentException("Unterminated quote.");
		if (letterCount > 0) layoutElements.add(String.format("%c%d", letter, letterCount));
		if (text.length() > 0) {
			layoutElements.add(String.format("'%s", text.toString()));
			text.setLength(0);
		}	
	}

	
	public void setPeriodicAngle(double periodicAngle) {
		this.periodicAngle = periodicAngle;
	}

	
	/**
	 * Rounding precision comes from the pattern, not from here.
	 */
	public void setRoundEnabled(boolean roundEnabled) {
		this.roundEnabled = roundEnabled;
	}
	
	
	/**
	 * Changes only this instance; the first text is used up to half a period, the second above it.
	 */
	public void setSignText(String positiveOrZeroText, String negativeText) {
		signTexts[0] = positiveOrZeroText;
		signTexts[1] = negativeText;
	}
	
	
	/**
	 * Formatering af vinklen.
	 * 
	 * <p>Vinklen normaliseres til intervallet [0;periodicAngle[.
	 * Ved formater med fortegn vises vinkler over den halve periode med negativt fortegn.
	 * 
	 * @param anyAngle vinkel i grader.  
	 */
	public String format(double anyAngle) {
		// Java % keeps the dividend's sign, so -9.5 stays -9.5 here and becomes 350.5 on the next
		// line.
		anyAngle %= periodicAngle;
		if (anyAngle < 0) anyAngle += periodicAngle;		
		// Vinklen i hele buesekunder.
		int angleSeconds = (int) Math.floor(anyAngle * 3600.0);
		// Find afrunding til hele grader, minutter eller sekunder
		if (roundEnabled) {
			switch (roundPrecision) {
			case 'd':
				// Rounds the angle itself, not its seconds: 12.5° becomes 13°.
				angleSeconds = ((int) Math.floor(anyAngle + 0.5)) * 3600;
				break;
			case 'm':
				angleSeconds = ((int) Math.floor(anyAngle * 60.0 + 0.5)) * 60;
				break;
			case 's':
				angleSeconds = (int) Math.floor(anyAngle * 3600.0 + 0.5);		
				break;
			}			
		}
		// Vinkler over halv periode vises som negative.
		boolean sign = false;
		// Exactly half a period stays positive, so 180° keeps the positive sign text.
		if (signedEnabled && angleSeconds > (periodicAngle * 3600.0 / 2.0)) {
			sign = true;
			angleSeconds = Math.abs(angleSeconds - (int) (periodicAngle * 3600.0));			
		}		
		int degree = angleSeconds / 3600;
		int minute = (angleSeconds / 60) % 60;
		int second = angleSeconds % 60;
		// Rounding can reach a full period: 359.9999° rounded to seconds gives 1296000 s, i.e.
		// 360°, shown as 0°.
		if (degree == periodicAngle) degree = 0;
		// Zodiac values assume the default 360° period, giving index 0 to 11 for 30° signs.
		int zodiacIndex = degree / 30;
		int zodiacDegree = degree % 30;
			
		
		StringBuilder result = new StringBuilder();
		for (String layoutElem : layoutElements) {
			if (layoutElem.startsWith("'")) result.append(layoutElem.substring(1));
			else {
				char letter = layoutElem.charAt(0);
				int letterCount = Integer.parseInt(layoutElem.substring(1));
				switch (letter) {
				case 'd' : 
					result.append(String.format(NUMERIC_FORMATS[letterCount], degree));
					break;
				case 'm' : 
					result.append(String.format(NUMERIC_FORMATS[letterCount], minute));
					break;
				case 's' : 
					result.append(String.format(NUMERIC_FORMATS[letterCount], second));
					break;
				case 'a' : 
					result.append(String.format(NUMERIC_FORMATS[letterCount], degree * (sign?-1:1)));
					break;
				case 'A' : 
					result.append(String.format(NUMERIC_FORMATS[letterCount], degree));
					break;
				case 'S' :
					String text = sign ? signTexts[1] : signTexts[0];
					result.append(String.format(STRING_FORMATS[letterCount], text));
					break;
				case 'z' : 
					result.append(String.format(NUMERIC_FORMATS[letterCount], zodiacDegree));
					break;
				case 'Z' :
					if (letterCount == 1) {
						// A single Z takes the symbol of the Sign constant at the same index used
						// for zodiacTexts.
						result.append(String.format(STRING_FORMATS[letterCount], Sign.values()[zodiacIndex].unicode));
					}
					else result.append(String.format(STRING_FORMATS[letterCount], zodiacTexts[zodiacIndex]));
					break;
				}
			}
		}	
		
		return result.toString();
	}
	
	
	/**
	 * ASCII letters only; any other character is literal text.
	 */
	private boolean isLetter(char ch) {
		if ( ('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z') )	return true;	
		else return false;
	}
	
	
	@Override
	public String toString() {
		return layoutElements.toString();
	}

	
}
