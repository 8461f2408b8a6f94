/*
 * Robolectric tests of the calls screen against the server that ServerTest provides. The
 * before-each step seeds two calls for an executive, one urgent and one tagged, through the
 * assistant's account, and then switches to the executive. Each test builds CallsActivity and
 * waits in shownCallers until the list fragment's adapter has rows. It then drives the list
 * picker, the tag drawer, the detail icon, search or mark-all-as-read, and checks the list, the
 * started intents, the content provider or the actions the server received. fragment and
 * shownCallers read whatever CallsFragment sits in the container, so they work only after setup.
 */
package com.lanravik.lanravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.fragment.CallsFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class CallsScreenTest extends ServerTest {
    /**
     * Server-side id of the executive, read in the before-each step and compared with the peopleID
     * of each read action sent.
     */
    private long boss;

    /** The assistant takes two calls for the executive, one urgent and one tagged, then the executive logs in. */
    @Before
    public void twoCallsForTheExecutive() {
        // The executive must exist before an assistant can be added to it, and its id is known
        // only after sign-up, so these steps keep this order.
        StandIn.signUp(server, "B", "boss@example.com");
        StandIn.addAssistant(server, "boss@example.com", "ann@example.com");
        boss = server.find("boss@example.com").id;
        StandIn.logIn("ann@example.com");
        // The two calls differ in the final flag and in the tag created for the executive on the
        // second; the tests tell them apart only by caller name.
        StandIn.recordCall("Carl Urgent", boss, 70, true);
        StandIn.recordCall("Dora Tagged", boss, 70, false, StandIn.createTag(boss, "vip"));
        // Switching last means every test starts logged in as the executive unless it switches
        // back itself.
        StandIn.switchTo("boss@example.com");
    }

    private static CallsFragment fragment(Activity calls) {
        // The lookup is cast unchecked, so a container holding another fragment type fails here
        // with a ClassCastException.
        return (CallsFragment) calls.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String[] shownCallers(Activity calls) {
        // Rows load asynchronously, so this waits for at least one row; the method never returns
        // while the list stays empty.
        StandIn.runUntil(() -> fragment(calls).getListAdapter().getCount() > 0);
        ListView list = fragment(calls).getListView();
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each adapter item is a Cursor for row i, and its caller_name column gives the shown
            // name.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names[i] = row.getString(row.getColumnIndex("caller_name"));
        }
        // Sorting makes the result independent of the list's own order, so index 0 is the
        // alphabetically first caller, not the top row.
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void callsAreListedFilteredAndOpened() {
        ActivityController<CallsActivity> controller = Robolectric.buildActivity(CallsActivity.class).setup();
        CallsActivity calls = controller.get();
        assertEquals(2, shownCallers(calls).length);

        // The list picker hands back the urgent list.
        fragment(calls).onOptionsItemSelected(new RoboMenuItem(R.id.action_show_call_list));
        // The menu item starts the picker for a result; the test builds that activity itself from
        // the captured intent.
        Intent pick = shadowOf(calls).getNextStartedActivityForResult().intent;
        Activity lists = Robolectric.buildActivity(CallsListActivity.class, pick).setup().get();
        // Setting the calling activity lets the picker set a result intent that is read back
        // below.
        shadowOf(lists).setCallingActivity(calls.getComponentName());
        ListView listChoices = ((android.app.ListFragment) lists.getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
        // Waits for the picker's six choices; populateItems then creates child views so the click
        // has rows to land on.
        StandIn.runUntil(() -> listChoices.getAdapter() != null && listChoices.getAdapter().getCount() == 6);
        shadowOf(listChoices).populateItems();
        // Clicks position 1 with no view; the picker's result then carries the urgent list.
        listChoices.performItemClick(null, 1, 0);
        // The picker's result intent is handed to the fragment directly, with request code 0.
        fragment(calls).onActivityResult(0, Activity.RESULT_OK, shadowOf(lists).getResultIntent());
        // Pausing and resuming makes the fragment reload under the chosen list, and the count
        // drops from 2 to 1.
        controller.pause().resume();
        StandIn.runUntil(() -> fragment(calls).getListAdapter().getCount() == 1);
        assertEquals("Carl Urgent", shownCallers(calls)[0]);

        // A tap on a call opens its details.
        ListView list = fragment(calls).getListView();
        shadowOf(list).populateItems();
        // Row 0 is the only row left after the filter, so the details screen must be opened for
        // the urgent call.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(calls).getNextStartedActivity();
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        Cursor carl = (Cursor) list.getAdapter().getItem(0);
        // getLongExtra falls back to 0, so a missing extra compares as 0 against the row's id.
        assertEquals(carl.getLong(carl.getColumnIndex("id")),
                details.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0));
    }

    /** Home slides the calls aside to show the drawer; its tag keeps only the tagged call, bold until read. */
    @Test
    public void homeOpensTheDrawerWhereATagFiltersTheCalls() {
        CallsActivity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        assertEquals(2, shownCallers(calls).length);
        View panel = calls.findViewById(R.id.container_calls_fragment);
        View drawerPane = calls.findViewById(R.id.container_drawer);
        // Home arrives as a menu click; a second of main-looper time lets the slide animation
        // finish.
        shadowOf(calls).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawerPane.getWidth() > 0);
        // After the slide the calls panel starts exactly where the drawer pane ends, so its x
        // equals that width with zero tolerance.
        assertEquals(drawerPane.getWidth(), panel.getX(), 0);

        ExpandableListView drawer = (ExpandableListView) calls.findViewById(R.id.expandable_list_view_tags);
        // Waits for four drawer rows; flat position 3 is the vip tag, clicked with its child view.
        StandIn.runUntil(() -> drawer.getCount() == 4);
        shadowOf(drawer).populateItems();
        drawer.performItemClick(drawer.getChildAt(3), 3, 0);
        StandIn.runUntil(() -> shownCallers(calls).length == 1);
        assertEquals("Dora Tagged", shownCallers(calls)[0]);
        // The header shows the chosen tag's name with a leading hash.
        assertEquals("#vip", ((TextView) calls.findViewById(R.id.text_view_tag_name)).getText().toString());
        // Choosing a tag slides the panel back, so after another second its x is 0 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, panel.getX(), 0);
        ListView list = fragment(calls).getListView();
        shadowOf(list).populateItems();
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.text_view_caller_name);
        // The only call left is still unread, so its caller name is drawn bold.
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
    }

    /** An assistant sees the calls of the executive listed first. */
    @Test
    public void assistantSeesTheExecutivesCalls() {
        StandIn.switchTo("ann@example.com");
        CallsActivity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        // The assistant reaches both of the executive's calls without choosing any list or tag.
        assertEquals(2, shownCallers(calls).length);
        assertEquals("ERIN B", ((TextView) calls.findViewById(R.id.text_view_call_log)).getText().toString());
    }

    /** The detail icon cycles the rows' detail level: 2, then 0. A row reused for a call with no action keeps no initials. */
    @Test
    public void detailLevelIconChangesTheRows() {
        CallsActivity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        // Called only to wait for rows; the names are not checked.
        shownCallers(calls);
        // One click already gives mode 0, and at that level rows hide their status block.
        StandIn.click(calls.findViewById(R.id.image_view_minimize));
        assertEquals(0, fragment(calls).getMode());
        ListView list = fragment(calls).getListView();
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.relative_layout_status).getVisibility());

        ContentValues initials = new ContentValues();
        initials.put("initials", "AA");
        // A null selection updates every call action row, so all of them get these initials.
        context.getContentResolver().update(CallLogAction.contentUri, initials, null, null);
        CursorAdapter adapter = (CursorAdapter) fragment(calls).getListAdapter();
        // A fresh view, built with no view to reuse, shows the initials just written.
        View row = adapter.getView(0, null, list);
        assertEquals("AA", ((TextView) row.findViewById(R.id.text_view_initials)).getText().toString());
        // The second call's id selects its action rows for deletion, leaving that call with no
        // action.
        Cursor second = (Cursor) adapter.getItem(1);
        context.getContentResolver().delete(CallLogAction.contentUri, "call_log_message_id = ?",
                new String[]{second.getString(second.getColumnIndex("id"))});
        // Reusing the first row's view for row 1 must clear the initials instead of keeping the
        // first row's text.
        assertEquals("", ((TextView) adapter.getView(1, row, list).findViewById(R.id.text_view_initials)).getText().toString());
    }

    @Test
    public void searchFindsTheCallerAndKeepsTheQueryUntilCleared() throws Exception {
        ActivityController<CallsActivity> controller = Robolectric.buildActivity(CallsActivity.class).setup();
        // newIntent delivers the search to the running activity; the fragment is then rebuilt with
        // a query argument, which the first wait checks.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Dora"));
        CallsActivity calls = controller.get();
        StandIn.runUntil(() -> fragment(calls) != null && fragment(calls).getArguments().containsKey("query"));
        StandIn.runUntil(() -> fragment(calls).getListAdapter().getCount() == 1);
        assertEquals("Dora Tagged", shownCallers(calls)[0]);
        // The query is also stored as exactly one recent suggestion.
        assertEquals(1, suggestions(calls, "Dora"));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tapping clear-search-history opens a confirm dialog, and its positive button does the
        // clearing.
        StandIn.tapPreference((android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container),
                R.string.clear_search_history);
        StandIn.press(settings, "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_CLEAR_SEARCH_HISTORY",
                DialogInterface.BUTTON_POSITIVE);
        // The calls activity's resolver now finds no suggestion for the same query.
        assertEquals(0, suggestions(calls, "Dora"));
    }

    private static int suggestions(Activity activity, String query) {
        // Reads the recent-search suggestions; display1 holds the saved query, and LIKE with no
        // wildcard matches the whole value, case-insensitively for ASCII in SQLite.
        Cursor cursor = activity.getContentResolver().query(
                android.net.Uri.parse("content://com.lanravik.lanravik.provider.RecentSearchProvider/suggestions"),
                null, "display1 LIKE ?", new String[]{query}, null);
        int count = cursor.getCount();
        // Closed before returning, since only the count is needed.
        cursor.close();
        return count;
    }

    /** Every unread call shown gets one read action, all sent in one request. */
    @Test
    public void markAllAsReadSendsOneReadActionPerUnreadCall() throws Exception {
        CallsActivity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        shownCallers(calls);
        // Counting from the server's current size isolates the actions this test causes from any
        // the setup sent.
        int before = server.actions().size();
        fragment(calls).onOptionsItemSelected(new RoboMenuItem(R.id.action_mark_all_as_read));
        // Two unread calls must give exactly two new actions.
        StandIn.runUntil(() -> server.actions().size() == before + 2);
        for (JSONObject read : server.actions().subList(before, before + 2)) {
            // Each new action names the message action the server holds for the executive under
            // 19, and names the executive as the person.
            assertEquals(server.messageAction("boss@example.com", 19).getLong("id"), read.getLong("messageActionID"));
            assertEquals(boss, read.getLong("peopleID"));
        }
        Cursor rows = fragment(calls).getListView().getAdapter() == null ? null : (Cursor) fragment(calls).getListAdapter().getItem(0);
        assertNotNull(rows);
        // The first shown call is stored locally with an updated mark of 0 after the send.
        assertEquals(0, CallLogMessage.findById(calls, rows.getLong(rows.getColumnIndex("id"))).getUpdatedMark());
        assertNull(calls.getFragmentManager().findFragmentByTag("alertDialogFragment"));
    }
}
