/*
 * Checks that the recorder screen asks for the microphone when it starts and keeps its web view
 * empty until that permission is granted. It also checks that a denial shows a toast, and that a
 * later grant loads the recorder page with the stored user and password as URL-encoded query
 * parameters.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the online recorder, behind the microphone permission. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Test
    public void recorderLoadsWithCredentialsOnceTheMicrophoneIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // The credentials are written before the activity is built, so its setup can read them.
        // Their '@' and '&' must come out as %40 and %26 in the loaded URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user", "ann@example.org").putString("password", "p&ss").apply();
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        WebView web = recorder.findViewById(R.id.webView);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(recorder).getLastRequestedPermission().requestedPermissions[0]);
        // Before any permission result, nothing has been loaded yet.
        assertNull(shadowOf(web).getLastLoadedUrl());

        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        // Both results use request code 1. The denial must only give the toast and must leave the
        // activity able to load the page on the later grant.
        recorder.onRequestPermissionsResult(1, microphone, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Microphone permission denied", ShadowToast.getTextOfLatestToast());
        recorder.onRequestPermissionsResult(1, microphone, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("https://recorder.example/OnlineRecorder/index.html?cst=false&username=ann%40example.org&password=p%26ss",
                shadowOf(web).getLastLoadedUrl());
    }
}
