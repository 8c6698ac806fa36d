package com.garmedor.mov;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test helper: installs a voice folder in the voice-engine stand-in's form. */
public class Voices {

    /** Makes <external files>/<speaker>/ with <speaker>_22k_ns.bvcu and <speaker>.inf; returns the voice file name. */
    public static String install(Context context, String speaker, String lang, String isoCode) throws IOException {
        File folder = new File(context.getExternalFilesDir(null), speaker);
        folder.mkdirs();
        String voice = speaker + "_22k_ns.bvcu";
        Files.write(new File(folder, voice).toPath(), new byte[] {1, 2, 3});
        String inf = "lang = \"" + lang + "\"\nspeaker = \"" + speaker + "\"\nISOCode = \"" + isoCode + "\"\ncodepage = \"1252\"\n";
        Files.write(new File(folder, speaker + ".inf").toPath(), inf.getBytes(StandardCharsets.ISO_8859_1));
        return voice;
    }
}
