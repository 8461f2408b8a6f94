package com.lanravik.lanravik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.service.TelephoneStateService;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

/**
 * Starts TelephoneStateService whenever a call ends for a person of type "B", or for anyone after
 * a call made from the app.
 */
public class TelephoneStateReceiver extends BroadcastReceiver {

    /**
     * Previous phone state across broadcasts. It is static, so it is lost when the process
     * restarts; a call that ends after a restart then starts nothing.
     */
    private static String lastState;

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(context);
        Person person = Person.findById(context, prefs.getPeopleId());

        // Exit unless the person is of type "B" or made the call from the app
        if (person == null || !(person.getPersonType().equals("B") || prefs.isCallMadeFromApp())) {
            // Returning here also skips the lastState update below.
            return;
        }

        String newState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("TelephoneStateReceiver", "Telephone state changed. New state = " + newState);
        }

        // Only IDLE that follows OFFHOOK or RINGING counts as a call ending. A repeated IDLE does
        // nothing, because lastState is already IDLE.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(newState) &&
                (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(lastState) ||
                        TelephonyManager.EXTRA_STATE_RINGING.equals(lastState))) {

            // When a call is finished, start the service
            Intent serviceIntent = new Intent(context, TelephoneStateService.class);
            context.startService(serviceIntent);
        }
        lastState = newState;
    }

}
