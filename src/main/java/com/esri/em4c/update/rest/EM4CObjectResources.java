/*
 * Exposes report status and report upgrade over REST under objects/, hands each request to the
 * update service, and turns the EM4CReportInfo it returns into a small JSON object. getStatus
 * reads query parameters, while upgrade reads the form fields of a POST. Both answer 200 with an
 * identifier and a status.
 */
package com.esri.em4c.update.rest;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.esri.em4c.cognos.impl.CSHandler;
import com.esri.em4c.cognos.impl.ContentManagerService;
import com.esri.em4c.update.EM4CReportInfo;
import com.esri.em4c.update.EM4CUpdateServiceImpl;
import com.esri.em4c.update.IEM4CUpdateService;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.rpc.ServiceException;

import net.sf.json.util.JSONStringer;

import org.apache.commons.lang.StringUtils;

@Path("/objects/")
public class EM4CObjectResources {

	private IEM4CUpdateService updateService = new EM4CUpdateServiceImpl();

	/**
	 * Every object below the search path.
	 */
	public static BaseClass[] getDescendants(String searchPath, String campassport, String dispatcherURL)
			throws IOException, ServiceException {
		return CSHandler.getObjects(searchPath + "//*", new ContentManagerService(campassport, dispatcherURL));
	}

	@GET
	@Path("status")
	public Response getStatus(@QueryParam("campassport") String campassport,
			@QueryParam("searchPath") String searchPath,
			@QueryParam("mapPrefix") String mapPrefix,
			@Context ServletContext context) {
		// A blank mapPrefix in the request yields to the web app's MapPrefix init parameter.
		if (StringUtils.isBlank(mapPrefix)) {
			mapPrefix = context.getInitParameter("MapPrefix");
		}
		return toResponse(updateService.getEM4CReportStatus(campassport, searchPath, mapPrefix));
	}

	@POST
	@Path("upgrade")
	public Response upgrade(@FormParam("campassport") String campassport,
			@FormParam("searchPath") String searchPath,
			@Context ServletContext context) {
		return toResponse(updateService.upgradeEM4CReport(campassport, searchPath, context));
	}

	private Response toResponse(EM4CReportInfo report) {
		JSONStringer json = new JSONStringer();
		// Status is written as its enum name, so a configured report answers
		// {"identifier":...,"status":"Configured"}.
		json.object().key("identifier").value(report.getIdentifier()).key("status").value(report.getStatus()).endObject();
		Response.ResponseBuilder builder = Response.ok();
		builder.type(MediaType.APPLICATION_JSON);
		builder.entity(json.toString());
		return builder.build();
	}
}
