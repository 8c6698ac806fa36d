/*
 * Checks where the start screen sends the user. With no installed voice it goes to the menu. With
 * one installed voice it goes to the board, which then shows three categories with "Greetings"
 * first. Internet and network-state permissions are granted before each test.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    Application app;

    @Before
    public void installApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private Intent launch() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Back from the next screen leaves the app
        assertTrue(activity.isFinishing());
        // This consumes the intent the start screen fired, so each built start activity is read
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutVoiceGoesToMenu() {
        assertEquals(MenuActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withVoiceGoesToBoardWithDefaultCategories() throws Exception {
        // The voice is installed before launch because the route is decided while the start screen
        // is set up.
        Voices.install(app, "alice", "USEnglish", "en-US");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The board is started with the very intent the start screen produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView categories = main.findViewById(R.id.categoryList);
        assertEquals(3, categories.getAdapter().getItemCount());
        // The first row's button carries the category name.
        Button first = categories.getChildAt(0).findViewById(R.id.idButton);
        assertEquals("Greetings", first.getText().toString());
    }
}
