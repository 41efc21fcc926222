/*
 * Lets the user choose a time zone in one of three forms, each on its own tab: a named region, a
 * fixed UTC offset, or local mean time at a longitude. Each setter loads its panel, selects its
 * tab and records which kind is current. Each panel's action listener records its kind, marks the
 * choice as confirmed and hides the window. showDialog blocks until that happens and returns
 * whether a panel confirmed; getAstroZoneId then builds the result from whichever kind was
 * recorded last.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.gui.panel.LmtZonePanel;
import dk.welbetia.liveHoroscope.gui.panel.OffsetZonePanel;
import dk.welbetia.liveHoroscope.gui.panel.RegionZonePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.time.ZoneId;
import java.time.ZoneOffset;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class AstroZoneDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JTabbedPane tabbedPane;
	private RegionZonePanel regionZonePanel;
	private LmtZonePanel lmtZonePanel;
	private OffsetZonePanel offsetZonePanel;
	private boolean okClicked = false;
	/**
	 * Set by the last setter called or the last panel to fire its action; getAstroZoneId
	 * dispatches on it. It stays null until one of these runs.
	 */
	private AstroZoneKind selectedZone;

	public AstroZoneDialog() {
		setLayout(new BorderLayout());
		setModalityType(DEFAULT_MODALITY_TYPE);
		setTitle("Tidszone");

		regionZonePanel = new RegionZonePanel();
		lmtZonePanel = new LmtZonePanel();
		offsetZonePanel = new OffsetZonePanel();

		tabbedPane = new JTabbedPane();
		tabbedPane.add("Region", regionZonePanel);
		tabbedPane.add("Offset", offsetZonePanel);
		tabbedPane.add("LMT", lmtZonePanel);
		add(tabbedPane,BorderLayout.CENTER);
		pack();

		regionZonePanel.addActionListener(e -> {
			okClicked = true;
			selectedZone = AstroZoneKind.REGION_ZONE;
			setVisible(false);
		});

		lmtZonePanel.addActionListener(e -> {
			okClicked = true;
			selectedZone = AstroZoneKind.LMT_ZONE;
			setVisible(false);
		});

		offsetZonePanel.addActionListener(e -> {
			okClicked = true;
			selectedZone = AstroZoneKind.OFFSET_ZONE;
			setVisible(false);
		});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

	public void setRegionZoneId(ZoneId regionZoneId) {
		regionZonePanel.setRegionZoneId(regionZoneId);
		selectedZone = AstroZoneKind.REGION_ZONE;
		// Tab indices follow the insertion order in the constructor: 0 is Region, 1 is Offset and
		// 2 is LMT.
		tabbedPane.setSelectedIndex(0);
	}

	public ZoneId getRegionZoneId() {
		return regionZonePanel.getRegionZoneId();
	}

	public void setLmtLongitude(Longitude longitude) {
		lmtZonePanel.setLmtLongitude(longitude);
		selectedZone = AstroZoneKind.LMT_ZONE;
		tabbedPane.setSelectedIndex(2);
	}

	public Longitude getLmtLongitude() {
		return lmtZonePanel.getLmtLongitude();
	}

	public void setZoneOffset(ZoneOffset zoneOffset) {
		offsetZonePanel.setZoneOffset(zoneOffset);
		selectedZone = AstroZoneKind.OFFSET_ZONE;
		tabbedPane.setSelectedIndex(1);
	}

	public ZoneOffset getZoneOffset() {
		return offsetZonePanel.getZoneOffset();
	}

	/**
	 * The three checks are independent and run in this order. If more than one held, the LMT
	 * setter would run last and decide both the tab and the kind.
	 */
	public void setAstroZoneId(AstroZoneId astroZoneId) {
		if (astroZoneId.isRegionalZone()) {
			setRegionZoneId(astroZoneId.toRegionalZone());
		}
		if (astroZoneId.isOffsetZone()) {
			setZoneOffset(astroZoneId.toZoneOffset());
		}
		if (astroZoneId.isLmtZone()) {
			setLmtLongitude(astroZoneId.toLmtZone().getLongitude());
		}
	}

	public AstroZoneId getAstroZoneId() {
		// Null when neither a setter nor a panel action has chosen a kind yet.
		if (selectedZone == null) {
			return null;
		}
		switch (selectedZone) {
			case REGION_ZONE:	return AstroZoneId.of(getRegionZoneId());
			case LMT_ZONE:		return AstroZoneId.of(getLmtLongitude());
			case OFFSET_ZONE:	return AstroZoneId.of(getZoneOffset());
		}
		return null;
	}

	/**
	 * The flag is cleared first and becomes true only when a panel fires its action. Closing the
	 * window with its frame button hides it and leaves the flag false.
	 */
	public boolean showDialog() {
		okClicked = false;
		setVisible(true);
		return okClicked;
	}

	public static enum AstroZoneKind {
		REGION_ZONE,
		LMT_ZONE,
		OFFSET_ZONE,
	}
}
