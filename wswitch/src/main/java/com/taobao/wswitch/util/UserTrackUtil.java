/*
 * Forwards tracking events to TBS.Ext.commitEvent; the six-argument form wraps retCode into a
 * one-element array.
 */
package com.taobao.wswitch.util;

import com.taobao.statistic.TBS;

/**
 * 埋点记录类
 */
public class UserTrackUtil {

	public static void log(String pageName,int code,String arg1,Object arg2,Object arg3,String retCode){
		TBS.Ext.commitEvent(pageName, code, arg1, arg2, arg3, new String[]{retCode});
	}
	
	public static void log(String pageName,int code, String msg,String detail){
		TBS.Ext.commitEvent(pageName, code, msg, detail);
	}
}
