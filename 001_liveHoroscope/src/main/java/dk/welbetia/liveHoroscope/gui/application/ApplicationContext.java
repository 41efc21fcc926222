/*
 * Process-wide registry of shared GUI resources kept in a string-keyed map. The single instance is
 * created lazily on first access. The resource icon factory is built on first request, stored
 * under a fixed key and returned unchanged afterwards.
 */
package dk.welbetia.liveHoroscope.gui.application;

import dk.welbetia.liveHoroscope.gui.images.ResourceIconFactory;

import java.util.Map;
import java.util.TreeMap;

public class ApplicationContext {

  private static ApplicationContext applicationContext;
  private final Map<String, Object> applicationResources = new TreeMap<>();

  /**
   * The first call creates the instance; every later call returns that same object.
   */
  public static final ApplicationContext getApplicationContext() {
    if (applicationContext == null) {
      applicationContext = new ApplicationContext();
    }
    return applicationContext;
  }

  public ResourceIconFactory getResourceIconFactory() {
    String key = "resourceIconFactory";
    // The cast holds because this private map is written only below, under this key, with a
    // ResourceIconFactory.
    ResourceIconFactory resourceIconFactory = (ResourceIconFactory) applicationResources.get(key);
    if (resourceIconFactory == null) {
      resourceIconFactory = new ResourceIconFactory();
      applicationResources.put(key, resourceIconFactory);
    }
    return resourceIconFactory;
  }
}
