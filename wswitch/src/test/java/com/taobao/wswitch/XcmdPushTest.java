/*
 * Tests pushed update commands. A newer version is fetched from the CDN once and replaces the
 * values. Pushes of a group never asked for, of a version already held, or made after uninit
 * change nothing. fetched inits and waits until every group is on disk, so each push starts from
 * the server's version; version reads the version held in memory. The last test checks that
 * reportLocalConfig commits one monitor success per loaded group, with its page named from the
 * group, id and version.
 */
package com.taobao.wswitch;

import static com.taobao.wswitch.RobolectricHost.idleUntil;
import static com.taobao.wswitch.RobolectricHost.pushUpdate;
import static com.taobao.wswitch.RobolectricHost.writeGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.util.CCFileUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Pushed updates through WswitchXcmdExListener, uninit, and reportLocalConfig. */
@RunWith(RobolectricTestRunner.class)
public class XcmdPushTest extends ConfigServerTestBase {

    /** Inits with the groups and waits until the server's versions are in memory and on disk. */
    private void fetched(String appKey, String... groupNames) throws Exception {
        service.init(appKey, "device", "1.0", false, groupNames);
        for (String group : groupNames) {
            assertTrue(onDisk(appKey, group));
        }
    }

    private long version(String group) {
        return ConfigContainer.getInstance().getValidConfigByGroupName(group).getVersion();
    }

    @Test
    public void aPushOfANewerVersionReplacesTheValues() throws Exception {
        writeGroup(groups.getRoot(), "push_g", "{\"id\":1,\"version\":1,\"data\":{\"k\":\"v1\"}}");
        fetched("app_push", "push_g");
        // This is the broadcast count before the push, so exactly one more is expected afterwards.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        writeGroup(groups.getRoot(), "push_g", "{\"id\":1,\"version\":2,\"data\":{\"k\":\"v2\"}}");
        // Status 0 needs no receipt, and pushUpdate lists id 1 in oi.
        pushUpdate("push_g", 1, 2, 0, server.cdnUrl("push_g"));
        // the same push again while the first one is being fetched
        pushUpdate("push_g", 1, 2, 0, server.cdnUrl("push_g"));

        // The disk copy holding v2 shows that the fetch finished.
        assertTrue(idleUntil(() -> CCFileUtil.read(app, "app_push", "push_g").contains("\"v2\""), 10000));
        assertEquals("v2", service.getConfigRecommend("app_push", "push_g", "k", "none"));
        assertEquals(2, version("push_g"));
        // This drains the queued AsyncTasks, so a broadcast from the duplicate push would already
        // have been sent.
        assertTrue(RobolectricHost.awaitBound());
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
        // The TBS log lines count the CDN fetches; one line shows the duplicate push caused no
        // second fetch.
        assertEquals("fetched from the CDN once", 1, ShadowLog.getLogsForTag("TBS").stream()
                .filter(log -> log.msg.contains("SyncXcommandFromCdn")).count());
    }

    @Test
    public void pushesOfAGroupNeverAskedForOfAHeldVersionOrAfterUninitChangeNothing() throws Exception {
        writeGroup(groups.getRoot(), "held_g", "{\"id\":1,\"version\":1,\"data\":{\"k\":\"v1\"}}");
        writeGroup(groups.getRoot(), "unasked_g", "{\"id\":2,\"version\":1,\"data\":{\"k\":\"v1\"}}");
        fetched("app_held", "held_g");
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        ConfigContainer container = ConfigContainer.getInstance();

        // unasked_g was not among init's groups.
        pushUpdate("unasked_g", 2, 1, 0, server.cdnUrl("unasked_g"));
        // The pushed version 1 is the one already held.
        pushUpdate("held_g", 1, 1, 0, server.cdnUrl("held_g"));
        // Every push after uninit must be ignored, even the newer version 2 below.
        container.uninit();
        writeGroup(groups.getRoot(), "held_g", "{\"id\":1,\"version\":2,\"data\":{\"k\":\"v2\"}}");
        pushUpdate("held_g", 1, 2, 0, server.cdnUrl("held_g"));

        // The assertion needs none of these within 1.5 seconds: a new broadcast, a loaded
        // unasked_g, or a changed held_g version.
        assertFalse(idleUntil(() -> shadowOf(app).getBroadcastIntents().size() > broadcasts
                || container.getValidConfigByGroupName("unasked_g") != null || version("held_g") != 1, 1500));
    }

    @Test
    public void reportLocalConfigReportsEachLoadedGroup() throws Exception {
        writeGroup(groups.getRoot(), "report_a", "{\"id\":3,\"version\":7,\"data\":{\"k\":\"a\"}}");
        writeGroup(groups.getRoot(), "report_b", "{\"id\":4,\"version\":1,\"data\":{\"k\":\"b\"}}");
        fetched("app_report", "report_a", "report_b");

        service.reportLocalConfig();

        // Each page reads Page_configCenter_<group>_<id>_<version>, for example report_a with id 3
        // and version 7. The lines are sorted because the groups may be reported in any order.
        assertEquals(Arrays.asList("commitSuccess page=Page_configCenter_report_a_3_7,monitorPoint=configCenter",
                        "commitSuccess page=Page_configCenter_report_b_4_1,monitorPoint=configCenter"),
                ShadowLog.getLogsForTag("AppMonitor").stream().map(log -> log.msg).sorted().collect(Collectors.toList()));
    }
}
