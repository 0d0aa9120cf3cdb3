/*
 * Loads a report specification, reads its EM4C specs into an ordered map, lets callers edit that
 * map, and writes it back. Edits change only the map until saveSpecsIntoReportSpec rewrites the
 * XMLAttributes and sends the whole specification to Cognos. The passport, dispatcher URL and
 * search path used for saving are set only by the first constructor.
 */
package com.esri.em4c.webserver;

import com.esri.em4c.webserver.admin.client.model.SpecInfo;
import com.esri.em4c.webserver.util.Mylog;
import com.esri.em4c.webserver.util.XmlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The EM4C specs of a report: key/value strings kept in the report's specification, one
 * XMLAttribute each (named SPEC_PREFIX + key) under the report's XMLAttributes.
 */
public class ReportSpecInjector {

	public static final String SPEC_PREFIX = "em4cSpec:";
	/**
	 * local-name() matches XMLAttributes whatever namespace the report uses, and only children
	 * whose name starts with the prefix count as specs, so other XMLAttribute entries are left
	 * alone.
	 */
	private static final String SPECS_XPATH = "/*/*[local-name()='XMLAttributes']/*[starts-with(@name, '" + SPEC_PREFIX + "')]";

	/**
	 * A LinkedHashMap keeps keys in insertion order, which getKeys, getAll and the saved XML
	 * follow (set a, then b, and you get a, b); the map constructor replaces it with whatever map
	 * it is given.
	 */
	public HashMap<String, String> map = new LinkedHashMap<String, String>();
	private Document doc;
	private String campassport;
	private String dispatchURL;
	private String searchPath;

	public ReportSpecInjector(String campassport, String dispatchURL, String searchPath) throws IOException, ServiceException, DocumentException {
		// The chained constructors parse the specification and fill the map before the connection
		// details are stored.
		this(SpecHelper.getReportSpec(campassport, dispatchURL, searchPath));
		this.campassport = campassport;
		this.dispatchURL = dispatchURL;
		this.searchPath = searchPath;
	}

	public ReportSpecInjector(String reportSpec) throws DocumentException {
		this(XmlUtils.toDocument(reportSpec));
	}

	@SuppressWarnings("unchecked")
	public ReportSpecInjector(Document doc) {
		this.doc = doc;
		for (Element spec : (List<Element>) doc.selectNodes(SPECS_XPATH)) {
			// Strips the prefix, so an XMLAttribute named em4cSpec:zoom with value 5 becomes key
			// zoom with value 5; a repeated name keeps the later value.
			map.put(spec.attributeValue("name").substring(SPEC_PREFIX.length()), spec.attributeValue("value"));
		}
	}

	public ReportSpecInjector(HashMap<String, String> map) {
		this.map = map;
	}

	public String[] getKeys() {
		return map.keySet().toArray(new String[0]);
	}

	public SpecInfo[] getAll() {
		SpecInfo[] specs = new SpecInfo[map.size()];
		int i = 0;
		for (Map.Entry<String, String> spec : map.entrySet()) {
			specs[i++] = new SpecInfo(spec.getKey(), spec.getValue());
		}
		return specs;
	}

	public SpecInfo get(String key) {
		// containsKey is used instead of a null check, so a key stored with a null value still
		// yields a SpecInfo.
		return map.containsKey(key) ? new SpecInfo(key, map.get(key)) : null;
	}

	public SpecInfo set(String key, String value) {
		map.put(key, value);
		return new SpecInfo(key, value);
	}

	public SpecInfo remove(String key) {
		return map.containsKey(key) ? new SpecInfo(key, map.remove(key)) : null;
	}

	public void removeAll() {
		map.clear();
	}

	/**
	 * Writes the current specs into the report specification and saves the report in Cognos.
	 */
	@SuppressWarnings("unchecked")
	public void saveSpecsIntoReportSpec() {
		Element report = doc.getRootElement();
		Element attributes = report.element("XMLAttributes");
		// A report without XMLAttributes gets one, in the root element's namespace like its
		// siblings.
		if (attributes == null) {
			attributes = report.addElement("XMLAttributes", report.getNamespaceURI());
		}
		// Every old spec element is removed first, so keys taken out of the map disappear from the
		// specification instead of lingering.
		for (Element old : (List<Element>) doc.selectNodes(SPECS_XPATH)) {
			attributes.remove(old);
		}
		for (Map.Entry<String, String> spec : map.entrySet()) {
			attributes.addElement("XMLAttribute", report.getNamespaceURI()).addAttribute("name", SPEC_PREFIX + spec.getKey())
				.addAttribute("output", "no").addAttribute("value", spec.getValue());
		}
		// Cognos failures are logged and rethrown unchecked; the in-memory document already holds
		// the new specs either way.
		try {
			SpecHelper.updateReportSpec(campassport, dispatchURL, searchPath, doc.asXML());
		} catch (Exception e) {
			Mylog.getLogger().error("saveSpecsIntoReportSpec(" + searchPath + ")", e);
			throw new RuntimeException("The report " + searchPath + " could not be saved", e);
		}
	}

	/**
	 * The current specs as an XML document: specifications/spec[@key], the value as text.
	 */
	public Document getCurrentSpecDocument() {
		Document specDoc = DocumentHelper.createDocument();
		Element root = specDoc.addElement("specifications");
		for (Map.Entry<String, String> spec : map.entrySet()) {
			// This specifications/spec[@key] shape is what Publish.createVIPConfigDoc copies into
			// the viewer configuration.
			root.addElement("spec").addAttribute("key", spec.getKey()).setText(spec.getValue());
		}
		return specDoc;
	}
}
