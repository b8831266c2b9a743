/*
 * Tests the adapter path an app uses. init with a Context starts binding the service, init with an
 * app key and groups loads those groups, and each arrival of groups notifies the observers. The
 * first test binds before the app init and counts one notification for the init and one for the
 * added group. The second test calls init before binding finishes. It checks that reads meanwhile
 * give the default and a null Config, until the queued init runs once the service is bound.
 */
package com.taobao.wswitch;

import static com.taobao.wswitch.RobolectricHost.idleUntil;
import static com.taobao.wswitch.RobolectricHost.writeGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.wswitch.api.business.ConfigContainerAdapter;
import com.taobao.wswitch.api.model.Config;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app's calls through ConfigContainerAdapter, bound to ConfigCenterService by Services.get. */
@RunWith(RobolectricTestRunner.class)
public class ConfigContainerAdapterTest extends ConfigServerTestBase {

    /**
     * The adapter is a singleton; newProcess in setUp clears its service, context, pending init
     * and observers, so each test starts unbound.
     */
    private final ConfigContainerAdapter adapter = ConfigContainerAdapter.getInstance();

    @Test
    public void anAppBindsInitsReadsAndIsToldOfChanges() throws Exception {
        writeGroup(groups.getRoot(), "adapter_g", "{\"id\":1,\"version\":2,\"data\":{\"greeting\":\"hello\"}}");
        writeGroup(groups.getRoot(), "adapter_extra", "{\"id\":2,\"version\":1,\"data\":{\"k\":\"extra\"}}");
        AtomicInteger notified = new AtomicInteger();
        adapter.addObserver((observable, arg) -> notified.incrementAndGet());

        adapter.init(app);
        assertTrue(RobolectricHost.awaitBound());
        // Only adapter_g is asked for here; adapter_extra arrives later through addExtraGroup and
        // brings the second notification.
        adapter.init("app_adapter", "device", "1.0", false, new String[]{"adapter_g"});

        assertTrue(idleUntil(() -> notified.get() == 1, 10000));
        assertEquals("hello", adapter.getConfig("app_adapter", "adapter_g", "greeting", "none"));
        // The overload without an app key reads the same value as the one that names app_adapter.
        assertEquals("hello", adapter.getConfig("adapter_g", "greeting", "none"));
        Config config = adapter.getConfigContent("adapter_g");
        assertEquals(2, config.getVersion());
        assertEquals("hello", config.getVal("greeting"));

        adapter.addExtraGroup("app_adapter", "adapter_extra", false);
        assertTrue(idleUntil(() -> notified.get() == 2, 10000));
        assertEquals("extra", adapter.getConfig("app_adapter", "adapter_extra", "k", "none"));
    }

    @Test
    public void anInitBeforeBindingIsDoneOnceBoundAndValuesAskedForMeanwhileAreTheDefault() throws Exception {
        writeGroup(groups.getRoot(), "early_g", "{\"id\":1,\"version\":1,\"data\":{\"k\":\"v\"}}");

        adapter.init(app);
        // awaitBound has not run yet, so this init is made while the service is still unbound.
        adapter.init("app_early", "device", "1.0", false, new String[]{"early_g"});
        assertEquals("none", adapter.getConfig("app_early", "early_g", "k", "none"));
        // Nothing is loaded yet, so no Config is returned for the group.
        assertNull(adapter.getConfigContent("early_g"));

        assertTrue(RobolectricHost.awaitBound());
        assertTrue(idleUntil(() -> "v".equals(adapter.getConfig("app_early", "early_g", "k", "none")), 10000));
    }
}
