/*
 * Turns weather-station records from three JSON arrays into one list of CWBStationWeather objects.
 * The main array builds one object per distinct key_ID, and each reading is set only when its
 * status flag is 1. The previous-hour array then adds a radiation figure taken from the hourly
 * change in solar_rad, and the third array fills in wind direction. These later passes match
 * objects by station ID and update only the first match, so they rely on the first pass having
 * built the list. Missing keys are gathered and logged once per record, blank values are logged
 * one by one, and the affected fields become null.
 */
package com.welsarix.iot.function;

import com.welsarix.iot.dbaccess.bean.CWBStationWeather;
import com.mysql.cj.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataParser {
	private static Logger logger = LoggerFactory.getLogger(DataParser.class);
	
	/**
	 * Reads the number in front of a parenthesised level ending in 級. find() allows text around
	 * it, so for "3.4(3級)" group 1 is "3.4" and 3.4 is returned. Blank input, text that does not
	 * match, or an empty number such as "(3級)" all give null.
	 */
	private Double getWindMPS(String windSpeedMean) {
		if (!StringUtils.isEmptyOrWhitespaceOnly(windSpeedMean)) {
			Pattern pattern = Pattern.compile("(\\d*\\.?\\d*)\\((\\d+)級\\)");
			Matcher matcher = pattern.matcher(windSpeedMean);
			if (matcher.find()) {
				final int WindSpeedMPS = 1;
				final int BeaufortScale = 2;
				if (matcher.groupCount() > WindSpeedMPS) {
					try {
						return Double.parseDouble(matcher.group(WindSpeedMPS));
					} catch (NumberFormatException nex) {
						// no number in front, e.g. "(3級)"
					}
				}
			}		
		}
		return null;
	}
	
	/**
	 * The passes must run in this order because radiation and wind direction are written onto
	 * objects built from dataBasic. Records in the other arrays with no such station are ignored.
	 * A null or empty array skips its pass, and a record lacking ID, key_ID or a status field
	 * makes getString or getInt throw JSONException out of this method.
	 */
	public List<CWBStationWeather> parse(JSONArray dataBasic, JSONArray dataOther, JSONArray dataBasicPrevHour) {
		List<CWBStationWeather> result = new ArrayList<CWBStationWeather>();
		
		// Basics...
		if ((dataBasic != null) && (!dataBasic.isEmpty())) {
			// Counts how often each key_ID has been seen. Only the first record of a key_ID is
			// kept; later ones just raise the count and are logged.
			Map<String, Integer> keyIdList = new HashMap<>();
			for (int i=0; i < dataBasic.length(); i++) {
				JSONObject item = (JSONObject)dataBasic.get(i);
				
				// Comma-separated names of absent keys, such as "\"DTIME\", \"rh\"", logged once
				// after all fields are read.
				String missingKeys = "";
				CWBStationWeather dto = new CWBStationWeather();				
				// The timestamp is the time of parsing, not the observation time, which goes into
				// receivedSync.
				dto.setTs(TimeUtil.getCurrentTime());
				String stationId = item.getString("ID");
				String keyId = item.getString("key_ID");
				int stationStatus = item.getInt("Station_Status");
				int temperatureStatus = item.getInt("Temperature_Status");
				int precipStatus = item.getInt("Precip_Status");
				int humidityStatus = item.getInt("Humidity_Status");
				int windStatus = item.getInt("Wind_Status");
				
				dto.setStationId(stationId);
				
				if (item.has("DTIME")) {
					dto.setReceivedSync(TimeUtil.convDateTimeStringToLocalTs(item.getString("DTIME"), -1));
				}else {
					missingKeys += (missingKeys.length() > 0 ? ", " : "") + "\"DTIME\"";
					dto.setReceivedSync(null);
				}
				
				// When Station_Status is not 1, no reading is set at all; only the station ID,
				// timestamp and receive time are filled.
				if (stationStatus == 1) {
					if (temperatureStatus == 1) {
						// getDouble throws JSONException both when the key is absent and when its
						// value is not numeric. The catch tells these apart: absence goes into
						// missingKeys, blank values are logged at once, and other non-numeric
						// values become null without a log.
						try {
							dto.setTemperature(item.getDouble("air_temp"));
						} catch (JSONException jex) {
							dto.setTemperature(null);
							if (!item.has("air_temp")) {
								missingKeys += (missingKeys.length() > 0 ? ", " : "") + "\"air_temp\"";
							} else if (StringUtils.isEmptyOrWhitespaceOnly(item.get("air_temp").toString())) {
								logger.warn("Key \"air_temp\" for {} is blank: {}", stationId, item.toString());
							}
						}
					}
					
					if (precipStatus == 1) {
						try {
							dto.setPrecipitation(item.getDouble("precp_ha"));
						} catch (JSONException jex) {
							dto.setPrecipitation(null);
							if (!item.has("precp_ha")) {
								missingKeys += (missingKeys.length() > 0 ? ", " : "") + "\"precp_ha\"";
							} else if (StringUtils.isEmptyOrWhitespaceOnly(item.get("precp_ha").toString())) {
								logger.warn("Key \"precp_ha\" for {} is blank: {}", stationId, item.toString());
							}
						}
					}
					
					if (humidityStatus == 1) {
						try {
							dto.setHumidity(item.getDouble("rh"));
						} catch (JSONException jex) {
							dto.setHumidity(null);
							if (!item.has("rh")) {
								missingKeys += (missingKeys.length() > 0 ? ", " : "") + "\"rh\"";
							} else if (StringUtils.isEmptyOrWhitespaceOnly(item.get("rh").toString())) {
								logger.warn("Key \"rh\" for {} is blank: {}", stationId, item.toString());
							}
						}
					}
					
					if (windStatus == 1) {
						// Wind speed is checked as text before parsing because it is read with
						// getString, and a value that getWindMPS cannot read also ends up as null.
						if (!item.has("wind_speed_mean")) {
							missingKeys += (missingKeys.length() > 0 ? ", " : "") + "\"wind_speed_mean\"";
							dto.setWindSpeed(null);
						}else if (StringUtils.isEmptyOrWhitespaceOnly(item.get("wind_speed_mean").toString())) {
							logger.warn("Key \"wind_speed_mean\" for {} is blank: {}", stationId, item.toString());
							dto.setWindSpeed(null);
						} else {
							String wsd = item.getString("wind_speed_mean");
							dto.setWindSpeed(getWindMPS(wsd));
						}
					}
					
					// Direction starts null and is filled in only by the dataOther pass below.
					dto.setWindDirection(null);
					
					// These three stations never get a radiation value, so the previous-hour pass
					// below also gives them no radiationKW.
					if (stationId.equals("V2K61") || stationId.equals("V2C25") || stationId.equals("V2C26")) {
						dto.setRadiationMJ(null);
					} else {
						try {
							dto.setRadiationMJ(item.getDouble("solar_rad"));
						} catch (JSONException jex) {
							dto.setRadiationMJ(null);
							if (!item.has("solar_rad")) {
								missingKeys += (missingKeys.length() > 0 ? ", " : "") + "\"solar_rad\"";
							} else if (StringUtils.isEmptyOrWhitespaceOnly(item.get("solar_rad").toString())) {
								logger.warn("Key \"solar_rad\" for {} is blank: {}", stationId, item.toString());
							}
						}
					}
				}
				
				if (!StringUtils.isNullOrEmpty(missingKeys)) {
					logger.warn("Key {} for {} is missing: {}", new Object[] {missingKeys, stationId, item.toString()});
				}
				
				// Duplicates are kept out of the result but still parsed and logged above, so
				// warnings can appear for records that are then skipped.
				if (!keyIdList.containsKey(keyId)) {
					result.add(dto);
					keyIdList.put(keyId, 1);
				} else {
					int keyIdDupCnt = keyIdList.get(keyId);
					keyIdDupCnt ++;
					logger.warn("station \"{}\" count: {} skipped...", keyId, keyIdDupCnt);
					keyIdList.put(keyId, keyIdDupCnt);
				}
	    	}
		}
		
		// InsolationKW
		if ((dataBasicPrevHour != null) && (!dataBasicPrevHour.isEmpty())) {
			for (int i = 0; i < dataBasicPrevHour.length(); i++) {
				JSONObject item = (JSONObject)dataBasicPrevHour.get(i);
				String stationId = item.getString("ID");
				int stationStatus = item.getInt("Station_Status");
				// Records whose Station_Status is not 1 only log a warning and change nothing.
				if (stationStatus == 1) {
					Double radiationMJPrevHour = null;
					Double radiationMJHourlyDiff = null;
					
					if (!item.has("solar_rad")) {
						logger.warn("parse().dataBasicPrevHour: \"solar_rad\" not found!");
					} else {
						// A value that is present but not numeric makes getDouble throw
						// JSONException out of parse, since nothing here catches it.
						radiationMJPrevHour = item.getDouble("solar_rad");
						// only the first station with this ID is updated
						for (CWBStationWeather dto : result) {
							if (dto.getStationId().compareTo(stationId) == 0) {
								Double radiationMJThisHour = dto.getRadiationMJ();
								if ((radiationMJThisHour != null) && (radiationMJPrevHour != null)) {
									Double radiationKW; // in KW
									// For example, 1.5 MJ now and 0.6 MJ an hour earlier give a
									// difference of 0.9, and 0.9 × 277.777777777 / 1000 ≈ 0.25. A
									// current value of 0 or less gives 0.0 whatever the previous
									// one was. A null current value leaves radiationKW unset.
									if (radiationMJThisHour > 0.0) {
										radiationMJHourlyDiff = radiationMJThisHour - radiationMJPrevHour;
										radiationKW = (radiationMJHourlyDiff * 277.777777777) / 1000.0;
									} else {
										radiationKW = 0.0;
									}
									dto.setRadiationKW(radiationKW);
								}
								break;
							}
						}
					}
				} else {
					logger.warn("parse().dataBasicPrevHour: \"Station_Status\"={}!", stationStatus);
				}
			}
		}
		
		// WindDirection
		if ((dataOther != null) && (!dataOther.isEmpty())) {
			for (int i = 0; i < dataOther.length(); i++) {
				JSONObject item = (JSONObject)dataOther.get(i);
				String stationId = item.getString("ID");
				
				int stationStatus = item.getInt("Station_Status");
				int windStatus = item.getInt("Wind_Status");
				Double windDirMax = null;
				// windDirMax stays null unless both statuses are 1 and the value is present and
				// non-blank. The null is still written onto the matching object below.
				if ((stationStatus == 1) && (windStatus == 1)) {
					if (!item.has("wind_dir_max")) {
						logger.warn("Key \"wind_dir_max\" for {} is missing: {}", stationId, item.toString());
					} else if (StringUtils.isEmptyOrWhitespaceOnly(item.get("wind_dir_max").toString())) {
						logger.warn("Key \"wind_dir_max\" for {} is blank: {}", stationId, item.toString());
					} else {
						windDirMax = item.getDouble("wind_dir_max");
					}
				}
				
				for (CWBStationWeather dto : result) {
					if (dto.getStationId().compareTo(stationId) == 0) {
						dto.setWindDirection(windDirMax);
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses the data and keeps only the stations listed in stationToRead.
	 * @param dataBasic
	 * @param dataOther
	 * @param dataBasicPrevHour
	 * @param stationToRead station IDs to keep, or null to keep all
	 * @return
	 */	
	public List<CWBStationWeather> parse(JSONArray dataBasic, JSONArray dataOther, JSONArray dataBasicPrevHour, List<String> stationToRead) {
		// Filtering happens after the full parse, so de-duplication and the later passes see every
		// station. stationToRead only narrows the returned list and keeps its order.
		List<CWBStationWeather> listAll = this.parse(dataBasic, dataOther, dataBasicPrevHour);
	
		if (stationToRead != null) {
			List<CWBStationWeather> result = new ArrayList<CWBStationWeather>();
			for (CWBStationWeather dto : listAll) {
				if (stationToRead.contains(dto.getStationId())) {
					result.add(dto);
				}
			}
			
			logger.info("Num of stations: {}/{}", result.size(), listAll.size());
			return result;
		} else {
			logger.info("Num of stations: {}", listAll.size());
			return listAll;
		}
	}
}
