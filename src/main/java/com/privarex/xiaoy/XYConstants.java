/*
 * Shared constants: intent extra keys, download limits and timing values, plus filesystem paths
 * computed once when the interface is first initialised. Every directory hangs off the external
 * storage root, and because these are static final fields the paths stay fixed for the life of the
 * process.
 */
package com.privarex.xiaoy;

import android.os.Environment;

public interface XYConstants {
    public static final String INTENT_CURRENT_TAB_ID = "INTENT_CURRENT_TAB_ID";
    public static final String KEY_PAGE_CHANGE_ID = "KEY_PAGE_CHANGE_ID";
    public static final int MAX_REDIRECTS = 5;
    public static final long MIN_PROGRESS_STEP = 4096;
    public static final long MIN_PROGRESS_TIME = 1500;
    public static final String NEW_INTENT_DOWNLOAD_KEY = "NEW_INTENT_DOWNLOAD_KEY";
    public static final String NEW_INTENT_DOWNLOAD_NAME = "NEW_INTENT_DOWNLOAD_NAME";
    public static final String NEW_INTENT_DOWNLOAD_PATH = "NEW_INTENT_DOWNLOAD_PATH";
    public static final String NEW_INTENT_FRAGMENT_NAME = "NEW_INTENT_FRAGMENT_NAME";
    public static final int NotificationRequestCode = 10111;
    public static final String PHOTO_POSITION = "PHOTO_POSITION";
    public static final String PHOTO_URLS = "PHOTO_URLS";
    public static final int mMaxConcurrentComponentDownloadsAllowed = 2;
    public static final int mMaxConcurrentDownloadsAllowed = 4;
    public static final String ENVIROMENT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Appending the File adds its path string, so with external storage at /sdcard this yields
     * /sdcard/xiaoy and DEFAULT_TEMP_DIR below becomes /sdcard/xiaoy/temp.
     */
    public static final String ENVIROMENT_DIR_URL = new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/xiaoy").toString();
    public static final String DEFAULT_TEMP_DIR = new StringBuilder().append(ENVIROMENT_DIR_URL).append("/temp").toString();
    public static final String DEFAULT_DOWNLOADED_DIR = new StringBuilder().append(ENVIROMENT_DIR_URL).append("/downs").toString();
    public static final String DEFAULT_LOG_DIR = new StringBuilder().append(ENVIROMENT_DIR_URL).append("/log").toString();
    /**
     * XYApp.getCacheDir compares its argument to these two paths with equals to pick its
     * internal-storage fallback names, so a caller passing any other string gets no renaming.
     */
    public static final String ENVIROMENT_DIR_CACHE = new StringBuilder().append(ENVIROMENT_DIR_URL).append("/cache").toString();
    public static final String ENVIROMENT_DIR_CACHE_PIC = new StringBuilder().append(ENVIROMENT_DIR_URL).append("/imagecache").toString();
}
