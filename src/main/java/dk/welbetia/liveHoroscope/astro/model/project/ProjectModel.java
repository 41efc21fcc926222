package dk.welbetia.liveHoroscope.astro.model.project;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Model of a project: an optional project horoscope (the base) and a list of member horoscopes.
 * Listeners are told of every change.
 */
public class ProjectModel {

	/** Colour of the project horoscope */
	public static final Color BASE_COLOR = Color.BLACK;

	/** Colours given to new members (the first one not in use) */
	private static final Color[] MEMBER_COLORS = {
			new Color(191, 0, 0),
			new Color(0, 0, 191),
			new Color(0, 127, 0),
			new Color(191, 0, 191),
			new Color(223, 127, 0),
			new Color(0, 159, 159),
			new Color(127, 63, 0),
			new Color(95, 95, 95)
	};

	private ProjectMember base;
	private final List<ProjectMember> members = new ArrayList<>();
	private final List<Consumer<ProjectModel>> listeners = new ArrayList<>();

	public ProjectModel() {
	}

	/** The project horoscope, if any */
	public Optional<ProjectMember> getBase() {
		return Optional.ofNullable(base);
	}

	/**
	 * Set the project horoscope.
	 * @param radixData radix data of the project horoscope or null to remove it
	 */
	public void setProjectRadixData(RadixData radixData) {
		if (radixData == null) {
			base = null;
		} else {
			// A new member object each time, so replacing the base resets its show flag to true.
			// Listeners are told even when a missing base is removed.
			base = new ProjectMember(radixData, BASE_COLOR);
		}
		fireChanged();
	}

	public void setShowBase(boolean show) {
		// No event when there is no base or the flag would not change.
		if (base != null && base.isShow() != show) {
			base.setShow(show);
			fireChanged();
		}
	}

	public int memberCount() {
		return members.size();
	}

	public ProjectMember getMember(int index) {
		return members.get(index);
	}

	/** Add a member horoscope with the first free member colour */
	public void addMemberRadixData(RadixData radixData) {
		// Null radix data throws in ProjectMember before the list is changed, so no event fires.
		members.add(new ProjectMember(radixData, nextMemberColor()));
		fireChanged();
	}

	public void removeMember(int index) {
		// An index out of range throws from the list before any listener is told.
		members.remove(index);
		fireChanged();
	}

	public void setColorMember(int index, Color color) {
		members.get(index).setColor(color);
		// Fires even when the colour is unchanged, unlike setShowMember.
		fireChanged();
	}

	public void setShowMember(int index, boolean show) {
		ProjectMember member = members.get(index);
		if (member.isShow() != show) {
			member.setShow(show);
			fireChanged();
		}
	}

	/** Perform action for each member horoscope (in index order) */
	public void forEach(Consumer<ProjectMember> action) {
		members.forEach(action);
	}

	public void addListener(Consumer<ProjectModel> listener) {
		listeners.add(listener);
	}

	public void removeListener(Consumer<ProjectModel> listener) {
		listeners.remove(listener);
	}

	private void fireChanged() {
		// The copy lets a listener add or remove listeners while being notified without a
		// ConcurrentModificationException.
		new ArrayList<>(listeners).forEach(l -> l.accept(this));
	}

	private Color nextMemberColor() {
		for (Color color : MEMBER_COLORS) {
			// Colours are compared with equals, so a member given an equal Color by setColorMember
			// also blocks that colour.
			if (members.stream().noneMatch(m -> m.getColor().equals(color))) {
				return color;
			}
		}
		// Every listed colour is in use, so colours repeat by member count, e.g. with 8 members
		// the ninth gets the first colour again.
		return MEMBER_COLORS[members.size() % MEMBER_COLORS.length];
	}

	@Override
	public String toString() {
		return String.format("ProjectModel[base=%s, members=%s]", base, members);
	}
}
