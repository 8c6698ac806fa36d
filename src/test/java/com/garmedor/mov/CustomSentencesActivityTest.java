/*
 * Tests the screen that edits the user's own sentences, kept on the MovServer, and toggles the
 * server's pre-set sentences, one language at a time. Each test logs ann in with three languages,
 * where English has a short and a long pre-set, French only a short one and German none, then
 * opens the screen and settles it. shown() reads the list back through its adapter.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmedor.stubs.MovServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 9: the user's server-kept sentences and the server's pre-sets, per language. */
@RunWith(RobolectricTestRunner.class)
public class CustomSentencesActivityTest {

    MovServer server;
    CustomSentencesActivity screen;

    @Before
    public void loginAndOpen() throws Exception {
        server = Flow.server();
        // The ids 1, 2 and 3 are the first field of each language entry, and the pre-sets below
        // are keyed by those ids.
        server.addAccount("ann", "secret", "1|en_us|English;2|fr_fr|French;3|de_de|German");
        server.addPreset("1", "short", "Hello there");
        server.addPreset("1", "long", "Good morning to you all");
        server.addPreset("2", "short", "Bonjour");
        Flow.login("ann", "secret");
        screen = Robolectric.buildActivity(CustomSentencesActivity.class).setup().get();
        Flow.settle();
    }

    @After
    public void stopServer() {
        Flow.stop(server);
    }

    /**
     * Returns an empty list while the list has no adapter yet, so an empty language compares equal
     * to List.of().
     */
    private List<String> shown() {
        RecyclerView list = screen.findViewById(R.id.itemList);
        List<String> sentences = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            sentences.add(((CustomSentenceRecyclerViewAdapter) list.getAdapter()).getItem(i));
        }
        return sentences;
    }

    @Test
    public void addRenameAndDeleteSentencesNotYetRecorded() throws Exception {
        screen.findViewById(R.id.addSentenceButton).performClick();
        Flow.answer("Thank you", DialogInterface.BUTTON_POSITIVE);
        // Marking "Thank you" as recorded after it was added locks it: its row loses rename and
        // delete, while the later sentence keeps them.
        server.setRecorded("ann", "Thank you");
        screen.findViewById(R.id.addSentenceButton).performClick();
        Flow.answer("I'd like a coffee", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Thank you", "I'd like a coffee"), shown());
        // a recorded sentence can be neither renamed nor deleted
        RecyclerView list = screen.findViewById(R.id.itemList);
        // Flow.row lays the list out first, since rows have no child views before a layout pass.
        assertEquals(View.GONE, Flow.row(list, 0).findViewById(R.id.renameButton).getVisibility());
        assertEquals(View.GONE, Flow.row(list, 0).findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.VISIBLE, Flow.row(list, 1).findViewById(R.id.deleteButton).getVisibility());

        // Renaming replaces the text in place, so the sentence keeps position 1.
        Flow.row(list, 1).findViewById(R.id.renameButton).performClick();
        Flow.answer("A tea, please", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Thank you", "A tea, please"), shown());

        Flow.row(screen.findViewById(R.id.itemList), 1).findViewById(R.id.deleteButton).performClick();
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Thank you"), shown());
    }

    @Test
    public void presetsAreAddedAndRemoved() throws Exception {
        Button presets = screen.findViewById(R.id.aacSentencesButton);
        assertEquals("Add pre-set sentences", presets.getText().toString());
        presets.performClick();
        // Confirming adds only the short pre-set, "Hello there", and the button label flips to the
        // remove action; confirming again takes the pre-sets away and flips the label back.
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Hello there"), shown());
        assertEquals("Remove pre-set sentences", presets.getText().toString());

        presets.performClick();
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), shown());
        assertEquals("Add pre-set sentences", presets.getText().toString());
    }

    @Test
    public void eachLanguageListsItsOwnSentencesAndPresets() throws Exception {
        screen.findViewById(R.id.addSentenceButton).performClick();
        Flow.answer("Hello", DialogInterface.BUTTON_POSITIVE);
        ((Spinner) screen.findViewById(R.id.language_spinner)).setSelection(1);
        Flow.settle();
        assertEquals(List.of(), shown());

        // French has only a short pre-set: the long one of English is no longer offered
        screen.findViewById(R.id.aacSentencesButton).performClick();
        assertEquals("Cancel", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Bonjour"), shown());

        // German has no pre-set at all
        ((Spinner) screen.findViewById(R.id.language_spinner)).setSelection(2);
        Flow.settle();
        // With no pre-set for German the pre-set button is hidden, not just disabled.
        assertEquals(View.GONE, screen.findViewById(R.id.aacSentencesButton).getVisibility());
    }
}
