/*
 * Exercises the download manager behind the content provider. Tasks are queued through
 * ProviderHelper, and rows are read and written through the provider. Transfers run against the
 * HTTP server that ServerRule serves under FILES, or against local HttpServer instances for the
 * status and Range cases. setUp connects Wi-Fi, drops singletons, empties the DownloadHandler's
 * two maps and deletes the temp and downloaded folders, because all of these outlive a test. Tests
 * that transfer files start XYService first so that its creation sets up the task manager. The
 * provider, status and handler tests check rows, mappings and queue decisions directly. Results
 * are awaited by polling, because transfers run on their own threads.
 */
package com.privarex.xiaoy.mgr.download;

import static com.privarex.xiaoy.data.DataLayerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.privarex.xiaoy.Device;
import com.privarex.xiaoy.ServerRule;
import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.mgr.ManagedItemStatus;
import com.privarex.xiaoy.mgr.domain.Task;
import com.privarex.xiaoy.provider.MgmtUriHelper;
import com.privarex.xiaoy.provider.ProviderHelper;
import com.privarex.xiaoy.service.XYService;
import com.privarex.xiaoy.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The download manager behind the provider, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Base URL of the files the server serves; served() reads the same names under
     * stubs/gameserver/files to get the expected bytes.
     */
    private static final String FILES = "http://www.gameserver.example:8888/files/";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // Queueing checks the network and refuses a task when none is active, so Wi-Fi must be up
        // before any test queues one.
        Device.connectWifi();
        Device.dropSingletons();
        // The handler is fetched after dropSingletons, and its two maps are cleared by reflection
        // so that tasks from an earlier test hold no place in it.
        DownloadHandler handler = DownloadHandler.getInstance();
        ((Map<?, ?>) ReflectionHelpers.getField(handler, "mDownloadsCollection")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(handler, "mDownloadsInProgress")).clear();
        for (String dir : new String[] {XYConstants.DEFAULT_TEMP_DIR, XYConstants.DEFAULT_DOWNLOADED_DIR}) {
            FileUtils.delFileTree(new File(dir), null); // the folders outlive a test
        }
    }

    /** The service's start, which sets up TaskMgr. */
    private void startManager() {
        // Only onCreate runs; that is enough to set up the task manager that transfers the queued
        // tasks.
        Robolectric.buildService(XYService.class).create();
    }

    /**
     * Reads the bytes served for a name, to compare them with what landed on disk.
     */
    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/gameserver/files/" + name).toPath());
    }

    /**
     * Queues a download called name, with package "com.example." + name and version "1.0". With
     * auto true it starts at once; with auto false it waits for a resume. Returns the task's URI,
     * or null when the helper refuses the task.
     */
    private Uri queue(String url, String name, boolean auto) {
        return ProviderHelper.download(app, url, null, null, name, null, "com.example." + name, 0, "1.0", 1, null, auto);
    }

    /**
     * Reads STATUS, CONTROL, PATH and ERROR_MSG as strings in that order, so row(uri)[2] is the
     * temp file path and row(uri)[0] the status. Returns null once the row is gone, as it is after
     * a finished download. The cursor is closed even if reading throws.
     */
    private String[] row(Uri uri) {
        Cursor c = ProviderHelper.getTaskProgressInfo(app, uri, new String[] {"STATUS", "CONTROL", "PATH", "ERROR_MSG"});
        try {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every value is written as a string into column, for the row or rows that the URI names.
     */
    private void set(Uri uri, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        app.getContentResolver().update(uri, values, null, null);
    }

    /**
     * A finished file is named after the task plus the URL's extension; for example, task "pack"
     * from game-pack.bin gives pack.bin.
     */
    private static File downloaded(String name) {
        return new File(XYConstants.DEFAULT_DOWNLOADED_DIR, name);
    }

    @Test
    public void twoQueuedDownloadsRunSideBySideToTheirOwnFiles() throws Exception {
        startManager();
        Uri pack = queue(FILES + "game-pack.bin", "pack", true);
        Uri update = queue(FILES + "xiaoy-update.bin", "update", true);
        // A task URI is allDownloads, then the component id, then the row id, so the first task
        // queued in component 0 is "/0/1".
        assertEquals(MgmtUriHelper.getAllDownloadsUri() + "/0/1", pack.toString());
        await(() -> downloaded("pack.bin").exists() && downloaded("update.bin").exists());
        assertArrayEquals(served("game-pack.bin"), Files.readAllBytes(downloaded("pack.bin").toPath()));
        assertArrayEquals(served("xiaoy-update.bin"), Files.readAllBytes(downloaded("update.bin").toPath()));
        await(() -> row(pack) == null && row(update) == null); // finished rows leave the table
        // Each finished download posts a notification whose ticker names the task. containsAll
        // lets other notifications exist without failing the check.
        List<String> notes = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notes.add(n.tickerText.toString());
        }
        assertTrue(notes.toString(), notes.containsAll(Arrays.asList("“pack”已经下载完成", "“update”已经下载完成")));
    }

    @Test
    public void pausedDownloadResumesFromItsBytesAndRemoveDropsRowAndFile() throws Exception {
        startManager();
        final Uri pack = queue(FILES + "game-pack.bin", "pack", false);
        File tmp = new File(row(pack)[2]);
        byte[] kept = new byte[5000]; // what an earlier run wrote, unlike the server's bytes
        Files.write(tmp.toPath(), kept);
        set(pack, "TOTAL_BYTES", 20000);
        // The sleep and the idle give a started transfer time to write. The file still holds 5000
        // bytes because a task queued with auto false waits for a resume.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, tmp.length()); // paused: not started

        ProviderHelper.resumeDownlaod(app, pack.toString());
        await(() -> downloaded("pack.bin").exists());
        // The expected bytes are the served file with its first 5000 bytes overwritten by kept. A
        // match proves the resume kept the existing prefix and fetched only the rest.
        byte[] expected = served("game-pack.bin");
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(downloaded("pack.bin").toPath()));

        // A second paused task with a partial file, used to test removal.
        Uri update = queue(FILES + "xiaoy-update.bin", "update", false);
        final File partial = new File(row(update)[2]);
        Files.write(partial.toPath(), kept);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // removeDownlaod asks for confirmation in a dialog on the activity. Cancel must leave both
        // the row and the partial file.
        ProviderHelper.removeDownlaod(activity, update.toString());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The sleep gives any removal time to happen, so the check shows that none did.
        Thread.sleep(300);
        assertTrue(row(update) != null && partial.exists());
        ProviderHelper.removeDownlaod(activity, update.toString());
        // Confirming removes the row and deletes the partial file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> row(update) == null && !partial.exists());
    }

    @Test
    public void resumeOrRestartLeavesTheWholeFile() throws Exception {
        startManager();
        byte[] pack = served("game-pack.bin");
        // Port 0 picks a free loopback port, which getAddress() reads back to build the URL.
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", exchange -> { // a server that ignores Range
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        whole.start();
        try {
            byte[] kept = new byte[5000];
            Uri unknown = queue(FILES + "game-pack.bin", "unknown", false); // saved bytes, total unknown
            // This row has no total, yet the expected unknown.bin below is the kept 5000 bytes
            // followed by the rest of the served file, so the resume appended to them.
            Files.write(new File(row(unknown)[2]).toPath(), kept);
            Uri ignored = queue("http://localhost:" + whole.getAddress().getPort() + "/whole.bin", "whole", false);
            // This row knows its total, but its server answers 200 to any request. The expected
            // whole.bin equals the served bytes, so the kept prefix is replaced rather than
            // appended to.
            Files.write(new File(row(ignored)[2]).toPath(), kept);
            set(ignored, "TOTAL_BYTES", pack.length);
            Uri gone = queue(FILES + "xiaoy-update.bin", "gone", false); // the row counts bytes, no file
            set(gone, "CURRENT_BYTES", 8192);
            set(gone, "TOTAL_BYTES", 8192);
            // resumeDownlaod takes several URIs at once; all three must end with their rows gone
            // and their files in the downloaded folder.
            ProviderHelper.resumeDownlaod(app, unknown.toString(), ignored.toString(), gone.toString());
            await(() -> row(unknown) == null && row(ignored) == null && row(gone) == null);
            // As above, the served file with its first 5000 bytes taken from kept.
            byte[] expected = pack.clone();
            System.arraycopy(kept, 0, expected, 0, kept.length);
            assertArrayEquals(expected, Files.readAllBytes(downloaded("unknown.bin").toPath()));
            assertArrayEquals(pack, Files.readAllBytes(downloaded("whole.bin").toPath()));
            // The row claimed 8192 bytes but no file was on disk, and the result is still the
            // whole served file.
            assertArrayEquals(served("xiaoy-update.bin"), Files.readAllBytes(downloaded("gone.bin").toPath()));
        } finally {
            // Stopping in finally frees the port and server thread even when an assertion fails.
            whole.stop(0);
        }
    }

    @Test
    public void httpAnswersEndInTheirStatuses() throws Exception {
        startManager();
        // In HttpServer, a length of -1 means no body, so this server answers every request with a
        // bare 503.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        try {
            Uri missing = queue(FILES + "missing.bin", "missing", true);
            Uri down = queue("http://localhost:" + busy.getAddress().getPort() + "/pack.bin", "down", true);
            // A missing file ends in STATUS 601 and the 503 in 605. Failed rows stay in the table,
            // so row() can still read them.
            await(() -> "601".equals(row(missing)[0]) && "605".equals(row(down)[0]));
            // ERROR_MSG, row()[3], carries this message for the 601 row.
            assertEquals("未找到资源...", row(missing)[3]);
        } finally {
            busy.stop(0);
        }
        // The redirect path on the same server leads to game-pack.bin, so the file is only
        // complete if the redirect was followed.
        Uri moved = queue("http://www.gameserver.example:8888/redirect/game-pack.bin", "moved", true);
        await(() -> downloaded("moved.bin").exists());
        assertArrayEquals(served("game-pack.bin"), Files.readAllBytes(downloaded("moved.bin").toPath()));

        // A resume whose file changed on the server (If-Match fails) stops and drops the partial file.
        Uri stale = queue(FILES + "xiaoy-update.bin", "stale", false);
        // 100 bytes on disk, plus a total and an ETag stored in the row, turn the resume into a
        // request for the rest of the file that carries that ETag.
        File tmp = new File(row(stale)[2]);
        Files.write(tmp.toPath(), new byte[100]);
        set(stale, "TOTAL_BYTES", 8192);
        set(stale, "ETAG", "\"changed\"");
        ProviderHelper.resumeDownlaod(app, stale.toString());
        // The task ends in 601, and the partial file is deleted.
        await(() -> "601".equals(row(stale)[0]));
        assertFalse(tmp.exists());
    }

    @Test
    public void providerHelperRefusesDuplicatesAndQueuesNothingOffline() throws Exception {
        // No service is started here, so queueing only writes the row, whose PATH names the temp
        // file.
        File tmp = new File(row(queue(FILES + "game-pack.bin", "pack", false))[2]);
        Files.write(tmp.toPath(), new byte[5000]);
        assertNull(queue(FILES + "game-pack.bin", "pack", false)); // same URL: the task keeps its file
        assertEquals(5000, tmp.length());
        // A different name for the same URL is refused as well.
        assertNull(queue(FILES + "game-pack.bin", "other", false));
        assertNull(queue(FILES + "elsewhere/game-pack.bin", "pack", false)); // same file
        // With no active network the task is refused and a toast is posted, so the main looper is
        // idled before the toast's text is read.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(queue(FILES + "xiaoy-update.bin", "update", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败！", ShadowToast.getTextOfLatestToast());
        Cursor all = app.getContentResolver().query(MgmtUriHelper.getAllDownloadsUri(), null, null, null, null);
        // After all the refusals, only the first task's row exists.
        assertEquals(1, all.getCount());
        all.close();
    }

    @Test
    public void providerMatchesOneRowSeveralRowsOrTheCallersSelection() {
        Uri a = queue(FILES + "a.bin", "a", false);
        Uri b = queue(FILES + "b.bin", "b", false);
        Uri c = queue(FILES + "c.bin", "c", false);
        set(Uri.parse(a + ",3"), "STATUS", 80); // allDownloads/0/1,3: rows 1 and 3
        // Row ids 1 and 3 are a and c, so the comma list after the task URI changed those two rows
        // and left b's STATUS null.
        assertEquals("80", row(a)[0]);
        assertNull(row(b)[0]);
        assertEquals("80", row(c)[0]);
        ContentValues values = new ContentValues();
        values.put("STATUS", 72);
        // allDownloads/0 (a component) and a task URI both take the caller's selection first
        assertEquals(1, app.getContentResolver().update(Uri.withAppendedPath(MgmtUriHelper.getAllDownloadsUri(), "0"),
                values, "NAME = ?", new String[] {"b"}));
        // A task URI names row 1, yet a selection that matches nothing updates no row at all.
        assertEquals(0, app.getContentResolver().update(a, values, "NAME = ?", new String[] {"none"}));
        assertEquals("72", row(b)[0]);
        assertEquals("80", row(a)[0]);
        // all columns of a component, and a task URI with a selection of no arguments
        Cursor all = app.getContentResolver().query(Uri.withAppendedPath(MgmtUriHelper.getAllDownloadsUri(), "0"),
                null, null, null, null);
        Cursor named = app.getContentResolver().query(a, null, "NAME = 'b'", null, null);
        // component 0 holds three rows. The task URI for a with NAME = 'b' still returns one row,
        // b's, so the selection wins over the row id.
        assertEquals("3 1", all.getCount() + " " + named.getCount());
        all.close();
        named.close();
        // Deleting rows 1 and 2 removes a and b and returns 2; c keeps its STATUS.
        assertEquals(2, app.getContentResolver().delete(Uri.parse(a + ",2"), null, null));
        assertNull(row(a));
        assertEquals("80", row(c)[0]);
        // A delete on allDownloads itself removes nothing and returns 0.
        assertEquals(0, app.getContentResolver().delete(MgmtUriHelper.getAllDownloadsUri(), null, null));
        try {
            // getType throws IllegalArgumentException for a URI the provider does not match;
            // reaching the next line fails the test.
            app.getContentResolver().getType(Uri.parse("content://com.xiaoy.mgmt/nothing"));
            throw new AssertionError("an unknown URI has a type");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pauseAllGivesTheRunningTasksForResumeAndResumeAllTakesEvery() {
        Uri a = queue(FILES + "a.bin", "a", true);
        Uri b = queue(FILES + "b.bin", "b", true);
        Uri c = queue(FILES + "c.bin", "c", true);
        set(a, "STATUS", 75);
        set(c, "STATUS", 74);
        // With STATUS 75 on a and 74 on c, pauseAll sets CONTROL 61 on all three rows. It returns
        // only a and c, in a form that resumeDownlaod accepts.
        String running = ProviderHelper.pauseAll(app).toString();
        assertEquals("61 61 61", row(a)[1] + " " + row(b)[1] + " " + row(c)[1]);
        ProviderHelper.resumeDownlaod(app, running);
        // Resuming that string sets CONTROL 62 on a and c. b stays at 61 until resumeAll takes it.
        assertEquals("62 61 62", row(a)[1] + " " + row(b)[1] + " " + row(c)[1]);
        ProviderHelper.resumeAll(app);
        assertEquals("62", row(b)[1]);
    }

    @Test
    public void statusesMapToManagedStatesAndImplPredicates() {
        // Each pair is STATUS then CONTROL, matched by index with expected. For example, {75, 61}
        // is a download paused by control, so PAUSED; {75, 62} is resumed, so DOWNLOADING; {0, 63}
        // gives DELETED whatever the status.
        int[][] cases = {{75, 0}, {75, 61}, {75, 62}, {72, 60}, {73, 0}, {74, 0}, {80, 0}, {71, 0}, {0, 63},
                {605, 0}, {100, 0}, {1000, 0}, {0, 0}};
        ManagedItemStatus[] expected = {ManagedItemStatus.DOWNLOADING, ManagedItemStatus.PAUSED,
                ManagedItemStatus.DOWNLOADING, ManagedItemStatus.PAUSED, ManagedItemStatus.WAITING, ManagedItemStatus.RETRY,
                ManagedItemStatus.COMPLETED, ManagedItemStatus.DELETED, ManagedItemStatus.DELETED,
                ManagedItemStatus.DOWNLOADERROR, ManagedItemStatus.UNKNOWN, ManagedItemStatus.UNKNOWN, ManagedItemStatus.UNKNOWN};
        for (int i = 0; i < cases.length; i++) {
            assertEquals(Arrays.toString(cases[i]), expected[i], ManagedItemStatus.status2ManagedItemStatus(cases[i][0], cases[i][1]));
        }
        // The one-argument form maps 72 to PAUSED, as the pair {72, 60} does.
        assertEquals(ManagedItemStatus.PAUSED, ManagedItemStatus.status2ManagedItemStatus(72));
        // 80 counts as completed and 91 does not. CONTROL 63, or STATUS 71, counts as paused or
        // canceled. isResume holds for STATUS 72 with CONTROL 62 but not for the other pairs
        // tried.
        assertTrue(Downloads.Impl.isCompleted(80) && !Downloads.Impl.isCompleted(91));
        assertTrue(Downloads.Impl.isPauseOrCanceled(75, 63) && Downloads.Impl.isPauseOrCanceled(71, 60));
        assertFalse(Downloads.Impl.isPauseOrCanceled(75, 62));
        assertTrue(Downloads.Impl.isResume(72, 62));
        assertFalse(Downloads.Impl.isResume(73, 62) || Downloads.Impl.isResume(75, 62) || Downloads.Impl.isResume(72, 60));
        // Among the values tried, hasError is true for 101 and 999 but false for 100, 80 and 1000.
        assertTrue(Downloads.Impl.hasError(101) && Downloads.Impl.hasError(999));
        assertFalse(Downloads.Impl.hasError(100) || Downloads.Impl.hasError(80) || Downloads.Impl.hasError(1000));
    }

    @Test
    public void handlerRunsFourAtOnceTwoPerComponentAndTasksStartWhenReady() {
        final List<Thread> started = new ArrayList<Thread>();
        // The facade records threads instead of running them, so only the queue decisions are
        // tested and no transfer starts.
        SystemFacade facade = new RealSystemFacade(app) {
            @Override
            public void startThread(Thread thread) {
                started.add(thread); // the transfer itself is not run here
            }
        };
        DownloadHandler handler = DownloadHandler.getInstance();
        // Index 0 stays empty so that tasks[i] has id i. Tasks 1 to 3 are in component 1, and
        // tasks 4 to 6 are in component 2.
        Task[] tasks = new Task[7];
        for (int i = 1; i <= 6; i++) {
            tasks[i] = new Task(app, facade);
            tasks[i].mId = i;
            tasks[i].mComponentId = i <= 3 ? 1 : 2;
            tasks[i].mUrl = FILES + i;
            tasks[i].startIfReady(0);
        }
        // Four threads start: tasks 1, 2, 4 and 5, two per component. Tasks 3 and 6 wait with
        // status 73.
        assertEquals(4, started.size());
        int[] statuses = new int[7];
        for (int i = 1; i <= 6; i++) {
            statuses[i] = tasks[i].mStatus;
        }
        assertArrayEquals(new int[] {0, 75, 75, 73, 75, 75, 73}, statuses);
        // Task 4 leaves the handler, freeing one of the four places.
        handler.dequeueDownload(4);
        assertEquals(75, tasks[6].mStatus); // the freed slot goes to its own component's waiting task
        tasks[3].mControl = 61; // paused while waiting: it leaves the queue
        tasks[3].startIfReady(0);
        assertFalse(handler.hasDownloadInQueue(3));

        // One task object is reused with a new id for each case, so each check looks up an entry
        // no earlier case made.
        Task t = new Task(app, facade);
        // With storage mounted and Wi-Fi on, every {STATUS, CONTROL} pair in ready enters the
        // queue. The pairs in notReady, such as STATUS 80 or 601, or STATUS 72 with CONTROL 61 or
        // 60, do not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[][] ready = {{0, 0}, {72, 62}, {74, 0}, {501, 62}, {501, 0}, {506, 0}};
        int[][] notReady = {{80, 62}, {72, 61}, {72, 60}, {601, 0}};
        for (int i = 0; i < ready.length + notReady.length; i++) {
            boolean expect = i < ready.length;
            int[] c = expect ? ready[i] : notReady[i - ready.length];
            t.mId = 100 + i;
            t.mStatus = c[0];
            t.mControl = c[1];
            t.startIfReady(0);
            assertEquals(Arrays.toString(c), expect, handler.hasDownloadInQueue(t.mId));
        }
        // With storage unmounted and no network, statuses 506 and 501, which were queued above,
        // now stay out.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int status : new int[] {506, 501}) { // waits for the storage, the network
            t.mId++;
            t.mStatus = status;
            t.mControl = 0;
            t.startIfReady(0);
            assertFalse(handler.hasDownloadInQueue(t.mId));
        }
        // retry: at once within MAX_RETRY_COUNT, 5 s later past it
        t.mMaxRetryCount = 3;
        t.mRetryCount = 3;
        // At a retry count equal to the maximum, restartTime(1000) returns 0. One past it, it
        // returns 6000, that is 1000 plus 5000.
        assertEquals(0, t.restartTime(1000));
        t.mRetryCount = 4;
        assertEquals(6000, t.restartTime(1000));
        t.mId++;
        t.mStatus = 74;
        // A STATUS 74 task past its retry limit is not due at time 1000, so it is not queued.
        t.startIfReady(1000);
        assertFalse(handler.hasDownloadInQueue(t.mId));
    }
}
