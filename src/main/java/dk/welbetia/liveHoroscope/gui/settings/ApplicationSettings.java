/*
 * Holds five application settings as an immutable value. Every field is final, and each
 * with-method returns a new instance that differs in one field and leaves the original unchanged.
 * The static factory of and the constructor take the same arguments in the same order. equals,
 * hashCode and toString all cover the same five fields, so two instances with equal values compare
 * equal and hash alike, for example as map keys.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import java.util.Objects;

/**
 * Immutable settings of the application: text scaling, input with text, interactive opening of radix,
 * restoring the configuration at start, and checking for a new Live Horoscope version at start.
 */
public class ApplicationSettings {

    /**
     * The value is stored as given; neither the constructor nor with-method checks it against the
     * range stated at its getter, so callers must keep it there.
     */
    private final int screenScaleFactor;
    private final boolean textualInput;
    private final boolean inputFileChooser;
    private final boolean saveRestoreConfiguration;
    private final boolean checkLiveHoroscopeStatus;

    // constructors

    public ApplicationSettings(
            final int screenScaleFactor,
            final boolean textualInput,
            final boolean inputFileChooser,
            final boolean saveRestoreConfiguration,
            final boolean checkLiveHoroscopeStatus
    ) {
        this.screenScaleFactor = screenScaleFactor;
        this.textualInput = textualInput;
        this.inputFileChooser = inputFileChooser;
        this.saveRestoreConfiguration = saveRestoreConfiguration;
        this.checkLiveHoroscopeStatus = checkLiveHoroscopeStatus;
    }

    /**
     * This factory passes its arguments straight to the constructor in the same order.
     */
    public static ApplicationSettings of(
            final int screenScaleFactor,
            final boolean textualInput,
            final boolean inputFileChooser,
            final boolean saveRestoreConfiguration,
            final boolean checkLiveHoroscopeStatus
    ) {
        return new ApplicationSettings(
                screenScaleFactor,
                textualInput,
                inputFileChooser,
                saveRestoreConfiguration,
                checkLiveHoroscopeStatus
        );
    }

    // getters

    /** Text scaling factor 1..4 of menus and dialogs. */
    public int getScreenScaleFactor() {
        return this.screenScaleFactor;
    }

    /** Date and time are input with text fields instead of drop downs. */
    public boolean isTextualInput() {
        return this.textualInput;
    }

    /** Radix data are opened with the horoscope chooser. */
    public boolean isInputFileChooser() {
        return this.inputFileChooser;
    }

    /** The last active configuration is restored at start of Live Horoscope. */
    public boolean isSaveRestoreConfiguration() {
        return this.saveRestoreConfiguration;
    }

    /** Check for a new version of Live Horoscope at start. */
    public boolean isCheckLiveHoroscopeStatus() {
        return this.checkLiveHoroscopeStatus;
    }

    // modifiers

    public ApplicationSettings withScreenScaleFactor(final int screenScaleFactor) {
        // The other four fields are copied from this instance. Chained calls build a changed copy
        // step by step, so s.withTextualInput(true).withInputFileChooser(false) yields a new
        // instance and leaves s and the intermediate copy unchanged.
        return new ApplicationSettings(
                screenScaleFactor,
                this.textualInput,
                this.inputFileChooser,
                this.saveRestoreConfiguration,
                this.checkLiveHoroscopeStatus
        );
    }

    public ApplicationSettings withTextualInput(final boolean textualInput) {
        return new ApplicationSettings(
                this.screenScaleFactor,
                textualInput,
                this.inputFileChooser,
                this.saveRestoreConfiguration,
                this.checkLiveHoroscopeStatus
        );
    }

    public ApplicationSettings withInputFileChooser(final boolean inputFileChooser) {
        return new ApplicationSettings(
                this.screenScaleFactor,
                this.textualInput,
                inputFileChooser,
                this.saveRestoreConfiguration,
                this.checkLiveHoroscopeStatus
        );
    }

    public ApplicationSettings withSaveRestoreConfiguration(final boolean saveRestoreConfiguration) {
        return new ApplicationSettings(
                this.screenScaleFactor,
                this.textualInput,
                this.inputFileChooser,
                saveRestoreConfiguration,
                this.checkLiveHoroscopeStatus
        );
    }

    public ApplicationSettings withCheckLiveHoroscopeStatus(final boolean checkLiveHoroscopeStatus) {
        return new ApplicationSettings(
                this.screenScaleFactor,
                this.textualInput,
                this.inputFileChooser,
                this.saveRestoreConfiguration,
                checkLiveHoroscopeStatus
        );
    }

    // object

    @Override
    public boolean equals(Object obj) {
        // The identity check returns early for the same instance; instanceof then also yields
        // false for null.
        if (this == obj)
            return true;
        if (!(obj instanceof ApplicationSettings))
            return false;
        final ApplicationSettings other = (ApplicationSettings) obj;
        return this.screenScaleFactor == other.screenScaleFactor
                && this.textualInput == other.textualInput
                && this.inputFileChooser == other.inputFileChooser
                && this.saveRestoreConfiguration == other.saveRestoreConfiguration
                && this.checkLiveHoroscopeStatus == other.checkLiveHoroscopeStatus;
    }

    @Override
    public int hashCode() {
        // Objects.hash uses exactly the fields compared in equals, so equal settings always give
        // equal hash codes.
        return Objects.hash(screenScaleFactor, textualInput, inputFileChooser, saveRestoreConfiguration, checkLiveHoroscopeStatus);
    }

    @Override
    public String toString() {
        return "ApplicationSettings{screenScaleFactor=" + screenScaleFactor
                + ", textualInput=" + textualInput
                + ", inputFileChooser=" + inputFileChooser
                + ", saveRestoreConfiguration=" + saveRestoreConfiguration
                + ", checkLiveHoroscopeStatus=" + checkLiveHoroscopeStatus + "}";
    }
}
