/*
 * Holds one set of chart display options as a value object that can be read from and written to
 * JSON: houses, esoteric houses, the house watermark and its ruler level, aspects, two-sign ray
 * triangles, constellations and layout gravity. Instances come from the constructor, which
 * replaces null arguments with defaults, and from the of factory named by the JsonType annotation.
 * Four preset factories and the with methods each return a new instance; the with methods copy
 * every current value and swap one. readJson and writeJson pass an instance through JsonDecoder
 * and JsonEncoder, while the file reference travels beside the JSON properties rather than among
 * them.
 */
package dk.welbetia.liveHoroscope.script;

import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The factory named here takes the annotated properties in the same order as the fields are
 * declared below, and it receives no file argument.
 */
@JsonType(factoryMethod = "of")
public class PresentationScript {

  /**
   * Unlike every other field, this one has no JsonProperty annotation; of and the preset factories
   * leave it null, and withPresentationScriptFile is the only method that attaches a file to an
   * existing instance.
   */
  private File   presentationScriptFile;

  /**
   * Field initializers run before the constructor body, so these values are the defaults the
   * constructor keeps whenever the matching argument is null.
   */
  @JsonProperty(value = "presentationScriptName", getMethod = "getPresentationScriptName")
  private String presentationScriptName = "presentation-script";

  @JsonProperty(value = "showHouses", getMethod = "getShowHouses")
  private boolean showHouses = true;

  @JsonProperty(value = "esotericHouses", getMethod = "getEsotericHouses")
  private boolean esotericHouses = false;

  @JsonProperty(value = "showHouseWatermark", getMethod = "getShowHouseWatermark")
  private boolean showHouseWatermark = true;

  /**
   * Has no initializer, so a null argument leaves it null, and readers of
   * getHouseWatermarkRulerLevel must cope with null.
   */
  @JsonProperty(value = "houseWatermarkRulerLevel", getMethod = "getHouseWatermarkRulerLevel")
  private RulerLevel houseWatermarkRulerLevel;

  @JsonProperty(value = "showAspects", getMethod = "getShowAspects")
  private boolean showAspects = true;

  @JsonProperty(value = "showDashedAspects", getMethod = "getShowDashedAspects")
  private boolean showDashedAspects = false;

  @JsonProperty(value = "showTwoSignRayTriangles", getMethod = "getShowTwoSignRayTriangles")
  private boolean showTwoSignRayTriangles = false;

  @JsonProperty(value = "showConstellations", getMethod = "getShowConstellations")
  private boolean showConstellations = false;

  /**
   * Has no initializer either; the constructor writes VERTICAL here first so that a null gravity
   * argument has a fallback.
   */
  @JsonProperty(value = "gravity", getMethod = "getGravity")
  private Gravity gravity;

  /**
   * Boxed Boolean parameters let null mean "keep the default". For example, new
   * PresentationScript(f, null, false, null, null, ...) gives the name "presentation-script",
   * showHouses false, esotericHouses false and showHouseWatermark true.
   */
  public PresentationScript(File      presentationScriptFile,
                            String    presentationScriptName,
                            Boolean   showHouses,
                            Boolean   esotericHouses,
                            Boolean   showHouseWatermark,
                            RulerLevel houseWatermarkRulerLevel,
                            Boolean   showAspects,
                            Boolean   showDashedAspects,
                            Boolean   showTwoSignRayTriangles,
                            Boolean   showConstellations,
                            Gravity   gravity) {
    // This must come before the null checks, because the gravity fallback below reads
    // this.gravity; without this line a null gravity argument would leave the field null.
    this.gravity = Gravity.VERTICAL;

    this.presentationScriptFile = presentationScriptFile;
    // At this point each this.field on the right still holds its initializer value, so every
    // ternary picks either the argument or the default.
    this.presentationScriptName = presentationScriptName != null ? presentationScriptName : this.presentationScriptName;
    this.showHouses             = showHouses             != null ? showHouses             : this.showHouses;
    this.esotericHouses         = esotericHouses         != null ? esotericHouses         : this.esotericHouses;
    this.showHouseWatermark     = showHouseWatermark     != null ? showHouseWatermark     : this.showHouseWatermark;
    // This ternary falls back to the field's own initial null, so a null ruler level stays null.
    this.houseWatermarkRulerLevel= houseWatermarkRulerLevel!= null ? houseWatermarkRulerLevel: this.houseWatermarkRulerLevel;
    this.showAspects            = showAspects            != null ? showAspects            : this.showAspects;
    this.showDashedAspects      = showDashedAspects      != null ? showDashedAspects      : this.showDashedAspects;
    this.showTwoSignRayTriangles= showTwoSignRayTriangles!= null ? showTwoSignRayTriangles: this.showTwoSignRayTriangles;
    this.showConstellations     = showConstellations     != null ? showConstellations     : this.showConstellations;
    this.gravity                = gravity                != null ? gravity                : this.gravity;
  }

  /**
   * Passes a null file, so an instance built here or by a preset has no file until
   * withPresentationScriptFile is called.
   */
  public static PresentationScript of(String    presentationScriptName,
                                      Boolean   showHouses,
                                      Boolean   esotericHouses,
                                      Boolean   showHouseWatermark,
                                      RulerLevel houseWatermarkRulerLevel,
                                      Boolean   showAspects,
                                      Boolean   showDashedAspects,
                                      Boolean   showTwoSignRayTriangles,
                                      Boolean   showConstellations,
                                      Gravity   gravity) {
    return new PresentationScript(null,
                                  presentationScriptName,
                                  showHouses,
                                  esotericHouses,
                                  showHouseWatermark,
                                  houseWatermarkRulerLevel,
                                  showAspects,
                                  showDashedAspects,
                                  showTwoSignRayTriangles,
                                  showConstellations,
                                  gravity);
  }

  /**
   * Returns null unless a file was given to the constructor or through withPresentationScriptFile.
   */
  public File getPresentationScriptFile() {
    return presentationScriptFile;
  }

  public String getPresentationScriptName() {
    return presentationScriptName;
  }

  public boolean getShowHouses() {
    return showHouses;
  }

  public boolean getEsotericHouses() {
    return esotericHouses;
  }

  public boolean getShowHouseWatermark() {
    return showHouseWatermark;
  }

  public RulerLevel getHouseWatermarkRulerLevel() {
    return houseWatermarkRulerLevel;
  }

  public boolean getShowAspects() {
    return showAspects;
  }

  public boolean getShowDashedAspects() {
    return showDashedAspects;
  }

  public boolean getShowTwoSignRayTriangles() {
    return showTwoSignRayTriangles;
  }

  public boolean getShowConstellations() {
    return showConstellations;
  }

  public Gravity getGravity() {
    return gravity;
  }

  /**
   * Try-with-resources closes the stream even when decoding throws. Exceptions from opening or
   * decoding propagate to the caller. The decoded instance does not get jsonFile attached here;
   * chain withPresentationScriptFile(jsonFile) when the origin must be remembered.
   */
  public static PresentationScript readJson(File jsonFile) throws Exception {
    try (InputStream is = new FileInputStream(jsonFile)) {
      return JsonDecoder.decode(is, PresentationScript.class);
    }
  }

  /**
   * FileOutputStream creates the file or empties an existing one before encoding starts, so an
   * encoding exception propagates after the old contents are already gone. Returning this lets a
   * caller chain further calls on the instance it saved.
   */
  public PresentationScript writeJson(File jsonFile) throws Exception {
    try (OutputStream os = new FileOutputStream(jsonFile)) {
      JsonEncoder.encode(os, this);
      return this;
    }
  }

  /* Factory methods ------------------------------------------------------------------------ */

  public static PresentationScript personalPresentation() {
    // All four presets set showHouses, showHouseWatermark and showAspects to true, set
    // showDashedAspects and showTwoSignRayTriangles to false, and use VERTICAL gravity. This is
    // the only preset with esotericHouses false.
    String    presentationScriptName = "præsentation-personlig";
    boolean   showHouses             = true;
    boolean   esotericHouses         = false;
    boolean   showHouseWatermark     = true;
    RulerLevel houseWatermarkRulerLevel= RulerLevel.PERSONAL;
    boolean   showAspects            = true;
    boolean   showDashedAspects      = false;
    boolean   showTwoSignRayTriangles= false;
    boolean   showConstellations     = false;
    Gravity   gravity                = Gravity.VERTICAL;
    // The primitive locals are autoboxed into of's Boolean parameters, so none of them reaches the
    // constructor as null and no default replaces them.
    return PresentationScript.of(
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public static PresentationScript signHousePresentation() {
    // Differs from the personal preset only in its name and in esotericHouses being true; the
    // ruler level stays PERSONAL.
    String    presentationScriptName = "præsentation-tegnhuse";
    boolean   showHouses             = true;
    boolean   esotericHouses         = true;
    boolean   showHouseWatermark     = true;
    RulerLevel houseWatermarkRulerLevel= RulerLevel.PERSONAL;
    boolean   showAspects            = true;
    boolean   showDashedAspects      = false;
    boolean   showTwoSignRayTriangles= false;
    boolean   showConstellations     = false;
    Gravity gravity                = Gravity.VERTICAL;
    return PresentationScript.of(
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public static PresentationScript soulPresentation() {
    // Matches the sign-house preset except for its name and the ESOTERIC ruler level.
    String    presentationScriptName = "præsentation-sjæl";
    boolean   showHouses             = true;
    boolean   esotericHouses         = true;
    boolean   showHouseWatermark     = true;
    RulerLevel houseWatermarkRulerLevel= RulerLevel.ESOTERIC;
    boolean   showAspects            = true;
    boolean   showDashedAspects      = false;
    boolean   showTwoSignRayTriangles= false;
    boolean   showConstellations     = false;
    Gravity   gravity                = Gravity.VERTICAL;
    return PresentationScript.of(
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public static PresentationScript spiritPresentation() {
    // The only preset that uses the HIERARCHIC ruler level and turns showConstellations on.
    String    presentationScriptName = "præsentation-ånd";
    boolean   showHouses             = true;
    boolean   esotericHouses         = true;
    boolean   showHouseWatermark     = true;
    RulerLevel houseWatermarkRulerLevel= RulerLevel.HIERARCHIC;
    boolean   showAspects            = true;
    boolean   showDashedAspects      = false;
    boolean   showTwoSignRayTriangles= false;
    boolean   showConstellations     = true;
    Gravity   gravity                = Gravity.VERTICAL;
    return PresentationScript.of(
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  /* Wither methods ------------------------------------------------------------------------- */

  public PresentationScript withPresentationScriptFile(File presentationScriptFile) {
    // Each with method builds a fresh instance from this one's current values with one argument
    // replaced, and this instance stays unchanged. Passing null here gives a copy with no file.
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withSettingsScriptName(String presentationScriptName) {
    // A null argument does not keep the current name. The constructor falls back to the
    // initializer, so withSettingsScriptName(null) on a "præsentation-sjæl" script yields
    // "presentation-script".
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withShowHouses(boolean showHouses) {
    // The parameter is a primitive boolean, so it is autoboxed and never null, and the value given
    // is always applied.
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withEsotericHouses(boolean esotericHouses) {
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withShowHouseWatermark(boolean showHouseWatermark) {
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withHouseWatermarkRulerLevel(RulerLevel houseWatermarkRulerLevel) {
    // Null is stored as given, since this property has no default to fall back on.
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withShowAspects(boolean showAspects) {
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withShowDashedAspects(boolean showDashedAspects) {
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withShowTwoSignRayTriangles(boolean showTwoSignRayTriangles) {
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }
  
  public PresentationScript withShowConstellations(boolean showConstellations) {
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

  public PresentationScript withGravity(Gravity gravity) {
    // A null argument does not keep the current gravity; the constructor substitutes VERTICAL, so
    // withGravity(null) always yields VERTICAL.
    return new PresentationScript(
        presentationScriptFile,
        presentationScriptName,
        showHouses,
        esotericHouses,
        showHouseWatermark,
        houseWatermarkRulerLevel,
        showAspects,
        showDashedAspects,
        showTwoSignRayTriangles,
        showConstellations,
        gravity
        );
  }

}
