/*
 * Lets the user pick a region time zone with two linked combo boxes: the first lists the part of
 * each zone id before its first "/", the second lists the remainder. populateZoneMapAndModels
 * groups the ids from ZoneIdCountryCodeFinder into one suffix model per prefix, and choosing a
 * prefix swaps that model into the second box. setRegionZoneId and getRegionZoneId convert between
 * a ZoneId and the two selections, and the OK button's listeners tell the caller when to read the
 * result.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.geonames.ZoneIdCountryCodeFinder;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel indeholdende en to-tiers combo box til at vælge planet-verdens
 * regionale zone.
 */
public class RegionZonePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one ready-made suffix model per prefix, shown when that prefix is chosen; filled once
	 * by populateZoneMapAndModels.
	 */
	private final Map<String, ComboBoxModel<String>> zonePrefixModelMap = new HashMap<>();

	private final JComboBox<String> zonePrefixBox = new JComboBox<>();
	private final JComboBox<String> zoneSuffixBox = new JComboBox<>();
	private final JButton okBtn = new JButton("OK");
	
	public RegionZonePanel() {
		super(new BorderLayout());
		
		JPanel zoneIdPanel = createZoneIdPanel();
		add(zoneIdPanel, BorderLayout.CENTER);
		
		JPanel btnPanel = createBtnPanel();
		add(btnPanel, BorderLayout.SOUTH);
		
		// Registered before the prefix model is filled, so the selection made while populating
		// already loads the matching suffix model.
		zonePrefixBox.addItemListener((ev) -> {
			if (ev.getStateChange() == ItemEvent.SELECTED) {
				zonePrefixSelected();
			}
		});
		
		populateZoneMapAndModels();
		zonePrefixBox.setSelectedItem("Europe");
		// Selecting the prefix that is already current fires no SELECTED event, so the suffix
		// model is set directly before the default city is chosen.
		zoneSuffixBox.setModel(zonePrefixModelMap.get("Europe"));
		zoneSuffixBox.setSelectedItem("Copenhagen");
	}

	public void addActionListener(ActionListener l) {
		okBtn.addActionListener(l);
	}
	
	public void removeActionListener(ActionListener l) {
		okBtn.removeActionListener(l);
	}
	
	public void setRegionZoneId(ZoneId regionZoneId) {
		// The limit of 2 keeps deeper ids whole: "America/Argentina/Buenos_Aires" gives prefix
		// "America" and suffix "Argentina/Buenos_Aires". An id without a "/" leaves both
		// selections unchanged.
		String[] ps = regionZoneId.toString().split("/", 2);
		if (ps.length == 2) {
			zonePrefixBox.setSelectedItem(ps[0]);
			zoneSuffixBox.setModel(zonePrefixModelMap.get(ps[0]));
			zoneSuffixBox.setSelectedItem(ps[1]);
		}
	}
	
	public ZoneId getRegionZoneId() {
		String p = zonePrefixBox.getSelectedItem().toString();
		String s = zoneSuffixBox.getSelectedItem().toString();
		return ZoneId.of(p+"/"+s);
	}
	
	private void zonePrefixSelected() {
		String prefix = zonePrefixBox.getSelectedItem().toString();
		zoneSuffixBox.setModel(zonePrefixModelMap.get(prefix));
		// Index 0 always exists, because a prefix only enters the map together with its first
		// suffix.
		zoneSuffixBox.setSelectedIndex(0);
	}
	
	private void populateZoneMapAndModels() {
		// The TreeMap sorts the prefixes alphabetically for the first box, while suffixes keep the
		// order in which the finder supplies them.
		SortedMap<String, List<String>> psMap = new TreeMap<>();
		
		ZoneIdCountryCodeFinder.forEachZoneId((zoneId) -> {
			String[] ps = zoneId.toString().split("/", 2);
			String p = ps[0];
			// Every supplied zone id must contain a "/"; with one element in ps, this index throws
			// ArrayIndexOutOfBoundsException.
			String s = ps[1];
			List<String> l = psMap.get(p);
			if (l == null) {
				l = new ArrayList<>();
				psMap.put(p, l);
			}
			l.add(s);
		});
		
		psMap.forEach((p,sl) -> {
			String[] sa = new String[sl.size()];
			zonePrefixModelMap.put(p, new DefaultComboBoxModel<>(sl.toArray(sa)));
		});
		
		String[] sa = new String[psMap.size()];
		zonePrefixBox.setModel(new DefaultComboBoxModel<>(psMap.keySet().toArray(sa)));
		zonePrefixBox.setSelectedItem("Europe");
	}

	private JPanel createBtnPanel() {
		JPanel panel = new JPanel();
		panel.add(okBtn);
		return panel;
	}
	
	private JPanel createZoneIdPanel() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("Zone Verdensdel: "));
		panel.add(zonePrefixBox);
		panel.add(new JLabel("By: "));
		panel.add(zoneSuffixBox);
		return panel;
	}
}
