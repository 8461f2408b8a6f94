/*
 * Base for the data models: keeps the Context that subclasses query with and the content URI root
 * that each model appends its table path to.
 */
package com.lanravik.lanravik.data;

import android.content.Context;
import android.net.Uri;

public abstract class BaseModel {
    protected Context context;
    public static final Uri baseUri = new Uri.Builder().scheme("content")
            .authority("com.lanravik.lanravik.provider").build();

    protected BaseModel(Context context) {
        this.context = context;
    }
}
