/*
 * Checks XYService's reaction to mounted storage and its start after boot. setUp drops singletons,
 * and mount() broadcasts ACTION_MEDIA_MOUNTED for a file URI, then runs the posted work. The
 * static MainActivity.appIsStarted flag decides whether a mount opens ActivityDialog or only shows
 * a toast, so tests that expect the dialog clear the flag first. The boot test sends
 * BOOT_COMPLETED, builds the service from the intent that was started, and polls until apps and
 * APKs are loaded.
 */
package com.privarex.xiaoy.service;

import static com.privarex.xiaoy.ui.StartAndMainScreenTest.findText;
import static com.privarex.xiaoy.ui.StartAndMainScreenTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privarex.xiaoy.Device;
import com.privarex.xiaoy.db.DatabaseUtil;
import com.privarex.xiaoy.mgr.ApkManager;
import com.privarex.xiaoy.mgr.AppManager;
import com.privarex.xiaoy.mgr.AppsTest;
import com.privarex.xiaoy.mgr.domain.Apk;
import com.privarex.xiaoy.ui.ActivityDialog;
import com.privarex.xiaoy.ui.MainActivity;
import com.privarex.xiaoy.ui.StartAndMainScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The service's storage watch and its start at boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.dropSingletons();
    }

    private void mount() {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
        later(0);
    }

    @Test
    public void mountOpensDialogWhoseConfirmOpensApkTabThenOnlyToasts() {
        MainActivity.appIsStarted = false; // no main screen open (the flag is static)
        Robolectric.buildService(XYService.class).create();
        mount();
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDialog.class.getName(), dialogIntent.getComponent().getClassName());
        // The service starts the dialog from a non-activity context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((dialogIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The dialog is built from the very intent the service sent, as the system would build it.
        ActivityController<ActivityDialog> dialog =
                Robolectric.buildActivity(ActivityDialog.class, dialogIntent).setup();
        View root = dialog.get().getWindow().getDecorView();
        ((View) findText(root, "确定").getParent()).performClick();
        // Confirm starts MainActivity, whose current tab must then be the one tagged 安装包管理.
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        later(0);
        assertEquals("安装包管理", StartAndMainScreenTest.tabs(main).getCurrentTabTag());
        ((View) findText(root, "取消").getParent()).performClick();
        // Cancel finishes the dialog.
        assertTrue(dialog.get().isFinishing());

        mount(); // the main screen is open now
        assertEquals("检测到外接存储盘", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyedServiceWatchesStorageNoMore() {
        MainActivity.appIsStarted = false;
        // After destroy the mount receiver must be gone, so a later mount starts nothing.
        Robolectric.buildService(XYService.class).create().destroy();
        mount();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsServiceWhichLoadsAppsAndApks() throws Exception {
        // One user app is installed, and one APK row is stored in the database before the service
        // runs.
        AppsTest.install("com.example.one", "One", 0);
        Apk known = new Apk(new File("src/test/apks/two.apk").getAbsolutePath());
        known.setPackagName("com.example.tvgame.two");
        DatabaseUtil.getInstance(app).insertApk(known); // stored by an earlier scan

        shadowOf(app).clearStartedServices(); // XYApp's own start at launch
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // to the manifest's receiver
        later(0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XYService.class.getName(), started.getComponent().getClassName());
        // The started intent only records the request; the service must be built from it here for
        // its onCreate to load apps and APKs.
        Robolectric.buildService(XYService.class, started).create(); // what the system does next

        // Polls up to 100 times, 50 ms apart (about 5 s), until APKs appear; later(0) runs work
        // queued on the main looper in between.
        for (int i = 0; i < 100 && ApkManager.getInstance(app).size() == 0; i++) {
            Thread.sleep(50);
            later(0);
        }
        // Exactly one app is loaded, the user app, and the APK comes from the database row.
        assertEquals("com.example.one", AppManager.getInstance(app).getAll().get(0).getPackagName());
        assertEquals(1, AppManager.getInstance(app).size());
        assertEquals("com.example.tvgame.two", ApkManager.getInstance(app).getAll().get(0).getPackagName());
    }
}
