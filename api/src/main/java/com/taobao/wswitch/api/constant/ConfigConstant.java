/*
 * Holds the log tag and the base broadcast action for config updates.
 */
package com.taobao.wswitch.api.constant;

public class ConfigConstant {

    public static final String TAG = "ConfigContainer";

    //android 广播事件的key
    //配置数据刷新消息通知
    public static final String BROADCAST_MSG_NOTIFY = "com.taobao.taobao.config.update.notify";

}
