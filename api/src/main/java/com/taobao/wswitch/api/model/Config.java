/*
 * A plain bean for one config group. Only getVal has logic: it guards against a missing data map,
 * so looking up a key on a group with no data gives null instead of throwing.
 */
package com.taobao.wswitch.api.model;

import java.util.Map;

/**
 * 配置组：服务端以JSON返回给适配器的内容，也是服务内读取配置的形式
 */
public class Config {

    private Long id;
    private String configName;
    private Map<String, String> data;
    private String refer;// cdn地址
    /**
     * version is a long here, while ConfigGroup carries a group's version as text.
     */
    private long version;
    private int status;
    private long lastUpdateTime;

    /**
     * 读取配置组内的一项，不存在时返回null
     */
    public String getVal(String key) {
        // data stays null until setData is called, and this check keeps such a group from
        // throwing.
        if (null == data) {
            return null;
        }
        // A key missing from the map and a key mapped to null both give null, so callers cannot
        // tell the two apart.
        return data.get(key);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
