/*
 * Shows a game's detail page. onCreate requires a KEY_PAGE_CHANGE_ID extra, fills a DetailLayout
 * with fixed text, screenshots and three related games, shows it, and then requests the game's
 * detail from the server. When the request ends, the introduction is replaced by the server's
 * detail field, or an error toast is shown. Tapping any related item opens another DetailActivity
 * for game 1. Page views and sessions go to the analytics agent on resume and pause.
 */
package com.privarex.xiaoy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.data.model.OnDataChangedListener;
import com.privarex.xiaoy.data.model.ResourceItemModel;
import com.privarex.xiaoy.res.GameDetailRes;
import com.privarex.xiaoy.ui.layout.DetailLayout;
import com.privarex.xiaoy.utils.LOG;
import com.privarex.xiaoy.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends Activity {

    private static final String TAG = "DetailActivity";

    private DetailLayout mDetailLayout;
    /**
     * Id of the game to show, read from the launching intent; -1 means the extra was absent.
     */
    private int mGameId;
    private List<DetailLayout.RelatedItem> mRelatedItemList = new ArrayList<DetailLayout.RelatedItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.zz(TAG, "onCreate");
        mGameId = getIntent().getIntExtra("KEY_PAGE_CHANGE_ID", -1);
        // A missing id stops the activity with an exception instead of requesting a detail with no
        // game.
        if (mGameId == -1) {
            throw new IllegalArgumentException("DetailActivity.onCreate mGaneId is -1");
        }

        mDetailLayout = new DetailLayout(this);

        // Only the introduction is later replaced by loaded data; every other field keeps these
        // fixed values.
        mDetailLayout.setIcon(R.drawable.logo);
        mDetailLayout.setGameStyle("策略塔防");
        mDetailLayout.setSize("222");
        mDetailLayout.setLanguage("中文");
        mDetailLayout.setDownloadCount("9999");
        mDetailLayout.setVersion("3.0");
        mDetailLayout.setDevelopers("devteam@studio.example");
        mDetailLayout.setTitle("Flappy Bird");

        mDetailLayout.setIntroduction("飞扬的小鸟（flappy bird）由一位来自越南河内的独立游戏开发者阮哈东开发，是一款形式简易但难度极高的休闲游戏。简单但不粗糙的8比特像素画面、超级马里奥游戏中的水管、眼神有点呆滞的小鸟和几朵白云便构成了游戏的一切。");

        mDetailLayout.setChooser1Image(BitmapFactory.decodeResource(getResources(), R.drawable.recommend_test_1));
        mDetailLayout.setChooser2Image(BitmapFactory.decodeResource(getResources(), R.drawable.recommend_test_2));
        mDetailLayout.setChooser3Image(BitmapFactory.decodeResource(getResources(), R.drawable.recommend_test_3));
        mDetailLayout.setChooser4Image(BitmapFactory.decodeResource(getResources(), R.drawable.recommend_test_4));

        // One bitmap drawable is shared by all three related items, and each item then gets its
        // own icon through setIconRes.
        Drawable d = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.recommend_test_3));

        DetailLayout.RelatedItem item = new DetailLayout.RelatedItem(this, d, "植物大战僵尸");
        DetailLayout.RelatedItem item1 = new DetailLayout.RelatedItem(this, d, "极品飞车7");
        DetailLayout.RelatedItem item2 = new DetailLayout.RelatedItem(this, d, "我叫MT");

        item.setIconRes(R.drawable.relate1);
        item1.setIconRes(R.drawable.relate2);
        item2.setIconRes(R.drawable.relate3);

        mRelatedItemList.add(item);
        mRelatedItemList.add(item1);
        mRelatedItemList.add(item2);

        // The placeholder related items carry no game id of their own; each opens game 1.
        mDetailLayout.setRelatedData(mRelatedItemList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.zz(TAG, "relatedItem click");
                Intent i = new Intent();
                i.setClass(DetailActivity.this, DetailActivity.class);
                i.putExtra("KEY_PAGE_CHANGE_ID", 1);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DetailActivity.this.startActivity(i);
            }
        });
        // Content is set before loadData, so the layout is already on screen when a result
        // callback updates it.
        setContentView(mDetailLayout);
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        // The game id travels in the URL query; for example, id 7 gives GAMES_DETAIL_URL followed
        // by ?gameId=7, while the params map stays empty.
        String url = Api.GAMES_DETAIL_URL + "?gameId=" + mGameId;
        final ResourceItemModel model = new ResourceItemModel(url, params, true,
                false);
        model.addDataChangedListener(new OnDataChangedListener() {

            @Override
            public void onDataChanged() {
                // Passes model.getResult() on; onDataLoadCompleted casts any non-error value to
                // GameDetailRes.
                onDataLoadCompleted(model.getResult());
            }
        });
        model.addErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyerror) {
                // Errors go through the same handler, which tells success from failure by the
                // runtime type of its argument.
                onDataLoadCompleted(volleyerror);
            }
        });
        model.startLoad();
    }

    private void onDataLoadCompleted(Object result) {
        // A VolleyError means the request failed; any other result must be a GameDetailRes, or the
        // cast below throws.
        if (result instanceof VolleyError) {
            ToastUtil.getInstance(this).makeText("加载错误,请重试");
        } else {
            GameDetailRes res = (GameDetailRes) result;
            mDetailLayout.setIntroduction(res.detail);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.zz(TAG, "onResume");
        // The class's simple name labels this page for the analytics agent, and onPause ends it
        // under the same name.
        MobclickAgent.onPageStart(DetailActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

}
