/*
 * Drives one full run of the app under Robolectric: it starts the game server on port 8888, fakes
 * the box's storage, Wi-Fi, installed packages and APK files, then goes from the splash activity
 * to the main screen, through its four tabs and into a detail screen. Before each picture it idles
 * the main looper until a condition for that screen holds. screen() then renders the decor view to
 * a PNG and prints the grid items, tile count, texts and toasts it finds. shown(), find(), texts()
 * and items() all walk the same tree of visible views, so hidden views are never searched or
 * reported.
 */
package com.privarex.xiaoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.privarex.xiaoy.gameserver.GameServer;
import com.privarex.xiaoy.mgr.ApkManager;
import com.privarex.xiaoy.mgr.domain.*;
import com.privarex.xiaoy.service.XYService;
import com.privarex.xiaoy.ui.*;
import com.privarex.xiaoy.ui.layout.RecommendLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.*;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The start (mvn test -Dtest=StartApp): does a TV box's part and launches the app from its
 * launcher activity; writes a PNG of each screen to target/screens/ and prints what it holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@LazyApplication(LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the try so the finally block can stop it. Unlike ServerRule there is no
        // retry here, so a port that is already in use fails the run at this line.
        GameServer server = GameServer.start(8888);
        // The box before the app starts: storage mounted, network, apps, APK files.
        Path sd = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sd);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the shadow's 4096-byte blocks, 2097152 × 4096 is 8 GiB in total and 786432 × 4096
        // is 3 GiB free and available.
        ShadowStatFs.registerStats(sd.toFile(), 2097152, 786432, 786432); // 8 GiB, 3 GiB free
        Device.connectWifi();
        // Two ordinary user apps and one carrying FLAG_SYSTEM, each with a solid-colour icon so
        // the apps grid has distinct tiles to draw.
        install("com.example.notes", "记事本", 0xff2e7d32, 0);
        install("com.example.player", "视频播放器", 0xff1565c0, 0);
        install("com.example.settings", "系统设置", Color.GRAY, ApplicationInfo.FLAG_SYSTEM);
        // Two real archives plus one text file with an .apk name, so the APK scan also meets a
        // file that is not a valid package.
        Files.copy(Paths.get("src/test/apks/one.apk"), sd.resolve("one.apk"));
        Files.copy(Paths.get("src/test/apks/two.apk"), sd.resolve("two.apk"));
        Files.write(sd.resolve("broken.apk"), "not an apk".getBytes("UTF-8"));
        try {
            // XYApp came from the manifest; the service its onCreate starts is created as Android would
            Robolectric.buildService(XYService.class).create();
            Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
            // Advances the main looper's clock by 2500 ms so work posted with a delay in that span
            // runs before the first picture. The next idle adds another 600 ms (3.1 s in all)
            // before asking which activity the splash started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            screen(cover, "01-splash", null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(cover).getNextStartedActivity();
            Assert.assertNotNull("the splash started no activity", next);
            // Building MainActivity from the recorded intent keeps whatever extras the splash put
            // on it.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TabHost tabHost = (TabHost) main.findViewById(R.id.mytabhost);
            String[] names = {"02-apps", "03-apks", "04-recommend", "05-about"};
            // Index i pairs names[i], loaded[i] and tab i. The apps tab is ready at two grid
            // items. The APK tab also needs ApkManager's scan to be finished. The recommend tab is
            // ready when all four tiles hold server bitmaps. The about tab has nothing to wait
            // for.
            BooleanSupplier[] loaded = {() -> items(main).size() >= 2,
                    () -> !ApkManager.getInstance(main).isLoadingApk() && items(main).size() >= 2,
                    () -> serverImages(main) == 4, () -> true};
            for (int i = 0; i < 4; i++) {
                tabHost.setCurrentTab(i);
                waitFor(loaded[i]);
                screen(main, names[i], tabHost.getCurrentTabTag());
            }

            // Back on tab 2, the recommend tab; clicking the first child of RecommendLayout
            // records the intent for DetailActivity.
            tabHost.setCurrentTab(2);
            shadowOf(Looper.getMainLooper()).idle();
            find(main.getWindow().getDecorView(), RecommendLayout.class).getChildAt(0).performClick();
            // Only create() runs at first, so the texts captured next are the baseline from before
            // start and resume trigger any loading.
            var detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity())
                    .create();
            View decor = detail.get().getWindow().getDecorView();
            List<String> before = texts(decor);
            int toasts = ShadowToast.shownToastCount();
            detail.start().postCreate(null).resume().visible();
            // Done when the detail either shows a toast or changes its visible texts, so both a
            // successful load and a failed one end the wait early.
            waitFor(() -> ShadowToast.shownToastCount() > toasts || !texts(decor).equals(before));
            screen(detail.get(), "06-detail", null);
        } finally {
            server.stop();
            // Reverse order puts deeper paths before their parents, so each file is deleted before
            // the directory that holds it.
            Files.walk(sd).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Writes a 20000-byte zero-filled file as the package's sourceDir, so code that reads the
     * installed file's size finds a real file. It then registers the package and its icon with the
     * shadow package manager.
     */
    private static void install(String pkg, String label, int color, int flags) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), new byte[20000]); // the installed package's file
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setUnbadgedApplicationIcon(pkg, new ColorDrawable(color));
    }

    /** Idles the main looper until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms is 10 s. Each round first runs what background threads have
        // posted to the main looper. A timeout does not fail the run; the screen is drawn as it
        // stands.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        System.out.println("(waited 10 s; drawn as it is)");
    }

    /**
     * Collects the names from the first visible AdapterView, or returns an empty list if there is
     * none. Any item that is not an App is read as an Apk.
     */
    private static List<String> items(Activity activity) {
        List<String> items = new ArrayList<String>();
        AdapterView<?> grid = find(activity.getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            items.add(item instanceof App ? ((App) item).getName() : ((Apk) item).getName());
        }
        return items;
    }

    /** Tiles showing a loaded bitmap (setImageBitmap clears the placeholder's resource id). */
    private static long serverImages(Activity activity) {
        // Reads each ImageView's private mResource field; 0 means no resource id is set. The count
        // runs from 0 to 4, and it is 0 when no RecommendLayout is shown.
        RecommendLayout t = find(activity.getWindow().getDecorView(), RecommendLayout.class);
        return t == null ? 0 : Arrays.asList(t.getImage2(), t.getImage3(), t.getImage4(), t.getImage5())
                .stream().filter(iv -> (Integer) ReflectionHelpers.getField(iv, "mResource") == 0).count();
    }

    /** The shown views of a tree; a grid counts as one. */
    private static List<View> shown(View view, List<View> out) {
        // Pre-order walk that appends to out and returns it. An invisible or gone view drops its
        // whole subtree, and an AdapterView's cells are not entered.
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView)
                    && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * The first visible view of the type in pre-order, or null.
     */
    private static <T> T find(View root, Class<T> type) {
        return shown(root, new ArrayList<View>()).stream().filter(type::isInstance).map(type::cast)
                .findFirst().orElse(null);
    }

    /**
     * Line breaks become spaces so each text prints on one line, and empty texts are dropped.
     */
    private static List<String> texts(View root) {
        return shown(root, new ArrayList<View>()).stream().filter(v -> v instanceof TextView)
                .map(v -> ((TextView) v).getText().toString().replace('\n', ' '))
                .filter(text -> !text.isEmpty()).collect(Collectors.toList());
    }

    private static void screen(Activity activity, String name, String tab) throws Exception {
        // Idles first so UI updates that are still pending are in the picture.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // At w1280dp-h720dp with mdpi density 1, the display metrics give 1280 × 720 pixels, so
        // the decor view is measured EXACTLY to 1280 × 720 and laid out at the origin.
        if (decor.getWidth() == 0) { // not laid out yet: lay it out to the screen's size
            var dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE the canvas draws real pixels, so the PNG shows the actual
        // screen.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens on the
        // first call.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + file + " (" + activity.getClass().getSimpleName() + ")"
                + (tab == null ? "" : "\n   tab: " + tab));
        // The grid and tile lines are printed only when such a view is shown.
        if (find(decor, AdapterView.class) != null) {
            System.out.println("   grid: " + items(activity));
        }
        if (find(decor, RecommendLayout.class) != null) {
            System.out.println("   tiles with server images: " + serverImages(activity) + " of 4");
        }
        System.out.println("   texts: " + texts(decor));
        System.out.println("   toasts: " + ShadowToast.shownToastCount() + ", latest: "
                + ShadowToast.getTextOfLatestToast());
    }
}
