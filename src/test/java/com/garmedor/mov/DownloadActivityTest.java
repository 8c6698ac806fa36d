/*
 * Tests the download screen, which fetches ann's recorded voices from the MovServer, unpacks each
 * into its own folder of the external files directory and then opens the speaking board. Two
 * voices are registered, bob for en-GB and eve for en-US. download() stores the credentials,
 * starts the screen and waits for its background work.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.garmedor.stubs.MovServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Job 5: the user's recorded voices are downloaded, installed and opened. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    MovServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = Flow.server();
        server.addAccount("ann", "secret", "1|en_gb|English");
        server.addVoice("ann", "MOV2", "bob", "British", "en-GB");
        server.addVoice("ann", "MOV2", "eve", "USEnglish", "en-US");
    }

    @After
    public void stopServer() {
        Flow.stop(server);
    }

    private DownloadActivity download(String password) throws Exception {
        prefs.edit().putString("user", "ann").putString("password", password).apply();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Flow.settle();
        return download;
    }

    @Test
    public void downloadInstallsBothVoicesAndOpensTheBoard() throws Exception {
        DownloadActivity download = download("secret");
        assertTrue(new File(app.getExternalFilesDir(null), "bob/bob_22k_ns.bvcu").isFile());
        assertTrue(new File(app.getExternalFilesDir(null), "eve/eve_22k_ns.bvcu").isFile());
        // Each voice file name becomes a preference key holding its language code: en-GB gives
        // en_gb and en-US gives en_us.
        assertEquals("en_gb", prefs.getString("bob_22k_ns.bvcu", ""));
        assertEquals("en_us", prefs.getString("eve_22k_ns.bvcu", ""));
        MainActivity main = Flow.follow(download, MainActivity.class);
        // The board's language is the code stored under the voice file named in "voice", so the
        // download must also have chosen a default voice.
        assertEquals(prefs.getString(prefs.getString("voice", ""), ""), main.m_selectedVoiceIsoCode);
    }

    @Test
    public void aVoiceThatFailsToDownloadEndsTheProgress() throws Exception {
        prefs.edit().putString("user", "ann").putString("password", "secret").apply();
        CountDownLatch hold = new CountDownLatch(1);
        // A task that waits on the latch is queued first on the serial executor, so the download's
        // own tasks cannot start until the latch is released; that leaves time to block the
        // archive path.
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> hold.await(20, TimeUnit.SECONDS)));
        Robolectric.buildActivity(DownloadActivity.class).setup();
        // once the folder is emptied, the downloaded archive cannot be written
        new File(app.getExternalFilesDir(null), "voices.zip").mkdirs();
        hold.countDown();
        Flow.settle();
        // After the failure the progress dialog is closed and an error toast is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCredentialsAreToasted() throws Exception {
        // With a wrong password the screen shows the credentials-or-expiry toast and starts
        // nothing.
        DownloadActivity download = download("wrong");
        assertEquals("Incorrect username/password or voice expired\nPlease contact support@vendor.example", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download).getNextStartedActivity());
    }
}
