/*
 * Looks up system code rows by type and code with configured SQL run by ListParamStatement,
 * converting each returned column map into a SysCode. Date columns holding a Timestamp are
 * formatted with TimeUtil.toUTCTZ and parsed back, while text values are parsed directly, so both
 * end up as Date. Failures are logged and give a null result. An instance may also hold one
 * connection, opened at construction and released by closeConnection.
 */
package com.welsarix.iot.dbaccess.dao.impl;

import com.ixsato.utils.Config;
import com.ixsato.utils.ListParamStatement;
import com.welsarix.iot.context.bean.SysCodeDAOBean;
import com.welsarix.iot.dbaccess.bean.SysCode;
import com.welsarix.iot.dbaccess.dao.SysCodeDAO;
import com.welsarix.iot.function.ConnectionFactory;
import com.welsarix.iot.function.TimeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

public class SysCodeDAOImpl implements SysCodeDAO {
	private static Logger logger = LoggerFactory.getLogger(SysCodeDAOImpl.class);
	/**
	 * SQL text for the lookup, read from the configuration singleton when the instance is created.
	 */
	private SysCodeDAOBean bean = Config.getInstance().getSysCodeDAOBean();

	private Connection connCommon = null;

	public SysCodeDAOImpl() {
		super();
	}

	public SysCodeDAOImpl(boolean useCommonConnection) {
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

	/**
	 * Turns a column value into a Date with the given pattern: a Timestamp is first formatted by
	 * TimeUtil.toUTCTZ, anything else is cast to String. Null input or unparseable text gives
	 * null, while a value that is neither Timestamp nor String throws ClassCastException, which
	 * reaches the general catch in querySysCode and makes the whole result null.
	 */
	private Date getDateNullable(SimpleDateFormat sdf, Object value) {
		if (value != null) {
			try {
				String dstr = null;
				if (value instanceof Timestamp) {
					dstr = TimeUtil.toUTCTZ((Timestamp) value);
				} else {
					dstr = (String) value;
				}
				// SimpleDateFormat.parse reads from the start of the string and ignores trailing
				// text, so extra characters after the seconds field do not make it fail.
				Date dt = sdf.parse(dstr);
				return dt;
			} catch (ParseException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds one SysCode per row by matching column names case-insensitively; unknown columns are
	 * ignored and null input returns null. One formatter is created per call and reused for both
	 * date columns of every row.
	 */
	private List<SysCode> getConvertedList(List<Map<String, Object>> rs) throws IllegalStateException {
		List<SysCode> list = null;

		if (rs != null) {
			list = new ArrayList<SysCode>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// Mysql DateTime Format
			for (Map<String, Object> map : rs) {
				SysCode dto = new SysCode();
				for (Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equalsIgnoreCase("SType"))
						dto.setsType((String) value);
					else if (key.equalsIgnoreCase("Code"))
						dto.setCode((String) value);
					else if (key.equalsIgnoreCase("CodeDesc"))
						dto.setCodeDesc((String) value);
					else if (key.equalsIgnoreCase("Memo1"))
						dto.setMemo1((String) value);
					else if (key.equalsIgnoreCase("Memo2"))
						dto.setMemo2((String) value);
					else if (key.equalsIgnoreCase("Memo3"))
						dto.setMemo3((String) value);
					else if (key.equalsIgnoreCase("Memo4"))
						dto.setMemo4((String) value);
					else if (key.equalsIgnoreCase("Memo5"))
						dto.setMemo5((String) value);
					else if (key.equalsIgnoreCase("ShowOrder"))
						dto.setShowOrder((Integer) value);
					else if (key.equalsIgnoreCase("UseStatus"))
						dto.setUseStatus((String) value);
					else if (key.equalsIgnoreCase("InsID"))
						dto.setInsID((String) value);
					else if (key.equalsIgnoreCase("InsDT"))
						dto.setInsDT(getDateNullable(sdf, value));
					else if (key.equalsIgnoreCase("UpdID"))
						dto.setUpdID((String) value);
					else if (key.equalsIgnoreCase("UpdDT"))
						dto.setUpdDT(getDateNullable(sdf, value));
				}
				list.add(dto);
			}

			return list;
		} else {
			return list;
		}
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
	 * SType and Code are the placeholder names the configured SQL must use; a query with no
	 * matching rows gives an empty list, not null.
	 */
	@Override
	public List<SysCode> querySysCode(String sType, String code) {
		logger.debug("Entering querySysCode({},{})!", sType, code);
		List<SysCode> lstSysCode = null;

		String sql = bean.getSqlGetSysCode();
		try {
			ListParamStatement stmt = new ListParamStatement();
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("SType", sType);
			parms.put("Code", code);

			List<Map<String, Object>> rs = stmt.executeQuery(sql, parms);
			if (rs != null) {
				lstSysCode = getConvertedList(rs);
			}
		} catch (DataAccessException e) {
			logger.debug("getSysCode().sql={}", sql);
			logger.error("getSysCode().DataAccessException: ", e);
		} catch (Exception e) {
			logger.error("getSysCode(): ", e);
		}

		return lstSysCode;
	}
}
