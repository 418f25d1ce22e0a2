package com.welsarix.iot.dbaccess.dao;

import com.welsarix.iot.dbaccess.bean.SysCode;

import java.util.List;

public interface SysCodeDAO {
	public void closeConnection();
	
	/**
	 * The implementation returns null instead of throwing when the query fails.
	 */
	public List<SysCode> querySysCode(String sType, String code);
}
