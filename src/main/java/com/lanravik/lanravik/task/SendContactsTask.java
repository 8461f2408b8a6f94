package com.lanravik.lanravik.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lanravik.lanravik.util.Endpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the phone's address book to the sync pod in batches of up to 1000 contacts, each with its
 * name and phone numbers. onData reports 0 while the first batch is under way, then the number
 * of contacts sent so far.
 */
public class SendContactsTask extends BaseTask {

    private long sent;

    public SendContactsTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, Phone.CONTACT_ID);
        publishProgress(0L);
        JSONArray batch = new JSONArray();
        JSONObject contact = null;
        resultCode = 0;
        try {
            while (resultCode == 0 && cursor != null && cursor.moveToNext()) {
                if (contact == null || contact.getLong("id") != cursor.getLong(0)) {
                    if (batch.length() == 1000) {
                        send(batch);
                        batch = new JSONArray();
                    }
                    contact = new JSONObject().put("id", cursor.getLong(0)).put("name", cursor.getString(1))
                            .put("phones", new JSONArray());
                    batch.put(contact);
                }
                contact.getJSONArray("phones").put(new JSONObject()
                        .put("number", cursor.getString(2)).put("type", cursor.getInt(3)));
            }
            if (resultCode == 0 && batch.length() > 0) {
                send(batch);
            }
        } catch (JSONException e) {
            resultCode = 1;
            errorMessage = e.getMessage();
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /** Posts one batch and, once it is taken, reports the running count. */
    private void send(JSONArray batch) {
        resultCode = 1;
        postToApi(Endpoints.getSendAddressBookUrl(context), "contacts", batch.toString());
        if (resultCode == 0) {
            sent += batch.length();
            publishProgress(sent);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        if (listener != null)
            listener.onData(taskId, values[0]);
    }
}
