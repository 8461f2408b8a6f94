package com.lanravik.lanravik.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;

import org.json.JSONArray;
import org.junit.Test;

public class ServerTasksTest extends ServerTest {

    /** A call made on the device gets its permanent id from the server on the next fetch. */
    @Test
    public void sentActionComesBackUnderThePermanentMessageId() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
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
        assertEquals(permanentId, CallLogAction.findByIdAndSourceId(context, action.getId(), action.getSourceId()).getCallLogMessageId());
        assertNull(CallLogMessage.findById(context, temporaryId));
        assertEquals("Ann Caller", CallLogMessage.findById(context, permanentId).getCallerName());
        assertEquals(Long.valueOf(action.getId()), fetched.result);
    }

    /** Without a network the actions stay on the device, marked for the resend. */
    @Test
    public void failedSendLeavesActionsQueued() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        CallLogAction action = StandIn.newCall("Ann Caller", server.find("boss@example.com").id, 54, false);
        server.stop();

        StandIn sent = new StandIn();
        new SendCallLogActionsTask(context, sent, 0).execute(new JSONArray().put(action.toJson()).toString());
        assertEquals(1, sent.await().resultCode);
        Cursor queued = context.getContentResolver().query(CallLogAction.contentUri, null, "is_queued = ?", new String[]{"1"}, null);
        assertEquals(1, queued.getCount());
        queued.close();
    }
}
