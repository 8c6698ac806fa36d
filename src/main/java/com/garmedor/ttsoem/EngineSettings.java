/*
 * Settings screen for the engine that finishes in onCreate, so no preferences are ever shown.
 */
package com.garmedor.ttsoem;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 *	TTS engine settings; the screen closes immediately.
 */
public class EngineSettings extends PreferenceActivity {

	private static final String TAG = "acattsandroid-extended-enginesettings";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}

	@Override
	public boolean isValidFragment(String fragmentName) {
		// Only this class's own name is accepted as a fragment; any other name is refused.
		return EngineSettings.class.getName().equals(fragmentName);
	}

}
