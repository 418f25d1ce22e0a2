package com.welsarix.iot.dbaccess.bean;

import java.util.Date;

/**
 * One row of SysCode, identified by SType and Code.
 */
public class SysCode {
	private String sType;
	private String code;
	private String codeDesc;
	private String memo1;
	private String memo2;
	private String memo3;
	private String memo4;
	private String memo5;
	private Integer showOrder;
	private String useStatus;
	private String insID;
	private Date insDT;
	private String updID;
	private Date updDT;
	public void setsType(String sType) {
		this.sType = sType;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}
	public String getMemo1() {
		return memo1;
	}
	public void setMemo1(String memo1) {
		this.memo1 = memo1;
	}
	public void setMemo2(String memo2) {
		this.memo2 = memo2;
	}
	public void setMemo3(String memo3) {
		this.memo3 = memo3;
	}
	public void setMemo4(String memo4) {
		this.memo4 = memo4;
	}
	public void setMemo5(String memo5) {
		this.memo5 = memo5;
	}
	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}
	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}
	public void setInsID(String insID) {
		this.insID = insID;
	}
	public void setInsDT(Date insDT) {
		this.insDT = insDT;
	}
	public void setUpdID(String updID) {
		this.updID = updID;
	}
	public void setUpdDT(Date updDT) {
		this.updDT = updDT;
	}
}
