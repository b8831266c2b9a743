package com.taobao.wswitch.model;

/**
 * 配置项：值，及可选的生效时段(startTime至stopTime，毫秒)与时段外的恢复值
 */
public class ValidConfigUnit {

    private String key;
    private String value;
    private String restoreValue;
    private Long startTime;
    private Long stopTime;

    public ValidConfigUnit() {
    }

    public ValidConfigUnit(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setRestoreValue(String restoreValue) {
        this.restoreValue = restoreValue;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(Long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Without times the value always holds. With them, the value holds from startTime to
     * stopTime and the restore value outside; a missing bound leaves that side open.
     */
    public String selectValidValue() {
        if (null == startTime && null == stopTime) {
            return value;
        }
        long now = System.currentTimeMillis();
        if ((null == startTime || now >= startTime) && (null == stopTime || now <= stopTime)) {
            return value;
        }
        return restoreValue;
    }
}
