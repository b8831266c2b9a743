/*
 * Holds one receipt built by ConfigReceiptRequest.doReceipt: the group name, the version as a
 * Long, the send time from System.currentTimeMillis, the id and the error text. The getters and
 * setters only store and return these values.
 */
package com.taobao.wswitch.model;

/**
 * 待补发的回执：配置组g、版本v、时间t、id i、错误码e
 */
public class ReceiptInfo {

    private String g;
    private Long v;
    private Long t;
    private Long i;
    /**
     * The error text is passed through unchanged from doReceipt, so it is null when the caller
     * reported no error.
     */
    private String e;

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public Long getV() {
        return v;
    }

    public void setV(Long v) {
        this.v = v;
    }

    public Long getT() {
        return t;
    }

    public void setT(Long t) {
        this.t = t;
    }

    public Long getI() {
        return i;
    }

    public void setI(Long i) {
        this.i = i;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }
}
