package com.privarex.xiaoy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privarex.xiaoy.db.DatabaseUtil;
import com.privarex.xiaoy.mgr.ApkManager;
import com.privarex.xiaoy.mgr.AppManager;
import com.privarex.xiaoy.mgr.TaskMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device's part that Robolectric leaves out: a connected Wi-Fi network with its type name. */
public final class Device {

    private Device() {
    }

    /** A new process: the managers and the database, singletons that would keep an earlier test's context and contents. */
    public static void dropSingletons() {
        for (Class<?> c : new Class<?>[] {AppManager.class, ApkManager.class, TaskMgr.class, DatabaseUtil.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    public static void connectWifi() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
