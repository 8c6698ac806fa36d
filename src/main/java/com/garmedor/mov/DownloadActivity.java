/*
 * Refreshes the downloaded voices using the credentials saved under "user" and "password".
 * onCreate wipes the external files folder and clears the "voice" preference, then a background
 * task asks the server for the voice list. The returned JSON array is stored in jsonMovVoiceArray,
 * and download_mov_voices starts one download task per URL it holds. Each task saves the archive
 * as voices.zip, extracts it into the same folder and adds one to downloadCount. When that count
 * reaches downloadTotal, the installed voices are read through acattsandroid, their locales are
 * saved to preferences and the app opens MainActivity, or MenuActivity if no voice was found.
 */
package com.garmedor.mov;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmedor.config.Config;
import com.lorrirex.android.tts.acattsandroid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {

	/**
	 * Loads the native library when the class is first loaded, before onPostExecute can create an
	 * acattsandroid object.
	 */
	static
	{
		System.loadLibrary("acattsandroid");
	}

	// instance of Garmedor Voice
	acattsandroid TTS = null;

	// endpoint of the request | <url>/<apiKey>/<func>?<func_args>
	private String baseURL = Config.server("https://voices.example");
	private String apikey = "YOUR_API_KEY";
	private String getVoiceListKeyWord = "GetVoiceList";
	private String downloadKeyWord = "download";

	// function arguments
	private String types[] = {"type=MOV2", "type=MOVEVAL"};
	private String product = "product=android";
	private String productVersion = "Version=10.0.3";

	private String voiceFolderPath;
	private String voiceFileName = "voices.zip";

	Context m_context;

	/**
	 * Set by the list task on its worker thread and read on the UI thread by onPostExecute and
	 * download_mov_voices; it stays null if no request returned parseable JSON.
	 */
	JSONArray jsonMovVoiceArray;

	ProgressDialog mProgressDialog;

	/**
	 * downloadCount counts successful extractions and downloadTotal counts queued URLs; the work
	 * is complete when the two become equal.
	 */
	private int downloadCount = 0;
	private int downloadTotal = 0;

	private static final String TAG = "garmedor-mov-download";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_context = this;

		System.out.println(m_context.getExternalFilesDir(null).getAbsolutePath());
		// Downloads, extraction and the later voice scan all use this one folder.
		voiceFolderPath = m_context.getExternalFilesDir(null).getAbsolutePath();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
		String username = settings.getString("user", "");
		String password = settings.getString("password", "");


		if (isNetworkAvailable()) {
			hideSoftKeyboard(DownloadActivity.this);
			try {
				// The wipe happens only when credentials are stored, so a missing login leaves the
				// existing voices in place.
				if(username.length() > 0 && password.length() > 0) {

					File rootFile = new File(voiceFolderPath);
					// Removes the old voices and the folder itself before new ones arrive; the
					// download tasks recreate the folder with mkdirs.
					deleteRecursive(rootFile);

					SharedPreferences.Editor editor = settings.edit();
					// Resets the "voice" preference to empty at the same moment the voice files
					// are removed.
					editor.putString("voice", "");
					editor.apply();

					get_mov_voice_list(username, password);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Missing Username or Password",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {

			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "No network connection", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Deletes children first because File.delete fails on a non-empty directory; the isDirectory
	 * check keeps listFiles from being called on a plain file, where it returns null.
	 */
	void deleteRecursive(File fileOrDirectory) {

		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		}

		fileOrDirectory.delete();
	}


	public void get_mov_voice_list(String username, String password) {
		String[] params = new String[2];
		params[0] = username;
		params[1] = password;
		// Runs the request off the UI thread; the array carries the username and then the
		// password, which are read back as param[0] and param[1].
		new download_mov_voice_list().execute(params);
	}

	private class download_mov_voice_list extends AsyncTask<String, String,
			String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {

			String userName = param[0];
			String password = param[1];

			InputStream inputStream = null;
			BufferedReader reader;
			StringBuilder sb;
			HttpURLConnection conn = null;
			URL url = null;

			try {

				// Encodes the credentials for the query string, so a password such as "a&b" is
				// sent as "a%26b" and does not split into two parameters.
				userName = URLEncoder.encode(userName, "UTF-8");
				password = URLEncoder.encode(password, "UTF-8");

				// request the voice list for each type
				// until one of them returns voices
				for (int i = 0; i < types.length; i++) {

					// build the request
					StringBuilder builder =
							new StringBuilder().append(baseURL)
									.append("/").append(apikey)
									.append("/").append(getVoiceListKeyWord)
									.append("?").append(types[i])
									.append("&").append(product)
									.append("&").append(productVersion)
									.append("&User=").append(userName)
									.append("&Password=").append(password);

					String requestedURL = builder.toString();

					try {

						url = new URL(requestedURL);
						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(15000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);

						conn.connect();
						// The status code is not checked here; for an error status getInputStream
						// throws, the exception is logged and the loop moves on to the next type.
						conn.getResponseCode();
						inputStream = conn.getInputStream();
						sb = new StringBuilder();
						reader = new BufferedReader(new InputStreamReader(inputStream), 1000);

						for (String line = null; (line = reader.readLine()) != null; ) {
							sb.append(line);
						}
						inputStream.close();

						// The field is overwritten on each try, so if every answer is an empty
						// array it ends up holding an empty array and the UI shows the credentials
						// message.
						jsonMovVoiceArray = new JSONArray(sb.toString());
						if (jsonMovVoiceArray.length() > 0)
							return "";
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}

			} catch (Exception e) {

			}
			return "";
		}


		@Override
		protected void onPostExecute(String data) {
			// null means no request produced JSON, and an empty array means the server listed no
			// voices; both cases end with the same message.
			if (jsonMovVoiceArray != null) {
				if (jsonMovVoiceArray.length() > 0) {
					// The dialog is built here, before download_mov_voices, which shows it and
					// sets its maximum.
					mProgressDialog = new ProgressDialog(m_context);
					mProgressDialog.setMessage("Downloading files(s)");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setCancelable(false);

					download_mov_voices();

					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "Incorrect username/password or voice expired\nPlease contact support@vendor.example", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Incorrect username/password or voice expired\nPlease contact support@vendor.example", Toast.LENGTH_SHORT).show();
			}
		}


		@Override
		protected void onProgressUpdate(String... text) {
		}
	}


	/**
	 * Walks every voice object and queues one download for each entry in its "url" array.
	 */
	private void download_mov_voices() {
		try {
			downloadCount = 0;
			// Parse the request result and start a download for each voice url
			for (int i = 0; i < jsonMovVoiceArray.length(); i++) {

				// get the voice element from the array
				JSONObject jsonVoice = jsonMovVoiceArray.getJSONObject(i);

				// Only the "url" key is acted on; any other key in the voice object is passed
				// over.
				Iterator<String> keysVoice = jsonVoice.keys();
				while (keysVoice.hasNext()) {
					String key = keysVoice.next();
					if (key.contentEquals("url")) {
						JSONArray array = jsonVoice.getJSONArray("url");

						// The total is complete before any completion check runs, because the
						// tasks' onPostExecute is posted to this same UI thread and cannot run
						// until this method returns.
						downloadTotal+=array.length();

						for (int j = 0; j < array.length(); j++) {
							// Turns any escaped "\/" left in the string into "/" before the string
							// is used as a URL.
							String downloadUrl = array.getString(j).replace("\\/", "/");

							String[] params = new String[1];
							params[0] = downloadUrl;
							// AsyncTask.execute runs tasks one after another on a shared serial
							// executor, so each archive is written to voices.zip and extracted
							// before the next task reuses that name.
							new download_mov_voice().execute(params);
						}
					}
				}

				// Shown once per voice with the running URL total as its maximum, until a download
				// task switches the dialog to a 0 to 100 scale for its own file.
				mProgressDialog.show();
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(downloadTotal);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Download error : " + e.getMessage());
		}
	}

	private class download_mov_voice extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			DownloadActivity.this.runOnUiThread(new Runnable() {
				public void run() {

				}});

			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... param) {
			try {

				String downloadUrl = param[0];

				URL url = new URL(downloadUrl);
				// This connection is used only to read the content length; the bytes come from a
				// second request opened by url.openStream().
				URLConnection connector = url.openConnection();
				connector.connect();
				// download the file
				int fileLength = connector.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(), 8192);

				// create voice folder if it doesn't exist yet
				File folder = new File(voiceFolderPath);
				if (!folder.exists())
					folder.mkdirs();

				// Every URL is saved to the same voices.zip path, replacing the previous archive.
				OutputStream output = new FileOutputStream(voiceFolderPath + "/" + voiceFileName);

				int count;
				long total = 0;
				byte data[] = new byte[1024];
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(0);

				while ((count = input.read(data)) != -1) {
					total += count;

					output.write(data, 0, count);

					// Shows the percentage of this file received so far: after 512 of 2048 bytes,
					// 100 * 512 / 2048 = 25.
					mProgressDialog.setProgress(Math.round(100L * total / fileLength));
				}
				output.flush();
				output.close();
				input.close();

				// A failed extraction returns the error result without counting, so onPostExecute
				// closes the dialog rather than waiting for more.
				if (!unzip(voiceFolderPath + "/" + voiceFileName, voiceFolderPath))
					return "Download error";
				// Incremented on the worker thread; with the serial executor only one task changes
				// it at a time.
				downloadCount++;

				DownloadActivity.this.runOnUiThread(new Runnable() {
					public void run() {

					}
				});

			} catch (Exception ex) {
				Log.e(TAG, "Download error : " + ex.getMessage());

				DownloadActivity.this.runOnUiThread(new Runnable() {
					public void run() {

					}
				});

				return "Download error";
			}

			return "Download success";
		}

		@Override
		protected void onPostExecute(String result) {

			// A failed voice is never counted, so the count can no longer reach the total.
			if (result.equals("Download error")) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} else if(downloadCount == downloadTotal) {
				// Only the success that brings the count up to the total moves on: if the voices
				// hold 2 and 1 URLs, downloadTotal is 3 and only the third successful task scans
				// the folder.
				Log.i(TAG, "Download done");
				System.out.println(m_context.getExternalFilesDir(null).getAbsolutePath());

				String[] voicedirlist = new String[1];
				voicedirlist[0] = m_context.getExternalFilesDir(null).getAbsolutePath();

				// The engine lists by name the voices found in the given folders; getVoiceInfo
				// then returns each voice's attributes as a map.
				TTS = new acattsandroid(getApplicationContext(), null, null);
				String[] voicelist = TTS.getVoicesListByName(voicedirlist);

				if (voicelist.length > 0) {
					for (int i = 0; i < voicelist.length; i++) {
						for (Map.Entry<String, String> entry : TTS.getVoiceInfo(voicelist[i]).entrySet()) {
							String key = entry.getKey();
							// Every attribute whose key contains "locale" is saved under the same
							// voice-name key, so if several match, the last one written wins.
							if (key.contains("locale")) {
								String value = entry.getValue();
								// The locale is stored in lower case with underscores, so "en-US"
								// becomes "en_us".
								value = value.replace("-", "_").toLowerCase();

								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(voicelist[i], value);
								editor.apply();
							}
						}
					}

					Intent intent;
					intent = new Intent(m_context, MainActivity.class);
					// NEW_TASK with CLEAR_TOP drops any activities stacked above an existing
					// instance of the target.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Intent intent;
					// No voice was found in the folder after extraction, so the app returns to the
					// menu instead of the main screen.
					intent = new Intent(m_context, MenuActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... text) {
		}
	}


	/**
	 * Extracts every file entry of the archive into outputDir, keeping each entry's relative path,
	 * and reports true only if nothing threw.
	 */
	public boolean unzip(String archive, String outputDir) {

		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(archive);
			// The trailing separator makes the prefix test exact: a sibling folder such as
			// ".../files2" does not match ".../files/".
			String outputRootPath = new File(outputDir).getCanonicalPath() + File.separator;
			for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = (ZipEntry) e.nextElement();

				File f = new File(outputDir, entry.getName());
				// Entries whose canonical path lands outside outputDir, such as "../x.bin", are
				// skipped and never written.
				if (!f.getCanonicalPath().startsWith(outputRootPath))
					continue;
				// Creates the folders above the entry before its file is opened, because
				// FileOutputStream does not create them.
				f.getParentFile().mkdirs();

				if (entry.isDirectory())
					continue;

				BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));

				int size;
				byte[] buffer = new byte[1024];
				FileOutputStream fos = new FileOutputStream(f);
				BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
				while ((size = is.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, size);
				}
				bos.close();
				is.close();

			}
		} catch (Throwable t) {
			// an extraction error or a failed close reports false
			return false;
		} finally {
			// Runs after the loop or after the catch, so the archive file is closed on both paths.
			if (zipfile != null)
				try {
					zipfile.close();
				} catch (IOException ioe) {
					return false;
				}
		}
		return true;
	}


	/**
	 * True only when an active network exists and reports itself connected; no request is made to
	 * test reachability.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * Hides the keyboard only when it is taking input and some view has focus; that view's window
	 * token names the window to hide it from.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText() && activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(),
					0
			);
		}
	}
}
