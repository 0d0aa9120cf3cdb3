package com.esri.em4c.webserver.params;

/**
 * What is known of a report run that an EM4C security token stands for.
 */
public class ReportContext {

	public String campassport;
	public String reportSpec;

	public String getReportSpecAsString() {
		return reportSpec;
	}
}
