/*
 * Declares lookups of station records by id and level, a list of station ids, and release of a
 * held connection.
 */
package com.welsarix.iot.dbaccess.dao;

import com.welsarix.iot.dbaccess.bean.TStation;

import java.util.List;

public interface TStationDAO {
	public void closeConnection();
	
	public List<TStation> getTStation(String stationId, String level);
	
	public List<String> getStationId(String level);
}
