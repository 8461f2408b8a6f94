/*
 * Sets up a search suggestions provider under its own authority that records past queries
 * (DATABASE_MODE_QUERIES), configured once in the constructor.
 */
package com.lanravik.lanravik.provider;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.lanravik.lanravik.provider.RecentSearchProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public RecentSearchProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
