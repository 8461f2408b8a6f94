/*
 * Loads, off the main thread, the team members offered for one call log message. It posts the
 * session token and message id to the server and parses the JSON reply into AvailableBoss objects.
 * The loader framework calls onStartLoading, which delivers the teamMembers field when it is set
 * and otherwise starts loadInBackground, which runs fetchTeamMembers. Stopping cancels a running
 * load, and cancelling or resetting clears the field.
 */
package com.lanravik.lanravik.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.data.AvailableBoss;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberLoader extends AsyncTaskLoader
{
    private Context context;
    private SharedPreferencesUtilities sessionManager;
    private CallLogMessage callLogMessage;
    /**
     * Delivered by onStartLoading when non-null; in this class only clearMembers assigns it.
     */
    private List<AvailableBoss> teamMembers;

    public TeamMemberLoader(Context context, CallLogMessage entry)
    {
        super(context);
        this.context = context;
        this.callLogMessage = entry;
        this.sessionManager = new SharedPreferencesUtilities(context);
    }

    private void clearMembers()
    {
        teamMembers = null;
    }

    /**
     * Returns null on an IO or JSON error, a non-zero status or a reply without a teamMembers
     * array. It returns an empty list when the array is empty or none of its entries parse, so
     * callers must tell null from empty.
     */
    public List<AvailableBoss> fetchTeamMembers()
    {
        List<AvailableBoss> members = null;

        // Log.VERBOSE is the lowest log priority, so these messages appear only when
        // Endpoints.logLevel is VERBOSE or below.
        if (Endpoints.logLevel <= Log.VERBOSE)
        {
            Log.i("TeamMemberLoader", "Fetching team members.");
        }

        try
        {
            // Each value is URL-encoded so that the token and id cannot break the form-encoded
            // body. The version sent is the text 2.0.
            String encodedVersion = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
            String encodedSessionToken = URLEncoder.encode(
                sessionManager.getSessionToken(),
                "UTF-8"
            );
            String encodedCallLogMessageId = URLEncoder.encode(
                String.valueOf(callLogMessage.getRowId()),
                "UTF-8"
            );
            String fetchQueryString = "version=" + encodedVersion
                + "&sessionToken=" + encodedSessionToken
                + "&callLogMessageID=" + encodedCallLogMessageId;
            String url = Endpoints.getFetchTeamMembersUrl(context);

            String response = HttpPoster.post(url, fetchQueryString, 30000, 30000);

            JSONObject json = new JSONObject(response);

            int status = json.getInt("status");

            if (status == 0)
            {
                if (Endpoints.logLevel <= Log.VERBOSE)
                {
                    Log.i("TeamMemberLoader", "Successfully fetched team members.");
                }

                // This local array shadows the teamMembers field, which stays unchanged here.
                JSONArray teamMembers = json.optJSONArray("teamMembers");

                if (teamMembers != null)
                {
                    members = new ArrayList<AvailableBoss>();
                    for (int i = 0; i < teamMembers.length(); i++)
                    {
                        JSONObject member = teamMembers.optJSONObject(i);
                        // Entries that are not objects, or that AvailableBoss.fromJson turns into
                        // null, are skipped.
                        if (member != null)
                        {
                            AvailableBoss boss = AvailableBoss.fromJson(context, member);
                            if (boss != null)
                            {
                                members.add(boss);
                            }
                        }
                    }
                }
            }
            else
            {
                if (Endpoints.logLevel <= Log.VERBOSE)
                {
                    Log.i("TeamMemberLoader", "Failed to fetch team members.");
                }
            }
        }
        catch (IOException e)
        {
            Log.e("TeamMemberLoader", "IOException. " + e.getMessage());
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            Log.e("TeamMemberLoader", "JSONException. " + e.getMessage());
            e.printStackTrace();
        }

        return members;
    }

    /**
     * Passes the cancelled result to the base class, then drops the field so that the next start
     * loads again.
     */
    public void cancelAndClear(List data)
    {
        super.onCanceled(data);
        clearMembers();
    }

    @Override
    public List<AvailableBoss> loadInBackground()
    {
        return fetchTeamMembers();
    }

    @Override
    public void onCanceled(Object data)
    {
        cancelAndClear((List) data);
    }

    /**
     * stopLoading calls onStopLoading, which cancels any running load before the field is cleared.
     */
    @Override
    protected void onReset()
    {
        super.onReset();
        stopLoading();
        clearMembers();
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
        if (teamMembers != null)
        {
            deliverResult(teamMembers);
        }
        else
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        super.onStopLoading();
        cancelLoad();
    }
}
