/*
 * Asks the gateway for a token, and holds the mtop call path that the receipt request in the same
 * package also uses. synConfigTokenRequest builds the input from the container's app key and the
 * given app version. It then hands the groups, the retry count and the app version to a
 * TokenRequestListener. asyncCall turns any input object into a POST MtopRequest and starts it
 * without waiting for the answer.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.util.LogUtil;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.util.MtopConvert;

/**
 * 申请token，成功后由TokenRequestListener保存token并拉取配置组
 */
public class ConfigTokenRequest {

    /**
     * Input for mtop.auks.mc.token version 1.0: the app asking for a token.
     */
    private static class ConfigTokenInputDO implements IMTOPDataObject {
        private final String API_NAME = "mtop.auks.mc.token";
        private final String VERSION = "1.0";
        private String appKey;
        private String appVersion;
    }

    /**
     * 异步申请token
     *
     * @param groupNames 拿到token后需要拉取的配置组
     * @param loopTime   重试次数，交给后续的详情请求
     * @param appVersion 应用版本
     */
    public static void synConfigTokenRequest(String[] groupNames, int loopTime, String appVersion) {
        LogUtil.Logd(ConfigConstant.TAG, "request configToken,loopTime:" + loopTime);
        ConfigTokenInputDO model = new ConfigTokenInputDO();
        // The app key is read from the container singleton, so the container must already hold its
        // app key when this is called.
        model.appKey = ConfigContainer.getInstance().getmAppKey();
        model.appVersion = appVersion;
        asyncCall(model, new TokenRequestListener(groupNames, loopTime, appVersion));
    }

    /**
     * 以POST发起异步mtop请求，结果交给listener
     */
    static void asyncCall(IMTOPDataObject model, DefaultMtopCallback listener) {
        MtopRequest request = MtopConvert.inputDoToMtopRequest(model);
        MtopNetworkProp prop = new MtopNetworkProp();
        prop.setMethod(MethodEnum.POST);
        MtopProxy asyncProxy = new MtopProxy(request, prop, null, null);
        asyncProxy.setContext(new Object());
        asyncProxy.setCallback(listener);
        // This returns at once and the listener gets the result later, so no caller can count on a
        // token or receipt being in place when asyncCall returns.
        asyncProxy.asyncApiCall();
    }
}
