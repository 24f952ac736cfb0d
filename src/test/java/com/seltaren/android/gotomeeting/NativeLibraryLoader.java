package com.seltaren.android.gotomeeting;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Loads the native library as the app's start does (JNI.initialize) and waits for it. */
public class NativeLibraryLoader {
    public static void load() throws Exception {
        JNI.initialize(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/");
        Field latch = JNI.class.getDeclaredField("initLatch");
        latch.setAccessible(true);
        assertTrue("native library loaded", ((CountDownLatch) latch.get(null)).await(20, TimeUnit.SECONDS));
    }
}
