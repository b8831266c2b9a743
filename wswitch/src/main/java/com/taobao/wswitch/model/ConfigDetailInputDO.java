package com.taobao.wswitch.model;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Input for mtop.auks.mc.detail version 1.0: the requested groups as JSON, the token, the receipts
 * kept from earlier failures and the app version.
 */
public class ConfigDetailInputDO implements IMTOPDataObject {
    private final String API_NAME = "mtop.auks.mc.detail";
    private final String VERSION = "1.0";
    private String groupNames;
    private String token;
    private String receipt;
    private String appVersion;

    public ConfigDetailInputDO(String groupNames, String token) {
        this.groupNames = groupNames;
        this.token = token;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
