/*
 * Reads a report's prompt parameters from Cognos, either all of them or only the required ones,
 * with null standing for any failure.
 */
package com.esri.em4c.webserver;

import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.esri.em4c.cognos.impl.ContentManagerService;
import com.esri.em4c.webserver.util.Mylog;

import java.util.ArrayList;

public class DrillThrough {

	/**
	 * All the parameters of the report; null when Cognos cannot answer.
	 */
	public static BaseParameter[] getReportAllParameters(String searchPath, String campassport, String dispatchURL) {
		try {
			return new ContentManagerService(campassport, dispatchURL).service.getParameters(searchPath);
		} catch (Exception e) {
			Mylog.getLogger().error("getReportAllParameters(" + searchPath + ")", e);
			return null;
		}
	}

	/**
	 * The required parameters of the report; null when Cognos cannot answer.
	 */
	public static BaseParameter[] getReportNeccessaryParameters(String searchPath, String campassport, String dispatchURL) {
		BaseParameter[] params = getReportAllParameters(searchPath, campassport, dispatchURL);
		if (params == null) {
			return null;
		}
		ArrayList<BaseParameter> required = new ArrayList<BaseParameter>();
		// Keeps the order Cognos gave; with pRegion required and pYear optional, the result holds
		// only pRegion.
		for (BaseParameter param : params) {
			if (param.isRequired()) {
				required.add(param);
			}
		}
		return required.toArray(new BaseParameter[0]);
	}
}
