package com.taobao.wswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import com.taobao.wswitch.api.business.ConfigContainerAdapter;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.service.ConfigCenterService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.xcommand.NewXcmdEvent;
import mtopsdk.mtop.xcommand.XcmdEventMgr;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric, as Android and the app's process do it: ConfigCenterService
 * created and its binder handed to bindService, the main looper run while a background thread
 * waits, the config server from stubs/ started and named to the gateway client, a pushed command
 * delivered; and a fresh process's singletons for each test.
 */
public final class RobolectricHost {

    public static IConfigCenterService bindConfigCenterService() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigCenterService service = Robolectric.buildService(ConfigCenterService.class).create().get();
        Intent intent = new Intent(IConfigCenterService.class.getName()).setPackage(app.getPackageName());
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ConfigCenterService.class), binder);
        return IConfigCenterService.Stub.asInterface(binder);
    }

    public static ConfigServer startConfigServer(File folder) throws IOException {
        ConfigServer server = ConfigServer.start(folder, 0);
        System.setProperty(MtopProxy.GATEWAY_PROPERTY, server.gatewayUrl());
        return server;
    }

    public static void writeGroup(File folder, String group, String json) throws IOException {
        Files.write(new File(folder, group + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The push channel delivering an update of one group, to be fetched from cdnUrl. */
    public static void pushUpdate(String group, long id, long version, int status, String cdnUrl) {
        XcmdEventMgr.getInstance().dispatch(new NewXcmdEvent("{\"f\":\"u\",\"d\":[{\"g\":\"" + group + "\",\"r\":\""
                + cdnUrl + "\",\"v\":\"" + version + "\",\"s\":" + status + ",\"i\":" + id + ",\"oi\":[" + id + "]}]}"));
    }

    /** Runs the main looper until done holds, for at most timeoutMillis; tells whether it holds. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return true;
    }

    /** Runs the main looper until the AsyncTasks started so far, the adapter's binding among them, are done. */
    public static boolean awaitBound() throws InterruptedException {
        CountDownLatch after = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
        return idleUntil(() -> after.getCount() == 0, 15000);
    }

    /** A new process: a new ConfigContainer, and an adapter that holds no service, context, receiver or observer. */
    public static void newProcess() throws ReflectiveOperationException {
        setStatic(ConfigContainer.class, "sIntance", new ConfigContainer());
        setStatic(ConfigContainerAdapter.class, "configCenterService", null);
        setStatic(ConfigContainerAdapter.class, "context", null);
        setStatic(ConfigContainerAdapter.class, "pendingInit", null);
        ((Set<?>) staticField(ConfigContainerAdapter.class, "groupActionNames").get(null)).clear();
        ConfigContainerAdapter.getInstance().deleteObservers();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        staticField(owner, name).set(null, value);
    }

    private static Field staticField(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
