package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Component that can draw text in different layout.
 */
public class DrawText {

  public DrawText() {
  }

  public DrawText(Font font, Color color) {
    this.font = font;
    this.color = color;
  }

  private Font  font;
  private Color color;

  /**
   * Get Text {@link Font}.
   *
   * @return text font.
   */
  public Font getFont() {
    return font;
  }

  /**
   * Set Text {@link Font}.
   *
   * @param font text font.
   */
  public void setFont(Font font) {
    this.font = font;
  }

  /**
   * Get Text {@link Color}.
   *
   * @return text color.
   */
  public Color getColor() {
    return color;
  }

  /**
   * Set Text {@link Color}.
   *
   * @param color text color.
   */
  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * Draw a Text String, without any rotation, scaling or translation. The text will be centered around the current
   * origin.
   * <p>
   * <b>The general scheme for drawing text to a {@link Graphics2D} is:</b>
   * <ol>
   * <li>Set the desired {@link Font} desired (<code>g2d->setFont(font)</code>).
   * <li>Set the desired {@link Color} (<code>g2d->setColor(c)</code>)
   * <li>Scale, Rotate and Translate the graphics to where the text should go.
   * <li>Draw the text with the lower left corner at <code>(x,y)</code><br>
   * (<code>g2d->drawString(string, x, y)</code>). The width of the text is <code>g2d->getFontMetrics().stringWidth(s)
   * </code>.
   * </ol>
   *
   * @param g graphics to draw the text on.
   * @param text the String to be drawn.
   */
  public void drawText(Graphics2D g, String text) {
    // Lines are split on runs of CR/LF, so "\r\n" is one break and blank lines are dropped. Each
    // line is centred on the current origin, and the origin then moves down by that line's height.
    // The first line is centred at the original origin and the block grows downwards.
    if (text.contains("\n")) {
      String lines[] = text.split("[\r\n]+");
      double dy = 0.0;
      Rectangle2D textBounds = new Rectangle2D.Double();
      AffineTransform transform = g.getTransform();
      for (String line : lines) {
        drawText(g, line.trim(), textBounds);
        dy = textBounds.getHeight();
        g.translate(0.0, dy);
      }
      // Restore the transform so the per-line translations do not leak to the caller.
      g.setTransform(transform);
      return;
    }
    drawText(g, text.trim(), null);
  }

  /**
   * Draw a Text String, without any rotation, scaling or translation. The text will be centered around the current
   * origin.
   *
   * @param g graphics to draw the text on.
   * @param text the String to be drawn.
   * @param returnTextBounds text bounds are returned here, unless null.
   */
  private void drawText(Graphics2D g, String text, Rectangle2D returnTextBounds) {
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();
    // A null font or colour leaves the one already set on g. Both are restored at the end.
    if (font != null) {
      g.setFont(font);
    }
    if (color != null) {
      g.setColor(color);
    }
    FontMetrics metrics = g.getFontMetrics();
    // String bounds are relative to the baseline, with negative y above it.
    Rectangle2D textBounds = metrics.getStringBounds(text, g);
    if (returnTextBounds != null) {
      returnTextBounds.setRect(textBounds);
    }
    // Subtracting the centre centres the text on the origin. For bounds with y from -12 to 3,
    // centerY is -4.5 and the baseline goes to y 4.5, so the text spans -7.5 to 7.5.
    g.drawString(text, (float) (textBounds.getMinX() - textBounds.getCenterX()),
        (float) -textBounds.getCenterY());
    g.setColor(oldColor);
    g.setFont(oldFont);
  }

  /**
   * <p>
   * Draws the given <i>text</i> on the given graphics <i>g</i>, at <i>stardZodiac</i> relative to <i>textZodiac</i>,
   * placed at a distance of <i>rText</i> units from the current origin in <i>g</i>. The text lines are centered there.
   * <p>
   * The given {@link Gravity} controls the direction of the text. With {@link Gravity#VERTICAL VERTICAL} the text
   * is flipped where needed so it reads the right way.
   * <p>
   * <b>The general scheme for drawing text to a {@link Graphics2D} is:</b>
   * <ol>
   * <li>Set the desired {@link Font} desired (<code>g2d->setFont(font)</code>).
   * <li>Set the desired {@link Color} (<code>g2d->setColor(c)</code>)
   * <li>Scale, Rotate and Translate the graphics to where the text should go.
   * <li>Draw the text with the lower left corner at <code>(x,y)</code><br>
   * (<code>g2d->drawString(text, x, y)</code>). The width of the text is
   * <code>g2d->getFontMetrics().stringWidth(s)</code>.
   * </ol>
   *
   * @param g Graphics to draw the text on.
   * @param rText Distance from origin to text.
   * @param startZodiac Text is placed relative to this start zodiac.
   * @param textZodiac The text actual place (so we can place several text on the same zodiac).
   * @param gravity Controls the text placement style.
   */
  public void drawText(Graphics2D g, String text, double rText,
      Zodiac startZodiac, Zodiac textZodiac, Gravity gravity) {
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();
    if (font != null) {
      g.setFont(font);
    }
    if (color != null) {
      g.setColor(color);
    }
    FontMetrics metrics = g.getFontMetrics();
    Rectangle2D textBounds = metrics.getStringBounds(text, g); // All we need is the textBounds here
    Angle textStartAngle = Angle.of(textZodiac, startZodiac);
    // The text point lies rText from the origin at displayAngle. A relative angle of 0 gives 180,
    // so tx is -rText and ty is 0, which puts the text left of the origin.
    Angle displayAngle = Angle.of(180.0).plus(textStartAngle);
    Angle textAngle = displayAngle.plus(Angle.of(90.0)); // Make text perpendicular to display angle
    // With VERTICAL, text on the negative-angle side is turned a further 180 degrees so it is not
    // upside down.
    if (gravity.equals(Gravity.VERTICAL)) {
      // Flip text to read correct direction
      if (textStartAngle.signedAngle < 0.0) {
        textAngle = textAngle.plus(Angle.of(180.0));
      }
    }
    double tx = rText * Math.cos(displayAngle.toRadian());
    double ty = rText * Math.sin(displayAngle.toRadian());
    g.translate(tx, ty);
    g.rotate(textAngle.toRadian());
    // Drawing at minus the bounds centre, after translate and rotate, centres the text on the
    // placed point.
    g.drawString(text, (float) -textBounds.getCenterX(), (float) -textBounds.getCenterY());
    // Restore the transform, colour and font so the caller's graphics state is unchanged.
    g.setTransform(oldTransform);
    g.setColor(oldColor);
    g.setFont(oldFont);
  }

  /**
   * <p>
   * Draws the given <i>text</i> on the given graphics <i>g</i>, at <i>stardZodiac</i> relative to <i>textZodiac</i>,
   * placed at a distance of <i>rText</i> units from the current origin in <i>g</i>. The text lines are centered there.
   * <p>
   * The text is not rotated.
   * <p>
   * <b>The general scheme for drawing text to a {@link Graphics2D} is:</b>
   * <ol>
   * <li>Set the desired {@link Font} desired (<code>g2d->setFont(font)</code>).
   * <li>Set the desired {@link Color} (<code>g2d->setColor(c)</code>)
   * <li>Scale, Rotate and Translate the graphics to where the text should go.
   * <li>Draw the text with the lower left corner at <code>(x,y)</code><br>
   * (<code>g2d->drawString(text, x, y)</code>). The width of the text is
   * <code>g2d->getFontMetrics().stringWidth(s)</code>.
   * </ol>
   *
   * @param g Graphics to draw the text on.
   * @param rText Distance from origin to text.
   * @param startZodiac Text is placed relative to this start zodiac.
   * @param textZodiac The text actual place (so we can place several text on the same zodiac).
   */
  public void drawText(Graphics2D g, String text, double rText,
      Zodiac startZodiac, Zodiac textZodiac) {
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();
    if (font != null) {
      g.setFont(font);
    }
    if (color != null) {
      g.setColor(color);
    }
    FontMetrics metrics = g.getFontMetrics();
    Rectangle2D textBounds = metrics.getStringBounds(text, g); // All we need is the textBounds here
    // Placement is the same as in the Gravity overload but without rotation, so the text stays
    // horizontal.
    Angle textStartAngle = Angle.of(textZodiac, startZodiac);
    Angle displayAngle = Angle.of(180.0).plus(textStartAngle);
    double tx = rText * Math.cos(displayAngle.toRadian());
    double ty = rText * Math.sin(displayAngle.toRadian());
    g.translate(tx, ty);
    g.drawString(text, (float) -textBounds.getCenterX(), (float) -textBounds.getCenterY());
    g.setTransform(oldTransform);
    g.setColor(oldColor);
    g.setFont(oldFont);
  }

  protected void out(String format, Object... args) {
    String message = String.format(format, args);
    System.out.println(getClass().getName() + ": " + message); // NOSONAR (java:S106, leave the debug message in the code)
  }
}
