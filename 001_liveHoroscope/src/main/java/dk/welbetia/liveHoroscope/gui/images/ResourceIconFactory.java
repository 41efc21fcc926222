/*
 * Loads PNG icons by name from the classpath icons folder, enlarges them by the screen scale
 * factor from the settings, and keeps each result in a per-instance map. Later calls with the same
 * name return the same ImageIcon object.
 */
package dk.welbetia.liveHoroscope.gui.images;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class ResourceIconFactory {
    private final Map<String, ImageIcon> iconMap = new HashMap<>();

    /**
     * Returns null when no such resource exists. A miss is not stored, so the lookup is tried
     * again on every call.
     */
    public ImageIcon createIcon(final String iconName) {
        ImageIcon imageIcon = iconMap.get(iconName);
        if (imageIcon == null) {
        	String resourceName = new StringBuilder("/dk/welbetia/liveHoroscope/resources/icons/").append(iconName).append(".png").toString();
        	URL url = getClass().getResource(resourceName);
        	if (url != null) {
				imageIcon = new ImageIcon(url);
				if (imageIcon != null) {
					// The factor is read only when an icon is first loaded. Icons already in the
					// map keep the size they were made at, even if the setting changes.
					int scaleFactor = LiveHoroscope.getInstance().getSettingsDocument().get().screenSettings.scaleFactor;
					// A factor of 1 or less leaves the icon at its file size. Factor 2 turns a
					// 16×16 icon into 32×32.
					if (scaleFactor > 1) {
						Image img = imageIcon.getImage();
						Image newimg = img.getScaledInstance(scaleFactor * img.getWidth(null), scaleFactor * img.getHeight(null),  Image.SCALE_SMOOTH);
						imageIcon = new ImageIcon(newimg);
					}
					iconMap.put(iconName, imageIcon);
				}
        	}
        }

        return imageIcon;
    }
}
