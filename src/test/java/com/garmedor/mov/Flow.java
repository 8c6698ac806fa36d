package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Test helper: runs the app's AsyncTasks and main looper to rest, and follows started activities. */
public class Flow {

    /** Waits for the queued AsyncTasks (all on the serial executor) and runs what they post, until quiet. */
    public static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The activity that from started last, checked to be of type next, created and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
