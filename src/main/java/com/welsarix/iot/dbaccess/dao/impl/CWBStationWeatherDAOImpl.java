/*
 * Reads and writes station weather records with SQL text from configuration, running each
 * statement through ListParamStatement with a map of named parameters. Query rows arrive as
 * column-name maps, which getConvertedList turns into CWBStationWeather objects. Insert checks
 * each record with getCWBStationWeather first and skips it if a row already exists, while replace
 * sends each record that has both key fields straight to its statement. Failures are logged and
 * swallowed, giving null or the count reached so far.
 */
package com.welsarix.iot.dbaccess.dao.impl;

import com.ixsato.utils.Config;
import com.ixsato.utils.ListParamStatement;
import com.welsarix.iot.context.bean.CWBStationWeatherDAOBean;
import com.welsarix.iot.dbaccess.bean.CWBStationWeather;
import com.welsarix.iot.dbaccess.dao.CWBStationWeatherDAO;
import com.welsarix.iot.function.ConnectionFactory;
import com.welsarix.iot.function.TimeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

public class CWBStationWeatherDAOImpl implements CWBStationWeatherDAO {
	private static Logger logger = LoggerFactory.getLogger(CWBStationWeatherDAOImpl.class);
	/**
	 * The SQL statements come from the configuration singleton and are fixed when the instance is
	 * created; the methods below only read them.
	 */
	private CWBStationWeatherDAOBean bean = Config.getInstance().getCwbStationWeatherDAOBean();

	/**
	 * Set only by the constructor taking true and cleared by closeConnection; null means no
	 * connection is held.
	 */
	private Connection connCommon = null;

	public CWBStationWeatherDAOImpl() {
		super();
	}

	public CWBStationWeatherDAOImpl(boolean useCommonConnection) {
		super();
		if (useCommonConnection) {
			this.connCommon = ConnectionFactory.getConnection();
		}
	}

	/**
	 * Releases a still-held connection when the object is finalized; nothing happens if
	 * closeConnection already released it.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.closeConnection();
		super.finalize();
	}

	private Connection getConnection() {
		if (connCommon != null)
			return connCommon;
		else
			return ConnectionFactory.getConnection();
	}

	/**
	 * Closes the held connection at most once: the field is nulled only after close succeeds, so
	 * after a SQLException it stays set and a later call tries again.
	 */
	@Override
	public void closeConnection() {
		if (connCommon != null) {
			try {
				connCommon.close();
				logger.debug("closeConnection(): connection is closed");
				connCommon = null;
			} catch (SQLException e) {
				logger.error("closeConnection(): ", e);
			}
		}
	}

	/**
	 * Builds one CWBStationWeather per row by matching column names case-insensitively, ignoring
	 * unknown columns and leaving absent ones unset; null input gives null. Values are cast
	 * directly, so a column of an unexpected driver type throws ClassCastException to the caller.
	 */
	private List<CWBStationWeather> getConvertedList(List<Map<String, Object>> rs) throws IllegalStateException {
		List<CWBStationWeather> list = null;

		if (rs != null) {
			list = new ArrayList<CWBStationWeather>();
			for (Map<String, Object> map : rs) {
				CWBStationWeather dto = new CWBStationWeather();
				for (Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equalsIgnoreCase("ts"))
						dto.setTs((Timestamp) value);
					else if (key.equalsIgnoreCase("stationId"))
						dto.setStationId((String) value);
					else if (key.equalsIgnoreCase("receivedSync"))
						dto.setReceivedSync((Timestamp) value);
					else if (key.equalsIgnoreCase("temperature"))
						dto.setTemperature((Double) value);
					else if (key.equalsIgnoreCase("precipitation"))
						dto.setPrecipitation((Double) value);
					else if (key.equalsIgnoreCase("humidity"))
						dto.setHumidity((Double) value);
					else if (key.equalsIgnoreCase("windSpeed"))
						dto.setWindSpeed((Double) value);
					else if (key.equalsIgnoreCase("windDirection"))
						dto.setWindDirection((Double) value);
					else if (key.equalsIgnoreCase("radiationMJ"))
						dto.setRadiationMJ((Double) value);
					else if (key.equalsIgnoreCase("radiationKW"))
						dto.setRadiationKW((Double) value);
				}
				list.add(dto);
			}

			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns null when the query yields null or any exception is thrown, because failures are
	 * logged here, not rethrown; no matching rows give an empty list. The parameter names must
	 * match the placeholders in the configured SQL.
	 */
	@Override
	public List<CWBStationWeather> getCWBStationWeather(String stationId, String receivedSync) {
		logger.debug("Entering getCWBStationWeather({},{})!", stationId, receivedSync);
		List<CWBStationWeather> lstPojo = null;

		String sql = bean.getSqlGetCWBStationWeather();
		try {
			ListParamStatement stmt = new ListParamStatement();
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("stationId", stationId);
			parms.put("receivedSync", receivedSync);

			List<Map<String, Object>> rs = stmt.executeQuery(sql, parms);
			if (rs != null) {
				lstPojo = getConvertedList(rs);
			}
		} catch (DataAccessException e) {
			logger.debug("getCWBStationWeather().sql={}", sql);
			logger.error("getCWBStationWeather().DataAccessException: ", e);
		} catch (Exception e) {
			logger.error("getCWBStationWeather(): ", e);
		}

		return lstPojo;
	}

	/**
	 * Returns the total rows reported by the insert statements, or 0 for null data. The try wraps
	 * the whole loop, so the first exception ends processing: with three records where the second
	 * fails, the third is never tried and the count from the first is returned.
	 */
	@Override
	public int insertCWBStationWeather(List<CWBStationWeather> data) {
		logger.debug("Entering insertCWBStationWeather({})!", data == null ? null : data.size());
		int affectedRows = 0;

		if (data == null) {
			logger.debug("data is null");
			return affectedRows;
		}
		String sql = bean.getSqlInsertCWBStationWeather();
		try {
			ListParamStatement stmt = new ListParamStatement();
			Map<String, Object> parms = null;
			for (CWBStationWeather pojo : data) {
				parms = new HashMap<String, Object>();

				parms.put("ts", pojo.getTs());
				parms.put("stationId", pojo.getStationId());
				parms.put("receivedSync", pojo.getReceivedSync());
				parms.put("temperature", pojo.getTemperature());
				parms.put("precipitation", pojo.getPrecipitation());
				parms.put("humidity", pojo.getHumidity());
				parms.put("windSpeed", pojo.getWindSpeed());
				parms.put("windDirection", pojo.getWindDirection());
				parms.put("radiationMJ", pojo.getRadiationMJ());
				parms.put("radiationKW", pojo.getRadiationKW());

				String stationId = pojo.getStationId();
				// The existence check binds receivedSync as the text made by TimeUtil.toUTC, while
				// the insert itself binds the original Timestamp.
				String receivedSync = TimeUtil.toUTC(pojo.getReceivedSync());

				// Each record costs one extra query; a null result from a failed lookup counts as
				// not existing, so the insert is still attempted.
				List<CWBStationWeather> existingRec = getCWBStationWeather(stationId, receivedSync);
				if (existingRec != null && !existingRec.isEmpty()) {
					logger.warn("insertCWBStationWeather(): won't insert because \"{}\" {} already exists", stationId,
							receivedSync);
				} else {
					int affectedRow = stmt.executeNonQuery(sql, parms);
					if (affectedRow > 0) {
						affectedRows += affectedRow;
						logger.info("insertCWBStationWeather(): \"{}\" {} insert success", stationId, receivedSync);
					}
				}
				parms = null;
			}
		} catch (DataAccessException e) {
			logger.debug("insertEnvironmentData().sql={}", sql);
			logger.error("insertEnvironmentData().SQLException: ", e);
		} catch (Exception e) {
			logger.error("insertEnvironmentData(): ", e);
		}

		return affectedRows;
	}

	/**
	 * No existence check is made here, so how a repeated key is handled depends entirely on the
	 * configured SQL. Records lacking stationId or receivedSync are skipped with a warning, and
	 * the first exception ends the loop with the partial count returned.
	 */
	@Override
	public int replaceCWBStationWeather(List<CWBStationWeather> data) {
		logger.debug("Entering replaceCWBStationWeather({})!", data == null ? null : data.size());
		int affectedRows = 0;

		if (data == null) {
			logger.debug("data is null");
			return affectedRows;
		}
		String sql = bean.getSqlReplaceCWBStationWeather();
		try {
			ListParamStatement stmt = new ListParamStatement();
			Map<String, Object> parms = null;
			for (CWBStationWeather pojo : data) {
				if (pojo.getStationId() == null || pojo.getReceivedSync() == null) {
					logger.warn("replaceCWBStationWeather(): \"{}\" {} unable to insert/update", pojo.getStationId(),
							pojo.getReceivedSync());
					continue;
				}
				parms = new HashMap<String, Object>();

				parms.put("ts", pojo.getTs());
				parms.put("stationId", pojo.getStationId());
				parms.put("receivedSync", pojo.getReceivedSync());
				parms.put("temperature", pojo.getTemperature());
				parms.put("precipitation", pojo.getPrecipitation());
				parms.put("humidity", pojo.getHumidity());
				parms.put("windSpeed", pojo.getWindSpeed());
				parms.put("windDirection", pojo.getWindDirection());
				parms.put("radiationMJ", pojo.getRadiationMJ());
				parms.put("radiationKW", pojo.getRadiationKW());

				String stationId = pojo.getStationId();
				String receivedSync = TimeUtil.toUTC(pojo.getReceivedSync());

				int affectedRow = stmt.executeNonQuery(sql, parms);
				if (affectedRow > 0) {
					affectedRows += affectedRow;
					logger.info("replaceCWBStationWeather(): \"{}\" {} insert/update success", stationId,
							receivedSync);
				}
				parms = null;
			}
		} catch (DataAccessException e) {
			logger.debug("replaceCWBStationWeather().sql={}", sql);
			logger.error("replaceCWBStationWeather().SQLException: ", e);
		} catch (Exception e) {
			logger.error("replaceCWBStationWeather(): ", e);
		}

		return affectedRows;
	}
}
