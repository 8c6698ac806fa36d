/*
 * Tests the speaking board with a voice installed straight on the device, without the server: its
 * category and sentence lists, speech, saving typed text as a sentence, the keyboard and settings
 * buttons, and the dialog shown when a voice cannot load. Speech is checked through the last
 * message logged under the acattsandroid tag, which names voice, speed and pitch.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 6: the speaking board. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void openPreferences() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void installVoice() throws Exception {
        String voice = Voices.install(app, "alice", "USEnglish", "en-US");
        // The voice file name maps to its language code in preferences, from which the board takes
        // its sentence set.
        prefs.edit().putString(voice, "en_us").apply();
    }

    static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            items.add(((MainRecyclerViewAdapter) list.getAdapter()).getItem(i));
        }
        return items;
    }

    private static String lastSpoken() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("acattsandroid");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void boardShowsCustomAndSetSentencesAndSpeaksThem() throws Exception {
        installVoice();
        // The file is written in windows-1252, so "é" is one byte; the board must read it as
        // single-byte text to show "Café" intact.
        Files.write(new File(app.getExternalFilesDir(null), "alice/custom_1.lst").toPath(),
                "Café au lait\nSee you".getBytes(Charset.forName("windows-1252")));
        prefs.edit().putFloat("speed", 150).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = main.findViewById(R.id.categoryList);
        RecyclerView sentences = main.findViewById(R.id.sentenceList);
        // Custom comes first, built from the custom file, followed by the three default categories
        // of the en_us set; the board opens on Custom.
        assertEquals(List.of("Custom", "Greetings", "Needs", "Answers"), items(categories));
        assertEquals(List.of("Café au lait", "See you"), items(sentences));

        Flow.row(categories, 1).performClick();
        assertEquals(List.of("Hello", "Good morning", "Goodbye", "Thank you"), items(sentences));
        Flow.row(sentences, 0).performClick();
        EditText text = main.findViewById(R.id.editText);
        // Tapping a sentence appends it to the text field with a leading space and speaks only the
        // sentence.
        assertEquals(" Hello", text.getText().toString());
        // The speed is the preference set above; pitch reads 100.0 with no pitch preference set.
        assertEquals("speak [voice alice_22k_ns.bvcu, speed 150.0, pitch 100.0]: Hello", lastSpoken());

        text.setText("I want water");
        main.findViewById(R.id.playButton).performClick();
        assertTrue(lastSpoken().endsWith("]: I want water"));
        int[] inserted = {-1};
        sentences.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        main.findViewById(R.id.addButton).performClick();
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        // Greetings holds four sentences, so the saved text is inserted at position 4, the end of
        // the open category.
        assertEquals(4, inserted[0]);
        main.findViewById(R.id.eraseButton).performClick();
        assertEquals("", text.getText().toString());

        // A fresh board also shows the saved sentence, so adding writes it to storage and not only
        // to the adapter.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Flow.row(again.findViewById(R.id.categoryList), 1).performClick();
        assertTrue(items(again.findViewById(R.id.sentenceList)).contains("I want water"));

        main.findViewById(R.id.keyboardButton).performClick();
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        main.findViewById(R.id.settingsButton).performClick();
        Flow.follow(main, SettingsActivity.class);
    }

    /**
     * Installs a voice with the given licence text but selects a voice file that does not exist,
     * so loading fails, and returns the message of the dialog that explains the failure.
     */
    private String loadFailureMessage(String licence) throws Exception {
        installVoice();
        Files.writeString(new File(app.getExternalFilesDir(null), "alice/alice.lic").toPath(), licence);
        prefs.edit().putString("voice", "gone_22k_ns.bvcu").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void voiceThatDoesNotLoadIsExplainedByTheLicence() throws Exception {
        // An expiry date in the past gives the expired-licence message, and one far in the future
        // gives the generic cannot-load one.
        assertTrue(loadFailureMessage("~EXP:20200131#").contains("Your license is expired."));
        assertTrue(loadFailureMessage("~EXP:29991231#").contains("Voice cannot be loaded."));
    }

    @Test
    public void withoutVoiceTheBoardOpensLogin() throws Exception {
        // With nothing installed, the board sends the user to login at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Flow.follow(main, LoginActivity.class);
    }
}
