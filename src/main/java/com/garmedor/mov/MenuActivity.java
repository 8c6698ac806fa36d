/*
 * Shows the app's main menu, keeping it hidden behind a progress dialog until the account state is
 * known. Each time the screen resumes, check_mov_avs reads the saved user and password and logs in
 * through MOVApi. On a successful login it asks AVSApi whether any voice is recorded, then asks
 * the TTS object whether a voice is installed in the external files folder. The answers go into
 * three boolean fields, which show_hide_menus turns into the visible and enabled buttons. The
 * clicker listener sends each button to another activity, to the support mail built by sendmail,
 * or to a logout that clears preferences and deletes the downloaded files.
 */
package com.garmedor.mov;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.garmedor.config.Config;
import com.garmedor.voiceinfo.VoiceInfo;
import com.lorrirex.android.tts.acattsandroid;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************
 *
 * The MenuActivity displays the available options.
 * 
 * Depending on user state, different options are displayed or not.
 * 
 ***************************************************************/

public class MenuActivity extends AppCompatActivity {

    /**
     * Log tag passed to Config.log and Log.e for every message from this screen.
     */
    private static final String TAG = "garmedor-mov-menu";
    private TextView startText, loginDownloadText, recordText, manageText, supportText, logoutText;
    private Button startButton, loginDownloadButton, recordButton, manageButton, supportButton, logoutButton;
    Context m_context;
    /**
     * Created on the first check and reused on later resumes; here it is only used to list the
     * voices installed under the external files folder.
     */
    acattsandroid TTS = null;
    /**
     * State flags set by the asynchronous checks and read by show_hide_menus and the click
     * listener. Nothing in this class resets mov_voice_recorded or mov_voice_installed to false,
     * so once set they hold until the activity is recreated, as logout does.
     */
    boolean mov_account_valid = false;
    boolean mov_voice_recorded = false;
    boolean mov_voice_installed = false;
    /**
     * Shown in onCreate and dismissed only at the end of show_hide_menus.
     */
    ProgressDialog waitDialog;
    /**
     * Reused by each button branch of clicker for the activity it starts.
     */
    Intent intent;
    LinearLayout linearLayoutMenu;

    static {
        // Loads the native library when the class is first loaded, before check_mov_avs can
        // construct the TTS object.
        System.loadLibrary("acattsandroid");
    }

    /**
     * Builds the screen with the menu hidden and a blocking progress dialog on top; the menu only
     * appears when show_hide_menus runs as a result of the check started in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        m_context = this;

        linearLayoutMenu = findViewById(R.id.MenuLayout);
        linearLayoutMenu.setVisibility(View.GONE);

        waitDialog = ProgressDialog.show(this, "", "Connecting. Please wait...", true);

        /* Bind the onClickListener clicker to all buttons */
        startText = findViewById(R.id.startText);
        loginDownloadText = findViewById(R.id.loginDownloadText);
        recordText = findViewById(R.id.recordText);
        manageText = findViewById(R.id.manageText);
        supportText = findViewById(R.id.supportText);
        logoutText = findViewById(R.id.logoutText);
        startButton = findViewById(R.id.startButton);
        loginDownloadButton = findViewById(R.id.loginDownloadButton);
        recordButton = findViewById(R.id.recordButton);
        manageButton = findViewById(R.id.manageButton);
        supportButton = findViewById(R.id.supportButton);
        logoutButton = findViewById(R.id.logoutButton);

        // Each button gets its own clicker instance; they behave the same because onClick
        // dispatches on the clicked view's ID.
        startButton.setOnClickListener(new clicker());
        loginDownloadButton.setOnClickListener(new clicker());
        recordButton.setOnClickListener(new clicker());
        manageButton.setOnClickListener(new clicker());
        supportButton.setOnClickListener(new clicker());
        logoutButton.setOnClickListener(new clicker());
    }

    /**
     * Re-runs the whole account and voice check every time this screen comes back into view, so
     * returning from login, download or recording refreshes the menu.
     */
    @Override
    public void onResume() {
        super.onResume();
        check_mov_avs();
    }


    /**
     * Runs a two-stage asynchronous check: MOVApi.login with the saved credentials, then, on a
     * SUCCESS status, AVSApi.mov_recorded followed by a local voice lookup. The results land in
     * the three flags, and the menu is refreshed from inside the callbacks, so this method returns
     * before any state is known.
     */
    public void check_mov_avs() {
        Config.log(TAG, "Checking MOV / AVS account");

        /* Create TTS object at first */
        if (TTS == null)
            TTS = new acattsandroid(getApplicationContext(), null, null);

        /* Get MOV account */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        // Empty defaults mean a preference that was never saved counts the same as a logged-out
        // user.
        final String user = prefs.getString("user", "");
        final String password = prefs.getString("password", "");

        // With either credential missing, no request is sent and the menu is drawn from the
        // current flags; on a fresh instance all three are false, which gives the Login and
        // Support layout.
        if ("".equals(user) || "".equals(password)) {
            /* Show current state of menu : invalid login */
            show_hide_menus();
            return;
        }

        MOVApi.ApiCallback apiCallback = new MOVApi.ApiCallback() {
            public void onResponse(String response) {
                JSONObject jObject;
                String result;

                try {
                    /* Get the MOV account result */
                    jObject = new JSONObject(response);
                    // STATUS selects one of three branches: TOS, SUCCESS, or anything else, which
                    // is handled as a failed login and must carry a MESSAGE field. A missing field
                    // makes getString throw, which ends in the catch below.
                    result = jObject.getString("STATUS");

                    // USERID, TOKEN and LANGUAGELIST are read before apply, so if any is missing
                    // nothing is saved. This branch opens TOSActivity and does not call
                    // show_hide_menus, so the menu stays hidden and the dialog stays up.
                    if (result.equals("TOS")) {
                        Config.log(TAG, "TOS validation required");
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user", user);
                        editor.putString("password", password);
                        String userid = jObject.getString("USERID");
                        String token = jObject.getString("TOKEN");
                        String languagelist = jObject.getString("LANGUAGELIST");
                        editor.putString("userid", userid);
                        editor.putString("token", token);
                        editor.putString("languagelist", languagelist);
                        editor.apply();
                        // Show TOS activity
                        Intent intent = new Intent(m_context, TOSActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (result.equals("SUCCESS")) {
                        Config.log(TAG, "MOV login success");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user", user);
                        editor.putString("password", password);
                        String userid = jObject.getString("USERID");
                        String token = jObject.getString("TOKEN");
                        String languagelist = jObject.getString("LANGUAGELIST");
                        editor.putString("userid", userid);
                        editor.putString("token", token);
                        editor.putString("languagelist", languagelist);
                        editor.apply();

                        mov_account_valid = true;

                        /* Launch the check of AVS server to see if voice is recorded */
                        AVSApi avsapi = new AVSApi();
                        MOVApi.ApiCallback apicallback = new MOVApi.ApiCallback() {
                            public void onResponse(String response) {
                                /* The AVS server answers an array of JSON */
                                try {
                                    // The AVS answer is a JSON array. A non-empty array means at
                                    // least one recorded voice. An empty array leaves
                                    // mov_voice_recorded as it was, which on a fresh instance
                                    // disables the download button.
                                    JSONArray jArray = new JSONArray(response);

                                    if (jArray.length() > 0) {
                                        /* User has at least one voice recorded */
                                        mov_voice_recorded = true;
                                        System.out.println(m_context.getExternalFilesDir(null).getAbsolutePath());

                                        /* Check if a voice has been downloaded before */
                                        String[] path = new String[1];
                                        // The external files folder is passed to getVoicesList as
                                        // a one-element array; logout deletes this same folder.
                                        path[0] = m_context.getExternalFilesDir(null).getAbsolutePath();
                                        String[] voices = TTS.getVoicesList(path);
                                        Log.e(TAG, "" + voices.length);
                                        // An empty list and a list whose first entry is an empty
                                        // string both count as no voice installed. Only the else
                                        // branch sets mov_voice_installed, and that flag is what
                                        // makes Start visible.
                                        if (voices.length == 0 || "".equals(voices[0])) {
                                            Config.log(TAG, "AVs no voice installed yet");
                                            show_hide_menus();
                                        } else {
                                            Config.log(TAG, "AVS voice already installed");
                                            mov_voice_installed = true;
                                            show_hide_menus();
                                        }
                                    } else {
                                        /* User has no voice recorded */
                                        Config.log(TAG, "AVS no voice found");
                                        show_hide_menus();
                                    }
                                } catch (JSONException e) {
                                    Config.log(TAG, e.toString());
                                    show_hide_menus();
                                }
                            }
                        };
                        // The AVS query uses the user and password read from preferences, not the
                        // token that was just saved.
                        avsapi.mov_recorded(user, password, apicallback);
                    } else {
                        /* Login not valid */
                        /* Show Error message */
                        Config.log(TAG, jObject.getString("MESSAGE"));
                        /* Clean preference and show login activity */
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                        // The stored user and password are blanked, so the next onResume skips the
                        // login request and shows the login layout straight away.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("user", "");
                        editor.putString("password", "");
                        editor.apply();
                        /* Wrong "login" or "password" */
                        mov_account_valid = false;
                        /* Show current state of menu : invalid login */
                        show_hide_menus();
                    }
                } catch (JSONException e) {
                    /* Unreadable answer: treat login as not valid */
                    mov_account_valid = false;
                    // Also reached from any branch where a field read with getString is missing.
                    show_hide_menus();
                }

            }
        };

        MOVApi api = new MOVApi();
        // The menu update happens only inside apiCallback; nothing after this call depends on the
        // login result.
        api.login(user, password, apiCallback);
    }

    /**
     * Maps the three flags to the menu. Without a valid account only Login and Support remain.
     * With a valid account, Logout, Record and Manage are shown, the shared login/download button
     * becomes Download or a disabled placeholder, and Start appears only when a voice is
     * installed. It always ends by revealing the layout and dismissing the wait dialog.
     */
    public void show_hide_menus() {
        // Re-enabled first because the no-recording branch below disables it; without this, a
        // later refresh with a recorded voice would leave Download unusable.
        loginDownloadButton.setEnabled(true);

        if (!mov_account_valid) {
            /* If Garmedor MOV Account is not valid */
            /* Menu = Login / Support
             * Login (logo) : Login
             * Support / "?" logo
             * */
            loginDownloadButton.setText("Login");
            loginDownloadButton.setVisibility(View.VISIBLE);

            loginDownloadText.setText("Login");
            loginDownloadText.setVisibility(View.VISIBLE);

            Drawable img = m_context.getResources().getDrawable(R.drawable.layer_button_login);
            // Puts the login icon to the left of the button text.
            loginDownloadButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

            // Support is never hidden in either branch, so the log mail stays reachable without an
            // account.
            startButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);

            startText.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            recordText.setVisibility(View.GONE);
            manageText.setVisibility(View.GONE);

        } else {
            /* If MOV account is valid */
            /* Menu = Logout / Record / Manage / Download or (No voice recorded) / Start if a voice is installed
             * Logout : Logout
             * Download / Download your voice, or No voice recorded (disabled if no voice found)
             * */

            logoutButton.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            recordText.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.VISIBLE);
            manageText.setVisibility(View.VISIBLE);
            // This flag decides whether the shared button leads to DownloadActivity or is a
            // disabled label; the click listener tests the same flag.
            if (mov_voice_recorded) {
                loginDownloadButton.setVisibility(View.VISIBLE);
                loginDownloadButton.setText("Download");
                loginDownloadText.setVisibility(View.VISIBLE);
                loginDownloadText.setText("Download your voice");
                Drawable img = m_context.getResources().getDrawable(R.drawable.layer_button_download);
                loginDownloadButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else {
                loginDownloadButton.setVisibility(View.VISIBLE);
                // Disabled only until the next refresh, where the setEnabled(true) at the top
                // undoes it.
                loginDownloadButton.setEnabled(false);
                loginDownloadButton.setText("No voice recorded");
                loginDownloadText.setText("Download");
                loginDownloadText.setVisibility(View.VISIBLE);
                Drawable img = m_context.getResources().getDrawable(R.drawable.layer_button_download);
                loginDownloadButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }

            // mov_voice_installed is only set after a non-empty AVS answer, which also sets
            // mov_voice_recorded, so Start never shows without Download.
            if (mov_voice_installed) {
                startText.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
            } else {
                startText.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
            }
        }

        // The layout is revealed only here, after every button is set, so the menu is never shown
        // half-updated.
        linearLayoutMenu.setVisibility(View.VISIBLE);
        waitDialog.dismiss();
    }

    /* Function to send intent for sending attached file to mail */
    public void sendmail() {
        // Logs the device build details and the voice names found under APPLICATION_ROOT_PATH. It
        // then opens a mail chooser addressed to support, with logfile.txt from that folder
        // attached.
        Config config = new Config();
        String APPLICATION_ROOT_PATH = config.APPLICATION_ROOT_PATH;

        String phoneModel = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        int androidApiversion = Build.VERSION.SDK_INT;
        String Board = Build.BOARD;

        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String buildDisplay = Build.DISPLAY;
        String buildId = Build.ID;
        String buildModel = Build.MODEL;

        Config.log(TAG, "----------------------------------------------");
        Config.log(TAG, "Phone Model" + phoneModel);
        Config.log(TAG, "Android Version : " + androidVersion);
        Config.log(TAG, "Android api Version : " + androidApiversion);
        Config.log(TAG, "Board : " + Board);
        Config.log(TAG, "Brand : " + BRAND);
        Config.log(TAG, "Device : " + DEVICE);
        Config.log(TAG, "Display : " + buildDisplay);
        Config.log(TAG, "ID : " + buildId);
        Config.log(TAG, "Model : " + buildModel);
        Config.log(TAG, "----------------------------------------------");
        Config.log(TAG, "Acapelavoices folder content");
        // searchInstalledVoices may return null, which is skipped, leaving that log section empty.
        String voices[] = VoiceInfo.searchInstalledVoices(new File(APPLICATION_ROOT_PATH));
        if (voices != null) {
            for (String voice : voices) {
                Config.log(TAG, "\t- " + voice);
            }
        }
        Config.log(TAG, "----------------------------------------------");
        Config.log(TAG, "Sending Log Mail");
        // ACTION_SEND_MULTIPLE matches the ArrayList put under EXTRA_STREAM below, even though
        // that list holds at most one file.
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@voice-app.example"});
        email.putExtra(Intent.EXTRA_TEXT, "Application log from Garmedor MOV");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String user = prefs.getString("user", "");
        // The subject carries the saved user name; when logged out, the subject ends after the
        // colon.
        email.putExtra(Intent.EXTRA_SUBJECT, "Garmedor MOV Log - Account : " + user);
        email.putExtra(Intent.EXTRA_TEXT, "Please describe the problem you encounter\n\n");

        // Set the type to 'email'
        email.setType("message/rfc822");
        ArrayList<Uri> uris = new ArrayList<Uri>();

        // From API 24 on, the file is shared through FileProvider with authority com.garmedor.mov,
        // and getUriForFile throws if that authority or folder is not configured. The exception is
        // logged and the mail goes out with an empty attachment list. Older versions get a plain
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uris.add(FileProvider.getUriForFile(this,
                        "com.garmedor.mov", new File(APPLICATION_ROOT_PATH + "/logfile.txt")));
            } catch (Exception e) {
                Config.log(TAG, e.getMessage());
            }
        } else {
            uris.add(Uri.parse("file://" + APPLICATION_ROOT_PATH + "/logfile.txt"));
        }

        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Lets the user pick the mail app; the chooser title comes from R.string.log_message.
        startActivity(Intent.createChooser(email, getString(R.string.log_message)));
        Config.log(TAG, "----------------------------------------------");
    }

    /* Click listener of the menu's buttons */
    class clicker implements View.OnClickListener {
        /* Override onClick function */
        @Override
        public void onClick(View v) {
            /* Switch according to current clicked object ID */
            switch (v.getId()) {
                // Start, Record and Manage each open their activity with CLEAR_TOP and NEW_TASK,
                // so an existing instance of the target in the task is brought forward and the
                // activities above it are closed.
                case R.id.startButton:
                    intent = new Intent(m_context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                case R.id.loginDownloadButton:
                    // The choice rests only on mov_voice_recorded, the same flag show_hide_menus
                    // uses to label this button Download.
                    if (mov_voice_recorded) {
                        /* Launch DownloadActivity */
                        intent = new Intent(m_context, DownloadActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        /* Launch LoginActivity for login info */
                        intent = new Intent(m_context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;

                case R.id.recordButton:
                    /* Launch RecorderActivity */
                    intent = new Intent(m_context, RecorderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                case R.id.manageButton:
                    /* Launch CustomSentencesActivity */
                    intent = new Intent(m_context, CustomSentencesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                // Support opens the mail chooser from sendmail without leaving this activity.
                case R.id.supportButton:
                    sendmail();
                    break;

                case R.id.logoutButton:
                    /* Logout MOV Account after confirmation */
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts; No just closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                //Yes button clicked
                                /* Clear user and password from preference */
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                // Blanking user and password is enough for the next check_mov_avs
                                // to skip the login request and show the login layout.
                                editor.putString("user", "");
                                editor.putString("userid", "");
                                editor.putString("password", "");
                                editor.apply();
                                /* Delete Garmedor Voices file */
                                String dirPath1 = m_context.getExternalFilesDir(null).getAbsolutePath();
                                File dir = new File(dirPath1);
                                deleteRecursive(dir);
                                /* Restart activity to refresh view */
                                finish();
                                // Finishing and restarting with the same intent recreates this
                                // screen, so the flags and the TTS object start fresh and the menu
                                // is rebuilt from the cleared preferences.
                                startActivity(getIntent());
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                    builder.setMessage("Are you sure to logout?\nThis will delete your voice if installed")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                    break;
            }
        }
    }

    /**
     * Works depth-first: children are removed before their directory, because File.delete only
     * removes an empty directory. On a plain file it just deletes that file.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
