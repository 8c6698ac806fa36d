/*
 * Implements an Android TextToSpeechService on top of a native speech engine loaded from
 * ttsacattsandroidextendedoem. onCreate hands the engine the directories to search for voices. The
 * framework then loads languages or voices by name and calls onSynthesizeText, which declares the
 * audio format and passes the text and callback to nSpeak. Audio and progress come back through
 * samplesCallback and eventsCallback, which write to the SynthesisCallback saved in mCallback, so
 * they act on the most recent request. Voice names take the form language-country-variant:
 * onGetVoices builds them from the files found, and onLoadVoice and onIsValidVoiceName split them
 * back into the triple the engine expects.
 */
package com.garmedor.ttsoem;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.Voice;

import androidx.annotation.NonNull;

import com.garmedor.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AcattsandroidService extends TextToSpeechService {

    private static final String TAG = "acattsandroid-extended-service";
    
    /**
     * Last triple passed to onLoadLanguage, static so every instance sees it; in this class it is
     * only logged.
     */
    static String mLanguage, mCountry, mVariant;
    String [] VOICE_PATHS;
    
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    
    // Used to load the 'ttsacattsandroidextendedoem' library on application startup.
    static {
    	System.loadLibrary("ttsacattsandroidextendedoem");
    }

    
    public void onCreate()
    {
        Config.log(TAG,"onCreate");
        // Replaces the default handler for every thread in the process, so any uncaught exception
        // ends the whole process through handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });
        
        // The shared path list is reset on each create, so it holds exactly one entry: the app's
        // external files directory with a trailing slash.
        Config.VOICE_INSTALLATION_PATH_LIST.clear();
        String genericPath = getExternalFilesDir(null).getAbsolutePath()+"/";
        Config.VOICE_INSTALLATION_PATH_LIST.add(genericPath);

        VOICE_PATHS = new String[Config.VOICE_INSTALLATION_PATH_LIST.size()];
        Config.VOICE_INSTALLATION_PATH_LIST.toArray(VOICE_PATHS);

        Config.log(TAG, Build.BOARD);
        Config.log(TAG, Build.BRAND);
        Config.log(TAG, Build.DEVICE);
        Config.log(TAG, Build.MODEL);

        // Native init comes before super.onCreate, so the engine already knows its voice
        // directories when the base service sets itself up.
        nInit(VOICE_PATHS);

        super.onCreate();
    }

    public void handleUncaughtException (Thread t, Throwable e){
        Config.log(TAG,"Exceptions : ");
        Config.log(TAG,e.toString());
        // Exits with status 0 after logging, whatever the exception.
        System.exit(0);
    }
    
    public void onDestroy()
    {   	
    	Config.log(TAG,"onDestroy");
    	    	
    	// The engine is stopped before it is shut down, and the last request is then marked done
    	// so its caller is not left waiting.
    	nStop();
    	nShutdown();
    	
    	if( mCallback != null )
    	{
    		mCallback.done();
    	}

    	super.onDestroy();
    }
    
    @Override
    protected String[] onGetLanguage() 
    {
        Config.log(TAG,"onGetLanguage");
        return nGetLanguage();
    }
    
    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        Config.log(TAG,"onIsLanguageAvailable : " + lang+ "-" + country+ "-" + variant);
        int status = nIsLanguageAvailable(lang, country, variant);
        Config.log(TAG,"onIsLanguageAvailable : nIsLanguageAvailable returns : " + status);
        return status;
    }
    
    @Override
    protected int onLoadLanguage(String lang, String country, String variant)
    {
        // Any speech in progress is stopped before the engine switches language.
        nStop();

        Config.log(TAG,"onLoadLanguage : "+lang+","+country+","+variant);
        mLanguage = lang;
        mCountry = country;
        mVariant = variant;
        // The native status is returned as is; onLoadVoice treats values of 0 or more as success.
        return nloadLanguage( lang, country, variant );
    }
    
    SynthesisCallback mCallback;
    @Override
    protected void onSynthesizeText(android.speech.tts.SynthesisRequest request, android.speech.tts.SynthesisCallback callback) {
        // Saved for samplesCallback and eventsCallback, which have no other way to reach the
        // request being spoken.
        mCallback = callback;

        Config.log(TAG,"onSynthesizeText : current voice is ("+mLanguage+","+mCountry+","+mVariant+")");
        Config.log(TAG,"onSynthesizeText : requested voice is ("+request.getLanguage()+","+request.getCountry()+","+request.getVariant()+")");

        // Rate and pitch go to the engine as decimal strings; a speech rate of 100 is sent as
        // "100".
        nSetProperty("rate", ""+request.getSpeechRate());
        nSetProperty("pitch", ""+request.getPitch());

        // Declares 22050 Hz, 16-bit PCM, mono; the bytes passed to samplesCallback are forwarded
        // in this format.
        callback.start(22050, AudioFormat.ENCODING_PCM_16BIT, 1);

        nSpeak(request.getCharSequenceText().toString(), callback);

    }
    
    @Override
    protected void onStop() {
        Config.log(TAG,"onStop");
        nStop();
    }
    
    private void samplesCallback( byte [] buffer, long len )
    {
    	// Null or empty buffers are dropped; otherwise the first len bytes go to the current
    	// request.
    	if(buffer!=null && len>0) {
            mCallback.audioAvailable(buffer, 0, (int)len);
        }
    }
    
    // Called from native code: type 1 = end of speech, type 2 = range being spoken
    private long eventsCallback(long type, long start, long end, long frame)
    {
    	// The hasFinished check keeps done from being called on a request that has already
    	// finished.
    	if(type==1 && !mCallback.hasFinished() )
    	{
            mCallback.done();
    	}
    	if(type==2) {
            // rangeStart exists only from API 26, so range events are dropped on older systems.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mCallback.rangeStart((int)start, (int)end, (int)frame);
            }
        }
    	return 0;
    }
    
    private void exceptionCallback()
    {
    }

    ///////////////////////////////////////////////////////////////
    //// Voice methods of TextToSpeechService
    ///////////////////////////////////////////////////////////////

    @Override
    public int onIsValidVoiceName(@NonNull String voiceName) {
        String lang = "";
        String country = "";
        String variant = "";

        // Splits on '-': "en-US-Alice" gives en, US and Alice, and "en-US-big_voice-2" gives the
        // variant "bigvoice2" after the extra parts are joined and underscores removed; a name
        // with no '-' supplies only the language.
        String[] voiceNameSplit = voiceName.split("-");
        if (voiceNameSplit.length>=3) {
            lang = voiceNameSplit[0];
            country = voiceNameSplit[1];
            variant = String.join("", Arrays.copyOfRange(voiceNameSplit, 2, voiceNameSplit.length)).replace("-","").replace("_","");
        } else if (voiceNameSplit.length==2) {
            lang = voiceNameSplit[0];
            country = voiceNameSplit[1];
        } else if (voiceNameSplit.length==1) {
            lang = voiceNameSplit[0];
        }

        Config.log(TAG,"onIsValidVoiceName : calling onIsLanguageAvailable " + lang+ "-" + country+ "-" + variant);
        int status = onIsLanguageAvailable(lang,country,variant);
        Config.log(TAG,"onIsValidVoiceName : onIsLanguageAvailable returns  " + status);

        // Any non-negative status, i.e. one of the framework's language-available codes, counts as
        // a valid name.
        if (status >= 0) {
            return TextToSpeech.SUCCESS;
        } else {
            return TextToSpeech.ERROR;
        }
    }

    @Override
    public int onLoadVoice(@NonNull String voiceName) {
        String lang = "";
        String country = "";
        String variant = "";
        Config.log(TAG,"onLoadVoice : " + voiceName);
        String[] voiceNameSplit = voiceName.split("-");
        if (voiceNameSplit.length>=3) {
            lang = voiceNameSplit[0];
            country = voiceNameSplit[1];
            variant = String.join("", Arrays.copyOfRange(voiceNameSplit, 2, voiceNameSplit.length)).replace("-","").replace("_","");
        } else if (voiceNameSplit.length==2) {
            lang = voiceNameSplit[0];
            country = voiceNameSplit[1];
        } else if (voiceNameSplit.length==1) {
            lang = voiceNameSplit[0];
        }

        Config.log(TAG,"onLoadVoice : calling onLoadLanguage " + lang+ "-" + country+ "-" + variant);
        // Goes through onLoadLanguage, so current speech is stopped and the loaded triple
        // recorded.
        int status = onLoadLanguage(lang,country,variant);
        Config.log(TAG,"onLoadLanguage : returns " + status);

        if (status >= 0) {
            return TextToSpeech.SUCCESS;
        } else {
            return TextToSpeech.ERROR;
        }
    }

    @NonNull
    @Override
    public List<Voice> onGetVoices() {
        String lang = null;
        String country = null;
        String variant = null;

        Config.log(TAG,"onGetVoices - listing voices");
        VoiceList voicelist  = new VoiceList();
        List<Voice> voices  = new ArrayList<Voice>();

        int nbVoicesFound = 0;

        for (String path : VOICE_PATHS) {
            Config.log(TAG,"onGetVoices - search voices in "+path);
            File tmpfdir = new File(path);
            try {
                voicelist.searchVoices(tmpfdir);
            } catch (IOException e) {
                // An I/O error in any directory ends the search with an empty list, since voices
                // are only added after every directory has been searched.
                return voices;
            }
            nbVoicesFound = voicelist.available.size() - nbVoicesFound;
            Config.log(TAG,"onGetVoices - voices found "+nbVoicesFound);
        }

        if (voicelist.available.size()>0) {
            String[] langtab = voicelist.available.toArray(new String[voicelist.available.size()]);
            for (int i = 0; i < langtab.length; i++) {
                String[] langs = langtab[i].split("-");
                // Only names with language, country and variant are listed
                if (langs.length>=3) {
                    lang = langs[0];
                    country = langs[1];
                    variant = String.join("", Arrays.copyOfRange(langs, 2, langs.length)).replace("-","").replace("_","");
                    // Variants longer than one character are capitalised, with the rest
                    // lower-cased: "ALICE" and "alice" both become "Alice"; a one-letter variant
                    // keeps its case.
                    if (variant.length()>1) {
                        variant = variant.toLowerCase();
                        variant = variant.substring(0,1).toUpperCase() + variant.substring(1).toLowerCase();
                    }

                    Locale locale = new Locale(lang, country, variant);

                    // The name uses the same dash-separated form that onLoadVoice and
                    // onIsValidVoiceName parse.
                    String voicename = lang+"-"+country+"-"+variant;

                    Config.log(TAG,"onGetVoices - voice added - "+voicename);
                    Set<String> features = new HashSet<String>();
                    // Marks each voice as synthesised on the device.
                    features.add(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS);
                    // These voices need no network.
                    voices.add(new Voice(voicename, locale, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, features));
                }
            }
        } else {
            Config.log(TAG, "no voice found");
        }
        return voices;
    }

    @Override
    public String onGetDefaultVoiceNameFor(@NonNull String lang, @NonNull String country, @NonNull String variant) {
        Config.log(TAG,"onGetDefaultVoiceNameFor : " + lang +"-"+ country +"-"+ variant);
        Config.log(TAG,"onGetDefaultVoiceNameFor : " + lang+ "-" + country+ "-" + variant);

        String voicename = "";
        // Only an available language gets a name; otherwise the empty string is returned.
        if (onIsLanguageAvailable(lang,country,variant)>=0) {
            voicename = nGetClosestVoice(lang, country, variant);
            String[] langs = voicename.split("-");
            if (langs.length>=3) {
                lang = langs[0];
                country = langs[1];
                variant = String.join("", Arrays.copyOfRange(langs, 2, langs.length)).replace("-","").replace("_","");
                variant = variant.toLowerCase();
                // The variant in the engine's answer is capitalised: "en-US-ALICE" becomes
                // "en-US-Alice".
                variant = variant.substring(0,1).toUpperCase() + variant.substring(1);
                voicename = lang+"-"+country+"-"+variant;
            }
            Config.log(TAG,"onGetDefaultVoiceNameFor : " + voicename);
        } else {
            Config.log(TAG,"onGetDefaultVoiceNameFor : no voice found");
        }
        return voicename;
    }

    ///////////////////////////////////////////////////////////////
    //// Native method declaration
    ///////////////////////////////////////////////////////////////

    private native String nGetClosestVoice(String lang, String country, String variant);
    private native String[] nGetLanguage();
    /**
     * Receives the voice directories built in onCreate.
     */
    private native int nInit(String[] tmppath);
    private native int nSetProperty(String property, String value);
    private native int nSetLanguage(String lang, String country, String variant);
    /**
     * Called from onLoadLanguage, after nStop has halted any current speech.
     */
    private native int nloadLanguage(String lang, String country, String variant);
    private native int nIsLanguageAvailable(String lang, String country, String variant);
    private native int nSpeak(String text, android.speech.tts.SynthesisCallback out_callback);
    private native int nStop();
    private native int nShutdown();

}
