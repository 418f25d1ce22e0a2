package com.welsarix.iot.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welsarix.iot.dbaccess.bean.CWBStationWeather;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataParserTest {
	private final DataParser parser = new DataParser();

	/** A basic_li record with every status 1; keyValues are pairs of key and value. */
	private static JSONObject basic(String id, String... keyValues) {
		JSONObject item = new JSONObject().put("ID", id).put("key_ID", id).put("Station_Status", 1)
				.put("Temperature_Status", 1).put("Precip_Status", 1).put("Humidity_Status", 1).put("Wind_Status", 1)
				.put("DTIME", "2020-08-27 10:00:00").put("air_temp", "20.5").put("precp_ha", "1.0").put("rh", "80")
				.put("wind_speed_mean", "3.4(3級)").put("solar_rad", "2.5");
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] == null) {
				item.remove(keyValues[i]);
			} else {
				item.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return item;
	}

	private List<CWBStationWeather> parse(JSONObject... basic) {
		return parser.parse(new JSONArray(Arrays.asList(basic)), null, null);
	}

	@Test
	public void readsOnlyTheValuesWhoseStationAndSensorStatusAre1() {
		List<CWBStationWeather> result = parse(basic("A0001", "Station_Status", "0"),
				basic("A0002", "Temperature_Status", "0", "Wind_Status", "2"));
		CWBStationWeather off = result.get(0);
		assertNull(off.getTemperature());
		assertNull(off.getHumidity());
		assertNull(off.getRadiationMJ());
		assertEquals(TimeUtil.convDateTimeStringToLocalTs("2020-08-27 09:00:00", 0), off.getReceivedSync());
		CWBStationWeather partly = result.get(1);
		assertNull(partly.getTemperature());
		assertNull(partly.getWindSpeed());
		assertEquals(1.0, partly.getPrecipitation(), 1e-9);
		assertEquals(80.0, partly.getHumidity(), 1e-9);
	}

	@Test
	public void missingBlankAndUnreadableValuesGiveNull() {
		CWBStationWeather dto = parse(basic("A0001", "air_temp", null, "rh", " ", "precp_ha", "x", "solar_rad", null,
				"wind_speed_mean", "", "DTIME", null)).get(0);
		assertNull(dto.getTemperature());
		assertNull(dto.getHumidity());
		assertNull(dto.getPrecipitation());
		assertNull(dto.getRadiationMJ());
		assertNull(dto.getWindSpeed());
		assertNull(dto.getReceivedSync());
		assertNull(parse(basic("A0001", "wind_speed_mean", null)).get(0).getWindSpeed());
	}

	@Test
	public void windSpeedIsTheNumberBeforeTheBeaufortGrade() {
		assertEquals(12.0, parse(basic("A0001", "wind_speed_mean", "12(6級)")).get(0).getWindSpeed(), 1e-9);
		assertNull(parse(basic("A0001", "wind_speed_mean", "3.4")).get(0).getWindSpeed());
		assertNull(parse(basic("A0001", "wind_speed_mean", "(3級)")).get(0).getWindSpeed());
	}

	@Test
	public void radiationKWIsTheHourlyDifferenceOr0WhenThisHourIsNotAbove0() {
		JSONArray basic = new JSONArray(Arrays.asList(basic("A0001"), basic("A0002", "solar_rad", "0"),
				basic("V2K61"), basic("V2C25"), basic("V2C26"), basic("A0003")));
		JSONArray prevHour = new JSONArray(Arrays.asList(basic("A0001", "solar_rad", "0.7"), basic("A0002", "solar_rad", "0.7"),
				basic("V2K61", "solar_rad", "0.7"), basic("V2C25"), basic("V2C26"), basic("A0003", "Station_Status", "0")));
		List<CWBStationWeather> result = parser.parse(basic, null, prevHour);
		assertEquals(1.8 * 277.777777777 / 1000.0, result.get(0).getRadiationKW(), 1e-9);
		assertEquals(0.0, result.get(1).getRadiationKW(), 1e-9);
		for (int i = 2; i < 5; i++) {
			assertNull(result.get(i).getRadiationMJ());
			assertNull(result.get(i).getRadiationKW());
		}
		assertNull(result.get(5).getRadiationKW());
	}

	@Test
	public void windDirectionComesFromOtherDataWithBothStatus1() {
		JSONArray other = new JSONArray().put(new JSONObject().put("ID", "A0001").put("Station_Status", 1).put("Wind_Status", 1)
				.put("wind_dir_max", "270")).put(new JSONObject().put("ID", "A0002").put("Station_Status", 1)
				.put("Wind_Status", 0).put("wind_dir_max", "90"));
		List<CWBStationWeather> result = parser.parse(new JSONArray(Arrays.asList(basic("A0001"), basic("A0002"))), other, null);
		assertEquals(270.0, result.get(0).getWindDirection(), 1e-9);
		assertNull(result.get(1).getWindDirection());
	}

	@Test
	public void theFirstRecordOfAKeyIdIsKept() {
		List<CWBStationWeather> result = parse(basic("A0001"), basic("A0001", "air_temp", "30"), basic("A0002"));
		assertEquals(2, result.size());
		assertEquals(20.5, result.get(0).getTemperature(), 1e-9);
	}

	@Test
	public void stationToReadKeepsTheListedStationsAndNullKeepsAll() {
		JSONArray basic = new JSONArray(Arrays.asList(basic("A0001"), basic("A0002")));
		assertEquals(2, parser.parse(basic, null, null, null).size());
		assertTrue(parser.parse(basic, null, null, Collections.<String>emptyList()).isEmpty());
		List<CWBStationWeather> kept = parser.parse(basic, null, null, Arrays.asList("A0002", "B0001"));
		assertEquals(1, kept.size());
		assertEquals("A0002", kept.get(0).getStationId());
	}
}
