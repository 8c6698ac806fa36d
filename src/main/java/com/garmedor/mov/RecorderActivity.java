/*
 * Shows the web-based recorder page in a WebView and passes the saved user and password as
 * URL-encoded query parameters. The page loads only once the app holds RECORD_AUDIO: onCreate
 * loads it directly when the permission is already granted, and otherwise asks for it and lets
 * onRequestPermissionsResult load it on approval. Capture requests from the page are granted
 * through the WebChromeClient while that app permission is held.
 */
package com.garmedor.mov;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RecorderActivity extends AppCompatActivity {
    private static final String TAG = "garmedor-mov-recorder";
    /**
     * Request code shared by both microphone requests, so onRequestPermissionsResult can recognise
     * their results.
     */
    private static final int REQUEST_MICROPHONE = 1;
    Context m_context;
    private WebView m_webView;
    String m_url;

    /**
     * Holds only RECORD_AUDIO; arePermissionsEnabled and requestMultiplePermissions walk this
     * list.
     */
    public static String[] permissions_list = {android.Manifest.permission.RECORD_AUDIO};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        m_context = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        m_url = "https://recorder.example/OnlineRecorder/index.html?cst=false";
        // Uri.encode keeps the credentials from breaking the query string: a password a&b becomes
        // a%26b. Missing preferences give empty values.
        m_url += "&username=" + Uri.encode(prefs.getString("user", "")) + "&password=" + Uri.encode(prefs.getString("password", ""));

        m_webView = findViewById(R.id.webView);
        m_webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page start audio without a tap from the user.
        m_webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.setWebViewClient(new WebViewClient());
        WebView.setWebContentsDebuggingEnabled(true);

        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Grant permission to record audio
                        if (ContextCompat.checkSelfPermission(RecorderActivity.this,
                                android.Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED) {
                            // Grants every resource the page asked for, not just audio.
                            request.grant(request.getResources());
                        } else {
                            // Request permission
                            ActivityCompat.requestPermissions(RecorderActivity.this,
                                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                                    REQUEST_MICROPHONE);
                        }
                    }
                });
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to logcat under the tag MyApplication; returning true
                // marks the message as handled.
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });


        // Delays the first page load until the permission is held, so the page's first capture
        // attempt can be granted.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO},
                    REQUEST_MICROPHONE);
        } else {
            load_url();
        }
    }



    /**
     * Loads m_url, which onCreate must have built first, then sets zoom and local file and content
     * access on the same settings object.
     */
    public void load_url() {
        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        m_webView.loadUrl(m_url);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_MICROPHONE) {
            // An empty grantResults array, as when the prompt is interrupted, counts as denied,
            // and the page is then never loaded.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load_url();
            } else {
                // Permission denied, handle the rejection
                Toast.makeText(this, "Microphone permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Returns false at the first permission in permissions_list that is not held, and true only if
     * all are held.
     */
    public boolean arePermissionsEnabled() {
        for (String permission : permissions_list) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for the permissions not yet held, under request code 101. Because
     * onRequestPermissionsResult only reacts to REQUEST_MICROPHONE, a grant under this code does
     * not load the page.
     */
    private void requestMultiplePermissions() {
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions_list) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]), 101);
    }
}
