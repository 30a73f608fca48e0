/*
 * Checks the data layer against the game server that ServerRule starts on port 8888 for each test.
 * It covers ResourcePaginatedList paging and page flushing, SimpleModel loads, how JsonParser
 * handles partial or malformed JSON, the API's device id and POST body, the error envelope and the
 * response cache. Each test begins with Wi-Fi connected and the app's cache cleared, so no cached
 * response carries over from one test to the next. Asynchronous loads are awaited by await(),
 * which alternates sleeping with idling the main looper so that callbacks posted by the network
 * threads can run.
 */
package com.privarex.xiaoy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.privarex.xiaoy.Device;
import com.privarex.xiaoy.ServerRule;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.data.api.ApiContext;
import com.privarex.xiaoy.data.api.PostRequest;
import com.privarex.xiaoy.data.model.ResourcePaginatedList;
import com.privarex.xiaoy.data.model.SimpleModel;
import com.privarex.xiaoy.json.DataType;
import com.privarex.xiaoy.json.JsonParser;
import com.privarex.xiaoy.res.BaseResource;
import com.privarex.xiaoy.res.CheckUpdateRes;
import com.privarex.xiaoy.res.GameDetailRes;
import com.privarex.xiaoy.res.RecommendGameRes;
import com.privarex.xiaoy.ui.CCTest;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The data layer and the rules under it: paging, JsonParser, ApiRequest's envelope and its cache, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Before each test the rule starts the server, retrying for up to 600 × 100 ms while the port
     * is busy; after the test it stops it.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        Device.connectWifi();
        // Without this, entries left by the cache test would answer other tests' requests without
        // going to the network.
        XYApp.get().getCache().clear();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition at most 100 × 50 ms, about 5 s. The final assert both rechecks the
        // condition and fails the test on a timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * True only when the list holds exactly one item: a RecommendGameRes of group templateId whose
     * four games run from firstGame to firstGame + 3. The tests expect page 1 to be template 1
     * with games 1–4, and page 2 to be template 2 with games 5–8.
     */
    private static boolean showsTemplate(ResourcePaginatedList list, int templateId, int firstGame) {
        if (list.getCount() != 1) {
            return false;
        }
        RecommendGameRes res = (RecommendGameRes) list.getItem(0);
        return res.groupType == templateId && res.itemList.length == 4 && res.itemList[0].resId == firstGame
                && res.itemList[3].resId == firstGame + 3;
    }

    @Test
    public void manualPagingGetsEachPageFromServer() throws Exception {
        // With a page size of 1 the server has two pages. On page 1, the previous-page and
        // first-page calls refuse; on page 2, the next-page and last-page calls refuse. Each
        // accepted call replaces the single item instead of adding one.
        final ResourcePaginatedList list = new ResourcePaginatedList(Api.RECOMMEND_URL, false, true, false);
        list.setPageSize(1);
        list.startLoadItems();
        await(() -> showsTemplate(list, 1, 1));
        assertFalse(list.loadPrePage());
        assertFalse(list.loadFirstPage());
        assertTrue(list.loadNextPage());
        await(() -> showsTemplate(list, 2, 5));
        assertFalse(list.loadNextPage());
        assertFalse(list.loadLastPage());
        assertTrue(list.loadFirstPage());
        await(() -> showsTemplate(list, 1, 1));
        assertTrue(list.loadLastPage());
        await(() -> showsTemplate(list, 2, 5));
        assertTrue(list.loadPrePage());
        await(() -> showsTemplate(list, 1, 1));
    }

    @Test
    public void flushedPageIsFetchedAgainIntoItsOwnSlot() throws Exception {
        // With this flag combination the pages accumulate, so the count grows to 2.
        final ResourcePaginatedList list = new ResourcePaginatedList(Api.RECOMMEND_URL, true, false, false);
        list.setPageSize(1);
        list.startLoadItems();
        // Waits until the last slot is filled and hasMore() is false, that is, until both pages
        // are in.
        await(() -> list.getCount() > 0 && list.getItem(list.getCount() - 1) != null && !list.hasMore());
        // Reading item 0 marks page 0 as in use. With a window distance of 1, flushUnusedPages
        // then empties slot 1.
        list.getItem(0);
        list.setWindowDistance(1);
        list.flushUnusedPages();
        assertNull(list.getItem(1));
        // Reading the emptied slot returns null and fetches page 2 again. The assertions check
        // that it comes back at index 1 as template 2, while index 0 keeps template 1.
        await(() -> list.getCount() == 2 && list.getItem(1) != null);
        assertEquals(1, ((RecommendGameRes) list.getItem(0)).groupType);
        assertEquals(2, ((RecommendGameRes) list.getItem(1)).groupType);
    }

    @Test
    public void apiKeepsThePhoneIdAndTheEncryptionFlag() {
        // a box without telephony: the Android id, read when a new process first sets up the headers
        Settings.Secure.putString(XYApp.get().getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "box-1");
        // Clearing the static singleton makes getInstance build a new ApiContext, which reads the
        // ANDROID_ID that was just written.
        ReflectionHelpers.setStaticField(ApiContext.class, "mDfeapicontext", null);
        assertEquals("box-1", ApiContext.getInstance().getImei());
        Api api = XYApp.get().getDefApi();
        PostRequest.PostRequestCallback<BaseResource> callback = new PostRequest.PostRequestCallback<BaseResource>() {
            public BaseResource parseJsonTextToList(String url, String json) {
                return null;
            }

            public void onResourceResponse(BaseResource response) {
            }
        };
        // With the three trailing flags false, the data parameter carries the map form-encoded and
        // unchanged, as gameId=3.
        Request plain = api.getPostRequest(Api.GAMES_DETAIL_URL, Collections.singletonMap("gameId", "3"),
                callback, error -> { }, false, false, false);
        assertEquals("gameId=3", plain.getPostParams().get("data"));
    }

    @Test
    public void pagingBoundsFollowTotalCount() {
        ResourcePaginatedList list = new ResourcePaginatedList(Api.RECOMMEND_URL, false, false, false);
        // Before any totalcount has been parsed the list has no pages, so next, last and first all
        // refuse.
        assertFalse(list.loadNextPage() || list.loadLastPage() || list.loadFirstPage());
        // The default page size is 20 here, so a totalcount of 45 gives ceil(45 / 20) = 3 pages.
        // Moving from page 1 to page 3, the last page, and back to page 2 follows from that.
        list.parseJsonTextToList(Api.RECOMMEND_URL, "{\"totalcount\":45,\"templateList\":[]}");
        assertEquals(3, list.getTotalPageSize());
        assertFalse(list.loadPrePage());
        assertTrue(list.loadLastPage());
        assertEquals(3, list.getCurrentPageIndex());
        assertFalse(list.loadNextPage());
        assertTrue(list.loadPrePage());
        assertEquals(2, list.getCurrentPageIndex());
        // Asking for page 2 while already on page 2 is refused.
        assertFalse(list.paginateLoadPage(2));
        // A totalcount of 40 is exactly 2 pages, so on page 2 next and last both refuse.
        list.parseJsonTextToList(Api.RECOMMEND_URL, "{\"totalcount\":40,\"templateList\":[]}");
        assertEquals(2, list.getTotalPageSize());
        assertFalse(list.loadNextPage() || list.loadLastPage());
        // A totalcount of 20 gives 1 page while the index is still 2. The previous-page call
        // refuses, yet loadFirstPage moves the index to 1.
        list.parseJsonTextToList(Api.RECOMMEND_URL, "{\"totalcount\":20,\"templateList\":[]}");
        assertFalse(list.loadPrePage());
        assertTrue(list.loadFirstPage());
        assertEquals(1, list.getCurrentPageIndex());

        // The one-argument constructor makes an auto-loading list, and manual paging on it throws
        // IllegalArgumentException.
        ResourcePaginatedList auto = new ResourcePaginatedList(Api.RECOMMEND_URL);
        auto.parseJsonTextToList(Api.RECOMMEND_URL, "{\"totalcount\":45,\"templateList\":[]}");
        try {
            auto.loadNextPage();
            throw new AssertionError("an auto-loading list pages on its own");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ccTestLoadsCoverListCount() throws Exception {
        new CCTest();
        // The test waits until CCTest logs DataChanged:2, that is, until the cover list holds 2
        // entries.
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> "DataChanged:2".equals(l.msg)));
    }

    @Test
    public void appUpdateThroughSimpleModelAndJsonParser() throws Exception {
        final SimpleModel model = new SimpleModel(Api.APP_UPDATE_URL);
        model.startLoad();
        await(() -> model.getResult() != null);
        // The data type for parsing comes from the URL through Api.getDataType. The server answers
        // with version 1.1, a size of 8192 and an update URL under /files/.
        CheckUpdateRes res = (CheckUpdateRes) JsonParser.parseItem(model.getResult(), Api.getDataType(Api.APP_UPDATE_URL));
        assertEquals("1", res.isUpdate);
        assertEquals("1.1", res.version);
        assertEquals(8192, res.size);
        assertTrue(res.updateUrl.endsWith("/files/xiaoy-update.bin"));
    }

    @Test
    public void jsonParserMalformedInput() {
        // Truncated JSON gives null instead of throwing.
        assertNull(JsonParser.parseItem("{\"gid\":", DataType.GameDetail));
        // Missing memo stays null, and an empty img array leaves imgs null rather than an empty
        // array.
        GameDetailRes detail = (GameDetailRes) JsonParser.parseItem("{\"gid\":3,\"detail\":\"d\",\"img\":[]}", DataType.GameDetail);
        assertEquals(3, detail.resId);
        assertEquals("d", detail.detail);
        assertNull(detail.memo);
        assertNull(detail.imgs);
        // For a body with only note and version, note is filled while version stays null.
        CheckUpdateRes update = (CheckUpdateRes) JsonParser.parseItem("{\"note\":\"n\",\"version\":\"2\"}", DataType.AppUpdate);
        assertEquals("n", update.note);
        assertNull(update.version);
        final int[] total = {-1};
        ResourcePaginatedList.TotalSizeCallback callback = size -> total[0] = size;
        // A totalcount of 0 with one empty template gives an empty list and never calls the
        // callback, so total stays -1.
        assertTrue(JsonParser.parseDirWitchTotalCount("{\"totalcount\":0,\"templateList\":[{}]}", false, DataType.GameRecommend, callback).isEmpty());
        assertEquals(-1, total[0]);
        // Here the callback receives 9, the template gets sequence 1 and group type 4, and
        // itemList stays null even though one item is present.
        List<BaseResource> list = JsonParser.parseDirWitchTotalCount("{\"totalcount\":9,\"templateList\":"
                + "[{\"templateId\":4,\"itemList\":[{\"id\":1,\"name\":\"a\"}]}]}", false, DataType.GameRecommend, callback);
        assertEquals(9, total[0]);
        RecommendGameRes res = (RecommendGameRes) list.get(0);
        assertEquals(4, res.groupType);
        assertEquals(1, res.sequence);
        assertNull(res.itemList);
        // A top-level array and an empty object both give empty lists, not null.
        assertTrue(JsonParser.parseDirWitchTotalCount("[1]", false, DataType.GameRecommend, callback).isEmpty());
        assertTrue(JsonParser.parseDir("{}", false, DataType.AppUpdate).isEmpty());
    }

    @Test
    public void errorEnvelopeIsDeliveredWithItsCode() throws Exception {
        // For gameId 99 the server answers with its error envelope. It arrives as a ParseError
        // whose message carries code=1002, and the model keeps no result.
        final SimpleModel model = new SimpleModel(Api.GAMES_DETAIL_URL + "?gameId=99");
        model.startLoad();
        await(model::inErrorState);
        assertTrue(model.getVolleyError() instanceof ParseError);
        assertTrue(model.getVolleyError().getMessage(), model.getVolleyError().getMessage().contains("code=1002"));
        assertNull(model.getResult());
    }

    /**
     * Loads the cover list through refresh() or startLoadItems() and waits for 2 items or the
     * error state, whichever comes first.
     */
    private static ResourcePaginatedList loadCovers(boolean refresh) throws Exception {
        final ResourcePaginatedList list = new ResourcePaginatedList(Api.RECOMMEND_URL, true, true, false, false);
        if (refresh) {
            list.refresh();
        } else {
            list.startLoadItems();
        }
        await(() -> list.getCount() == 2 || list.inErrorState());
        return list;
    }

    /**
     * The key the first page is cached under: the URL plus the page size 20 and page index 1.
     */
    private static final String COVERS_KEY = Api.RECOMMEND_URL + "?pagesize=20&pageindex=1";

    @Test
    public void coverListIsAnsweredFromCacheEntry() throws Exception {
        assertEquals(2, loadCovers(false).getCount());
        Cache cache = XYApp.get().getCache();
        Cache.Entry entry = cache.get(COVERS_KEY);
        // ttl is an absolute time in milliseconds. The 300 s cache time leaves between 290000 and
        // 300000 ms, which allows 10 s for the load itself.
        long lifetime = entry.ttl - System.currentTimeMillis();
        assertTrue("cachetime 300 s, got " + lifetime, lifetime > 290000 && lifetime <= 300000);
        assertTrue(new String(entry.data, "UTF-8").contains("templateList"));

        server.stop();
        // fresh entry: no network
        assertEquals(2, loadCovers(false).getCount());
        // expired entry, network fails: isErrorNeedGetCache answers from the entry
        entry.ttl = entry.softTtl = 1;
        cache.put(COVERS_KEY, entry);
        assertEquals(2, loadCovers(false).getCount());
        // a refresh asks the network only
        assertTrue(loadCovers(true).inErrorState());
    }
}
