package com.esri.em4c.webserver;

public class EM4CReport {

	/** How a map block of a report is drawn: the conditional block case of each mode. */
	public enum Mode {
		DYNAMIC, STATIC, STATIC_INTERNAL
	}
}
