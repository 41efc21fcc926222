/*
 * Supplies two AspectRule lists through separate accessors: the plain rules and the dashed rules.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;

import java.util.List;

public interface AspectRulesConfig {

	List<AspectRule> getAspectRules();

	List<AspectRule> getDashedAspectRules();

}
