/*
 * Checks the recommendations tab of MainActivity and the DetailActivity screen against the catalog
 * and images that ServerRule serves. Native graphics mode gives bitmaps real pixels, and setUp
 * connects Wi-Fi and clears the app's data and bitmap caches so each test fetches afresh. Images
 * are compared by their centre pixel and text by walking the view tree, while background loads are
 * awaited by polling. Two tests stop the server to reach the retry toast. Another counts threads
 * with DownloadCircle code on their stack to see that the circle's thread ends with the screen.
 */
package com.privarex.xiaoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privarex.xiaoy.Device;
import com.privarex.xiaoy.ServerRule;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.data.DataLayerTest;
import com.privarex.xiaoy.ui.layout.DetailLayout;
import com.privarex.xiaoy.ui.layout.DownloadCircle;
import com.privarex.xiaoy.ui.layout.RecommendLayout;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The recommendations tab and the detail screen against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendAndDetailTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        Device.connectWifi();
        XYApp.get().getCache().clear();
        XYApp.get().getBitmapCache().clear();
    }

    /**
     * Reads a PNG from disk into a Bitmap, to compare with what a tile shows.
     */
    private static Bitmap decode(String path) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * One centre pixel stands for the whole image, so two images match when their centres do.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Stays false until the view holds a BitmapDrawable, so it can be polled while the image
     * loads.
     */
    private static boolean shows(ImageView view, Bitmap expected) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && centre(((BitmapDrawable) drawable).getBitmap()) == centre(expected);
    }

    /**
     * Switching the tab by tag creates its fragment; idling the main looper lets that finish
     * before the fragment's view is read.
     */
    private static RecommendLayout openRecommendTab(MainActivity activity) {
        ((TabHost) activity.findViewById(R.id.mytabhost)).setCurrentTabByTag("游戏推荐");
        shadowOf(Looper.getMainLooper()).idle();
        return (RecommendLayout) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("游戏推荐").getView()).getChildAt(0);
    }

    @Test
    public void recommendTabShowsServerCoversAndOpensDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecommendLayout layout = openRecommendTab(activity);
        // Before server data arrives, the second tile shows the bundled recommend_test_1 drawable.
        assertTrue(shows(layout.getImage2(), BitmapFactory.decodeResource(activity.getResources(), R.drawable.recommend_test_1)));
        final ImageView[] tiles = {layout.getImage2(), layout.getImage3(), layout.getImage4(), layout.getImage5()};
        final Bitmap[] covers = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            covers[i] = decode("stubs/gameserver/images/game" + (i + 1) + ".png");
        }
        // Waits until the four tiles show game1 to game4, in that order.
        DataLayerTest.await(() -> shows(tiles[0], covers[0]) && shows(tiles[1], covers[1]) && shows(tiles[2], covers[2])
                && shows(tiles[3], covers[3]));

        ((View) tiles[1].getParent()).performClick();
        // Clicking a tile's parent starts DetailActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recommendErrorShowsRetryToast() throws Exception {
        // With the server stopped, loading fails and the tab shows its retry toast.
        server.stop();
        openRecommendTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        DataLayerTest.await(() -> "加载错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Searches depth-first for a TextView whose whole text equals text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The intent a recommendation tile sends for a game id. */
    private static Intent detail(int gameId) {
        // DetailActivity reads the game id from the KEY_PAGE_CHANGE_ID extra.
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("KEY_PAGE_CHANGE_ID", gameId);
    }

    @Test
    public void detailReplacesIntroductionWithThatOfTheGameAsked() throws Exception {
        // Game 2's detail text is read straight from catalog.json, so the check follows the served
        // data. If several entries had id 2, the last one would win.
        JSONArray games = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/catalog.json")), "UTF-8")).getJSONArray("games");
        String text = null;
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("id") == 2) text = games.getJSONObject(i).getString("detail");
        }
        final String detail = text;
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail(2)).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Waits until a view shows exactly game 2's introduction.
        DataLayerTest.await(() -> hasText(root, detail));

        ((View) StartAndMainScreenTest.findText(root, "我叫MT").getParent()).performClick(); // a related item
        // The related item's click starts another DetailActivity, and building it from that intent
        // shows that it sets up without throwing.
        Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /**
     * Counts threads with a DownloadCircle frame anywhere on their stack; the break counts each
     * thread at most once.
     */
    private static int circleThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(DownloadCircle.class.getName())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void downloadCircleShowsProgressAndStopsWithTheScreen() throws Exception {
        // Threads from earlier tests may still be running, so the later count is compared with
        // this one.
        int before = circleThreads();
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, detail(2)).setup();
        DetailLayout layout = (DetailLayout) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        layout.setDownloadProgress(28); // a slice of 100 degrees clockwise from the top
        View circle = ReflectionHelpers.getField(layout, "downloadCircle");
        // The circle is drawn at 60 units scaled by int4scalX, into a bitmap of that size.
        int size = XYApp.int4scalX(60);
        Bitmap drawn = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The pixel 60% across and 40% down lies up and to the right of the centre, inside that
        // slice.
        circle.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(size * 6 / 10, size * 4 / 10)) > 0); // 45 degrees right of the top

        // Tearing the screen down should end the circle's thread; the loop waits up to 2 s, that
        // is 40 × 50 ms.
        controller.pause().stop().destroy();
        for (int i = 0; i < 40 && circleThreads() > before; i++) Thread.sleep(50);
        assertTrue(circleThreads() <= before);
    }

    @Test
    public void detailErrorShowsRetryToast() throws Exception {
        // With the server stopped, the detail load fails and the screen shows the same retry
        // toast.
        server.stop();
        Robolectric.buildActivity(DetailActivity.class, detail(2)).setup();
        DataLayerTest.await(() -> "加载错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
