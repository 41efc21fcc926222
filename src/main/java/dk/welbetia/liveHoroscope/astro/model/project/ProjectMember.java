package dk.welbetia.liveHoroscope.astro.model.project;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;

import java.awt.Color;
import java.util.Objects;

/**
 * A horoscope of a project (the project horoscope or a member horoscope) with its colour and
 * whether it is shown. Changed through the ProjectModel only.
 */
public class ProjectMember {

	private final RadixData radixData;
	private Color color;
	private boolean show;

	ProjectMember(RadixData radixData, Color color) {
		// A new horoscope is always shown, and its colour must not be null.
		this.radixData = Objects.requireNonNull(radixData, "radixData");
		this.color = Objects.requireNonNull(color, "color");
		this.show = true;
	}

	public RadixData getRadixData() {
		return radixData;
	}

	public String getName() {
		return radixData.getName();
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Package-private, so changes go through ProjectModel, which notifies the listeners.
	 */
	void setColor(Color color) {
		this.color = Objects.requireNonNull(color, "color");
	}

	public boolean isShow() {
		return show;
	}

	void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public String toString() {
		return String.format("ProjectMember[%s]", getName());
	}
}
