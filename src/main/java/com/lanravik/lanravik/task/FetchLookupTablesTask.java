package com.lanravik.lanravik.task;

import android.content.ContentResolver;
import android.content.Context;

import com.lanravik.lanravik.data.AvailableBoss;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.MessageList;
import com.lanravik.lanravik.data.MessageState;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.util.Endpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the lookup tables (people, profiles, message states, lists and actions, tags and
 * bosses) and stores the rows not yet stored. args are the version and the session token. A
 * revoked session gives resultCode 99.
 */
public class FetchLookupTablesTask extends BaseTask {

    public FetchLookupTablesTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject reply = postToApi(Endpoints.getFetchLookupTablesUrl(context));
        if (reply == null || resultCode != 0) {
            resultCode = reply != null && reply.optInt("status") == 99 ? 99 : 1;
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // Each fromJson returns null for a row already stored.
            JSONArray rows = reply.getJSONArray("people");
            for (int i = 0; i < rows.length(); i++) {
                Person row = Person.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(Person.contentUri, row.toContentValues());
            }
            rows = reply.getJSONArray("peopleProfiles");
            for (int i = 0; i < rows.length(); i++) {
                PeopleProfile row = PeopleProfile.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(PeopleProfile.PEOPLE_PROFILE_URI, row.toContentValues());
            }
            rows = reply.getJSONArray("messageStates");
            for (int i = 0; i < rows.length(); i++) {
                MessageState row = MessageState.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(MessageState.contentUri, row.toContentValues());
            }
            rows = reply.getJSONArray("messageLists");
            for (int i = 0; i < rows.length(); i++) {
                MessageList row = MessageList.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(MessageList.contentUri, row.toContentValues());
            }
            rows = reply.getJSONArray("messageActions");
            for (int i = 0; i < rows.length(); i++) {
                MessageAction row = MessageAction.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(MessageAction.contentUri, row.toContentValues());
            }
            rows = reply.getJSONArray("availableTags");
            for (int i = 0; i < rows.length(); i++) {
                AvailableTag row = AvailableTag.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(AvailableTag.contentUri, row.toContentValues());
            }
            rows = reply.getJSONArray("availableBosses");
            for (int i = 0; i < rows.length(); i++) {
                AvailableBoss row = AvailableBoss.fromJson(context, rows.getJSONObject(i));
                if (row != null) resolver.insert(AvailableBoss.contentUri, row.toContentValues());
            }
        } catch (JSONException e) {
            resultCode = 1;
            errorMessage = e.getMessage();
        }
        return null;
    }
}
