package com.welsarix.iot.dbaccess.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsato.utils.ListParamStatement;
import com.welsarix.iot.dbaccess.bean.CWBStationWeather;
import com.welsarix.iot.dbaccess.bean.TStation;
import com.welsarix.iot.function.TimeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The DAOs against the database that .ci/run sets up with stubs/sample.sql.
 */
public class DAOTest {
	private static CWBStationWeather row(String stationId, String receivedSync, Double temperature) {
		CWBStationWeather dto = new CWBStationWeather();
		dto.setTs(TimeUtil.getCurrentTime());
		dto.setStationId(stationId);
		dto.setReceivedSync(receivedSync == null ? null : TimeUtil.convDateTimeStringToLocalTs(receivedSync, 0));
		dto.setTemperature(temperature);
		return dto;
	}

	@Test
	public void insertSkipsExistingRowsAndReplaceUpdatesThem() {
		new ListParamStatement().executeNonQuery("DELETE FROM CWBStationWeather WHERE stationId = :stationId",
				Collections.<String, Object>singletonMap("stationId", "T0001"));
		CWBStationWeatherDAOImpl dao = new CWBStationWeatherDAOImpl(true);
		try {
			assertEquals(1, dao.insertCWBStationWeather(Arrays.asList(row("T0001", "2020-08-27 09:00:00", 20.0))));
			assertEquals(1, dao.insertCWBStationWeather(Arrays.asList(row("T0001", "2020-08-27 09:00:00", 21.0),
					row("T0001", "2020-08-27 09:10:00", 22.0))));
			assertEquals(20.0, dao.getCWBStationWeather("T0001", "2020-08-27 09:00:00").get(0).getTemperature(), 1e-9);

			assertTrue(dao.replaceCWBStationWeather(Arrays.asList(row("T0001", "2020-08-27 09:00:00", 23.0),
					row(null, "2020-08-27 09:00:00", 1.0), row("T0001", null, 1.0))) > 0);
			List<CWBStationWeather> found = dao.getCWBStationWeather("T0001", "2020-08-27 09:00:00");
			assertEquals(1, found.size());
			assertEquals(23.0, found.get(0).getTemperature(), 1e-9);
			assertTrue(dao.getCWBStationWeather("T0001", "2020-08-27 09:20:00").isEmpty());
		} finally {
			dao.closeConnection();
		}
	}

	@Test
	public void stationsByIdAndIdPrefixesByLevel() {
		TStationDAOImpl dao = new TStationDAOImpl();
		List<TStation> one = dao.getTStation("466920", null);
		assertEquals(1, one.size());
		assertEquals("台北市", one.get(0).getCity());
		assertEquals(5, dao.getTStation(null, null).size());

		List<String> ids = dao.getStationId("局屬站");
		assertTrue(ids.containsAll(Arrays.asList("46692", "46741", "V2C25", "46699")));
		assertFalse(ids.contains("C0A53"));
		assertTrue(dao.getStationId("").contains("C0A53"));
	}

	@Test
	public void sysCodeByTypeAndCode() {
		SysCodeDAOImpl dao = new SysCodeDAOImpl();
		assertEquals("stub-key", dao.querySysCode("APISettings", "OpenDataAPI").get(0).getMemo1());
		assertTrue(dao.querySysCode("APISettings", "None").isEmpty());
	}
}
