package com.privarex.xiaoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.privarex.xiaoy.ui.layout.RecommendLayout;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the recommendations tab and the detail screen against the game server stand-in. */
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

    private static Bitmap decode(String path) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean shows(ImageView view, Bitmap expected) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && centre(((BitmapDrawable) drawable).getBitmap()) == centre(expected);
    }

    private static RecommendLayout openRecommendTab(MainActivity activity) {
        ((TabHost) activity.findViewById(R.id.mytabhost)).setCurrentTabByTag("游戏推荐");
        shadowOf(Looper.getMainLooper()).idle();
        return (RecommendLayout) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("游戏推荐").getView()).getChildAt(0);
    }

    @Test
    public void recommendTabShowsServerCoversAndOpensDetail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecommendLayout layout = openRecommendTab(activity);
        assertTrue(shows(layout.getImage2(), BitmapFactory.decodeResource(activity.getResources(), R.drawable.recommend_test_1)));
        final ImageView[] tiles = {layout.getImage2(), layout.getImage3(), layout.getImage4(), layout.getImage5()};
        final Bitmap[] covers = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            covers[i] = decode("stubs/gameserver/images/game" + (i + 1) + ".png");
        }
        DataLayerTest.await(() -> shows(tiles[0], covers[0]) && shows(tiles[1], covers[1]) && shows(tiles[2], covers[2])
                && shows(tiles[3], covers[3]));

        ((View) tiles[1].getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recommendErrorShowsRetryToast() throws Exception {
        server.stop();
        openRecommendTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        DataLayerTest.await(() -> "加载错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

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

    @Test
    public void detailReplacesIntroductionFromServer() throws Exception {
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/catalog.json")), "UTF-8"));
        final String detail = catalog.getJSONArray("games").getJSONObject(0).getString("detail");
        final View root = Robolectric.buildActivity(DetailActivity.class).setup().get().getWindow().getDecorView();
        DataLayerTest.await(() -> hasText(root, detail));
    }

    @Test
    public void detailErrorShowsRetryToast() throws Exception {
        server.stop();
        Robolectric.buildActivity(DetailActivity.class).setup();
        DataLayerTest.await(() -> "加载错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
