/*
 * A read-only view of one config file from a detail answer. It has no setters, so its fields can
 * only be filled reflectively, as by the JSON parser.
 */
package com.taobao.wswitch.model;

/**
 * 服务端返回的配置文件：内容附在data上，或放在refer指向的cdn地址
 */
public class ConfigFile {

    private Long id;
    private String name;
    private long version;
    private int status;
    /**
     * syncPeriod is a boxed Long, so an answer that leaves it out gives null rather than zero.
     */
    private Long syncPeriod;
    private String refer;
    private String data;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }

    public Long getSyncPeriod() {
        return syncPeriod;
    }

    public String getRefer() {
        return refer;
    }

    public String getData() {
        return data;
    }
}
