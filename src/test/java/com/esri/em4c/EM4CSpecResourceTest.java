/*
 * Drives the configInfo/ spec endpoints end to end: passport checks, report parameters, data
 * source lookup, reading and writing EM4C specs through the cache, bulk map spec upgrades and the
 * viewer configuration. Most calls go to the Customers report with the valid passport through
 * customers(). Spec tests therefore run against whatever earlier tests left on that report in the
 * shared in-memory content store.
 */
package com.esri.em4c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esri.em4c.webserver.EM4CWebException;
import com.esri.em4c.webserver.data.DAOWrapper;
import com.esri.em4c.webserver.rest.em4cspec.resources.EM4CSpecResource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class EM4CSpecResourceTest extends WebAppTest {

	/**
	 * Sends a POST when form is given and a GET otherwise, with dsName left empty next to the
	 * Customers search path.
	 */
	private static String customers(String job, String form) throws Exception {
		return call("configInfo/" + job + "?" + query("campassport", PASSPORT, "searchPath", CUSTOMERS, "dsName", ""), form, null);
	}

	@Test
	public void answersThatItRuns() throws Exception {
		assertEquals("EM4C Spec Retrieval Rest Application up and Running. Local ", get("configInfo/test"));
	}

	@Test
	public void authenticatedTellsAValidFromAnExpiredPassport() throws Exception {
		assertEquals("valid", get("configInfo/authenticated", "campassport", PASSPORT));
		// An unknown passport must yield the expiry text with status 404 rather than an exception.
		assertEquals("Cognos Session has expired", get("configInfo/authenticated", "campassport", "expired"));
		assertEquals(404, status);
	}

	@Test
	public void parametersOfAReportAllOrTheRequiredOnes() throws Exception {
		// Quotes written as &apos; entities must still resolve to the Customers report.
		String customers = MAPS + "/report[@name=&apos;Customers&apos;]";
		assertEquals("[\"pRegion\",\"pYear\"]", get("configInfo/getParameters", "campassport", PASSPORT, "searchPath", customers));
		// Only pRegion counts as required in the sample report.
		assertEquals("[\"pRegion\"]", get("configInfo/getRequiredParameters", "campassport", PASSPORT, "searchPath", customers));
		// Without a passport, the parameter list comes back empty rather than as an error.
		assertEquals("[]", get("configInfo/getParameters", "searchPath", customers));
	}

	@Test
	public void reportSearchPathOfADataSource() throws Exception {
		assertEquals(CUSTOMERS, get("configInfo/getReportSearchPath", "campassport", PASSPORT, "dsName", "Customers"));
		// A data source name that matches no report answers a message with 404.
		assertEquals("Orders does not exist!", get("configInfo/getReportSearchPath", "campassport", PASSPORT, "dsName", "Orders"));
		assertEquals(404, status);
	}

	@Test(expected = EM4CWebException.class)
	public void anUnknownDataSourceTypeIsRefused() throws Exception {
		// The type check comes before the service is ever used, so a null service is enough here.
		new DAOWrapper("Oracle", null);
	}

	@Test
	public void setGetAndRemoveASpecAcrossTheCache() throws Exception {
		// A 2000-character value checks that long values sent in a POST form body come back whole.
		String big = StringUtils.repeat("x", 2000);
		assertEquals(big, customers("zoom/set", query("SpecValue", big)));
		assertEquals(big, customers("zoom/get", null));
		assertTrue(EM4CSpecResource.payloadCache.containsKey(CUSTOMERS));
		// The cached entry must not be served to a different, invalid passport; that call answers
		// the parameter error with 404.
		assertEquals("Report Parameters are not valid!", get("configInfo/zoom/get", "campassport", "expired", "searchPath", CUSTOMERS, "dsName", ""));
		assertEquals(404, status);
		customers("zoom/set", query("SpecValue", "5"));
		// Naming the data source Customers instead of giving the search path reaches the same
		// report and sees the new value.
		assertEquals("5", get("configInfo/zoom/get", "campassport", PASSPORT, "dsName", "Customers"));
		assertEquals("5", get("configInfo/zoom/rem", "campassport", PASSPORT, "searchPath", CUSTOMERS));
		assertEquals("zoom does not exist!", customers("zoom/rem", null));
		assertEquals(404, status);
		assertEquals("zoom does not exist!", customers("zoom/get", null));
		assertEquals(404, status);
	}

	@Test
	public void getAllGetAllKeysAndRemoveAll() throws Exception {
		// Starts from an empty spec set, because earlier tests may have left specs on the shared
		// Customers report.
		customers("removeAll", null);
		customers("a/set", query("SpecValue", "1"));
		customers("b/set", query("SpecValue", "2"));
		customers("a/get", null);
		// Keys come back in the order they were set, a before b, and reading a changes nothing.
		assertEquals("{\"keys\":[\"a\",\"b\"]}", customers("getAllKeys", null));
		assertEquals("{\"specifications\":[{\"a\":\"1\"},{\"b\":\"2\"}]}", customers("getAll", null));
		assertEquals("{\"specifications\":[{\"a\":\"1\"},{\"b\":\"2\"}]}", get("configInfo/getAll", "campassport", PASSPORT, "dsName", "Customers"));
		assertEquals("{\"specifications\":[]}", customers("removeAll", null));
		assertEquals("{\"keys\":[]}", customers("getAllKeys", null));
		assertEquals("a does not exist!", customers("a/get", null));
	}

	@Test
	public void updateEsriMapSpecsReplacesTheListedSpecsThatExist() throws Exception {
		customers("VANTAGE_ESRI_9/set", query("SpecValue", "{\"zoom\":3}"));
		customers("VANTAGE_ESRI_9/get", null);
		String upgraded = "{\"version\":\"3.10\",\"map\":{}}";
		String mapSpecs = "[{\"mapId\":\"VANTAGE_ESRI_9\",\"upgradedMapSpec\":" + upgraded + "},{\"mapId\":\"VANTAGE_ESRI_8\",\"upgradedMapSpec\":{}}]";
		// Only listed specs that already exist are replaced: VANTAGE_ESRI_9 takes its
		// upgradedMapSpec, and VANTAGE_ESRI_8 is not created.
		assertEquals("upgraded", call("configInfo/updateEsriMapSpecs", query("campassport", PASSPORT, "searchPath", CUSTOMERS, "mapSpecs", mapSpecs), null));
		assertEquals(upgraded, customers("VANTAGE_ESRI_9/get", null));
		assertFalse(customers("getAllKeys", null).contains("VANTAGE_ESRI_8"));
		String invalid = call("configInfo/updateEsriMapSpecs", query("campassport", PASSPORT, "searchPath", CUSTOMERS, "mapSpecs", "[no json"), null);
		// Malformed mapSpecs JSON answers 500 with a body that begins with the JSON exception's
		// class.
		assertEquals(500, status);
		assertTrue(invalid, invalid.startsWith("class net.sf.json.JSONException: "));
	}

	@Test
	public void searchOldEsriMapSpecsListsTheConfiguredReportsOfAFolder() throws Exception {
		JSONArray reports = JSONArray.fromObject(get("configInfo/searchOldEsriMapSpecs", "campassport", PASSPORT, "searchPath", MAPS));
		// In the Maps folder only Store Map counts as configured; it is reported NotUpgraded, with
		// VANTAGE_ESRI_1 first among its old maps.
		assertEquals(1, reports.size());
		JSONObject report = reports.getJSONObject(0);
		assertEquals(STORE_MAP, report.getString("identifier"));
		assertEquals("NotUpgraded", report.getString("status"));
		assertEquals("VANTAGE_ESRI_1", report.getJSONArray("oldMaps").getJSONObject(0).getString("mapId"));
	}

	@Test
	public void getOldEsriMapSpecs1ListsCurrentAndOldMapSpecsWithThePassportOfTheCookie() throws Exception {
		// No passport is in the query; it comes only from the cam_passport cookie, quoted and
		// URL-encoded as %22...%22, so the service must clean it first.
		String answer = call("configInfo/getOldEsriMapSpecs1?" + query("searchPath", STORE_MAP), null, "%22" + PASSPORT + "%22");
		// VANTAGE_ESRI_1's spec comes back as an escaped JSON string under mapSpec, while
		// VANTAGE_ESRI_2 is listed with its version 3.10.
		assertTrue(answer, answer.contains("{\"mapSpec\":\"{\\\"extent\\\":[-118,33,-116,35]}\",\"mapId\":\"VANTAGE_ESRI_1\"}"));
		assertTrue(answer, answer.contains("{\"version\":\"3.10\",\"mapId\":\"VANTAGE_ESRI_2\"}"));
	}

	@Test
	public void config1337AnswersTheViewersConfigOfTheBaseReportOfAView() throws Exception {
		// Dropping the cached Store Map first forces the request to load the spec afresh, and the
		// last assertion then finds it cached.
		EM4CSpecResource.payloadCache.remove(STORE_MAP);
		// The search path names a report view, and the answer must describe the base report it
		// points to, Store Map.
		String config = get("configInfo/CONFIG1337/get", "campassport", PASSPORT, "em4cToken", "token",
				"searchPath", MAPS + "/reportView[@name='Store Map View']");
		assertTrue(config, config.contains("<searchPath>" + STORE_MAP + "</searchPath><mapPrefix>VANTAGE_ESRI</mapPrefix>"));
		// Each spec appears as spec[@key] with its value as text, the shape that
		// Publish.createVIPConfigDoc writes.
		assertTrue(config, config.contains("<spec key=\"VANTAGE_ESRI_2\">{\"version\":\"3.10\",\"map\":{\"basemap\":\"topo\"}}</spec>"));
		assertTrue(EM4CSpecResource.payloadCache.containsKey(STORE_MAP));
	}
}
