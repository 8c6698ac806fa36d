package com.garmedor.mov;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrirex.android.tts.acattsandroid;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen. Once the network permissions are granted, it goes to MainActivity if the engine
 * lists at least one voice, and to MenuActivity otherwise.
 */
public class StartupActivity extends AppCompatActivity {

    // utilisé pour la reconnaissance des messages de debug
    private static final String TAG = "garmedor-mov-startup";

    // Used to load the 'acattsandroid' library on application startup.
    static {
        // The native library must be loaded before any acattsandroid instance is built in onCreate
        // or check_mov_installed.
        System.loadLibrary("acattsandroid");
    }

    // moteur TTS vocal acapelatts
    acattsandroid TTS = null;

    // Permissions request code
    private static final int REQUEST_PERMISSIONS = 20;

    Context m_context;

    // Permissions required by the application
    public static String[] permissions_list = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        m_context = this;

        TTS = new acattsandroid(getApplicationContext(),null,null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, e.g. after the permission request; once the check has started
        // the next screen, this one finishes.
        if (arePermissionsEnabled()) {
            check_mov_installed();
        } else {
            requestMultiplePermissions();
        }
    }

    public boolean arePermissionsEnabled() {
        // Stop at the first permission that is not granted
        for (String permission : permissions_list) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only permissions that are not yet granted are requested. The answer comes back in
     * onRequestPermissionsResult under REQUEST_PERMISSIONS.
     */
    private void requestMultiplePermissions() {
        List<String> remainingPermissions = new ArrayList<>();

        // Process each permission
        for (String permission : permissions_list) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }

        // Request the permissions if necessary
        requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Go on only if all permissions were granted
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            check_mov_installed();
        }
    }

    public void check_mov_installed() {
        TTS = new acattsandroid(getApplicationContext(),null,null);
        System.out.println(m_context.getExternalFilesDir(null).getAbsolutePath());
        String list_voices[]= {m_context.getExternalFilesDir(null).getAbsolutePath()};
        // Voices are searched only in the app's own external files directory, passed as a
        // one-element path array.
        String list[] = TTS.getVoicesList(list_voices);
        Log.e(TAG, ""+list.length);
        // An empty list and a list whose first entry is "" both mean that no voice is installed.
        if(list.length==0 || "".equals(list[0]))
        {
            Intent intent = new Intent(m_context, MenuActivity.class);
            // CLEAR_TOP removes any activities above the target if it is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(m_context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Back from the next screen leaves the app instead of coming back here.
        finish();
    }
}
