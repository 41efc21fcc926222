/*
 * Holds an immutable set of chart display choices: a chart layer, a zodiac for the left side, and
 * four on/off flags for houses, aspects, dashed aspects and incomplete ray triangles. The
 * @JsonType annotation names the static factory of for decoding, and each @JsonProperty pairs a
 * JSON key with a getter. No instance is ever changed. Each with method builds a new one, copying
 * every field but one, and withChartType and withChartLayer hand their change to the held
 * ChartLayerType. readJson and writeJson connect a file to that mapping, and defaultConfig
 * supplies starting values.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

/**
 * Configuration for presenting horoscope.
 */
@JsonType(factoryMethod = "of")
public class PresentationConfig {

    @JsonProperty(value = "chartLayerType", getMethod = "getChartLayerType")
    private final ChartLayerType chartLayerType;

    /**
     * May be null; defaultConfig leaves it unset.
     */
    @JsonProperty(value = "leftZodiac", getMethod = "getLeftZodiac")
    private final Zodiac leftZodiac;

    @JsonProperty(value = "showHouses", getMethod = "getShowHouses")
    private final boolean showHouses;

    @JsonProperty(value = "showAspects", getMethod = "getShowAspects")
    private final boolean showAspects;

    @JsonProperty(value = "showDashedAspects", getMethod = "getShowDashedAspects")
    private final boolean showDashedAspects;

    @JsonProperty(value = "showIncompleteRayTriangles", getMethod = "getShowIncompleteRayTriangles")
    private final boolean showIncompleteRayTriangles;

    // constructors

    public PresentationConfig(
            final ChartLayerType chartLayerType,
            final Zodiac leftZodiac,
            final boolean showHouses,
            final boolean showAspects,
            final boolean showDashedAspects,
            final boolean showIncompleteRayTriangles
    ) {
        // Fields are stored as given with no null checks, so a null chartLayerType is accepted
        // here but later makes withChartType and withChartLayer throw NullPointerException.
        this.chartLayerType = chartLayerType;
        this.leftZodiac = leftZodiac;
        this.showHouses = showHouses;
        this.showAspects = showAspects;
        this.showDashedAspects = showDashedAspects;
        this.showIncompleteRayTriangles = showIncompleteRayTriangles;
    }

    public static PresentationConfig of(
            final @JsonParam("chartLayerType") ChartLayerType chartLayerType,
            final @JsonParam("leftZodiac") Zodiac leftZodiac,
            final @JsonParam("showHouses") boolean showHouses,
            final @JsonParam("showAspects") boolean showAspects,
            final @JsonParam("showDashedAspects") boolean showDashedAspects,
            final @JsonParam("showIncompleteRayTriangles") boolean showIncompleteRayTriangles
    ) {
        return new PresentationConfig(
                chartLayerType,
                leftZodiac,
                showHouses,
                showAspects,
                showDashedAspects,
                showIncompleteRayTriangles
        );
    }

    // getters

    public ChartLayerType getChartLayerType() {
        return this.chartLayerType;
    }

    public Zodiac getLeftZodiac() {
        return this.leftZodiac;
    }

    public boolean getShowHouses() {
        return this.showHouses;
    }

    public boolean getShowAspects() {
        return this.showAspects;
    }

    public boolean getShowDashedAspects() {
        return this.showDashedAspects;
    }

    public boolean getShowIncompleteRayTriangles() {
        return this.showIncompleteRayTriangles;
    }

    // JSON

    public static PresentationConfig readJson(File jsonFile) throws Exception {
        // try-with-resources closes the stream whether decoding returns or throws, and any failure
        // propagates through the declared Exception.
        try(
            final var input = new FileInputStream(jsonFile);
        ) {
            final var mappedConfig = JsonDecoder.decode(input, PresentationConfig.class);
            return mappedConfig;
        }
    }

    /**
     * Returns this rather than void so a write can be chained after a modifier, e.g.
     * config.withShowHouses(false).writeJson(file).
     */
    public PresentationConfig writeJson(File jsonFile) throws Exception {
        // FileOutputStream creates the file or truncates an existing one before encoding starts,
        // so a failure partway leaves an empty or partial file.
        try(
            final var output = new FileOutputStream(jsonFile);
        ) {
            JsonEncoder.encode(output, this);
            return this;
        }
    }

    // modifiers

    public PresentationConfig withChartLayerType(final ChartLayerType chartLayerType) {
        // The receiver is left unchanged, so callers must keep the returned instance or the change
        // is lost.
        return new PresentationConfig(
                chartLayerType,
                this.leftZodiac,
                this.showHouses,
                this.showAspects,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    public PresentationConfig withLeftZodiac(final Zodiac leftZodiac) {
        return new PresentationConfig(
                this.chartLayerType,
                leftZodiac,
                this.showHouses,
                this.showAspects,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    public PresentationConfig withShowHouses(final boolean showHouses) {
        return new PresentationConfig(
                this.chartLayerType,
                this.leftZodiac,
                showHouses,
                this.showAspects,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    public PresentationConfig withShowAspects(final boolean showAspects) {
        return new PresentationConfig(
                this.chartLayerType,
                this.leftZodiac,
                this.showHouses,
                showAspects,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    public PresentationConfig withShowDashedAspects(final boolean showDashedAspects) {
        return new PresentationConfig(
                this.chartLayerType,
                this.leftZodiac,
                this.showHouses,
                this.showAspects,
                showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    public PresentationConfig withShowIncompleteRayTriangles(final boolean showIncompleteRayTriangles) {
        return new PresentationConfig(
                this.chartLayerType,
                this.leftZodiac,
                this.showHouses,
                this.showAspects,
                this.showDashedAspects,
                showIncompleteRayTriangles
        );
    }

    /**
     * The chart type lives inside ChartLayerType, so the change is delegated to it and the other
     * five fields are copied; requires chartLayerType to be non-null.
     */
    public PresentationConfig withChartType(final ChartType chartType) {
        return new PresentationConfig(
                this.chartLayerType.withChartType(chartType),
                this.leftZodiac,
                this.showHouses,
                this.showAspects,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    /**
     * Same delegation as withChartType, for the layer part of ChartLayerType.
     */
    public PresentationConfig withChartLayer(final Layer layer) {
        return new PresentationConfig(
                this.chartLayerType.withChartLayer(layer),
                this.leftZodiac,
                this.showHouses,
                this.showAspects,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    // other methods

    @Override
    public boolean equals(Object o) {
        // Compares all six fields; the boolean flags are autoboxed for Objects.equals, which gives
        // the same result as ==. Null and any other type are unequal.
        if (o instanceof PresentationConfig) {
            PresentationConfig c = (PresentationConfig) o;
            return true
                && Objects.equals(this.chartLayerType, c.chartLayerType)
                && Objects.equals(this.leftZodiac, c.leftZodiac)
                && Objects.equals(this.showHouses, c.showHouses)
                && Objects.equals(this.showAspects, c.showAspects)
                && Objects.equals(this.showDashedAspects, c.showDashedAspects)
                && Objects.equals(this.showIncompleteRayTriangles, c.showIncompleteRayTriangles);
        }
        return false;
    }

    /**
     * Hashes only four of the six fields; this stays consistent with equals because equal configs
     * agree on those four, but configs differing only in leftZodiac or showAspects share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                this.chartLayerType,
                this.showHouses,
                this.showDashedAspects,
                this.showIncompleteRayTriangles
        );
    }

    // constants

    public static PresentationConfig defaultConfig() {
        final var chartLayerType = ChartLayerType.PERSON_RADIX;
        // Typed explicitly because var cannot infer a type from a null initializer.
        final Zodiac leftZodiac = null;
        final var showHouses = true;
        final var showAspects = true;
        final var showDashedAspects = false;
        final var showIncompleteRayTriangles = false;
        return PresentationConfig.of(
                chartLayerType,
                leftZodiac,
                showHouses,
                showAspects,
                showDashedAspects,
                showIncompleteRayTriangles
        );
    }
}
