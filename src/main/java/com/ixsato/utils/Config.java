/*
 * Builds one process-wide configuration on the first getInstance call, then hands it out to
 * callers such as ListParamStatement. The constructor works in a fixed order. It finds the
 * directory that should hold dbaccess.properties, then sets up log4j from that same directory. It
 * then decodes three SQL-holding DAO beans from dbaccessContext.xml, and only then reads the db.*
 * properties to build a DataSource. Both file readers log IO failures instead of throwing, so a
 * missing file leaves defaults in place: empty URL and credentials and a null data source, or null
 * beans. The path and the context stream are static and shared.
 */
package com.ixsato.utils;

import com.welsarix.iot.context.bean.CWBStationWeatherDAOBean;
import com.welsarix.iot.context.bean.SysCodeDAOBean;
import com.welsarix.iot.context.bean.TStationDAOBean;
import com.mysql.cj.util.StringUtils;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.jdbc.DataSourceBuilder;

/***
 * Singleton Class for project configuration
 *
 */
public class Config {
	// ---------------------------------------------------------------------------------
	private static Logger logger = LoggerFactory.getLogger( Config.class );
	// ---------------------------------------------------------------------------------
	// A Config file should be in the same path where jar file is.
	private static Config theSingletonInstanceOfConfig = null;
	private static String dbConfigFilePath = null;
	private static final String fileNameDbAccessProp = "dbaccess.properties";
//  ---------------------------------------------------------------------------------
//  Default program name, used to build the log4j properties file name.
	private static final String progName = "GetInso";
	private static String fileNameLog4jProp = "log4j"+progName+".properties";
	private static InputStream inStreamContextBeanFile = null;
// ---------------------------------------------------------------------------------
	private String dbDriver = "com.mysql.jdbc.Driver";
	private String dbUrl = "";
	private String dbUserName = "";
	private String dbPassword = "";
	
	private DataSource dbDataSource = null;
	private TStationDAOBean tStationDAOBean;
	private CWBStationWeatherDAOBean cwbStationWeatherDAOBean;
	private SysCodeDAOBean sysCodeDAOBean;
	
	/**
	 * The first call runs the constructor and all its file work; every later call returns that
	 * same object without reading any file again.
	 */
	public static Config getInstance() {
		if (theSingletonInstanceOfConfig == null) {
			theSingletonInstanceOfConfig = new Config();
		}
		return theSingletonInstanceOfConfig;
	}
	
	/**
	 * The path must be located before configureLog4j and getBean run, because both build file
	 * names from it by plain string concatenation.
	 */
	private Config() {
		// DAO context xml is read from the classpath resources by default
		inStreamContextBeanFile = this.getClass().getResourceAsStream("/resources/dbaccessContext.xml");
		// ---------------------------------------------------------------------------------
		dbConfigFilePath = locateDbConfigFile(dbConfigFilePath);
		configureLog4j(dbConfigFilePath);
	    // ---------------------------------------------------------------------------------
		getBean(dbConfigFilePath);
	    // -------------------------------------------------------------------------------------
	     try {
	    	 // ---------------------------------------------------------------------------------
	    	 	Properties theProp = new Properties();
				// The file name is appended directly, so this depends on locateDbConfigFile
				// returning a path that ends in "/". If the file is absent, FileNotFoundException
				// skips the rest of this block, including the DataSourceBuilder call.
				InputStream inFileStream = new FileInputStream(dbConfigFilePath+fileNameDbAccessProp);
				theProp.load(inFileStream);
				// ---------------------------------------------------------------------------------
		 		String value = theProp.getProperty("db.driver");
				// A blank or missing key keeps the field's default: the MySQL driver name, or an
				// empty string for the URL, user name and password.
				if (!StringUtils.isEmptyOrWhitespaceOnly(value))
					dbDriver = value;
				value = theProp.getProperty("db.url");
				if (!StringUtils.isEmptyOrWhitespaceOnly(value))
					dbUrl = value;
				value = theProp.getProperty("db.username");
				if (!StringUtils.isEmptyOrWhitespaceOnly(value))
					dbUserName = value;
				value = theProp.getProperty("db.password");
				if (!StringUtils.isEmptyOrWhitespaceOnly(value))
					dbPassword = value;
				// ---------------------------------------------------------------------------------
				inFileStream.close();
				inFileStream = null;
				theProp = null;
				// ---------------------------------------------------------------------------------
				dbDataSource = DataSourceBuilder.create().driverClassName(dbDriver)
						.url(dbUrl).username(dbUserName).password(dbPassword).build();
	     } catch(FileNotFoundException e) {
	    	 // After this, dbDataSource stays null, and any ListParamStatement built later gets
	    	 // that null.
	    	 logger.error("Config().FileNotFoundException: {}",e.getMessage());
	     } catch(IOException e) {
	    	 logger.error("Config().IOException: {}",e.getMessage());
	     }
	}
	/**
	 * @return The directory path where dbaccess.properties is looked up
	 */
	private String locateDbConfigFile(String confFilePath) {
		// Only a null argument triggers the search. The constructor passes the static field, which
		// is still null on the single construction, so the search always runs there.
		if (confFilePath == null) {
			String jarFilePath = System.getProperty("sun.java.command");
			// sun.java.command holds the jar or main class followed by any arguments, which are
			// cut off first. The directory part is kept with its trailing slash, e.g.
			// "/opt/app/x.jar 2020/08/27" gives "/opt/app/".
			jarFilePath = jarFilePath.contains(".jar") ? jarFilePath.substring(0, jarFilePath.indexOf(".jar")+4) : jarFilePath.split(" ")[0];
			// A command with no "/" (a bare main class or a jar named without a directory) falls
			// back to the working directory. For example "C:\app" becomes "C:/app/".
			if (jarFilePath.contains("/")) {
				confFilePath = jarFilePath.substring(0, jarFilePath.lastIndexOf("/")+1);
			} else {
				confFilePath = new File("").getAbsolutePath();
				// Backslashes are turned into "/" so that this path joins the same way as the
				// "/"-based branch above.
				confFilePath = confFilePath.replace("\\", "/");
				confFilePath = confFilePath+"/";
			}
			// ---------------------------------------------------------------------------------
			// Go and Fetch Db Properties configuration file
			// Priority: 1. default path: the path where jar file is located in
			//           2. "resources/" under the class code source location
			// ---------------------------------------------------------------------------------
			String confFileFullPathName = confFilePath+fileNameDbAccessProp;
			File cfile = new File(confFileFullPathName);
			boolean isConfigFileInPath = cfile.exists();
			cfile = null;
			if (isConfigFileInPath) {
				System.out.println("Config file path: "+confFilePath);
			} else {
			//  ------------------------------------------------------------------------------
			//  Priority 2 : check if it exists in classpath of .jar file
				String clsFilePath = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
				// A classes folder ends with "/"; for a jar file its folder is taken, so that
				// "resources/" names a subdirectory.
				clsFilePath = clsFilePath.substring(0, clsFilePath.lastIndexOf("/")+1);
				// This fallback path is returned whether or not the file exists here.
				confFilePath = clsFilePath+"resources/";
				confFileFullPathName = confFilePath+fileNameDbAccessProp;
				cfile = new File(confFileFullPathName);
				isConfigFileInPath = cfile.exists();
				cfile = null;
				if (isConfigFileInPath) {
					System.out.println("Config file path: "+confFilePath);
				} else {
					// Even in this case the fallback path is returned, so the later opens in the
					// constructor and getBean fail and are only logged.
					System.out.println("Config file path: "+"not found!!");
				}
			//  ------------------------------------------------------------------------------
			}
		}
		// ---------------------------------------------------------------------------------
		return confFilePath;
	}
	// ---------------------------------------------------------------------------------
	private void configureLog4j(String confFilePath) {
		// ---------------------------------------------------------------------------------
		// Configure log4j only if a properties file exists, falling back to the name without progName
		File cfile = new File(confFilePath+fileNameLog4jProp);
		// A missing file is not an error here; the lookup simply moves on to the shorter name.
		boolean isConfigFileInPath = cfile.exists();
		cfile = null;
		if (isConfigFileInPath) {
			System.out.println("Log4j properties file: "+confFilePath+fileNameLog4jProp);
			PropertyConfigurator.configure(confFilePath+fileNameLog4jProp);
		} else {
				// Removing progName from "log4jGetInso.properties" gives "log4j.properties". If
				// neither file exists, log4j is left unconfigured by this class.
				String backupConfigFilePath = confFilePath+fileNameLog4jProp.replace(progName, "");
				cfile = new File(backupConfigFilePath);
				isConfigFileInPath = cfile.exists();
				cfile = null;
				if (isConfigFileInPath) {
					System.out.println("Log4j properties file: "+backupConfigFilePath);
					PropertyConfigurator.configure(backupConfigFilePath);
				}
		}
	}
	// ---------------------------------------------------------------------------------
	private void getBean(String confFilePath) {
		try {
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			logger.debug("inStreamContextBeanFile is {}",inStreamContextBeanFile);
			// Prefer the classpath resource, otherwise read the file from the config path
			if (inStreamContextBeanFile != null) {
				bis = new BufferedInputStream(inStreamContextBeanFile);
			} else {
				fis = new FileInputStream(confFilePath+"dbaccessContext.xml");
				bis = new BufferedInputStream(fis);
			}
			// ---------------------------------------------------------------------------------
			XMLDecoder xmlDecoder = new XMLDecoder( bis );	    
			// ---------------------------------------------------------------------------------
			tStationDAOBean = (TStationDAOBean) xmlDecoder.readObject();
			cwbStationWeatherDAOBean = (CWBStationWeatherDAOBean) xmlDecoder.readObject();
			sysCodeDAOBean = (SysCodeDAOBean) xmlDecoder.readObject();
			// ---------------------------------------------------------------------------------
			xmlDecoder.close();
			// This also ends use of the static resource stream, so it serves only this one
			// decoding.
			bis.close();
			if (inStreamContextBeanFile != null) {
				inStreamContextBeanFile.close();
			} else if (fis != null) {
				fis.close();
			}
			// ---------------------------------------------------------------------------------
		} catch(FileNotFoundException e) {
			logger.error("Config().getBean: {}", e.getMessage());
		} catch(IOException e) {
			logger.error("Config().getBean: {}", e.getMessage());
		}
	}
	// ---------------------------------------------------------------------------------
	public String getDbDriver() {
		// Holds the MySQL driver name unless db.driver gives a non-blank value.
		return dbDriver;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getDbUserName() {
		return dbUserName;
	}

	public String getDbPassword() {
		return dbPassword;
	}
	/**
	 * Returns null when dbaccess.properties could not be opened or read.
	 */
	public DataSource getDbDataSource() {
		return dbDataSource;
	}

	/**
	 * Returns null if decoding the context XML failed with an IO error.
	 */
	public TStationDAOBean gettStationDAOBean() {
		return tStationDAOBean;
	}

	public CWBStationWeatherDAOBean getCwbStationWeatherDAOBean() {
		return cwbStationWeatherDAOBean;
	}

	public SysCodeDAOBean getSysCodeDAOBean() {
		return sysCodeDAOBean;
	}

	
	

}
