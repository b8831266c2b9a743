/*
 * Handles pushed xcmd events: it parses the event's JSON string into an XcmdContent and, for the
 * update action, narrows its group entities to those this client needs to refresh. The entities
 * that pass are then sent in one XcmdSyncRequest. Parsing, filtering and requesting all happen on
 * the caller's thread through a single shared instance. Group and cache state come from
 * ConfigContainer and ConfigStatusUtil.
 */
package com.taobao.wswitch.xcmd.listener;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.XcmdContent;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.net.request.XcmdSyncRequest;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.xcommand.NewXcmdEvent;
import mtopsdk.mtop.xcommand.NewXcmdListener;

public class WswitchXcmdExListener implements NewXcmdListener {

    /**
     * Created eagerly when the class loads. The default constructor stays public, so other
     * instances can still be made.
     */
    private static WswitchXcmdExListener listener = new WswitchXcmdExListener();

    public static WswitchXcmdExListener getInstance() {
        return listener;
    }

    @Override
    public void onEvent(NewXcmdEvent newXcmd) {
        if (newXcmd == null) {
            LogUtil
                    .Loge("ConfigContainer", "xcmd obj is blank!");
            return;
        }
        // Only the event's raw string value is passed on; the rest of the event is not used.
        xcmdActionCenter(newXcmd.getValue());
    }

    /**
     * Xcmd 转换分发中心
     */
    public void xcmdActionCenter(String xcmdContents) {

        if (StringUtils.isBlank(xcmdContents)) {
            LogUtil
                    .Loge("ConfigContainer", "xcmd content is blank!");
            return;
        }
        XcmdContent xcmdContent = getXcmdContent(xcmdContents);
        if (null == xcmdContent) {
            return;
        }
        String action = xcmdContent.getF();
        if (StringUtils.isBlank(action)) {
            // A missing or blank action is treated as an update, so content like
            // {"f":"","d":[...]} still reaches checkUpdate.
            action = "u";
        }
        List<XcmdGroupEntity> xcmdResEntities = xcmdContent.getD();
        // An empty entity list is only logged; processing goes on, and checkUpdate then does
        // nothing with it.
        if (null == xcmdResEntities || xcmdResEntities.isEmpty()) {
            LogUtil.Loge("ConfigContainer",
                    "xcmd action entities is blank!");
        }

        // Only "u", in any letter case, triggers work; every other action is dropped without a
        // log.
        if ("u".equalsIgnoreCase(action)) {
            checkUpdate(xcmdResEntities);
        }
    }

    private XcmdContent getXcmdContent(String xcmdContents) {
        if (StringUtils.isEmpty(xcmdContents)) {
            return null;
        }
        try {
            // A parse failure is logged and turned into null, so xcmdActionCenter stops without
            // acting.
            return JSON.parseObject(xcmdContents, XcmdContent.class);
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer",
                    "xcmd response to Object list error,content:"
                            + xcmdContents + "detail:" + e.getMessage());
            return null;
        }
    }

    private void checkUpdate(List<XcmdGroupEntity> xcmdResEntities) {
        // A null or empty list does nothing at all.
        if (null == xcmdResEntities || xcmdResEntities.isEmpty()) {
        } else {
            List<XcmdGroupEntity> xcmdEntitiesUpdate = getMissedXcmdEntities(xcmdResEntities);
            if (null == xcmdEntitiesUpdate || xcmdEntitiesUpdate.isEmpty()) {
                LogUtil.Loge("ConfigContainer",
                        "xcmd update entities is blank");
            } else {
                try {
                    LogUtil.Loge("ConfigContainer",
                            "XcmdSyncRequest run");
                    XcmdSyncRequest xcmdSR = new XcmdSyncRequest(
                            xcmdEntitiesUpdate);
                    // execute receives a single placeholder Object as its argument array.
                    xcmdSR.execute(new Object[] {new Object()});
                } catch (Exception e) {
                    LogUtil.Loge("ConfigContainer",
                            "sync resources from cdn error,detail:"
                                    + e.getMessage());
                }
            }
        }
    }

    /**
     * 过滤xcmd
     */
    private List<XcmdGroupEntity> getMissedXcmdEntities(
            List<XcmdGroupEntity> xcmdResEntities) {
        if (null != xcmdResEntities && !xcmdResEntities.isEmpty()) {
            List<XcmdGroupEntity> xcmdResEntitiesUpdate = new ArrayList<XcmdGroupEntity>();
            // 先检查此次XcmdContent里面的资源有哪些是需要被请求的
            for (XcmdGroupEntity xcmdEntity : xcmdResEntities) {
                if (!EntityHelper.isXcmdGroupEntityLegal(xcmdEntity)) {
                    continue;
                }
                // 用以检查TYPE中哪些是我们没有向服务端请求过的资源
                String groupName = xcmdEntity.getG();
                // Groups this client has never requested are skipped, even when the push names
                // them.
                if (!ConfigContainer.getInstance()
                        .isGroupEverRequested(groupName)) {
                    continue;
                }

                // 当入参为空或者不合法的时候，强制更新所有
                if (EntityHelper.isForceUpdateNeeded(xcmdEntity
                        .getS())) {
                    // A forced entity is added without checking the cached config, its version or
                    // the queue.
                    xcmdResEntitiesUpdate.add(xcmdEntity);
                    continue;
                }

                ValidConfig vc = ConfigContainer.getInstance().getValidConfigByGroupName(groupName);
                // 当缓存为空或者版本id不被包含在此次推送消息的当中时，不更新
                if (null == vc || !xcmdEntity.isOiContainsId(vc.getId())) {
                    continue;
                }
                //如果v值不为空，则转为timestamp，否则为0L
                String version = xcmdEntity.getV();
                long timestamp = 0L;
                if (!StringUtils.isEmpty(version)) {
                    // For example, v "1700" gives 1700L. A non-numeric v makes Long.valueOf throw
                    // NumberFormatException, which neither this method nor checkUpdate catches.
                    timestamp = Long.valueOf(version);
                }
                //如果队列里存在与此次推送信息相同的version，且已处在下载状态，则不更新
                if (!ConfigStatusUtil.enqueueIfAbsent(null, groupName, version)) {
                    //version不相等 才会从服务端拉取缓存，否则此次不更新
                    if (!ConfigContainer.getInstance().isGroupCacheMiss(groupName,
                            xcmdEntity.getI(), timestamp)) {
                        continue;
                    } else {
                        xcmdResEntitiesUpdate.add(xcmdEntity);
                    }
                }
            }
            // The result may be empty when every entity was filtered out; checkUpdate logs that
            // case and sends no request.
            return xcmdResEntitiesUpdate;
        }
        return null;
    }
}
