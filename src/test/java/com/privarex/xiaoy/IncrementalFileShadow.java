package com.privarex.xiaoy;

import android.os.incremental.IncrementalManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

/**
 * The platform checks an APK's signature over a memory map of the file, which cannot be made on
 * the JVM; for files on an incremental file system it reads them instead. Reporting every file as
 * such lets the same check run, so a package parse asking for signatures works as on a device.
 */
@Implements(value = IncrementalManager.class, isInAndroidSdk = false)
public class IncrementalFileShadow {

    @Implementation
    protected static boolean isIncrementalFileFd(FileDescriptor fd) {
        return true;
    }
}
