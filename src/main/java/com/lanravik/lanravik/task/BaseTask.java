package com.lanravik.lanravik.task;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask {


    /**
     * resultCode starts at 1 and keeps that value on any path that never assigns it.
     */
    protected int resultCode;
    protected String errorMessage;

    protected Context context;
    protected ResultListener listener;
    protected int taskId;


    protected BaseTask(Context context, ResultListener listener, int taskId) {
        this.context = context;
        resultCode = 1;
        this.listener = listener;
        this.taskId = taskId;
    }


}
