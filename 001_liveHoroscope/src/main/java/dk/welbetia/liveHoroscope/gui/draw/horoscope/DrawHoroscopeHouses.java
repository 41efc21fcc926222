package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.gui.draw.DrawText;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAxis;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Map;

public class DrawHoroscopeHouses {

	private static final double RADIAN_PER_ANGLE = Math.PI / 180;

	private DrawAxis drawAxis = new DrawAxis();
    private AngleFormatter zodiacHouseFormatter = new AngleFormatter("zz mm");	
    private DrawText drawHouseText = new DrawText(RadixSettings.houseTextFont, RadixSettings.houseTextColor);
    private DrawText drawWatermarkHouseText = new DrawText(RadixSettings.watermarkHouseTextFont, RadixSettings.watermarkHouseTextColor);

    /**
     * Draws the axis lines, the cusp positions and, if enabled, the house-number watermark.
     * houseMap must hold every house, since each lookup is dereferenced without a null check.
     */
    public void drawHoroscopeHouses(Graphics2D g, double rOuter, double rInner, Zodiac startZodiac, Map<House, Zodiac> houseMap,
			Settings settings) {
		
		double startAngle = startZodiac.zodiacAngle;
		
        Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();

		// Draw lines from center
		double ratio = 0.85;
		// Major axes reach 85% of the way from rInner to rOuter; the ratio -0.10 puts minor axes
		// just inside rInner. E.g. rInner 100 and rOuter 200 give rMajor 185 and rMinor 90.
		double rMajor = ratio*rOuter + (1-ratio)*rInner;
		ratio = -0.10;
		double rMinor = ratio*rOuter + (1-ratio)*rInner;
		// Only six cusps, House.values() indices 9, 10, 11, 0, 1, 2, get a line.
		for (int i = 0; i < 6; ++i) {
			// Draw from the perspective of the viewer, by using the mirror
			// image of the houses, i.e. a natural extension of the mirror
			// image of the axis they represent.
			House house = House.values()[(9+i)%12];
			// The angle is relative to the chart start, e.g. startAngle 0 and a cusp at 30 give a
			// rotation of 150 degrees.
			double houseAngle = -startAngle + houseMap.get(house).zodiacAngle;

			AffineTransform _oldTransform = g.getTransform();
			// Rotate image taking the current horoscope startAngle into consideration. Also
			// flip the horoscope upside down and mirror image, by subtracting the angle.
			g.rotate((180-houseAngle)*RADIAN_PER_ANGLE);

			// Draw either a line with the appropriate color from the cross color scheme,
			// or an axis line.
			if (!settings.radixSettings.showAxis) {
			    // Over i = 0 to 5 this cycles CAR, FIX, MUT twice.
			    Dynamic dynamic = i % 3 == 0 ? Dynamic.CAR 
			                       : (i % 3 == 1) ? Dynamic.FIX 
			                                      : Dynamic.MUT;
				g.setColor(StyleSettings.CROSS_COLOR_MAP.get(dynamic));
				drawAxis.drawMinorAxis(g, rMinor);
			}
			else {
				// Only HOUSE_1 and HOUSE_10 get the major axis; the boolean marks HOUSE_1.
				if (house == House.HOUSE_1 || house == House.HOUSE_10) {
					g.setColor(StyleSettings.majorAxisColor);
					drawAxis.drawMajorAxis(g, rMajor, house == House.HOUSE_1);
				}
				else {
					g.setColor(StyleSettings.getHouseSystemColor(settings.radixSettings.houseSystem));
					drawAxis.drawMinorAxis(g, rMinor);
				}
			}
			
			g.setTransform(_oldTransform);
			g.setColor(oldColor);
		}

		// Draw house cusp positions
		for (int i = 0; i < 12; ++i) {
		    House house = House.values()[i];
		    Zodiac zodiac = houseMap.get(house);
		    String zodiacText = zodiacHouseFormatter.format(zodiac.zodiacAngle); 
		    Gravity gravity = settings.styleSettings.centerGravity ? Gravity.CENTER : Gravity.VERTICAL;
			// 0.97 keeps the cusp text just inside the inner circle.
			drawHouseText.drawText(g, zodiacText, rInner*0.97, startZodiac, zodiac, gravity);
		}

		// Draw watermark house numbers
		if (settings.styleSettings.houseNumberEnabled) {
		    Color oldWatermarkColor = drawWatermarkHouseText.getColor();
		    // The offset shifts each label: with offset 2, index 0 shows "3" and index 11 wraps to
		    // "2". Offset 0 gives 1 to 12.
		    int offset = 0;
		    switch (settings.styleSettings.houseNumberLevel) {
                case ESOTERIC:
                    offset = 1;
                    drawWatermarkHouseText.setColor(RadixSettings.watermarkHouseEsotericTextColor);
                    break;
                case HIERARCHIC:
                    offset = 2;
                    drawWatermarkHouseText.setColor(RadixSettings.watermarkHouseHierarchicTextColor);
                    break;
                default:
            }
		
		    for (int i = 0; i < 12; ++i) {
	            String houseText = Integer.toString((i + offset) % 12 + 1);
	            House house = House.values()[i];
	            Zodiac zodiac = houseMap.get(house);
	            Zodiac zodiacNext = houseMap.get(house.next());
	            // Numbers sit at a quarter of rInner, halfway between this cusp and the next, e.g.
	            // cusps at 10 and 40 degrees put the number at 25.
	            double rText = rInner * 0.25;
	            // Place watermark house number halfway between this and the next house cusp.
	            Zodiac textZodiac = zodiac.plusAngle(zodiac.angleTo(zodiacNext).signedAngle / 2);
	            Gravity gravity = settings.styleSettings.centerGravity ? Gravity.CENTER : Gravity.VERTICAL;
	             drawWatermarkHouseText.drawText(g, houseText, rText, startZodiac, textZodiac, gravity);
		    }
		    // Restores the shared DrawText color so the level color does not carry over to the
		    // next call.
		    drawWatermarkHouseText.setColor(oldWatermarkColor);
		}
		
		g.setTransform(oldTransform);
    }
    
    /**
     * Same drawing as the Settings overload, with each setting passed directly. A null
     * showWatermarkRulerLevel turns the watermark off, and showEsotericPresentation selects the
     * cross colors.
     */
    public void drawHoroscopeHouses(Graphics2D g, double rOuter, double rInner, Zodiac startZodiac, Map<House, Zodiac> houseMap,
			HouseSystem houseSystem, boolean showEsotericPresentation, RulerLevel showWatermarkRulerLevel, 
			Gravity gravity) {
		
		double startAngle = startZodiac.zodiacAngle;
		
        Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();

		// Draw lines from center
		double ratio = 0.85;
		double rMajor = ratio*rOuter + (1-ratio)*rInner;
		ratio = -0.10;
		double rMinor = ratio*rOuter + (1-ratio)*rInner;
		for (int i = 0; i < 6; ++i) {
			// Draw from the perspective of the viewer, by using the mirror
			// image of the houses, i.e. a natural extension of the mirror
			// image of the axis they represent.
			House house = House.values()[(9+i)%12];
			double houseAngle = -startAngle + houseMap.get(house).zodiacAngle;

			AffineTransform _oldTransform = g.getTransform();
			// Rotate image taking the current horoscope startAngle into consideration. Also
			// flip the horoscope upside down and mirror image, by subtracting the angle.
			g.rotate((180-houseAngle)*RADIAN_PER_ANGLE);

			// Draw either a line with the appropriate color from the cross color scheme,
			// or an axis line.
            if (showEsotericPresentation) {
			    Dynamic dynamic = i % 3 == 0 ? Dynamic.CAR 
			                       : (i % 3 == 1) ? Dynamic.FIX 
			                                      : Dynamic.MUT;
				g.setColor(StyleSettings.CROSS_COLOR_MAP.get(dynamic));
				drawAxis.drawMinorAxis(g, rMinor);
			}
			else {
				if (house == House.HOUSE_1 || house == House.HOUSE_10) {
					g.setColor(StyleSettings.majorAxisColor);
					drawAxis.drawMajorAxis(g, rMajor, house == House.HOUSE_1);
				}
				else {
					g.setColor(StyleSettings.getHouseSystemColor(houseSystem));
					drawAxis.drawMinorAxis(g, rMinor);
				}
			}
			
			g.setTransform(_oldTransform);
			g.setColor(oldColor);
		}

		// Draw house cusp positions
		for (int i = 0; i < 12; ++i) {
		    House house = House.values()[i];
		    Zodiac zodiac = houseMap.get(house);
		    String zodiacText = zodiacHouseFormatter.format(zodiac.zodiacAngle); 
			drawHouseText.drawText(g, zodiacText, rInner*0.97, startZodiac, zodiac, gravity);
		}

		// Draw watermark house numbers
		if (showWatermarkRulerLevel != null) {
		    Color oldWatermarkColor = drawWatermarkHouseText.getColor();
		    int offset = 0;
		    switch (showWatermarkRulerLevel) {
                case ESOTERIC:
                    offset = 1;
                    drawWatermarkHouseText.setColor(RadixSettings.watermarkHouseEsotericTextColor);
                    break;
                case HIERARCHIC:
                    offset = 2;
                    drawWatermarkHouseText.setColor(RadixSettings.watermarkHouseHierarchicTextColor);
                    break;
                default:
            }
		
		    for (int i = 0; i < 12; ++i) {
	            String houseText = Integer.toString((i + offset) % 12 + 1);
	            House house = House.values()[i];
	            Zodiac zodiac = houseMap.get(house);
	            Zodiac zodiacNext = houseMap.get(house.next());
	            double rText = rInner * 0.25;
	            // Place watermark house number halfway between this and the next house cusp.
	            Zodiac textZodiac = zodiac.plusAngle(zodiac.angleTo(zodiacNext).signedAngle / 2);
	             drawWatermarkHouseText.drawText(g, houseText, rText, startZodiac, textZodiac, gravity);
		    }
		    drawWatermarkHouseText.setColor(oldWatermarkColor);
		}
		
		g.setTransform(oldTransform);
    }

}
