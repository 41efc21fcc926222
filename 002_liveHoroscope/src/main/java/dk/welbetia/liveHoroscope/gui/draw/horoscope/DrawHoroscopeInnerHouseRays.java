/*
 * Draws the inner part of a horoscope wheel onto a Graphics2D: six axis rays through house cusps,
 * the zodiac position of all twelve cusps as text, and a ring of sign glyphs near the centre. Both
 * public methods run the same three steps in the same order. They differ in where their choices
 * come from. The first method reads the layer from PresentationConfig, uses vertical gravity and
 * places each sign midway between two cusps. The second method takes flags and gravity as
 * arguments and places the signs in fixed 30° sectors. The helper objects are built once in the
 * constructor and reused by every call.
 */
package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.draw.DrawText;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawAxis;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Map;

public class DrawHoroscopeInnerHouseRays {

  /**
   * Converts degrees to radians, because Graphics2D.rotate takes radians while house angles are in
   * degrees.
   */
  private static final double RADIAN_PER_ANGLE = Math.PI / 180.0;

  private DrawAxis drawAxis;
  private AngleFormatter zodiacHouseFormatter;
  private DrawText drawHouseText;
  private DrawText drawWatermarkHouseText;
  private DrawSign drawSign;
  
  public DrawHoroscopeInnerHouseRays() {
    drawAxis = new DrawAxis();
    // Pattern used to format each cusp's zodiacAngle for the degree labels drawn at 0.97*rInner.
    zodiacHouseFormatter = new AngleFormatter("zz mm");
    drawHouseText = new DrawText(ColorSettings.getHouseTextFont(Layer.PERSON), ColorSettings.getHouseTextColor(Layer.PERSON));
    drawWatermarkHouseText = new DrawText(ColorSettings.getHouseWatermarkTextFont(Layer.PERSON), ColorSettings.getHouseWatermarkColor(Layer.PERSON));
    drawSign = new DrawSign();
    // Stretches every sign glyph 1.75 times horizontally against its vertical size, for all later
    // calls, since this DrawSign instance is reused.
    drawSign.setScale(1.75, 1.0);
  }

  /**
   * Each House looked up in houseMap must have an entry, because the returned Zodiac is
   * dereferenced without a null check. All angles are taken relative to startZodiac.zodiacAngle.
   */
  public void drawHoroscopeHouses(Graphics2D g
      , double rOuter
      , double rInner
      , Zodiac startZodiac
      , Map<House,Zodiac> houseMap
      , PresentationConfig presentationConfig
      , HoroscopeConfig horoscopeConfig) {
    
    double startAngle = startZodiac.zodiacAngle;
    Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();

    // Only Layer.PERSON gets the major/minor axis styling; every other layer colours the six rays
    // by dynamic.
    Layer layer = presentationConfig.getChartLayerType().layer;

    { // Draw axis lines:
      final double ratioMajor = 0.85;
      // Interpolates between the two radii, e.g. rOuter 100 and rInner 80 give 0.85*100 + 0.15*80
      // = 97.
      final double rMajor = ratioMajor*rOuter + (1-ratioMajor)*rInner;
      
      final double ratioMinor = -0.1;
      // A negative ratio extrapolates inward past rInner, e.g. rOuter 100 and rInner 80 give -10 +
      // 88 = 78.
      final double rMinor = ratioMinor*rOuter + (1-ratioMinor)*rInner;

      boolean showAxis = (layer == Layer.PERSON);
      
      // Six rays, taken from House ordinals 9, 10, 11, 0, 1 and 2 in that order.
      for (int i=0; i<6; i++) {
        House house = House.values()[(i+9) % 12];
        double houseAngle = -startAngle + houseMap.get(house).zodiacAngle;
        AffineTransform transformBeforeRotate = g.getTransform();
        // Rotates the canvas so the ray lies along the cusp, e.g. startAngle 0 and cusp 30° give a
        // 150° rotation.
        g.rotate((180.0 - houseAngle)*RADIAN_PER_ANGLE);

        if (!showAxis) {
          // Steps through the i%3 cycle CAR, FIX, MUT, so the six rays run CAR, FIX, MUT, CAR,
          // FIX, MUT.
          Dynamic dynamic = ((i % 3) == 0) ? Dynamic.CAR
              : ((i % 3) == 1) ? Dynamic.FIX
                  : Dynamic.MUT;
          g.setColor(ColorSettings.getCrossColor(dynamic));
          drawAxis.drawMinorAxis(g, rMinor);
        } else {
          if (house == House.HOUSE_1 || house == House.HOUSE_10) {
            g.setColor(ColorSettings.getMajorAxisColor());
            drawAxis.drawMajorAxis(g, rMajor, house==House.HOUSE_1);
          } else {
            g.setColor(ColorSettings.getMinorAxisColor());
            drawAxis.drawMinorAxis(g, rMinor);
          }
        }
        
        // Undoes this ray's rotation, so the next rotate starts from the caller's transform
        // instead of adding to it.
        g.setTransform(transformBeforeRotate);
        g.setColor(oldColor);
      }
    }

    for (int i=0;i<12;i++) {
      House house = House.values()[i];
      Zodiac zodiac = houseMap.get(house);
      String zodiacText = zodiacHouseFormatter.format(zodiac.zodiacAngle);
      Gravity gravity = Gravity.VERTICAL;
      drawHouseText.drawText(g, zodiacText, 0.97*rInner, startZodiac, zodiac, gravity);
    }

    boolean houseNumberEnabled = true;
    if (houseNumberEnabled) {
      switch (layer) {
        case SOUL: drawWatermarkHouseText.setColor(ColorSettings.getHouseWatermarkColor(Layer.SOUL)); break;
        case SPIRIT: drawWatermarkHouseText.setColor(ColorSettings.getHouseWatermarkColor(Layer.SPIRIT)); break;
      }
      Sign startSign = startZodiac.sign;
      for (int i=0;i<12;i++) {
        House house = House.values()[i];
        Zodiac zodiac = houseMap.get(house);
        Zodiac zodiacNext = houseMap.get(house.next());
        double rText = 0.25*rInner;
        // Midpoint of the house, e.g. cusp 10° and next cusp 40° give a signed angle of 30 and a
        // glyph at 25°.
        Zodiac textZodiac = zodiac.plusAngle(zodiac.angleTo(zodiacNext).signedAngle / 2.0);
        Gravity gravity = Gravity.VERTICAL;
        // Shifts the sign by one past the start sign, e.g. start ordinal 11 and i=0 give ordinal
        // 0.
        Sign sign = Sign.values()[(startSign.ordinal() + i + 1) % 12];
        g.setColor(ColorSettings.getSignColor(sign));
        drawSign.drawSign(g, sign, textZodiac, rText, gravity, 1.0);
      }
      g.setColor(oldColor);
    }
    
    
    // Puts back the transform saved at entry, so the caller's coordinate system is unchanged.
    g.setTransform(oldTransform);
  }

  public void drawHoroscopeInnerHouseRays(Graphics2D g
      , double rOuter
      , double rInner
      , Zodiac startZodiac
      , Map<House,Zodiac> houseMap
      , HouseSystem houseSystem
      , boolean showEsotericPresentation
      , RulerLevel showWatermarkRulerLevel
      , Gravity gravity
      , Layer layer) {
    
    double startAngle = startZodiac.zodiacAngle;
    Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();

    { // Draw axis lines:
      final double ratioMajor = 0.85;
      final double rMajor = ratioMajor*rOuter + (1-ratioMajor)*rInner;
      
      final double ratioMinor = -0.1;
      final double rMinor = ratioMinor*rOuter + (1-ratioMinor)*rInner;

      for (int i=0; i<6; i++) {
        House house = House.values()[(i+9) % 12];
        double houseAngle = -startAngle + houseMap.get(house).zodiacAngle;
        AffineTransform transformBeforeRotate = g.getTransform();
        g.rotate((180.0 - houseAngle)*RADIAN_PER_ANGLE);

        if (showEsotericPresentation) {
          Dynamic dynamic = ((i % 3) == 0) ? Dynamic.CAR
              : ((i % 3) == 1) ? Dynamic.FIX
                  : Dynamic.MUT;
          g.setColor(ColorSettings.getCrossColor(dynamic));
          drawAxis.drawMinorAxis(g, rMinor);
        } else {
          if (house == House.HOUSE_1 || house == House.HOUSE_10) {
            g.setColor(ColorSettings.getMajorAxisColor());
            drawAxis.drawMajorAxis(g, rMajor, house==House.HOUSE_1);
          } else {
            g.setColor(ColorSettings.getMinorAxisColor());
            drawAxis.drawMinorAxis(g, rMinor);
          }
        }
        
        g.setTransform(transformBeforeRotate);
        g.setColor(oldColor);
      }
    }

    for (int i=0;i<12;i++) {
      House house = House.values()[i];
      Zodiac zodiac = houseMap.get(house);
      String zodiacText = zodiacHouseFormatter.format(zodiac.zodiacAngle);
      drawHouseText.drawText(g, zodiacText, 0.97*rInner, startZodiac, zodiac, gravity);
    }

    // The sign ring is drawn only when a ruler level is given. ESOTERIC and HIERARCHIC change the
    // watermark colour, and other levels leave it as it was.
    if (showWatermarkRulerLevel != null) {
      switch (showWatermarkRulerLevel) {
        case ESOTERIC: drawWatermarkHouseText.setColor(ColorSettings.getHouseWatermarkColor(Layer.SOUL)); break;
        case HIERARCHIC: drawWatermarkHouseText.setColor(ColorSettings.getHouseWatermarkColor(Layer.SPIRIT)); break;
      }
      Sign startSign = startZodiac.sign;
      for (int i=0;i<12;i++) {
        // Unlike the first method, this one has no +1 shift, so house i shows the start sign plus
        // i.
        Sign sign = Sign.values()[(startSign.ordinal() + i) % 12];
        // Equal 30° sectors centred at 15° past each boundary and turned by 180, e.g. i=0 gives
        // 195 and i=11 gives 525.
        Zodiac textZodiac = Zodiac.of((i*30+15) + 180);
        double rText = 0.25*rInner;
        g.setColor(ColorSettings.getSignColor(sign));
        drawSign.drawSign(g, sign, textZodiac, rText, gravity, 1.0);
      }
      g.setColor(oldColor);
    }
    
    
    g.setTransform(oldTransform);
  }

}
