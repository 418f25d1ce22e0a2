package com.ixsato.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigTest {
	@Test
	public void readsTheDatabaseSettingsAndTheSqlOfTheThreeDaos() {
		Config config = Config.getInstance();
		assertTrue(config.getDbUrl().startsWith("jdbc:mysql:"));
		assertNotNull(config.getDbDataSource());
		assertTrue(config.gettStationDAOBean().getSqlGetTStation().contains(":stationId"));
		assertTrue(config.getCwbStationWeatherDAOBean().getSqlReplaceCWBStationWeather().contains(":radiationKW"));
		assertTrue(config.getSysCodeDAOBean().getSqlGetSysCode().contains(":Code"));
	}
}
