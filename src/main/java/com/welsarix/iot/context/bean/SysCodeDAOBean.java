/*
 * Holds one SQL string, filled by XMLDecoder from the third object in dbaccessContext.xml.
 */
package com.welsarix.iot.context.bean;

import java.io.Serializable;

public class SysCodeDAOBean implements Serializable {
	private static final long serialVersionUID = -1L;
	private String sqlGetSysCode;

	public String getSqlGetSysCode() {
		return sqlGetSysCode;
	}
	public void setSqlGetSysCode(String sqlGetSysCode) {
		this.sqlGetSysCode = sqlGetSysCode;
	}
}
