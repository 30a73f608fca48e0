/*
 * Robolectric checks of small helpers: TimeUtils' relative-time words and age, FileUtils' size
 * strings, the UriHelper file and package URL round trip, XYApp's scaling under a fixed screen
 * configuration, and NetworkUtils' reading of networks set on the shadowed ConnectivityManager.
 * Time inputs are built from the current clock, so they hold whenever the tests run.
 */
package com.privarex.xiaoy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.NetworkUtils;
import com.privarex.xiaoy.utils.NetworkUtils.NetworkState;
import com.privarex.xiaoy.utils.TimeUtils;
import com.privarex.xiaoy.utils.UriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The rules the screens and managers rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The moment amount units of field before now, as text; a negative amount moves it into the
     * future, e.g. -60 seconds is a minute ahead.
     */
    private static String ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void timeUtilsDescribesHowLongAgo() {
        assertEquals("刚刚", TimeUtils.calculateTimeWithStr(ago(Calendar.SECOND, -60))); // future
        assertEquals("45秒前", TimeUtils.calculateTimeWithStr(ago(Calendar.SECOND, 45)));
        assertEquals("3分钟前", TimeUtils.calculateTimeWithStr(ago(Calendar.MINUTE, 3)));
        assertEquals("5小时前", TimeUtils.calculateTimeWithStr(ago(Calendar.HOUR_OF_DAY, 5)));
        // Thirty hours back is always more than one day and less than two days before now.
        assertEquals("昨天", TimeUtils.calculateTimeWithStr(ago(Calendar.HOUR_OF_DAY, 30)));
        assertEquals("去年", TimeUtils.calculateTimeWithStr(ago(Calendar.YEAR, 1)));
        assertEquals("多年前", TimeUtils.calculateTimeWithStr(ago(Calendar.YEAR, 5)));
        assertEquals("很久前", TimeUtils.calculateTimeWithStr("2014/01/01"));
        Calendar birth = Calendar.getInstance();
        // Ten years and eight months back, 128 months; the expected 10 shows the part year is not
        // rounded up.
        birth.add(Calendar.MONTH, -(10 * 12 + 8));
        assertEquals(10, TimeUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime())));
    }

    @Test
    public void fileSizeStringPicksTheUnitAtEach1024Step() {
        assertEquals("1023B", FileUtils.getFileSizeString(1023));
        assertEquals("1K", FileUtils.getFileSizeString(1024));
        // 1000000 / 1024 = 976.5625, rounded to two decimals by the #.## pattern.
        assertEquals("976.56K", FileUtils.getFileSizeString(1000000));
        assertEquals("2.5M", FileUtils.getFileSizeString(5L * 512 * 1024));
        // One byte short of a gigabyte stays in M: 1023.999... rounded to two decimals prints as
        // 1024.
        assertEquals("1024M", FileUtils.getFileSizeString(1024L * 1024 * 1024 - 1));
        assertEquals("3G", FileUtils.getFileSizeString(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void uriHelperTellsApkFileFromPackageUrls() {
        // Each URL kind must be recognised only as itself and give back the exact path or package
        // it was built from.
        String file = UriHelper.getFileUrl("/sdcard/games/one.apk");
        String pkg = UriHelper.getPackageNameUrl("com.example.tvgame.one");
        assertTrue(UriHelper.isApkFileUrl(file) && !UriHelper.isPackageNameUrl(file));
        assertTrue(UriHelper.isPackageNameUrl(pkg) && !UriHelper.isApkFileUrl(pkg));
        assertEquals("/sdcard/games/one.apk", UriHelper.getPathOrPcakageNameByUri(file));
        assertEquals("com.example.tvgame.one", UriHelper.getPathOrPcakageNameByUri(pkg));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void scalingFollowsTheShorterSideAndDensity() {
        // 1280x720 pixels at density 2: the shorter side 720 against 480 gives 1.5.
        assertEquals(150, XYApp.int4scalX(100));
        assertEquals(4, XYApp.int4scalX(3)); // 4.5 truncated
        assertEquals(75, XYApp.int4density(100));
    }

    /**
     * Builds a NetworkInfo of the given type, connected or not, writes its type name by reflection
     * and registers it as that type's network on the shadow. Registering does not make it active;
     * callers do that with the returned object.
     */
    private static NetworkInfo net(ConnectivityManager cm, int type, int subtype, boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED
                : DetailedState.DISCONNECTED, type, subtype, true, up ? State.CONNECTED : State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setNetworkInfo(type, info);
        return info;
    }

    @Test
    public void networkUtilsRanksWifiThenMobileGenerations() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is registered but down, so the active EDGE connection decides the state.
        net(cm, TYPE_WIFI, 0, false);
        shadowOf(cm).setActiveNetworkInfo(net(cm, TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals(NetworkState.TWO_G, NetworkUtils.getNetworkState(app));
        shadowOf(cm).setActiveNetworkInfo(net(cm, TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // An LTE connection is expected as plain AVAILABLE, not as a generation.
        assertEquals(NetworkState.AVAILABLE, NetworkUtils.getNetworkState(app));

        shadowOf(cm).setActiveNetworkInfo(net(cm, TYPE_WIFI, 0, true));
        assertEquals(NetworkState.NETWORN_WIFI, NetworkUtils.getNetworkState(app));
        // With Wi-Fi active, the detail pair holds its type name and an empty second entry.
        assertArrayEquals(new String[] {"WIFI", ""}, NetworkUtils.getNetworkDetailState(app));

        // Drops the connected Wi-Fi entry of the step above, so no Wi-Fi is up when the UMTS
        // network is judged.
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(net(cm, TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        assertEquals(NetworkState.THREE_G, NetworkUtils.getNetworkState(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.hasNetwork());
        // No active network gives a pair of two nulls, the content of new String[2].
        assertArrayEquals(new String[2], NetworkUtils.getNetworkDetailState(app));
    }
}
