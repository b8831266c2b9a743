/*
 * Wraps a remote configuration service obtained through Services.get and tells the Observable
 * singleton's observers when a config update broadcast arrives. init(Context) keeps the
 * application context, registers a receiver for the base update action and looks the service up on
 * an AsyncTask thread. A call to init with app parameters made while the service is missing is
 * stored as pendingInit and runs once the lookup finishes. Reads return the caller's default, or
 * null, while the service is absent, and each such read starts another lookup.
 */
package com.taobao.wswitch.api.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.taobao.android.service.Services;
import com.taobao.wswitch.api.constant.ConfigConstant;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.api.util.LogUtil;
import com.taobao.wswitch.api.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

/**
 * 配置中心服务调用适配器
 * 单例方式，通过getInstance获取全局实例；
 * 配置更新时通知已注册的观察者。
 */
public class ConfigContainerAdapter extends Observable{
    private static ConfigContainerAdapter instance = new ConfigContainerAdapter();
    /**
     * Written on the AsyncTask thread and read from the callers' threads; volatile makes the
     * written reference visible to them.
     */
    private static volatile IConfigCenterService configCenterService;
    //Android context 为了获取远程服务而设置的上下文
    private static Context context;
    //服务就绪前调用的init(appKey...)，在获取到服务后执行
    private static Runnable pendingInit;
    //已注册监听的分组广播名
    private static final Set<String> groupActionNames = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 获取单例实例，不存在时自动创建
     * @return 单例实例
     */
    public synchronized static ConfigContainerAdapter getInstance(){
        if(null == instance){
            instance = new ConfigContainerAdapter();
        }
        return instance;
    }


    /**
     * 初始化，需要在app启动的时候明确调用
     */
    public void init(Context context){
        if(null == context){
            return;
        }
        if(configCenterService != null){
            return;
        }
        // 只持有Application context，广播接收器只注册一次
        if(null == this.context){
            // The static field is set only here, so the receiver for the base action is registered
            // at most once per process.
            this.context = context.getApplicationContext();
            registerBoradcastReceiver();
        }
        //Tips:防止在主线程中直接调用Services.get而卡死主线程
        new AsyncTask<Object, Object, Boolean>(){
            @Override
            protected Boolean doInBackground(Object... params) {
                //获取配置中心服务
                if(configCenterService == null){
                    configCenterService = Services.get(ConfigContainerAdapter.this.context, IConfigCenterService.class);
                }
                // Runs after the service field is set, so a stored init(appKey...) finds the
                // service and goes ahead; if Services.get yielded null, the stored call stays
                // queued.
                runPendingInit();
                return true;
            }
        }.execute(new Object());

    }
    /**
     * 内部兼容处理
     */
    private void init(){
        if(null == context){
            return;
        }
        if(configCenterService != null){
            // With the service already present no lookup is needed, and any stored call runs on
            // the caller's thread.
            runPendingInit();
            return;
        }

        //Tips:防止在主线程中直接调用Services.get而卡死主线程
        new AsyncTask<Object, Object, Boolean>(){
            @Override
            protected Boolean doInBackground(Object... params) {
                //获取配置中心服务
                if(configCenterService == null){
                    configCenterService = Services.get(ConfigContainerAdapter.this.context, IConfigCenterService.class);
                }

                runPendingInit();
                return true;
            }
        }.execute(new Object());

    }

    /**
     * 服务就绪后执行之前暂存的init(appKey...)
     */
    private synchronized void runPendingInit(){
        // Synchronized, and the field is read and cleared before running, so when both lookup
        // tasks finish the stored call still runs only once.
        if(null == configCenterService || null == pendingInit){
            return;
        }
        Runnable init = pendingInit;
        pendingInit = null;
        init.run();
    }

    /**
     * 通知观察者更新内容
     */
    private void notifyRegisteredObservers(){
        // Without setChanged, Observable.notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers();
    }

    /**
     * 初始化工作：配置应用标识、设备号、应用版本号等参数
     * @param appKey  应用标识
     * @param deviceId  设备号
     * @param appVersion  当前用户使用的应用版本
     * @param isPrd  应用程序是否属于线上环境
     * @param groupNames  配置分组名
     */
    public void init(final String appKey, final String deviceId, final String appVersion, final boolean isPrd, final String[] groupNames){
        // While the service is missing, the parameters are kept and the lookup is started; the
        // init is done once the service has been obtained.
        if(null == configCenterService){
            // Each call replaces the earlier runnable, so if init is called twice before the
            // service arrives, only the second set of parameters is applied.
            pendingInit = new Runnable() {
                @Override
                public void run() {
                    ConfigContainerAdapter.this.init(appKey, deviceId, appVersion, isPrd, groupNames);
                }
            };
            // If init(Context) has not yet supplied a context, this returns at once and the stored
            // call waits until init(Context) starts its lookup.
            init();
            return;
        }
        LogUtil.Loge(ConfigConstant.TAG, "ConfigContainerAdapter init start:"+System.currentTimeMillis());
        try{
            configCenterService.init(appKey, deviceId, appVersion, isPrd, groupNames);
            // 监听各分组的配置更新广播(未单独设置的分组使用appKey对应的广播名)
            IntentFilter groupIntentFilter = new IntentFilter();
            for (String groupName : groupNames) {
                String actionName = configCenterService.getIntentActionNameByGroupName(groupName);
                // Set.add returns false for an action already registered by an earlier init, so
                // each action gets a receiver only once; if groups a and b map to the same action
                // name, only a adds it.
                if (groupActionNames.add(actionName)) {
                    groupIntentFilter.addAction(actionName);
                }
            }
            // When every action was already registered, no new receiver is created.
            if (groupIntentFilter.countActions() > 0) {
                // context is non-null here, because the service is only looked up on paths that
                // first require a context.
                context.registerReceiver(new ConfigContainertReceiver(), groupIntentFilter);
            }
        }catch (Exception e){
            // Failures are logged and swallowed; if the service init throws, no group receivers
            // are registered for this call.
            LogUtil.Loge(ConfigConstant.TAG, "configCenterService init exception,appKey:"+appKey+",deviceId:"+deviceId+",appVersion:"+appVersion+",groupNames:"+groupNames+",isPrd"+isPrd+",detail:"+e.getMessage());
        }
        LogUtil.Loge(ConfigConstant.TAG, "ConfigContainerAdapter init stop:"+System.currentTimeMillis());
    }


    /**
     * 动态添加group。在init完成后，追加新的group
     * @param groupName 追加group的名字
     * @param isAllowedDelay  是否允许延迟
     */
    public void addExtraGroup(String appKey, String groupName, boolean isAllowedDelay){
        if(null == configCenterService){
            // While the service is missing, the group is neither added nor stored for later; only
            // a lookup is started.
            init();
            return;
        }
        try{
            configCenterService.addExtraGroup(appKey, groupName, isAllowedDelay);
        }catch (Exception e){
            LogUtil.Loge(ConfigConstant.TAG, "configCenterService addExtraGroup exception,appKey:"+appKey+",groupName"+groupName+",detail:"+e.getMessage());
        }
    }

    /**
     * 获取配置，服务不可用或出错时返回默认值
     */
    public String getConfig(String appKey, String groupName, String key, String defaultVal){
        if(null == configCenterService){
            // For example, a read made before the lookup completes returns defaultVal unchanged
            // and starts another lookup.
            init();
            return defaultVal;
        }
        try{
            return configCenterService.getConfigRecommend(appKey,groupName, key, defaultVal);
        }catch (Exception e){
            LogUtil.Loge(ConfigConstant.TAG, "configCenterService getConfig exception,appKey:"+appKey+",groupName"+groupName+",key:"+key+",detail:"+e.getMessage());
        }
        return defaultVal;
    }

    /**
     * 获取指定分组下的配置信息
     */
    @Deprecated
    public String getConfig(String groupName, String key, String defaultVal){
        if(null == configCenterService){
            init();
            return defaultVal;
        }
        try{
            return configCenterService.getConfig(groupName, key, defaultVal);
        }catch (Exception e){
            LogUtil.Loge(ConfigConstant.TAG, "configCenterService getConfig exception,groupName:"+groupName+",key:"+key+",detail:"+e.getMessage());
        }
        return defaultVal;
    }

    /**
     * 获取指定分组下的所有配置信息
     * @param groupName 分组名
     * @return 非null,则代表数据获取成功；反之，则代表失败
     */
    public Config getConfigContent(String groupName){
        if(null == configCenterService){
            init();
            return null;
        }
        String contents = null;
        try{
            contents = configCenterService.getConfigContent(groupName);
        }catch (Exception e){
            LogUtil.Loge(ConfigConstant.TAG, "configCenterService getConfig exception,groupName:"+groupName+",detail:"+e.getMessage());
        }
        // Both a failed service call and blank content end here with null.
        if(StringUtils.isBlank(contents)){
            return null;
        }
        try {
            // Content that is not valid JSON for Config is logged and yields null.
            return JSON.parseObject(contents, Config.class);
        }catch (Exception e){
            LogUtil.Loge(ConfigConstant.TAG, "JSON.parseObject exception,contents:"+contents+",detail:"+e.getMessage());
        }
        return null;
    }

    /**
     * 配置更新广播接收器
     */
    private class ConfigContainertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.Loge(ConfigConstant.TAG, "remotebusiness ConfigContainerReceiver onReceive");
            if(intent == null){
                return;
            }
            String action = intent.getAction();
            LogUtil.Loge(ConfigConstant.TAG, "action : "+action);
            if(StringUtils.isBlank(action)){
                return;
            }

            //如果是配置通知事件(包括按appKey、分组区分的广播名)
            if(action.regionMatches(true, 0, ConfigConstant.BROADCAST_MSG_NOTIFY, 0, ConfigConstant.BROADCAST_MSG_NOTIFY.length())){
                // Notifies the observers of the singleton with a null argument, so observers learn
                // only that something changed and re-read the values they need.
                getInstance().notifyRegisteredObservers();
            }
        }
    }


    /**
     * 注册广播
     */
    private void registerBoradcastReceiver(){
        if(null == context){
            return;
        }

        // 设置广播过滤器
        IntentFilter myIntentFilter = new IntentFilter();
        ConfigContainertReceiver mBroadcastReceiver = new ConfigContainertReceiver();
        // Only the base action is added here; group actions get their own receivers in
        // init(appKey...).
        myIntentFilter.addAction(ConfigConstant.BROADCAST_MSG_NOTIFY);
        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }



}
