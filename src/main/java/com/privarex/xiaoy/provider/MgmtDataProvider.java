/*
 * Content provider for the mgmt authority: a static UriMatcher maps each URI to an integer code,
 * and download-task rows are served through DatabaseUtil. query, insert, update and delete switch
 * on that code; only the allDownloads family (allDownloads, allDownloads/component,
 * allDownloads/component/ids) reaches the database. Every other code falls through, giving a null
 * cursor, a zero count or the unchanged URI. getWhereClause turns a caller selection, or the id
 * segment of a single-download URI, into a SqlSelection whose clause and argument list stay in
 * step. Inserts, deletes and component or item updates that change rows notify observers on the
 * exact URI or on its parent from getComponentUri.
 */
package com.privarex.xiaoy.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.privarex.xiaoy.db.DatabaseUtil;
import com.privarex.xiaoy.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理ContentProvider UriMatcher具体实现类
 */
public class MgmtDataProvider extends ContentProvider implements MgmtContract,
        MgmtColumns {

    public static final String TAG = "MgmtDataProvider";

    /**
     * Match codes only need to be distinct; they are compared, never stored.
     */
    private static final int QUERY_APP_DIR = 10001;
    private static final int QUERY_APP_ITEM = 10002;
    private static final int QUERY_APK_DIR = 10003;
    private static final int QUERY_APK_ITEM = 10004;
    private static final int QUERY_UPGRADABLE_DIR = 10005;
    private static final int QUERY_UPGRADABLE_ITEM = 10006;
    private static final int UPDATA_START_APP = 10009;

    private static final int DELETE_UNINSTALL = 10010;
    private static final int INSERT_INSTALL_APKS = 10013;
    /** 下载信息删除 */
    private static final int DELETE_REMOVE_APKS = 10014;

    private static final int ALLDOWNLOADS = 10012;
    /** 对应组件下载信息 类型 */
    private static final int ALLDOWNLOADS_COMPONENT = 10015;
    private static final int QUERY_MANAGED_ITEM_INFO_DIR = 10016;
    private static final int UPDATA_MOVE_APP = 10017;
    private static final int DOWNLOAD = 10018;
    private static final int INSERT_INSTALL_UPGRADED = 10020;
    private static final int QUERY_MANAGED_ITEM_STATUS = 10021;
    private static final int QUERY_COUNT_APPS = 10022;
    private static final int QUERY_COUNT_APKS = 10023;
    private static final int QUERY_COUNT_TASKS = 10024;
    private static final int QUERY_COUNT_UPGRADABLES = 10025;
    private static final int QUERY_COUNT_ALL = 10026;
    private static final int DELETE_DIGUA_ACTIVITY_EXIT = 10027;
    private static final int QUERY_ARCADE_GAME_DIR = 10028;
    private static final int DELETE_EMULATOR_GAME = 10029;

    private static final UriMatcher uriMatcher;
    private static final String MANAGED_TYPE = "vnd.android.cursor.item/manageItem";
    /**
     * Count URIs report the same item MIME string as single items.
     */
    private static final String MANAGED_ITEM_COUNT_TYPE = "vnd.android.cursor.item/manageItem";
    private static final String MANAGED_LIST_TYPE = "vnd.android.cursor.dir/manageItem";

    static {
        // NO_MATCH makes any unregistered URI return -1, which the switches below send to their
        // default or fall-through paths.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, COUNT_ALL, QUERY_COUNT_ALL);
        uriMatcher.addURI(AUTHORITY, COUNT_APPS, QUERY_COUNT_APPS);
        uriMatcher.addURI(AUTHORITY, COUNT_APKS, QUERY_COUNT_APKS);
        uriMatcher.addURI(AUTHORITY, COUNT_TASKS, QUERY_COUNT_TASKS);
        uriMatcher.addURI(AUTHORITY, COUNT_UPGRADABLES,
                QUERY_COUNT_UPGRADABLES);

        uriMatcher.addURI(AUTHORITY, MANAGED_ITEM_INFO_DIR,
                QUERY_MANAGED_ITEM_INFO_DIR);
        uriMatcher.addURI(AUTHORITY, NANAGED_ITEM_STATUS,
                QUERY_MANAGED_ITEM_STATUS);
        uriMatcher.addURI(AUTHORITY, APP_DIR, QUERY_APP_DIR);
        uriMatcher.addURI(AUTHORITY, APP_ITEM, QUERY_APP_ITEM);

        uriMatcher.addURI(AUTHORITY, START_APP, UPDATA_START_APP);
        uriMatcher.addURI(AUTHORITY, MOVE_APP, UPDATA_MOVE_APP);
        uriMatcher.addURI(AUTHORITY, UNINSTALL, DELETE_UNINSTALL);

        uriMatcher.addURI(AUTHORITY, UPGRADABLE_DIR, QUERY_UPGRADABLE_DIR);
        uriMatcher.addURI(AUTHORITY, UPGRADABLE_ITEM, QUERY_UPGRADABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, INSTALL_UPGRADED, INSERT_INSTALL_UPGRADED);

        uriMatcher.addURI(AUTHORITY, APK_DIR, QUERY_APK_DIR);
        uriMatcher.addURI(AUTHORITY, APK_ITEM, QUERY_APK_ITEM);
        uriMatcher.addURI(AUTHORITY, DELETE_APKS, DELETE_REMOVE_APKS);
        uriMatcher.addURI(AUTHORITY, INSTALL_APKS, INSERT_INSTALL_APKS);

        uriMatcher.addURI(AUTHORITY, ALL_DOWNLOADS, ALLDOWNLOADS);
        // "#" accepts only a numeric segment and "*" any text, so allDownloads/0 is a component,
        // while allDownloads/0/42 and even allDownloads/0/3,5 match DOWNLOAD.
        uriMatcher.addURI(AUTHORITY, ALL_DOWNLOADS + "/#", ALLDOWNLOADS_COMPONENT);
        uriMatcher.addURI(AUTHORITY, ALL_DOWNLOADS + "/#/*", DOWNLOAD);

        uriMatcher.addURI(AUTHORITY, DIGUA_ACTIVITY_EXIT,
                DELETE_DIGUA_ACTIVITY_EXIT);

        uriMatcher.addURI(AUTHORITY, ARCADE_GAME_DIR, QUERY_ARCADE_GAME_DIR);
        uriMatcher.addURI(AUTHORITY, DELETE_EMULATOR + "/#/#", DELETE_EMULATOR_GAME);

    }

    /**
     * Nothing is opened here; each operation fetches DatabaseUtil from the context when it runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        int match = uriMatcher.match(uri);
        switch (match) {
        case ALLDOWNLOADS_COMPONENT:
        case QUERY_MANAGED_ITEM_INFO_DIR:
        case QUERY_APP_DIR:
        case QUERY_APK_DIR:
        case QUERY_UPGRADABLE_DIR:
        case INSERT_INSTALL_APKS:
        case ALLDOWNLOADS:
            type = MANAGED_LIST_TYPE;
            break;
        case UPDATA_START_APP:
        case UPDATA_MOVE_APP:
        case DELETE_UNINSTALL:
        case QUERY_APP_ITEM:
        case QUERY_APK_ITEM:
        case QUERY_UPGRADABLE_ITEM:
        case INSERT_INSTALL_UPGRADED:
        case DELETE_REMOVE_APKS:
        case DOWNLOAD:
        case QUERY_MANAGED_ITEM_STATUS:
            type = MANAGED_TYPE;
            break;
        case QUERY_COUNT_APPS:
        case QUERY_COUNT_APKS:
        case QUERY_COUNT_TASKS:
        case QUERY_COUNT_UPGRADABLES:
        case QUERY_COUNT_ALL:
            type = MANAGED_ITEM_COUNT_TYPE;
            break;
        default:
            Log.v(TAG, "calling getType on an unknown URI: " + uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    /**
     * Only the three download matches yield a cursor; every other URI returns null, and the last
     * argument passed to getTasks is null rather than sortOrder.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        int match = uriMatcher.match(uri);
        switch (match) {
        case ALLDOWNLOADS:
            c = DatabaseUtil.getInstance(getContext()).getTasks(projection, selection, selectionArgs, null);
            break;
        case DOWNLOAD:
            // If the caller passes its own selection, it replaces the _ID filter taken from the
            // path (see getWhereClause).
            SqlSelection reqDownload = getWhereClause(uri, selection, selectionArgs, match);
            Log.i(TAG, "query DOWNLOAD id=" + getDownloadIdFromUri(uri));
            c = DatabaseUtil.getInstance(getContext()).getTasks(projection,
                    reqDownload.getSelection(), reqDownload.getParameters(), null);
            break;
        case ALLDOWNLOADS_COMPONENT:
            // getWhereClause adds nothing from the path for this match, so with an empty selection
            // every task row is returned whatever the component number.
            SqlSelection sqlSelection = getWhereClause(uri, selection, selectionArgs, match);
            c = DatabaseUtil.getInstance(getContext()).getTasks(projection, sqlSelection.getSelection(),
                    sqlSelection.getParameters(), null);
            if (c != null) {
                Log.i(TAG, "projection length = " + (projection == null ? "all" : projection.length));
                Log.i(TAG, "cursor ColumnCount = " + c.getColumnCount());
                Log.i(TAG, "cursor count = " + c.getCount());
                Log.i(TAG, "query AllDOWNLOADS_COMPONENT where=" + sqlSelection.getSelection());
            }
            break;
        }
        return c;

    }

    /**
     * Only allDownloads inserts a row; any other URI is returned unchanged, and a failed insert
     * (rowID 0 or less) returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        LOG.i(TAG + ".insert " + uri);

        int match = uriMatcher.match(uri);
        switch (match) {
        case ALLDOWNLOADS:
            Uri ret = null;
            long rowID = DatabaseUtil.getInstance(getContext()).insertTask(null,
                    values);
            Log.i(TAG, "insert download id " + rowID);
            if (rowID > 0) {
                Context context = getContext();
                context.getContentResolver().notifyChange(uri, null);
            }
            if (rowID > 0) {
                // A new row's task is in component 0, the default of Task.mComponentId.
                ret = Uri.withAppendedPath(uri, "0/" + rowID);
            }
            uri = ret;
            break;
        }
        return uri;

    }

    /**
     * Only DOWNLOAD deletes rows; every other URI returns 0. Observers are told on the parent,
     * e.g. allDownloads/0/42 notifies allDownloads/0.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LOG.i(TAG + ".delete " + uri);
        int numAffected = 0;
        int match = uriMatcher.match(uri);
        switch (match) {
        case DELETE_UNINSTALL:
            break;
        case DOWNLOAD:
            DatabaseUtil databaseUtil = DatabaseUtil
                    .getInstance(getContext());
            SqlSelection sql = getWhereClause(uri, selection, selectionArgs,
                    match);
            numAffected = databaseUtil.deleteTask(sql.getSelection(),
                    sql.getParameters());
            Log.i(TAG, "delete download. uri=" + uri + ",numAffected=" + numAffected);
            if (numAffected != 0) {
                getContext().getContentResolver().notifyChange(
                        getComponentUri(uri), null);
            }
            break;
        }
        return numAffected;
    }

    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        int match = uriMatcher.match(uri);
        switch (match) {
        case UPDATA_MOVE_APP:

            break;
        case UPDATA_START_APP:
            break;
        // The caller's selection is not passed on, and no observers are notified for this match.
        case ALLDOWNLOADS:
            count = DatabaseUtil.getInstance(getContext())
                    .updateDownloadingTask(values, null, null);
            break;
        case ALLDOWNLOADS_COMPONENT:
        case DOWNLOAD:
            SqlSelection sql = getWhereClause(uri, selection, selectionArgs,
                    match);
            int numAffected = 0;
            // Empty values skip the database call and leave the count at 0.
            if (values.size() > 0) {
                numAffected = DatabaseUtil.getInstance(getContext())
                        .updateDownloadingTask(values, sql.getSelection(), sql.getParameters());
            }
            if (numAffected != 0) {
                // 单个id只通知该uri，多个id通知上级uri
                if (sql.getParameters().length == 1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                } else {
                    getContext().getContentResolver().notifyChange(
                            getComponentUri(uri), null);
                }
                count = numAffected;
            }
            break;
        }
        return count;
    }

    /**
     * Drops the last path segment, e.g. .../allDownloads/0/42 becomes .../allDownloads/0, and
     * .../allDownloads/0 becomes .../allDownloads.
     */
    public Uri getComponentUri(Uri uri) {
        String suri = uri.toString();
        return Uri.parse(suri.substring(0, suri.lastIndexOf("/")));
    }

    /**
     * Segments are allDownloads, component, ids; shorter paths give null, which appendClauseByOr
     * ignores, leaving the where clause empty.
     */
    private String getDownloadIdFromUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 3) {
            return null;
        }
        return pathSegments.get(2);
    }

    /**
     * A non-empty caller selection always wins; otherwise only DOWNLOAD adds an _ID clause, and
     * other matches get an empty selection that places no restriction.
     */
    private SqlSelection getWhereClause(Uri uri, String where,
            String[] whereArgs, int uriMatch) {
        SqlSelection selection = new SqlSelection();
        if (where != null && !"".equals(where)) {
            selection.appendClause(where, whereArgs);
            Log.i(TAG, " where = " + where);
        } else if (DOWNLOAD == uriMatch) {
            selection.appendClauseByOr("_ID = ?",
                    getDownloadIdFromUri(uri));
        }
        return selection;
    }

    /**
     * Builds a where clause and its argument list together, appending in the same order so each
     * "?" lines up with its value.
     */
    private static class SqlSelection {
        public StringBuilder mWhereClause = new StringBuilder();
        public List<String> mParameters = new ArrayList<String>();

        /**
         * Each clause is wrapped in parentheses and joined with AND; a null argument array adds no
         * values, but a null element inside one throws NullPointerException.
         */
        public <T> void appendClause(String newClause, final T... parameters) {
            if (newClause == null || "".equals(newClause)) {
                return;
            }
            if (mWhereClause.length() != 0) {
                mWhereClause.append(" AND ");
            }
            mWhereClause.append("(");
            mWhereClause.append(newClause);
            mWhereClause.append(")");
            if (parameters != null) {
                for (Object parameter : parameters) {
                    mParameters.add(parameter.toString());
                }
            }
        }

        /**
         * Repeats the clause once per comma-separated value joined by OR, e.g. "3,5" gives "(_ID =
         * ?) OR (_ID = ?)" with arguments 3 and 5.
         */
        public <T> void appendClauseByOr(String newClause, String parameters) {
            if (newClause == null || "".equals(newClause)
                    || null == parameters) {
                return;
            }
            if (mWhereClause.length() != 0) {
                mWhereClause.append(" AND ");
            }
            String[] params = parameters.split(",");
            if (params != null) {
                int i = 0;
                for (Object parameter : params) {
                    if (i != 0) {
                        mWhereClause.append(" OR ");
                    }
                    mWhereClause.append("(");
                    mWhereClause.append(newClause);
                    mWhereClause.append(")");
                    mParameters.add(parameter.toString());
                    i++;
                }
            }
        }

        public String getSelection() {
            return mWhereClause.toString();
        }

        /**
         * Copies the collected values into a new array in insertion order.
         */
        public String[] getParameters() {
            String[] array = new String[mParameters.size()];
            return mParameters.toArray(array);
        }
    }

}
