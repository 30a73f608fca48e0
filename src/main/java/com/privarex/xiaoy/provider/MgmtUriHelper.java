/*
 * Builds the allDownloads base URI, which MgmtDataProvider matches as ALLDOWNLOADS.
 */
package com.privarex.xiaoy.provider;

import android.net.Uri;

public class MgmtUriHelper implements MgmtContract {

    public static Uri getAllDownloadsUri() {
        Uri result = Uri.withAppendedPath(AUTHORITY_URI, ALL_DOWNLOADS);
        return result;
    }

}
