/*
 * Covers the APK flow: ApkManager scanning the external APK directory into the database, the main
 * screen's APK tab listing the results, single and batch install intents, and batch and menu
 * deletion of files and rows. ApkManager, AppManager, the database and LocalBroadcastManager are
 * process-wide singletons, so setUp resets them all and removes every .apk under the directory,
 * and tearDown destroys the activity and drops receivers again. Tests copy files from
 * src/test/apks into place, then either call init() and scan() directly or go through apkTab(),
 * which opens the main screen on tab 1, creates the service and waits for the scan.
 */
package com.privarex.xiaoy.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.db.DatabaseUtil;
import com.privarex.xiaoy.mgr.domain.Apk;
import com.privarex.xiaoy.service.XYService;
import com.privarex.xiaoy.ui.CoverActivity;
import com.privarex.xiaoy.ui.MainActivity;
import com.privarex.xiaoy.ui.layout.MyScrollViewLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/** APK files found, listed, installed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ApksTest {

    private final File dir = new File(XYConstants.ENVIROMENT_DIR);
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Code that checks the storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh process: no managers, database or local receivers left by earlier tests.
        ReflectionHelpers.setStaticField(ApkManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        DatabaseUtil.destroy();
        // Receivers registered by earlier tests' activities would otherwise still get broadcasts
        // and be counted by listeners().
        dropLocalReceivers();
        dir.mkdirs();
        // The walk is recursive, so files in subdirectories such as Games/ are removed too;
        // try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.filter(f -> f.toString().endsWith(".apk")).forEach(f -> f.toFile().delete());
        }
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) main.pause().stop().destroy();
        dropLocalReceivers();
    }

    /**
     * Clears both private maps, receiver to filters and action to entries, so neither keeps
     * registrations the other has lost.
     */
    private static void dropLocalReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(XYApp.get());
        ((Map<?, ?>) ReflectionHelpers.getField(lbm, "mReceivers")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(lbm, "mActions")).clear();
    }

    /**
     * Counts the registrations for the action. The action must have at least one, since get()
     * otherwise returns null.
     */
    private static int listeners(String action) {
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(XYApp.get()), "mActions");
        return actions.get(action).size();
    }

    /**
     * Copies a test archive into the APK directory under the relative name as, creating
     * subdirectories and replacing any file already there.
     */
    private File put(String apk, String as) throws Exception {
        File f = new File(dir, as);
        f.getParentFile().mkdirs();
        Files.copy(new File("src/test/apks/" + apk).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /**
     * The absolute path is the form the Apk rows store as the file path.
     */
    private static String key(File f) {
        return f.getAbsolutePath();
    }

    private Set<String> rows() {
        Set<String> paths = new HashSet<String>();
        // add() returns false for a path it already holds, so two rows with one path fail the
        // test.
        for (Apk a : DatabaseUtil.getInstance(XYApp.get()).getApks()) assertTrue(paths.add(a.getFileAbsolutePath()));
        return paths;
    }

    private ApkManager scan() throws Exception {
        ApkManager mgr = ApkManager.getInstance(XYApp.get());
        Thread t = null;
        // Polls the private loadThread for up to 100 × 50 ms until the manager has started it. It
        // then joins for at most 5 s and idles the main looper so that results posted to the UI
        // thread arrive.
        for (int i = 0; i < 100 && (t = ReflectionHelpers.getField(mgr, "loadThread")) == null; i++) Thread.sleep(50);
        t.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        return mgr;
    }

    /** The main screen on its APK tab, while boot's service loads the APKs. */
    private MyScrollViewLayout apkTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is shown before the service starts the load, so the scan's results have to reach
        // a view that is already built.
        showTab(1);
        Robolectric.buildService(XYService.class).create();
        scan();
        return shownApkTab();
    }

    private void showTab(int index) {
        ((TabHost) main.get().findViewById(R.id.mytabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyScrollViewLayout shownApkTab() {
        // The APK tab's fragment is found by its tag, and the first child of its root view is the
        // MyScrollViewLayout.
        return (MyScrollViewLayout) ((ViewGroup) main.get().getSupportFragmentManager().findFragmentByTag("安装包管理").getView()).getChildAt(0);
    }

    private void click(GridView grid, int position) {
        // Passes the cell at that position, with the position also used as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int id) {
        main.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String path(GridView grid, int position) {
        // Reads the path from the adapter, because the grid's order is not assumed and tests
        // compare paths instead of expecting one.apk first.
        return ((Apk) grid.getAdapter().getItem(position)).getFileAbsolutePath();
    }

    @Test
    public void apkTabListsTheApksOnStorage() throws Exception {
        put("one.apk", "one.apk");
        put("two.apk", "two.apk");
        MyScrollViewLayout tab = apkTab();
        GridView grid = tab.getGridView();
        // Two child views means both cells were laid out. Each cell's name is read from its
        // private mName field and compared as a set.
        assertEquals(2, grid.getChildCount());
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < 2; i++) names.add(((TextView) ReflectionHelpers.getField(grid.getChildAt(i), "mName")).getText().toString());
        assertEquals(new HashSet<String>(Arrays.asList("Game One", "Game Two")), names);
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(tab, "noApkFoundImage")).getVisibility());
    }

    @Test
    public void emptyStorageShowsNoApkImage() throws Exception {
        MyScrollViewLayout tab = apkTab();
        assertEquals(0, tab.getGridView().getCount());
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(tab, "noApkFoundImage")).getVisibility());
    }

    @Test
    public void scanStoresValidApksAndSkipsInvalid() throws Exception {
        File one = put("one.apk", "one.apk");
        // The nested path with capitals checks both that the scan enters subdirectories and that
        // the stored path matches exactly.
        File two = put("two.apk", "Games/Two.apk"); // a case-sensitive volume keeps the capitals
        FileOutputStream broken = new FileOutputStream(new File(dir, "broken.apk"));
        broken.write("not an archive".getBytes());
        broken.close();
        ApkManager.getInstance(XYApp.get()).init();
        List<Apk> all = scan().getAll();
        assertEquals(2, all.size());
        for (Apk a : all) {
            boolean isOne = a.getFileAbsolutePath().equals(key(one));
            assertEquals(isOne ? "com.example.tvgame.one" : "com.example.tvgame.two", a.getPackagName());
            // The package names, version codes 3 and 7, and version names come from the two
            // archives, and the stored size equals the file's length.
            assertEquals(isOne ? 3 : 7, a.getVersionCode());
            assertEquals(isOne ? "1.2" : "2.0", a.getVersionName());
            assertEquals((isOne ? one : two).length(), (long) a.getFileSize());
        }
        assertEquals(new HashSet<String>(Arrays.asList(key(one), key(two))), rows());
    }

    @Test
    public void scanKeepsKnownApksOnceAndDropsRemovedOnes() throws Exception {
        File one = put("one.apk", "one.apk");
        DatabaseUtil db = DatabaseUtil.getInstance(XYApp.get());
        // A known row whose name differs from the archive's, plus a row for a file that does not
        // exist. After the scan only the first remains, still named Stored One, so a known file
        // keeps its stored row and the missing one's row is deleted.
        Apk known = new Apk(key(one));
        known.setName("Stored One");
        known.setPackagName("com.example.tvgame.one");
        known.setFileSize(one.length());
        db.insertApk(known);
        Apk gone = new Apk(key(new File(dir, "gone.apk")));
        gone.setPackagName("com.example.gone");
        db.insertApk(gone);
        ApkManager.getInstance(XYApp.get()).init();
        List<Apk> all = scan().getAll();
        assertEquals(1, all.size());
        assertEquals("Stored One", all.get(0).getName());
        assertEquals(Collections.singleton(key(one)), rows());
    }

    @Test
    public void clickInstallsOneAndBatchInstallsEachSelected() throws Exception {
        put("one.apk", "one.apk");
        put("two.apk", "two.apk");
        GridView grid = apkTab().getGridView();
        // Outside batch mode a click starts exactly one ACTION_VIEW with the package-archive MIME
        // type and the file's URI.
        click(grid, 0);
        Intent install = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(path(grid, 0))), install.getData());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Leaving the tab and showing it again makes the tab's view anew; the old view's adapter listens no more.
        int listening = listeners("ACTION_APK_CHANGED");
        showTab(0);
        showTab(1);
        // The number of listeners is unchanged after the tab is made again, so no listener is left
        // behind from the old view.
        assertEquals(listening, listeners("ACTION_APK_CHANGED"));
        grid = shownApkTab().getGridView();
        // The first press enters selection mode, the clicks select both cells, and the second
        // press starts one install intent for each selected file.
        press(R.id.many_install);
        click(grid, 0);
        click(grid, 1);
        press(R.id.many_install);
        List<Uri> installed = new ArrayList<Uri>();
        // Drains every started intent until none is left.
        for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) installed.add(i.getData());
        assertEquals(2, installed.size());
        assertEquals(new HashSet<Uri>(Arrays.asList(Uri.fromFile(new File(path(grid, 0))),
                Uri.fromFile(new File(path(grid, 1))))), new HashSet<Uri>(installed));
    }

    @Test
    public void batchAndMenuDeleteRemoveFileAndRow() throws Exception {
        put("one.apk", "one.apk");
        put("two.apk", "two.apk");
        // The launcher loads the sounds that the menu key plays.
        Robolectric.buildActivity(CoverActivity.class).create();
        GridView grid = apkTab().getGridView();
        String first = path(grid, 0);
        // Same pattern for delete: enter selection, select cell 0, press again. The selected file
        // and its row go, while the other file and its single row stay.
        press(R.id.many_delete);
        click(grid, 0);
        press(R.id.many_delete);
        assertEquals(1, grid.getCount());
        String second = path(grid, 0);
        assertFalse(new File(first).exists());
        assertTrue(new File(second).exists());
        assertEquals(Collections.singleton(second), rows());

        // The grid takes focus so the menu key acts on it. The positive button of the confirm
        // dialog then deletes the remaining file and row, leaving the grid empty.
        grid.requestFocus();
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(second).exists());
        assertTrue(rows().isEmpty());
        assertEquals(0, grid.getCount());
    }
}

