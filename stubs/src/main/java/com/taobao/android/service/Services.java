/*
 * Stand-in for the host's service locator. get binds the service whose action is the type's name
 * in the app's own package, waits a bounded time for its binder and returns the type's
 * Stub.asInterface(binder), or null. It blocks, so it is called off the main thread.
 */
package com.taobao.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Services {

    private static final long BIND_TIMEOUT_SECONDS = 10;

    public static <T> T get(Context context, Class<T> type) {
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(type.getName()).setPackage(context.getPackageName());
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    || !connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder[0] == null) {
                Log.w("Services", "no binder for " + type.getName());
                return null;
            }
            Class<?> stub = Class.forName(type.getName() + "$Stub", true, type.getClassLoader());
            return type.cast(stub.getMethod("asInterface", IBinder.class).invoke(null, binder[0]));
        } catch (Exception e) {
            Log.w("Services", "bind " + type.getName() + " failed: " + e);
            return null;
        }
    }
}
