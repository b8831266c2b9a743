/*
 * Handles the response to a config detail request. onFinished dequeues the requested groups. On
 * API failure it records a tracking event, and when the token is unregistered it requests a new
 * token, up to MAX_LOOP_RETRY_TIME attempts. On success it turns the result into ConfigFile
 * entries, and getConfigByConfigFile builds a ValidConfig from each one (inline data or CDN
 * content, parsed into key units, with a receipt per file). configsUpdate then stores the changed
 * configs in ConfigContainer and saves them to disk together with the stored configs of the other
 * requested groups.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ConfigMtopResponse;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.taobao.wswitch.util.CdnResourceUtil;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;
import com.taobao.wswitch.util.UserTrackUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

/**
 * 更新配置的监听
 */
class ConfigDetailRequestListener extends DefaultMtopCallback {

    /**
     * Names of the groups in the original request; the no-arg constructor leaves them null, and
     * configsUpdate then returns at once.
     */
    private String[] requestGroupNames;
    private int loopTime;
    private String appVersion = "";

    public ConfigDetailRequestListener(String[] requestGroupNames, int loopTime, String appVersion) {
        this.requestGroupNames = requestGroupNames;
        this.loopTime = loopTime;
        this.appVersion = appVersion;
    }

    public ConfigDetailRequestListener() {
        super();
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object context) {
        super.onFinished(event, context);
        if (event == null || event.getMtopResponse() == null) {
            LogUtil.Loge(ConfigConstant.TAG, "invalid MtopFinishEvent or MtopResponse ");
            return;
        }

        MtopResponse res = event.getMtopResponse();
        LogUtil.Logd(ConfigConstant.TAG, "init config action on data arrive");
        // Dequeued before the result is checked, so this happens for failed and successful
        // responses alike.
        ConfigStatusUtil.dequeue(null, requestGroupNames, null);
        if (null == res) {
            LogUtil.Loge(ConfigConstant.TAG, "init config request result is null!");
            return;
        }

        if (!res.isApiSuccess()) {
            String errorDetail = res.getRetCode() + "::" + res.getRetMsg();
            UserTrackUtil.log(ConfigConstant.TBS_PAGE, ConfigConstant.TBS_EVENTID_FAIL, ConfigConstant.TBS_ARG1,
                    errorDetail);
            String errorCode = res.getRetCode();
            String logContent = "init config request fail,detail：";
            if (ConfigConstant.MTOP_RERR_UNREGISTER.equalsIgnoreCase(errorCode)) {
                logContent += "configToken is unregistered or has missed!";
                // Counts this retry: from loopTime 0 it becomes 1, below the limit of 2, so a new
                // token request goes out with the same names; from 1 it becomes 2 and the method
                // returns without logging.
                loopTime++;
                if (loopTime >= ConfigConstant.MAX_LOOP_RETRY_TIME) {
                    return;
                }
                LogUtil.Loge(ConfigConstant.TAG, "synConfigTokenRequest retry,loopTime:" + loopTime);
                ConfigTokenRequest.synConfigTokenRequest(requestGroupNames, loopTime, appVersion);
            } else if (ConfigConstant.MTOP_RERR_NORESULTS.equalsIgnoreCase(errorCode)) {
                logContent += "there is no available result matched on server side!";
            } else if (ConfigConstant.MTOP_RERR_SEXCEPTION.equalsIgnoreCase(errorCode)) {
                logContent += "there is something exception on server!";
            } else {
                logContent += "unKnown error occured on server!";
            }
            logContent += "; retError:" + errorDetail;
            LogUtil.Loge(ConfigConstant.TAG, logContent);
            // Other error codes are only logged; no retry is made.
            return;
        }
        try {
            BaseOutDo outputDo = MtopConvert.mtopResponseToOutputDO(res, ConfigMtopResponse.class);
            String resultDetail = EntityHelper.getMtopResultDetail(outputDo);
            Map<String, ValidConfig> currentConfigMap = new HashMap<String, ValidConfig>();
            // An empty result still goes through configsUpdate with an empty map, so the stored
            // configs of the requested groups are saved with a fresh lastUpdateTime.
            if (StringUtils.isEmpty(resultDetail)) {
                //contentIsEmpty
                configsUpdate(currentConfigMap);
                return;
            }
            //获取到的是CFGFILE类型
            LogUtil.Logd(ConfigConstant.TAG, "mtop result content:" + resultDetail);

            List<ConfigFile> configFiles = EntityHelper.result2CfgFileList(resultDetail);
            if (null == configFiles || configFiles.isEmpty()) {
                configsUpdate(currentConfigMap);
                return;
            }

            for (ConfigFile cfile : configFiles) {
                // A null result means the file's content could not be fetched or parsed; that
                // group then falls back to its stored config in configsUpdate.
                ValidConfig cfg = getConfigByConfigFile(cfile);
                if (null == cfg) {
                    continue;
                }

                // Keyed by the same EntityHelper.getConfigNameKey call that configsUpdate uses, so
                // its lookup finds these entries.
                String configNameKey = EntityHelper.getConfigNameKey(null, cfg.getConfigName());
                if (StringUtils.isEmpty(configNameKey)) {
                    continue;
                }
                currentConfigMap.put(configNameKey, cfg);
                UserTrackUtil.log(ConfigConstant.TBS_PAGE, ConfigConstant.TBS_EVENTID_SUCCESS,
                        ConfigConstant.TBS_ARG1, null, null,
                        "group=" + cfg.getConfigName() + ";version:" + cfg.getVersion() + ";data=" + cfile.getData());
            }
            configsUpdate(currentConfigMap);
        } catch (Exception e) {
            // A conversion or parsing exception is only logged; configsUpdate is not called, so
            // nothing is saved for this response.
            LogUtil.Loge(ConfigConstant.TAG, e.getMessage());
        }

    }

    /**
     * 配置更新
     *
     * @param currentConfigMap
     */
    private void configsUpdate(Map<String, ValidConfig> currentConfigMap) {

        if (null == requestGroupNames || requestGroupNames.length <= 0) {
            return;
        }
        // 组装发生变更的configMap
        Map<String, ValidConfig> ctChangedMap = ConfigContainer.getInstance().getUpdatedConfigs(currentConfigMap);
        // A null map of updated configs is treated as empty; a non-empty one is passed to
        // setConfigs before saving.
        if (null == ctChangedMap) {
            ctChangedMap = new HashMap<String, ValidConfig>();
        } else if (!ctChangedMap.isEmpty()) {
            ConfigContainer.getInstance().setConfigs(ctChangedMap);
        }

        // Starts with the changed configs and adds, for each requested group not among them, its
        // stored config with lastUpdateTime set to now. Example: requested a and b with only a
        // changed saves a as received and b as stored with the current time; a group with no
        // stored config is left out.
        Map<String, ValidConfig> ctAllMap = new HashMap<String, ValidConfig>();
        ctAllMap.putAll(ctChangedMap);
        long currentTimeMills = System.currentTimeMillis();
        for (String groupName : requestGroupNames) {
            if (StringUtils.isBlank(groupName)) {
                continue;
            }
            String configNameKey = EntityHelper.getConfigNameKey(null, groupName);
            if (StringUtils.isBlank(configNameKey)) {
                continue;
            }
            if (ctAllMap.get(configNameKey) != null) {
                continue;
            }
            ValidConfig config = ConfigContainer.getInstance().getValidConfigByGroupName(groupName);
            if (null != config) {
                config.setLastUpdateTime(currentTimeMills);
                ctAllMap.put(configNameKey, config);
            }
        }
        // Saved even when the map is empty.
        ConfigContainer.getInstance().saveConfigs2disk(ctAllMap);

    }

    /**
     * 解析configFile内容，组装ValidConfig
     *
     * @param cfile
     * @return
     */
    private ValidConfig getConfigByConfigFile(ConfigFile cfile) {
        // Returns null with a download-failed receipt when the CDN content is null, and with a
        // parse-failed receipt when parsing yields null; an exception anywhere is logged and also
        // gives null. Only a fully parsed file gets a receipt with no error code and a returned
        // config.
        if (cfile == null) {
            return null;
        }
        // Header fields come from the file; the key map stays null until the content parses.
        ValidConfig cfg = new ValidConfig(cfile.getId(), cfile.getName(), null, cfile.getRefer(), cfile.getVersion(),
                cfile.getStatus());
        cfg.setSyncPeriod(cfile.getSyncPeriod());
        try {
            String cfgContent = ConfigConstant.DEFAULT_CONFIG_VALUE;
            // 如果refer为空,说明数据附在了对象上
            String refer = cfile.getRefer();
            // An empty refer means the content is carried inline in data; otherwise it is fetched
            // from the CDN address in refer and returned directly.
            if (StringUtils.isEmpty(refer)) {
                cfgContent = cfile.getData();
            } else {
                LogUtil.Logd(ConfigConstant.TAG, "get content from cdn:cfgName:" + cfile.getName() + ";refer:" + refer);
                cfgContent = CdnResourceUtil.syncCdnResource(refer, ConfigConstant.TBS_AGG1_REFER);
                if (cfgContent == null) {
                    ConfigReceiptRequest.doReceipt(cfile, ConfigConstant.RECEIPT_CDN_FILE_DOWNLOAD_FAILED);
                    return null;
                }
            }
            int status = cfile.getStatus();
            if (EntityHelper.isDefaultDecryptionNeeded(status)) {
                LogUtil.Logd(ConfigConstant.TAG, "invoke security to decryption");
                //TODO 安全解密
            }
            Map<String, ValidConfigUnit> cfgContentMap = EntityHelper.getConfigKeyValueDetailByJson(cfgContent);
            if (cfgContentMap == null) {
                ConfigReceiptRequest.doReceipt(cfile, ConfigConstant.RECEIPT_CDN_FILE_PARSE_FAILED);
                return null;
            }
            cfg.setKcfgWithTimerMap(cfgContentMap);
            ConfigReceiptRequest.doReceipt(cfile, null);
            return cfg;

        } catch (Exception e) {
            LogUtil.Loge(ConfigConstant.TAG, "getConfigByConfigFile failed," + e.getMessage() + ",cfgName:"
                    + cfile.getName() + "," );
            return null;

        }
    }

}
