/*
 * Robolectric tests of SendCallLogActionsTask and FetchCallLogActionsTask against the test server,
 * each test signing up its own executive first. A call made on the device carries a negative
 * temporary message id; sending and then fetching must move the action and its message to the
 * positive id the server assigns, read from server.actions(). Each task reports to a StandIn whose
 * await returns the result, with resultCode 0 when the task succeeds and 1 when a send fails.
 */
package com.lanravik.lanravik.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ServerTasksTest extends ServerTest {

    /** A call made on the device gets its permanent id from the server on the next fetch. */
    @Test
    public void sentActionComesBackUnderThePermanentMessageId() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        // newCall only makes the action on the device; nothing reaches the server until the send
        // below.
        CallLogAction action = StandIn.newCall("Ann Caller", server.find("boss@example.com").id, 54, false);
        long temporaryId = action.getCallLogMessageId();
        assertTrue(temporaryId < 0);

        StandIn sent = new StandIn();
        new SendCallLogActionsTask(context, sent, 0).execute(new JSONArray().put(action.toJson()).toString());
        assertEquals(0, sent.await().resultCode);
        StandIn fetched = new StandIn();
        new FetchCallLogActionsTask(context, fetched, 0).execute("2.0", "token", null);
        assertEquals(0, fetched.await().resultCode);

        long permanentId = server.actions().get(0).getLong("callLogMessageID");
        assertTrue(permanentId > 0);
        // The local action, looked up by id and source id, now points at the permanent id.
        assertEquals(permanentId, CallLogAction.findByIdAndSourceId(context, action.getId(), action.getSourceId()).getCallLogMessageId());
        // No message row is left under the temporary id.
        assertNull(CallLogMessage.findById(context, temporaryId));
        assertEquals("Ann Caller", CallLogMessage.findById(context, permanentId).getCallerName());
        // The fetch's result equals the id of the sent action.
        assertEquals(Long.valueOf(action.getId()), fetched.result);
    }

    /**
     * An action the server has, still marked queued on the device (its answer was lost) and with
     * no temporary map row, moves to the permanent id and stays queued.
     */
    @Test
    public void queuedActionMovesToThePermanentMessageIdStillQueued() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        StandIn.recordCall("Ann Caller", server.find("boss@example.com").id, 54, false);
        ContentValues queued = new ContentValues();
        queued.put("is_queued", true);
        // A null selection marks every local action queued, and the map delete below removes every
        // temporary row.
        context.getContentResolver().update(CallLogAction.contentUri, queued, null, null);
        context.getContentResolver().delete(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, null, null);

        StandIn fetched = new StandIn();
        new FetchCallLogActionsTask(context, fetched, 0).execute("2.0", "token", null);
        assertEquals(0, fetched.await().resultCode);
        // Exactly one row must be both still queued and already under the permanent id.
        Cursor stillQueued = context.getContentResolver().query(CallLogAction.contentUri, null, "is_queued = ? AND call_log_message_id = ?",
                new String[]{"1", String.valueOf(server.actions().get(0).getLong("callLogMessageID"))}, null);
        assertEquals(1, stillQueued.getCount());
        stillQueued.close();
    }

    /** Actions of a message action that neither the device nor the server holds still make their call. */
    @Test
    public void actionsOfAnUnknownMessageActionStillMakeTheirCall() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        CallLogAction action = StandIn.newCall("Ann Caller", server.find("boss@example.com").id, 54, false);
        action.setMessageActionId(999);
        // A copy with the next id, so two actions in one send share the unknown message action.
        JSONObject again = action.toJson().put("id", action.getId() + 1);
        StandIn sent = new StandIn();
        new SendCallLogActionsTask(context, sent, 0).execute(new JSONArray().put(action.toJson()).put(again).toString());
        assertEquals(0, sent.await().resultCode);

        StandIn.switchTo("boss@example.com");
        CallLogMessage call = CallLogMessage.findById(context, server.actions().get(0).getLong("callLogMessageID"));
        assertEquals("Ann Caller", call.getCallerName());
        // The call made from these actions has state P.
        assertEquals("P", call.getMessageState());
    }

    /** Without a network the actions stay on the device, marked for the resend. */
    @Test
    public void failedSendLeavesActionsQueued() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        CallLogAction action = StandIn.newCall("Ann Caller", server.find("boss@example.com").id, 54, false);
        // With the server stopped, the send cannot reach it.
        server.stop();

        StandIn sent = new StandIn();
        new SendCallLogActionsTask(context, sent, 0).execute(new JSONArray().put(action.toJson()).toString());
        // The failed send reports resultCode 1, and the action stays on the device with is_queued
        // set.
        assertEquals(1, sent.await().resultCode);
        Cursor queued = context.getContentResolver().query(CallLogAction.contentUri, null, "is_queued = ?", new String[]{"1"}, null);
        assertEquals(1, queued.getCount());
        queued.close();
    }
}
