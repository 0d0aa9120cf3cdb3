package com.esri.em4c.update;

import javax.servlet.ServletContext;

/**
 * Tells the state of an EM4C report and upgrades old EM4C reports.
 */
public interface IEM4CUpdateService {

	/**
	 * identifier is a report search path, as the REST resource passes it.
	 */
	EM4CReportInfo getEM4CReportStatus(String campassport, String identifier, String mapPrefix);

	EM4CReportInfo upgradeEM4CReport(String campassport, String identifier, ServletContext context);
}
