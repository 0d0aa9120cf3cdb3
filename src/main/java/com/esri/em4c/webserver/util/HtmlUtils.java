package com.esri.em4c.webserver.util;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HtmlUtils {

	/**
	 * The value with its HTML entities decoded (&apos; too); null stays null.
	 */
	public static String decodeHtmlInputValue(String value) {
		// &apos; is replaced first because unescapeHtml knows only HTML 4 entities.
		return StringEscapeUtils.unescapeHtml(StringUtils.replace(value, "&apos;", "'"));
	}
}
