/*
 * Tests the screen that manages the category sets of the selected voice's language: the top level
 * lists categories, and opening one through the "category" extra lists its sentences. Edits go
 * straight to the stored set, read back with Storage.readJson. A damaged set falls back to the
 * defaults, and export and import move the sets as a zip of language JSON files through document
 * pickers.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Job 8: category sets edited, exported and imported. */
@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {

    Application app;

    @Before
    public void installVoice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String voice = Voices.install(app, "alice", "USEnglish", "en-US");
        // Selecting the voice and mapping it to en_us makes the screen work on the en_us set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(voice, "en_us").putString("voice", voice).apply();
    }

    private static ManageActivity open(String category) {
        // An empty category string opens the category level.
        return Robolectric.buildActivity(ManageActivity.class, new Intent().putExtra("category", category)).setup().get();
    }

    private static List<String> shown(ManageActivity manage) {
        RecyclerView list = manage.findViewById(R.id.itemList);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            items.add(((EditRecyclerViewAdapter) list.getAdapter()).getItem(i));
        }
        return items;
    }

    private List<String> storedCategories() {
        List<String> categories = new ArrayList<>();
        for (Items items : Storage.readJson(app, "en_us")) {
            categories.add(items.category);
        }
        return categories;
    }

    private static void tap(ManageActivity manage, int row, int button) {
        Flow.row(manage.findViewById(R.id.itemList), row).findViewById(button).performClick();
    }

    @Test
    public void categoriesAndSentencesAreEditedInTheStoredSet() throws Exception {
        ManageActivity manage = open("");
        assertEquals(List.of("Greetings", "Needs", "Answers"), shown(manage));

        manage.findViewById(R.id.addButton).performClick();
        Flow.answer("Food", DialogInterface.BUTTON_POSITIVE);
        manage.findViewById(R.id.addButton).performClick();
        Flow.answer("", DialogInterface.BUTTON_POSITIVE);
        // Trace: after Food is added the rows are Greetings, Needs, Answers, Food, and the empty
        // name adds nothing; row 1, Needs, becomes Wants, row 2, Answers, is deleted, and moving
        // row 0 below row 1 gives Wants, Greetings, Food.
        tap(manage, 1, R.id.renameButton);
        Flow.answer("Wants", DialogInterface.BUTTON_POSITIVE);
        tap(manage, 2, R.id.deleteButton);
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        RecyclerView list = manage.findViewById(R.id.itemList);
        // Calling the helper's onMove with the two row holders reorders the adapter as a drag
        // would.
        new SwipeAndDragHelper((EditRecyclerViewAdapter) list.getAdapter())
                .onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(List.of("Wants", "Greetings", "Food"), shown(manage));
        // The stored order matches the shown order after each change, with no separate save step.
        assertEquals(List.of("Wants", "Greetings", "Food"), storedCategories());

        // Row 1 is now Greetings, and its edit button opens the sentence level for it.
        tap(manage, 1, R.id.editButton);
        ManageActivity greetings = Flow.follow(manage, ManageActivity.class);
        assertEquals(List.of("Hello", "Good morning", "Goodbye", "Thank you"), shown(greetings));
        greetings.findViewById(R.id.addButton).performClick();
        Flow.answer("Hi", DialogInterface.BUTTON_POSITIVE);
        // Trace: Hi is appended after Thank you, Hello at row 0 is deleted, and Good morning, now
        // row 0, becomes Morning; index 1 of the stored set is Greetings.
        tap(greetings, 0, R.id.deleteButton);
        Flow.answer(null, DialogInterface.BUTTON_POSITIVE);
        tap(greetings, 0, R.id.renameButton);
        Flow.answer("Morning", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Morning", "Goodbye", "Thank you", "Hi"), Arrays.asList(Storage.readJson(app, "en_us")[1].sentences));
    }

    @Test
    public void aStoredSetThatCannotBeReadGivesWayToTheDefaults() throws Exception {
        // A truncated JSON file in the internal files directory is ignored and the defaults are
        // shown instead.
        Files.writeString(new File(app.getFilesDir(), "en_us.json").toPath(), "[{\"category\":\"Fo");
        assertEquals(List.of("Greetings", "Needs", "Answers"), shown(open("")));
    }

    @Test
    public void exportWritesTheSetsAndImportRestoresThem() throws Exception {
        ManageActivity manage = open("");
        manage.findViewById(R.id.exportButton).performClick();
        Intent picker = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        Uri document = Uri.parse("content://documents/export.zip");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        // The content resolver is given a byte stream for the chosen URI, so the exported zip can
        // be read back.
        shadowOf(app.getContentResolver()).registerOutputStream(document, exported);
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("File saved successfully!", ShadowToast.getTextOfLatestToast());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(exported.toByteArray()));
        ZipEntry entry = zip.getNextEntry();
        assertNotNull(entry);
        // Only the first entry is checked: en_us.json, named after the language code.
        assertEquals("en_us.json", entry.getName());

        ByteArrayOutputStream imported = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(imported)) {
            out.putNextEntry(new ZipEntry("en_us.json"));
            // The imported zip holds a single en_us.json with one category; after import the
            // screen restarts and lists just that category.
            out.write("[{\"category\":\"Imported\",\"sentences\":[\"One\"]}]".getBytes(StandardCharsets.UTF_8));
        }
        Uri source = Uri.parse("content://documents/import.zip");
        shadowOf(app.getContentResolver()).registerInputStream(source, new ByteArrayInputStream(imported.toByteArray()));
        manage.findViewById(R.id.importButton).performClick();
        picker = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(source));
        assertEquals(List.of("Imported"), shown(Flow.follow(manage, ManageActivity.class)));
    }
}
