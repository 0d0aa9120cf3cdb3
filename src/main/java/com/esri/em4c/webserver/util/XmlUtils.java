/*
 * Parses XML text into a dom4j Document, throwing DocumentException when the text is not
 * well-formed.
 */
package com.esri.em4c.webserver.util;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class XmlUtils {

	public static Document toDocument(String xml) throws DocumentException {
		return DocumentHelper.parseText(xml);
	}
}
