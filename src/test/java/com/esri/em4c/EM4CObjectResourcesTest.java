/*
 * Checks the objects/ status and upgrade endpoints against the sample content store, including
 * that upgrading a report a second time changes nothing.
 */
package com.esri.em4c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.em4c.webserver.SpecHelper;

import java.util.ResourceBundle;

import org.junit.Test;

public class EM4CObjectResourcesTest extends WebAppTest {

	@Test
	public void statusOfAConfiguredAndOfAPlainReport() throws Exception {
		// The configured report must answer its exact JSON, while for the plain report only the
		// status is checked.
		assertEquals("{\"identifier\":\"" + STORE_MAP + "\",\"status\":\"Configured\"}", get("objects/status", "campassport", PASSPORT, "searchPath", STORE_MAP));
		assertTrue(get("objects/status", "campassport", PASSPORT, "searchPath", CUSTOMERS).endsWith(",\"status\":\"NotEMReport\"}"));
	}

	@Test
	public void upgradeOfAnOldReportHappensOnce() throws Exception {
		String upgrade = query("campassport", PASSPORT, "searchPath", STORE_MAP);
		assertTrue(call("objects/upgrade", upgrade, null).endsWith(",\"status\":\"Upgraded\"}"));
		String spec = SpecHelper.getReportSpec(PASSPORT, "", STORE_MAP);
		ResourceBundle urls = ResourceBundle.getBundle("newUrls");
		for (String url : new String[] {"VANTAGE_ESRI_DYN", "VANTAGE_CHART_DYN", "VANTAGE_ESRI_STATIC", "VANTAGE_ESRI_STATIC_INTL"}) {
			// Each rewritten URL must appear either as a quoted prefix before ?contextId= or as a
			// quoted call argument followed by the same URL in a comment.
			assertTrue(url, spec.contains("'" + urls.getString(url) + "?contextId=") || spec.contains("\"" + urls.getString(url) + "\");/*" + urls.getString(url) + "*/"));
		}
		assertTrue(spec, spec.contains("<reportExpression>'&lt;script type=\"text/javascript\" src=\"../vantage/bispro/dojo/dojo.js\"&gt;"));
		// A second upgrade must leave the stored specification string exactly equal to the first
		// result.
		call("objects/upgrade", upgrade, null);
		assertEquals(spec, SpecHelper.getReportSpec(PASSPORT, "", STORE_MAP));
	}
}
