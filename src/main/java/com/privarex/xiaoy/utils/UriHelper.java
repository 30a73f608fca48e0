package com.privarex.xiaoy.utils;

public class UriHelper {

    public static String getPathOrPcakageNameByUri(String url){
        return url.substring(url.indexOf("//") + 2);
    }

    public static String getFileUrl(String key){
        return "file://" + key;
    }
    
    public static boolean isApkFileUrl(String url){
    	return url.startsWith("file://");
    }
    
    public static String getPackageNameUrl(String packageName){
    	return "package://"+packageName;
    }
    
    public static boolean isPackageNameUrl(String url){
    	return url.startsWith("package://");
    }

}
