/*
 * Fills an Apk record from an archive file on disk. PackageManager.getPackageArchiveInfo supplies
 * the version code, version name and package name. The file's modification time, hex-encoded
 * certificates, size and label are then added. Label and icon are read by creating a separate
 * AssetManager through reflection, pointing it at the archive, and wrapping it in Resources with
 * the host's display metrics and configuration. Values already set on the Apk are kept, and only
 * empty ones are filled.
 */
package com.privarex.xiaoy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.privarex.xiaoy.mgr.domain.Apk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ParserFileUtil {

    private static String TAG = "ParserFileUtil";

    /**
     * Any exception from either step is logged and swallowed, so the Apk may be left partly
     * filled. A null PackageInfo skips only the manifest fields, and the file-based fields are
     * still set.
     */
    public static void parseFile2Apk(Context context, Apk apk, long pkgFilesize) {

        String path = apk.getFileAbsolutePath();

        File file = new File(path);

        PackageManager pm = context.getPackageManager();

        try {
            // GET_SIGNATURES only affects the logged info. The signatures stored on the Apk are
            // read separately from the JAR by getSignaturesFromApk.
            int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES;
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), flags);
            LOG.dev("parseFile2Apk_2", info == null ? "null" : info.toString());
            setApkFromPackageInfo(apk, info);

            parseApkFile2Apk(context, file, apk, pkgFilesize);
        } catch (Exception e) {
            LOG.dev(TAG, e.getMessage(), e);
        }

    }

    private static void setApkFromPackageInfo(Apk apk, PackageInfo pInfo) {

        if (pInfo != null) {

            // Only fields the caller left unset are overwritten: a version code of 0 or less, or a
            // null or empty string. Values known beforehand therefore win over what the archive
            // declares.
            if (apk.getVersionCode() <= 0) {
                apk.setVersionCode(pInfo.versionCode);
            }

            if (apk.getVersionName() == null || apk.getVersionName().length() == 0) {
                apk.setVersionName(pInfo.versionName);
            }

            if (apk.getPackagName() == null || apk.getPackagName().length() == 0) {
                apk.setPackagName(pInfo.packageName);
            }
        }
    }

    public static void parseApkFile2Apk(Context context, File apkFile, Apk apk, long pkgFilesize) throws IOException {

        // The creation date is the file's last-modified time. A missing file gives 0, so the date
        // becomes the epoch in local time.
        apk.setCreateDate(DateUtil.getInstance().getString(new Date(apkFile.lastModified()), "yyyy-MM-dd HH:mm:ss"));

        // Signatures are always overwritten, unlike the other fields.
        apk.setSignatures(getSignaturesFromApk(apkFile));

        // The size passed in is used only when the Apk has none yet.
        if (apk.getFileSize() == null) {
            apk.setFileSize(pkgFilesize);
        }

        if (apk.getName() == null || apk.getName().length() == 0) {
            CharSequence appName = getAppNameFromApk(context, apkFile.getAbsolutePath());
            if (appName != null) {
                apk.setName(appName.toString());
            }
        }
    }

    public static CharSequence getAppNameFromApk(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        CharSequence appName = null;
        if (pi == null) {
            return null;
        }
        try {

            // addAssetPath is reached by reflection. The new AssetManager holds only the archive's
            // resources, so labelRes resolves against the archive instead of the host app. Any
            // failure is logged, and null is returned.
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.getConstructor(new Class[]{}).newInstance(new Object[]{});

            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = apkPath;
            assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
            Resources res = context.getResources();

            Resources res1 = new Resources((AssetManager) assetMag, res.getDisplayMetrics(), res.getConfiguration());
            // A labelRes of 0 means the label is not a resource reference, and null is returned.
            if (pi.applicationInfo.labelRes != 0) {
                appName = res1.getText(pi.applicationInfo.labelRes);
            }

        } catch (Throwable ex) {
            LOG.dev("getApkInfo", ex.getMessage(), ex);

        }

        return appName;
    }

    /**
     * Returns an empty list when the archive cannot be opened or yields no certificates. Errors
     * are logged, not thrown. try-with-resources closes the JarFile.
     */
    private static List<String> getSignaturesFromApk(File file) throws IOException {
        List<String> signatures = new ArrayList<String>();

        try (JarFile jarFile = new JarFile(file)) {
            // Only the certificates attached to the manifest entry are reported. If that entry is
            // absent, je is null and getInputStream throws NullPointerException. That exception
            // passes through loadCertificates, which catches only IOException, and ends in the
            // outer catch, so the result is an empty list.
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            byte[] readBuffer = new byte[8192];

            Certificate[] certs = loadCertificates(jarFile, je, readBuffer);
            if (certs != null) {
                for (Certificate c : certs) {
                    String sig = toCharsString(c.getEncoded());
                    signatures.add(sig);
                }
            }

        } catch (Exception ex) {
            LOG.e("ParserFileUtil.getSignaturesFromApk e:" + ex.getMessage());
        }

        return signatures;
    }

    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        try {
            // We must read the stream for the JarEntry to retrieve
            // its certificates.
            InputStream is = jarFile.getInputStream(je);
            // Drains the entry to end-of-stream, reusing the 8 KB buffer and discarding its
            // contents.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            // getCertificates returns null for an unsigned entry.
            return je != null ? je.getCertificates() : null;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Produces lower-case hex, two characters per byte with the high nibble first. For example,
     * 0x3F gives "3f". The byte -1 gives "ff" because (-1 >> 4) & 0xf is 15.
     */
    private static String toCharsString(byte[] sigBytes) {
        byte[] sig = sigBytes;
        final int N = sig.length;
        final int N2 = N * 2;
        char[] text = new char[N2];
        for (int j = 0; j < N; j++) {
            byte v = sig[j];
            int d = (v >> 4) & 0xf;
            text[j * 2] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
            d = v & 0xf;
            text[j * 2 + 1] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
        }
        return new String(text);
    }


    /**
     * Any archive that getPackageArchiveInfo can parse counts as an APK.
     */
    public static boolean isApkFile(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        if (pi != null) {
            return true;
        } else {
            return false;
        }
    }

    public static Drawable getApkIcon(Context context, String path, boolean isDataPkg) {
        // isDataPkg is ignored
        return getApkIcon(context, path);
    }

    /**
     * Returns null for an empty path, an unparseable archive, an icon id of 0 or any exception.
     * Otherwise the archive's drawable is converted to a Bitmap by BitmapManager and wrapped again
     * as a BitmapDrawable.
     */
    private static Drawable getApkIcon(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        if (pi == null) {
            return null;
        }
        try {
            int iconResId = pi.applicationInfo.icon;
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
            Object assetMag = assetMagCt.newInstance((Object[]) null);
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = apkPath;
            assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
            Resources res = context.getResources();

            Resources res1 = new Resources((AssetManager) assetMag, res.getDisplayMetrics(), res.getConfiguration());
            if (iconResId != 0) {
                Bitmap bm = BitmapManager.drawableToBitmap(res1.getDrawable(iconResId));
                return new BitmapDrawable(bm);
            }
        } catch (Throwable ex) {
            LOG.dev("getApkInfo", ex.getMessage(), ex);
        }
        return null;

    }

}
