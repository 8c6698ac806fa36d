/*
 * Drives the settings screen with two installed voices, the second of them stored as the choice.
 * It checks that the speed and shaping sliders write their values to the default preferences, and
 * that the reset button puts both values and the slider back to 100. It checks that the chosen
 * voice heads the voice list, that a new choice is the voice a board activity built afterwards
 * speaks with, and that the menu and manage controls start their screens. The setup, the screen
 * and that later board activity all share the same default preferences.
 */
package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Job 7: speed, pitch and the chosen voice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    SharedPreferences prefs;
    SettingsActivity settings;

    @Before
    public void installVoicesAndOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (String speaker : new String[] {"alice", "bob"}) {
            prefs.edit().putString(Voices.install(app, speaker, "USEnglish", "en-US"), "en_us").apply();
        }
        // The second installed voice is chosen before the screen opens, so the list must show it
        // first rather than in install order.
        prefs.edit().putString("voice", "bob_22k_ns.bvcu").apply();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Taps the slider at a fraction of its track. Pressing and releasing at the same x sets the
     * value there.
     */
    private static void drag(Slider slider, float fraction) {
        // The slider is given a 1000-pixel width so that touch positions can be mapped onto its
        // track.
        slider.layout(0, 0, 1000, 100);
        long now = SystemClock.uptimeMillis();
        // x is the track start plus the fraction of the track width between the side paddings.
        // With padding p, fraction 0 gives x = p and fraction 1 gives x = 1000 - p, the two ends
        // of the track.
        float x = slider.getTrackSidePadding() + fraction * (1000 - 2 * slider.getTrackSidePadding());
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 50, 0));
    }

    @Test
    public void slidersAndResetKeepSpeedAndShaping() {
        Slider speed = settings.findViewById(R.id.speedSlider);
        drag(speed, 1f);
        // A full drag must store exactly the slider's maximum as "speed", since the delta is 0.
        assertEquals(speed.getValueTo(), prefs.getFloat("speed", 0), 0);
        drag((Slider) settings.findViewById(R.id.shapingSlider), 0f);
        // Because the default here is 100, a missing key also fails this check. The drag must
        // therefore have stored a shaping value other than 100.
        assertNotEquals(100, prefs.getFloat("shaping", 100), 0);

        settings.findViewById(R.id.resetSettingsButton).performClick();
        assertEquals(100, prefs.getFloat("speed", 0), 0);
        assertEquals(100, prefs.getFloat("shaping", 0), 0);
        // Reset must move the slider itself, not only the stored value.
        assertEquals(100, speed.getValue(), 0);
    }

    @Test
    public void chosenVoiceComesFirstAndIsLoadedByTheBoard() throws Exception {
        RecyclerView voices = settings.findViewById(R.id.itemList);
        assertEquals(List.of("bob_22k_ns.bvcu", "alice_22k_ns.bvcu"), MainActivityTest.items(voices));

        // Clicking the row at position 1 chooses that voice, which must then be stored and moved
        // to the top.
        Flow.row(voices, 1).performClick();
        assertEquals("alice_22k_ns.bvcu", prefs.getString("voice", ""));
        assertEquals(List.of("alice_22k_ns.bvcu", "bob_22k_ns.bvcu"), MainActivityTest.items(voices));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.playButton).performClick();
        List<ShadowLog.LogItem> spoken = ShadowLog.getLogsForTag("acattsandroid");
        assertTrue(spoken.get(spoken.size() - 1).msg.contains("voice alice_22k_ns.bvcu"));

        // a drag chooses the dragged voice
        new SwipeAndDragHelper((MainRecyclerViewAdapter) voices.getAdapter())
                .onMove(voices, voices.findViewHolderForAdapterPosition(1), voices.findViewHolderForAdapterPosition(0));
        // Before the move, the list is the newly chosen voice followed by the other one. Moving
        // position 1 onto position 0 brings the other voice to the top, and it becomes the stored
        // choice.
        assertEquals("bob_22k_ns.bvcu", prefs.getString("voice", ""));
    }

    @Test
    public void menuAndManageButtonsOpenThoseScreens() {
        settings.findViewById(R.id.menuButton).performClick();
        Flow.follow(settings, MenuActivity.class);
        settings.findViewById(R.id.manageTextView).performClick();
        Flow.follow(settings, ManageActivity.class);
    }
}
