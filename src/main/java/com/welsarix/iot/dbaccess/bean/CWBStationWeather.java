package com.welsarix.iot.dbaccess.bean;

import java.sql.Timestamp;

/**
 * One row of CWBStationWeather, identified by stationId and receivedSync.
 */
public class CWBStationWeather {
	private Timestamp ts;
	private String stationId;
	private Timestamp receivedSync;
	private Double temperature;
	private Double precipitation;
	private Double humidity;
	private Double windSpeed;
	private Double windDirection;
	private Double radiationMJ;
	private Double radiationKW;
	public Timestamp getTs() {
		return ts;
	}
	public void setTs(Timestamp ts) {
		this.ts = ts;
	}
	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public Timestamp getReceivedSync() {
		return receivedSync;
	}
	public void setReceivedSync(Timestamp receivedSync) {
		this.receivedSync = receivedSync;
	}
	public Double getTemperature() {
		return temperature;
	}
	public void setTemperature(Double temperature) {
		this.temperature = temperature;
	}
	public Double getPrecipitation() {
		return precipitation;
	}
	public void setPrecipitation(Double precipitation) {
		this.precipitation = precipitation;
	}
	public Double getHumidity() {
		return humidity;
	}
	public void setHumidity(Double humidity) {
		this.humidity = humidity;
	}
	public Double getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(Double windSpeed) {
		this.windSpeed = windSpeed;
	}
	public Double getWindDirection() {
		return windDirection;
	}
	public void setWindDirection(Double windDirection) {
		this.windDirection = windDirection;
	}
	public Double getRadiationMJ() {
		return radiationMJ;
	}
	public void setRadiationMJ(Double radiationMJ) {
		this.radiationMJ = radiationMJ;
	}
	public Double getRadiationKW() {
		return radiationKW;
	}
	public void setRadiationKW(Double radiationKW) {
		this.radiationKW = radiationKW;
	}
}
