/*
 * Checks that a document reports each new content from setContent to its listeners and skips
 * setContentIfModified when the new content equals the old. It also checks that a listener hears
 * nothing once removed.
 */
package dk.welbetia.liveHoroscope.gui.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DocumentTest {

	@Test
	void changesReachTheListenersAndUnchangedContentDoesNot() {
		Document<String> doc = Document.of("a");
		List<String> seen = new ArrayList<>();
		DocumentListener<String> listener = d -> seen.add(d.getContent());
		doc.addDocumentListener(listener);

		doc.setContent("b");
		doc.setContentIfModified("b"); // equal content: the linked charts must not be told again
		doc.setContentIfModified("c");
		doc.removeDocumentListener(listener);
		doc.setContent("d");

		// seen gets b from setContent, nothing from the repeated b, c from the modified call, and
		// no d, as the listener was removed before it.
		assertEquals(List.of("b", "c"), seen);
		assertEquals("d", doc.getContent());
	}
}
