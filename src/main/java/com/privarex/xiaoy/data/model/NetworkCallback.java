/*
 * Callback pair that reports when a network operation starts and whether it succeeded.
 */
package com.privarex.xiaoy.data.model;

public interface NetworkCallback {
    
	public void onStart();

	public void onComplete(boolean isOk);
}
