package com.esri.em4c.webserver.data;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.esri.em4c.cognos.impl.CSHandler;
import com.esri.em4c.cognos.impl.ContentManagerService;
import com.esri.em4c.webserver.EM4CWebException;

import java.rmi.RemoteException;

/**
 * Finds EM4C data sources of the kind that web.xml's DataSourceType names.
 */
public class DAOWrapper {

	/** Data sources kept in Cognos: the data source named X is the report named X. */
	public static final String COGNOS_REPORT = "CognosReport";

	private ContentManagerService cms;

	public DAOWrapper(String daoType, ContentManagerService cms) throws EM4CWebException {
		// Only CognosReport is accepted; any other value, null included, fails here.
		if (!COGNOS_REPORT.equals(daoType)) {
			throw new EM4CWebException("Unknown DataSourceType: " + daoType);
		}
		this.cms = cms;
	}

	/**
	 * The data source of that name; null when there is none.
	 */
	public EM4CDataSource getDataSource(String dsName) throws EM4CWebException {
		try {
			BaseClass[] reports = CSHandler.getObjects("/content//report[@name='" + dsName + "']", cms);
			if (reports.length == 0) {
				return null;
			}
			EM4CDataSource ds = new EM4CDataSource();
			// When several reports under /content share the name, the first match is used.
			ds.reportPath = reports[0].getSearchPath().getValue();
			return ds;
		} catch (RemoteException e) {
			throw new EM4CWebException("Data source " + dsName + " could not be read", e);
		}
	}
}
