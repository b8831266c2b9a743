package com.taobao.wswitch;

import android.app.Application;

import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.util.CCFileUtil;

import configserver.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** A new process with ConfigCenterService bound and the config server serving the folder groups. */
public abstract class ConfigServerTestBase {

    @Rule
    public TemporaryFolder groups = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ConfigServer server;
    protected IConfigCenterService service;

    @Before
    public void setUp() throws Exception {
        RobolectricHost.newProcess();
        server = RobolectricHost.startConfigServer(groups.getRoot());
        service = RobolectricHost.bindConfigCenterService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the group of the app key is on disk, written whole. */
    protected boolean onDisk(String appKey, String group) throws InterruptedException {
        return RobolectricHost.idleUntil(() -> {
            String content = CCFileUtil.read(app, appKey, group);
            return content != null && content.endsWith("}");
        }, 10000);
    }
}
