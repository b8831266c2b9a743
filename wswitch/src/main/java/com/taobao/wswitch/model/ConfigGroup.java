/*
 * A request bean with only setters and toString. Its fields are serialized into the groupNames
 * JSON of a detail request.
 */
package com.taobao.wswitch.model;

/**
 * 请求配置详情时的配置组：名称，及本地已有的id与版本
 */
public class ConfigGroup {

    private String name;
    private Long id;
    /**
     * version is a String here, unlike the long version in ConfigFile and Config.
     */
    private String version;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ConfigGroup [name=" + name + ", id=" + id + ", version=" + version + "]";
    }
}
