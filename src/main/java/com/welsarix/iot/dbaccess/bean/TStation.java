package com.welsarix.iot.dbaccess.bean;

/**
 * One row of TStation.
 */
public class TStation {
	private String stationId;
	private String level;
	private String city;
	private String stationName;
	private Double latitude;
	private Double longitude;
	private Double altitude;
	private String address;
	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
