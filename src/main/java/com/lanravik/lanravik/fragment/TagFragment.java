package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.dialog.AddTagDialogFragment;

/**
 * Fragment listing the tags of the selected boss. Picking a tag returns its id to the hosting
 * activity.
 */
public class TagFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter tagAdapter;
    /**
     * Falls back to 0 when the argument is absent. getArguments() must be non-null, because
     * onCreate reads it unconditionally.
     */
    private long selectedBossId;    
    
    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public TagFragment() {}
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Must call setHasOptionsMenu(true) for the onCreateOptionsMenu call to get triggered.
        setHasOptionsMenu(true);
        
        // Read the selected boss id from the fragment arguments.
        selectedBossId = getArguments().getLong("com.lanravik.lanravik.fragment.TagFragment.SELECTED_BOSS_ID", 
                0L);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // ListFragment binds to a ListView with id android.R.id.list, so the layout must contain
        // one.
        View rootView = inflater.inflate(R.layout.fragment_tag, container, false);
        
        TextView pageInfoText = (TextView) rootView.findViewById(R.id.text_view_page_info_bar);
        pageInfoText.setText(R.string.tag_page_info);
         
         /*
          * Defines an array that contains column names to move from
          * the Cursor to the ListView.
          */
         String[] fromColumns = {"tag_value"};
         
         /*
          * Defines an array that contains resource ids for the layout views
          * that get the Cursor column contents. The id is pre-defined in
          * the Android framework, so it is prefaced with "android.R.id"
          */
         int[] toViews = {android.R.id.text1};
         
         // The SimpleCursorAdapter uses the following constructor signature:
         // public SimpleCursorAdapter (context, layout, cursor, from, to, flags)
         tagAdapter = new SimpleCursorAdapter(
                 getActivity(), 
                 android.R.layout.simple_list_item_1, 
                 null, 
                 fromColumns, 
                 toViews, 
                 0);
         
         /*
          * Sets the adapter for the ListView using its inherited 'setListAdapter' method.
          */
         this.setListAdapter(tagAdapter);
        
        return rootView;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Get the tag id associated with the selected list item.
        Cursor tagCursor = (Cursor) listView.getItemAtPosition(position);
        // Relies on the "id" column being present. The loader's null projection returns all
        // columns.
        long selectedId = tagCursor.getLong(tagCursor.getColumnIndex("id"));
        
        // Return selected ID to the hosting activity using Intent object.
        Intent intent = new Intent();
        intent.putExtra("com.lanravik.lanravik.fragment.TagFragment.SELECTED_TAG_ID", selectedId);
        // The caller reads the tag id back under this exact key.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish(); // return results and close activity
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflate the options menu from XML.
        menuInflater.inflate(R.menu.menu_tag, menu);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super's return value is ignored. Handled items return true below.
        super.onOptionsItemSelected(item);
        // Handle presses on the action bar items.
        if (item.getItemId() == android.R.id.home) { 
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_item_action_add) {
            AddTagDialogFragment addTagDialogFragment =  new AddTagDialogFragment();
            Bundle args = new Bundle();
            // The add dialog reads the boss id under its own key, which differs from the one this
            // fragment receives.
            args.putLong("com.lanravik.lanravik.fragment.AddTagDialog.SELECTED_BOSS_ID", selectedBossId);
            addTagDialogFragment.setArguments(args);
            addTagDialogFragment.show(getFragmentManager(), "addTagDialog");
        } else {
            // Returning false lets other fragments or the activity handle the item.
            return false;
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Restarting on every resume discards the old loader, so a tag added in the dialog appears
        // when the list is shown again.
        super.onResume();
        //Restart the CursorLoader to query the tag table for the new tag added.
        getLoaderManager().restartLoader(0, null, this);
    }

    /*
     * Creates and returns a new CursorLoader
     * 
     * @param loaderId The identifier of the loader to be created.
     * @param args A bundle containing any arguments supplied by the client. 
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Tags are filtered by the selected boss id, passed as a bound argument, and sorted by the
        // same column the list displays.
        String selection = "boss_id = ?";
        String[] selectionArgs = { String.valueOf(selectedBossId)};
        String sortOrder = "tag_value ASC";
        return new CursorLoader(
                getActivity(),
                AvailableTag.contentUri, // Table to query.
                null, 						 // Projection to return, null returns all columns.
                selection,                   // Selection
                selectionArgs,               // Selection arguments
                sortOrder					 // Sort order
            );
    }

    /* (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor tagCursor) {
        swapCursor(loader, tagCursor); 
    }
    
    /**
     * Called when a previously created loader is being reset, and thus making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     * 
     * @param loader The Loader that is being reset.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor as a reference from the tagAdapter.
        tagAdapter.swapCursor(null);
    }
    
    /**
     * Swaps in a new Cursor. Unlike changeCursor(Cursor), the old Cursor is not closed.
     * 
     * @param tagLoader The Loader that finished loading.
     * @param tagCursor The new cursor to be used in the tagAdapter.
     */
    public void swapCursor(Loader<Cursor> tagLoader, Cursor tagCursor) {
        // The loader owns its cursors and closes them, so the adapter must not close the old one.
        tagAdapter.swapCursor(tagCursor);
    }
}
