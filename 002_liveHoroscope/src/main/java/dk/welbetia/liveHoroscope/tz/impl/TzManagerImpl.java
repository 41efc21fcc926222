/*
 * Caches compiled zone specifications by zone id, loading each one on first request through the
 * default TzCompiler. It also remembers ids whose compilation threw, so they are never compiled
 * again. isZoneDefined answers through the same lookup but returns false instead of throwing.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TzManagerImpl {
	private static TzManagerImpl defaultTzManager;
	private Map<String, TzZoneSpecification> zoneSpecMap = new TreeMap<>();
	private Set<String> zoneFailed = new HashSet<>();
	
	public static TzManagerImpl getDefaultTzManager() {
		// Created lazily on the first call and shared by all later calls.
		if (defaultTzManager == null) 
			defaultTzManager = new TzManagerImpl();
		return defaultTzManager;
	}
	
	public boolean isZoneDefined(String zoneId) {
		if (zoneSpecMap.containsKey(zoneId))
			return true;
		if (zoneFailed.contains(zoneId))
			return false;
		try {
			getZoneSpecification(zoneId);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public TzZoneSpecification getZoneSpecification(String zoneId) {
		if (zoneFailed.contains(zoneId))
			throw new IllegalArgumentException(String.format("Unable get rules for zone-id %s ", zoneId));
		try {
			if (!zoneSpecMap.containsKey(zoneId)) {
				TzCompiler compiler = TzCompiler.getDefaultCompiler();
				TzZoneSpecification spec = compiler.compile(zoneId);
				zoneSpecMap.put(zoneId, spec);
			}
			return zoneSpecMap.get(zoneId);
		} catch (Exception e) {
			// Marks the id as failed before rethrowing, so every later call fails fast without
			// recompiling.
			zoneFailed.add(zoneId);
			throw new IllegalArgumentException(String.format("Unable get rules for zone-id %s ", zoneId), e);
		}
	}

}
