/*
 * Decides staleness by comparing two millisecond values: a value is missed when the later one
 * exceeds the earlier by strictly more than an allowed interval.
 */
package com.taobao.wswitch.util;

import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ValidConfig;

// version match class
public class VersionUtil {
	/**
	 * 判断配置的lastUpdateTime距当前时间是否超过同步周期(未设置时使用LOCAL_CONFIG_CACHE_TIME)
	 * @param config
	 * @return
	 */
	public static boolean isCurVersionMiss(ValidConfig config){
		// Uses the config's sync period when it is set and positive, otherwise the
		// LOCAL_CONFIG_CACHE_TIME constant; a null config would throw here.
		return isCurVersionMiss(config.getLastUpdateTime(),System.currentTimeMillis(),(config.getSyncPeriod() !=null && config.getSyncPeriod() > 0 ? config.getSyncPeriod() : ConfigConstant.LOCAL_CONFIG_CACHE_TIME));
	}
	
	/**
	 * 判断当前版本srcVersion与新版本curVersion的差值是否大于cacheTime
	 * @param srcVersion
	 * @param curVersion
	 * @param cacheTime 差值不超过cacheTime时 return false 
	 * @return
	 */
	public static boolean isCurVersionMiss(long srcVersion , long curVersion,long cacheTime){
		// Strictly greater: src 1000, cur 1500 and cacheTime 500 give an interval of 500, which
		// returns false.
		long interval = curVersion - srcVersion;
		if(interval > cacheTime){
			return true;
		}
		return false;
	}
	
	/**
	 * Same test with the interval fixed to LOCAL_CONFIG_CACHE_TIME.
	 */
	public static boolean isLocaCacheMissT(long srcVersion,long curVersion){
		long interval = curVersion - srcVersion;
		if(interval > ConfigConstant.LOCAL_CONFIG_CACHE_TIME){
			return true;
		}
		return false;
	}
	
	public static boolean isLocalTokenMissT(long srcVersion,long curVersion,long cacheTime){
		long interval = curVersion - srcVersion;
		if(interval > cacheTime ){
			return true;
		}
		return false;
	}
}
