package com.esri.em4c.webserver.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

public class CamPassportUtil {

	/**
	 * The CAM passport out of the value of a cam_passport cookie: URL-decoded, without surrounding quotes.
	 */
	public static String cleanC10CamFromCookie(String cookieValue) {
		try {
			// Decoding turns %22 into quotes, which strip then removes; e.g. %22abc%22 gives abc.
			cookieValue = URLDecoder.decode(cookieValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this branch is not reached in practice.
			Mylog.getLogger().error("cleanC10CamFromCookie", e);
		}
		return StringUtils.strip(cookieValue, "\"");
	}
}
