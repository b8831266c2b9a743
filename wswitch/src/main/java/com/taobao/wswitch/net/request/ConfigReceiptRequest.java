/*
 * Sends a receipt to the server for one config group, starting from either a stored ConfigFile or
 * a pushed XcmdGroupEntity. Each public overload returns at once on null input and maps its fields
 * onto the private doReceipt. doReceipt skips any status that needs no receipt. Otherwise it
 * records the receipt in a ReceiptInfo and posts the request through ConfigTokenRequest.asyncCall,
 * using the container's current token.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ConfigReceiptInputDO;
import com.taobao.wswitch.model.ReceiptInfo;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;

/**
 * 配置回执：状态要求回执的配置组，获取成功(err为null)或失败后告知服务端
 */
public class ConfigReceiptRequest {

    public static void doReceipt(ConfigFile cfile, String err) {
        if (null == cfile) {
            return;
        }
        doReceipt(cfile.getName(), cfile.getVersion(), cfile.getId(), cfile.getStatus(), err);
    }

    public static void doReceipt(XcmdGroupEntity xcmdEntity, String err) {
        if (null == xcmdEntity) {
            return;
        }
        // The pushed version is a string; toLong gets null as its fallback value.
        doReceipt(xcmdEntity.getG(), EntityHelper.toLong(xcmdEntity.getV(), null), xcmdEntity.getI(),
                xcmdEntity.getS(), err);
    }

    /**
     * A receipt that fails is kept by ReceiptRequestListener and goes with the next detail request.
     */
    private static void doReceipt(String groupName, Long version, Long id, int status, String err) {
        // The status alone decides this: a status that needs no receipt sends nothing and builds
        // no ReceiptInfo.
        if (!EntityHelper.isReceiptedNeeded(status)) {
            return;
        }
        LogUtil.Logd(ConfigConstant.TAG, "doReceipt,groupName:" + groupName + ",version:" + version + ",err:" + err);
        ReceiptInfo receiptInfo = new ReceiptInfo();
        receiptInfo.setG(groupName);
        receiptInfo.setV(version);
        // The time is stamped when the receipt is built, before the asynchronous request starts.
        receiptInfo.setT(System.currentTimeMillis());
        receiptInfo.setI(id);
        receiptInfo.setE(err);
        // The version and id are sent as strings through String.valueOf, so a null version is sent
        // as the text "null".
        ConfigReceiptInputDO model = new ConfigReceiptInputDO(groupName, String.valueOf(version),
                ConfigContainer.getInstance().getTokenValue(), String.valueOf(id), err);
        ConfigTokenRequest.asyncCall(model, new ReceiptRequestListener(receiptInfo));
    }
}
