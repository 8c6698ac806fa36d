/*
 * Starts the engine's check-data, sample-text, install-data and settings activities with the
 * framework's intents, then reads back the result code and result intent each one sets. Check-data
 * fails with no voice and passes, listing the voice name, once a voice is installed. Sample text
 * is looked up for three-letter and two-letter codes, with a digit string as the fallback.
 * Install-data must leave an entry in a log file under the external files folder.
 */
package com.garmedor.ttsoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.garmedor.mov.Voices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 15 to 17: the engine activities, started by the framework's intents. */
@RunWith(RobolectricTestRunner.class)
public class EngineActivitiesTest {

    /**
     * Each call builds a fresh activity through its full setup, so the result reflects the voice
     * files on disk at that moment. That is why check-data is started both before and after the
     * install.
     */
    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void checkVoiceDataPassesOnlyWithVoices() throws Exception {
        Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, shadowOf(start(CheckVoiceData.class, check)).getResultCode());

        Voices.install(RuntimeEnvironment.getApplication(), "alice", "USEnglish", "en-US");
        CheckVoiceData activity = start(CheckVoiceData.class, check);
        assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, shadowOf(activity).getResultCode());
        assertEquals(List.of("eng-USA-Alice"), shadowOf(activity).getResultIntent().getStringArrayListExtra("availableVoices"));
        assertTrue(activity.isFinishing());
    }

    private static String sampleText(String language, String country) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT)
                .putExtra("language", language).putExtra("country", country).putExtra("variant", "");
        GetSampleText activity = start(GetSampleText.class, intent);
        // The result code is LANG_AVAILABLE even for an unknown language, which still gets the
        // fallback text.
        assertEquals(TextToSpeech.LANG_AVAILABLE, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("sampleText");
    }

    @Test
    public void sampleTextForThreeAndTwoLetterLanguages() {
        assertTrue(sampleText("fra", "FRA").startsWith("Bonjour. Je suis la nouvelle voix de synthèse en français du"));
        // The two-letter "en" with country "GB" selects the British text, so codes of either
        // length are matched.
        assertTrue(sampleText("en", "GB").startsWith("Hello, I am the British English"));
        // The unknown pair "xx"/"YY" falls back to the digits one to six.
        assertEquals("1 2 3 4 5 6", sampleText("xx", "YY"));
    }

    @Test
    public void installDataLogsAndSettingsClose() throws Exception {
        start(DownloadVoiceData.class, new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logfile.txt");
        // The log file is named logfile.txt in the root of the external files folder.
        assertTrue(Files.readString(log.toPath()).contains("DownloadVoiceData: DownloadVoiceData"));
        // The settings activity finishes as soon as it has been set up.
        assertTrue(start(EngineSettings.class, new Intent()).isFinishing());
    }
}
