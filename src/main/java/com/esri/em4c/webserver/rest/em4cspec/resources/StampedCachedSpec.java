package com.esri.em4c.webserver.rest.em4cspec.resources;

import java.util.HashMap;

/**
 * A report's spec map with the time it was cached; the older compares first.
 */
public class StampedCachedSpec implements Comparable<StampedCachedSpec> {

	private final HashMap<String, String> map;
	private final long stamp = System.nanoTime();

	public StampedCachedSpec(HashMap<String, String> map) {
		this.map = map;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public int compareTo(StampedCachedSpec other) {
		return Long.compare(stamp, other.stamp);
	}
}
