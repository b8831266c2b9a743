/*
 * Holds a version string and a list of group entities, set through the two-argument constructor or
 * the setters; nothing in this class assigns f, so getF returns null unless f is set elsewhere.
 */
package com.taobao.wswitch.model;

import java.util.List;

public class XcmdContent {

    private String f;// 动作，u为更新
    private String v;
    private List<XcmdGroupEntity> d;

    /**
     * Leaves every field null until set.
     */
    public XcmdContent() {

    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getD.
     */
    public XcmdContent(String version, List<XcmdGroupEntity> groups) {
        this.v = version;
        this.d = groups;
    }

    public String getF() {
        return f;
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

    public void setD(List<XcmdGroupEntity> groups) {
        this.d = groups;
    }
}
