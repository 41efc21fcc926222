/*
 * Read-only snapshot of the input settings. Every field is public and final, so a changed setting
 * means building a new instance.
 */
package dk.welbetia.liveHoroscope.gui.settings;

public class InputSettings {

  public final boolean showTextField;
  public final boolean restoreScript;
  public final String horoscopeDirectory;
  public final boolean useHoroscopeChooser;
  public final String applicationDirectory;
  public final boolean autoCheckUpload;
  
  /**
   * Stores the arguments as given, with no checks, so either directory may be null.
   */
  public InputSettings(boolean showTextField, boolean restoreScript, String horoscopeDirectory,
      boolean useHoroscopeChooser, String applicationDirectory, boolean autoCheckUpload) {
    this.showTextField = showTextField;
    this.restoreScript = restoreScript;
    this.horoscopeDirectory = horoscopeDirectory;
    this.useHoroscopeChooser = useHoroscopeChooser;
    this.applicationDirectory = applicationDirectory;
    this.autoCheckUpload = autoCheckUpload;
  }
}
