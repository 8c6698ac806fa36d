/*
 * Activity that only logs a message when created; it sets no result and never finishes itself.
 */
package com.garmedor.ttsoem;

import android.app.Activity;
import android.os.Bundle;

import com.garmedor.config.Config;

public class DownloadVoiceData extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.log("DownloadVoiceData", "DownloadVoiceData");
	}
}
