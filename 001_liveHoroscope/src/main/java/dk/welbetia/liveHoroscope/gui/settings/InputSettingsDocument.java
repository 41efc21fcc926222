/*
 * Holds the editable input settings and hands out read-only InputSettings snapshots. The fields
 * are plain values. get caches one snapshot, and every change that alters a value clears it, so
 * the next get rebuilds from the current fields. reset fills in the defaults, taking both
 * directories from LiveHoroscope as absolute paths.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

public class InputSettingsDocument {

  private boolean showTextField;
  private boolean restoreScript;
  private String horoscopeDirectory;
  private boolean useHoroscopeChooser;
  private String applicationDirectory;
  private boolean autoCheckUpload;
  
  /**
   * Cached snapshot. It is null whenever a field has changed since the last get.
   */
  private InputSettings inputSettings;

  
  /**
   * The explicit values are placeholders; reset replaces them at once, which includes asking
   * LiveHoroscope for the default directories.
   */
  public InputSettingsDocument() {
    showTextField = false;
    restoreScript = false;
    horoscopeDirectory = null;
    useHoroscopeChooser = false;
    applicationDirectory = null;
    autoCheckUpload = false;
    inputSettings = null;
    reset();
  }

  /**
   * Returns the same instance on repeated calls until some change clears the cache.
   */
  public synchronized InputSettings get() {
    if (inputSettings == null) {
      inputSettings = new InputSettings(showTextField, restoreScript, horoscopeDirectory,useHoroscopeChooser, applicationDirectory, autoCheckUpload);
    }
    return inputSettings;
  }

  /**
   * Copies every field from a snapshot and clears the cache, so get returns a new instance rather
   * than the one passed in.
   */
  public synchronized void set(InputSettings inputSettings) {
    showTextField = inputSettings.showTextField;
    restoreScript = inputSettings.restoreScript;
    horoscopeDirectory = inputSettings.horoscopeDirectory;
    useHoroscopeChooser = inputSettings.useHoroscopeChooser;
    applicationDirectory = inputSettings.applicationDirectory;
    autoCheckUpload = inputSettings.autoCheckUpload;
    this.inputSettings = null;
  }

  /**
   * Copies the other document's fields, not its cached snapshot.
   */
  public synchronized void set(InputSettingsDocument inputSettingsDocument) {
    showTextField = inputSettingsDocument.showTextField;
    restoreScript = inputSettingsDocument.restoreScript;
    horoscopeDirectory = inputSettingsDocument.horoscopeDirectory;
    useHoroscopeChooser = inputSettingsDocument.useHoroscopeChooser;
    applicationDirectory = inputSettingsDocument.applicationDirectory;
    autoCheckUpload = inputSettingsDocument.autoCheckUpload;
    inputSettings = null;
  }

  /**
   * The cache is cleared only when the value actually changes.
   */
  public synchronized void setShowTextField(boolean value) {
    if (value != showTextField) {
       showTextField = value;
      inputSettings = null;
    }
  }
  
  
  public void setRestoreScript(boolean value) {
    if(value != restoreScript){
      restoreScript = value;
      inputSettings = null;
    }
  }

  
  public void setAutoCheckUpload(boolean value) {
    if(value != autoCheckUpload){
      autoCheckUpload = value;
      inputSettings = null;
    }
  }
  
  
  /**
   * Compares string references with !=, so an equal but distinct string still counts as a change
   * and causes the snapshot to be rebuilt.
   */
  public synchronized void setHoroscopeDirectory(String value) {
    if (value != horoscopeDirectory) {
      horoscopeDirectory = value;
      inputSettings = null;
    }
  }

  public synchronized void setUseHoroscopeChooser(boolean value) {
    if (value != useHoroscopeChooser) {
      useHoroscopeChooser = value;
      inputSettings = null;
    }
  }

  public synchronized void setApplicationDirectory(String value) {
    if (value != applicationDirectory) {
      applicationDirectory = value;
      inputSettings = null;
    }
  }

  /**
   * Resets every field to its default and clears the cache.
   */
  public synchronized void reset() {
    showTextField = false;
    restoreScript = false;
    autoCheckUpload = false;
    horoscopeDirectory = LiveHoroscope.getDefaultHoroscopeDir().getAbsolutePath();
    useHoroscopeChooser = false;
    applicationDirectory = LiveHoroscope.getDefaultApplicationDir().getAbsolutePath();
    inputSettings = null;
  }


}
