/*
 * Keeps a mutable screen scale factor and hands out an immutable ScreenSettings snapshot of it,
 * built lazily by get and cached until a setter or reset clears it. Every method on an instance
 * locks that object, so a snapshot matches the factor at its creation.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import java.awt.Toolkit;

public class ScreenSettingsDocument {

    private static final int GRAPHICS_SCREEN_RESOLUTION = 72;

    private int scaleFactor = 1;
    private ScreenSettings screenSettings = null;

    public ScreenSettingsDocument() {
        reset();
    }

    public synchronized ScreenSettings get() {
        if (screenSettings == null) {
            this.screenSettings = new ScreenSettings(scaleFactor);
        }
        return screenSettings;
    }
    
    public synchronized void set(ScreenSettings screenSettings) {
        scaleFactor = screenSettings.scaleFactor;
        this.screenSettings = null;
    }

    public synchronized void set(ScreenSettingsDocument screenSettingsDocument) {
        scaleFactor = screenSettingsDocument.scaleFactor;
        this.screenSettings = null;
    }

    /**
     * Values outside 1 to 5, or equal to the current factor, are ignored and keep the cached
     * snapshot.
     */
    public synchronized void setScaleFactor(int value) {
        if ((value != this.scaleFactor)
            && (value >= 1) && (value <= 5)) {
            this.scaleFactor = value;
            this.screenSettings = null;
        }
    }
    
    public static int getDefaultScaleFactor() {
        int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
        // Integer division of the screen DPI by 72: 144 gives 2, 96 gives 1, and 60 gives 0,
        // raised to 1 below.
        int defaultScaleFactor = screenResolution / GRAPHICS_SCREEN_RESOLUTION;
        if (defaultScaleFactor < 1) {
            defaultScaleFactor = 1;
        }
        return defaultScaleFactor;
    }
    
    public synchronized void reset() {
        this.scaleFactor = getDefaultScaleFactor();
        this.screenSettings = null;
    }
}
