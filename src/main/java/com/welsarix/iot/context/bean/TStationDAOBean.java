/*
 * Holds one SQL string, filled by XMLDecoder from the first object in dbaccessContext.xml.
 */
package com.welsarix.iot.context.bean;

import java.io.Serializable;

public class TStationDAOBean implements Serializable {
	private static final long serialVersionUID = 7091091107258621313L;
	private String sqlGetTStation;
	public String getSqlGetTStation() {
		return sqlGetTStation;
	}

	public void setSqlGetTStation(String sqlGetTStation) {
		this.sqlGetTStation = sqlGetTStation;
	}

}
