package dk.welbetia.liveHoroscope.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.settings.description.PropertyDescription;
import dk.welbetia.liveHoroscope.gui.settings.description.PropertyRegister;

/** The settings file: every registered property written and read back into a new settings document. */
class XmlSettingsTest {

	@TempDir
	Path dir;

	@Test
	void settingsWrittenAndReadBack() throws Exception {
		SettingsDocument saved = new SettingsDocument();
		saved.setStringProperty("radix.houseSystem", HouseSystem.KOCH.name);
		saved.setStringProperty("radix.ayanamsa", Ayanamsa.LAHIRI.name);
		saved.setIntProperty("screen.scaleFactor", 3);
		saved.setBoolProperty("input.showTextField", true);
		saved.setBoolProperty("radix.showPluto", false);
		File file = dir.resolve("LiveHoroscope/settings.xml").toFile();
		XmlSettings.of(saved).save(file);
		String xml = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<settings version=\"1.0\">"), xml);
		assertTrue(xml.contains("<property name=\"radix.houseSystem\" value=\"Koch\"/>"), xml);

		SettingsDocument read = new SettingsDocument();
		XmlSettings.open(file).applyTo(read);
		for (PropertyDescription d : PropertyRegister.getInstance().getPropertyDescriptions()) {
			switch (d.propertyType) {
			case BOOLEAN: assertEquals(saved.getBoolProperty(d.propertyName), read.getBoolProperty(d.propertyName), d.propertyName); break;
			case INTEGER: assertEquals(saved.getIntProperty(d.propertyName), read.getIntProperty(d.propertyName), d.propertyName); break;
			case STRING: assertEquals(saved.getStringProperty(d.propertyName), read.getStringProperty(d.propertyName), d.propertyName); break;
			}
		}
		// the settings the program reads
		assertEquals(HouseSystem.KOCH, read.get().radixSettings.houseSystem);
		assertEquals(Ayanamsa.LAHIRI, read.get().radixSettings.ayanamsa);
		assertEquals(3, read.get().screenSettings.scaleFactor);
		assertTrue(read.get().inputSettings.showTextField);
	}

	@Test
	void unknownPropertiesAndIllegalValuesAreSkipped() throws Exception {
		File file = dir.resolve("settings.xml").toFile();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings version=\"1.0\">\n"
				+ "<property name=\"old.setting\" value=\"1\"/>\n"
				+ "<property name=\"screen.scaleFactor\" value=\"x2\"/>\n"
				+ "<property name=\"radix.showHouse\" value=\"false\"/>\n</settings>\n");
		SettingsDocument read = new SettingsDocument();
		int scaleFactor = read.getIntProperty("screen.scaleFactor");
		XmlSettings.open(file).applyTo(read);
		assertEquals(scaleFactor, read.getIntProperty("screen.scaleFactor"));
		assertEquals(false, read.getBoolProperty("radix.showHouse"));
	}
}
