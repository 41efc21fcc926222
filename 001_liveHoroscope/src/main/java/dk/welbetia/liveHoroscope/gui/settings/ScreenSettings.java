package dk.welbetia.liveHoroscope.gui.settings;

/**
 * Settings for the rendering of graphics in the application-window.
 * The class is immutable.
 * 
 * Currently it only contains the scale-factor.
 */
public class ScreenSettings {
    public final int scaleFactor;

    /**
     * Stored as given; this class applies no range check to the scale factor.
     */
    public ScreenSettings(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
