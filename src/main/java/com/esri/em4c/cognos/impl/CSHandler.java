package com.esri.em4c.cognos.impl;

import com.cognos.developer.schemas.bibus._3.BaseClass;

import java.rmi.RemoteException;

public class CSHandler {

	/**
	 * The objects at the search path; throws when Cognos refuses the call (an expired passport).
	 */
	public static BaseClass[] getObjects(String searchPath, ContentManagerService cms) throws RemoteException {
		// DAOWrapper takes an empty array to mean that no such data source exists.
		return cms.service.query(searchPath);
	}
}
