/*
 * Returns sample text for a requested voice language to the launching activity. It reads the
 * language, country and variant extras, builds a locale key, looks the text up through VoiceInfo,
 * and returns it in the sampleText extra with LANG_AVAILABLE before finishing.
 */
package com.garmedor.ttsoem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.garmedor.config.Config;
import com.garmedor.voiceinfo.VoiceInfo;

import java.util.Locale;

public class GetSampleText extends Activity {
	private static final String TAG = "acattsandroid-extended-getsampletext";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Config.log(TAG, "oncreate");
		
		Intent returnData = new Intent();
		// These empty defaults remain when there is no Intent, which makes the key "_".
		String language = "";
		String country = "";
		String variant = "";
		String sampleText;
		String param;
		Intent i = getIntent();
		if (i != null) {
			language = i.getExtras().getString("language");
			country = i.getExtras().getString("country");
			variant = i.getExtras().getString("variant");
		} else
			Config.log(TAG, " getIntent failed");

		Config.log(TAG, "Language : " + language);
		Config.log(TAG, "Country : " + country);
		// The variant is only logged; it plays no part in the lookup key.
		Config.log(TAG, "Speaker : " + variant);
		
		// get the sample text for the current voice language
		if (language.length() == 3)
			param = language.toLowerCase(Locale.ENGLISH) + "-" + country;
		else
			param = language.toLowerCase(Locale.ENGLISH) + "_" + country.toLowerCase(Locale.ENGLISH);
		
		// Three-letter codes keep the country's case and join with a hyphen, so ENG and GBR give
		// eng-GBR; other codes lowercase both parts and join with an underscore, so en and GB give
		// en_gb.
		sampleText = VoiceInfo
				.getSampleText(param);
		returnData.putExtra("sampleText", sampleText);
		setResult(TextToSpeech.LANG_AVAILABLE, returnData);
		finish();
	}

}
