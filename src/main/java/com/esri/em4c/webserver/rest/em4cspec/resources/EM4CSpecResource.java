/*
 * Serves JAX-RS endpoints under /configInfo/ that read, write, list and remove keyed specification
 * entries stored in a report's specification. Other endpoints list report parameter names, map a
 * data-source name to its report path, probe whether a passport still has a live session, and find
 * or rewrite outdated map specs. Most endpoints get a ReportSpecInjector from getReportInjector,
 * which tries the search path first and then the data source's report path. They encode the result
 * as UTF-8 bytes and gzip any body over 1024 bytes. The static payloadCache keeps loaded spec maps
 * stamped with the passport they were loaded for: getReportSpec takes an entry out on a hit and
 * stores one after a fresh load, while the write endpoints drop the entry before loading.
 */
package com.esri.em4c.webserver.rest.em4cspec.resources;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.esri.em4c.cognos.impl.CSHandler;
import com.esri.em4c.cognos.impl.ContentManagerService;
import com.esri.em4c.update.EM4CReportInfo;
import com.esri.em4c.update.EM4CReportInfo.STATUS;
import com.esri.em4c.update.rest.EM4CObjectResources;
import com.esri.em4c.webserver.DrillThrough;
import com.esri.em4c.webserver.EM4CWebException;
import com.esri.em4c.webserver.Publish;
import com.esri.em4c.webserver.ReportSpecInjector;
import com.esri.em4c.webserver.SpecHelper;
import com.esri.em4c.webserver.admin.client.model.SpecInfo;
import com.esri.em4c.webserver.data.DAOWrapper;
import com.esri.em4c.webserver.data.EM4CDataSource;
import com.esri.em4c.webserver.params.ReportContext;
import com.esri.em4c.webserver.params.ReportContextRepository;
import com.esri.em4c.webserver.util.CamPassportUtil;
import com.esri.em4c.webserver.util.GzipUtil;
import com.esri.em4c.webserver.util.HtmlUtils;
import com.esri.em4c.webserver.util.Mylog;
import com.esri.em4c.webserver.util.XmlUtils;
import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletContext;
import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.rpc.ServiceException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.util.JSONStringer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Jersey serves every request with this one instance, and the class has no instance fields, so the
 * only state shared between requests is the static payloadCache.
 */
@Singleton
@Path("/configInfo/")
public class EM4CSpecResource {
	
	public static final String QUERY_STR_SEARCHPATH = "searchPath";
	public static final String QUERY_STR_CAMPASSPORT = "campassport";
	public static final String QUERY_STR_DISPATCH_URL = "dispatchURL";
	public static final String QUERY_STR_DS_NAME = "dsName";
	public static final String QUERY_STR_VIP_SEC_TOKEN = "em4cToken";
	/**
	 * Top-level key of the object built by getJSONString, which getAll and removeAll return.
	 */
	public static final String GETALL_JSON_ARRAY_KEY = "specifications";
	/**
	 * Top-level key of the object returned by getAllKeys.
	 */
	public static final String GETKEYS_JSON_ARRAY_KEY = "keys";
	
	public static final String debug_campassport = "<CAM_PASSPORT>";
	public static final String debug_reportSearchPath = 
		"/content/package[@name='GO Sales and Retailers']/folder[@name='Column']/report[@name='QuadColumn']";
	
	/**
	 * Capacity used when the cache-size init parameter is missing or unparsable; with 0, size() <
	 * 0 is never true, so removeOldestFromCacheIfNecessary evicts one entry before each insert and
	 * the cache holds at most one map.
	 */
	public static final int DEFAULT_CACHE_SIZE = 0;
	/**
	 * Keyed by the decoded search path or, when that is blank, by the data-source name; each value
	 * pairs a spec map with the passport it was loaded for, and Hashtable synchronizes each single
	 * call.
	 */
	public static Hashtable<String, StampedCachedSpec> payloadCache = new Hashtable<String, StampedCachedSpec>();

	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("test")
	public String getHelpMessage() {
		// Fixed text lets a client confirm the REST application is deployed without contacting the
		// content manager.
		String message = "EM4C Spec Retrieval Rest Application up and Running. Local ";

		return message;
	}

	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("getRequiredParameters")
	public Response getRequiredParameters(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@Context ServletContext context) {
		// The dispatcher URL comes from the SDKURI servlet init parameter and is needed by every
		// content-manager call.
		String dispatchURL = getDispatcherString(context);
		// return an empty array if either parameter is missing
		JSONArray arr = new JSONArray();
		// If either value is missing the response is the empty JSON array [] rather than an error.
		if ((campassport!=null)&(searchPath!=null)) {
			// The search path may arrive HTML-encoded and must be decoded before it is used as a
			// content-manager path.
			searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
			// Only the parameters the report requires are listed, and only their names go out,
			// e.g. two required parameters give ["p1","p2"].
			BaseParameter[] params = DrillThrough.getReportNeccessaryParameters(searchPath, campassport, dispatchURL);
			// A null result is treated the same as a report with no parameters.
			if( params != null){
				for (BaseParameter param : params) {
					arr.add(param.getName());
				}
			}
		}
		Response resp = null;
		Response.ResponseBuilder builder = null;
		builder = Response.ok();
		// Labels the body as UTF-8 JSON to match the bytes encoded below, unlike the text/plain
		// that @Produces declares.
		builder.header("Content-Type", "application/json; charset=utf-8");
		
		String rs = arr.toString();
		byte[] resultBytes;
		// Every Java platform must support UTF-8, so the fallback to the platform default charset
		// is reached only if this call fails anyway.
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		builder.entity(resultBytes);
			
		resp = builder.build();
		return resp;
	}
	
	
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("getParameters")
	public Response getParameters(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@Context ServletContext context) {
		String dispatchURL = getDispatcherString(context);
		// return an empty array if either parameter is missing
		JSONArray arr = new JSONArray();
		if ((campassport!=null)&(searchPath!=null)) {
			searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
			// Same flow as getRequiredParameters, but asks for all of the report's parameters
			// rather than only the required ones.
			BaseParameter[] params = DrillThrough.getReportAllParameters(searchPath, campassport, dispatchURL);
			if( params != null){
				for (BaseParameter param : params) {
					arr.add(param.getName());
				}
			}
		}
		Response resp = null;
		Response.ResponseBuilder builder = null;
		builder = Response.ok();
		builder.header("Content-Type", "application/json; charset=utf-8");
		
		String rs = arr.toString();
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		builder.entity(resultBytes);
			
		resp = builder.build();
		return resp;
	}
	
	@GET
	@Path("getAll")
	public Response getReportSpecs(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@QueryParam(QUERY_STR_DS_NAME) String dsName, 
			@Context ServletContext context) {
		// Decoded before getReportInjector uses it; a null path is passed through to the
		// data-source fallback.
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath); 
		
		// Throws NotFoundException (404) when neither the search path nor the data source's report
		// path can be loaded.
		ReportSpecInjector rsi = getReportInjector(context, campassport, searchPath, dsName);
		SpecInfo[] specs = new SpecInfo[0]; //if not found dont load anything
		try {
			specs = rsi.getAll();
		} catch (Exception e) {
			Mylog.getLogger().debug("searchPath="+searchPath);
			Mylog.getLogger().debug("getReportSpecs error:", e);
			throw new NotFoundException("Report Parameters are not valid!");
		}
		
		Response resp = null;
		Response.ResponseBuilder builder = null;
		builder = Response.ok();
		
		
		String rs = getJSONString(specs);
		builder.header("Content-Type","application/json; charset=utf-8");
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		// Bodies over 1024 bytes are gzip-compressed and marked with Content-Encoding so the
		// client inflates them, e.g. 3000 bytes of JSON go out compressed while 800 bytes go out
		// as is.
		if (resultBytes.length > 1024) {
			builder.header("Content-Encoding","gzip");
			byte[] data = GzipUtil.gzipDataByte(resultBytes);
			builder.entity(data);
		} else{
			builder.entity(resultBytes);
		}
			
		resp = builder.build();
		return resp;
	}
	
	@GET
	@Path("getReportSearchPath")
	public Response getReportSearchPath(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport,	
			@QueryParam(QUERY_STR_DS_NAME) String dsName, 
			@Context ServletContext context) {
		
		Response resp = null;
		Response.ResponseBuilder builder = null;
		builder = Response.ok();
		
		// Resolves the name through the data-source DAO; null means the name is unknown or one of
		// the logged lookup failures occurred, and either case becomes a 404 below.
		String rs = getSearchPathFromDSName(dsName, context, campassport, getDispatcherString(context));
		if (rs == null) {
			throw new NotFoundException(dsName + " does not exist!");
		}
		// The body is the bare report search path as UTF-8 text, not JSON.
		builder.header("Content-Type","text/plain; charset=utf-8");
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		builder.entity(resultBytes);
			
		resp = builder.build();
		return resp;
	}
	
	@GET
	@Path("authenticated")
	public Response getAuthenticationStatus(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, @Context ServletContext context) {
		// isAuthenticated either returns "valid" or throws NotFoundException, so this body is
		// always "valid" and an expired session reaches the client as a 404.
		String rs = isAuthenticated(campassport, context);
		
		Response resp = null;
		Response.ResponseBuilder builder = null;
		builder = Response.ok();
		builder.type(MediaType.TEXT_PLAIN);
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		builder.entity(resultBytes);
			
		resp = builder.build();
		return resp;
	}
	/**
	 * The purpose of this method is to quickly determine if a user is still authenticated or not
	 * @param campassport
	 * @param context
	 * @return returns "valid"; throws NotFoundException if the session has expired
	 */
	public String isAuthenticated(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, @Context ServletContext context){
		String rs = "invalid";
		try {
			// The passport is stripped of its cookie wrapping before the content-manager service
			// is built with it.
			campassport = CamPassportUtil.cleanC10CamFromCookie(campassport);
			String dispatchURL = getDispatcherString(context);
			ContentManagerService cms = new ContentManagerService(campassport, dispatchURL);
			// A cheap object lookup used as a probe: it only succeeds with a live session, and any
			// exception it throws is read as an expired session.
			CSHandler.getObjects("~", cms);
			rs = "valid";
		} catch (Exception e) {
			Mylog.getLogger().debug("authenticated.q invalid authentication", e);
			// The cause is logged at debug level only; the client sees a fixed message.
			throw new NotFoundException("Cognos Session has expired");
		}
		return rs;
	}
	
	private String getSearchPathFromDSName(String dsName, ServletContext context, 
			String campassport, String dispatchURL) {
		String retVal = null;
		try {
			// Decodes the name as UTF-8 URL form, e.g. "Sales+East" or "Sales%20East" becomes
			// "Sales East".
			dsName = URLDecoder.decode(dsName, "UTF-8");
			ContentManagerService cms = new ContentManagerService(campassport,dispatchURL);
			// The DataSourceType init parameter selects which DAO backend DAOWrapper uses to look
			// up the data source.
			String daoType = context.getInitParameter("DataSourceType");
			DAOWrapper dao = new DAOWrapper(daoType, cms);
			EM4CDataSource ds = dao.getDataSource(dsName);
			// An unknown name yields no data source, and the method returns null.
			if (ds != null) {
				retVal = ds.reportPath;
			}
		} catch (UnsupportedEncodingException e) {
			Mylog.getLogger().error("", e);
		} catch (MalformedURLException e) {
			Mylog.getLogger().error("", e);
		} catch (ServiceException e) {
			Mylog.getLogger().error("", e);
		} catch (EM4CWebException e) {
			Mylog.getLogger().error("", e);
		}
		return retVal;
	}
	
	
	@GET
	@Path("getAllKeys")
	public Response getReportSpecKeys(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@QueryParam(QUERY_STR_DS_NAME) String dsName, 
			@Context ServletContext context) {
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
		ReportSpecInjector rsi = getReportInjector(context, campassport, searchPath, dsName);
		
		// getReportInjector has already thrown 404 if the report could not be loaded, so keys is
		// read from a loaded injector.
		String[] keys = rsi.getKeys();
		
		// Builds {"keys":[...]} in the injector's key order, e.g. keys a and b give
		// {"keys":["a","b"]}.
		JSONStringer jss = new JSONStringer();
		jss.object();
		jss.key(GETKEYS_JSON_ARRAY_KEY);
		jss.array();
		for (int i=0; i<keys.length; i++) {
			String key = keys[i];
			jss.value(key);
		}
		jss.endArray();
		jss.endObject();

		Response resp = null;
		Response.ResponseBuilder builder = null;
		builder = Response.ok();
		builder.header("Content-Type","application/json; charset=utf-8");
		
		String rs = jss.toString();
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		
		if (resultBytes.length > 1024) {
			builder.header("Content-Encoding","gzip");
			byte[] data = GzipUtil.gzipDataByte(resultBytes);
			builder.entity(data);
		} else{
			builder.entity(resultBytes);
		}
			
		resp = builder.build();
		return resp;
	}

	@GET
	@Path("removeAll")
	public Response removeReportSpecs(@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@QueryParam(QUERY_STR_DS_NAME) String dsName, 
			@Context ServletContext context) {
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
		// Cached maps under both names are dropped so a later get cannot serve entries that this
		// request removes.
		if (dsName != null) {
			payloadCache.remove(dsName);
		}
		if (searchPath != null) {
			payloadCache.remove(searchPath);
		}
		ReportSpecInjector rsi = getReportInjector(context, campassport, searchPath, dsName);

		// Clears the entries in the injector's memory; the stored report changes only when
		// saveSpecsIntoReportSpec runs.
		rsi.removeAll(); //remove everything

		SpecInfo[] specs = rsi.getAll(); //yes the getAll will have nothing.
		rsi.saveSpecsIntoReportSpec(); // lets keep it consistent and remove it from the report spec

		Response resp = null;
		Response.ResponseBuilder builder = null;
		
		builder = Response.ok();
		
		// The body reports the state after removal, normally {"specifications":[]}.
		String rs = getJSONString(specs);
		builder.header("Content-Type","application/json; charset=utf-8");
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}

		if (resultBytes.length > 1024) {
			builder.header("Content-Encoding","gzip");
			byte[] data = GzipUtil.gzipDataByte(resultBytes);
			builder.entity(data);
		} else{
			builder.entity(resultBytes);
		}

		resp = builder.build();
		return resp;
	}


	/**
	 * Appends to the caller's open JSON array one {mapSpec, mapId} object for each prefixed key
	 * whose value lacks "version" or "map". It returns true only when no such entry and no parse
	 * error was found. The caller must open the array before the call and close it afterwards.
	 */
	private boolean getOldEsriMapSpecs(Document doc, String searchPath, String mapPrefix, JSONStringer json) {
		// Starts true and is set to false by any outdated spec, unparsable spec or load failure.
		boolean upgraded = true;
		try {
			// Builds the injector from the already-parsed document, so the report spec is not
			// fetched a second time.
			ReportSpecInjector rsinj = new ReportSpecInjector(doc);
			String[] mapkeys = rsinj.getKeys();
			for (int i = 0; i < mapkeys.length; i++) {
				if (mapkeys[i].startsWith(mapPrefix)) {
					// Keys containing either of these two markers share the map prefix but are not
					// map specs, so they are skipped.
					if (mapkeys[i].indexOf("_PluginQueryInfoStr6256h145")>=0 || 
						mapkeys[i].indexOf("_QuickFilterEnabledStr50203h21")>=0) continue;
					SpecInfo si = rsinj.get(mapkeys[i]);
					String mapSpec = si.getValue();
					try {
						// A value that parses to a JSON array fails this cast and is handled like
						// invalid JSON by the catch below.
						JSONObject parsedJson = (JSONObject) JSONSerializer.toJSON(mapSpec);
						if (!parsedJson.containsKey("version") || !parsedJson.containsKey("map")) {
							upgraded = false;
							json.object().key("mapSpec").value(mapSpec).key("mapId").value(mapkeys[i]).endObject();
						}
					} catch (Exception ex) {
						Mylog.getLogger().error(searchPath + ":" + mapkeys[i] + " has invalid map spec:" + mapSpec);
						upgraded = false;
					}
				}
			}
		} catch (Exception ex) {
			// Failure to build the injector or read its keys marks the whole report as not
			// upgraded.
			Mylog.getLogger().error(searchPath, ex);
			upgraded = false;
		}
		return upgraded;
	}

	@POST
	@Path("updateEsriMapSpecs")
	public Response updateEsriMapSpecs(
			@FormParam("searchPath") String searchPath, 
			@FormParam("campassport") String campassport, 
			@FormParam("mapSpecs") String value, 
			@Context ServletContext context,
			@CookieParam(value = "cam_passport") String campassportFromCookie) {

		// NOTE: we need to clean-up if the string is literally "null" / "undefined" ...

		if ("null".equals(campassport) || "undefined".equals(campassport)) {
			campassport = "";
		}
		if ("null".equals(searchPath) || "undefined".equals(searchPath)) {
			searchPath = "";
		}
		if ("null".equals(campassportFromCookie) || "undefined".equals(campassportFromCookie)) {
			campassportFromCookie = "";
		}

		Response resp = null;
		Response.ResponseBuilder builder = null;

		try {
			// The form passport wins; the cookie passport is used only when the form value is
			// blank.
			if (StringUtils.isBlank(campassport) && StringUtils.isNotBlank(campassportFromCookie)) {
				campassport = CamPassportUtil.cleanC10CamFromCookie(campassportFromCookie);
			}
			searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
			// After decoding, the value must be a JSON array of objects with "mapId" and
			// optionally "upgradedMapSpec".
			value = HtmlUtils.decodeHtmlInputValue(value);
			String dispatcherURL = context.getInitParameter("SDKURI");
			ReportSpecInjector rsinj = new ReportSpecInjector(campassport, dispatcherURL, searchPath);
			// The report's existing keys act as a whitelist for the mapIds in the request.
			String[] mapkeys = rsinj.getKeys();
			// A value that is not a JSON array fails this cast, and the request ends with a 500.
			JSONArray parsedJson = (JSONArray) JSONSerializer.toJSON(value);
			for (int i=0; i<parsedJson.size(); i++) {
				// A missing mapId throws, and nothing is saved because the single save runs only
				// after the loop.
				String mapId = ((JSONObject)parsedJson.get(i)).getString("mapId");
				String mapSpec = "";
				// An entry without upgradedMapSpec keeps the empty string and is skipped by the
				// length check below.
				if (((JSONObject)parsedJson.get(i)).containsKey("upgradedMapSpec")) {
					mapSpec = ((JSONObject)parsedJson.get(i)).getString("upgradedMapSpec");
				}
				// Only keys already in the report are updated, e.g. in
				// [{"mapId":"m1","upgradedMapSpec":"{...}"},{"mapId":"zz"}] m1 is set if it exists
				// and zz is ignored.
				if (ArrayUtils.contains(mapkeys, mapId) && mapSpec.length()>0) {
					// parse first so that invalid JSON is rejected
					JSONSerializer.toJSON(mapSpec);
					rsinj.set(mapId, mapSpec);
				}
			}
			// All accepted updates are written in one save, after every entry has been checked.
			rsinj.saveSpecsIntoReportSpec();
			// Drops the cached map under this search path so the next get reloads the saved spec.
			payloadCache.remove(searchPath);
			builder = Response.ok();
			builder.type(MediaType.TEXT_PLAIN);
			builder.entity("upgraded");
		} catch (Exception ex) {
			// Any failure gives a 500 whose plain-text body is the exception class and message.
			Mylog.getLogger().error("updateEsriMapSpecs:", ex);
			builder = Response.serverError();
			builder.type(MediaType.TEXT_PLAIN);
			builder.entity(ex.getClass() + ": " + ex.getMessage());
		}

		resp = builder.build();
		return resp;
	}

	@GET
	@Path("searchOldEsriMapSpecs")
	public Response searchOldEsriMapSpecs(
			@QueryParam("searchPath") String searchPath,
			@QueryParam("campassport") String campassport, 
			@QueryParam("mapPrefix") String mapPrefix,
			@Context ServletContext context,
			@CookieParam(value = "cam_passport") String campassportFromCookie) {

		if ("null".equals(campassport) || "undefined".equals(campassport)) {
			campassport = "";
		}
		if ("null".equals(searchPath) || "undefined".equals(searchPath)) {
			searchPath = "";
		}
		if ("null".equals(campassportFromCookie) || "undefined".equals(campassportFromCookie)) {
			campassportFromCookie = "";
		}

		// Same passport resolution as updateEsriMapSpecs: the cookie is used only when the query
		// value is blank.
		if (StringUtils.isBlank(campassport) && StringUtils.isNotBlank(campassportFromCookie)) {
			campassport = CamPassportUtil.cleanC10CamFromCookie(campassportFromCookie);
		}
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
		String dispatcherURL = context.getInitParameter("SDKURI");

		// The MapPrefix init parameter supplies the prefix when the request gives none.
		if (StringUtils.isBlank(mapPrefix)) {
			mapPrefix = context.getInitParameter("MapPrefix");
		}

		Response resp = null;
		Response.ResponseBuilder builder = null;

		try {
			JSONStringer json = new JSONStringer();
			json.array();
			// Lists the objects below searchPath; each is checked for map elements, and only
			// configured ones are reported.
			BaseClass[] objs = EM4CObjectResources.getDescendants(searchPath, campassport, dispatcherURL);
			for (int i=0; i<objs.length; i++) {
				BaseClass obj = objs[i];
				String name = obj.getDefaultName().getValue();
				String type = obj.getObjectClass().getValue().getValue();
				String path = obj.getSearchPath().getValue();
				EM4CReportInfo report = new EM4CReportInfo(path);
				// Starts as NotEMReport, and stays so when the spec cannot be loaded or has no
				// prefixed elements.
				report.setStatus(STATUS.NotEMReport);
				Document doc = null;
				try {
					// A spec that cannot be fetched or parsed is logged, and the object stays
					// NotEMReport and is left out.
					String specxml = SpecHelper.getReportSpec(campassport, dispatcherURL, path);
					doc = XmlUtils.toDocument(specxml);
					// String.valueOf turns a null prefix into "null", and toXPathLiteral quotes it
					// so an apostrophe cannot break the expression, e.g. Map becomes 'Map'.
					String prefixLiteral = toXPathLiteral(String.valueOf(mapPrefix));
					// local-name() matches table, block and image elements in any namespace whose
					// name attribute starts with the prefix.
					List<Element> list = doc.selectNodes("//*[(local-name()='table' and starts-with(@name, "+prefixLiteral+")) or"
							+ " (local-name()='block' and starts-with(@name, "+prefixLiteral+")) or"
							+ " (local-name()='image' and starts-with(@name, "+prefixLiteral+"))]");
					// Any match makes the report NotConfigured, and at least one table or block
					// upgrades it to Configured; a report with only prefixed images stays
					// NotConfigured and is left out.
					if (list!=null && list.size()>0) {
						report.setStatus(STATUS.NotConfigured);
						for (Element ele:list) {
							if (!ele.getName().equals("table") && !ele.getName().equals("block")) continue;
							report.setStatus(STATUS.Configured);
							break;
						}
					}
				} catch (Exception ex){
					Mylog.getLogger().error(ex);
				}
				// Configured reports always have a parsed doc, so getOldEsriMapSpecs below works
				// on a loaded document.
				if (report.getStatus() == STATUS.Configured) {
					json.object();
					json.key("id").value(obj.getStoreID().getValue().getValue());
					json.key("name").value(name);
					json.key("type").value(type);
					json.key("identifier").value(report.getIdentifier());
					// The oldMaps array is opened here, filled by getOldEsriMapSpecs and closed
					// right after, e.g.
					// {"id":..,"name":..,"type":..,"identifier":..,"oldMaps":[...],"status":..}.
					json.key("oldMaps").array();
					boolean upgraded = getOldEsriMapSpecs(doc, path, mapPrefix, json);
					json.endArray();
					// The status is Upgraded only when getOldEsriMapSpecs found no outdated or
					// unparsable map spec.
					if (upgraded) {
						json.key("status").value(STATUS.Upgraded);
					} else {
						json.key("status").value(STATUS.NotUpgraded);
					}
					json.endObject();
				}
			}
			json.endArray();
			builder = Response.ok();
			builder.type(MediaType.APPLICATION_JSON);
			builder.entity(json.toString());
		} catch (Exception ex) {
			// A failure outside the per-report try, such as listing descendants, discards the
			// partial JSON and returns a 500.
			Mylog.getLogger().error("searchOldEsriMapSpecs:", ex);
			builder = Response.serverError();
			builder.type(MediaType.TEXT_PLAIN);
			builder.entity(ex.getClass() + ": " + ex.getMessage());
		}

		resp = builder.build();
		return resp;
	}

	@GET
	@Path("getOldEsriMapSpecs1")
	public Response getOldEsriMapSpecs1(
			@QueryParam("campassport") String campassport, 
			@QueryParam("searchPath") String searchPath, 
			@QueryParam("mapPrefix") String mapPrefix,
			@Context ServletContext context,
			@CookieParam(value = "cam_passport") String campassportFromCookie) {

		Response resp = null;
		Response.ResponseBuilder builder = null;

		// The array is opened before the try; on failure the builder is replaced with a 500, so
		// the unfinished stringer is never sent.
		JSONStringer jss = new JSONStringer();
		jss.array();
		
		// NOTE: need to clean-up if literally "null"/"undefined"
		if ("null".equals(campassport) || "undefined".equals(campassport)) {
			campassport = "";
		}
		if ("null".equals(searchPath) || "undefined".equals(searchPath)) {
			searchPath = "";
		}
		if ("null".equals(campassportFromCookie) || "undefined".equals(campassportFromCookie)) {
			campassportFromCookie = "";
		}

		try {
			if (StringUtils.isBlank(campassport) && StringUtils.isNotBlank(campassportFromCookie)) {
				campassport = CamPassportUtil.cleanC10CamFromCookie(campassportFromCookie);
			}
			searchPath = HtmlUtils.decodeHtmlInputValue(searchPath);
			String dispatcherURL = context.getInitParameter("SDKURI");
			ReportSpecInjector rsinj = new ReportSpecInjector(campassport, dispatcherURL, searchPath);
			
			// If both the request and the init parameter give no prefix, mapPrefix stays null,
			// startsWith(null) throws, and the response is a 500.
			if (StringUtils.isBlank(mapPrefix)) {
				mapPrefix = context.getInitParameter("MapPrefix");
			}
			
			String[] mapkeys = rsinj.getKeys();
			for (int i = 0; i < mapkeys.length; i++) {
				if (mapkeys[i].startsWith(mapPrefix)) {
					// Same two marker substrings as in getOldEsriMapSpecs, skipped for the same
					// reason.
					if (mapkeys[i].indexOf("_PluginQueryInfoStr6256h145")>=0 || 
						mapkeys[i].indexOf("_QuickFilterEnabledStr50203h21")>=0) continue;
					SpecInfo si = rsinj.get(mapkeys[i]);
					String mapSpec = si.getValue();
					try {
						JSONObject parsedJson = (JSONObject) JSONSerializer.toJSON(mapSpec);
						// optString gives "" for a missing version and optJSONObject gives null
						// for a missing or non-object map, so only an exact "3.10" with a map
						// object takes the short form.
						if ("3.10".equals(parsedJson.optString("version")) && (parsedJson.optJSONObject("map")!=null)) {
							 // Specs already at this version are reported by id only, without
							 // their body.
							 jss.object().key("version").value("3.10").key("mapId").value(mapkeys[i]).endObject();
						} else {
							// Any other parseable spec is returned in full so the client can
							// upgrade it.
							jss.object().key("mapSpec").value(mapSpec).key("mapId").value(mapkeys[i]).endObject();
						}
					} catch (Exception ex) {
						// Unparsable specs are logged and left out of the array.
						Mylog.getLogger().error(searchPath + ": " + mapkeys[i] + " has invalid map spec:" + mapSpec);
					}
				}
			}
			jss.endArray();
			builder = Response.ok();
			String rs = jss.toString();
			builder.header("Content-Type","application/json; charset=utf-8");
			byte[] resultBytes;
			try {
				resultBytes = rs.getBytes("utf-8");
			} catch (Exception ex) {
				resultBytes = rs.getBytes();
			}

			if (resultBytes.length > 1024) {
				builder.header("Content-Encoding","gzip");
				byte[] data = GzipUtil.gzipDataByte(resultBytes);
				builder.entity(data);
			} else{
				builder.entity(resultBytes);
			}
		} catch (Exception ex) {
			Mylog.getLogger().error("getEsriMapSpecs("+searchPath+")", ex);
			builder = Response.serverError();
			builder.type(MediaType.TEXT_PLAIN);
			builder.entity(ex.getClass() + ": " + ex.getMessage());
		}

		resp = builder.build();
		return resp;
	}
	

	@GET
	@Path("{SpecKey}/get")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getReportSpec(
			@PathParam("SpecKey") String key, 
			@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@QueryParam(QUERY_STR_DS_NAME) String dsName,
			@QueryParam(QUERY_STR_VIP_SEC_TOKEN) String em4cSecurityToken,
			@Context ServletContext context,
			@CookieParam(value = "cam_passport") String campassportFromCookie) {
		
		// NOTE: need to clean-up if literally "null"/"undefined"
		if ("null".equals(campassport) || "undefined".equals(campassport)) {
			campassport = "";
		}
		if ("null".equals(searchPath) || "undefined".equals(searchPath)) {
			searchPath = "";
		}
		if ("null".equals(dsName) || "undefined".equals(dsName)) {
			dsName = "";
		}
		if ("null".equals(em4cSecurityToken) || "undefined".equals(em4cSecurityToken)) {
			em4cSecurityToken = "";
		}
		if ("null".equals(campassportFromCookie) || "undefined".equals(campassportFromCookie)) {
			campassportFromCookie = "";
		}
		
		// Both the path and the key may arrive HTML-encoded and are decoded before any cache or
		// spec lookup.
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath); 
		key = HtmlUtils.decodeHtmlInputValue(key);
		
		ReportSpecInjector rsi = null;
		// Starts empty; it is replaced by the map from the cache, the ReportContext or the freshly
		// loaded injector.
		HashMap<String, String> map = new HashMap<String, String>();
		String reportSpec = null;
		
		// if not cookie or campassport parameter doesn't work, and
		// its truly a drill-through ... then look-up by the EM4C
		// security token ... try to retrieve the camPassport
		
		if (StringUtils.isBlank(campassport)) {
			if (StringUtils.isNotBlank(campassportFromCookie)) {
				campassport = CamPassportUtil.cleanC10CamFromCookie(campassportFromCookie);
				Mylog.getLogger().debug("setting cam passport from cookie");
			}
			// The token lookup runs only when neither the query nor the cookie gave a passport; a
			// null context leaves the passport blank and loading continues with it.
			if (StringUtils.isBlank(campassport)) {
				if (StringUtils.isNotBlank(em4cSecurityToken)) {
					try {
						// FIXME: another option is to look-up EM4CDataSource
						ReportContext reportContext = ReportContextRepository.get(em4cSecurityToken);
						if (reportContext != null) {
							campassport = reportContext.campassport;
							Mylog.getLogger().debug("setting cam passport from cache");
						}
					} catch (EM4CWebException e) {
						Mylog.getLogger().error("Error retrieving from cache", e);
					}
				}
			}
		}
		
		
		
		//Check to see if this is loading a dataSource that was just recently loaded	
		// by viewer rptspec project to be loaded in Report Studio
		if((StringUtils.isBlank(searchPath) && StringUtils.isBlank(dsName) && StringUtils.isNotBlank(em4cSecurityToken)))
		{
			  // Requests that carry only a token take the spec from the ReportContext; this branch
			  // neither reads nor fills payloadCache.
			  try{
			  	// if running from Report Studio, retrieve report spec from cache
			  	//but we don't want to remove it	yet	
			  	Mylog.getLogger().debug(" running from Report Studio ...");
				// A token with no context makes the next line throw NullPointerException, which
				// the catch turns into rsi == null and the general load path below.
				ReportContext reportContext = ReportContextRepository.get(em4cSecurityToken);
				
				reportSpec = reportContext.getReportSpecAsString();
			  	if (StringUtils.isNotBlank(reportSpec)) {
			  		Mylog.getLogger().debug(" retrieved report spec when running from Report Studio ...");
			  		//ReportSpecInjector takes in a reportSpec String
					rsi = new ReportSpecInjector(reportSpec);
					map = rsi.map;
				}
			  } catch (Exception e) {
			  	Mylog.getLogger().error("Error retrieving report spec while running from Report Studio!", e);
			  	rsi = null;
			  } 
		}
		
		else{

			// A hit needs a non-blank path and an entry loaded for the same passport; the hit
			// removes the entry, so each cached load serves one get before the next one reloads.
			if (StringUtils.isNotBlank(searchPath) && payloadCache.containsKey(searchPath) && payloadCache.get(searchPath).isFor(campassport)) {
				StampedCachedSpec cached = payloadCache.remove(searchPath);
				map = cached.getMap();
				rsi = new ReportSpecInjector(map);
				Mylog.getLogger().debug("EM4CSpecResource.getReportSpec: Cached Spec Found for '" + searchPath + "'");
			} else if (StringUtils.isNotBlank(dsName) && payloadCache.containsKey(dsName) && payloadCache.get(dsName).isFor(campassport)) {
				StampedCachedSpec cached = payloadCache.remove(dsName);
				map = cached.getMap();
				rsi = new ReportSpecInjector(map);
				Mylog.getLogger().debug("EM4CSpecResource.getReportSpec: Cached Spec Found for '" + dsName + "'");
			}
		} 
		
		// Reached on a cache miss, a passport mismatch or a failed ReportContext load.
		if (rsi == null) {
			Mylog.getLogger().debug("EM4CSpecResource.getReportSpec: Spec not cached - fetching from report spec for "+searchPath);
			Mylog.getLogger().debug("getReportSpec using cam passport");
			
			String dispatchURL = getDispatcherString(context);
			
			//Passing in a report view path directly to the ReportSpecInjector will cause it to fail
			//If a report path has qualifier, run it past SpecHelper - getBaseReportPath to get the base report path...
			if(StringUtils.indexOf(searchPath, "/reportView[@name=") > 0)
			{
				// The > 0 test needs the view marker after the start of the path; a path that
				// begins with it is passed on unchanged.
				searchPath = SpecHelper.getBaseReportPath(searchPath, campassport,dispatchURL);
			}

			// Throws NotFoundException (404) when neither the path nor the data source can be
			// loaded.
			rsi = getReportInjector(context, campassport, searchPath, dsName);
			
			// NOTE: this doesn't exist if we are running from "Report Studio"
			map = rsi.map;

			// Eviction runs before the insert, so the cache does not grow past its configured size
			// by more than the entry added here.
			removeOldestFromCacheIfNecessary(context);
			// The key is the path when present, else the data-source name, e.g. blank path and
			// dsName "Sales" give key "Sales"; the passport stamp makes isFor reject other
			// sessions.
			payloadCache.put(StringUtils.isNotBlank(searchPath) ? searchPath : dsName, new StampedCachedSpec(map, campassport));
		}
		
		Mylog.getLogger().debug("EM4CSpecResource.getReportSpec: Loading ["+searchPath +"] into Cache");

		String retVal = null;
		// This reserved key returns a generated config document instead of a stored value, but
		// only when a security token was given; without one it is looked up like any other key.
		if (key.equals("CONFIG1337") && StringUtils.isNotBlank(em4cSecurityToken)) {
			String configDocument = null;
			try {
				// Builds the config document from the injector's current spec document; any of the
				// caught failures leaves configDocument null, so the ordinary key lookup runs
				// instead.
				configDocument = new String(
					Publish.createVIPConfigDoc(
						context, rsi.getCurrentSpecDocument(), searchPath, false)
							.asXML().getBytes(), "UTF-8");
			} catch (DocumentException e) {
				Mylog.getLogger().error("", e);
			} catch (EM4CWebException e) {
				Mylog.getLogger().error("", e);
			} catch (UnsupportedEncodingException e) {
				Mylog.getLogger().error("", e);
			} catch (IOException e) {
				Mylog.getLogger().error("", e);
			}
			if (configDocument != null) {
				retVal = configDocument;
			}
		}
		
		// An unknown key becomes a 404 naming the key.
		if (retVal == null) {
			SpecInfo spec = rsi.get(key);
			if (spec == null) {
				throw new NotFoundException(key + " does not exist!");
			}
			retVal = spec.getValue();
		}
		
		Response resp = null;
		Response.ResponseBuilder builder = null;

		builder = Response.ok();
		builder.header("Content-Type","text/plain; charset=utf-8");
		byte[] resultBytes;
		try {
			resultBytes = retVal.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = retVal.getBytes();
		}

		// The same 1024-byte gzip threshold as the other spec endpoints.
		if (resultBytes.length > 1024) {
			builder.header("Content-Encoding","gzip");
			byte[] data = GzipUtil.gzipDataByte(resultBytes);
			builder.entity(data);
		} else{
			builder.entity(resultBytes);
		}

		resp = builder.build();
		return resp;
	}
	
	
	@POST
	@Path("{SpecKey}/set")
	@Produces(MediaType.TEXT_PLAIN)
	public Response setReportSpec(
			@PathParam("SpecKey") String key, 
			@FormParam("SpecValue") String value, 
			@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@QueryParam(QUERY_STR_DS_NAME) String dsName,
			@Context ServletContext context) {
		key = HtmlUtils.decodeHtmlInputValue(key);
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath); 

		// Both cached maps are dropped before loading, so the injector reads the stored spec and
		// later gets cannot see the map from before this write.
		if (dsName != null && dsName != ""){
			payloadCache.remove(dsName);
		}
		if (searchPath != null && searchPath != ""){
			payloadCache.remove(searchPath);
		}

		ReportSpecInjector rsi = getReportInjector(context, campassport, searchPath, dsName);
		
		String retVal = "";
		// The response body is the value of the SpecInfo that set returns, or empty text when it
		// returns null.
		SpecInfo spec = rsi.set(key, value);
		if (spec != null) {
			retVal = spec.getValue();
		}
		// The change is persisted only by this save; set alone changes only the injector's memory.
		rsi.saveSpecsIntoReportSpec();

		Response resp = null;
		Response.ResponseBuilder builder = null;

		builder = Response.ok();
		builder.header("Content-Type","text/plain; charset=utf-8");
		byte[] resultBytes;
		try {
			resultBytes = retVal.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = retVal.getBytes();
		}

		if (resultBytes.length > 1024) {
			builder.header("Content-Encoding","gzip");
			byte[] data = GzipUtil.gzipDataByte(resultBytes);
			builder.entity(data);
		} else{
			builder.entity(resultBytes);
		}

		resp = builder.build();
		return resp;
	}


	@GET
	@Path("{SpecKey}/rem")
	
	@Produces(MediaType.TEXT_PLAIN)
	public Response remReportSpec(
			@PathParam("SpecKey") String key, 
			@QueryParam(QUERY_STR_CAMPASSPORT) String campassport, 
			@QueryParam(QUERY_STR_SEARCHPATH) String searchPath, 
			@QueryParam(QUERY_STR_DS_NAME) String dsName,
			@Context ServletContext context) {
		key = HtmlUtils.decodeHtmlInputValue(key);
		searchPath = HtmlUtils.decodeHtmlInputValue(searchPath); 
		
		// Cached maps are dropped for the same reason as in setReportSpec.
		if (dsName != null) {
			payloadCache.remove(dsName);
		}
		if (searchPath != null) {
			payloadCache.remove(searchPath);
		}

	
		ReportSpecInjector rsi = getReportInjector(context, campassport, searchPath, dsName);
		// The save runs before the missing-key check, so a request for an absent key still
		// rewrites the spec before responding 404.
		SpecInfo spec = rsi.remove(key);
		rsi.saveSpecsIntoReportSpec();
		
		if (spec == null) {
			throw new NotFoundException(key + " does not exist!");
		}

		Response resp = null;
		Response.ResponseBuilder builder = null;

		builder = Response.ok();
		builder.header("Content-Type","text/plain; charset=utf-8");
		// The body is the value of the removed entry.
		String rs = spec.getValue();
		byte[] resultBytes;
		try {
			resultBytes = rs.getBytes("utf-8");
		} catch (Exception ex) {
			resultBytes = rs.getBytes();
		}
		
		if (resultBytes.length > 1024) {
			builder.header("Content-Encoding","gzip");
			byte[] data = GzipUtil.gzipDataByte(resultBytes);
			builder.entity(data);
		} else{
			builder.entity(resultBytes);
		}
		
		resp = builder.build();
		return resp;
	}
	
	private int getCacheSize(ServletContext context) {
		int cacheSize = DEFAULT_CACHE_SIZE;
		try {
			// A missing parameter makes trim() throw, and it falls back to the default just as a
			// non-numeric value does; " 5 " parses to 5.
			String param = context.getInitParameter("VantageSpecificationResourceCacheSize");
			cacheSize = Integer.parseInt(param.trim());
		} catch (Exception e) {
			cacheSize = DEFAULT_CACHE_SIZE;
		} 
		return cacheSize;
	}
	
	private void removeOldestFromCacheIfNecessary(ServletContext context) {
		// Below capacity nothing is evicted, e.g. capacity 5 with 4 entries returns here, and with
		// 5 entries one is removed.
		if (payloadCache.size() < getCacheSize(context)) {
			Mylog.getLogger().debug("EM4CSpecResource.removeOldestFromCacheIfNecessary: Cache not full");
			return;
		} 
		
		// The empty string marks that no key has been picked yet; the first key seeds the search.
		String oldestDSN = "";
		StampedCachedSpec oldestSpec = null;
		StampedCachedSpec specCursor = null;
		
		for (String key : payloadCache.keySet()) {
			if (oldestDSN == "") {
				oldestDSN = key;
				oldestSpec = payloadCache.get(oldestDSN);
				continue;
			}
			specCursor =  payloadCache.get(key);
			// Replaces the candidate whenever it compares greater than the cursor, so the loop
			// ends on the entry that StampedCachedSpec's compareTo ranks lowest.
			if (oldestSpec.compareTo(specCursor) > 0) {
				oldestDSN = key;
				oldestSpec = specCursor;
			}
		}
		
		Mylog.getLogger().debug("EM4CSpecResource.removeOldestFromCacheIfNecessary: removing "+ oldestDSN + " to make space in cache");
		// On an empty cache the loop leaves the key empty and this removal finds nothing.
		payloadCache.remove(oldestDSN);
		
	}
	
	private String getJSONString(SpecInfo[] specs) {
		JSONStringer jss = new JSONStringer();
		jss.object();
		jss.key(GETALL_JSON_ARRAY_KEY);
		jss.array();
		for (int i=0; i<specs.length; i++) {
			SpecInfo spec = specs[i];
			// Each spec becomes its own one-member object, e.g. two specs give
			// {"specifications":[{"k1":"v1"},{"k2":"v2"}]}.
			jss.object().key(spec.getKey()).value(spec.getValue()).endObject();
		}
		jss.endArray();
		jss.endObject();
		return jss.toString();
	}
	
	/**
	 * Quotes a value as an XPath 1.0 string literal, which has no escape syntax: Map gives 'Map'
	 * and O'Neil gives "O'Neil".
	 */
	private static String toXPathLiteral(String value) {
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		// With both quote kinds present, it splits on apostrophes and rejoins the parts with a
		// quoted apostrophe, e.g. a'b"c gives concat('a', "'", 'b"c').
		StringBuilder sb = new StringBuilder("concat(");
		// The limit -1 keeps trailing empty parts, so a value ending in an apostrophe keeps it:
		// a'" gives concat('a', "'", '"').
		String[] parts = value.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		sb.append(')');
		return sb.toString();
	}
	
	private String getDispatcherString(ServletContext context) {
		// Returns null when the servlet context does not define SDKURI.
		return context.getInitParameter("SDKURI");
		
	}
	
	private ReportSpecInjector getReportInjector (ServletContext context, String campassport, String searchPath, String dsName)throws NotFoundException {
		String dispatchURL = getDispatcherString(context);
		ReportSpecInjector rsi = null;
		// The search path is tried first when one is present.
		if(searchPath != null && searchPath != "")
		{
			try {
				rsi = new ReportSpecInjector(campassport, dispatchURL, searchPath);
			} catch (Exception e) {
				// A failed load by path is logged at debug level only and falls through to the
				// data-source lookup.
				Mylog.getLogger().debug("",e);
			}
		}
		
		// fall back to the report path of the named data source
		if(rsi==null)
		{
			try {
				// Uses the report path registered for the data source; an unknown name yields null
				// here.
				String reportSP =getSearchPathFromDSName(dsName, context,campassport, dispatchURL);
				rsi = new ReportSpecInjector(campassport, dispatchURL, reportSP);
			} catch (Exception e) {
				// Any failure here, including an unknown data-source name, becomes a 404 with a
				// fixed message.
				throw new NotFoundException("Report Parameters are not valid!");
			}
		}
		return rsi;
	}
}
