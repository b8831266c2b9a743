/*
 * Writes log lines through android.util.Log at error level and skips blank tags or texts; Logi and
 * Logd print only when isRelease is false, while Logw and Loge always print.
 */
package com.taobao.wswitch.api.util;

import android.util.Log;

public class LogUtil {

    /**
     * Starts true, so Logi and Logd stay silent until setIsRelease(false) is called.
     */
    private static boolean isRelease = true;
    /**
     * 设置 是否发布版的环境
     * @param isRelease 是否发布版
     */
    public static void setIsRelease(boolean isRelease){
        LogUtil.isRelease = isRelease;
    }

    private static boolean isParamLegal(String TAG, String text){

        // If either argument is blank, nothing is written.
        if(StringUtils.isBlank(TAG) || StringUtils.isBlank(text)){
            return false;
        }
        return true;
    }

    public static void Logi(String TAG, String text){
        if(!isRelease){
            if(!isParamLegal(TAG, text)){
                return;
            }
            Log.e(TAG, text);
        }
    }

    public static void Logd(String TAG, String text){
        if(!isRelease){
            if(!isParamLegal(TAG, text)){
                return;
            }
            Log.e(TAG, text);
        }
    }
    
    /**
     * 不受发布版环境限制，始终打印
     */
    public static void Logw(String TAG, String text){
        if(!isParamLegal(TAG, text)){
            return;
        }
        Log.e(TAG, text);
    }

    /**
     * 不受发布版环境限制，始终打印
     */
    public static void Loge(String TAG, String text){
        if(!isParamLegal(TAG, text)){
            return;
        }
        Log.e(TAG, text);
    }
}
