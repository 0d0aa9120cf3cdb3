package com.esri.em4c.webserver;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Publish {

	/**
	 * The map viewer's configuration for one report: its search path, the web app's MapPrefix and
	 * the current specs of specDoc; only those under MapPrefix when mapSpecsOnly.
	 */
	@SuppressWarnings("unchecked")
	public static Document createVIPConfigDoc(ServletContext context, Document specDoc, String searchPath, boolean mapSpecsOnly)
			throws DocumentException, EM4CWebException, IOException {
		// Null when web.xml has no MapPrefix; filtering with mapSpecsOnly then throws at
		// startsWith.
		String mapPrefix = context.getInitParameter("MapPrefix");
		Document config = DocumentHelper.createDocument();
		Element root = config.addElement("config");
		// A null search path becomes an empty element.
		root.addElement("searchPath").setText(StringUtils.defaultString(searchPath));
		root.addElement("mapPrefix").setText(mapPrefix);
		Element specs = root.addElement("specifications");
		for (Element spec : (List<Element>) specDoc.getRootElement().elements()) {
			// When mapSpecsOnly is set, every spec must carry a key attribute, or startsWith
			// throws.
			if (!mapSpecsOnly || spec.attributeValue("key").startsWith(mapPrefix)) {
				// The copy is detached, because a dom4j node can belong to only one parent.
				specs.add(spec.createCopy());
			}
		}
		return config;
	}
}
