/*
 * Draws small outline glyphs for aspect pattern kinds onto a Graphics2D, each one centered on the
 * current origin. The positioned drawPattern saves the transform, translates to the target point,
 * picks one shape method by PatternKind and then restores the transform. Every shape method sizes
 * itself from dx, draws its outline with miterStroke and, for many kinds, inner chords with
 * thinStroke, then puts back the caller's stroke. Pen width and scale are instance state shared by
 * all shapes, so setPenWidth and setScale must run before the drawing calls they are meant to
 * affect.
 */
package dk.welbetia.liveHoroscope.gui.draw.symbol;

import dk.welbetia.liveHoroscope.astro.model.pattern.PatternKind;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Instances are stateful: strokes and scale set through the setters apply to every later draw call
 * on the same instance, not to a single call.
 */
public class DrawPattern {
   /**
    * Default pen width in user-space units; both shared strokes below are built from it once, when
    * the class loads.
    */
   private static final float PEN_WIDTH = 1.0f;
   /**
    * Shared outline stroke for the default width: butt caps and miter joins, so polygon corners
    * come out sharp.
    */
   private static final Stroke MITER_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
   /**
    * Shared chord stroke at 0.6 of the default width, with round caps and joins, so inner lines
    * read lighter than the outline.
    */
   private static final Stroke THIN_STROKE = new BasicStroke(0.6f * PEN_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

   /**
    * Last width passed to setPenWidth; the shape methods draw with the two stroke fields below,
    * not with this value.
    */
   private double penWidth = 1.0;
   /**
    * Starts as the shared defaults, so an instance draws at width 1.0 without any call to
    * setPenWidth.
    */
   private Stroke miterStroke = MITER_STROKE;
   private Stroke thinStroke = THIN_STROKE;
   /**
    * Scale factors from setScale, protected so subclasses can read them. Every shape method here
    * sizes both axes from dx alone: dx = 2 gives w = 20 and a half-width x0 = 10.
    */
   protected double dx = 1.0;
   protected double dy = 1.0;

   public double getPenWidth() {
      return penWidth;
   }

   /**
    * Rebuilds both strokes from the width, and the thin stroke is always 0.6 times it: 2.0 gives a
    * 2.0 outline and 1.2 chords. Exactly 1.0 reuses the shared constants with butt caps, while any
    * other width gets new strokes with round caps on the outline. A negative width makes the
    * BasicStroke constructor throw IllegalArgumentException before any field is assigned.
    */
   public void setPenWidth(double penWidth) {
      // Exact floating-point comparison: a width of 1.0000001 takes the else branch and allocates
      // new strokes.
      if (penWidth == 1.0) {
         miterStroke = MITER_STROKE;
         thinStroke = THIN_STROKE;
      }
      else {
         miterStroke = new BasicStroke((float) penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
         thinStroke = new BasicStroke((float) (0.6 * penWidth), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
      }
      this.penWidth = penWidth;
   }

   /**
    * Only stores the factors; the new size takes effect at the next draw call. Every coordinate is
    * a multiple of dx, so dx = 0 collapses each shape to a point and a negative dx flips it
    * through the origin.
    */
   public void setScale(double dx, double dy) {
      this.dx = dx;
      this.dy = dy;
   }

   /**
    * Translates instead of passing offsets down, because every shape is built around (0,0).
    * Restoring the saved transform afterwards stops the translation from building up over repeated
    * calls.
    */
   public void drawPattern(Graphics2D g, PatternKind pattern, double x, double y) {
      AffineTransform transform = g.getTransform();
      g.translate(x, y);
      drawPattern(g, pattern);
      g.setTransform(transform);
   }

   /**
    * Draws at the current origin of g. A kind without a case here draws nothing, and a null kind
    * makes the enum switch throw NullPointerException.
    */
   public void drawPattern(Graphics2D g, PatternKind patternKind) {
      switch (patternKind) {
         case GRAND_SQUARE:
            drawGrandSquare(g);
            break;
         case T_SQUARE:
            drawTSquare(g);
            break;
         case GRAND_SEXTILE:
            drawGrandSextile(g);
            break;
         // The INCOMPLETE_* kinds map to the drawIncompleteGrand* methods and DETENSION maps to
         // drawRelax, so method names do not always match kind names.
         case INCOMPLETE_SEXTILE:
            drawIncompleteGrandSextile(g);
            break;
         case TRAPEZE:
            drawTrapeze(g);
            break;
         case KITE:
            drawKite(g);
            break;
         case RECTANGLE:
            drawRectangle(g);
            break;
         case DETENSION:
            drawRelax(g);
            break;
         case SEXTILE_YOD:
            drawSextileYod(g);
            break;
         case GRAND_TRINE:
            drawGrandTrine(g);
            break;
         case GRAND_QUINTILE:
            drawGrandQuintile(g);
            break;
         case INCOMPLETE_QUINTILE:
            drawIncompleteGrandQuintile(g);
            break;
         case QUINTILE_YOD:
            drawQuintileYod(g);
            break;
         case QUINTILE_ARROW:
            drawQuintileArrow(g);
            break;
         case GRAND_SEPTILE:
            drawGrandSeptile(g);
            break;
         case INCOMPLETE_SEPTILE:
            drawIncompleteGrandSeptile(g);
            break;
         case SEPTILE_ENVELOPE:
            drawSeptileEnvelope(g);
            break;
         case SEPTILE_DIAMOND:
            drawSeptileDiamond(g);
            break;
         case SEPTILE_CUP:
            drawSeptileCup(g);
            break;
         case SEPTILE_TRAPEZE:
            drawSeptileTrapeze(g);
            break;
         case SEPTILE_KITE:
            drawSeptileKite(g);
            break;
         case SEPTILE_GLASS:
            drawSeptileGlass(g);
            break;
         case SEPTILE_ARROW:
            drawSeptileArrow(g);
            break;
         case SEPTILE_YOD:
            drawSeptileYod(g);
            break;
         case SEPTILE_ODD_ARROW:
            drawSeptileOddArrow(g);
            break;
      }
   }

   /**
    * Square with half-side 0.65 * x0: with dx = 1 the corners are at (±3.25, ±3.25). It is
    * outlined, then crossed by both diagonals in the thin stroke.
    */
   public void drawGrandSquare(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x = 0.65 * x0;
      double y = x;

      // Saved so the caller's stroke is restored before returning; each shape method does this, so
      // the stroke is the only graphics state it changes, and only during the call.
      Stroke oldStroke = g.getStroke();

      GeneralPath path = new GeneralPath();
      g.setStroke(miterStroke);
      path.moveTo(x, y);
      path.lineTo(x, -y);
      path.lineTo(-x, -y);
      path.lineTo(-x, y);
      path.closePath();
      g.draw(path);

      // A separate path because it is drawn with a different stroke; the moveTo between the
      // diagonals keeps them as two unjoined segments.
      GeneralPath path1 = new GeneralPath();
      g.setStroke(thinStroke);
      path1.moveTo(x, y);
      path1.lineTo(-x, -y);
      path1.moveTo(x, -y);
      path1.lineTo(-x, y);
      g.draw(path1);

      g.setStroke(oldStroke);
   }

   /**
    * Draw a T-square centered at origo(0,0).
    */
   public void drawTSquare(Graphics2D g) {
      // Same corner spacing as the grand square, but only three corners are kept: (x,y), (-x,-y)
      // and (-x,y). This gives a right triangle with its right angle at (-x,y) and its long side
      // along the square's diagonal.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x = 0.65 * x0;
      double y = x;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x, y);
      path.lineTo(-x, -y);
      path.lineTo(-x, y);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Draw a great sextile centered at origo(0,0).
    * The pairs of sides {(A,B), (B,C), (C,A)} refers to the 3
    * pairs of parallel lines on the sextile.
    */
   public void drawGrandSextile(Graphics2D g) {
      // Hexagon proportions: with dx = 1, x0 = 5, so the side vertices sit at (±3.5, ±2) and the
      // end vertices at (0, ±3.75).
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.70 * x0;
      double y1 = 0.40 * x0;
      double y = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      // Walks the six vertices in order from (0,-y) through the -x side to (0,y), then back up the
      // +x side.
      path.moveTo(0, -y);
      path.lineTo(-x1, -y1);
      path.lineTo(-x1, y1);
      path.lineTo(0, y);
      path.lineTo(x1, y1);
      path.lineTo(x1, -y1);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Three long diagonals through the center, each joining opposite vertices: the vertical one,
      // then the two slanted ones.
      GeneralPath path1 = new GeneralPath();
      path1.moveTo(0, -y);
      path1.lineTo(0, y);
      path1.moveTo(x1, y1);
      path1.lineTo(-x1, -y1);
      path1.moveTo(-x1, y1);
      path1.lineTo(x1, -y1);
      g.draw(path1);

      g.setStroke(oldStroke);
   }

   public void drawIncompleteGrandSextile(Graphics2D g) {
      // Same hexagon as drawGrandSextile with the vertex (0,y) left out.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.70 * x0;
      double y1 = 0.40 * x0;
      double y = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x1, y1);
      path.lineTo(x1, -y1);
      path.lineTo(0, -y);
      path.lineTo(-x1, -y1);
      path.lineTo(-x1, y1);
      // No closePath: the outline stays open between (-x1,y1) and (x1,y1), and that gap marks the
      // missing vertex.
      g.draw(path);

      g.setStroke(thinStroke);
      // Only the two slanted diagonals are drawn; the vertical one would end at the missing
      // vertex.
      GeneralPath path1 = new GeneralPath();
      path1.moveTo(x1, y1);
      path1.lineTo(-x1, -y1);
      path1.moveTo(-x1, y1);
      path1.lineTo(x1, -y1);
      g.draw(path1);

      g.setStroke(oldStroke);
   }

   public void drawTrapeze(Graphics2D g) {
      // x1 and y1 swap roles compared with the sextile: x1 = 0.40 * x0 and y1 = 0.70 * x0. With dx
      // = 1 the corners are (±3.75, 0) and (±2, -3.5), so the whole shape lies at y ≤ 0 with its
      // long base on the x axis.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.40 * x0;
      double y1 = 0.70 * x0;
      double x = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x, 0);
      path.lineTo(x1, -y1);
      path.lineTo(-x1, -y1);
      path.lineTo(-x, 0);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Two diagonals, each running from one base end to the far top corner.
      GeneralPath path1 = new GeneralPath();
      path1.moveTo(x, 0);
      path1.lineTo(-x1, -y1);
      path1.moveTo(-x, 0);
      path1.lineTo(x1, -y1);
      g.draw(path1);

      g.setStroke(oldStroke);
   }

   public void drawKite(Graphics2D g) {
      // Takes the hexagon's end vertices and its two side vertices at -y1: with dx = 1 these are
      // (0,-3.75), (±3.5,-2) and (0,3.75).
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.70 * x0;
      double y1 = 0.40 * x0;
      double y = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(0, -y);
      path.lineTo(-x1, -y1);
      path.lineTo(0, y);
      path.lineTo(x1, -y1);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // A thin cross: the long vertical axis plus the bar joining the two side vertices at y =
      // -y1.
      GeneralPath path1 = new GeneralPath();
      path1.moveTo(0, -y);
      path1.lineTo(0, y);
      path1.moveTo(-x1, -y1);
      path1.lineTo(x1, -y1);
      g.draw(path1);

      g.setStroke(oldStroke);
   }

   public void drawRectangle(Graphics2D g) {
      // Corners at (±x1, ±y1), wider than tall; with dx = 1 the rectangle is 7 wide and 4 high,
      // crossed by both diagonals.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.70 * x0;
      double y1 = 0.40 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x1, y1);
      path.lineTo(x1, -y1);
      path.lineTo(-x1, -y1);
      path.lineTo(-x1, y1);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      GeneralPath path1 = new GeneralPath();
      path1.moveTo(x1, y1);
      path1.lineTo(-x1, -y1);
      path1.moveTo(-x1, y1);
      path1.lineTo(x1, -y1);
      g.draw(path1);

      g.setStroke(oldStroke);
   }

   public void drawGrandTrine(Graphics2D g) {
      // Triangle on the hexagon vertex (0,-y) and the two side vertices at +y1: with dx = 1 these
      // are (0,-3.75), (-3.5,2) and (3.5,2). It is outline only, so the thin stroke is never set.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.70 * x0;
      double y1 = 0.40 * x0;
      double y = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(0, -y);
      path.lineTo(-x1, y1);
      path.lineTo(x1, y1);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   public void drawRelax(Graphics2D g) {
      // Three of the trapeze's four corners: both base ends (±x,0) and the top corner (-x1,-y1).
      // This gives a triangle leaning to the -x side, drawn as outline only.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.40 * x0;
      double y1 = 0.70 * x0;
      double x = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x, 0);
      path.lineTo(-x1, -y1);
      path.lineTo(-x, 0);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   public void drawSextileYod(Graphics2D g) {
      // A narrow triangle pointing along +x, with its apex at (x,0) and a vertical base at x = x1
      // from -y1 to y1. With dx = 1 that is apex (3.75,0) and base (1.5,±2.5), so the glyph lies
      // entirely at x ≥ 1.5 rather than around the origin.
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double x1 = 0.30 * x0;
      double y1 = 0.50 * x0;
      double x = 0.75 * x0;

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x, 0);
      path.lineTo(x1, -y1);
      path.lineTo(x1, y1);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   public void drawGrandQuintile(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      // Five vertices on a circle of radius 0.75 * x0 (3.75 when dx = 1), starting at 270 degrees.
      // In the default y-down space that puts vertex 0 at (0,-r), and the indices advance
      // clockwise on screen.
      double r = 0.75 * x0;

      double[] x = new double[5];
      double[] y = new double[5];
      for (int i = 0; i < 5; i++) {
         // i * 360 / 5 is integer arithmetic but exact here, so the angles are 270, 342, 414, 486
         // and 558 degrees; cos and sin take angles above 360 without any reduction step.
         x[i] = r * Math.cos((270 + i * 360 / 5) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 5) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Pentagram: visiting every second vertex (0, 2, 4, 1, 3) and closing back to 0 draws the
      // five star chords.
      path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[3], y[3]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Pentagon with vertex 0 removed: the outline closes straight from vertex 4 to vertex 1.
    */
   public void drawIncompleteGrandQuintile(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[5];
      double[] y = new double[5];
      for (int i = 0; i < 5; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 5) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 5) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[1], y[1]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // The pentagram chords that avoid vertex 0 are 2-4, 4-1 and 1-3; closePath adds 3-2, which
      // lies on the outline edge 2-3.
      path = new GeneralPath();
      path.moveTo(x[2], y[2]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[3], y[3]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Triangle on vertex 0 and the two vertices opposite it, 2 and 3, so it is tall and points
    * toward vertex 0; outline only.
    */
   public void drawQuintileYod(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[5];
      double[] y = new double[5];
      for (int i = 0; i < 5; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 5) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 5) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Triangle on vertex 0 and its two neighbours, 1 and 4, giving a wide flat shape at the
    * vertex-0 end of the pentagon; outline only.
    */
   public void drawQuintileArrow(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[5];
      double[] y = new double[5];
      for (int i = 0; i < 5; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 5) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 5) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Seven vertices on the same radius, starting at 270 degrees like the quintile shapes.
    */
   public void drawGrandSeptile(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         // (i * 360) / 7 is integer division, so the offsets are truncated to 0, 51, 102, 154,
         // 205, 257 and 308. That gives angles 270 through 578 with gaps of 51 or 52 degrees.
         // Every septile method repeats this loop, so all septile glyphs share these vertex
         // positions.
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[5], y[5]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Heptagram: stepping three vertices at a time (0, 3, 6, 2, 5, 1, 4) and closing back to 0
      // draws all seven long chords.
      path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[6], y[6]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[5], y[5]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Heptagon without vertex 0; the outline closes straight from vertex 6 to vertex 1.
    */
   public void drawIncompleteGrandSeptile(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[1], y[1]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[5], y[5]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // The heptagram order without its two chords at vertex 0 (4-0 and 0-3); closePath adds 4-3,
      // which lies on the outline edge 3-4.
      path = new GeneralPath();
      path.moveTo(x[3], y[3]);
      path.lineTo(x[6], y[6]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[5], y[5]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Pentagon on vertices 0, 1, 2, 5 and 6. It leaves out vertices 3 and 4, the two with the
    * largest y, so its far edge runs straight from 2 to 5.
    */
   public void drawSeptileEnvelope(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[5], y[5]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Two crossing chords, 6-2 and 5-1. closePath returns to the subpath's last moveTo point,
      // vertex 5, so it retraces 1-5 and adds no new line.
      path = new GeneralPath();
      path.moveTo(x[6], y[6]);
      path.lineTo(x[2], y[2]);
      path.moveTo(x[5], y[5]);
      path.lineTo(x[1], y[1]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Pentagon on vertices 0, 2, 3, 4 and 5. Vertices 1 and 6 are skipped, so the shape is bounded
    * there by the edges 0-2 and 5-0.
    */
   public void drawSeptileDiamond(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[5], y[5]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Chords 0-3, 2-5 and 4-0. The final closePath runs back to the last moveTo point, vertex 4,
      // over the 4-0 line already drawn.
      path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[3], y[3]);
      path.moveTo(x[2], y[2]);
      path.lineTo(x[5], y[5]);
      path.moveTo(x[4], y[4]);
      path.lineTo(x[0], y[0]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Pentagon on vertices 0, 1, 3, 4 and 6, skipping 2 and 5.
    */
   public void drawSeptileCup(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      // Two open chains, 0-3-6 and 1-4-0. closePath then joins 0 back to 1, which coincides with
      // the outline edge 0-1.
      path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[6], y[6]);
      path.moveTo(x[1], y[1]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[0], y[0]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Quadrilateral on the four consecutive vertices 2 to 5 with its two diagonals, 3-5 and 2-4;
    * the closePath there only retraces 4-2.
    */
   public void drawSeptileTrapeze(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[2], y[2]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[5], y[5]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      path = new GeneralPath();
      path.moveTo(x[3], y[3]);
      path.lineTo(x[5], y[5]);
      path.moveTo(x[2], y[2]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Quadrilateral 0, 1, 3, 6 with the diagonals 0-3 and 6-1. closePath returns to vertex 6 and
    * retraces 1-6.
    */
   public void drawSeptileKite(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[3], y[3]);
      path.moveTo(x[6], y[6]);
      path.lineTo(x[1], y[1]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Convex quadrilateral 1, 3, 4, 6, since those vertices are already in increasing angle order.
    */
   public void drawSeptileGlass(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[1], y[1]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(thinStroke);
      path = new GeneralPath();
      // The chain 3-6-1-4, closed back to 3, traces the diagonals 3-6 and 1-4; its other two
      // segments, 6-1 and 4-3, lie on the outline.
      path.moveTo(x[3], y[3]);
      path.lineTo(x[6], y[6]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Triangle on vertex 0 and its neighbours 1 and 6; outline only.
    */
   public void drawSeptileArrow(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[1], y[1]);
      path.lineTo(x[6], y[6]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Triangle on vertex 0 and the opposite pair 3 and 4. It is tall and nearly symmetric, since
    * those vertices sit at 424 and 475 degrees (64 and 115 modulo 360); outline only.
    */
   public void drawSeptileYod(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }

   /**
    * Triangle on vertices 1, 3 and 4: the septile yod's base with its apex moved from vertex 0 to
    * vertex 1, which lies on the +x side; outline only.
    */
   public void drawSeptileOddArrow(Graphics2D g) {
      double w = 10 * dx; // small dx => more narrow
      double x0 = w / 2;
      double r = 0.75 * x0;

      double[] x = new double[7];
      double[] y = new double[7];
      for (int i = 0; i < 7; i++) {
         x[i] = r * Math.cos((270 + i * 360 / 7) * Math.PI / 180);
         y[i] = r * Math.sin((270 + i * 360 / 7) * Math.PI / 180);
      }

      Stroke oldStroke = g.getStroke();

      g.setStroke(miterStroke);
      GeneralPath path = new GeneralPath();
      path.moveTo(x[1], y[1]);
      path.lineTo(x[3], y[3]);
      path.lineTo(x[4], y[4]);
      path.closePath();
      g.draw(path);

      g.setStroke(oldStroke);
   }
}
