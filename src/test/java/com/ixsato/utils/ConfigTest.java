package com.ixsato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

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

	@Test
	public void settingsAreReadBesideTheJarWhateverTheArgumentsHold() throws Exception {
		File jarFolder = Files.createTempDirectory("jar").toFile();
		File settings = new File(jarFolder, "dbaccess.properties");
		settings.createNewFile();
		Method locate = Config.class.getDeclaredMethod("locateDbConfigFile", String.class);
		locate.setAccessible(true);
		String command = System.getProperty("sun.java.command");
		System.setProperty("sun.java.command", jarFolder.getPath() + "/GetInso.jar 2020/08/27 10:00:00");
		try {
			assertEquals(jarFolder.getPath() + "/", locate.invoke(Config.getInstance(), (Object) null));
		} finally {
			System.setProperty("sun.java.command", command);
			settings.delete();
			jarFolder.delete();
		}
	}
}
