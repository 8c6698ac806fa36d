/*
 * STAND-IN for the vendor's native TTS engine library "ttsacattsandroidextendedoem" behind
 * AcattsandroidService's native methods, which can't be had here. A Robolectric shadow (registered
 * in robolectric.properties), which also makes the service's System.loadLibrary a no-op. It knows
 * the voices of the .inf files in the folders given to nInit (read as VoiceList reads them: lang
 * and speaker), answers and loads languages from them with the TextToSpeech LANG_* codes, keeps
 * rate and pitch, and for nSpeak delivers 22050 Hz 16-bit mono PCM (a plain tone whose length
 * follows the text and the rate, standing for the synthesizer) through the service's own
 * samplesCallback, then the end event (type 1) through its eventsCallback. It extends Robolectric's
 * ShadowService, so that the base service's own lifecycle (onDestroy) still runs.
 */
package com.garmedor.stubs;

import android.speech.tts.SynthesisCallback;
import android.speech.tts.TextToSpeech;

import com.garmedor.ttsoem.AcattsandroidService;
import com.garmedor.ttsoem.VoiceList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(AcattsandroidService.class)
public class ShadowAcattsandroidService extends ShadowService {

    @RealObject
    private AcattsandroidService service;

    /** Each voice as {language, country, speaker}, e.g. {"eng", "USA", "Alice"}. */
    private final List<String[]> voices = new ArrayList<>();
    private String[] loaded = {"", "", ""};
    private float rate = 100;
    private float pitch = 100;
    private volatile boolean stopped;

    @Implementation
    protected int nInit(String[] paths) {
        voices.clear();
        VoiceList list = new VoiceList();
        for (String path : paths) {
            try {
                list.searchVoices(new File(path));
            } catch (IOException e) {
                return -1;
            }
        }
        for (String name : list.available) {
            voices.add(name.split("-", 3));
        }
        return 0;
    }

    /** The voice that matches best, with its LANG_* code; null when no language matches. */
    private String[] closest(String lang, String country, String variant) {
        String[] best = null;
        int bestLevel = TextToSpeech.LANG_NOT_SUPPORTED;
        for (String[] voice : voices) {
            int level = !voice[0].equalsIgnoreCase(lang) ? TextToSpeech.LANG_NOT_SUPPORTED
                    : !voice[1].equalsIgnoreCase(country) ? TextToSpeech.LANG_AVAILABLE
                    : !voice[2].equalsIgnoreCase(variant) ? TextToSpeech.LANG_COUNTRY_AVAILABLE
                    : TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
            if (level > bestLevel) {
                best = voice;
                bestLevel = level;
            }
        }
        return best == null ? null : new String[] {best[0], best[1], best[2], String.valueOf(bestLevel)};
    }

    @Implementation
    protected int nIsLanguageAvailable(String lang, String country, String variant) {
        String[] voice = closest(lang, country, variant);
        return voice == null ? TextToSpeech.LANG_NOT_SUPPORTED : Integer.parseInt(voice[3]);
    }

    @Implementation
    protected int nloadLanguage(String lang, String country, String variant) {
        String[] voice = closest(lang, country, variant);
        if (voice == null) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }
        loaded = new String[] {voice[0], voice[1], voice[2]};
        return Integer.parseInt(voice[3]);
    }

    @Implementation
    protected String[] nGetLanguage() {
        return loaded;
    }

    @Implementation
    protected String nGetClosestVoice(String lang, String country, String variant) {
        String[] voice = closest(lang, country, variant);
        return voice == null ? "" : voice[0] + "-" + voice[1] + "-" + voice[2];
    }

    /** "rate" and "pitch" in the framework's units, 100 being normal; a value not above 0 counts as 100. */
    @Implementation
    protected int nSetProperty(String property, String value) {
        float number = Float.parseFloat(value);
        if (property.equals("rate")) {
            rate = number > 0 ? number : 100;
        } else if (property.equals("pitch")) {
            pitch = number > 0 ? number : 100;
        } else {
            return -1;
        }
        return 0;
    }

    /** 60 ms of a tone a character at rate 100, higher with the pitch, in chunks of 4096 bytes. */
    @Implementation
    protected int nSpeak(String text, SynthesisCallback callback) {
        stopped = false;
        int samples = (int) (text.length() * 1323 * 100 / rate);
        double step = 2 * Math.PI * 220 * pitch / 100 / 22050;
        byte[] chunk = new byte[4096];
        int filled = 0;
        for (int i = 0; i < samples && !stopped; i++) {
            short sample = (short) (8000 * Math.sin(step * i));
            chunk[filled++] = (byte) sample;
            chunk[filled++] = (byte) (sample >> 8);
            if (filled == chunk.length || i == samples - 1) {
                ReflectionHelpers.callInstanceMethod(service, "samplesCallback",
                        ClassParameter.from(byte[].class, chunk.clone()), ClassParameter.from(long.class, (long) filled));
                filled = 0;
            }
        }
        ReflectionHelpers.callInstanceMethod(service, "eventsCallback", ClassParameter.from(long.class, 1L),
                ClassParameter.from(long.class, 0L), ClassParameter.from(long.class, 0L), ClassParameter.from(long.class, 0L));
        return 0;
    }

    @Implementation
    protected int nStop() {
        stopped = true;
        return 0;
    }

    @Implementation
    protected int nShutdown() {
        voices.clear();
        loaded = new String[] {"", "", ""};
        return 0;
    }
}
