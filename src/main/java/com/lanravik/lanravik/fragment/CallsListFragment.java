/*
 * Loads the session person's active call lists through a CursorLoader sorted by list_page_order
 * and shows them in a ColorBarAdapter. A tap passes the list code on and then finishes the
 * activity. The adapter must exist before initLoader is called, because onLoadFinished swaps the
 * cursor into it.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.adapters.ColorBarAdapter;
import com.lanravik.lanravik.data.CallsUris;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

/**
 * The signed-in person's call lists (active, urgent, new ...) in page order, each with its colour.
 * A tap hands the list code back as SELECTED_LIST: as the result when CallsFragment asked for one,
 * otherwise by opening the calls screen with it.
 */
public class CallsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * One key serves as both the result extra and the calls screen intent extra, so the receiver
     * reads the code under one name.
     */
    private static final String SELECTED_LIST = "com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST";

    private ColorBarAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with no cursor; list_text is bound to the title view once the loader delivers
        // rows.
        adapter = new ColorBarAdapter(getActivity(), R.layout.list_view_item_calls_list, null,
                new String[]{"list_text"}, new int[]{R.id.text_view_title}, 0);
        setListAdapter(adapter);
        // Loader id 0 is the only loader. initLoader reuses an existing loader across
        // configuration changes instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches rows with the session's people id and is_active other than "0". The values are
        // passed as selection arguments, not written into the SQL text.
        String[] selectionArgs = {String.valueOf(new SharedPreferencesUtilities(getActivity()).getPeopleId()), "0"};
        return new CursorLoader(getActivity(), CallsUris.CALLS_LIST_ACTIVITY_URI, null,
                "people_id = ? AND is_active <> ?", selectionArgs, "list_page_order ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands back the old cursor without closing it, which leaves closing to the
        // loader that owns it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The reference is dropped before the loader closes the cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The item at the position is the adapter's cursor moved to that row, so list_code is read
        // from the tapped list.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        String listCode = cursor.getString(cursor.getColumnIndex("list_code"));
        // getCallingActivity is non-null only when the activity was started for a result.
        if (getActivity().getCallingActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(SELECTED_LIST, listCode));
        } else {
            Intent intent = new Intent(getActivity(), CallsActivity.class);
            // CLEAR_TOP closes the screens above an existing calls screen in the task instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent.putExtra(SELECTED_LIST, listCode));
        }
        // The list screen closes in both branches.
        getActivity().finish();
    }
}
