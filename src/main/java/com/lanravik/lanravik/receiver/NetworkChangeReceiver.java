package com.lanravik.lanravik.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanravik.lanravik.service.NetworkChangeService;

/**
 * Turns connectivity broadcasts into at most one NetworkChangeService start per 10 seconds,
 * holding a wake lock until the service releases it.
 */
public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    /**
     * Static, so the throttle lasts only while the process lives. It starts at 0, so the first
     * qualifying broadcast after a process start always gets through.
     */
    private static long lastTriggerTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // isAvailable means a network is possible, not that it is connected. A device without
        // wifi or without a mobile radio has no info for it.
        if ((networkInfoWifi != null && networkInfoWifi.isAvailable()) || (networkInfoMobile != null && networkInfoMobile.isAvailable())) {
            long uptimeMillis = SystemClock.uptimeMillis();
            // 1000 * 10 = 10,000 ms. uptimeMillis stops during deep sleep, so the wait is measured
            // in awake time.
            if (uptimeMillis - lastTriggerTime > 1000 * 10) {
                // 10 secs have elapsed since last trigger for service
                Intent networkChangeIntent = intent.setComponent(new ComponentName(context.getPackageName(), NetworkChangeService.class.getName()));
                // The received intent itself is redirected to the service. The wake lock is held
                // until NetworkChangeService calls completeWakefulIntent.
                startWakefulService(context, networkChangeIntent);
                // Set only after a start, so skipped broadcasts don't extend the window.
                lastTriggerTime = SystemClock.uptimeMillis();
            }
        }
    }

}
