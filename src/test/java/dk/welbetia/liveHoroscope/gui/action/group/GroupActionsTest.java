/*
 * These tests drive the group menu actions of one shared running LiveHoroscope through their Swing
 * dialogs, then check both the group model and the rendered group drawing. A @BeforeAll step
 * writes three radix files into a subfolder of the horoscope directory, and before each test the
 * group is emptied. Each dialog step is started with later, found with dialog, driven inside onEdt
 * and followed by flush before the assertions. Drawing checks count the pixels of one exact colour
 * in an offscreen paint of the group panel.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.dialog;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findAll;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.flush;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.GroupHoroscopePanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.util.GroupDataEntry;
import dk.welbetia.liveHoroscope.gui.util.GroupDataModel;

/** The Gruppe menu: a group of radix data files built, coloured, saved, opened, changed; the group drawing follows. */
class GroupActionsTest {

	/**
	 * Folder holding the three radix files; one test adds it whole, as a folder.
	 */
	private static File dir;
	private static File anna, bo, carl;

	/**
	 * One window is shared by every test, so the group outlives a test; emptyGroup resets it.
	 */
	private static LiveHoroscope gui;

	@BeforeAll
	static void radixFiles() throws Exception {
		gui = gui();
		// The result of mkdirs is not checked, so an existing folder is reused and its files are
		// overwritten.
		dir = new File(gui.getHoroscopeDir(), "gruppetest");
		dir.mkdirs();
		anna = radixFile("Anna", "1958-04-11T06:30:00Z");
		bo = radixFile("Bo", "1975-08-21T04:40:00Z");
		carl = radixFile("Carl", "1990-12-01T18:05:00Z");
	}

	@BeforeEach
	void emptyGroup() throws Exception {
		// The remove-all handler is called directly with a null event, so each test starts with
		// zero members whatever order the tests run in.
		onEdt(() -> gui.getGroupDataPanel().remAllBtnAction(null));
	}

	@Test
	void newGroupEmptiesTheGroupAndShowsTheGroupTab() throws Exception {
		add(anna, bo, carl);
		// The colours are read before the new group is made, so the loop below can check that none
		// of the old members is still painted.
		List<Color> colors = colors();
		onEdt(() -> { // the group tab closed, as Panel > Gruppe leaves it
			gui.getMainTabbedPane().removeTab(MainPanelKind.group);
			gui.getInputTabbedPane().removeTab(InputPanelKind.group);
		});
		perform(NewGroupAction.class);
		assertEquals(0, group().getGroupSize());
		// This only passes if NewGroupAction reopened the tab closed above; pixels also needs that
		// tab to find the group panel.
		assertTrue(gui.getMainTabbedPane().tabExists(MainPanelKind.group));
		for (Color color : colors) {
			assertEquals(0, pixels(color));
		}
	}

	@Test
	void addRadixAddsFilesAndFoldersToTheGroupAndTheDrawing() throws Exception {
		add(bo);
		add(dir); // the folder: Anna and Carl added after Bo, Bo not twice
		// Bo stays first because he was added first; the folder adds only the two files not yet in
		// the group.
		assertEquals(List.of("Bo", "Anna", "Carl"), names());
		// With three members the hues are 0, 1/3 and 2/3, each at saturation and brightness 0.75.
		for (int i = 0; i < 3; i++) {
			Color color = Color.getHSBColor(i / 3f, 0.75f, 0.75f); // members coloured around the colour circle
			assertEquals(color, group().get(i).color);
			// A count above 20 means a visible part of the member has exactly that colour, not a
			// stray pixel.
			assertTrue(pixels(color) > 20, "member " + i + " drawn");
		}
	}

	@Test
	void removeRadixRemovesTheSelectedMember() throws Exception {
		add(anna, bo, carl);
		// The colour is read before removal, because afterwards row 1 holds Carl.
		Color boColor = group().get(1).color;
		select(1);
		perform(GroupRemoveRadixAction.class);
		assertEquals(List.of("Anna", "Carl"), names());
		assertEquals(0, pixels(boColor));
		// Carl has moved up to row 1 and is still drawn in his own colour.
		assertTrue(pixels(group().get(1).color) > 20);
	}

	@Test
	void removeRadixWithNoMemberSelectedOnlyTellsTheUser() throws Exception {
		add(anna, bo, carl);
		// The action is started with later; its message dialog is then found, read and closed from
		// the test.
		later(GroupRemoveRadixAction.class);
		JOptionPane pane = find(dialog(JOptionPane.class), JOptionPane.class);
		assertEquals("Vælg først det horoskop i gruppen, der skal fjernes.", pane.getMessage());
		// The first button in the message pane closes it.
		onEdt(() -> find(pane, AbstractButton.class).doClick());
		assertEquals(List.of("Anna", "Bo", "Carl"), names());
	}

	@Test
	void clearSelectionDrawsTheSelectedMemberInItsColourAgain() throws Exception {
		add(anna, bo, carl);
		Color boColor = group().get(1).color;
		select(1);
		assertEquals(0, pixels(boColor)); // the selected member is drawn in black
		perform(GroupClearSelectionAction.class);
		flush();
		// Clearing leaves no member selected.
		assertNull(group().getSelectedRadix());
		assertTrue(pixels(boColor) > 20);
	}

	@Test
	void setColorGivesTheSelectedMemberTheChosenColour() throws Exception {
		add(anna, bo, carl);
		select(2);
		later(GroupSetColorAction.class);
		Window dialog = dialog(JColorChooser.class);
		Color chosen = new Color(20, 200, 240);
		onEdt(() -> {
			find(dialog, JColorChooser.class).setColor(chosen);
			button(dialog, "OK").doClick();
		});
		flush();
		assertEquals(chosen, group().get(2).color);
		// Choosing a colour marks it as chosen; the open test shows that such a colour is kept
		// when the group is read back.
		assertTrue(group().get(2).selectedColor);
		assertTrue(pixels(chosen) > 20);
	}

	@Test
	void saveAsWritesTheMembersAndColoursToTheGroupFile() throws Exception {
		add(anna, bo, carl);
		File file = new File(gui.getHoroscopeDir(), "venner.groupData");
		// Deleted first, so the lines read below can only come from this save.
		file.delete();
		later(SaveAsGroupDataAction.class);
		Window chooser = dialog(JTextField.class); // the program's own file dialog
		onEdt(() -> {
			// The name is typed without the extension; the file read below shows the action adds
			// ".groupData".
			find(chooser, JTextField.class).setText("venner");
			button(chooser, "OK").doClick();
		});
		flush();
		List<String> lines = Files.readAllLines(file.toPath());
		// One line per member.
		assertEquals(3, lines.size());
		for (int i = 0; i < 3; i++) {
			// Each line is parsed back with the string constructor, so name and colour must
			// survive the round trip; every line is a whole XML document.
			GroupDataEntry entry = new GroupDataEntry(lines.get(i));
			assertEquals(group().get(i).radixData.getName(), entry.radixData.getName());
			assertEquals(group().get(i).color, entry.color);
			assertTrue(lines.get(i).startsWith("<?xml"));
		}
	}

	@Test
	void openReadsTheGroupFileIntoTheGroupAndTheDrawing() throws Exception {
		add(bo); // replaced by the group read
		Color chosen = new Color(240, 20, 200);
		GroupDataEntry a = new GroupDataEntry(radix("Anna", "1958-04-11T06:30:00Z"), chosen);
		// Only Anna's colour is marked as chosen; Carl's blue is not.
		a.selectedColor = true;
		GroupDataEntry c = new GroupDataEntry(radix("Carl", "1990-12-01T18:05:00Z"), Color.BLUE);
		Files.write(new File(gui.getHoroscopeDir(), "familie.groupData").toPath(), List.of(a.saveAsString(), c.saveAsString()));
		later(OpenGroupDataAction.class);
		Window chooser = dialog(JList.class);
		onEdt(() -> {
			JList<?> files = findAll(chooser, JList.class).get(1); // the folders, then the group files
			files.setSelectedValue("familie.groupData", false);
			button(chooser, "OK").doClick();
		});
		flush();
		assertEquals(List.of("Anna", "Carl"), names());
		assertEquals(chosen, group().get(0).color); // a chosen colour is kept
		// Carl's blue is not kept: with two members, row 1 gets hue 1/2, that is 0.5.
		assertEquals(Color.getHSBColor(0.5f, 0.75f, 0.75f), group().get(1).color); // the others coloured anew
		assertTrue(gui.getMainTabbedPane().tabExists(MainPanelKind.group));
		assertTrue(pixels(chosen) > 20);
	}

	// --- helpers ---

	private static File radixFile(String name, String instant) throws Exception {
		// Called from @BeforeAll after dir is set; every file is named after the person, with
		// ".radixData".
		File file = new File(dir, name + ".radixData");
		radix(name, instant).toXml(file);
		return file;
	}

	private static GroupDataModel group() {
		return gui.getGroupDataPanel().getModel();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		group().forEach(e -> names.add(e.radixData.getName()));
		return names;
	}

	private static List<Color> colors() {
		List<Color> colors = new ArrayList<>();
		group().forEach(e -> colors.add(e.color));
		return colors;
	}

	/** Gruppe > Tilføj horoskoper: the files chosen in its file dialog. */
	private static void add(File... files) throws Exception {
		later(GroupAddRadixAction.class);
		Window dialog = dialog(JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			// The chooser opens in the parent of the first file, so all files given must share
			// that folder, and at least one is needed; passing dir itself opens its parent and
			// picks the folder.
			chooser.setCurrentDirectory(files[0].getParentFile()); // the folder the files are chosen in
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
		flush();
	}

	/** A click on a member of the group table. */
	private static void select(int row) throws Exception {
		// Rows count from 0; JTable throws IllegalArgumentException for a row outside the table.
		onEdt(() -> find(gui.getGroupDataPanel(), JTable.class).setRowSelectionInterval(row, row));
		flush();
	}

	/** How many pixels of the group drawing (Panel > Gruppe) have the given colour. */
	private static int pixels(Color color) throws Exception {
		// One-element array, so the lambda run on the event thread can write the count.
		int[] count = new int[1];
		onEdt(() -> {
			JScrollPane pane = (JScrollPane) gui.getMainTabbedPane().getMainPanelByKind(MainPanelKind.group);
			GroupHoroscopePanel panel = (GroupHoroscopePanel) pane.getViewport().getView();
			// The larger of actual and preferred size, so a panel that was never laid out, with
			// size 0, is still painted at its preferred size.
			int w = Math.max(panel.getWidth(), panel.getPreferredSize().width);
			int h = Math.max(panel.getHeight(), panel.getPreferredSize().height);
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			panel.paint(image.createGraphics());
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					// Exact RGB match only: anti-aliased edge pixels of a blended shade are not
					// counted.
					if (image.getRGB(x, y) == color.getRGB()) {
						count[0]++;
					}
				}
			}
		});
		return count[0];
	}
}
