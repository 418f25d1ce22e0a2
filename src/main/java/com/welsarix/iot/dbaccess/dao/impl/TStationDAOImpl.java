/*
 * Reads station records with configured SQL run by ListParamStatement, turning each column map
 * into a TStation. getTStation returns full records for a station id and level, while getStationId
 * reuses the same SQL with only a null stationId bound, then filters by level in Java and keeps
 * the first five characters of each id. Failures are logged rather than thrown. An instance may
 * hold one connection, opened at construction and released by closeConnection.
 */
package com.welsarix.iot.dbaccess.dao.impl;

import com.ixsato.utils.Config;
import com.ixsato.utils.ListParamStatement;
import com.welsarix.iot.context.bean.TStationDAOBean;
import com.welsarix.iot.dbaccess.bean.TStation;
import com.welsarix.iot.dbaccess.dao.TStationDAO;
import com.welsarix.iot.function.ConnectionFactory;
import com.mysql.cj.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

public class TStationDAOImpl implements TStationDAO {
	private static Logger logger = LoggerFactory.getLogger(TStationDAOImpl.class);
	private TStationDAOBean bean = Config.getInstance().gettStationDAOBean();

	private Connection connCommon = null;

	public TStationDAOImpl() {
		super();
	}

	public TStationDAOImpl(boolean useCommonConnection) {
		super();
		if (useCommonConnection) {
			this.connCommon = ConnectionFactory.getConnection();
		}
	}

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
	 * Maps columns to TStation fields by case-insensitive name, casting coordinates to Double and
	 * the rest to String; unknown columns are ignored and null input gives null.
	 */
	private List<TStation> getConvertedList(List<Map<String, Object>> rs) throws IllegalStateException {
		List<TStation> list = null;

		if (rs != null) {
			list = new ArrayList<TStation>();
			for (Map<String, Object> map : rs) {
				TStation dto = new TStation();
				for (Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equalsIgnoreCase("stationId"))
						dto.setStationId((String) value);
					else if (key.equalsIgnoreCase("level"))
						dto.setLevel((String) value);
					else if (key.equalsIgnoreCase("city"))
						dto.setCity((String) value);
					else if (key.equalsIgnoreCase("stationName"))
						dto.setStationName((String) value);
					else if (key.equalsIgnoreCase("latitude"))
						dto.setLatitude((Double) value);
					else if (key.equalsIgnoreCase("longitude"))
						dto.setLongitude((Double) value);
					else if (key.equalsIgnoreCase("altitude"))
						dto.setAltitude((Double) value);
					else if (key.equalsIgnoreCase("address"))
						dto.setAddress((String) value);
				}
				list.add(dto);
			}

			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns null when the query returns null or throws, and an empty list when no rows match.
	 */
	@Override
	public List<TStation> getTStation(String stationId, String level) {
		logger.debug("Entering getTStation({},{})!", stationId, level);
		List<TStation> lstTStation = null;

		String sql = bean.getSqlGetTStation();
		try {
			ListParamStatement stmt = new ListParamStatement();
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("stationId", stationId);
			parms.put("level", level);

			List<Map<String, Object>> rs = stmt.executeQuery(sql, parms);
			if (rs != null) {
				lstTStation = getConvertedList(rs);
			}
		} catch (DataAccessException e) {
			logger.debug("getTStation().sql={}", sql);
			logger.error("getTStation().DataAccessException: ", e);
		} catch (Exception e) {
			logger.error("getTStation(): ", e);
		}

		return lstTStation;
	}

	/**
	 * Never returns null: the list is empty when the query returns null, and holds the ids
	 * gathered so far when an exception interrupts the loop.
	 */
	@Override
	public List<String> getStationId(String level) {
		logger.debug("Entering getStationId({})!", level);
		List<String> lstStationId = new ArrayList<String>();

		String sql = bean.getSqlGetTStation();
		try {
			ListParamStatement stmt = new ListParamStatement();
			Map<String, Object> parms = new HashMap<String, Object>();
			// No level key is bound, so level plays no part in the query itself.
			parms.put("stationId", null);

			List<Map<String, Object>> rs = stmt.executeQuery(sql, parms);
			if (rs != null) {
				List<TStation> lstTStation = getConvertedList(rs);
				for (TStation pojo : lstTStation) {
					// Ids are cut to five characters, so a seven-character id keeps only its first
					// five, and an id shorter than five throws StringIndexOutOfBoundsException,
					// ending the loop. Each row adds its own entry, so stations sharing the first
					// five characters give repeated ids.
					String stationId = pojo.getStationId().substring(0, 5);
					// A null, empty or whitespace-only level disables filtering; otherwise levels
					// are compared exactly and case-sensitively, and a row whose level is null
					// throws NullPointerException.
					if (StringUtils.isEmptyOrWhitespaceOnly(level)) {
						lstStationId.add(stationId);
					} else if (pojo.getLevel().equals(level)) {
						lstStationId.add(stationId);
					}
				}
				return lstStationId;
			}
		} catch (DataAccessException e) {
			logger.debug("getStationId().sql={}", sql);
			logger.error("getStationId().DataAccessException: ", e);
		} catch (Exception e) {
			logger.error("getStationId(): ", e);
		}

		return lstStationId;
	}
}
