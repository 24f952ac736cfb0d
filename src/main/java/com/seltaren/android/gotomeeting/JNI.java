/*
 * Loads the native library and runs its one-time native setup with the application path on a
 * background AsyncTask. initialize takes the class lock, so only the first call stores the path
 * and starts the task, and later calls return at once. initLatch reaches zero when loading and
 * setup finish.
 */
package com.seltaren.android.gotomeeting;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

public class JNI
{
    private static Boolean initialized = false;
    private static String appPath = "";
    private static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * An AsyncTask instance can execute only once, which the initialized flag ensures.
     */
    private static AsyncTask<Void, Void, Void> initTask = new AsyncTask<Void, Void, Void>()
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            System.loadLibrary("GoToMeetingJNI");
            _initJNI(appPath);
            initLatch.countDown();
            return null;
        }
    };

    public static void initialize(String applicationPath)
    {
    	synchronized(JNI.class)
	    {
	        if (!initialized)
	        {
	        	appPath = applicationPath;
	        	initialized = true;
	        	initTask.execute();
	        }
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // native JNI implementations
    //-----------------------------------------------------------------------------------------------------------
    private static native void _initJNI(String applicationPath);
}
