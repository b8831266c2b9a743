/*
 * Input object for the mtop receipt call: it carries a group's name, config version, token, group
 * id and an error code, and holds the API name and version as fixed instance fields that are read
 * only through their getters.
 */
package com.taobao.wswitch.model;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ConfigReceiptInputDO implements IMTOPDataObject{
	private final String API_NAME = "mtop.auks.mc.receipt";
    private final String VERSION = "1.0";
    private String gname;
    private String cversion;
    private String token;
    private String gid;
	private String err;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public ConfigReceiptInputDO() {
		super();
	}

	/**
	 * Fills all five carried fields in one step; the no-arg constructor leaves them null for the
	 * setters to fill.
	 */
	public ConfigReceiptInputDO(String gname, String cversion,
			String token,String gid,String err) {
		super();
		this.gname = gname;
		this.cversion = cversion;
		this.token = token;
		this.gid = gid;
		this.err = err;
	}


	public String getGname() {
		return gname;
	}


	public void setGname(String gname) {
		this.gname = gname;
	}


	public String getCversion() {
		return cversion;
	}


	public void setCversion(String cversion) {
		this.cversion = cversion;
	}


	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public String getAPI_NAME() {
		return API_NAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	
}
