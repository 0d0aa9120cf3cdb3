/*
 * Opens a connection to the Cognos dispatcher for one CAM passport; callers then use the public
 * service field directly for queries and specifications.
 */
package com.esri.em4c.cognos.impl;

import com.cognos.developer.schemas.bibus._3.CognosServer;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.commons.lang.StringUtils;

/**
 * The Cognos content manager service, reached through the dispatcher with the user's CAM passport.
 */
public class ContentManagerService {

	public static final String DEFAULT_DISPATCH_URL = "http://localhost:9300/p2pd/servlet/dispatch";

	public CognosServer service;

	/**
	 * A null, empty or whitespace-only dispatchURL falls back to the local default, and a
	 * malformed URL throws MalformedURLException before any connection is tried.
	 */
	public ContentManagerService(String campassport, String dispatchURL) throws MalformedURLException, ServiceException {
		if (StringUtils.isBlank(dispatchURL)) {
			dispatchURL = DEFAULT_DISPATCH_URL;
		}
		service = CognosServer.connect(new URL(dispatchURL), campassport);
	}
}
