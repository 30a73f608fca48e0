/*
 * Keeps a map of installed non-system apps keyed by package name. init builds it from
 * PackageManager, and system package-added and package-removed broadcasts keep it current. A local
 * "ACTION_UNINSTALL_APP" broadcast, or a direct unInstall call, opens the platform uninstall
 * screen for packages that are in the map. start launches an app through its launcher intent. Each
 * change to the map sends the BroadcastManager app-change broadcast, so views reload through
 * getAll.
 */
package com.privarex.xiaoy.mgr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.broadcast.BroadcastManager;
import com.privarex.xiaoy.mgr.domain.App;
import com.privarex.xiaoy.utils.DateUtil;
import com.privarex.xiaoy.utils.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppManager {
    public static final String TAG = "AppMgr";
    

    /**
     * Singleton; the first Context passed to getInstance is kept and used for PackageManager
     * access and receiver registration.
     */
    private static AppManager instance;
    private Context mContext;

    /**
     * A ConcurrentHashMap, so getAll can copy it while a receiver is updating it.
     */
    private Map<String, App> appMap = new ConcurrentHashMap<String, App>();

    private boolean isInited = false;

    /**
     * Local receiver that takes the package name from the "KEY_PACKAGE_NAME" extra. It forwards
     * the name to the varargs unInstall, which ignores names not in the map.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.i("AppManager onReceive " + action);
            if (action.equals("ACTION_UNINSTALL_APP")) {
                String pkgName = intent.getStringExtra("KEY_PACKAGE_NAME");
                unInstall(pkgName);
            }

        }

    };

    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data string has the form "package:<name>", so the second piece of the split is
            // the name, e.g. "package:com.example.game" gives "com.example.game".
            String packageName = intent.getDataString().split("package:")[1];

            // An app update delivers REMOVED and then ADDED for the same package, so its entry is
            // dropped and then rebuilt with the new version.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                onAppRemoved(packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                onNewAppAdded(packageName);
            }
        }

    };

    private AppManager(Context context) {
        this.mContext = context;
        LOG.i("AppManager onCreat ");

    }

    public static synchronized AppManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppManager(ctx);
        }
        return instance;
    }

    /**
     * Reruns whenever appMap is empty, even after a first init, reloading each time.
     */
    public synchronized void init() {
        if (!isInited || appMap.size() <= 0) {
            // The receivers are registered on the first run only; a rerun only reloads.
            if (!isInited) {
                IntentFilter systemFilter = new IntentFilter();
                systemFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                systemFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI as data, and an IntentFilter with no
                // data scheme does not match intents that carry data, so without this line neither
                // action is received.
                systemFilter.addDataScheme("package");
                mContext.registerReceiver(systemReceiver, systemFilter);

                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_UNINSTALL_APP");
                XYApp.get().registerLocalReceiver(filter, receiver);
            }
            isInited = true;

            loadAppsFromSystem();
        }
    }

    public List<App> getAll() {
        // Returns a fresh copy, so callers may iterate or modify it without touching the map.
        return appMap == null ? new ArrayList<App>() : new ArrayList<App>(appMap.values());
    }

    public App get(String pkgName) {
        return pkgName == null || appMap == null ? null : appMap.get(pkgName);
    }

    public int size() {
        return appMap == null ? 0 : appMap.size();
    }

    /**
     * Null names or a missing context do nothing.
     */
    public void start(String pkgName) {
        if (pkgName == null)
            return;

        if (mContext == null)
            return;
        PackageManager packageManager = mContext.getPackageManager();
        // getLaunchIntentForPackage returns null for packages with no launcher activity, in which
        // case nothing is started.
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

    }

    private void loadAppsFromSystem() {
        if (mContext == null || appMap == null)
            return;
        PackageManager pm = mContext.getPackageManager();
        // GET_SIGNATURES fills packageInfo.signatures, which packageInfo2App turns into strings.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Map<String, String> pkgNameAndAppNameMap = new HashMap<String, String>(packageInfos.size());

        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo == null)
                continue;

            String pkgName = packageInfo.packageName;
            // Masking with FLAG_SYSTEM gives a nonzero value for system-image apps, and those are
            // left out of the map.
            int flag = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            if (flag > 0)
                continue;

            App app = packageInfo2App(packageInfo, pm);
           
            // The app for which isXiaoY is true is kept out of the map, so it never lists or
            // offers itself for uninstall.
            if (!app.isXiaoY()) {
                appMap.put(app.getPackagName(), app);
            }
            pkgNameAndAppNameMap.put(pkgName, app.getName());
        }
        LOG.i("AppManager.loadAppsFromSystem completed! size:" + appMap.size());

        // One broadcast per full load, sent after the whole map is built.
        broadcastAppAdded();

    }

    /**
     * Names that are null or not in the map are dropped here; the list overload then checks each
     * name again.
     */
    public void unInstall(String... pkgNames) {
        if (pkgNames == null || pkgNames.length == 0)
            return;

        List<String> pkgs = new ArrayList<String>();
        for (String pkgName : pkgNames) {
            if (pkgName != null && exists(pkgName)) {
                pkgs.add(pkgName);
            }
        }
        unInstall(pkgs);
    }

    /**
     * Each name present in the map opens its own uninstall screen, so several names start several
     * activities.
     */
    public void unInstall(List<String> pkgNames) {
        if (pkgNames == null || pkgNames.size() == 0)
            return;

        for (String pkgName : pkgNames) {
            if (pkgName != null && exists(pkgName)) {
                unInstallInSystem(pkgName);
            }
        }
    }

    // 卸载该包名所对应的程序
    private static void unInstallInSystem(String pkgName) {
        if (pkgName != null) {
            LOG.zz("AppManager", "uninstallinSystem", "w");
            // Targets the platform package installer's uninstall screen by explicit component
            // where the device has it.
            String installerPackage = "com.android.packageinstaller";
            String installerActivity = "com.android.packageinstaller.UninstallerActivity";
            ComponentName componentName = new ComponentName(installerPackage, installerActivity);
            // ACTION_DELETE takes the target as a "package:<name>" URI.
            Uri uri = Uri.fromParts("package", pkgName, null);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            intent.setComponent(componentName);
            // A device whose installer has another package name gets the system's own choice.
            if (XYApp.get().getPackageManager().resolveActivity(intent, 0) == null) {
                intent.setComponent(null);
            }
            // The application context is not an Activity, so NEW_TASK is needed to start the
            // screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            XYApp.get().startActivity(intent);
        }
    }

    private boolean exists(String pkgName) {
        return pkgName != null && appMap != null && appMap.containsKey(pkgName);
    }

    /**
     * Broadcasts only when the package was in the map, so removals of system or unknown packages
     * send nothing.
     */
    private void onAppRemoved(String pkgName) {
        if (appMap != null) {
            App app = appMap.remove(pkgName);
            if (app != null) {
                broadcastAppRemoved();
            }
        }

    }

    /**
     * Any exception is swallowed, for example when the package is gone again before the lookup,
     * leaving the map unchanged. System apps are skipped as in the full load.
     */
    private void onNewAppAdded(String pkgName) {

        PackageManager pm = mContext.getPackageManager();

        try {

            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                    | PackageManager.GET_PROVIDERS | PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                int flag = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
                if (flag > 0)
                    return;
                App app = packageInfo2App(packageInfo, pm);
                appMap.put(app.getPackagName(), app);
                broadcastAppAdded();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds an App from package data. Size and date come from the APK file at sourceDir, with the
     * date being its last-modified time formatted as "yyyy-MM-dd HH:mm:ss".
     */
    private App packageInfo2App(PackageInfo packageInfo, PackageManager pm) {
        Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
        String pkgName = packageInfo.packageName;
        String versionName = packageInfo.versionName;
        int versionCode = packageInfo.versionCode;
        String sourceDir = packageInfo.applicationInfo.sourceDir;
        String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
        // File.length returns 0 when the file cannot be read, so such apps get size 0 rather than
        // an error.
        long fileSize = new File(sourceDir).length();
        Date installedDate = new Date(new File(sourceDir).lastModified());
        Signature[] sigs = packageInfo.signatures;
        List<String> signatures = null;
        // Each signature becomes its hex character string; when the package has no signatures
        // array, the list stays null.
        if (sigs != null) {
            signatures = new ArrayList<String>(sigs.length);
            for (Signature s : sigs) {
                signatures.add(s.toCharsString());
            }
        }

        App app = new App(pkgName);
        app.setIcon(icon);
        app.setName(appName);
        app.setFileSize(fileSize);
        app.setCreateDate(DateUtil.getInstance().getString(installedDate, "yyyy-MM-dd HH:mm:ss"));
        app.setSignatures(signatures);
        app.setVersionCode(versionCode);
        app.setVersionName(versionName);
        return app;
    }

    /**
     * Additions and removals send the same change broadcast, so receivers reload the whole list
     * through getAll.
     */
    private void broadcastAppAdded() {
        BroadcastManager.sendAppChange();
    }

    private void broadcastAppRemoved() {
        BroadcastManager.sendAppChange();
    }
}
