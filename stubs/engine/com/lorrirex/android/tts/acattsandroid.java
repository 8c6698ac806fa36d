/*
 * STAND-IN for the vendor's speech-engine SDK class and its native library "acattsandroid", which
 * can't be had here. It has only the members the app calls. It finds voices on disk (a folder
 * holding a voice file *.bvcu or *.qvcu and the voice's .inf property file), reads each voice's
 * locale (ISOCode) and encoding (codepage) from that .inf, loads a voice by name, keeps speed and
 * pitch, and "speaks" by logging the text with voice, speed and pitch, since there is no audio
 * device here. It has no licence logic: it neither reads nor makes .lic files.
 */
package com.lorrirex.android.tts;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class acattsandroid {

    private static final String TAG = "acattsandroid";

    /** Voice file name to voice file, from the last search. */
    private final Map<String, File> voices = new LinkedHashMap<>();
    private String loadedVoice = "";
    private float speechRate = 100;
    private float pitch = 100;

    public acattsandroid(Context context, Object eventsListener, Object samplesListener) {
    }

    /** Paths of the voice files found in the folders, empty when there is none. */
    public String[] getVoicesList(String[] folders) {
        search(folders);
        String[] paths = new String[voices.size()];
        int i = 0;
        for (File file : voices.values()) {
            paths[i++] = file.getAbsolutePath();
        }
        return paths;
    }

    /** Names of the voice files found in the folders, e.g. "alice_22k_ns.bvcu". */
    public String[] getVoicesListByName(String[] folders) {
        search(folders);
        return voices.keySet().toArray(new String[0]);
    }

    /** "locale" and "encoding" of a found voice, from its .inf; empty for an unknown voice. */
    public Map<String, String> getVoiceInfo(String voiceName) {
        Map<String, String> info = new HashMap<>();
        File voice = voices.get(voiceName);
        if (voice == null) {
            return info;
        }
        Map<String, String> properties = readInf(voice.getParentFile());
        info.put("locale", properties.getOrDefault("isocode", ""));
        info.put("encoding", properties.getOrDefault("codepage", ""));
        return info;
    }

    /** 0 when the voice is among those found, -1 when it is not there. */
    public int loadByName(String voiceName, String options) {
        if (!voices.containsKey(voiceName)) {
            Log.e(TAG, "voice not found: " + voiceName);
            return -1;
        }
        loadedVoice = voiceName;
        return 0;
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
    }

    public void setPitch(float value) {
        pitch = value;
    }

    public void speak(String text) {
        Log.i(TAG, "speak [voice " + loadedVoice + ", speed " + speechRate + ", pitch " + pitch + "]: " + text);
    }

    private void search(String[] folders) {
        voices.clear();
        for (String folder : folders) {
            search(new File(folder));
        }
    }

    private void search(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                search(file);
            } else if ((name.endsWith(".bvcu") || name.endsWith(".qvcu")) && !readInf(folder).isEmpty()) {
                voices.put(name, file);
            }
        }
    }

    /** The "key = value" lines of the folder's .inf file, keys lower-cased, quotes dropped. */
    private static Map<String, String> readInf(File folder) {
        Map<String, String> properties = new HashMap<>();
        File[] infs = folder.listFiles((dir, name) -> name.endsWith(".inf"));
        if (infs == null || infs.length == 0) {
            return properties;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(infs[0]))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (equals > 0) {
                    properties.put(line.substring(0, equals).trim().toLowerCase(),
                            line.substring(equals + 1).trim().replace("\"", ""));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + infs[0] + ": " + e);
        }
        return properties;
    }
}
