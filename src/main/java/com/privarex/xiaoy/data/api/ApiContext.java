/*
 * Lazily created, process-wide holder for the application context, the Volley cache and the
 * headers sent with requests. getInstance builds it once under a lock and fills the headers with a
 * fixed User-Agent and a HEAD value. HEAD packs an MD5 of the phone id, screen size, model, SDK
 * level, network state, app version and channel. Screen size and density are measured on first use
 * and kept in static fields, as are the phone id and channel, which the getters return.
 */
package com.privarex.xiaoy.data.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.Cache;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.utils.EncryptUtils;
import com.privarex.xiaoy.utils.NetworkUtils;
import com.privarex.xiaoy.utils.PhoneState;

import java.util.HashMap;
import java.util.Map;

public class ApiContext {
	private final Context mContext;
	private final Cache mCache;
	private static String sImei;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * -1 marks a value not yet measured; the getters call initScreenPixels on first use, and the
	 * results then stay fixed for the process.
	 */
	private static int sScreenHeight = -1;
	private static int sScreenWidth = -1;
	private static float sDensity = -1f;
	private static String channel = "";
	
	private static Object lock = new Object();
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ApiContext mDfeapicontext;

	private ApiContext(Context context, Cache cache) {
		mContext = context;
		mCache = cache;
	}

	public static ApiContext getInstance() {
		if (mDfeapicontext == null) {
			synchronized (lock) {
				if (mDfeapicontext == null) {
					Context context = XYApp.get().getContext();
					ApiContext apiContext = new ApiContext(context, XYApp.get().getCache());
					// Headers are built before the instance is stored, so no caller of getInstance
					// sees it without them.
					apiContext.initHeaders(context);
					mDfeapicontext = apiContext;
				}
			}
		}
		return mDfeapicontext;
	}

	private void initHeaders(Context context) {
		PhoneState phoneState = PhoneState.get(context);
		String imei = phoneState.getPhoneId();
		sImei = imei;

		String md = PhoneState.getPhoneModel();
		md = md.replaceAll(" ", "_");

		String pf = "android";
		String clientVer = "";
		int clientVerInt = 0;
		PackageManager pm = context.getPackageManager();
		String[] networkDetail = NetworkUtils.getNetworkDetailState(context);
		String nettype = networkDetail[0];
		String netextra = networkDetail[1];
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			clientVer = pi.versionName;
			clientVerInt = pi.versionCode;
			PackageItemInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The channel is read as an integer meta-data entry and kept as its decimal string;
			// Bundle.getInt yields 0 for a missing key, which gives "0".
			channel = String.valueOf(ai.metaData.getInt("channel"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Can't find our own package", e);
		} finally {
			// This finally block runs even when the package lookup throws, so the headers are
			// filled from whatever was gathered before the exception leaves: an empty version, 0,
			// and the previous channel.
			mHeaders.put("User-Agent", "User-Agent");
			String encry_string_string = makeHeadValue(imei, md, pf, clientVer,
					String.valueOf(clientVerInt), nettype, netextra, channel);
			mHeaders.put("HEAD", encry_string_string);
		}
	}

	/**
	 * Every pair, the last one included, ends with "&", and the whole is wrapped in braces, e.g.
	 * {imei=<md5>&sw=1080&sh=1920&...&appId=1&}. Reading sw and sh here triggers screen
	 * measurement on first use.
	 */
	private String makeHeadValue(String imei, String md, String pf,
			String clientVer, String clientVerInt, String nettype,
			String netextra, String channel) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("imei=").append(EncryptUtils.encryptToMD5(imei)).append("&");
		sb.append("sw=").append(getScreenWidth()).append("&");
		sb.append("sh=").append(getScreenHeight()).append("&");
		sb.append("md=").append(md).append("&");
		sb.append("os=").append("android").append("&");
		sb.append("platform=").append(pf).append("&");
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append("&");
		sb.append("netType=").append(nettype).append("&");
		sb.append("netExtra=").append(netextra).append("&");
		sb.append("ver=").append(clientVer).append("&");
		sb.append("verInt=").append(clientVerInt).append("&");
		sb.append("channel=").append(channel).append("&");
		sb.append("appId=").append("1").append("&");
		sb.append("}");
		return sb.toString();
	}

	private void initScreenPixels() {
		Resources res = mContext.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		sDensity = metrics.density;
		Configuration config = res.getConfiguration();
		// Sizes are stored as in portrait, with the axes swapped in landscape: metrics of 1920
		// wide by 1080 high give sScreenWidth 1080 and sScreenHeight 1920.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			sScreenHeight = metrics.heightPixels;
			sScreenWidth = metrics.widthPixels;
		} else {
			sScreenWidth = metrics.heightPixels;
			sScreenHeight = metrics.widthPixels;
		}
	}

	public int getScreenWidth() {
		if (sScreenWidth == -1) {
			initScreenPixels();
		}
		return sScreenWidth;
	}

	public int getScreenHeight() {
		if (sScreenHeight == -1) {
			initScreenPixels();
		}
		return sScreenHeight;
	}

	public float getScreenDensity() {
		if (sDensity == -1) {
			initScreenPixels();
		}
		return sDensity;
	}

	public String getImei() {
		return sImei;
	}

	public Cache getCache() {
		return mCache;
	}

	public static String getChannel() {
		return channel;
	}
	public Map<String, String> getHeaders() {
		// An empty map triggers a rebuild of the headers; returning a copy lets callers add
		// per-request headers without touching mHeaders.
		if (mHeaders.size() == 0) {
			initHeaders(mContext);
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.putAll(mHeaders);
		return headers;
	}

}
