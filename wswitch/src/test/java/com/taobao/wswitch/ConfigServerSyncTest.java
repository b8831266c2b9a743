/*
 * Tests ConfigContainer.init and addExtraGroup through the bound service against a local config
 * server, asserting which gateway calls are made and in what order. A first run asks for a token,
 * then sends one detail request. A saved stale token is tried, renewed once, and the detail
 * request is repeated. An added group costs one more detail request. The receipt test makes one
 * receipt fail by pointing the gateway at a closed port. It then restores the gateway and waits
 * for the failed receipt to go out with a later detail request.
 */
package com.taobao.wswitch;

import static com.taobao.wswitch.RobolectricHost.idleUntil;
import static com.taobao.wswitch.RobolectricHost.writeGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.util.CCFileUtil;
import com.taobao.wswitch.util.ConfigCache;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import mtopsdk.mtop.MtopProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** ConfigContainer.init and its requests against the config server, through ConfigCenterService. */
@RunWith(RobolectricTestRunner.class)
public class ConfigServerSyncTest extends ConfigServerTestBase {

    /**
     * These are the API names as server.calls records them, used to assert the order of the
     * requests.
     */
    private static final String TOKEN = "mtop.auks.mc.token";
    private static final String DETAIL = "mtop.auks.mc.detail";

    @Test
    public void firstInitAsksForATokenThenTheGroupsInlineAndFromTheCdn() throws Exception {
        writeGroup(groups.getRoot(), "first_inline", "{\"id\":1,\"version\":1,\"data\":{\"color\":\"red\"}}");
        // The cdn flag sends this group through the CDN, while first_inline comes inline.
        writeGroup(groups.getRoot(), "first_cdn", "{\"id\":2,\"version\":4,\"cdn\":true,\"data\":{\"size\":\"xl\"}}");

        service.init("app_first", "device", "1.0", false, new String[]{"first_inline", "first_cdn"});

        // onDisk waits until each file ends with a closing brace, so both writes are complete
        // before the reads below.
        assertTrue(onDisk("app_first", "first_inline") && onDisk("app_first", "first_cdn"));
        assertTrue(CCFileUtil.read(app, "app_first", "first_cdn").contains("\"xl\""));
        assertEquals("red", service.getConfigRecommend("app_first", "first_inline", "color", "none"));
        assertEquals("xl", service.getConfigRecommend("app_first", "first_cdn", "size", "none"));
        // One token call, then one detail call that covers both groups.
        assertEquals(Arrays.asList(TOKEN, DETAIL), server.calls());
        String token = ConfigContainer.getInstance().getTokenValue();
        assertNotNull(token);
        // The token in memory equals the one saved to the cache as ConfigToken JSON.
        assertEquals(token, JSON.parseObject(ConfigCache.getConfigToken(app), ConfigToken.class).getToken());
        // The notify broadcast carries the app key appended to its action, here "_app_first".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch((ConfigConstant.BROADCAST_MSG_NOTIFY + "_app_first")::equals));
    }

    @Test
    public void aStaleTokenIsRenewedOnceAndTheGroupsStillArrive() throws Exception {
        writeGroup(groups.getRoot(), "stale_g", "{\"id\":1,\"version\":1,\"data\":{\"k\":\"v\"}}");
        // A token saved with the full local cache time is tried first, so the first call below is
        // a detail request rather than a token request.
        ConfigCache.saveConfigToken(app, JSON.toJSONString(new ConfigToken("stale", ConfigConstant.LOCAL_TOKEN_CACHE_TIME)));

        service.init("app_stale", "device", "1.0", false, new String[]{"stale_g"});

        assertTrue(onDisk("app_stale", "stale_g"));
        assertEquals("v", service.getConfigRecommend("app_stale", "stale_g", "k", "none"));
        // The first detail request uses the stale token, then a single token request follows, then
        // the detail request is retried.
        assertEquals(Arrays.asList(DETAIL, TOKEN, DETAIL), server.calls());
        assertNotEquals("stale", ConfigContainer.getInstance().getTokenValue());
    }

    @Test
    public void addExtraGroupAfterInitFetchesTheNewGroup() throws Exception {
        writeGroup(groups.getRoot(), "base_g", "{\"id\":1,\"version\":1,\"data\":{\"k\":\"base\"}}");
        writeGroup(groups.getRoot(), "extra_g", "{\"id\":2,\"version\":1,\"data\":{\"k\":\"extra\"}}");
        service.init("app_extra", "device", "1.0", false, new String[]{"base_g"});
        assertTrue(onDisk("app_extra", "base_g"));

        service.addExtraGroup("app_extra", "extra_g", false);

        assertTrue(onDisk("app_extra", "extra_g"));
        assertEquals("extra", service.getConfigRecommend("app_extra", "extra_g", "k", "none"));
        // The token from init serves the added group too, so addExtraGroup asks only for one more
        // detail request.
        assertEquals(Arrays.asList(TOKEN, DETAIL, DETAIL), server.calls());
    }

    @Test
    public void aReceiptIsSentAndAFailedOneGoesWithTheNextDetailRequest() throws Exception {
        // Status 1 makes this group need a receipt, which the server records as group@version.
        writeGroup(groups.getRoot(), "receipt_g", "{\"id\":5,\"version\":1,\"status\":1,\"data\":{\"k\":\"v1\"}}");
        writeGroup(groups.getRoot(), "later_g", "{\"id\":6,\"version\":1,\"data\":{\"k\":\"v\"}}");
        service.init("app_receipt", "device", "1.0", false, new String[]{"receipt_g"});
        assertTrue(idleUntil(() -> server.receipts().contains("receipt_g@1"), 10000));

        // version 2 comes from the CDN while the gateway is down, so its receipt fails
        writeGroup(groups.getRoot(), "receipt_g", "{\"id\":5,\"version\":2,\"status\":1,\"data\":{\"k\":\"v2\"}}");
        // The port is bound and then closed at once, so any request sent to it fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Only the gateway is redirected; the push below still fetches version 2 from the server's
        // CDN URL, so the fetch succeeds while its receipt fails.
        System.setProperty(MtopProxy.GATEWAY_PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + closedPort + "/gw");
        // The push carries status 1, so the fetched version 2 needs a receipt.
        RobolectricHost.pushUpdate("receipt_g", 5, 2, 1, server.cdnUrl("receipt_g"));
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag(ConfigConstant.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("xcmd result receipt fail")), 10000));

        System.setProperty(MtopProxy.GATEWAY_PROPERTY, server.gatewayUrl());
        // The gateway works again; the detail request for the extra group carries the receipt kept
        // from the failure.
        service.addExtraGroup("app_receipt", "later_g", false);
        assertTrue(idleUntil(() -> server.receipts().contains("receipt_g@2"), 10000));
    }
}
