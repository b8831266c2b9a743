/*
 * Tests init and reads served from groups and a token that an earlier process saved.
 * savedByAnEarlierRun inits a container with no gateway set and writes a group and a token to
 * disk. It then replaces the singletons as a fresh process would, so each test inits again from
 * what was saved. The first test binds the service and checks that no gateway call comes within a
 * second. The second test checks the time windows given in extCfgAttrs, and the default returned
 * for unknown keys, groups and app keys.
 */
package com.taobao.wswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.util.EntityHelper;

import java.util.Collections;

import configserver.ConfigServer;
import mtopsdk.mtop.MtopProxy;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups and a token saved by an earlier run serve ConfigContainer.init and its readers. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

    @Rule
    public TemporaryFolder groups = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RobolectricHost.newProcess();
    }

    /** An earlier run of the app saves the group and a token, then the process ends. */
    private void savedByAnEarlierRun(String appKey, String group, String content) throws Exception {
        // With no gateway this earlier run cannot fetch anything, so only what is written below
        // reaches disk.
        System.clearProperty(MtopProxy.GATEWAY_PROPERTY);
        ConfigContainer earlier = ConfigContainer.getInstance();
        earlier.init(appKey, "device", "1.0", app, false, new String[]{group});
        // The 3 passed here is the version that the first test reads back through
        // getConfigByGroupName.
        earlier.saveConfigs2disk(Collections.singletonMap(group,
                new ValidConfig(7L, group, EntityHelper.getConfigKeyValueDetailByJson(content), null, 3, 0)));
        // The full local cache time keeps the token valid, so the next process uses it instead of
        // asking for a new one.
        earlier.setmCfgToken(new ConfigToken("saved-token", ConfigConstant.LOCAL_TOKEN_CACHE_TIME), new String[]{group});
        // This drops everything held in memory, so what follows sees only what reached disk.
        RobolectricHost.newProcess();
    }

    @Test
    public void savedGroupsAndTokenServeInitWithNoRequest() throws Exception {
        savedByAnEarlierRun("app_cache", "cache_g", "{\"banner\":\"on\"}");
        // No group files are written, so the server is here only to record any call made to it.
        ConfigServer server = RobolectricHost.startConfigServer(groups.getRoot());
        try {
            IConfigCenterService service = RobolectricHost.bindConfigCenterService();
            ConfigContainer container = ConfigContainer.getInstance();

            service.init("app_cache", "device", "1.0", false, new String[]{"cache_g"});

            assertEquals("on", container.getConfig("app_cache", "cache_g", "banner", "none"));
            assertEquals(3, container.getConfigByGroupName("cache_g").getVersion());
            Config content = JSON.parseObject(service.getConfigContent("cache_g"), Config.class);
            assertEquals("on", content.getVal("banner"));
            assertEquals("saved-token", container.getTokenValue());
            // Waiting one second without any recorded call shows that init used only the cache.
            assertFalse("no request", RobolectricHost.idleUntil(() -> !server.calls().isEmpty(), 1000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void timedValuesHoldInTheirWindowAndUnknownKeysOrOtherAppsGetTheDefault() throws Exception {
        long now = System.currentTimeMillis();
        long hour = 3600000;
        // The attrs give [restore value, start, stop]. live's window runs from an hour ago to an
        // hour ahead, so it keeps "on". ended's window closed an hour ago, so it gives the restore
        // value "off".
        savedByAnEarlierRun("app_timed", "timed_g", "{\"live\":\"on\",\"ended\":\"on\",\"extCfgAttrs\":{"
                + "\"live\":[\"off\",\"" + (now - hour) + "\",\"" + (now + hour) + "\"],"
                + "\"ended\":[\"off\",\"" + (now - 2 * hour) + "\",\"" + (now - hour) + "\"]}}");
        ConfigContainer container = ConfigContainer.getInstance();

        // Init is called directly on the container without the service, since nothing is fetched.
        container.init("app_timed", "device", "1.0", app, false, new String[]{"timed_g"});

        assertEquals("on", container.getConfig("app_timed", "timed_g", "live", "none"));
        assertEquals("off", container.getConfig("app_timed", "timed_g", "ended", "none"));
        assertEquals("none", container.getConfig("app_timed", "timed_g", "unknown", "none"));
        assertEquals("none", container.getConfig("app_timed", "unknown_g", "live", "none"));
        // a group of another app key is unknown too, and the container's own app key stays
        assertEquals("none", container.getConfig("other_app", "timed_g", "live", "none"));
        // Without an app key the container's own app key app_timed applies, so the timed value is
        // found.
        assertEquals("on", container.getConfig("timed_g", "live", "none"));
    }
}
