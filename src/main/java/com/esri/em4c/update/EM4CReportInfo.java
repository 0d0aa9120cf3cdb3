/*
 * Carries a report's identifier and its EM4C status from the update service to the REST layer.
 */
package com.esri.em4c.update;

public class EM4CReportInfo {

	public enum STATUS {
		NotEMReport, NotConfigured, Configured, Upgraded, NotUpgraded
	}

	private String identifier;
	/**
	 * Null until setStatus is called; the constant names are what the JSON answers show, such as
	 * Configured.
	 */
	private STATUS status;

	public EM4CReportInfo(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public STATUS getStatus() {
		return status;
	}

	public void setStatus(STATUS status) {
		this.status = status;
	}
}
