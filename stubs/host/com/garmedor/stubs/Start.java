/*
 * THE START of the app and of its TTS engine under Robolectric, the host here (not a test: surefire
 * runs it only when asked by name, see README.md).
 *   app:    grants the normal permissions as the installer does, launches the manifest's launcher
 *           activity, follows each screen the app opens and prints the screen it reaches. The
 *           account and voice servers are the stand-in MovServer, pointed at by "garmedor.server".
 *   engine: does the TTS framework's part: creates and binds AcattsandroidService, lists its voices,
 *           checks and loads a language, synthesizes a sentence and prints what came back, unbinds
 *           and destroys the service, then starts CheckVoiceData and GetSampleText by the framework's
 *           intents and prints their results.
 */
package com.garmedor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmedor.ttsoem.AcattsandroidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void app() throws Exception {
        MovServer server = new MovServer();
        System.setProperty("garmedor.server", server.address());
        Application app = RuntimeEnvironment.getApplication();
        // Grants just these two permissions, whether or not the manifest asks for them, while the
        // installer grants each normal permission the manifest declares.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            System.out.println("opens " + intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Eight rounds, each waiting up to 20 seconds for an empty marker task to pass through
            // the AsyncTask serial queue, which means the tasks queued before it have finished,
            // then running the main looper's pending messages; unlike a device, work posted after
            // the last round has not run when the next screen is looked for.
            for (int i = 0; i < 8; i++) {
                FutureTask<Void> queued = new FutureTask<>(() -> null);
                AsyncTask.SERIAL_EXECUTOR.execute(queued);
                queued.get(20, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("screen " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)") + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @Test
    public void engine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File voice = new File(app.getExternalFilesDir(null), "alice");
        voice.mkdirs();
        Files.write(new File(voice, "alice_22k_ns.bvcu").toPath(), new byte[] {0});
        Files.writeString(new File(voice, "alice.inf").toPath(), "lang = \"USEnglish\"\nspeaker = \"alice\"\nISOCode = \"en-US\"\ncodepage = \"1252\"\n");
        System.out.println("voice folder " + voice);

        Thread.UncaughtExceptionHandler runnerHandler = Thread.getDefaultUncaughtExceptionHandler();
        ServiceController<AcattsandroidService> controller = Robolectric.buildService(AcattsandroidService.class,
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)).create().bind();
        AcattsandroidService service = controller.get();
        for (Voice found : service.onGetVoices()) {
            System.out.println("voice " + found.getName() + " " + found.getLocale());
        }
        System.out.println("isLanguageAvailable eng-USA: " + call(service, "onIsLanguageAvailable", "eng", "USA", ""));
        System.out.println("loadLanguage eng-USA: " + call(service, "onLoadLanguage", "eng", "USA", ""));
        System.out.println("default voice for eng-USA: " + service.onGetDefaultVoiceNameFor("eng", "USA", ""));

        SynthesisRequest request = new SynthesisRequest("Hello from the engine.", new Bundle());
        ReflectionHelpers.callInstanceMethod(request, "setSpeechRate", ClassParameter.from(int.class, 100));
        ReflectionHelpers.callInstanceMethod(request, "setPitch", ClassParameter.from(int.class, 100));
        SynthesisCallback callback = new SynthesisCallback() {
            int bytes;
            boolean started, finished;
            public int getMaxBufferSize() { return 8192; }
            public int start(int rate, int format, int channels) {
                started = true;
                System.out.println("synthesis start: " + rate + " Hz, format " + format + ", " + channels + " channel");
                return TextToSpeech.SUCCESS;
            }
            // Only counts the bytes and drops the audio itself, with no check that start came
            // first.
            public int audioAvailable(byte[] buffer, int offset, int length) { bytes += length; return TextToSpeech.SUCCESS; }
            public int done() {
                finished = true;
                System.out.println("synthesis done: " + bytes + " bytes of PCM");
                return TextToSpeech.SUCCESS;
            }
            public void error() { System.out.println("synthesis error"); }
            public void error(int code) { System.out.println("synthesis error " + code); }
            public boolean hasStarted() { return started; }
            public boolean hasFinished() { return finished; }
        };
        ReflectionHelpers.callInstanceMethod(service, "onSynthesizeText",
                ClassParameter.from(SynthesisRequest.class, request), ClassParameter.from(SynthesisCallback.class, callback));
        controller.unbind().destroy();
        System.out.println("service unbound and destroyed");

        Activity check = startEngineActivity(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
        System.out.println("CHECK_TTS_DATA: result " + shadowOf(check).getResultCode() + ", availableVoices "
                + shadowOf(check).getResultIntent().getStringArrayListExtra("availableVoices"));
        Activity sample = startEngineActivity(new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT)
                .putExtra("language", "eng").putExtra("country", "USA").putExtra("variant", ""));
        System.out.println("GET_SAMPLE_TEXT eng-USA: " + shadowOf(sample).getResultIntent().getStringExtra("sampleText"));
        Thread.setDefaultUncaughtExceptionHandler(runnerHandler);
    }

    private static Object call(AcattsandroidService service, String method, String lang, String country, String variant) {
        return ReflectionHelpers.callInstanceMethod(service, method, ClassParameter.from(String.class, lang),
                ClassParameter.from(String.class, country), ClassParameter.from(String.class, variant));
    }

    /** The engine's activity for a framework intent, resolved through the manifest as the framework does. */
    private static Activity startEngineActivity(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        intent.setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }
}
