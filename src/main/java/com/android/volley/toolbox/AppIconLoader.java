/*
 * Builds a Volley NetworkResponse from a local app icon instead of fetching it over the network.
 * UriHelper reads the request URL, and the icon Drawable is loaded either from an archive file or
 * from an installed package. BitmapManager turns the Drawable into bytes, which are wrapped as a
 * 200 response with cache headers.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.BitmapManager;
import com.privarex.xiaoy.utils.ParserFileUtil;
import com.privarex.xiaoy.utils.UriHelper;

import java.util.HashMap;
import java.util.Map;

public class AppIconLoader  {

    public static NetworkResponse performRequest(Request request) throws VolleyError {
        NetworkResponse result = null;
        
        try{
            String uri = request.getUrl();
            
            Context context = XYApp.get().getContext();
            
            final Map<String, String> responseHeaders = new HashMap<String, String>();
            // icons are cached for one year
            responseHeaders.put("Expires", String.valueOf(365*24*3600));
            // Date is given as whole seconds since the epoch, the same numeric seconds form used
            // for Expires.
            responseHeaders.put("Date", String.valueOf(System.currentTimeMillis()/1000));
            
            if( UriHelper.isApkFileUrl(uri) ){
                // Lowercasing lets ".ZIP" match as well; the flag is passed on to
                // ParserFileUtil.getApkIcon.
                boolean isDataPkg = uri.toLowerCase().endsWith(".zip");

                Drawable d = ParserFileUtil.getApkIcon(context,
                        						UriHelper.getPathOrPcakageNameByUri(uri), isDataPkg);

                result = new NetworkResponse(200, BitmapManager.drawableToBytes(d), responseHeaders, false);
                
            }else{
                
                // Here the URL resolves to a package name; a package that is not installed makes
                // this throw, which ends in the catch.
                Drawable d =context.getPackageManager().getApplicationIcon(UriHelper.getPathOrPcakageNameByUri(uri));
                result = new NetworkResponse(200, BitmapManager.drawableToBytes(d), responseHeaders, false);
            }
            
        }catch(Exception e){
        }
        
        // This is null whenever any step threw, since the catch leaves result unset.
        return result;
    }
}
