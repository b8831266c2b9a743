/*
 * Stand-in for the TBS user-track analytics client: it only logs each event, under the tag "TBS".
 */
package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

public class TBS {

    public static class Ext {

        public static void commitEvent(String page, int eventId, Object... args) {
            Log.i("TBS", "commitEvent page=" + page + ",eventId=" + eventId + ",args=" + Arrays.deepToString(args));
        }
    }
}
