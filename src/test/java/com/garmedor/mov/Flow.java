package com.garmedor.mov;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garmedor.stubs.MovServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Test helper: runs the app's AsyncTasks and main looper to rest, and follows started activities. */
public class Flow {

    /** Starts the server stand-in and points the app at it. */
    public static MovServer server() throws IOException {
        MovServer server = new MovServer();
        System.setProperty("garmedor.server", server.address());
        return server;
    }

    /** Stops the server stand-in and points the app back at the addresses in the code. */
    public static void stop(MovServer server) {
        server.stop();
        System.clearProperty("garmedor.server");
    }

    /** Waits for the queued AsyncTasks (all on the serial executor) and runs what they post, until quiet. */
    public static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The activity that from started last, checked to be of type next, created and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Logs in through the login screen, as a user types it. */
    public static LoginActivity login(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_main_usernameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.activity_main_passwordEditText)).setText(password);
        login.findViewById(R.id.activity_main_loginButton).performClick();
        settle();
        return login;
    }

    /** Types text (when not null) into the open dialog's field and presses its button which (DialogInterface.BUTTON_*). */
    public static void answer(String text, int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle();
    }

    /** Lays the list out and returns the view of one row, to tap on it. */
    public static View row(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(row);
    }
}
