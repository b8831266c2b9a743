/*
 * Keeps a process-wide store of configuration groups for an Android app. It loads cached groups
 * from local files into memory, works out which requested groups are absent or stale, and sends
 * either a token request or a detail request to fetch them. The public setters take fetched
 * results: getUpdatedConfigs drops unchanged configs, saveConfigs2disk persists them, setConfigs
 * replaces them in memory and broadcasts the change, and setmCfgToken stores a new token. Readers
 * call getConfig or getConfigByGroupName, which first run init for any appKey and group pair not
 * yet marked as loaded. The first init that passes validation fixes the container appKey, which
 * later keys the memory map, the disk writes and the broadcast names.
 */
package com.taobao.wswitch.business;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.net.request.ConfigDetaiInitRequest;
import com.taobao.wswitch.net.request.ConfigTokenRequest;
import com.taobao.wswitch.util.CCFileUtil;
import com.taobao.wswitch.util.ConfigCache;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.ReceiptUtil;
import com.taobao.wswitch.util.StringUtils;
import com.taobao.wswitch.util.VersionUtil;
import com.taobao.wswitch.xcmd.listener.WswitchXcmdExListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.mtop.xcommand.XcmdEventMgr;

/**
 * 配置中心的核心容器
 * <p>
 * 1.加载本地配置，同步拉取缺失或过期的配置<br>
 * 2.配置变更时发送广播通知<br>
 * 3.注册mtop推送监听<br>
 * 4.提供Config管理<br>
 */
@SuppressWarnings("deprecation")
public class ConfigContainer extends Observable {

    private static final String TAG = "ConfigContainer";

    /**
     * Every group name ever passed to init or addExtraGroup, without duplicates. init checks
     * staleness over this whole list, not only the new groups, and isGroupEverRequested answers
     * from it.
     */
    private final CopyOnWriteArrayList<String> mAllBizGroupNames = new CopyOnWriteArrayList<String>();
    // 本地配置项加载标记
    private final ConcurrentMap<String, Object> localConfigMap = new ConcurrentHashMap<String, Object>();
    /**
     * Configs in memory, keyed by EntityHelper.getConfigNameKey(appKey, configName).
     * loadLocalConfig and setConfigs fill it, and every getter reads it.
     */
    private final Map<String, ValidConfig> mConfigMap = new ConcurrentHashMap<String, ValidConfig>();
    /**
     * Broadcast action per config key. A group without an entry is announced under the default
     * action instead.
     */
    private final Map<String, String> mIntentNameMap = new ConcurrentHashMap<String, String>();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ConfigContainer sIntance = new ConfigContainer();
    private String mDeviceId = null;
    private String mAppVersion = null;

    /**
     * Set by the first init that passes validation and never changed afterwards.
     */
    private String mAppKey = null;
    /**
     * Loaded from the local cache by init and replaced by saveConfigToken. It stays null until one
     * of them succeeds.
     */
    private ConfigToken mCfgToken = null;
    public Context mGlobalContext = null;
    public boolean mIsPrd = true;
    /**
     * One Intent shared by every broadcast; only its action is changed between sends.
     */
    private Intent mIntent = null;
    /**
     * Cached by getDefaultIActionName on its first call with a non-blank appKey.
     */
    private String defaultIActionName = null;
    private static final String MONITOR_POINT = "configCenter";
    private static final String MONITOR_PAGE_PREFIX = "Page_configCenter_";
    private static final String MONITOR_PAGE_SEPARATOR = "_";

    public static synchronized ConfigContainer getInstance() {
        return sIntance;
    }


    /**
     * 检测init传入参数的合法性
     */
    private boolean isParamLegal(String appKey, String version, String deviceId,
                                 Context context, String[] groupNames, Map<String, String> customziedMap) {
        // appKey, context and a non-empty groupNames are required. version and deviceId are not
        // checked, and an empty customziedMap only logs at debug level.
        if (StringUtils.isEmpty(appKey)) {
            LogUtil.Loge(TAG, "init param appKey is null!");
            return false;
        }
        if (null == context) {
            LogUtil.Loge(TAG, "init param context is null!");
            return false;
        }
        if (null == groupNames || groupNames.length < 1) {
            LogUtil.Loge(TAG, "init param groupNames is null!");
            return false;
        }
        if (null == customziedMap || customziedMap.isEmpty()) {
            LogUtil.Logd(TAG, "init param customziedMap is null!");
        }

        return true;
    }

    /**
     * 主要功能：<br>
     * 1.加载本地配置与token，拉取缺失或过期的配置<br>
     * 2.注册mtop推送 <br>
     *
     * @param appKey     应用标示
     * @param deviceId   设备唯一标示
     * @param appVersion 应用版本
     * @param context    全局context对象
     * @param isPrd      是否线上环境
     * @param groupNames 需要加载的配置组
     */

    public void init(String appKey, String deviceId, String appVersion,
                     Context context, boolean isPrd, String[] groupNames) {
        // Any exception from the setup chain is logged and swallowed, so callers never see a
        // failure from init.
        try {
            init(appKey, deviceId, appVersion, context, isPrd, groupNames, null);
        } catch (Exception e) {
            LogUtil.Loge(TAG, "init action fail!" + e);
        }
        // Logged even when init returned early or threw. It shows the app key from the first
        // successful init, or null if there was none.
        LogUtil.Loge(TAG, "init appKey with:" + mAppKey);
    }

    /**
     * @param customziedMap 定制参数，仅做合法性提示
     */

    private void init(String appKey, String deviceId, String appVersion,
                      Context context, boolean isPrd, String[] groupNames, Map<String, String> customziedMap) {
        // Runs before validation, so even a rejected call changes the log mode.
        LogUtil.setIsRelease(isPrd);
        LogUtil.Logd(TAG, "configContainer init invoke start");
        if (!isParamLegal(appKey, appVersion, deviceId, context, groupNames,
                customziedMap)) {
            LogUtil.Loge(TAG, "init params is illegal,pls check!");
            return;
        }
        // 回执初始化
        ReceiptUtil.init(context, appKey);
        // Device id, environment flag and context are overwritten on every valid call, unlike the
        // appKey below.
        this.mDeviceId = deviceId;
        // 首次init的appKey即容器的appKey(与回执、默认广播名一致)，其它appKey的读取不会改变它
        if (StringUtils.isEmpty(this.mAppKey)) {
            this.mAppKey = appKey;
        }
        this.mIsPrd = isPrd;
        this.mGlobalContext = context;

        // 设置当前app的version
        initAppVersion(this.mGlobalContext);
        // addAllAbsent keeps the list free of duplicates, so repeated init calls for the same
        // group do not grow it.
        this.mAllBizGroupNames.addAllAbsent(Arrays.asList(groupNames));
        // Called on every valid init, including the lazy ones started by the getters; uninit
        // removes the listener.
        addXcmdListener();
        // 加载本地最新配置
        loadLocalConfig(this.mGlobalContext, appKey, this.mAllBizGroupNames);
        // 从本地加载token
        loadConfigToken();
        // Staleness is checked for all known groups under mAppKey, while the local load above used
        // the appKey passed in. The two differ when a getter reads a second appKey.
        String[] missedConfigGroupNames = getMissedConfigGroupNames(this.mAllBizGroupNames
                .toArray(new String[this.mAllBizGroupNames.size()]));
        // 如果需要同步的配置项不为空,则同步拉取
        if (null == missedConfigGroupNames || missedConfigGroupNames.length <= 0) {
            LogUtil.Logd(TAG, "there is no configGroup missed cache! groupName:" +
                    com.alibaba.fastjson.JSON.toJSONString(mAllBizGroupNames));
            return;
        }

        // The token value is read before the expiry check so that a token that has not expired can
        // be handed straight to the detail request.
        String tmpToken = null;
        if (null != this.mCfgToken) {
            tmpToken = this.mCfgToken.getToken();
        }

        // 如果本地token不存在或者过期,先拉取token
        if (isLocalConfigTokenMiss()) {
            // Without a usable token, a token must be fetched first, and the missed group names go
            // along with that request.
            ConfigTokenRequest.synConfigTokenRequest(missedConfigGroupNames, 0, mAppVersion);
        } else {
            // 执行配置文件拉取
            configSyncByInit(missedConfigGroupNames, tmpToken);
        }
    }

    private boolean isLoaded(String appKey, String groupName) {
        // The key is built the same way as in markAsLoaded; a null appKey becomes the text "null"
        // inside the key.
        return localConfigMap.containsKey(appKey + '|' + groupName);
    }

    /**
     * 标记本地配置项已经被加载到内存中
     */
    private boolean markAsLoaded(String appKey, String groupName) {
        // putIfAbsent makes marking idempotent: the result is true only for the first caller that
        // marks the pair.
        return localConfigMap.putIfAbsent(appKey + '|' + groupName, groupName) == null;
    }

    /**
     * 检测配置项是否miss
     */
    private boolean isAddedConfigGroupMiss(String appKey, String groupName) {
        // Treats blank input as missing, then checks memory first and falls back to the group's
        // file on disk. A config parsed from the file is only checked for staleness; it is not put
        // into mConfigMap.
        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(groupName)) {
            return true;
        }
        String key = EntityHelper.getConfigNameKey(appKey, groupName);
        ValidConfig vc = mConfigMap.get(key);
        if (null != vc) {
            if (VersionUtil.isCurVersionMiss(vc)) {
                return true;
            } else {
                return false;
            }
        }
        String cacheContent = CCFileUtil.read(mGlobalContext, appKey, groupName);
        if (StringUtils.isEmpty(cacheContent)) {
            return true;
        }
        vc = EntityHelper.string2ValidConfig(cacheContent);
        if (null == vc) {
            return true;
        }
        if (VersionUtil.isCurVersionMiss(vc)) {
            return true;
        }
        return false;
    }


    public void addExtraGroup(String appKey, String groupName, boolean isAllowedDelay) {
        // Blank arguments are ignored. Before any init has stored a context, the group is only
        // recorded, and the next init that passes validation includes it in loading and the
        // staleness check.
        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(groupName)) {
            return;
        }
        this.mAllBizGroupNames.addIfAbsent(groupName);
        // 直接调用init接口（有去重）加载该配置组
        if (null != mGlobalContext) {
            // Reuses the stored device id and version. init itself skips files that are already
            // marked as loaded.
            init(appKey, this.mDeviceId, this.mAppVersion, mGlobalContext, mIsPrd, new String[]{groupName});
        }
    }


    /**
     * 判断configToken是否过期
     */
    private boolean isLocalConfigTokenMiss() {
        // No token counts as expired. Otherwise VersionUtil decides from the last update time, the
        // current time and the cache time.
        if (null == mCfgToken) {
            return true;
        }
        return VersionUtil.isCurVersionMiss(mCfgToken.getLastUpdateTime(), System.currentTimeMillis(),
                mCfgToken.getCacheTime());
    }

    /**
     * 从本地缓存读取token
     */
    private void loadConfigToken() {
        String configTokenContent = ConfigCache.getConfigToken(mGlobalContext);
        // An empty cache leaves any token already in memory untouched, and a parse failure is only
        // logged, which also keeps the old token.
        if (StringUtils.isEmpty(configTokenContent)) {
            return;
        }
        try {
            mCfgToken = JSON.parseObject(configTokenContent, ConfigToken.class);
        } catch (Exception e) {
            LogUtil.Loge(TAG, "configToken to object error,detail:" + e.getMessage());
        }

    }

    /**
     * 写入内存并持久化到磁盘
     */
    private synchronized void saveConfigToken(ConfigToken token) {
        if (null == token) {
            return;
        }
        String tmp = null;
        try {
            // The in-memory token is replaced before serialising, so it stays current even if
            // writing to the cache fails.
            mCfgToken = token;
            tmp = JSON.toJSONString(mCfgToken);
            ConfigCache.saveConfigToken(mGlobalContext, tmp);
        } catch (Exception e) {
            LogUtil.Loge(TAG, "configToken write fail!token:" + token + ",detail:" + e.getMessage());
            ConfigCache.saveConfigToken(mGlobalContext, tmp);
        }
    }

    /**
     * 保存并更新token
     */
    public void setmCfgToken(ConfigToken mCfgToken, String[] groupNames) {
        // 判空
        if (null == mCfgToken && null == this.mCfgToken) {
            return;
        }
        // 写入内存并持久化
        saveConfigToken(mCfgToken);

    }

    /**
     * 从文件加载本地配置到内存，并标记为已加载
     *
     * @param context
     * @param appKey
     * @param groupNameSet
     */

    private void loadLocalConfig(Context context, String appKey, CopyOnWriteArrayList<String> groupNameSet) {
        if (null == context || StringUtils.isEmpty(appKey) || null == groupNameSet) {
            LogUtil.Loge(TAG, "loadLocalConfig error:context|appKey|gNames is null!");
            return;
        }

        // Walks the whole list on each call but reads a file only for pairs not yet marked. Every
        // outcome, including an empty or unparseable file, marks the pair, so that file is not
        // read again.
        for (String groupName : groupNameSet) {
            if (StringUtils.isEmpty(groupName)) {
                continue;
            }
            // 已加载过的配置组不再读取
            if (isLoaded(appKey, groupName)) {
                continue;
            }

            String cacheContent = CCFileUtil.read(context, appKey, groupName);
            if (StringUtils.isEmpty(cacheContent)) {
                markAsLoaded(appKey, groupName);
                continue;
            }
            ValidConfig cfg = EntityHelper.string2ValidConfig(cacheContent);
            if (null == cfg) {
                markAsLoaded(appKey, groupName);
                continue;
            }
            // The memory key uses the config's own name from the file content, not the group name
            // the file was read under.
            String cfgNameKey = EntityHelper.getConfigNameKey(appKey, cfg.getConfigName());
            if (StringUtils.isEmpty(cfgNameKey)) {
                markAsLoaded(appKey, groupName);
                continue;
            }
            this.mConfigMap.put(cfgNameKey, cfg);
            markAsLoaded(appKey, groupName);
        }
    }

    /**
     * 新对象写入 disk
     */
    public synchronized void saveConfigs2disk(Map<String, ValidConfig> vcfgs) {
        if (null == vcfgs || vcfgs.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ValidConfig> it : vcfgs.entrySet()) {
            ValidConfig config = it.getValue();
            if (null == config) {
                continue;
            }
            // 异常保护，单个配置写入失败不影响其它配置
            try {
                LogUtil.Logd(TAG, "save config content with appKey:" + mAppKey + ",configName:" + config.getConfigName());
                // Written under the container appKey, not the map key, and named by the config's
                // own name.
                CCFileUtil.write(mGlobalContext, this.mAppKey, config.getConfigName(),
                        JSON.toJSONString(config));
            } catch (Exception e) {
                LogUtil.Loge(TAG, "config to disk error,groupName:" + it.getKey());
            } finally {
                // Runs even when the write throws, so the status entry for this config and version
                // is dequeued either way.
                ConfigStatusUtil.dequeue(this.mAppKey, config.getConfigName(),
                        String.valueOf(config.getVersion()));
            }
        }

    }

    /**
     * 找出内存中缺失或过期的配置组
     */


    private String[] getMissedConfigGroupNames(String[] itemConfigGroupNames) {
        // With nothing in memory yet, every requested name is returned as given, including blanks
        // and duplicates. Otherwise a HashSet removes duplicates and the order is not kept.
        if (null == mConfigMap || mConfigMap.isEmpty()) {
            return itemConfigGroupNames;
        }
        if (null == itemConfigGroupNames || itemConfigGroupNames.length <= 0) {
            return itemConfigGroupNames;
        }
        Set<String> missedConfigGroupNameSet = new HashSet<String>();
        long curLocalTimeStamps = System.currentTimeMillis();
        for (String groupName : itemConfigGroupNames) {
            if (StringUtils.isEmpty(groupName)) {
                continue;
            }
            // A name counts as missing when its key cannot be built, when it has no config in
            // memory, or when VersionUtil reports the config stale. Example: for groups [a, b]
            // with only a cached and fresh, the result is [b].
            String configGroupNameKey = EntityHelper.getConfigNameKey(this.mAppKey, groupName);
            if (StringUtils.isEmpty(configGroupNameKey)) {
                missedConfigGroupNameSet.add(groupName);
                continue;
            }
            ValidConfig vcfg = this.mConfigMap.get(configGroupNameKey);
            if (null == vcfg) {
                missedConfigGroupNameSet.add(groupName);
                continue;
            }
            if (VersionUtil.isCurVersionMiss(vcfg)) {
                missedConfigGroupNameSet.add(groupName);
                continue;
            }
        }

        return missedConfigGroupNameSet.toArray(new String[missedConfigGroupNameSet.size()]);
    }

    /**
     * 关联"分组|IActionName",用于分别及封装发送
     *
     * @param groupNames
     */

    public void addIntentActionNameMapping(String[] groupNames) {
        if (null == groupNames || groupNames.length <= 0) {
            return;
        }
        for (String gName : groupNames) {
            if (StringUtils.isBlank(gName)) {
                continue;
            }
            String cgNameKey = EntityHelper.getConfigNameKey(this.mAppKey, gName);
            // An existing non-blank action is kept, so the first mapping made for a group wins.
            if (!StringUtils.isBlank(this.mIntentNameMap.get(cgNameKey))) {
                continue;
            }
            String iActionName = EntityHelper.getIActionNameByGroupName(this.mAppKey, gName);
            this.mIntentNameMap.put(cgNameKey, iActionName);
            LogUtil.Logd(TAG, "add action:gName:" + cgNameKey + ",iName:" + iActionName);
        }

    }

    /**
     * 获取默认广播名
     *
     * @return
     */
    private String getDefaultIActionName(String appKey) {
        // A blank appKey is passed through without caching. Otherwise the name built from the
        // first non-blank appKey is cached and returned for every later appKey, whatever its
        // value.
        if (StringUtils.isBlank(appKey)) {
            return EntityHelper.getIActionNameByAppKey(appKey);
        }

        if (StringUtils.isBlank(defaultIActionName)) {
            defaultIActionName = EntityHelper.getIActionNameByAppKey(appKey);
        }
        return defaultIActionName;
    }

    /**
     * 初始化时拉取缺失的配置项，token为空时先拉取token
     */
    private synchronized void configSyncByInit(String[] missedConfigGroupNames, String configToken) {
        if (null == missedConfigGroupNames || missedConfigGroupNames.length <= 0) {
            return;
        }
        // Without a token value the details cannot be requested, so a token request is sent for
        // the same groups instead.
        if (StringUtils.isEmpty(configToken)) {
            LogUtil.Loge(TAG, "configToken is null! configSyncByInit is blocked!");
            ConfigTokenRequest.synConfigTokenRequest(missedConfigGroupNames, 0, mAppVersion);
            return;
        }
        try {
            // A failure is only logged. The groups stay absent from mConfigMap, so the next init
            // computes them as missed again.
            ConfigDetaiInitRequest cdir = new ConfigDetaiInitRequest(missedConfigGroupNames, configToken, 0, mAppVersion);
            cdir.syncByDefault();
        } catch (Exception e) {
            LogUtil.Loge(TAG, "init sync config content error,detail:" + e.getMessage());
        }
    }


    /**
     * 判断配置组是否曾被请求过
     *
     * @param groupName
     * @return
     */
    public boolean isGroupEverRequested(String groupName) {
        // Reports true for a blank name as well as for any name already in the list.
        if (StringUtils.isBlank(groupName)) {
            return true;
        }
        if (this.mAllBizGroupNames.contains(groupName)) {
            return true;
        }
        return false;
    }


    /**
     * 判断配置组的缓存是否缺失或过期
     *
     * @param groupName
     * @return
     */
    public boolean isGroupCacheMiss(String groupName, long iD, long version) {
        // A blank name is never a miss, and an iD of 0 skips the id check. Example: with cached id
        // 7 and version 5, the arguments (7, 5) or (0, 4) give false, while (8, 5) or (7, 6) give
        // true.
        if (StringUtils.isEmpty(groupName)) {
            return false;
        }
        String cgNameKey = EntityHelper.getConfigNameKey(this.mAppKey, groupName);
        ValidConfig vc = this.mConfigMap.get(cgNameKey);
        if (null == vc) {
            return true;
        }
        if (iD != 0l && iD != vc.getId()) {
            return true;
        }
        if (vc.getVersion() >= version) {
            return false;
        }
        return true;
    }


    /**
     * Reads memory only, under the container appKey. Unlike getConfigByGroupName, it never
     * triggers init.
     */
    public ValidConfig getValidConfigByGroupName(String groupName) {
        if (StringUtils.isEmpty(groupName)) {
            return null;
        }
        String cfgNameKey = EntityHelper.getConfigNameKey(this.mAppKey, groupName);
        if (StringUtils.isEmpty(cfgNameKey)) {
            return null;
        }
        return this.mConfigMap.get(cfgNameKey);
    }

    /**
     * 读取当前appKey下的配置组
     *
     * @param groupName
     * @return
     */

    public Config getConfigByGroupName(String groupName) {
        return getConfigByGroupName(this.mAppKey, groupName);
    }

    /**
     * 读取指定appKey下的配置组
     *
     * @param appKey
     * @param groupName
     * @return
     */
    public Config getConfigByGroupName(String appKey, String groupName) {
        if (StringUtils.isEmpty(groupName)) {
            return null;
        }
        // 未加载过的配置组先进行初始化
        if (!this.isLoaded(appKey, groupName)) {
            // init returns early if no earlier init stored a context. The pair is then left
            // unmarked, so the next read tries again.
            init(appKey, this.mDeviceId, this.mAppVersion, this.mGlobalContext, this.mIsPrd,
                    new String[]{groupName});
        }
        String cgNameKey = EntityHelper.getConfigNameKey(appKey, groupName);
        if (StringUtils.isEmpty(cgNameKey)) {
            return null;
        }
        ValidConfig vcfg = this.mConfigMap.get(cgNameKey);
        if (null == vcfg) {
            return null;
        }
        return EntityHelper.vcfg2cfg(vcfg);
    }

    @Deprecated
    public Config getConfig(String groupName) {
        return getConfigByGroupName(groupName);
    }

    /**
     * 与内存中的配置对比，返回新增或有变化的配置
     *
     * @param configsNeedSync
     */

    public Map<String, ValidConfig> getUpdatedConfigs(Map<String, ValidConfig> configsNeedSync) {
        // The input map itself is returned when it is empty or when nothing is in memory yet.
        // Otherwise a new map holds only entries whose key is absent from memory or whose config
        // does not equal the stored one; null values are dropped.
        if (null == configsNeedSync || configsNeedSync.isEmpty()) {
            return configsNeedSync;
        }

        if (null == mConfigMap || mConfigMap.isEmpty()) {
            return configsNeedSync;
        }
        Map<String, ValidConfig> configsNeedUpdate = new ConcurrentHashMap<String, ValidConfig>();

        for (Map.Entry<String, ValidConfig> it : configsNeedSync.entrySet()) {
            ValidConfig config = it.getValue();
            if (null == config) {
                continue;
            }
            // Looks up by the incoming map's own key, so those keys must be built the same way as
            // the keys of mConfigMap.
            ValidConfig cfgExist = mConfigMap.get(it.getKey());
            if (null == cfgExist) {
                configsNeedUpdate.put(it.getKey(), config);
                continue;
            }
            if (!config.equals(cfgExist)) {
                configsNeedUpdate.put(it.getKey(), config);
                continue;
            }
        }
        return configsNeedUpdate;
    }

    private void addXcmdListener() {
        // A registration failure is logged and does not stop init.
        try {
            XcmdEventMgr.getInstance().addNewXcmdListener(WswitchXcmdExListener.getInstance());
        } catch (Exception e) {
            LogUtil.Loge(TAG, "add WswitchXcmdExListener fail！detail：" + e.getMessage());
        }
    }

    public void uninit() {
        // Only removes the push listener. Configs, the token and the load marks stay in memory.
        try {
            XcmdEventMgr.getInstance().removeNewXcmdListener(WswitchXcmdExListener.getInstance());
        } catch (Exception e) {
            LogUtil.Loge(TAG, e.getMessage());
        }
    }

    /**
     * 更新内存中的配置并发送变更广播
     *
     * @param m
     */
    public void setConfigs(Map<String, ValidConfig> m) {
        if (null == m || m.isEmpty()) {
            return;
        }
        // The whole map is stored before any broadcast, so a receiver that reads back finds the
        // new configs.
        this.mConfigMap.putAll(m);
        boolean cNotifySymbol = false;
        for (Map.Entry<String, ValidConfig> it : m.entrySet()) {

            if (null == it.getValue()) {
                continue;
            }
            ValidConfig vc = it.getValue();
            if (null == vc) {
                continue;
            }

            String configGroupNameKey = EntityHelper.getConfigNameKey(mAppKey, vc.getConfigName());
            String iAction = this.mIntentNameMap.get(configGroupNameKey);
            LogUtil.Logd(TAG, "send action:gName:" + configGroupNameKey + ",iName:" + iAction);
            // Groups with no mapped action are not sent one by one. They share a single default
            // broadcast after the loop. Example: three configs, one mapped and two unmapped, send
            // two broadcasts.
            if (StringUtils.isBlank(iAction)) {
                cNotifySymbol = true;
                continue;
            }
            // 通知
            sendBroadcastMsg(iAction);
        }

        // 通用push
        if (cNotifySymbol) {
            String iAction = getDefaultIActionName(mAppKey);
            sendBroadcastMsg(iAction);
        }

    }

    private void sendBroadcastMsg(String iActionName) {
        // Nothing is sent before init has stored a context.
        if (null == mGlobalContext) {
            return;
        }
        if (null == mIntent) {
            mIntent = new Intent();
        }

        // A blank action falls back to the default name for the container appKey.
        if (StringUtils.isBlank(iActionName)) {
            String defaultIactionName = getDefaultIActionName(mAppKey);
            mIntent.setAction(defaultIactionName);
        } else {
            mIntent.setAction(iActionName);
        }
        mGlobalContext.sendBroadcast(mIntent);
        LogUtil.Loge(TAG, "intent actionName:" + mIntent.getAction());
    }

    /**
     * 获取指定appkey下面的配置项
     *
     * @param appKey
     * @param groupName
     * @param key
     * @param defaultVal
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String appKey, String groupName, String key, T defaultVal) {
        // An unloaded pair triggers init first, as in getConfigByGroupName.
        if (!isLoaded(appKey, groupName)) {
            init(appKey, this.mDeviceId, this.mAppVersion, this.mGlobalContext, this.mIsPrd,
                    new String[]{groupName});
        }
        // Empty memory, a blank argument, a missing config, a null value or an exception all
        // return defaultVal.
        if (null == mConfigMap || mConfigMap.isEmpty() || StringUtils.isEmpty(appKey)
                || StringUtils.isEmpty(groupName) || StringUtils.isEmpty(key)) {
            return defaultVal;
        }
        try {
            String cgNameKey = EntityHelper.getConfigNameKey(appKey, groupName);
            ValidConfig vcfg = this.mConfigMap.get(cgNameKey);
            Config config = EntityHelper.vcfg2cfg(vcfg);
            if (null == config) {
                return defaultVal;
            }
            if (null == config.getVal(key)) {
                return defaultVal;
            }
            // Because of erasure the cast is not checked here. A value of another type is
            // therefore not caught by this method but fails where the caller uses it.
            return (T) config.getVal(key);
        } catch (Exception e) {
            LogUtil.Loge(TAG,
                    "getConfig error,groupName:" + groupName + ",key:" + key + ",defaultValue:" + defaultVal);
            return defaultVal;
        }
    }

    /**
     * 获取当前appKey下面的组里面具体配置项目
     *
     * @param groupName
     * @param key
     * @param defaultVal
     * @return
     */
    @Deprecated
    public <T> T getConfig(String groupName, String key, T defaultVal) {
        return getConfig(this.mAppKey, groupName, key, defaultVal);
    }

    public String getmAppKey() {
        return mAppKey;
    }

    public String getTokenValue() {
        // Null before any token has been loaded from the cache or saved.
        if (null == mCfgToken) {
            return null;
        }
        return mCfgToken.getToken();
    }

    /**
     * 获取配置组对应的广播名
     *
     * @param groupName
     * @return
     */
    public String getIntentActionName(String groupName) {
        if (StringUtils.isBlank(groupName)) {
            return null;
        }
        String cgNameKey = EntityHelper.getConfigNameKey(this.mAppKey, groupName);
        String iActionName = this.mIntentNameMap.get(cgNameKey);
        // Groups without a mapping report the default action, the same one setConfigs broadcasts
        // for them.
        if (StringUtils.isBlank(iActionName)) {
            return getDefaultIActionName(mAppKey);
        }
        return iActionName;
    }

    public void reportLocalConfig() {
        LogUtil.Logw(TAG, "ConfigContainer reportLocalConfig begin...");
        // Catching Throwable keeps a monitoring failure, including errors, from escaping, but the
        // remaining entries are then not reported.
        try {
            for (Map.Entry<String, ValidConfig> entry : mConfigMap.entrySet()) {
                ValidConfig value = entry.getValue();
                if (value != null) {
                    String groupName = value.getConfigName();
                    // Example: config home with id 12 and version 3 gives the page
                    // Page_configCenter_home_12_3.
                    String tempPage = MONITOR_PAGE_PREFIX + groupName + MONITOR_PAGE_SEPARATOR + value.getId() + MONITOR_PAGE_SEPARATOR + value.getVersion();
                    AppMonitor.Alarm.commitSuccess(tempPage,MONITOR_POINT);
                    LogUtil.Logw(TAG, "AppMonitor.Alarm.commitSuccess,groupName:" + groupName + "->" + tempPage);
                }
            }
            LogUtil.Logw(TAG, "ConfigContainer reportLocalConfig end...");
        } catch (Throwable e) {
            LogUtil.Loge(TAG,"AppMonitor.Alarm.commitSuccess failed");
        }
    }

    /**
     * 刷新Android的当前版本名称
     */
    private synchronized void initAppVersion(Context context) {
        try {
            // The version is read from the package manager only once. Later calls keep the first
            // value, and a failed read leaves it null so that the next call tries again.
            if (!StringUtils.isBlank(mAppVersion)) {
                return;
            }
            mAppVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            LogUtil.Logw(TAG, "ConfigContainer.initAppVersion,mAppVersion:" + this.mAppVersion);
        } catch (Exception e) {
            LogUtil.Loge(TAG,
                    "ConfigCenterLifecycleObserver.getVersionName,an exception occurred,msg:"
                            + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "ConfigContainer [mConfigMap=" + mConfigMap + "]";
    }


}
