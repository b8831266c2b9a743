/*
 * Wraps android.util.Log: info and debug output is suppressed while isRelease is true, which is
 * its default, while warnings and errors are always written. Calls with a blank tag or blank
 * message are dropped.
 */
package com.taobao.wswitch.util;

import android.util.Log;

public class LogUtil {
	// is release environment :true;test environment:false ;default is true
	private static boolean isRelease = true;
	
	public static void setIsRelease(boolean isRelease){
		LogUtil.isRelease = isRelease;
	}
	
	private static boolean isParamLegal(String tag,String content){
		if(StringUtils.isBlank(tag) || StringUtils.isBlank(content)){
			return false;
		}
		return true;
	}
	
	public static void Logi(String tag,String content){
		if(isRelease == true){
			return;
		}
		
		if(isParamLegal(tag,content)){
			Log.i(tag, content);
		}
	}
	
	public static void Logd(String tag,String content){
		if(isRelease == true ){
			return;
		}
		
		if(isParamLegal(tag,content)){
			Log.d(tag, content);
		}
	}
	
	public static void Logw(String tag,String content){
		if(isParamLegal(tag,content)){
			Log.w(tag, content);
		}
	}
	
	public static void Loge(String tag,String content){
		if(isParamLegal(tag,content)){
			Log.e(tag, content);
		}
	}
}
