/*
 * Opens a JDBC connection to the database whose URL, user name and password come from the shared
 * Config instance, which is read afresh on each call. Callers get either an open connection, which
 * they own and must close, or null when opening failed.
 */
package com.welsarix.iot.function;

import com.ixsato.utils.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactory {
	private static Logger logger = LoggerFactory.getLogger(ConnectionFactory.class);

	// whether to load the JDBC driver class explicitly
	private final static boolean toLoadDriver = false;
	
	/**
	 * 取得DB連線
	 * @return the connection, or null on failure
	 */
	public static Connection getConnection() {
		Connection connection = null;
		try {
			// parameters
			String url = Config.getInstance().getDbUrl();
			String username = Config.getInstance().getDbUserName();
			String password = Config.getInstance().getDbPassword();
			
			// load driver, or not...
			if (toLoadDriver) {
				// Runs only when toLoadDriver is true. With it set to false, DriverManager locates
				// the driver itself, and the ClassNotFoundException branch below is not reached.
				Class.forName("com.mysql.cj.jdbc.Driver");
				connection = DriverManager.getConnection(url, username, password);
			} else {
				connection = DriverManager.getConnection(url, username, password);
			}
			
		    if (connection != null) {
		    	logger.debug("Connected to the database!");
		    } else {
		    	logger.debug("Failed to make connection!");
		    }
		    
		} catch (ClassNotFoundException cnfe) {
			logger.error("getConnection().ClassNotFoundException: ", cnfe);
		} catch (SQLException sqle) {
			logger.error("getConnection().SQLException: ", sqle);
		} catch (Exception ex) {
			logger.error("getConnection(): ", ex);
		}
		    
	    // Every failure is logged and swallowed, so null is the only error signal and callers must
	    // check for it before use.
	    return connection;
	}
	
}
