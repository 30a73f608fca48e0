/*
 * Starts the XYService background service whenever this receiver gets a broadcast; it never reads
 * the action, so every intent it is registered for starts the service.
 */
package com.privarex.xiaoy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privarex.xiaoy.utils.LOG;

public class ServiceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, XYService.class);
        context.startService(i);
        LOG.i("SmsServiceBootReceiver.onReceive!");
    }
}
