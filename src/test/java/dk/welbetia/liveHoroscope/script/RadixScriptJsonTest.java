/*
 * Writes the soul radix script to a JSON file in a temporary folder and reads it back, checking
 * that house system, ayanamsa, aspect system and both planet lists survive.
 */
package dk.welbetia.liveHoroscope.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadixScriptJsonTest {

	@Test
	void scriptWrittenAndReadBack(@TempDir Path dir) throws Exception {
		File file = dir.resolve("soul.json").toFile();
		// The script that writeJson returns is the reference, so the comparison is with what was
		// written.
		RadixScript written = RadixScript.soulRadix().writeJson(file);
		RadixScript read = RadixScript.readJson(file);
		assertEquals(written.getHouseSystem(), read.getHouseSystem());
		assertEquals(written.getAyanamsa(), read.getAyanamsa());
		assertEquals(written.getAspectSystem(), read.getAspectSystem());
		assertEquals(written.getDisplayPlanets(), read.getDisplayPlanets());
		assertEquals(written.getAnalysisPlanets(), read.getAnalysisPlanets());
	}
}
