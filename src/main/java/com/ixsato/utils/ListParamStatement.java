/*
 * Runs SQL with named parameters against the DataSource held by the Config singleton; building an
 * instance triggers Config's one-time setup if it has not run yet. Each call wraps that same data
 * source in a new NamedParameterJdbcTemplate. executeQuery returns each row as a map from column
 * name to value, and executeNonQuery returns the update count. Spring's DataAccessException passes
 * straight to the caller.
 */
package com.ixsato.utils;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class ListParamStatement {
	// -----------------------------------------------------------------------------------------------
	private static Logger mLogger = LoggerFactory.getLogger( ListParamStatement.class );
	// -----------------------------------------------------------------------------------------------
	private DataSource ds = null;
	// ---------------------------------------------------------------------------------
	//  The data source from which the JdbcTemplate obtains its connections
	// ---------------------------------------------------------------------------------
	public ListParamStatement() {
			// The data source is read once, here. A Config that failed to load dbaccess.properties
			// supplies null.
			ds =  Config.getInstance().getDbDataSource();
	}
//	-----------------------------------------------------------------------------------------------
	public List<Map<String, Object>> executeQuery(String sql, Map<String, Object> parms) throws DataAccessException {
		NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(ds);
		MapSqlParameterSource paramSource = new MapSqlParameterSource();

		// A null map binds nothing, which is enough for SQL without ":name" placeholders.
		if (parms != null)
			paramSource = paramSource.addValues(parms);

		List<Map<String, Object>> results = namedParameterJdbcTemplate.queryForList(sql, paramSource);
		
		return results;
	}
//	-----------------------------------------------------------------------------------------------
	public int executeNonQuery(String sql, Map<String, Object> parms) throws DataAccessException {
		NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(ds);
		MapSqlParameterSource paramSource = new MapSqlParameterSource();

		if (parms != null)
			paramSource = paramSource.addValues(parms);

		// Returns the number of rows the statement affected.
		return namedParameterJdbcTemplate.update(sql, paramSource);
	}


}
