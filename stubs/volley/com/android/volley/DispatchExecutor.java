/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): the
 * executor a RequestQueue delivers answers with, on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class DispatchExecutor implements Executor {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void execute(Runnable command) {
		mHandler.post(command);
	}
}
