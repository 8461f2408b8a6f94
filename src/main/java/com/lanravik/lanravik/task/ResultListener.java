/*
 * Callbacks for a task's start, its finish with code, message and result, and data.
 */
package com.lanravik.lanravik.task;

public interface ResultListener {


    public void onStart(int taskId);
    public void onFinish(int taskId, int resultCode, String errorMessage, Object result);
    public void onData(int taskId, Object result);


}
