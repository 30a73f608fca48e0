/*
 * Classifies current connectivity through ConnectivityManager as none, Wi-Fi, 2G, 3G or generally
 * available, and hasNetwork reduces that result to a boolean. getNetworkDetailState separately
 * reports the active network's type name and extra info.
 */
package com.privarex.xiaoy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.privarex.xiaoy.XYApp;

public class NetworkUtils {

	/**
	 * The mValut codes 0 to 4 follow declaration order, so each equals the constant's ordinal.
	 */
	public enum NetworkState
	{
		NETWORN_NONE(0), NETWORN_WIFI(1),
		TWO_G(2),THREE_G(3),
		AVAILABLE(4);
		
		public int mValut;
		NetworkState(int value)
		{
			mValut= value;
		}
	}
    public static NetworkState getNetworkState(Context context) {
    	// A null context returns null rather than NETWORN_NONE. Because null != NETWORN_NONE,
    	// hasNetwork(null) therefore returns true.
    	if(context==null)return null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取当前网络连接信息
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null || !info.isAvailable()) { //网络无连接
            return NetworkState.NETWORN_NONE;
        }else {
        	//获取wifi网络
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A connected Wi-Fi network wins over any mobile connection; a device may have no Wi-Fi.
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)return NetworkState.NETWORN_WIFI;
            //若不是wifi, 则认为当前网络为移动
            NetworkInfo i= connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// With no mobile NetworkInfo (e.g. wired), the available active network counts.
			if(i!=null)
               { int subtype=i.getSubtype();
			   		// The subtype comes from the TYPE_MOBILE info even when the active network is
			   		// some other type. For example, EDGE maps to TWO_G and HSPA maps to THREE_G.
			   		// Any subtype not listed, LTE included, falls to default and yields AVAILABLE.
			   		switch(subtype)
			   		{
				   		 case TelephonyManager.NETWORK_TYPE_GPRS:
				         case TelephonyManager.NETWORK_TYPE_EDGE:
				         case TelephonyManager.NETWORK_TYPE_CDMA:
				         case TelephonyManager.NETWORK_TYPE_1xRTT:
				        	 return NetworkState.TWO_G;	
			             case TelephonyManager.NETWORK_TYPE_UMTS:
			             case TelephonyManager.NETWORK_TYPE_EVDO_0:
			             case TelephonyManager.NETWORK_TYPE_EVDO_A:
			             case TelephonyManager.NETWORK_TYPE_HSDPA:
			             case TelephonyManager.NETWORK_TYPE_HSUPA:
			             case TelephonyManager.NETWORK_TYPE_HSPA:
			            	 return NetworkState.THREE_G;
			             case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			            	  default:
				            	return NetworkState.AVAILABLE;
			         }
               }else
            	   return NetworkState.AVAILABLE;
        }
    }
   public static boolean hasNetwork(Context mContext){
	   	return getNetworkState(mContext) != NetworkState.NETWORN_NONE;
   }
   public static boolean hasNetwork(){
	   // Uses the context obtained from XYApp.
	   return hasNetwork(XYApp.get().getContext());
   }
    
  public static String[] getNetworkDetailState(Context context)
    {
        // Both slots stay null unless an active network exists and is connected.
        String[] parameter = new String[2];
      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
      if (activeNetInfo != null)
      {
          NetworkInfo.State state = activeNetInfo.getState();
          if (NetworkInfo.State.CONNECTED == state)
          {
          	// The type name is upper-cased before the comparison, so "wifi" and "WIFI" both match.
          	// For Wi-Fi the second slot is set to an empty string. For other types it holds
          	// getExtraInfo, which may be null.
          	if("WIFI".equals(activeNetInfo.getTypeName().toUpperCase()))
          	{
          		  parameter[0] =activeNetInfo.getTypeName();
                parameter[1] = "";
          	}else{
              parameter[0] =activeNetInfo.getTypeName();
              parameter[1] = activeNetInfo.getExtraInfo();
          	}
          }
      }
        return parameter;
    }

    
}
