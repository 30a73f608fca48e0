/*
 * Drives the installed-apps grid of MainActivity under Robolectric. Before each test, setUp resets
 * the AppManager singleton, registers two user apps and one system app with launcher activities in
 * the shadow package manager, and then initialises the manager. Tests reach the grid through its
 * fragment's view and click items by building each item view from the adapter. Uninstall requests
 * are collected by draining the started-activity queue, which must hold only ACTION_DELETE
 * intents. The later(0) calls after broadcasts, clicks and key presses let posted work run before
 * the grid or the queue is checked.
 */
package com.privarex.xiaoy.mgr;

import static com.privarex.xiaoy.ui.StartAndMainScreenTest.later;
import static com.privarex.xiaoy.ui.StartAndMainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.mgr.domain.App;
import com.privarex.xiaoy.ui.MainActivity;
import com.privarex.xiaoy.ui.layout.MyScrollViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.TreeSet;

/** The installed-apps grid and uninstalling from it. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * Robolectric's application for this test; its shadow holds the queue of started activities
     * that the tests and uninstalled() read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The manager is a singleton that would keep the previous test's context.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        // There are two user apps and one app flagged FLAG_SYSTEM; the grid is expected to show
        // only the first two, so the third checks that system apps are filtered out.
        install("com.example.one", "One", 0);
        install("com.example.two", "Two", 0);
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        // init() comes after the singleton reset and the installs, so the manager loads from this
        // test's package manager with these three packages in it.
        AppManager.getInstance(app).init(); // as XYService does at start
    }

    /** Installs an app with a launcher activity, as a device holds it. */
    public static void install(String pkg, String label, int flags) {
        // install is public and static so other test classes, such as ServiceTest, can install
        // apps too; that is why it fetches the application itself.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // All installed apps share this one APK path.
        info.applicationInfo.sourceDir = "src/test/apks/one.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity named pkg + ".Main" with a MAIN/LAUNCHER filter lets the package
        // answer a launcher query the way an app on a device does.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Finds the fragment by its tag, takes the first child of its view as a MyScrollViewLayout and
     * returns the GridView inside it. A missing fragment or a changed layout makes this throw
     * rather than return null.
     */
    private static GridView grid(MainActivity main) {
        ViewGroup view = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("已安装软件").getView();
        return ((MyScrollViewLayout) view.getChildAt(0)).getGridView(); // the support library wraps it
    }

    /**
     * A TreeSet sorts the names and drops duplicates, so the result reads like "[One, Two]"
     * whatever order the adapter holds.
     */
    private static String names(GridView grid) {
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((App) grid.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    /**
     * Builds the item view from the adapter and passes position as both the position and the id,
     * so a listener sees the same value either way.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Drains every started activity. Each one must be ACTION_DELETE, and their data strings, such
     * as "package:com.example.one", come back sorted. An empty queue gives "[]".
     */
    private String uninstalled() {
        Set<String> packages = new TreeSet<String>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, i.getAction());
            packages.add(i.getDataString());
        }
        return packages.toString();
    }

    @Test
    public void gridShowsUserAppsStartsThemAndFollowsPackageBroadcasts() {
        GridView grid = grid(startMain());
        assertEquals("[One, Two]", names(grid)); // no system app, not this app

        // Clicking the first item must start an activity in that item's package; the adapter's
        // order, not the install order, decides which app comes first.
        click(grid, 0);
        assertEquals(((App) grid.getAdapter().getItem(0)).getPackagName(),
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Each package is removed from, or installed into, the package manager before its
        // broadcast is sent, so the manager finds the state that the broadcast describes.
        shadowOf(app.getPackageManager()).removePackage("com.example.two");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.two")));
        install("com.example.three", "Three", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.three")));
        // A system app added later must stay out of the grid, just like the one installed in
        // setUp.
        install("com.example.launcher", "Launcher", ApplicationInfo.FLAG_SYSTEM);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.launcher")));
        // Runs the work the three broadcasts posted before the names are read.
        later(0);
        assertEquals("[One, Three]", names(grid));
    }

    @Test
    public void batchUninstallSendsOneDeleteIntentPerPickedApp() {
        MainActivity main = startMain();
        // This box's package installer has its own package name; starting what it lacks throws.
        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Uninstall");
        IntentFilter delete = new IntentFilter(Intent.ACTION_DELETE);
        delete.addCategory(Intent.CATEGORY_DEFAULT);
        delete.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, delete);
        // With checkActivities on, starting an intent that no activity resolves throws. The DELETE
        // filter above must therefore match package: URIs for the uninstalls to go through.
        shadowOf(app).checkActivities(true);
        GridView grid = grid(main);
        // The first press of many_uninstall enters picking mode. The two clicks after it only pick
        // items and start nothing; the second press sends the uninstalls.
        main.findViewById(R.id.many_uninstall).performClick();
        later(0);
        click(grid, 0);
        click(grid, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        main.findViewById(R.id.many_uninstall).performClick();
        later(0);
        // One DELETE intent is sent per picked app.
        assertEquals("[package:com.example.one, package:com.example.two]", uninstalled());
    }

    @Test
    public void menuKeyOnFocusedAppAsksOnceThenUninstallsIt() {
        MainActivity main = startMain();
        GridView grid = grid(main);
        // The menu key acts on the focused app, so the grid must take focus first; requestFocus
        // returns false if it cannot.
        assertTrue(grid.requestFocus());
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // Two menu presses in a row must still give one dialog.
        main.dispatchKeyEvent(menu);
        main.dispatchKeyEvent(menu);
        later(0);
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // DialogHelper shows one at a time
        // Nothing is uninstalled until the dialog is confirmed.
        assertEquals("[]", uninstalled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later(0);
        // Item 0 holds focus after requestFocus, so its package is the one expected in the DELETE
        // intent.
        String focused = ((App) grid.getAdapter().getItem(0)).getPackagName();
        assertEquals("[package:" + focused + "]", uninstalled());

        main.dispatchKeyEvent(menu); // the first dialog has closed: a new one, which cancel closes
        later(0);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The shown-dialogs list still holds the first, closed dialog, so a count of two means
        // exactly one new dialog was shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        later(0);
        // Cancel closes the dialog and sends no uninstall.
        assertFalse(again.isShowing());
        assertEquals("[]", uninstalled());
    }
}
