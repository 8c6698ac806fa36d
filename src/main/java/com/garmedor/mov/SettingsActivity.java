/*
 * Shows a settings screen with two sliders for speech speed and shaping, plus a reorderable list
 * of installed voices. All choices are saved in the default SharedPreferences under "speed",
 * "shaping" and "voice". onCreate binds the views and restores the slider values, with 100 as the
 * default. It then fills the list through list_voices from the voices the TTS object finds in the
 * app's external files directory. Tapping a voice moves it to the top; dragging moves it anywhere.
 * In both cases the voice at index 0 is saved and the visible rows are recoloured so the first is
 * red. The list passed to the adapter is edited in place before the adapter is notified.
 */
package com.garmedor.mov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrirex.android.tts.acattsandroid;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "garmedor-mov-settings";

    static {
        // The static initializer loads the native library when the class is first loaded, before
        // onCreate creates the TTS object that depends on it.
        System.loadLibrary("acattsandroid");
    }

    /**
     * Created in onCreate and used here only by list_voices to enumerate voice names.
     */
    acattsandroid TTS = null;

    ImageButton menuButton = null;
    ImageButton manageButton = null;

    TextView menuTextView = null;
    TextView manageTextView = null;

    ImageButton resetSettingsButton = null;
    Slider speedSlider = null;
    Slider shapingSlider = null;

    MainRecyclerViewAdapter itemListItemAdapter;
    RecyclerView itemListRecyclerView;

    /**
     * Order matters here: index 0 is treated as the favourite voice, both when saving and when
     * highlighting.
     */
    ArrayList<String> itemListRecyclerDataArrayList;

    /**
     * Set in onCreate before any listener is attached, so every handler below can use it.
     */
    Context m_context = null;
    /**
     * A single listener serves both sliders. It compares the slider by identity to pick the
     * preference key, and it writes only when a touch ends, so one drag saves one value rather
     * than every intermediate one.
     */
    private final Slider.OnSliderTouchListener touchListener = new Slider.OnSliderTouchListener() {
        @Override
        public void onStartTrackingTouch(Slider slider) {
        }

        @Override
        public void onStopTrackingTouch(Slider slider) {
            Log.i(TAG, "" + slider.getValue());

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
            SharedPreferences.Editor ed = sharedPreferences.edit();

            if (slider == speedSlider) {
                ed.putFloat("speed", slider.getValue());
            }
            if (slider == shapingSlider) {
                ed.putFloat("shaping", slider.getValue());
            }
            // apply updates the in-memory preferences immediately and writes them to disk in the
            // background.
            ed.apply();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        m_context = this;

        menuButton = findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new clicker());
        manageButton = findViewById(R.id.manageButton);
        manageButton.setOnClickListener(new clicker());

        menuTextView = findViewById(R.id.menuTextView);
        menuTextView.setOnClickListener(new clicker());
        manageTextView = findViewById(R.id.manageTextView);
        manageTextView.setOnClickListener(new clicker());

        resetSettingsButton = findViewById(R.id.resetSettingsButton);
        resetSettingsButton.setOnClickListener(new clicker());

        speedSlider = findViewById(R.id.speedSlider);
        speedSlider.addOnSliderTouchListener(touchListener);

        shapingSlider = findViewById(R.id.shapingSlider);
        shapingSlider.addOnSliderTouchListener(touchListener);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        // Falls back to 100 when nothing has been saved, the same value the reset button restores.
        // The slider range defined in the layout must accept 100 and any saved value.
        float prefSpeed = sharedPreferences.getFloat("speed", 100);
        speedSlider.setValue(prefSpeed);
        float prefShaping = sharedPreferences.getFloat("shaping", 100);
        shapingSlider.setValue(prefShaping);

        itemListRecyclerView = findViewById(R.id.itemList);
        itemListRecyclerDataArrayList = new ArrayList<>();

        // larger text on tablets
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the width to dp as pixels divided by density. For example, 1200 px at density
        // 2.0 gives 600 dp, which reaches the threshold and selects size 26.
        float dpWidth = dm.widthPixels / dm.density;
        float textSize = 17;
        if (dpWidth >= 600) {
            textSize = 26;
        }
        menuTextView.setTextSize(textSize);
        manageTextView.setTextSize(textSize);

        TTS = new acattsandroid(getApplicationContext(), null, null);
        // Must run after TTS and the list exist and before the adapter is built, so the adapter
        // starts with the filled list.
        list_voices();

        itemListItemAdapter = new MainRecyclerViewAdapter(this, itemListRecyclerDataArrayList);
        itemListItemAdapter.setClickListener(new MainRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                String voice_name = itemListRecyclerDataArrayList.get(position);
                // Removing and re-inserting at 0 moves the tapped voice to the top. For example,
                // tapping C at position 2 in [A,B,C] gives [C,A,B], and notifyItemMoved(2,0)
                // animates the same change.
                itemListRecyclerDataArrayList.remove(position);
                itemListRecyclerDataArrayList.add(0, voice_name);

                itemListItemAdapter.notifyItemMoved(position, 0);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putString("voice", voice_name);
                ed.apply();

                // findViewHolderForAdapterPosition returns null for positions that have no
                // laid-out view, which is why each holder is checked before recolouring.
                int childCount = itemListRecyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RecyclerView.ViewHolder viewHolder = itemListRecyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null) {
                        Button button = viewHolder.itemView.findViewById(R.id.idButton);
                        // highlight the selected voice, which is now first
                        if (i == 0){
                            button.setTextColor(ContextCompat.getColor(m_context, R.color.red));
                        } else {
                            button.setTextColor(ContextCompat.getColor(m_context, R.color.darkergrey));
                        }
                    }
                }
            }
        });
        itemListItemAdapter.setMoveSwipeListener(new MainRecyclerViewAdapter.ItemMovedListener() {
            @Override
            public void onViewMoved(int oldPosition, int targetPosition) {
                Log.i(TAG, "" + oldPosition);
                // The voice that is first after the move is saved as the favourite, as highlighted.
                // list_voices then puts that voice first the next time the screen opens.
                String voice_name = itemListRecyclerDataArrayList.get(oldPosition);
                itemListRecyclerDataArrayList.remove(oldPosition);
                itemListRecyclerDataArrayList.add(targetPosition, voice_name);

                itemListItemAdapter.notifyItemMoved(oldPosition, targetPosition);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putString("voice", itemListRecyclerDataArrayList.get(0));
                ed.apply();

                int childCount = itemListRecyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RecyclerView.ViewHolder viewHolder = itemListRecyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null) {
                        Button button = viewHolder.itemView.findViewById(R.id.idButton);
                        // highlight the first voice
                        if (i == 0){
                            button.setTextColor(ContextCompat.getColor(m_context, R.color.red));
                        } else {
                            button.setTextColor(ContextCompat.getColor(m_context, R.color.darkergrey));
                        }
                    }
                }
            }

            @Override
            public void onViewSwiped(int position) {
                Log.i(TAG, "" + position);
            }
        });

        // A grid with a single column lays the items out as a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this,  1);
        itemListRecyclerView.setLayoutManager(layoutManager);
        ItemTouchHelper.Callback callback = new SwipeAndDragHelper(itemListItemAdapter);    //set swipe and drag helper to adapter class
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        // The adapter receives the touch helper before it is attached to the RecyclerView and
        // before the adapter is set.
        itemListItemAdapter.setTouchHelper(touchHelper);
        touchHelper.attachToRecyclerView(itemListRecyclerView);
        itemListRecyclerView.setAdapter(itemListItemAdapter);
    }

    public void list_voices()
    {
        // Voices are searched only in the app-specific external files directory, passed to the
        // engine as a one-element array of paths.
        String voices_path = m_context.getExternalFilesDir(null).getAbsolutePath();
        System.out.println(m_context.getExternalFilesDir(null).getAbsolutePath());

        String[] voices_paths = {voices_path};
        String[] voices = TTS.getVoicesListByName(voices_paths);
        // The list is cleared first so that calling list_voices again does not duplicate entries.
        itemListRecyclerDataArrayList.clear();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String favoriteVoice = sharedPreferences.getString("voice", "");
        for (int i = 0; i < voices.length; i++) {
            // contentEquals compares the text of the names. A match is inserted at index 0, so
            // voices [A,B,C] with favourite B become [B,A,C].
            if (voices[i].contentEquals(favoriteVoice))
                itemListRecyclerDataArrayList.add(0, voices[i]);
            else
                itemListRecyclerDataArrayList.add(voices[i]);
        }
    }

    /**
     * One stateless handler serves all five clickable views and branches on the id of the view
     * that was clicked.
     */
    class clicker  implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;

                case R.id.menuButton: case R.id.menuTextView:

                    Intent intent = new Intent(m_context, MenuActivity.class);
                    // These flags clear the existing task so MenuActivity becomes its root, and
                    // Back does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;

                case R.id.manageButton: case R.id.manageTextView:
                    // manage categories

                    Intent intent_manage  = new Intent(m_context, ManageActivity.class);
                    // Opens ManageActivity with an empty category extra.
                    intent_manage.putExtra("category","");
                    startActivity(intent_manage);
                    break;

                // The preferences are written here directly because setValue does not fire the
                // touch listener, which reacts only to user touches.
                case R.id.resetSettingsButton:

                    speedSlider.setValue(100);
                    shapingSlider.setValue(100);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putFloat("speed", 100);
                    editor.putFloat("shaping", 100);
                    editor.apply();
                    break;
            }
        }
    }
}
