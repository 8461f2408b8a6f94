package com.lanravik.lanravik.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.lanravik.service.GcmIntentService;

/**
 * Receives push messages and hands them to GcmIntentService under a wake lock, which the service
 * releases through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent itself, with the push extras, is redirected to the service.
		startWakefulService(context, intent.setComponent(
				new ComponentName(context.getPackageName(), GcmIntentService.class.getName())));
	}
}
