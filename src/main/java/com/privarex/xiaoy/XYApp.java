/*
 * Application subclass that builds the app-wide services once per process and hands them out
 * through the static get(). onCreate stores the instance first, then measures the screen and
 * builds one HTTP network shared by two Volley queues, each with its own disk cache: a general one
 * and one for bitmaps. It wraps the bitmap queue in a BitmapLoader and starts XYService. Other
 * code builds its Api lazily with getDefApi, clears both caches in turn with clearCacheAsync, and
 * exchanges intents through the local broadcast manager.
 */
package com.privarex.xiaoy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.android.volley.Cache;
import com.android.volley.DispatchExecutor;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.GoogleHttpClient;
import com.android.volley.toolbox.HttpClientStack;
import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.bitmap.BitmapLoader;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.data.api.ApiContext;
import com.privarex.xiaoy.service.XYService;
import com.privarex.xiaoy.utils.LOG;

import java.io.File;

public class XYApp extends Application {
    /**
     * Set by initDeviceParams during onCreate; until then these static values are zero.
     */
    public static float density;
    public static int displayHeight;
    public static int displayWidth;
    private static XYApp instance;
    private static float scalX;
    private RequestQueue mBitmapRequestQueue;
    private Cache mBitmapCache;
    private Cache mCache;
    /**
     * Volatile so the double-checked creation in getDefApi publishes a fully built Api to other
     * threads.
     */
    private volatile Api mDfeApi;
    private float scalY;
    private static final Object lock = new Object();
    private int[] mNewReplyTypes = null;
    private Handler handler = null;
    public boolean isLoadBitmapInWifi = false;
    public boolean isAppBack2Stack = false;
    private LocalBroadcastManager mLoacBroadcastManager = null;
    private BitmapLoader mBitmapLoader = null;
    private RequestQueue mRequestQueue = null;

    @Override
    public void onCreate() {
        LOG.i("XYApp.onCreate!");
        // Created on the thread running onCreate, the main thread, so work posted to it runs
        // there.
        this.handler = new Handler();
        // Must precede every getContext() call below, since getContext reads this static instance.
        instance = this;
        MobclickAgent.openActivityDurationTrack(false);
        this.mLoacBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        registerBroadcast();
        initDeviceParams();
        Network network = new BasicNetwork(new HttpClientStack(new GoogleHttpClient(getContext(), "", true)));
        // The general cache is capped at 4194304 bytes (4 MiB) and served by three threads; the
        // bitmap queue gets 15728640 bytes (15 MiB) and two threads, and both share one Network.
        this.mCache = new DiskBasedCache(getCacheDir(XYConstants.ENVIROMENT_DIR_CACHE), 4194304);
        this.mRequestQueue = new RequestQueue(this.mCache, network, 3);
        this.mRequestQueue.start();
        this.mBitmapCache = new DiskBasedCache(getCacheDir(XYConstants.ENVIROMENT_DIR_CACHE_PIC), 15728640);
        this.mBitmapRequestQueue = new RequestQueue(this.mBitmapCache, network, 2);
        this.mBitmapRequestQueue.start();
        this.mBitmapLoader = new BitmapLoader(this.mBitmapRequestQueue);
        Intent intent = new Intent(this, XYService.class);
        startService(intent);
    }

    private void drainQueue() {
        this.mRequestQueue.drain();
        this.mBitmapRequestQueue.drain();
        LOG.w("CLApp.drainQueue!!");
    }

    // Falls back to the internal cache directory when no SD card is mounted.
    private File getCacheDir(String dirPath) {
        File file;
        // Without mounted external storage the two known constant paths map to short names under
        // the internal cache directory, e.g. ENVIROMENT_DIR_CACHE becomes <internal cache>/main;
        // any other dirPath is used unchanged as a child there.
        if (!checkSDCard()) {
            if (XYConstants.ENVIROMENT_DIR_CACHE.equals(dirPath)) {
                dirPath = "main";
            } else if (XYConstants.ENVIROMENT_DIR_CACHE_PIC.equals(dirPath)) {
                dirPath = "image";
            }
            file = new File(getCacheDir(), dirPath);
        } else {
            file = new File(dirPath);
        }
        // The mkdirs result is ignored, so the File is returned even if its directories could not
        // be created.
        file.mkdirs();
        return file;
    }

    public boolean checkSDCard() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public DispatchExecutor getCurrentDispatcher() {
        return this.mRequestQueue.getCurrentDispatcher();
    }

    public void clearCacheAsync(final Runnable runnable) {
        // The bitmap cache clear is queued only from the main clear's completion callback, so the
        // caller's runnable runs after both caches are cleared.
        this.mRequestQueue.add(new ClearCacheRequest(this.mCache, new Runnable() {
            @Override
            public void run() {
                XYApp.this.mBitmapRequestQueue.add(new ClearCacheRequest(XYApp.this.mBitmapCache, runnable));
            }
        }));
    }

    public Api getDefApi() {
        // The unlocked test skips locking once the Api exists; the second test inside the lock
        // keeps two threads that both saw null from building two instances.
        if (this.mDfeApi == null) {
            synchronized (lock) {
                if (this.mDfeApi == null) {
                    ApiContext apiContext = ApiContext.getInstance();
                    LOG.i(String.format("GirlApplication.getDfeApi Created new context %s", apiContext.toString()));
                    this.mDfeApi = new Api(this.mRequestQueue, apiContext);
                }
            }
        }
        return this.mDfeApi;
    }

    public Cache getCache() {
        return this.mCache;
    }

    public Cache getBitmapCache() {
        return this.mBitmapCache;
    }

    public synchronized BitmapLoader getBitmapLoader() {
        return this.mBitmapLoader;
    }

    private void initDeviceParams() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Shorter side as width and longer as height makes the values independent of orientation.
        // Scales compare against a 480x800 baseline: 720x1280 gives scalX 1.5 and scalY 1.6.
        displayWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        displayHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        scalX = displayWidth / 480.0f;
        this.scalY = displayHeight / 800.0f;
        density = displayMetrics.density;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public float getScalX() {
        return scalX;
    }

    public float getScalY() {
        return this.scalY;
    }

    private void registerBroadcast() {
    }

    public static XYApp get() {
        return instance;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public int[] getNewReplyTypes() {
        LOG.i("CLApp getNewReplyTypes :" + this.mNewReplyTypes);
        return this.mNewReplyTypes;
    }

    public void removeNewReplyType(int type) {
        if (this.mNewReplyTypes == null) {
            return;
        }
        for (int i = 0; i < this.mNewReplyTypes.length; i++) {
            if (type == this.mNewReplyTypes[i]) {
                // Matches become -1 instead of being removed, so the array length never changes;
                // every duplicate is marked, and a null array is a no-op.
                this.mNewReplyTypes[i] = -1;
            }
        }
    }

    public Context getContext() {
        return get().getApplicationContext();
    }

    public void registerLocalReceiver(IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
        this.mLoacBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver) {
        // Null receivers are ignored here, while registerLocalReceiver passes its argument on
        // unchecked.
        if (broadcastReceiver != null) {
            this.mLoacBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    public void sendBroadcastSync(Intent intent) {
        // Delivers to matching receivers on the calling thread before returning;
        // sendBroadcastAsync instead queues delivery to the main thread.
        this.mLoacBroadcastManager.sendBroadcastSync(intent);
    }

    public void sendBroadcastAsync(Intent intent) {
        this.mLoacBroadcastManager.sendBroadcast(intent);
    }

    public static int int4scalX(int i) {
        // Scales a length from the 480-pixel-wide baseline: with scalX 1.5, 100 becomes 150.
        // Returns 0 before onCreate has set scalX.
        return (int) (i * scalX);
    }

    public static int int4density(int i) {
        // Divides the scaled size by density: with scalX 1.5 and density 2.0, 100 gives
        // (100*1.5)/2.0 = 75, and truncation drops any fraction.
        return (int) ((i * scalX) / density);
    }
}
