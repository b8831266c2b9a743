package com.taobao.wswitch.example;

import com.taobao.wswitch.RobolectricHost;
import com.taobao.wswitch.api.business.ConfigContainerAdapter;
import com.taobao.wswitch.api.model.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import configserver.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example, run by README's command: the config server from stubs/ serves the folder of group
 * files given as example.folder, the host binds ConfigCenterService, and an app reads the
 * example.keys of the example.groups of example.appKey through the adapter, printing each result.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterExample {

    @Test
    public void run() throws Exception {
        String appKey = System.getProperty("example.appKey");
        String[] groups = System.getProperty("example.groups").split(",");
        String[] keys = System.getProperty("example.keys").split(",");
        ConfigServer server = RobolectricHost.startConfigServer(new File(System.getProperty("example.folder")));
        RobolectricHost.bindConfigCenterService();

        ConfigContainerAdapter adapter = ConfigContainerAdapter.getInstance();
        AtomicInteger changes = new AtomicInteger();
        adapter.addObserver((observable, arg) -> System.out.println("observer: configs changed (" + changes.incrementAndGet() + ")"));
        adapter.init(RuntimeEnvironment.getApplication());
        RobolectricHost.awaitBound();
        adapter.init(appKey, "example-device", "1.0", false, groups);
        if (!RobolectricHost.idleUntil(() -> changes.get() > 0, 10000)) {
            System.out.println("no change within 10 s");
        }
        for (String group : groups) {
            for (String key : keys) {
                System.out.println(group + "." + key + " = " + adapter.getConfig(appKey, group, key, "(default)"));
            }
            Config config = adapter.getConfigContent(group);
            System.out.println(group + ": " + (config == null ? "none"
                    : "version " + config.getVersion() + ", data " + config.getData()));
        }
        server.stop();
    }
}
