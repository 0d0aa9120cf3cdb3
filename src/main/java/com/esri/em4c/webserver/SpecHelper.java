/*
 * Reads, replaces and resolves report specifications in Cognos, opening a fresh connection on each
 * call with the given passport and dispatcher URL.
 */
package com.esri.em4c.webserver;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.esri.em4c.cognos.impl.CSHandler;
import com.esri.em4c.cognos.impl.ContentManagerService;
import com.esri.em4c.webserver.util.Mylog;

import java.io.IOException;

import javax.xml.rpc.ServiceException;

public class SpecHelper {

	public static String getReportSpec(String campassport, String dispatchURL, String searchPath) throws IOException, ServiceException {
		return new ContentManagerService(campassport, dispatchURL).service.getSpecification(searchPath);
	}

	public static void updateReportSpec(String campassport, String dispatchURL, String searchPath, String reportSpec) throws IOException, ServiceException {
		// Sends the whole specification text, replacing everything the report held before.
		new ContentManagerService(campassport, dispatchURL).service.setSpecification(searchPath, reportSpec);
	}

	/**
	 * The search path of the report that the report view at searchPath is based on; null when it can't be had.
	 */
	public static String getBaseReportPath(String searchPath, String campassport, String dispatchURL) {
		try {
			BaseClass[] views = CSHandler.getObjects(searchPath, new ContentManagerService(campassport, dispatchURL));
			// Only the first match counts; an empty result throws ArrayIndexOutOfBoundsException,
			// which the catch turns into null like any Cognos failure.
			return views[0].getBase().getValue();
		} catch (Exception e) {
			Mylog.getLogger().error("getBaseReportPath(" + searchPath + ")", e);
			return null;
		}
	}
}
