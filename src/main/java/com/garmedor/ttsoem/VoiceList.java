/*
 * Collects voice identifiers by walking a directory tree depth-first and reading each voice
 * description file it meets. From each file it takes the lang and speaker entries and combines
 * them into an id of the form lang-Speaker, which is appended to available.
 */
package com.garmedor.ttsoem;

import com.garmedor.voiceinfo.VoiceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VoiceList {
    private static final String TAG = "acattsandroid-extended-list-voices";

    public ArrayList<String> available = new ArrayList<String>();
    public ArrayList<String> unavailable = new ArrayList<String>();

    public void searchVoices (File directory) throws IOException {

        // These are locals of each call, so every file is read with both values unset and values
        // never carry over between files.
        String speaker = null;
        String lang = null;

        if (directory.exists( )) {
            if (directory.isDirectory( )) {
                // recursive search in directory
                String[] children = directory.list( );
                // File.list() returns null when the folder cannot be read, in which case that
                // folder is skipped.
                if (children != null)
                    for (String child : children)
                        if (! child.startsWith( ".")) // ignore hidden files and folders
                            searchVoices(new File(directory, child));
            } else if (directory.getAbsolutePath().contains(".inf")){
                // found .inf file
                for (String line : Utility.readLines(directory.getAbsolutePath())) {
                    // Only lines with spaces around the equals sign split, so "lang = en" gives
                    // two parts while "lang=en" gives one and is ignored.
                    final String[] lineparts = line.split(" = ");
                    if (lineparts.length > 1) {
                        // The last matching lang or speaker line in a file wins.
                        if (lineparts[0].equalsIgnoreCase("lang"))
                            lang = VoiceInfo.voiceLangCode(lineparts[1]);
                         if (lineparts[0].equalsIgnoreCase("speaker")) {
                            speaker = lineparts[1].replace("-","").replace("_","");
                        }
                    }
                }
                // A file missing either entry adds nothing.
                if ((lang != null) && (speaker != null)) {
                    String s = speaker.replace("\"", "");
                    // Quotes are stripped and the name capitalised, so "RHONA" becomes Rhona.
                    s = s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
                    // This speaker's language is forced regardless of the file, so its id is
                    // eng-GBR-Rhona.
                    if (s.equalsIgnoreCase("rhona")) {
                         lang = "eng-GBR";
                    }
                    String newVoice = lang + "-" + s;
                    available.add(newVoice);
                }
            }
        }
    }

}
