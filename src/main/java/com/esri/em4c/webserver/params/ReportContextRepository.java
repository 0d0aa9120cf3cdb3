package com.esri.em4c.webserver.params;

import com.esri.em4c.webserver.EM4CWebException;

import java.util.Hashtable;

/**
 * Report contexts by EM4C security token, kept in memory.
 */
public class ReportContextRepository {

	/**
	 * Hashtable methods are synchronized, so concurrent lookups need no more locking.
	 */
	private static Hashtable<String, ReportContext> contexts = new Hashtable<String, ReportContext>();

	/**
	 * The report context of the token; null when there is none.
	 */
	public static ReportContext get(String token) throws EM4CWebException {
		// A null token throws NullPointerException, as Hashtable does.
		return contexts.get(token);
	}
}
