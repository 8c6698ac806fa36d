/*
 * Drives login, terms acceptance, the menu, the support mail and logout through the real
 * activities, against a local MovServer that each test starts with one account, ann with password
 * secret, holding two languages. Flow settles the background tasks and the main looper after each
 * click, and Flow.follow checks which activity the previous one started. Preferences are read
 * directly to see what the screens stored.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.garmedor.stubs.MovServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 2, 3, 4, 11 and 12: login, terms, the menu, support and logout, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    MovServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = Flow.server();
        // The language list is a semicolon-separated list of id|code|name entries; login copies it
        // unchanged into the "languagelist" preference.
        server.addAccount("ann", "secret", "1|en_us|English;2|fr_fr|French");
    }

    @After
    public void stopServer() {
        Flow.stop(server);
    }

    private MenuActivity menu() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Flow.settle();
        return menu;
    }

    @Test
    public void loginStoresTheAccountAndOpensTheMenu() throws Exception {
        LoginActivity login = Flow.login("ann", "secret");
        assertEquals("ann", prefs.getString("user", ""));
        assertEquals("secret", prefs.getString("password", ""));
        // The user id and token come from the server's answer; the token is only checked to be
        // non-empty.
        assertEquals("1", prefs.getString("userid", ""));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertEquals("1|en_us|English;2|fr_fr|French", prefs.getString("languagelist", ""));
        Flow.follow(login, MenuActivity.class);
    }

    @Test
    public void termsAreShownAndAcceptedBeforeTheMenu() throws Exception {
        // Terms of version v2, which ann has not accepted, make the login go to the terms screen
        // instead of the menu.
        server.setTerms("v2", "<p>Use it well & fair. Sign below as &lt;your full name&gt;</p>");
        TOSActivity tos = Flow.follow(Flow.login("ann", "secret"), TOSActivity.class);
        Flow.settle();
        WebView web = tos.findViewById(R.id.webView);
        // escaped once more by the server, unescaped once by the app: a literal "<" stays "&lt;"
        assertEquals("<p>Use it well & fair. Sign below as &lt;your full name&gt;</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        tos.findViewById(R.id.acceptButton).performClick();
        Flow.settle();
        // The toast confirms that the acceptance reached the server.
        assertEquals("TOS validated", ShadowToast.getTextOfLatestToast());
        Flow.follow(tos, MenuActivity.class);
        // accepted: the next login succeeds
        Flow.follow(Flow.login("ann", "secret"), MenuActivity.class);
    }

    @Test
    public void termsThatCannotBeReadCanBeCancelled() throws Exception {
        server.setTerms("v2", "Terms");
        LoginActivity login = Flow.login("ann", "secret");
        // The server is stopped after login but before the terms screen is built, so only the
        // terms download fails; the screen then shows its cancel button, and cancelling still
        // leads to the menu.
        Flow.stop(server);
        TOSActivity tos = Flow.follow(login, TOSActivity.class);
        Flow.settle();
        assertEquals("Terms could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tos.findViewById(R.id.cancelButton).getVisibility());
        tos.findViewById(R.id.cancelButton).performClick();
        Flow.follow(tos, MenuActivity.class);
    }

    @Test
    public void loginErrorsAreToasted() throws Exception {
        LoginActivity login = Flow.login("ann", "wrong");
        assertEquals("Wrong login or password", ShadowToast.getTextOfLatestToast());
        // A rejected login stores nothing and starts no activity.
        assertEquals("", prefs.getString("user", ""));
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty password gets a different message from a wrong one.
        Flow.login("ann", "");
        assertEquals("Missing Username or Password", ShadowToast.getTextOfLatestToast());

        // no answer from the server is no login
        Flow.stop(server);
        login = Flow.login("ann", "secret");
        // With the server gone, the toast is the generic login error, not the wrong-credentials
        // message.
        assertEquals("Login error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void menuWithoutAccountOffersLogin() throws Exception {
        // With no user in preferences the shared button reads Login, start and logout are hidden,
        // and tapping the button opens the login screen.
        MenuActivity menu = menu();
        Button loginDownload = menu.findViewById(R.id.loginDownloadButton);
        assertEquals("Login", loginDownload.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.logoutButton).getVisibility());
        loginDownload.performClick();
        Flow.follow(menu, LoginActivity.class);
    }

    @Test
    public void menuOfAnAccountFollowsItsVoices() throws Exception {
        // Stored credentials whose account has no voice on the server give a disabled button
        // labelled "No voice recorded".
        prefs.edit().putString("user", "ann").putString("password", "secret").apply();
        Button loginDownload = menu().findViewById(R.id.loginDownloadButton);
        assertEquals("No voice recorded", loginDownload.getText().toString());
        assertFalse(loginDownload.isEnabled());

        // Once the server holds a recorded voice the same button becomes an enabled Download;
        // start stays hidden and logout is shown.
        server.addVoice("ann", "MOVEVAL", "anna", "USEnglish", "en-US");
        MenuActivity menu = menu();
        loginDownload = menu.findViewById(R.id.loginDownloadButton);
        assertEquals("Download", loginDownload.getText().toString());
        assertTrue(loginDownload.isEnabled());
        assertEquals(View.GONE, menu.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logoutButton).getVisibility());

        // Start appears only after a voice is installed on the device.
        Voices.install(app, "anna", "USEnglish", "en-US");
        assertEquals(View.VISIBLE, menu().findViewById(R.id.startButton).getVisibility());
    }

    @Test
    public void menuOpensTermsWhenTheyAreNotAccepted() throws Exception {
        // Terms of version v1 not yet accepted send the menu straight to the terms screen, without
        // any tap.
        server.setTerms("v1", "Terms");
        prefs.edit().putString("user", "ann").putString("password", "secret").apply();
        Flow.follow(menu(), TOSActivity.class);
    }

    @Test
    public void supportMailsTheLogWithDeviceFactsAndVoiceFolders() throws Exception {
        // The support mail attaches only the log, through a content URI; before sending, the menu
        // appends the Android API level and each voice folder, as a tab-indented "- name" line, to
        // that log.
        Voices.install(app, "anna", "USEnglish", "en-US");
        MenuActivity menu = menu();
        menu.findViewById(R.id.supportButton).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.parse("content://com.garmedor.mov/files/logfile.txt")), attached);
        String log = Files.readString(new File(app.getExternalFilesDir(null), "logfile.txt").toPath());
        assertTrue(log.contains("Android api Version : 35"));
        assertTrue(log.contains("\t- anna"));
    }

    @Test
    public void logoutAfterYesForgetsTheAccountAndTheVoice() throws Exception {
        prefs.edit().putString("user", "ann").putString("password", "secret").apply();
        Voices.install(app, "anna", "USEnglish", "en-US");
        MenuActivity menu = menu();
        menu.findViewById(R.id.logoutButton).performClick();
        // A negative answer to the confirmation leaves the preferences and the voice folder in
        // place.
        Flow.answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ann", prefs.getString("user", ""));
        assertTrue(new File(app.getExternalFilesDir(null), "anna").exists());

        menu.findViewById(R.id.logoutButton).performClick();
        // A positive answer clears user and password, deletes the voice folder and reopens the
        // menu, which then offers Login again.
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.getString("user", ""));
        assertEquals("", prefs.getString("password", ""));
        assertFalse(new File(app.getExternalFilesDir(null), "anna").exists());
        MenuActivity reopened = Flow.follow(menu, MenuActivity.class);
        Flow.settle();
        assertEquals("Login", ((Button) reopened.findViewById(R.id.loginDownloadButton)).getText().toString());
    }
}
