/*
 * Keeps an in-memory index of APK files on storage, keyed by absolute path, and installs or
 * deletes them on request. init first loads database rows whose files still exist. It then starts
 * a thread that walks ENVIROMENT_DIR and, if different, FileUtils.getExternalPath(), adding each
 * readable valid .apk not yet indexed. Files newly found by a scan are written to the database
 * after the walk ends. Loads and removals end with the same change broadcast, so listeners re-read
 * through getAll; the map is concurrent because the scan thread fills it while other callers read
 * it.
 */
package com.privarex.xiaoy.mgr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.broadcast.BroadcastManager;
import com.privarex.xiaoy.db.DatabaseUtil;
import com.privarex.xiaoy.mgr.domain.Apk;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;
import com.privarex.xiaoy.utils.ParserFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApkManager implements XYConstants {
    /**
     * Singleton; the Context given on the first getInstance call is kept for the manager's
     * lifetime, and later contexts are ignored.
     */
    private static ApkManager instance;
    private String TAG = "ApkManager";
    /**
     * True while the scan thread is walking storage, read through isLoadingApk.
     */
    private boolean loadApk = false;
    private Context context;
    private Map<String, Apk> apks = new ConcurrentHashMap<String, Apk>();
    private Thread loadThread;
    private boolean isInited;
    
    /**
     * Accepts every directory so the walk can descend, and any file whose lowercased name ends in
     * ".apk", so "GAME.APK" passes.
     */
    private FileFilter filenameFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String fn = file.getName().toLowerCase();
            return (file.isDirectory() || fn.endsWith(".apk"));
        }
    };
    
    private ApkManager(Context context) {
        this.context = context;
    }
    
    public static synchronized ApkManager getInstance(Context context) {
        if(instance == null) {
            instance = new ApkManager(context);
        }
        return instance;
    }
    
    /**
     * Runs on the first call and again whenever the index is empty, which can also happen while a
     * first scan is still under way. A rerun interrupts the running scan, which only ends that
     * thread's walk early. That thread still goes on to broadcast and store what it found, while a
     * fresh scan starts.
     */
    public synchronized void init() {
        if ( !isInited || apks.size() <= 0) {
            isInited = true;
            loadApkFromDb();
            
            LOG.i("ApkManager.init");
            if ( loadThread == null )
                loadApksFromSD();
            else {
                interruptLoadThread();
                loadApksFromSD();
            }
        }
    }
    
    /**
     * A null or empty list does nothing; each non-null path opens the system installer screen in
     * turn.
     */
    public void install(Context context, List<String> apkPathList) {
        if ( apkPathList == null || apkPathList.size()==0 )
            return;
        
        for ( String apkPath : apkPathList ) {
            if ( apkPath != null ) 
                installInSystem(context, apkPath);
        }
        
    }
    
  //安装程序
    public void installInSystem(Context context, String path){
          // 通过Intent安装APK文件
          Intent intent = new Intent();
          // NEW_TASK lets this start from a Context that is not an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setAction(Intent.ACTION_VIEW);
          String type = "application/vnd.android.package-archive";
          // The package-archive MIME type on a file Uri is what routes the view intent to the
          // platform package installer.
          intent.setDataAndType(Uri.fromFile(new File(path)), type);
          context.startActivity(intent);

    }
    
    public void interruptLoadThread() {
        if ( loadThread != null) {
            loadThread.interrupt();
        }
    }
    
    public boolean isLoadingApk(){
        return loadApk;
    }
    
    /**
     * Returns a copy, so callers can iterate while the scan thread keeps adding; order follows the
     * hash map, not scan order.
     */
    public List<Apk> getAll() {
        List<Apk> list = new ArrayList<Apk>(apks.values());
        return list;
    }
    
    public int size() {
        return apks == null ? 0 : apks.size();
    }
    
    /**
     * Drops the index entry, deletes the file if present, removes the database row and broadcasts.
     * Returns true whenever the map exists, whether or not the path was indexed.
     */
    public boolean remove(String path) {
        if ( apks == null ) 
            return false;
        apks.remove(path);
        //删除SD卡上物理文件
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        DatabaseUtil.getInstance(context).deleteApk(path);
        broadcastApkRemoved();
        
        return true;
    }
    
    public void remove(List<String> apkPathList) {
        if ( apkPathList == null || apkPathList.size()==0 )
            return;
        
        for ( String apkPath : apkPathList ) {
            if ( apkPath != null ) 
                remove(apkPath);
        }
    }
    
    /**
     * Rows whose file has gone are deleted from the database instead of indexed. One broadcast
     * follows the loop even if every row was dropped.
     */
    private void loadApkFromDb() {
        if (apks != null) {
            List<Apk> dbApkInfos = DatabaseUtil.getInstance(context).getApks();
            LOG.dev(TAG, String.format("dbApks.size=%d", dbApkInfos == null ? -1 : dbApkInfos.size()) );
            
            if (dbApkInfos == null || dbApkInfos.size() == 0  ) {
                LOG.dev(TAG, "loadApkFromDb:" + "dbApkInfos is empty");
                return;
            }
            
            for (Apk apk : dbApkInfos) {
                String fileAbsolutePath = apk.getFileAbsolutePath(); 
                File file = new File(fileAbsolutePath);
                if ( !file.exists() ) {
                    LOG.dev(TAG, String.format("%s not exists! removed from db.", fileAbsolutePath));
                    DatabaseUtil.getInstance(context).deleteApk(fileAbsolutePath);
                    continue;
                }
                apks.put(fileAbsolutePath, apk);
                
            }
            broadcastApkAdded();
           
        }
        
    }
    private void loadApksFromSD() {
            // The walk runs only when external storage is mounted; otherwise the flag is cleared
            // and nothing is broadcast. An exception mid-walk is logged, and APKs found before it
            // are still broadcast and stored.
            loadThread = new Thread() {
                public void run() {
                    // Background priority keeps the disk walk from competing with the UI thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    
                        String sDStateString = Environment.getExternalStorageState();
                        if(sDStateString.equals(Environment.MEDIA_MOUNTED)) {
                            List<Apk> mediaApks = new ArrayList<Apk>();
                            loadApk = true;
                            try {
                                loadApk(new File(ENVIROMENT_DIR), mediaApks);
                                // The second root is compared as a string. A file already indexed
                                // from the first root under the same absolute path is skipped by
                                // the containsKey test, so it is not added twice.
                                if ( !ENVIROMENT_DIR.equals(FileUtils.getExternalPath()) ) {
                                    Log.i("CCC", "start load external sdcard path:" + FileUtils.getExternalPath());
                                    loadApk(new File(FileUtils.getExternalPath()), mediaApks);
                                }
                            }
                            catch(Exception e) {
                                LOG.dev(TAG, e.getMessage(), e);
                            }
                            loadApk = false;
                            
                            //任务完成报告
                            broadcastApkAdded(); //loadApkFromDb()中也调用过
                            
                            //存入数据库
                            for(Apk apk : mediaApks) {
                                // Only files new to this scan are in mediaApks; entries loaded
                                // from the database were already keyed and never reach this list.
                                DatabaseUtil.getInstance(context).insertApk(apk);
                            }
                            LOG.i("AppManager.loadAppsFromSystem completed! size:" + apks.size());
                            
                        }else {
                            loadApk = false;
                        }
                }
            };
            loadThread.start();
        
    }
    
    /**
     * Recursive walk. A directory that cannot be read is skipped with its whole subtree, and a
     * plain file passed in is tested on its own.
     */
    private void loadApk(File targetFile, List<Apk> apkList)
    {
        if(!targetFile.canRead())
        {
            Log.i("CCC", "loadApk.can't read:"+targetFile.getAbsolutePath());
            return;
        }
        
        if(targetFile.isDirectory()) {
            File[] files = targetFile.listFiles(filenameFilter);
            if(files != null) {
                for(File file : files) {
                    // A rerun of init interrupts this scan, which then stops walking.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if(file.isDirectory()) {
                        loadApk(file, apkList);
                    }else {
                        loadApkFromFile(file, apkList);
                    }
                }
            }
        }else {
            loadApkFromFile(targetFile, apkList);
        }
    }
    
    private void loadApkFromFile(File file, List<Apk> apkList) {
        if (file.canRead() && apks != null) {
            // The key and the Apk path are the absolute path as the volume spells it; only the
            // suffix test ignores case. Invalid APKs are not cached, so each scan parses them again.
            String filePath = file.getAbsolutePath();
            
            boolean isApkSuffix = filePath.toLowerCase().endsWith(".apk");
            
            
            // An already indexed path, whether from the database or an earlier scan, is not parsed
            // again.
            if(isApkSuffix && !apks.containsKey(filePath)) {
                LOG.i("ApkManager.loadApkFromFile - finde path : "+filePath);
                Apk apk = new Apk(filePath);
                // The parser fills apk from the archive and its byte length; isValid then decides
                // whether it enters the index.
                ParserFileUtil.parseFile2Apk(context, apk,file.length());
                if ( !apk.isValid() ) {
                    LOG.dev("x", String.format("%s is invalid.", apk.toString()));
                
                } else {
                    apks.put(apk.getFileAbsolutePath(), apk);
                    apkList.add(apk);
                }
                
                
            }
        }
    }
    
    /**
     * Additions and removals send the same change broadcast, so receivers cannot tell them apart
     * and must reload the full list.
     */
    private void broadcastApkAdded() {
        LOG.i("ApkManager.broadcastApkAdded apkSize:" + apks.size());
        BroadcastManager.sendAkpChange();
    }
    
    private void broadcastApkRemoved() {
        BroadcastManager.sendAkpChange();
    }
}
