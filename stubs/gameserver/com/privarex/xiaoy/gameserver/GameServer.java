/*
 * Stand-in for the game server the app talks to at Api's BASE_URL
 * (http://www.gameserver.example:8888/wshouyou), which can't be had here. It serves the catalog in
 * catalog.json beside it: the cover templates, game details and app update through the app's
 * protocol (a POST form with one "data" field, encrypted by EncryptUtils when not empty; answers are
 * the JSON envelope {status, code, cachetime, msg, data} with data encrypted by EncryptUtils), the
 * catalog's images from images/ and downloadable files from files/ (Content-Length, ETag, If-Match,
 * Range, a redirecting path, 404 for a missing file).
 * The data folder is the system property "gameserver.dir", by default stubs/gameserver.
 * Run on its own: java ... com.privarex.xiaoy.gameserver.GameServer [port] (default 8888);
 * in-process: GameServer server = GameServer.start(8888); ... server.stop();
 */
package com.privarex.xiaoy.gameserver;

import com.privarex.xiaoy.utils.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	private static final int STATUS_OK = 0;
	private static final int STATUS_ERROR = 1;
	private static final int CODE_BAD_PARAMS = 1001;
	private static final int CODE_NO_SUCH_GAME = 1002;

	private final File mDir;
	private final JSONObject mCatalog;
	private final HttpServer mServer;
	private final ExecutorService mExecutor;

	private GameServer(int port) throws IOException, JSONException {
		mDir = new File(System.getProperty("gameserver.dir", "stubs/gameserver"));
		mCatalog = new JSONObject(new String(readAll(new FileInputStream(new File(mDir, "catalog.json"))), "UTF-8"));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					sendPlain(exchange, 500, "server error: " + e);
				} finally {
					exchange.close();
				}
			}
		});
	}

	public static GameServer start(int port) throws IOException, JSONException {
		GameServer server = new GameServer(port);
		server.mServer.start();
		return server;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		start(port);
		System.out.println("GameServer listening on port " + port);
	}

	private void dispatch(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/wshouyou/")) {
			Map<String, String> params = readParams(exchange);
			JSONObject envelope;
			if (params == null) {
				envelope = error(CODE_BAD_PARAMS, "data can't be decrypted");
			} else if (path.equals("/wshouyou/gameAction_gameIndexCover")) {
				envelope = indexCover(params);
			} else if (path.equals("/wshouyou/gameAction_gameDetail")) {
				envelope = gameDetail(params);
			} else if (path.equals("/wshouyou/appUpdateAction_appUpdate")) {
				envelope = appUpdate(exchange.getRequestHeaders().getFirst("HEAD"));
			} else {
				sendPlain(exchange, 404, "no such action: " + path);
				return;
			}
			byte[] body = envelope.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else if (path.startsWith("/images/")) {
			sendFile(exchange, new File(mDir, "images"), path.substring("/images/".length()), "image/png");
		} else if (path.startsWith("/files/")) {
			sendFile(exchange, new File(mDir, "files"), path.substring("/files/".length()),
					"application/octet-stream");
		} else if (path.startsWith("/redirect/")) {
			exchange.getResponseHeaders().set("Location", "/files/" + path.substring("/redirect/".length()));
			exchange.sendResponseHeaders(302, -1);
		} else {
			sendPlain(exchange, 404, "not found: " + path);
		}
	}

	/**
	 * The query string's pairs, then the pairs of the posted "data" field: decrypted when not empty,
	 * it is "key=value&key=value" as ApiRequest.getPostParams writes it, values not URL-encoded.
	 * Null when data doesn't decrypt.
	 */
	private Map<String, String> readParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			putPairs(params, query, true);
		}
		Map<String, String> form = new HashMap<String, String>();
		putPairs(form, new String(readAll(exchange.getRequestBody()), "UTF-8"), true);
		String data = form.get("data");
		if (data != null && data.length() > 0) {
			String plain;
			try {
				plain = EncryptUtils.decrypt(data);
			} catch (Exception e) {
				plain = null;
			}
			if (plain == null) {
				return null;
			}
			putPairs(params, plain, false);
		}
		return params;
	}

	private static void putPairs(Map<String, String> into, String text, boolean urlEncoded)
			throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = pair.substring(0, eq);
				String value = pair.substring(eq + 1);
				into.put(urlEncoded ? URLDecoder.decode(key, "UTF-8") : key,
						urlEncoded ? URLDecoder.decode(value, "UTF-8") : value);
			}
		}
	}

	/**
	 * One page of cover templates: pageindex from 1, pagesize items a page (all templates when the
	 * request gives none); totalcount is the number of templates.
	 */
	private JSONObject indexCover(Map<String, String> params) throws Exception {
		JSONArray templates = mCatalog.getJSONArray("templates");
		int pageIndex;
		int pageSize;
		try {
			pageIndex = params.containsKey("pageindex") ? Integer.parseInt(params.get("pageindex")) : 1;
			pageSize = params.containsKey("pagesize") ? Integer.parseInt(params.get("pagesize"))
					: templates.length();
		} catch (NumberFormatException e) {
			return error(CODE_BAD_PARAMS, "bad pageindex or pagesize");
		}
		if (pageIndex < 1 || pageSize < 1) {
			return error(CODE_BAD_PARAMS, "bad pageindex or pagesize");
		}
		JSONArray templateList = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < templates.length() && i < pageIndex * pageSize; i++) {
			JSONObject template = templates.getJSONObject(i);
			JSONArray ids = template.getJSONArray("games");
			JSONArray itemList = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				JSONObject game = findGame(ids.getInt(j));
				JSONObject item = new JSONObject();
				item.put("id", game.getInt("id"));
				for (String key : new String[] { "name", "operate", "systemSupport", "hotLevel", "img" }) {
					item.put(key, game.getString(key));
				}
				itemList.put(item);
			}
			JSONObject out = new JSONObject();
			out.put("templateId", template.getInt("templateId"));
			out.put("itemList", itemList);
			templateList.put(out);
		}
		JSONObject data = new JSONObject();
		data.put("totalcount", templates.length());
		data.put("templateList", templateList);
		return success(data);
	}

	private JSONObject gameDetail(Map<String, String> params) throws Exception {
		String gameId = params.get("gameId");
		JSONObject game;
		try {
			game = gameId == null ? null : findGame(Integer.parseInt(gameId));
		} catch (NumberFormatException e) {
			return error(CODE_BAD_PARAMS, "bad gameId: " + gameId);
		}
		if (gameId == null) {
			return error(CODE_BAD_PARAMS, "missing gameId");
		}
		if (game == null) {
			return error(CODE_NO_SUCH_GAME, "no such game: " + gameId);
		}
		JSONObject data = new JSONObject();
		data.put("gid", game.getInt("id"));
		for (String key : new String[] { "detail", "memo", "feature", "caution", "videoUrl", "serverUrl",
				"baidu", "huawei", "xunlei", "jinshan", "diskBackup" }) {
			data.put(key, game.getString(key));
		}
		data.put("img", game.getJSONArray("screenshots"));
		return success(data);
	}

	/**
	 * The catalog's release; isUpdate is "1" when its versionCode is above the client's verInt, read
	 * from the HEAD header ApiContext sends ("{imei=...&verInt=1&...&}"), 0 when it gives none.
	 */
	private JSONObject appUpdate(String head) throws Exception {
		JSONObject release = mCatalog.getJSONObject("appUpdate");
		Map<String, String> client = new HashMap<String, String>();
		if (head != null) {
			putPairs(client, head.replace("{", "").replace("}", ""), false);
		}
		int clientVersion;
		try {
			clientVersion = client.containsKey("verInt") ? Integer.parseInt(client.get("verInt")) : 0;
		} catch (NumberFormatException e) {
			clientVersion = 0;
		}
		String updateUrl = release.getString("updateUrl");
		File file = new File(new File(mDir, "files"), updateUrl.substring(updateUrl.lastIndexOf('/') + 1));
		JSONObject data = new JSONObject();
		data.put("isUpdate", release.getInt("versionCode") > clientVersion ? "1" : "0");
		data.put("version", release.getString("version"));
		data.put("size", file.length());
		data.put("note", release.getString("note"));
		data.put("releaseTime", release.getString("releaseTime"));
		data.put("updateUrl", updateUrl);
		return success(data);
	}

	private JSONObject findGame(int id) throws JSONException {
		JSONArray games = mCatalog.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			if (games.getJSONObject(i).getInt("id") == id) {
				return games.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject success(JSONObject data) throws Exception {
		JSONObject envelope = new JSONObject();
		envelope.put("status", STATUS_OK);
		envelope.put("code", 0);
		envelope.put("cachetime", mCatalog.getInt("cachetime"));
		envelope.put("msg", "ok");
		envelope.put("data", EncryptUtils.encrypt(data.toString()));
		return envelope;
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		JSONObject envelope = new JSONObject();
		envelope.put("status", STATUS_ERROR);
		envelope.put("code", code);
		envelope.put("cachetime", 0);
		envelope.put("msg", msg);
		envelope.put("data", "");
		return envelope;
	}

	/**
	 * A file of dir by plain name: 200 with the whole file, or 206 for a "bytes=start-[end]" Range,
	 * 416 for a range past its end, 412 when If-Match doesn't match its ETag, 404 when missing.
	 */
	private static void sendFile(HttpExchange exchange, File dir, String name, String contentType)
			throws IOException {
		File file = new File(dir, name);
		if (name.length() == 0 || name.indexOf('/') >= 0 || name.startsWith(".") || !file.isFile()) {
			sendPlain(exchange, 404, "not found: " + name);
			return;
		}
		long length = file.length();
		String etag = "\"" + Long.toHexString(length) + "-" + Long.toHexString(file.lastModified()) + "\"";
		String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
		if (ifMatch != null && !ifMatch.equals("*") && !ifMatch.equals(etag)) {
			sendPlain(exchange, 412, "changed: " + name);
			return;
		}
		long start = 0;
		long end = length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			try {
				start = Long.parseLong(bounds[0].trim());
				if (bounds.length > 1 && bounds[1].trim().length() > 0) {
					end = Math.min(end, Long.parseLong(bounds[1].trim()));
				}
			} catch (NumberFormatException e) {
				sendPlain(exchange, 400, "bad range: " + range);
				return;
			}
			if (start >= length || start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				sendPlain(exchange, 416, "range not satisfiable: " + range);
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.getResponseHeaders().set("ETag", etag);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = end - start + 1;
		exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[8192];
			while (count > 0) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
				if (read < 0) {
					break;
				}
				out.write(buffer, 0, read);
				count -= read;
			}
		} finally {
			in.close();
		}
	}

	private static void sendPlain(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
