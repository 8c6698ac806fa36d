/*
 * Calls the engine service as the text-to-speech framework calls it. The test installs one voice
 * and binds the service with the TTS service action. It then lists voices, checks language and
 * voice names, loads a voice, synthesizes a short text into a recording callback, and finally
 * unbinds and destroys the service. The only voice name expected is built from the voice's
 * three-letter language and country codes and its speaker name with a capital first letter, so an
 * en-US voice gives the form eng-USA-<Speaker>.
 */
package com.garmedor.ttsoem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.garmedor.mov.Voices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Job 14: the engine service, called as the TTS framework calls it. */
@RunWith(RobolectricTestRunner.class)
public class AcattsandroidServiceTest {

    /** What a synthesis delivers, as the framework's callback would receive it. */
    static class Recorder implements SynthesisCallback {
        /**
         * These fields record what start() was given; bytes sums the lengths of all audio chunks
         * delivered.
         */
        int sampleRate, format, channels, bytes;
        boolean started, finished;

        /**
         * This is the largest chunk size offered to the service, but the test never checks that
         * chunks stay within it.
         */
        public int getMaxBufferSize() { return 8192; }
        /**
         * Returning SUCCESS lets the service go on to deliver audio. The rate, format and channel
         * count asserted later are the values captured here.
         */
        public int start(int rate, int audioFormat, int channelCount) {
            sampleRate = rate; format = audioFormat; channels = channelCount; started = true;
            return TextToSpeech.SUCCESS;
        }
        /**
         * Only lengths are counted, not content, so any delivered audio leaves bytes above 0.
         */
        public int audioAvailable(byte[] buffer, int offset, int length) { bytes += length; return TextToSpeech.SUCCESS; }
        public int done() { finished = true; return TextToSpeech.SUCCESS; }
        /**
         * Errors are ignored here, so a failed synthesis shows up only as zero bytes or a missing
         * done().
         */
        public void error() { }
        public void error(int errorCode) { }
        public boolean hasStarted() { return started; }
        public boolean hasFinished() { return finished; }
    }

    /**
     * This holds the test runner's default handler so that it can be restored after each test.
     */
    Thread.UncaughtExceptionHandler testHandler;
    ServiceController<AcattsandroidService> controller;
    AcattsandroidService service;

    @Before
    public void createService() throws Exception {
        // the service's exit-on-exception handler is put back to the test runner's after each test
        testHandler = Thread.getDefaultUncaughtExceptionHandler();
        Voices.install(RuntimeEnvironment.getApplication(), "alice", "USEnglish", "en-US");
        // bound as the framework binds it, by its TTS_SERVICE action
        controller = Robolectric.buildService(AcattsandroidService.class, new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)).create().bind();
        // The controller is kept so the service can be unbound and destroyed at the end, as the
        // framework would do.
        service = controller.get();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(testHandler);
    }

    @Test
    public void listsChecksLoadsSynthesizesAndIsDestroyed() {
        List<String> names = new ArrayList<>();
        for (Voice voice : service.onGetVoices()) {
            names.add(voice.getName());
        }
        assertEquals(List.of("eng-USA-Alice"), names);

        // Language, country and variant together match fully. An empty variant matches only down
        // to the country, and an unknown language is not supported.
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, service.onIsLanguageAvailable("eng", "USA", "Alice"));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, service.onIsLanguageAvailable("eng", "USA", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("fra", "FRA", ""));
        assertEquals(TextToSpeech.SUCCESS, service.onIsValidVoiceName("eng-USA-Alice"));
        assertEquals(TextToSpeech.ERROR, service.onIsValidVoiceName("fra-FRA-Bob"));

        assertEquals(TextToSpeech.SUCCESS, service.onLoadVoice("eng-USA-Alice"));
        assertArrayEquals(new String[] {"eng", "USA", "Alice"}, service.onGetLanguage());
        assertEquals(TextToSpeech.ERROR, service.onLoadVoice("fra-FRA-Bob"));
        assertEquals("eng-USA-Alice", service.onGetDefaultVoiceNameFor("eng", "USA", ""));
        // A language with no voice gives an empty name rather than null.
        assertEquals("", service.onGetDefaultVoiceNameFor("fra", "FRA", ""));

        SynthesisRequest request = new SynthesisRequest("Hello", new Bundle());
        // These setters of SynthesisRequest are not public API, so reflection sets them. 100 is
        // the framework's normal rate and pitch.
        ReflectionHelpers.callInstanceMethod(request, "setSpeechRate", ClassParameter.from(int.class, 100));
        ReflectionHelpers.callInstanceMethod(request, "setPitch", ClassParameter.from(int.class, 100));
        Recorder callback = new Recorder();
        service.onSynthesizeText(request, callback);
        // The service must have started the callback with 22050 Hz, 16-bit PCM and one channel,
        // then given it audio and called done().
        assertEquals(22050, callback.sampleRate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, callback.format);
        assertEquals(1, callback.channels);
        assertTrue(callback.bytes > 0);
        assertTrue(callback.hasFinished());

        // the framework unbinds and destroys the service when its last client leaves
        controller.unbind().destroy();
    }
}
