/*
 * Builds the list of installed voices for the text-to-speech engine and returns it to the activity
 * that launched this one. On creation it resets the shared Config.VOICE_INSTALLATION_PATH_LIST to
 * the app's external files folder and copies it into VOICE_PATHS, which enumerate() then walks.
 * Every path feeds one VoiceList, so found voices build up across folders. The result Intent
 * carries availableVoices and unavailableVoices extras with CHECK_VOICE_DATA_PASS, or
 * CHECK_VOICE_DATA_FAIL when no voice is found or a search throws.
 */
package com.garmedor.ttsoem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.garmedor.config.Config;

import java.io.File;
import java.io.IOException;

public class CheckVoiceData extends Activity {
    String[] VOICE_PATHS;
    private static final String TAG = "acattsandroid-extended-checkvoicedata";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is static state in Config, so clearing it stops a repeated launch from adding
        // the same folder again and searching it twice.
        Config.VOICE_INSTALLATION_PATH_LIST.clear();
        // add external folder
        String externalCheckPath = getExternalFilesDir(null).getAbsolutePath()
                + "/";
        Config.VOICE_INSTALLATION_PATH_LIST.add(externalCheckPath);

        // The array is sized only after the list is filled, so here it holds exactly one path.
        VOICE_PATHS = new String[Config.VOICE_INSTALLATION_PATH_LIST.size()];
        Config.VOICE_INSTALLATION_PATH_LIST.toArray(VOICE_PATHS);

        enumerate();
    }

    void enumerate() {
        // Starts at FAIL because it is the code used by every early exit; it is only replaced once
        // voices are known to exist.
        int result = TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
        // a failed search keeps the final result at fail
        int passResult = TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
        Intent returnData;
        VoiceList voiceList = new VoiceList();

        returnData = new Intent();
        // One VoiceList is shared by all paths, so voices from later folders are appended to those
        // already found.
        for (String element : VOICE_PATHS) {
            Config.log(TAG, "checkvoicedata - search voices in " + element);
            File check_directory = new File(element);
            try {
                voiceList.searchVoices(check_directory);
            } catch (IOException e) {
                Config.log(TAG, e.toString());
                setResult(result, returnData);
                finish();
                // Downgrading passResult means that even if other folders yield voices, the final
                // result stays FAIL after any IOException.
                passResult = TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
            }
        }

        Config.log(TAG, "Search Voices done");
        // With no voices, the Intent is returned without the voice extras.
        if (voiceList.available.size() == 0) {
            Config.log(TAG, "No Voices found");
            setResult(result, returnData);
            finish();
            return;
        }
        returnData.putStringArrayListExtra("availableVoices",
                voiceList.available);
        returnData.putStringArrayListExtra("unavailableVoices",
                voiceList.unavailable);
        if (voiceList.available.size() == 0) {
            result = TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
            Config.log(TAG, "No Voices found");
        } else {
            // PASS unless some folder's search threw, in which case passResult already holds FAIL.
            result = passResult;
            Config.log(TAG, voiceList.available.size() + " voices found");
        }
        setResult(result, returnData);
        finish();
    }
}
