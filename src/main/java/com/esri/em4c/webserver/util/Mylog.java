/*
 * Hands out one shared log4j logger named com.esri.em4c for the whole web app.
 */
package com.esri.em4c.webserver.util;

import org.apache.log4j.Logger;

public class Mylog {

	private static final Logger logger = Logger.getLogger("com.esri.em4c");

	public static Logger getLogger() {
		return logger;
	}
}
