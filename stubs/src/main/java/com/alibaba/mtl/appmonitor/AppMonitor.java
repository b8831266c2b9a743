/*
 * Stand-in for the AppMonitor analytics client: it only logs what it is given, under the tag
 * "AppMonitor".
 */
package com.alibaba.mtl.appmonitor;

import android.util.Log;

public class AppMonitor {

    public static class Alarm {

        public static void commitSuccess(String page, String monitorPoint) {
            Log.i("AppMonitor", "commitSuccess page=" + page + ",monitorPoint=" + monitorPoint);
        }
    }
}
