/*
 * Shows the login form and a sign-up link, and wires the login button to check the entered
 * credentials through MOVApi when a network is available. The STATUS in the server's answer picks
 * the path. "TOS" and "SUCCESS" both save the user name, password, user id, token and language
 * list in default preferences, then open TOSActivity or MenuActivity. Any other status shows the
 * server's MESSAGE and blanks the stored user and password. The button is disabled while a request
 * runs and enabled again when the callback ends.
 */
package com.garmedor.mov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmedor.config.Config;
import com.lorrirex.android.tts.acattsandroid;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

	static
	{
		// Loads the native library before check_credentials can create an acattsandroid instance.
		System.loadLibrary("acattsandroid");
	}

	// instance of Garmedor Voice
	acattsandroid TTS = null;

	// editText objects
	private EditText usernameEditText, passwordEditText;

	// button object
	private Button loginButton;

	private String voiceFolderPath;
	private String voiceFileName = "voices.zip";

	Context m_context;

	LinearLayout linearLayoutLogin;

	private static final String TAG = "garmedor-mov-login";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		m_context = this;

		linearLayoutLogin = findViewById(R.id.loginLayout);

		System.out.println(m_context.getExternalFilesDir(null).getAbsolutePath());
		voiceFolderPath = m_context.getExternalFilesDir(null).getAbsolutePath();

		TextView textView = findViewById(R.id.activity_main_link);
		textView.setClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<font color='#993333'><a href='https://signup.example/start-now/'> No account? Check here</a></font>";
		// Html.fromHtml turns the markup into spans, and LinkMovementMethod makes the link
		// tappable.
		textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

		usernameEditText = findViewById(R.id.activity_main_usernameEditText);
		passwordEditText = findViewById(R.id.activity_main_passwordEditText);


		// Without a network the button never gets a listener, so taps do nothing until the
		// activity is created again.
		if (isNetworkAvailable()) {
			loginButton = findViewById(R.id.activity_main_loginButton);

			loginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					hideSoftKeyboard(LoginActivity.this);
					try {
						// Both fields must be non-empty, and the values are trimmed before they
						// are sent.
						if(usernameEditText.getText().length() > 0 && passwordEditText.getText().length() > 0) {
							String username = usernameEditText.getText().toString();
							String password = passwordEditText.getText().toString();

							check_credentials(username.trim(), password.trim());
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Missing Username or Password",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
					}
				}
			});
		}
		else
		{
			Toast.makeText(getApplicationContext(), "No network connection", Toast.LENGTH_SHORT).show();
		}
	}


	public void check_credentials(String username, String password) {

		// Disable button so there are no multi-clicks
		loginButton.setEnabled(false);

		Config.log(TAG, "check_credentials");

		// The engine is created once per activity and reused on later attempts.
		if (TTS == null)
			TTS = new acattsandroid(getApplicationContext(), null, null);
		MOVApi movApi = new MOVApi();
		movApi.login(username, password, new MOVApi.ApiCallback() {
			@Override
			public void onResponse(String responseData) {
				try
				{
					JSONObject jsonObject = new JSONObject(responseData);
					// A missing STATUS key throws JSONException and ends in the generic login
					// error.
					String status = jsonObject.getString("STATUS");

					// if terms of service needs to be validated
					if (status.equals("TOS")) {
						Config.log(TAG, "TOS needs to be validated");
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
						SharedPreferences.Editor editor = settings.edit();
						// DownloadActivity reads these two keys later and needs both to be
						// non-empty to fetch voices.
						editor.putString("user", username);
						editor.putString("password", password);
						String userId = jsonObject.getString("USERID");
						String token = jsonObject.getString("TOKEN");
						String languageList = jsonObject.getString("LANGUAGELIST");
						editor.putString("userid", userId);
						editor.putString("token", token);
						editor.putString("languagelist", languageList);
						// Any key missing from the answer throws before apply(), so a partial
						// answer saves nothing.
						editor.apply();

						Intent intent;
						intent = new Intent(m_context, TOSActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					// succes login
					else if (status.equals("SUCCESS")){
						Config.log(TAG, "Login success");
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("user", username);
						editor.putString("password", password);

						String userId = jsonObject.getString("USERID");
						String token = jsonObject.getString("TOKEN");
						String languageList = jsonObject.getString("LANGUAGELIST");

						editor.putString("userid", userId);
						editor.putString("token", token);
						editor.putString("languagelist", languageList);
						editor.apply();

						Toast.makeText(getApplicationContext(), "Login success",
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(m_context, MenuActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else
					{
						// The rejection text comes from the server; if MESSAGE is absent, the
						// catch shows the generic error instead.
						String message = jsonObject.getString("MESSAGE");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();

						Config.log(TAG, "Login error : " + message);

						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
						SharedPreferences.Editor editor = settings.edit();
						// Blanking the stored credentials makes DownloadActivity skip fetching
						// voices until a later login succeeds.
						editor.putString("user", "");
						editor.putString("password", "");
						editor.apply();
					}
				}
				catch (JSONException e){
					Config.log(TAG, "Login exception : " + e);
					// An unreadable answer or a failed request is no login: the user stays here.
					Toast.makeText(getApplicationContext(), "Login error",
							Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch and after the catch, so the button is usable again
				// whatever the answer was.
				loginButton.setEnabled(true);
			}
		});
	}


	/**
	 * Same test as in DownloadActivity: an active network that reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * Hides the keyboard from the focused view's window when the keyboard is accepting text.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText()) {
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(),
					0
			);
		}
	}
}
