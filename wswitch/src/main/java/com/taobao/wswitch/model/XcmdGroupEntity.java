/*
 * Exposes one group of a pushed command through getters only. ConfigReceiptRequest reads the group
 * name, id and status from it, and parses the version string into a Long.
 */
package com.taobao.wswitch.model;

import java.util.List;

/**
 * 推送消息中的一个配置组：组名g、cdn地址r、版本v、状态s、id i，及此次更新所替换的id列表oi
 */
public class XcmdGroupEntity {

    private String g;
    private String r;
    private String v;
    private int s;
    private long i;
    private List<Long> oi;

    public String getG() {
        return g;
    }

    public String getR() {
        return r;
    }

    public String getV() {
        return v;
    }

    public int getS() {
        return s;
    }

    public long getI() {
        return i;
    }

    /**
     * Gives false when oi or id is null, so a command without an oi list matches no id.
     */
    public boolean isOiContainsId(Long id) {
        return null != oi && null != id && oi.contains(id);
    }
}
