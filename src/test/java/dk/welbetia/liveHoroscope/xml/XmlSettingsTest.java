/*
 * Writes small settings files into a temporary folder and reads each one through
 * XmlSettings.open(...).applyTo(...). One test checks that unknown names and values that cannot be
 * parsed are skipped while valid entries still apply. The other checks that the orbis level in the
 * file narrows the static OrbisSettings orbs, and resets that level afterwards.
 */
package dk.welbetia.liveHoroscope.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisLevel;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;

/** The settings file: what the program does not know is skipped when it is read; the orbis level it sets. */
class XmlSettingsTest {

	@TempDir
	Path dir;

	@Test
	void unknownPropertiesAndIllegalValuesAreSkipped() throws Exception {
		File file = dir.resolve("settings.xml").toFile();
		// The file holds one unknown name, one non-integer value for an integer property, and one
		// valid boolean.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings version=\"1.0\">\n"
				+ "<property name=\"old.setting\" value=\"1\"/>\n"
				+ "<property name=\"screen.scaleFactor\" value=\"x2\"/>\n"
				+ "<property name=\"radix.showHouse\" value=\"false\"/>\n</settings>\n");
		SettingsDocument read = new SettingsDocument();
		// The default is read before the file is applied, so the test can check that 'x2' leaves
		// it unchanged.
		int scaleFactor = read.getIntProperty("screen.scaleFactor");
		XmlSettings.open(file).applyTo(read);
		assertEquals(scaleFactor, read.getIntProperty("screen.scaleFactor"));
		// The valid entry comes after the two bad ones, so this also checks that reading goes on
		// after a skipped entry.
		assertEquals(false, read.getBoolProperty("radix.showHouse"));
	}

	@Test
	void narrowOrbisLevelNarrowsTheQuintileAndSeptileOrbsToo() throws Exception {
		File file = dir.resolve("settings.xml").toFile();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings version=\"1.0\">\n"
				+ "<property name=\"orbis.level\" value=\"Smal\"/>\n</settings>\n");
		for (AspectKind kind : Arrays.asList(AspectKind.QUINTILE, AspectKind.SEPTILE)) {
			// The wide orb is read before the file is applied; this relies on the level being
			// WIDE, which the finally block below restores after each pass.
			double wide = OrbisSettings.minimumOrbis(Planet.SUN, Planet.MOON, kind);
			try {
				XmlSettings.open(file).applyTo(new SettingsDocument());
				assertTrue(OrbisSettings.minimumOrbis(Planet.SUN, Planet.MOON, kind) < wide, kind.name());
			} finally {
				// The orbis level is static, so it is set back to WIDE for the next kind in the
				// loop and for any later test.
				OrbisSettings.setOrbisLevel(OrbisLevel.WIDE);
			}
		}
	}
}
