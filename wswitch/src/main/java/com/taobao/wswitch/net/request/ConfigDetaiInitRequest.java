/*
 * Builds and sends one asynchronous mtop POST that asks for the content of several config groups.
 * syncByDefault drops empty names and those for which ConfigStatusUtil.enqueueIfAbsent returns
 * true, builds a ConfigGroup for each remaining name with the id and version currently held by
 * ConfigContainer, and serializes the set to JSON. doSyncAction wraps that JSON with the token,
 * pending receipts and app version, and hands the response to a ConfigDetailRequestListener that
 * carries the same names, loopTime and appVersion.
 */
package com.taobao.wswitch.net.request;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.model.ConfigDetailInputDO;
import com.taobao.wswitch.model.ConfigGroup;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.ReceiptUtil;
import com.taobao.wswitch.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.util.MtopConvert;

/**
 * 请求一组config的内容
 */
public class ConfigDetaiInitRequest {

    private final String configToken;
    private final String[] requestGroupNames;
    /**
     * Count of token retries already made in this chain; it is only passed on to the listener,
     * which increments it and compares it with MAX_LOOP_RETRY_TIME.
     */
    private int loopTime = 0; // 重试次数控制
    private String appVersion = "";

    public ConfigDetaiInitRequest(String[] requestGroupNames, String configToken, int loopTime, String appVersion) {
        this.requestGroupNames = requestGroupNames;
        this.configToken = configToken;
        this.loopTime = loopTime;
        this.appVersion = appVersion;
    }

    /**
     * 根据configName 组装ConfigGroup对象
     *
     * @param configName
     * @return
     */
    private ConfigGroup initRequestConfigGroups(String configName) {
        ConfigGroup group = new ConfigGroup();
        group.setName(configName);
        Config config = ConfigContainer.getInstance().getConfigByGroupName(configName);
        // With no stored config the group carries only its name, and its id and version stay
        // unset.
        if (null != config) {
            group.setId(config.getId());
            group.setVersion(config.getVersion() + "");
        }
        LogUtil.Logi(ConfigConstant.TAG, "Request ConfigGroup :" + group);
        return group;
    }

    /**
     * 同步每一个队列中的配置内容
     */
    public synchronized void syncByDefault() {

        if (null == requestGroupNames || requestGroupNames.length <= 0) {
            return;
        }
        try {
            Set<ConfigGroup> configGroups = new HashSet<ConfigGroup>();
            for (String groupName : requestGroupNames) {
                if (StringUtils.isEmpty(groupName)) {
                    continue;
                }
                if (ConfigStatusUtil.enqueueIfAbsent(null, groupName, null)) {

                    continue;
                }
                ConfigGroup configGroup = initRequestConfigGroups(groupName);
                if (null != configGroup) {
                    configGroups.add(configGroup);
                }
            }
            // Nothing is sent when every name was empty or skipped.
            if (configGroups.size() > 0) {
                //转json串
                String groupContents = JSON.toJSONString(configGroups);
                doSyncAction(groupContents);
            }

        } catch (Throwable t) {
            // Any failure, including JSON serialization, is only logged and no request is sent.
            LogUtil.Loge(ConfigConstant.TAG, "syncByDefault failed :" + t.getMessage());
        }
    }

    /**
     * 发起异步mtop请求，拉取配置详情
     *
     * @param groupNames 待请求配置组的json串
     */
    private void doSyncAction(String groupNames) {
        // Pending receipt info from ReceiptUtil is attached as JSON, so receipts travel with this
        // batch request; a blank appVersion is not set on the model.
        ConfigDetailInputDO model = new ConfigDetailInputDO(groupNames, configToken);
        // 批量处理
        model.setReceipt(ReceiptUtil.getAndClearReceiptInfoListInJson());
        if (!StringUtils.isBlank(appVersion)) {
            model.setAppVersion(appVersion);
        }
        MtopRequest request = MtopConvert.inputDoToMtopRequest(model);
        MtopNetworkProp prop = new MtopNetworkProp();
        prop.setMethod(MethodEnum.POST);
        MtopProxy asyncProxy = new MtopProxy(request, prop, null, null);
        // A non-null context object; the listener only passes it on to its superclass.
        asyncProxy.setContext(new Object());
        ConfigDetailRequestListener listener = new ConfigDetailRequestListener(requestGroupNames, loopTime, appVersion);
        asyncProxy.setCallback(listener);
        asyncProxy.asyncApiCall();

    }
}
