package com.garmedor.mov;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.garmedor.stubs.MovServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        server.addAccount("ann", "secret", "1|en_us|English;2|fr_fr|French");
        server.addPreset("1", "short", "Hello there");
        Flow.login("ann", "secret");
        screen = Robolectric.buildActivity(CustomSentencesActivity.class).setup().get();
        Flow.settle();
    }

    @After
    public void stopServer() {
        Flow.stop(server);
    }

    private List<String> shown() {
        RecyclerView list = screen.findViewById(R.id.itemList);
        List<String> sentences = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            sentences.add(((CustomSentenceRecyclerViewAdapter) list.getAdapter()).getItem(i));
        }
        return sentences;
    }

    @Test
    public void addRenameAndDeleteSentences() throws Exception {
        screen.findViewById(R.id.addSentenceButton).performClick();
        Flow.answer("I'd like a coffee", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("I'd like a coffee"), shown());

        Flow.row(screen.findViewById(R.id.itemList), 0).findViewById(R.id.renameButton).performClick();
        Flow.answer("A tea, please", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("A tea, please"), shown());

        Flow.row(screen.findViewById(R.id.itemList), 0).findViewById(R.id.deleteButton).performClick();
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), shown());
    }

    @Test
    public void presetsAreAddedAndRemoved() throws Exception {
        Button presets = screen.findViewById(R.id.aacSentencesButton);
        assertEquals("Add pre-set sentences", presets.getText().toString());
        presets.performClick();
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
        assertEquals(View.GONE, screen.findViewById(R.id.aacSentencesButton).getVisibility());
    }
}
