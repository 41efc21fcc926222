package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;

import java.util.Iterator;
import java.util.List;

/**
 * Collection of AspectRules
 */
public class AspectRules implements Iterable<AspectRule> {

	private final List<AspectRule> aspectRules;

	/**
	 * Holds the caller's list as given, so later changes to that list are seen here.
	 */
	private AspectRules(List<AspectRule> aspectRules) {
		this.aspectRules = aspectRules;
	}

	public static AspectRules of(List<AspectRule> aspectRules) {
		return new AspectRules(aspectRules);
	}

	public List<AspectRule> getAspectRules() {
		return aspectRules;
	}

	/**
	 * Get the aspect rule matching the specified name
	 *
	 * @param ruleName the name of the rule
	 * @return the rule or null if not found
	 */
	public AspectRule get(String ruleName) {
		// Linear scan in list order. With duplicate names the first rule wins, and every rule
		// reached needs a non-null name.
		for (AspectRule rule : aspectRules) {
			if (rule.getRuleName().equals(ruleName)) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Get the number of rules in the collection
	 */
	public int size() {
		return this.aspectRules.size();
	}

	@Override
	public Iterator<AspectRule> iterator() {
		return aspectRules.iterator();
	}
}
