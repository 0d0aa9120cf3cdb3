package com.esri.em4c.webserver.data;

/**
 * An EM4C data source: the report that holds its data.
 */
public class EM4CDataSource {

	/**
	 * A full search path, as DAOWrapper takes it from the first matching report.
	 */
	public String reportPath;
}
