/*
 * Shows terms of service fetched from the server and records the user's acceptance. onCreate reads
 * the stored userid and token and asks MOVApi.getTOS for the terms. On a TOSVALIDATION status it
 * keeps the returned version, unescapes the HTML message into the WebView and enables Accept; any
 * other status goes straight to MenuActivity. Accept sends that version back through validateTOS
 * and moves to MenuActivity on SUCCESS, otherwise it shows the server's message. The m_tosversion
 * field is the state shared between the fetch callback and the click handler.
 */
package com.garmedor.mov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TOSActivity extends AppCompatActivity {
    private static final String TAG = "garmedor-mov-tos";

    Context m_context;
    private WebView m_webView;
    private Button acceptButton;
    private Button cancelButton;
    /**
     * Set only by the getTOS callback, and read when Accept is pressed.
     */
    String m_tosversion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);

        m_context = this;

        acceptButton = findViewById(R.id.acceptButton);
        cancelButton = findViewById(R.id.cancelButton);
        // Cancel is hidden, so accepting is the only way forward from this page, unless the terms
        // cannot be read. Accept waits for the terms, whose version it sends.
        cancelButton.setVisibility(View.GONE);
        acceptButton.setEnabled(false);

        // Both buttons share one listener type that dispatches on the view id.
        acceptButton.setOnClickListener(new clicker());
        cancelButton.setOnClickListener(new clicker());


        m_webView = findViewById(R.id.webView);
        WebSettings webSettings = m_webView.getSettings();
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setDomStorageEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        m_webView.setWebViewClient(new WebViewClient());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        // A missing key yields an empty string, which is sent to the server as is.
        String userid = sharedPref.getString("userid","");
        String authkey = sharedPref.getString("token","");
        MOVApi api = new MOVApi();
        api.getTOS(userid, authkey, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG,response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when STATUS or any later key is absent, which
                    // lands in the catch below.
                    if(jsonObject.getString("STATUS").equals("TOSVALIDATION"))
                    {
                        String message = jsonObject.getString("MESSAGE"); // get message

                        // The version is stored before Accept is enabled, so a click always has a
                        // version to send.
                        m_tosversion = jsonObject.getString("VERSION");
                        acceptButton.setEnabled(true);
                        // Escaped markup becomes real tags so the WebView renders it:
                        // "&lt;b&gt;Terms&lt;/b&gt;" turns into "<b>Terms</b>".
                        message = convertSpecialCharacters(message);

                        // With an empty base URL, relative links and resources in the message have
                        // no base to resolve against.
                        m_webView.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
                    }
                    else
                    {
                        Intent intent = new Intent(m_context, MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    Toast.makeText(m_context, "Terms could not be loaded", Toast.LENGTH_LONG).show();
                    // Showing Cancel gives the user a way on to MenuActivity when the response
                    // cannot be parsed.
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Each entity is replaced across the whole text in a fixed order, "&amp;" last, so that the text
     * is unescaped once: "&amp;lt;" gives "&lt;".
     */
    public static String convertSpecialCharacters(String text) {
        // LinkedHashMap iterates in insertion order; with a HashMap "&amp;" could be replaced
        // first, and "&amp;lt;" would end up as "<".
        Map<String, String> characterMap = new LinkedHashMap<>();
        characterMap.put("&lt;", "<");
        characterMap.put("&gt;", ">");
        characterMap.put("&quot;", "\"");
        characterMap.put("&apos;", "'");
        characterMap.put("&amp;", "&");

        for (Map.Entry<String, String> entry : characterMap.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }

        return text;
    }

    class clicker implements Button.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.acceptButton : {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                    String userid = sharedPref.getString("userid", "");
                    String authkey = sharedPref.getString("token", "");
                    MOVApi api = new MOVApi();
                    // Sends the version that came with the terms the user has just read.
                    api.validateTOS(userid, authkey, m_tosversion, new MOVApi.ApiCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e(TAG,response);
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.getString("STATUS").equals("SUCCESS"))
                                {
                                    Toast.makeText(m_context, "TOS validated",
                                            Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(m_context, MenuActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                else
                                {
                                    // Any status other than SUCCESS carries a MESSAGE that is
                                    // shown as is; the user stays on this page and can press
                                    // Accept again.
                                    String message = jsonObject.getString("MESSAGE"); // get message
                                    Toast.makeText(m_context, message,
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(m_context, "Terms could not be validated", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
                }
                case R.id.cancelButton : {
                    // Cancel leaves without validating, going to the same MenuActivity as a
                    // successful acceptance.
                    Intent intent = new Intent(m_context, MenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
            }
        }
    }
}
