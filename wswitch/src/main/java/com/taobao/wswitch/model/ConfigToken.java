/*
 * Holds a token with its cache time. The two constructors differ in stamping: the no-argument one
 * leaves lastUpdateTime at zero for filling by parsing, and the other stamps the current time.
 */
package com.taobao.wswitch.model;

/**
 * 配置中心下发的token，带缓存时长与获取时间，用以判断是否过期
 */
public class ConfigToken {

    private String token;
    /**
     * No method here compares lastUpdateTime plus cacheTime against the clock, so callers must
     * judge whether the token has expired.
     */
    private long cacheTime;
    private long lastUpdateTime;

    public ConfigToken() {
    }

    /**
     * Stamps lastUpdateTime with the current time.
     */
    public ConfigToken(String token, long cacheTime) {
        this.token = token;
        this.cacheTime = cacheTime;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
