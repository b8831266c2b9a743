/*
 * Tracks config requests that are in flight across the process, keyed by appKey, group name and
 * version, with a timeout. enqueueIfAbsent returns false when the caller claims the slot and true
 * when the request is already running; dequeue frees the slot.
 */
package com.taobao.wswitch.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConfigStatusUtil {
	
	private static final ConcurrentMap<String,Long> runningConfigs = new ConcurrentHashMap<String,Long>();
	
	/**
	 * The timeout is in milliseconds, since it is compared against currentTimeMillis differences.
	 */
	private static final long TIMEOUT = 10000;
	
	public static boolean enqueueIfAbsent(String appKey,String groupName,String version){
		String configId = EntityHelper.getConfigKey(appKey,groupName,version);
		if(StringUtils.isEmpty(configId))
			return false;
		
		long now = System.currentTimeMillis();
		Long timestamp = runningConfigs.get(configId);
		// 不存在或已超时则入队(替换超时的记录)并返回false；已在运行中(含被其它线程抢先入队)返回true
		if(timestamp==null || now-timestamp>TIMEOUT){
			if(timestamp==null)
				return runningConfigs.putIfAbsent(configId, now)!=null;
			// replace succeeds only if the stale timestamp is still there, so of two threads
			// renewing the same expired entry, only one gets false.
			return !runningConfigs.replace(configId, timestamp, now);
		}
		
		return true;
	}
	
	public static void dequeue(String appKey,String groupName,String version){
		String configId = EntityHelper.getConfigKey(appKey,groupName,version);
		if(StringUtils.isEmpty(configId))
			return;
		
		runningConfigs.remove(configId);
	}
	
	/**
	 * Clears each group under the same appKey and version; a null or empty array does nothing.
	 */
	public static void dequeue(String appKey,String[] groupNames,String version) {
		if(null==groupNames || groupNames.length<=0)
			return;
		
		for(String groupName:groupNames)
			dequeue(appKey,groupName,version);
	}
	
}
