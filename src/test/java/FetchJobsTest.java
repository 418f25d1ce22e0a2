import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsato.utils.ListParamStatement;
import com.sun.net.httpserver.HttpServer;
import com.welsarix.iot.dbaccess.bean.CWBStationWeather;
import com.welsarix.iot.dbaccess.dao.impl.CWBStationWeatherDAOImpl;
import com.welsarix.iot.function.GetInso;
import com.welsarix.iot.function.GetOpenData;
import com.welsarix.iot.service.impl.DataFetchImpl;
import com.welsarix.iot.service.impl.OpenDataFetchImpl;
import com.welsarix.iot.service.impl.SingleFetchImpl;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fetch jobs against the stand-in of the two web services (stubs/) and the database that
 * .ci/run sets up with stubs/sample.sql.
 */
public class FetchJobsTest {
	private static final String DATA_TIME = "2020-08-27 10:00:00";
	private static final String RECEIVED_SYNC = "2020-08-27 09:00:00";
	private static HttpServer server;

	@BeforeClass
	public static void startStub() throws Exception {
		server = WebServiceStub.start(0, "stub-key", "stubs/stations.json", "stubs/forecast.json");
		String origin = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("inso.origin", origin);
		System.setProperty("opendata.url", openDataUrl(server));
	}

	private static String openDataUrl(HttpServer stub) {
		return "http://127.0.0.1:" + stub.getAddress().getPort() + "/api/v1/rest/datastore/";
	}

	@AfterClass
	public static void stopStub() {
		server.stop(0);
	}

	private static void deleteRows() {
		new ListParamStatement().executeNonQuery("DELETE FROM CWBStationWeather WHERE receivedSync = :receivedSync",
				Collections.<String, Object>singletonMap("receivedSync", RECEIVED_SYNC));
	}

	private static CWBStationWeather row(String stationId) {
		List<CWBStationWeather> rows = new CWBStationWeatherDAOImpl().getCWBStationWeather(stationId, RECEIVED_SYNC);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void singleFetchStoresTheRowsOfTheStationsOfItsLevel() {
		deleteRows();
		new SingleFetchImpl(DATA_TIME);

		CWBStationWeather r = row("46692");
		assertEquals(31.2, r.getTemperature(), 1e-9);
		assertEquals(0.5, r.getPrecipitation(), 1e-9);
		assertEquals(70.0, r.getHumidity(), 1e-9);
		assertEquals(3.4, r.getWindSpeed(), 1e-9);
		assertEquals(270.0, r.getWindDirection(), 1e-9);
		assertEquals(2.5, r.getRadiationMJ(), 1e-9);
		assertEquals(0.5, r.getRadiationKW(), 1e-6);
		assertEquals(0.25, row("46741").getRadiationKW(), 1e-6);
		assertNull(row("V2C25").getRadiationKW());
		assertNull(row("46699").getTemperature());
		// no TStation row for it
		assertNull(row("46999"));
	}

	@Test
	public void dataFetchStoresTheRowsOfItsFirstPass() throws Exception {
		deleteRows();
		DataFetchImpl fetch = new DataFetchImpl(DATA_TIME);
		try {
			for (int i = 0; i < 300 && row("46741") == null; i++) {
				Thread.sleep(100);
			}
		} finally {
			fetch.shutdownDataFetchThread();
		}
		assertEquals(90.0, row("46741").getWindDirection(), 1e-9);
	}

	@Test
	public void openDataFetchLogsTheForecastOfTheStationCities() {
		Logger log = Logger.getLogger(OpenDataFetchImpl.class);
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		log.addAppender(appender);
		log.setLevel(Level.DEBUG);
		try {
			new OpenDataFetchImpl(null);
		} finally {
			log.removeAppender(appender);
		}
		assertTrue(out.toString(), out.toString().contains("臺中市={\"weatherImg\""));
		assertTrue(out.toString(), out.toString().contains("臺北市={\"weatherImg\""));
	}

	@Test
	public void pagingAsksForTheRemainderOnTheLastPage() throws Exception {
		GetInso inso = new GetInso(System.getProperty("inso.origin"));
		inso.setDataLevel(GetInso.Level.局屬站);
		// 6 records: a page of 4, then only the 2 left, from the fifth record on
		JSONArray records = inso.start(DATA_TIME, GetInso.LiType.basic_li, 0, 4, null);
		assertEquals(6, records.length());
		assertEquals("46999", records.getJSONObject(4).getString("ID"));
		assertEquals(0, inso.start("2020-08-27 11:00:00", GetInso.LiType.basic_li, 0, 4, null).length());
	}

	@Test
	public void openDataAsksInThe臺FormAndKeepsTheThreeValuesFound() throws Exception {
		Map<String, String> map = new GetOpenData("stub-key").getD0047091(Arrays.asList("台北市"));
		assertEquals(Collections.singleton("臺北市"), map.keySet());
		JSONObject values = new JSONObject(map.get("臺北市"));
		assertTrue(values.getString("weatherImg").endsWith("/22.svg"));
		assertEquals("31", values.getString("averageTemp"));
		assertEquals("3", values.getString("windSpeed"));
	}

	@Test
	public void openDataLeavesOutTheValuesNotFound() throws Exception {
		JSONArray noValues = new JSONArray();
		for (String name : new String[] {"T", "Wx", "WeatherDescription"}) {
			noValues.put(new JSONObject().put("elementName", name).put("description", name).put("time",
					new JSONArray().put(new JSONObject().put("elementValue",
							new JSONArray().put(new JSONObject().put("value", "無").put("measures", "NA2"))))));
		}
		File forecast = File.createTempFile("forecast", ".json");
		forecast.deleteOnExit();
		Files.write(forecast.toPath(), new JSONArray().put(new JSONObject().put("locationName", "臺南市").put("geocode", "67")
				.put("lat", "23.0").put("lon", "120.2").put("weatherElement", noValues)).toString().getBytes(StandardCharsets.UTF_8));
		HttpServer other = WebServiceStub.start(0, "k", "stubs/stations.json", forecast.getPath());
		try {
			System.setProperty("opendata.url", openDataUrl(other));
			Map<String, String> map = new GetOpenData("k").getD0047091(Arrays.asList("台南市"));
			assertEquals("{}", map.get("臺南市"));
		} finally {
			System.setProperty("opendata.url", openDataUrl(server));
			other.stop(0);
		}
	}
}
