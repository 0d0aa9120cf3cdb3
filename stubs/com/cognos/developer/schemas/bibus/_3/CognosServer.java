package com.cognos.developer.schemas.bibus._3;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the IBM Cognos server and its SDK services (neither is served by any registry; see
 * README). It runs in-process on one XML content store whose elements mirror Cognos search paths
 * (file: system property cognos.contentStore, else stubs/contentstore.xml), read once per JVM;
 * changes stay in memory. A search path is evaluated as an XPath over it; "~" is the account whose
 * passport the caller presented, and an unknown passport fails as an expired session does.
 */
public class CognosServer {

	private static final Pattern PARAMETER = Pattern.compile("\\?(\\w+)\\?");
	private static Document store;
	private final String passport;

	private CognosServer(String passport) {
		this.passport = passport;
	}

	/** Reaches the dispatcher at the URL, which must be on this machine, with the CAM passport. */
	public static CognosServer connect(URL dispatcher, String passport) throws ServiceException {
		String host = dispatcher.getHost();
		if (!host.equals("localhost") && !host.startsWith("127.")) {
			throw new ServiceException("No Cognos dispatcher answers at " + dispatcher);
		}
		return new CognosServer(passport);
	}

	private static synchronized Element root() throws RemoteException {
		if (store == null) {
			try {
				store = new SAXReader().read(new File(System.getProperty("cognos.contentStore", "stubs/contentstore.xml")));
			} catch (DocumentException e) {
				throw new RemoteException("Cannot read the content store", e);
			}
		}
		return store.getRootElement();
	}

	@SuppressWarnings("unchecked")
	private List<Element> find(String searchPath) throws RemoteException {
		Element account = null;
		for (Element a : (List<Element>) root().elements("account")) {
			if (a.attributeValue("passport").equals(passport)) {
				account = a;
			}
		}
		if (account == null) {
			throw new RemoteException("The CAM passport is not valid: the session has expired");
		}
		try {
			if (searchPath.startsWith("~")) {
				return account.selectNodes("." + searchPath.substring(1));
			}
			return root().selectNodes("." + searchPath);
		} catch (RuntimeException e) {
			throw new RemoteException("Invalid search path: " + searchPath, e);
		}
	}

	private Element report(String searchPath) throws RemoteException {
		List<Element> found = find(searchPath);
		if (found.isEmpty()) {
			throw new RemoteException("No object at " + searchPath);
		}
		return found.get(0);
	}

	/** The objects at the search path. */
	public BaseClass[] query(String searchPath) throws RemoteException {
		List<Element> found = find(searchPath);
		BaseClass[] objects = new BaseClass[found.size()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = new BaseClass(found.get(i));
		}
		return objects;
	}

	/** The report's specification XML. */
	public String getSpecification(String searchPath) throws RemoteException {
		return report(searchPath).getText().trim();
	}

	/** Replaces the report's specification XML. */
	public void setSpecification(String searchPath, String specification) throws RemoteException {
		Element report = report(searchPath);
		report.clearContent();
		report.addCDATA(specification);
	}

	/** Each ?name? of the specification, required unless it stands in a filter of use="optional". */
	@SuppressWarnings("unchecked")
	public BaseParameter[] getParameters(String searchPath) throws RemoteException {
		Map<String, Boolean> found = new LinkedHashMap<String, Boolean>();
		try {
			Document spec = DocumentHelper.parseText(getSpecification(searchPath));
			for (Node text : (List<Node>) spec.selectNodes("//text()")) {
				boolean required = text.selectSingleNode("ancestor::*[@use='optional']") == null;
				Matcher m = PARAMETER.matcher(text.getText());
				while (m.find()) {
					found.put(m.group(1), required || Boolean.TRUE.equals(found.get(m.group(1))));
				}
			}
		} catch (DocumentException e) {
			throw new RemoteException("Invalid specification at " + searchPath, e);
		}
		BaseParameter[] params = new BaseParameter[found.size()];
		int i = 0;
		for (Map.Entry<String, Boolean> param : found.entrySet()) {
			params[i++] = new BaseParameter(param.getKey(), param.getValue());
		}
		return params;
	}
}
