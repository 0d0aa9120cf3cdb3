package com.esri.em4c.webserver.rest.em4cspec.resources;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * A report's spec map with the time it was cached and the CAM passport that loaded it; the older
 * compares first.
 */
public class StampedCachedSpec implements Comparable<StampedCachedSpec> {

	private final HashMap<String, String> map;
	private final String campassport;
	/**
	 * nanoTime only orders stamps within one JVM; it is not a wall-clock time.
	 */
	private final long stamp = System.nanoTime();

	public StampedCachedSpec(HashMap<String, String> map, String campassport) {
		this.map = map;
		this.campassport = campassport;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	/** Whether this spec was loaded with the given passport, and so may be served to its holder. */
	public boolean isFor(String campassport) {
		// A null passport matches only a null one.
		return StringUtils.equals(this.campassport, campassport);
	}

	public int compareTo(StampedCachedSpec other) {
		// Equal stamps compare as 0 even when the specs differ, so a sorted set would keep only
		// one of them.
		return Long.compare(stamp, other.stamp);
	}
}
