/*
 * Declares storage operations for station weather records: lookup by station and received time,
 * insert, replace, and release of a held connection.
 */
package com.welsarix.iot.dbaccess.dao;

import com.welsarix.iot.dbaccess.bean.CWBStationWeather;

import java.util.List;

public interface CWBStationWeatherDAO {
	public void closeConnection();
	
	public int insertCWBStationWeather(List<CWBStationWeather> data);
		
	public int replaceCWBStationWeather(List<CWBStationWeather> data);

	public List<CWBStationWeather> getCWBStationWeather(String stationId, String receivedSync);
}
