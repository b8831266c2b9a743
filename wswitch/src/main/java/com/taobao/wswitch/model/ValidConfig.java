/*
 * One config group as delivered by the server: identity, CDN refer, version, status flags, sync
 * period and a map from config key to ValidConfigUnit. Values are read through getValueByKey and
 * selectAllValues, which both defer to ValidConfigUnit.selectValidValue to pick each key's value.
 */
package com.taobao.wswitch.model;

import com.taobao.wswitch.api.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 配置组
 *
 */
public class ValidConfig {
	private Long id;
	private String configName;
	private Map<String, ValidConfigUnit> kcfgWithTimerMap;
	private String refer;// cdn地址
	private long version; // 配置的版本
	private int status;// 配置的状态，用以标识配置的加密等属性
	private long lastUpdateTime; // 最后更新时间
	private Long syncPeriod;//主动同步周期

	public Long getSyncPeriod() {
		return syncPeriod;
	}

	public void setSyncPeriod(Long syncPeriod) {
		this.syncPeriod = syncPeriod;
	}

	/**
	 * Stamps lastUpdateTime with the current time; the no-arg constructor leaves it 0 and the
	 * other fields null or 0.
	 */
	public ValidConfig(Long id, String configName, Map<String, ValidConfigUnit> kcfgWithTimerMap, String refer,
			long version, int status) {
		this.id = id;
		this.configName = configName;
		this.kcfgWithTimerMap = kcfgWithTimerMap;
		this.refer = refer;
		this.version = version;
		this.status = status;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	public ValidConfig() {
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

	public Map<String, ValidConfigUnit> getKcfgWithTimerMap() {
		return kcfgWithTimerMap;
	}

	public void setKcfgWithTimerMap(Map<String, ValidConfigUnit> kcfgWithTimerMap) {
		this.kcfgWithTimerMap = kcfgWithTimerMap;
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

	/**
	 * Returns null for a blank key, a missing map or a key with no unit; otherwise whatever
	 * selectValidValue returns, which may itself be null.
	 */
	public String getValueByKey(String key) {
		if (StringUtils.isBlank(key)) {
			return null;
		}
		if (null == kcfgWithTimerMap) {
			return null;
		}
		ValidConfigUnit vcu = kcfgWithTimerMap.get(key);
		if (null == vcu) {
			return null;
		}
		return vcu.selectValidValue();
	}


	/**
	 * Always returns a new, non-null HashMap. Null units, blank selected values and blank keys are
	 * skipped, so a key whose value is blank is absent rather than mapped to empty: units giving
	 * a→"1" and b→"" yield {a=1}.
	 */
	public Map<String, String> selectAllValues() {
		Map<String, String>data = new HashMap<>();
		if (null == kcfgWithTimerMap || kcfgWithTimerMap.isEmpty()) {
			return data;
		}
		for (Iterator<Entry<String, ValidConfigUnit>> it = kcfgWithTimerMap.entrySet().iterator(); it.hasNext();) {
			Entry<String, ValidConfigUnit> item = it.next();
			ValidConfigUnit vcf = item.getValue();
			if (null == vcf) {
				continue;
			}
			String value = vcf.selectValidValue();
			if (StringUtils.isBlank(value)) {
				continue;
			}
			String key = item.getKey();
			if (StringUtils.isBlank(key)) {
				continue;
			}
			data.put(key, value);
		}
		return data;
	}

	@Override
	public String toString() {
		return "ValidConfig [id=" + id + ", configName=" + configName + ", kCfgWithTimerMap=" + kcfgWithTimerMap
				+ ", refer=" + refer + ", version=" + version + ", status=" + status + ", lastUpdateTime="
				+ lastUpdateTime + "]";
	}
}
