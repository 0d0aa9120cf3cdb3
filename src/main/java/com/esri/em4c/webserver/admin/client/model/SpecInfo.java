/*
 * Immutable key/value pair for one EM4C spec; ReportSpecInjector builds a fresh one each time, so
 * later map edits don't change it.
 */
package com.esri.em4c.webserver.admin.client.model;

public class SpecInfo {

	private String key;
	private String value;

	public SpecInfo(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
