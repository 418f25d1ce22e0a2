/*
 * Holds three SQL statement strings, for getting, inserting and replacing station weather rows.
 * Config fills them when XMLDecoder decodes dbaccessContext.xml and calls these setters. An
 * instance must be the second object in that file.
 */
package com.welsarix.iot.context.bean;

import java.io.Serializable;

public class CWBStationWeatherDAOBean implements Serializable {
	private static final long serialVersionUID = -1L;
	private String sqlGetCWBStationWeather;
	private String sqlInsertCWBStationWeather;
	private String sqlReplaceCWBStationWeather;
	public String getSqlGetCWBStationWeather() {
		return sqlGetCWBStationWeather;
	}
	public void setSqlGetCWBStationWeather(String sqlGetCWBStationWeather) {
		this.sqlGetCWBStationWeather = sqlGetCWBStationWeather;
	}
	public String getSqlInsertCWBStationWeather() {
		return sqlInsertCWBStationWeather;
	}
	public void setSqlInsertCWBStationWeather(String sqlInsertCWBStationWeather) {
		this.sqlInsertCWBStationWeather = sqlInsertCWBStationWeather;
	}
	public String getSqlReplaceCWBStationWeather() {
		return sqlReplaceCWBStationWeather;
	}
	public void setSqlReplaceCWBStationWeather(String sqlReplaceCWBStationWeather) {
		this.sqlReplaceCWBStationWeather = sqlReplaceCWBStationWeather;
	}

}
