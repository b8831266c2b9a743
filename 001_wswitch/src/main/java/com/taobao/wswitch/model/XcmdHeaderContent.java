package com.taobao.wswitch.model;

import java.util.List;

public class XcmdHeaderContent {

    private String v;
    private List<XcmdGroupEntity> d;

    /**
     * Leaves both fields null until set.
     */
    public XcmdHeaderContent() {

    }

    public XcmdHeaderContent(String version, List<XcmdGroupEntity> groups) {
        this.v = version;
        this.d = groups;
    }

    public String getV() {
        return v;
    }

    public void setV(String version) {
        this.v = version;
    }

    public List<XcmdGroupEntity> getD() {
        return d;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getD.
     */
    public void setD(List<XcmdGroupEntity> groups) {
        this.d = groups;
    }
}
