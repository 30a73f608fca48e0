/*
 * Robolectric tests that drive the splash (CoverActivity), the tabbed main screen (MainActivity)
 * and its about tab on the main looper's virtual clock. Time moves only through later(), which
 * runs due tasks and advances SystemClock. startMain chains the splash into the main screen by
 * replaying the intent the splash started, and showTab switches tabs and flushes the switch. Local
 * broadcasts land in the per-test actions list through receivers registered by listen, and the
 * select-mode checks read the static MainActivity.is_select_mode.
 */
package com.privarex.xiaoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privarex.xiaoy.Device;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.ui.layout.MySectorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The splash, the main screen and the about tab. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {

    /**
     * Its shadow queues the intents of started activities, and each getNextStartedActivity call
     * takes one off the queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by receivers from listen; JUnit makes a new instance for each test,
     * so the list starts empty.
     */
    private final List<String> actions = new ArrayList<String>();

    @Before
    public void setUp() {
        Device.connectWifi(); // the recommendations tab reads the network
    }

    /**
     * Advances the looper clock by ms and runs every task due by then; later(0) only runs tasks
     * that are already due.
     */
    public static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Launches the launcher activity and lets its 3 s pass, then opens what it started. */
    public static MainActivity startMain() {
        // setup() takes the activity through create, start and resume before the clock moves.
        Robolectric.buildActivity(CoverActivity.class).setup();
        later(3000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built from the started intent so MainActivity gets whatever the splash put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work that MainActivity posted during setup, so callers get a settled screen.
        later(0);
        return main;
    }

    private void listen(String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) {
            filter.addAction(name);
        }
        // A new receiver is registered on every call and never removed. LocalBroadcastManager
        // delivers through the main looper, so callers must idle before reading actions.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    public static TabHost tabs(MainActivity main) {
        return (TabHost) main.findViewById(R.id.mytabhost);
    }

    public static void showTab(MainActivity main, int index) {
        tabs(main).setCurrentTab(index);
        // Lets the work posted by the tab switch run, so the tab's fragment is attached before any
        // checks.
        later(0);
    }

    @Test
    public void coverAnimatesSealCracksAndHandsOverToMainAt3s() {
        // Read before the activity is built, so every at() call measures from the moment the
        // splash started.
        long start = SystemClock.uptimeMillis();
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        ImageView seal = (ImageView) cover.findViewById(R.id.cover_seal);
        ImageView crak = (ImageView) cover.findViewById(R.id.cover_crak);
        // Read by reflection from the static field; the shadow records which resource ids were
        // played.
        SoundPool sounds = ReflectionHelpers.getStaticField(CoverActivity.class, "mSoundPool");
        // One millisecond before the 1500 ms step, proving nothing has happened yet.
        at(start, 1499);
        assertNull(seal.getAnimation());
        assertNull(crak.getBackground());
        at(start, 1500); // the scale animation runs to its end here, which moves the clock on
        assertTrue(seal.getAnimation() instanceof ScaleAnimation);
        at(start, 2000);
        // The crack drawable is identified by the resource it was loaded from.
        assertEquals(R.drawable.crak, shadowOf(crak.getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_peng));
        at(start, 2999);
        // Nothing is queued yet, so the handoff has not happened by 2999 ms.
        assertNull(shadowOf(app).getNextStartedActivity());
        at(start, 3000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        later(1000);
        // Pressed at 1000 ms. The further 3000 ms reach 4000 ms, past the 3 s handoff, and no
        // activity may be started.
        cover.onBackPressed();
        later(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Idles up to the absolute time start + ms. With start 100 and the clock at 1200, at(start,
     * 1500) idles 400 ms to 1600. If the clock has already passed that point, as after the
     * animation in the test above, max clamps the wait to 0.
     */
    private static void at(long start, long ms) {
        later(Math.max(0, start + ms - SystemClock.uptimeMillis()));
    }

    @Test
    public void fourTabsInOrderEachOpensItsFragment() {
        MainActivity main = startMain();
        TabHost host = tabs(main);
        assertEquals(4, host.getTabWidget().getTabCount());
        // Each tab tag is also the tag of its fragment, so the same name finds both.
        String[] names = {"已安装软件", "安装包管理", "游戏推荐", "关于"};
        Class<?>[] fragments = {MyAppsFragment.class, MyApkFragment.class, RecommendFragment.class, AboutFragment.class};
        for (int i = 0; i < 4; i++) {
            showTab(main, i);
            assertEquals(names[i], host.getCurrentTabTag());
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(names[i]);
            assertTrue(fragments[i].isInstance(f));
            // Visible means the fragment is both attached and not hidden, so only the current
            // tab's fragment passes.
            assertTrue(f.isVisible());
        }
    }

    @Test
    public void backTwiceWithin5sExitsAfterTheToast() {
        MainActivity main = startMain();
        main.onBackPressed(); // the current tab's indicator holds the focus
        assertFalse(main.isFinishing());
        // The toast uses a custom view, so its text is read from the R.id.message child.
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("再次点击返回,退出客户端", message.getText().toString());
        // The window is measured on the wall clock, which the looper clock does not move: the
        // first press is made 5 s older instead.
        long first = ReflectionHelpers.getField(main, "lastExitTime");
        // With the first press 5001 ms old, the press below falls outside the 5 s window and only
        // starts a new one. The press after it is then within the window and finishes the
        // activity.
        ReflectionHelpers.setField(main, "lastExitTime", first - 5001);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuKeyBroadcastsAndSelectModeBelongsToTheButtonThatStartedIt() {
        MainActivity main = startMain();
        // Index 1 is the package-management tab, the second in the order checked above.
        showTab(main, 1);
        // Registered before the menu key so its broadcast is captured; it becomes the first entry
        // of actions.
        listen("ACTION_MENU_DOWN", "ACTION_SELECT_DELETE_DONE", "ACTION_SELECT_INSTALL_DONE");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View delete = main.findViewById(R.id.many_delete);
        View install = main.findViewById(R.id.many_install);

        delete.performClick();
        // The install click below must not leave a mode that delete started; only delete ends it,
        // which broadcasts ACTION_SELECT_DELETE_DONE.
        assertTrue(MainActivity.is_select_mode);
        install.performClick();
        assertTrue(MainActivity.is_select_mode);
        delete.performClick();
        assertFalse(MainActivity.is_select_mode);

        // The same check with the roles swapped: install owns the mode, and ending it sends
        // ACTION_SELECT_INSTALL_DONE.
        install.performClick();
        delete.performClick();
        assertTrue(MainActivity.is_select_mode);
        install.performClick();
        assertFalse(MainActivity.is_select_mode);

        delete.performClick();
        // Leaving by back sends no done broadcast; the expected list holds a single delete entry.
        main.onBackPressed(); // leaves select mode
        // Two install clicks enter and leave a new mode, which gives the second
        // ACTION_SELECT_INSTALL_DONE.
        install.performClick();
        install.performClick();
        assertFalse(MainActivity.is_select_mode);
        // Delivers the queued local broadcasts before actions is read.
        later(0);
        assertEquals("[ACTION_MENU_DOWN, ACTION_SELECT_DELETE_DONE, ACTION_SELECT_INSTALL_DONE, ACTION_SELECT_INSTALL_DONE]",
                actions.toString());
    }

    /** The pixels a storage sector made in code draws, its title at the given text size. */
    private int inked(int textSize) {
        MySectorView sector = new MySectorView(app);
        sector.setTitle("TV");
        sector.setPaintColor(Color.BLACK);
        sector.setPaintTextSize(textSize);
        sector.setCircleProgress(50);
        // The size comes from XYApp.int4scalX applied to 800 by 200; a fresh ARGB bitmap starts
        // fully transparent.
        Bitmap drawn = Bitmap.createBitmap(XYApp.int4scalX(800), XYApp.int4scalX(200), Bitmap.Config.ARGB_8888);
        sector.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // Counts every pixel with non-zero alpha, so anything drawn adds to the total whatever its
        // colour.
        int inked = 0;
        for (int p : pixels) {
            if (Color.alpha(p) != 0) inked++;
        }
        return inked;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sectorMadeInCodeDrawsItsTitleAtTheSizeSet() {
        // Native graphics are needed so the canvas really rasterizes into the bitmap. A larger
        // title inks more pixels only if the size set is used.
        assertTrue(inked(XYApp.int4density(36)) > inked(XYApp.int4density(18)));
    }

    @Test
    public void aboutShowsVersionAndCheckUpdateSaysLatest() {
        // Set before startMain so the about tab reads this version name when it is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = "2.5";
        MainActivity main = startMain();
        showTab(main, 3);
        View about = main.getSupportFragmentManager().findFragmentByTag("关于").getView();
        // The whole fragment view is searched, and the text must match exactly.
        assertNotNull(findText(about, "版本:2.5"));
        about.findViewById(1312051827).performClick(); // AboutLayout's check-update button
        assertEquals("当前已为最新版本,无需更新", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first pre-order search. It returns the first view whose whole text equals text, or
     * null when there is none, and the loop stops at the first match among the children.
     */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        View found = null;
        for (int i = 0; v instanceof ViewGroup && found == null && i < ((ViewGroup) v).getChildCount(); i++) {
            found = findText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
