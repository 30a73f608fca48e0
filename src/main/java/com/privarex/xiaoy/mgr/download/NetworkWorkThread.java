/*
 * Downloads one task's URL over HTTP into its destination file on a background thread, and resumes
 * with a Range request when the state marks the download as continuing. run drives a loop that
 * adds headers, sends the request, checks the status, reads the response headers, then copies the
 * body in 8 KiB chunks, checking the network and the task's pause or cancel control after each
 * chunk. A redirect restarts the loop with a new URI, a retryable I/O failure ends the run with a
 * retry status, and other failures end it through StopRequestException. In every case the finally
 * block reports the final status, dequeues the task and releases the wake lock.
 */
package com.privarex.xiaoy.mgr.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Process;

import com.privarex.xiaoy.Downloads;
import com.privarex.xiaoy.XYConstants;
import com.privarex.xiaoy.mgr.domain.Task;
import com.privarex.xiaoy.utils.LOG;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkWorkThread extends WorkThread {

	public NetworkWorkThread(Context context, SystemFacade systemFacade,
			Task task) {
		super(context, systemFacade, task);
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		State state = new State(mTask);
		DefaultHttpClient client = null;
		PowerManager.WakeLock wakeLock = null;
		int finalStatus = Downloads.Impl.STATUS_UNKNOWN_ERROR;
		String errorMsg = null;
		String remarkMsg = null;
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		try {
			// A partial wake lock keeps the CPU running while the screen is off, so the transfer
			// continues; the outer finally releases it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"NetworkWorkThread");
			wakeLock.acquire();
			HttpParams params = new BasicHttpParams();
			// The connect and read timeouts are each 30 seconds, so a read that stalls for 30
			// seconds throws an IOException, which readFromResponse turns into a retry.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpProtocolParams.setUserAgent(params, "");
			client = new DefaultHttpClient(params);
			boolean finished = false;
			// The loop repeats only after a RedirectException, when handleRedirect has already
			// replaced mRequestUri; every other exit sets finished, breaks, returns or throws.
			while (!finished) {
				HttpGet request = new HttpGet(state.mRequestUri.trim());
				try {
					byte data[] = new byte[8192];
					setupDestinationFile(state);
					addRequestHeaders(state, request);
					// If the saved byte count already equals the total, no request is sent, and
					// the check below then reports success.
					if (state.mCurrentBytes == state.mTotalBytes) {
						LOG.i("Skipping initiating request for download" + "，"
								+ " mTotalBytes = " + state.mTotalBytes
								+ "; already completed");
						break;
					}
					checkConnectivity();
					HttpResponse response = sendRequest(state, client, request);
					handleExceptionalStatus(state, response);
					processResponseHeaders(state, response);
					InputStream entityStream = openResponseEntity(state,
							response);
					// Connectivity is checked before each read, so if the network is lost
					// mid-transfer the run ends with a network error rather than a retry.
					for (;;) {
						checkConnectivity();
						int bytesRead = readFromResponse(state, data,
								entityStream);
						if (bytesRead == -1) {
							handleEndOfStream(state);
							finished = true;
							break;
						}
						writeDataToDestination(state, data, bytesRead);
						state.mCurrentBytes += bytesRead;
						reportProgress(state);
						// The pause and cancel flags are read under the task's lock after each
						// chunk has been written and counted. The download can therefore run up to
						// one buffer past the moment the control changed, and the saved byte count
						// still matches the file.
						synchronized (mTask) {
							if (mTask.mControl == Downloads.Impl.CONTROL_PAUSED) {
								stopCode = Downloads.Impl.STATUS_PAUSED;
								stopMsg = null;
								finished = true;
								break;
							} else if (mTask.mControl == Downloads.Impl.CONTROL_CANCELED) {
								stopCode = Downloads.Impl.STATUS_CANCELED;
								stopMsg = null;
								finished = true;
								break;
							}
						}
					}
				} catch (RetryException ex) {
					NetworkInfo netWorkInfo = mSystemFacade
							.getActiveNetworkInfo();
					if (netWorkInfo != null
							&& netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// On Wi-Fi the retry delay is set to the largest int; on any other
						// network, or with no network, it is 3.
						state.mRetryAfter = Integer.MAX_VALUE;
						LOG.i("netWorkInfo.type is wifi. ");
					} else
						state.mRetryAfter = 3;
					state.mCountRetry = true;
					finalStatus = Downloads.Impl.STATUS_RETRY;
					LOG.w("RetryException task uri is " + state.mRequestUri
							+ ":" + ex);
					return;
				} catch (RedirectException e) {
					finalStatus = Downloads.Impl.STATUS_UNKNOWN_ERROR;
					LOG.w("RedirectException task uri is " + state.mRequestUri
							+ ": " + e);
				} finally {
					// The request is aborted after every attempt, including one that succeeded, so
					// its connection is released before the next request or the client shutdown.
					request.abort();
				}
			}
			// Success needs the counts to match. A stream that ends short of mTotalBytes keeps
			// STATUS_UNKNOWN_ERROR, unless a pause or cancel overrides it below.
			if (state.mCurrentBytes == state.mTotalBytes)
				finalStatus = Downloads.Impl.STATUS_SUCCESS;
		} catch (StopRequestException e) {
			errorMsg = e.getMessage();
			LOG.w("Aborting request for download " + mTask.mUrl + ": "
					+ errorMsg);
			finalStatus = e.mFinalStatus;
		} catch (Throwable ex) {
			remarkMsg = ex.getMessage();
			LOG.w("Exception for mUri " + mTask.mUrl + " : " + remarkMsg
					+ ": " + ex);
			finalStatus = Downloads.Impl.STATUS_UNKNOWN_ERROR;
		} finally {
			if (client != null) {
				try {
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					// ignored, the download result is reported anyway
				}
			}
			// A stopCode other than -1 means a pause or cancel was seen. That status and message
			// replace whatever the try blocks set.
			if (stopCode != -1) {
				finalStatus = stopCode;
				errorMsg = stopMsg;
			}
			cleanupDestination(state, finalStatus);
			notifyDownloadCompleted(finalStatus, state.mCountRetry,
					state.mRetryAfter, state.mPath, state.mNewUri, errorMsg,
					remarkMsg);
			DownloadHandler.getInstance().dequeueDownload(mTask.mId);
			LOG.i("task finish " + mTask.mName);
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	}

	private void writeDataToDestination(State state, byte[] data, int bytesRead)
			throws StopRequestException {
		boolean successInWrite = false;
		// The write is tried again until it succeeds. After an IOException with an open stream,
		// verifySpace is consulted before the next attempt, and only a thrown exception leaves the
		// loop early.
		while (!successInWrite) {
			try {
				if (state.mStream == null) {
					// The file is opened in append mode, so the bytes are added after those
					// already on disk.
					state.mStream = new FileOutputStream(state.mPath, true);
				}
				mStorageManager.verifySpaceBeforeWritingToFile(state.mPath,
						bytesRead);
				state.mStream.write(data, 0, bytesRead);
				successInWrite = true;
			} catch (FileNotFoundException exc) {
				throw new StopRequestException(Downloads.Impl.STATUS_FILE_ERROR, "缺少文件...");
			} catch (IOException ex) {
				if (state.mStream != null) {
					mStorageManager.verifySpace(state.mPath, bytesRead);
				}

			}
		}

	}

	private void handleEndOfStream(State state) throws StopRequestException {
		ContentValues values = new ContentValues();
		// The final byte count is stored in the task's row through the content resolver.
		values.put("CURRENT_BYTES", state.mCurrentBytes);
		mContext.getContentResolver().update(mTask.getTaskUri(), values, null,
				null);
	}

	private int readFromResponse(State state, byte[] data,
			InputStream entityStream) throws StopRequestException,
			RetryException {
		try {
			return entityStream.read(data);
		} catch (IOException ex) {
			// Connectivity is checked first. If the network is gone the result is a
			// StopRequestException with a network error, and no retry is scheduled.
			checkConnectivity();
			// save progress so the retry can resume from here
			ContentValues values = new ContentValues();
			values.put("CURRENT_BYTES", state.mCurrentBytes);
			mContext.getContentResolver().update(mTask.getTaskUri(), values,
					null, null);
			throw new RetryException(Downloads.Impl.STATUS_SOCKET_TIMEOUT, ex.toString());
		}
	}

	private InputStream openResponseEntity(State state, HttpResponse response)
			throws StopRequestException {
		try {
			return response.getEntity().getContent();
		} catch (IOException ex) {
			// If the body stream cannot be opened, the run stops with a connect-timeout status and
			// is not retried.
			throw new StopRequestException(Downloads.Impl.STATUS_CONNECT_TIMEOUT, "连接超时...", ex);
		}
	}

	private void processResponseHeaders(State state, HttpResponse response)
			throws StopRequestException {
		// A resumed download answered 206 keeps its file, and with a known total its earlier
		// headers. A 200 answer carries the whole body, so the download starts again at byte zero.
		boolean partial = state.mContinuingDownload
				&& response.getStatusLine().getStatusCode() == 206;
		// Example: 1000 bytes saved, mTotalBytes unknown (0), and a 206 answer with Content-Length
		// 500. The early return is skipped, and mTotalBytes becomes 500 + 1000 = 1500.
		if (partial && state.mTotalBytes > 0) {
			return;
		}
		if (!partial) {
			state.mCurrentBytes = 0;
		}
		Header header = response.getFirstHeader("Content-Length");
		// With no Content-Length header, mTotalBytes keeps its earlier value, and run compares the
		// final count against that value.
		if (header != null) {
			LOG.i("Content-Length = " + Long.parseLong(header.getValue()));
			// A 206 answer's length counts only the bytes after the saved ones.
			state.mTotalBytes = Long.parseLong(header.getValue())
					+ (partial ? state.mCurrentBytes : 0);
		} else {
			LOG.i("Content-Length is null...");
		}
		header = response.getFirstHeader("ETag");
		if (header != null) {
			state.mHeaderETag = header.getValue();
			LOG.i("ETag = " + state.mHeaderETag);
		}
		state.mPath = mTask.mPath;
		LOG.i("processResponseHeaders  state.mPath = " + state.mPath);
		// Any stream already open is closed before the path is reopened, so only one stream writes
		// to the file.
		closeDestination(state);
		try {
			// Opened without append, this truncates the file, so a fresh download starts at byte
			// zero; a 206 answer appends to the saved bytes.
			state.mStream = new FileOutputStream(state.mPath, partial);
		} catch (FileNotFoundException exc) {
			throw new StopRequestException(Downloads.Impl.STATUS_FILE_ERROR, "缺少文件...", exc);
		}
		updateDatabaseFromHeaders(state);
	}

	private void handleExceptionalStatus(State state, HttpResponse response)
			throws StopRequestException, RedirectException {
		int statusCode = response.getStatusLine().getStatusCode();
		// Only 200 and 206 let the download go on. Every other code ends in an exception, either
		// here or in handleRedirect.
		if (statusCode == 206 || statusCode == 200) {
			return;
		}
		if (statusCode == 301 || statusCode == 302 || statusCode == 303
				|| statusCode == 307) {
			// A redirect with no Location header returns from handleRedirect and then falls
			// through to the unhandled-code exception at the end.
			handleRedirect(state, response, statusCode);
		} else {
			if (statusCode >= 300 && statusCode < 400) {
				throw new StopRequestException(Downloads.Impl.STATUS_UNHANDLED_REDIRECT, "连接错误...");
			}
			// 404 is tested before the general 4xx range so that it gets its own message. A 412
			// caused by an If-Match mismatch lands in the 4xx branch.
			if (statusCode == 404) {
				throw new StopRequestException(Downloads.Impl.STATUS_RESQUSE_ERROR, "未找到资源...");
			}
			if (statusCode >= 400 && statusCode < 500) {
				throw new StopRequestException(Downloads.Impl.STATUS_RESQUSE_ERROR, "本地文件错误...");
			}
			if (statusCode >= 500) {
				throw new StopRequestException(Downloads.Impl.STATUS_SERVER_ERROR, "连接错误...");
			}
		}
		// This is reached by codes below 300 other than 200 and 206, and by a redirect that has no
		// Location header.
		throw new StopRequestException(Downloads.Impl.STATUS_UNHANDLED_HTTP_CODE, "连接错误...");
	}

	private void handleRedirect(State state, HttpResponse response,
			int statusCode) throws StopRequestException, RedirectException {
		LOG.v("got HTTP redirect " + statusCode);
		if (state.mRedirectCount >= XYConstants.MAX_REDIRECTS) {
			throw new StopRequestException(Downloads.Impl.STATUS_TOO_MANY_REDIRECTS, "重定向次数过多...");
		}
		Header header = response.getFirstHeader("Location");
		if (header == null) {
			return;
		}
		LOG.v("Location :" + header.getValue());
		String newUri;
		try {
			// A relative Location such as a bare file name is resolved against the current request
			// URI, so it replaces only the last path segment.
			newUri = new URI(state.mRequestUri).resolve(new URI(header.getValue()))
					.toString();
		} catch (URISyntaxException ex) {
			LOG.i("Couldn't resolve redirect URI " + header.getValue()
					+ " for " + state.mRequestUri);
			throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR, "分解URI失败");
		}
		// The count is raised before the throw, so every redirect hop counts toward the limit.
		++state.mRedirectCount;
		state.mRequestUri = newUri;
		throw new RedirectException(Downloads.Impl.STATUS_REDIRECT, "重定向...");
	}

	private HttpResponse sendRequest(State state, HttpClient client,
			HttpGet request) throws StopRequestException, RetryException {
		try {
			return client.execute(request);
		} catch (IllegalArgumentException ex) {
			// A malformed request fails permanently, while an IOException from sending is treated
			// as retryable.
			throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR, "连接错误...", ex);
		} catch (IOException ex) {
			throw new RetryException(Downloads.Impl.STATUS_CONNECT_TIMEOUT, "连接超时...", ex);
		}

	}

	private void addRequestHeaders(State state, HttpGet request) {
		if (state.mContinuingDownload) {
			if (state.mHeaderETag != null) {
				request.addHeader("If-Match", state.mHeaderETag);
			}
			// The Range value asks for everything from the first unsaved byte, for example
			// "bytes=1000-" after 1000 saved bytes. If-Match makes the server refuse the request
			// if the resource's ETag has changed.
			request.addHeader("Range", "bytes=" + state.mCurrentBytes + "-");
			LOG.i("If-Match = " + state.mHeaderETag);
			LOG.i("Adding Range header: bytes=" + state.mCurrentBytes + "-");
			LOG.i("totalBytes = " + state.mTotalBytes);
		}
	}

	@Override
	void checkConnectivity() throws StopRequestException {
		// The network may be used only when checkCanUseNetwork returns NETWORK_OK.
		if (mTask.checkCanUseNetwork() != Task.NETWORK_OK) {
			// This is called before each request and before each read, so a network that becomes
			// unusable ends the download with STATUS_NETWORK_ERROR.
			throw new StopRequestException(Downloads.Impl.STATUS_NETWORK_ERROR, "网络不可用...");
		}
	}

}
