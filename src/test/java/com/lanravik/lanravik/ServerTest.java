package com.lanravik.lanravik;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Base of the tests that run the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StandInServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** What the app started in the background finishes within its test, not in the next one. */
    @After
    public void stopServer() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        StandIn.runUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        StandIn.idle();
        server.stop();
    }
}
