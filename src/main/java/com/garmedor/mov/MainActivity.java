/*
 * Shows a two-level phrase board: a grid of category buttons and, below it, the sentences of the
 * selected category, which a tap appends to the text field and speaks through the native speech
 * engine. Each resume runs reload, which calls load to find voices in the app's external files
 * directory, load the remembered or first voice, apply saved speed and pitch, merge a custom
 * sentence list into the stored categories and read the category set into m_items; with no voice
 * found it opens LoginActivity. reload then rebuilds both lists from m_items, so m_items must be
 * filled before the adapters are made. The add button writes a grown category back through Storage
 * under m_selectedVoiceIsoCode.
 */
package com.garmedor.mov;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrirex.android.tts.acattsandroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements MainRecyclerViewAdapter.ItemClickListener  {

    /**
     * Native speech engine, null until the first reload creates it, then kept for the life of the
     * activity.
     */
    acattsandroid TTS = null;
    EditText editText = null;
    ImageButton playButton = null;
    ImageButton settingsButton = null;
    ImageButton eraseButton = null;
    ImageButton addButton = null;
    ImageButton keyboardButton = null;

    Context m_context;
    /**
     * Category names for the top grid, rebuilt from m_items on every reload.
     */
    ArrayList<String> categoryRecyclerDataArrayList;
    MainRecyclerViewAdapter categoryItemAdapter;
    RecyclerView categoryRecyclerView;

    /**
     * Backing list of the sentence adapter; loadSentence clears and refills this same object, so
     * the adapter only needs a change notification to show new sentences.
     */
    ArrayList<String> sentenceRecyclerDataArrayList;
    MainRecyclerViewAdapter sentenceItemAdapter;
    RecyclerView sentenceRecyclerView;

    /**
     * Category set read from Storage; both lists and the add dialog index into it, and load
     * replaces it on each resume.
     */
    Items[] m_items;
    Map<String,String[]> categorySentenceList = new LinkedHashMap<String,String[]>();
    /**
     * Set to the first category in reload and to the tapped one afterwards; the add dialog matches
     * it exactly, case included, against m_items.
     */
    String m_selectedCategory = "";
    /**
     * Storage key for the category set, read from the preference stored under the voice file name;
     * it stays empty when no such preference exists.
     */
    String m_selectedVoiceIsoCode = "";

    private static final String TAG = "garmedor-mov-main";


    static {
        // Runs once when the class is loaded, before onCreate, so the native code behind
        // acattsandroid is present when reload constructs the engine.
        System.loadLibrary("acattsandroid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        m_context = this;

        editText = findViewById(R.id.editText);

        // Converts the width to density-independent pixels: a 1200px-wide screen at density 2.0 is
        // 600dp, so it reaches the threshold and gets size 33.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels  / metrics.density;
        float textSize = 27;
        if(dpWidth >= 600)
        {
            textSize = 33;
        }
        editText.setTextSize(textSize);

        playButton = findViewById(R.id.playButton);
        // Each button gets its own clicker, but all of them dispatch on the view id, so they
        // behave identically.
        playButton.setOnClickListener(new clicker());

        settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new clicker());

        eraseButton = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(new clicker());

        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(new clicker());

        keyboardButton = findViewById(R.id.keyboardButton);
        keyboardButton.setOnClickListener(new clicker());


    }

    @Override
    public void onResume()  {

        super.onResume();
        // Running reload on every resume means a voice chosen in settings or installed after login
        // is picked up when the user returns.
        reload();
    }

    public void reload() {

        // Cleared before load and overwritten with the first category once the category adapter
        // exists.
        m_selectedCategory = "";

        // The engine is created on the first resume only, and load() needs it straight away to
        // list and load voices.
        if (TTS == null)
            TTS = new acattsandroid(getApplicationContext(), null, null);

        // load fills m_items; the loops below and getItem(0) assume it is non-null with at least
        // one entry.
        load();

        // category list
        categoryRecyclerView = findViewById(R.id.categoryList);

        categoryRecyclerDataArrayList = new ArrayList<>();
        for(int i = 0 ; i < m_items.length ; i++)
        {
            String category = m_items[i].category;
            categoryRecyclerDataArrayList.add(category);
        }

        // set up the RecyclerView
        categoryItemAdapter = new MainRecyclerViewAdapter(this, categoryRecyclerDataArrayList);
        // Greys the visible category buttons, turns the tapped one red, then refills the sentence
        // list in place for that category.
        categoryItemAdapter.setClickListener(new MainRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {


                // Only item views currently attached are reset to grey, whatever their positions.
                int nbr = categoryRecyclerView.getChildCount();

                for (int i = 0; i < nbr; i++) {
                    RecyclerView.ViewHolder holder = categoryRecyclerView.getChildViewHolder(categoryRecyclerView.getChildAt(i));
                    if(holder != null)
                    {
                        Button idButton = holder.itemView.findViewById(R.id.idButton);
                        idButton.setTextColor(ContextCompat.getColor(m_context, R.color.darkergrey));
                    }

                }

                Button idButton = v.findViewById(R.id.idButton);
                idButton.setTextColor(ContextCompat.getColor(m_context, R.color.red));

                Log.i(TAG, "" + categoryItemAdapter.getItem(position));

                m_selectedCategory = categoryItemAdapter.getItem(position);

                // loadSentence refills the list the sentence adapter already holds, so a full
                // data-set notification is enough to redraw it.
                loadSentence(m_selectedCategory);
                sentenceItemAdapter.notifyDataSetChanged();

            }
        });

        // Starts on the first category, which needs m_items to have at least one entry.
        m_selectedCategory = categoryItemAdapter.getItem(0);

        int orientation = getResources().getConfiguration().orientation;

        GridLayoutManager layoutMgr;
        // Portrait lays categories out three per row; landscape stacks them in one column.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutMgr = new GridLayoutManager(this,3);


        } else {
            layoutMgr = new GridLayoutManager(this,1);
        }


        categoryRecyclerView.setLayoutManager(layoutMgr);
        categoryRecyclerView.setAdapter(categoryItemAdapter);

        // sentence list
        sentenceRecyclerView = findViewById(R.id.sentenceList);
        sentenceRecyclerDataArrayList = new ArrayList<>();

        // Filled before the adapter is built, so the first draw already shows the first category's
        // sentences.
        loadSentence(m_selectedCategory);

        sentenceItemAdapter = new MainRecyclerViewAdapter(this, sentenceRecyclerDataArrayList);
        sentenceItemAdapter.setClickListener(new MainRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Appends with a leading space, so an empty field plus "Hello" becomes " Hello".
                String newtext = editText.getText() + " " + sentenceItemAdapter.getItem(position);
                editText.setText(newtext);

                // Speaks only the tapped sentence; the play button speaks the whole accumulated
                // field.
                TTS.speak(sentenceItemAdapter.getItem(position));
            }
        });

        // Sentences always use two columns, whatever the orientation.
        GridLayoutManager sentenceLayoutMgr = new GridLayoutManager(this,2);

        sentenceRecyclerView.setLayoutManager(sentenceLayoutMgr);
        sentenceRecyclerView.setAdapter(sentenceItemAdapter);
    }

    /**
     * Required by the implemented interface; both adapters in reload get their own anonymous
     * listeners instead.
     */
    @Override
    public void onItemClick(View view, int position) {
    }


    /**
     * Replaces the contents of sentenceRecyclerDataArrayList with the sentences of the named
     * category, comparing names case-insensitively, so "FOOD" matches a category stored as "Food".
     * An empty name loads m_items[0], and a name matching no category leaves the list empty.
     */
    public void loadSentence(String categoryname)
    {
        // Locale.ROOT keeps lowercasing independent of the device language, so both sides of the
        // compare fold the same way.
        categoryname = categoryname.toLowerCase(Locale.ROOT);

        sentenceRecyclerDataArrayList.clear();

        if(categoryname.contentEquals(""))
        {
            // load first category
            String[] sentences = m_items[0].sentences;
            for(int i = 0 ; i < sentences.length ; i++)
            {
                sentenceRecyclerDataArrayList.add(sentences[i]);
            }
        } else
        {

            // find category
            for(int i = 0 ; i < m_items.length ; i++)
            {
                String jcategory = m_items[i].category;
                String[] ssentences = m_items[i].sentences;

                if(jcategory.toLowerCase(Locale.ROOT).contentEquals(categoryname))
                {
                    // found : now load the category
                    for(int j = 0 ; j < ssentences.length ; j++)
                    {
                        sentenceRecyclerDataArrayList.add(ssentences[j]);
                    }

                    // Stops at the first match, so a later category with the same name is never
                    // shown.
                    return;
                }
            }
        }
    }

    /**
     * Finds the first "~EXP:" marker followed by eight digits and "#" in the license text and
     * parses the digits as yyyyMMdd. The expiry date and the current moment each have hours,
     * minutes and seconds zeroed before comparing, and the result is true when the expiry compares
     * at or before now. Text without the marker, or digits that fail to parse, gives false, so
     * neither counts as expired.
     */
    public boolean isLicenseExpired(String text)
    {
        String pattern = "~EXP:(\\d{8})#";
        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(text);
        if (m.find()) {
            String licenseExpirationDate = m.group(1);
            System.out.println("licenseExpirationDate : " + licenseExpirationDate);

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            Date date = null;
            try {
                date = format.parse(licenseExpirationDate);

                // Get Calendar object set to the current date and time
                Calendar calendar = Calendar.getInstance();

                Date rnow = calendar.getTime();

                // Set Calendar object to the given date
                calendar.setTime(date);

                // Reset the time to the start of the day
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                // Extract only the date
                Date dateWithoutTime = calendar.getTime();

                Date onlynow = rnow;
                Calendar calendar2 = Calendar.getInstance();

                // Set Calendar object to the current date
                calendar2.setTime(onlynow);

                // Reset the time to the start of the day
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);

                // Extract only the date
                Date dateWithoutTime2 = calendar2.getTime();

                // Date.compareTo gives only the sign of the difference (negative, zero or
                // positive), not a count of days.
                int nbrdays = dateWithoutTime.compareTo(dateWithoutTime2);


                return nbrdays <= 0;

            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            System.out.println("No match found.");
            return false;
        }
    }

    /**
     * Returns the absolute path of the first .lic file found under directory, or an empty string
     * when directory is null or not a directory.
     */
    public String findLicenseFile(File directory) {

        if(directory != null && directory.isDirectory())
        {
            return searchDirectory(directory);
        } else
        {
            Log.e(TAG,"Invalid directory");
            return "";
        }
    }

    /**
     * Depth-first search in listFiles order, which is not sorted, so with several .lic files the
     * one returned is whichever is reached first; returns an empty string when none is found.
     */
    public String searchDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            // Iterate through files and directories in the directory
            File[] files = directory.listFiles();
            // listFiles gives null when the folder cannot be read; that case is treated like an
            // empty folder.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Recursively search in the directory
                        String ret = searchDirectory(file);
                        if(ret != "")
                        {
                            return ret;
                        }
                    } else if (file.isFile()) {
                        // Check if the file is a regular file

                        // Check the extension
                        if (file.getName().endsWith(".lic")) {
                            // lic file was found
                            Log.i(TAG, "Found .lic file: " + file.getAbsolutePath());
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Lists the voices in the external files directory and either opens LoginActivity when there
     * are none or loads the remembered voice and the category set tied to it. The chosen voice
     * name is saved back under "voice" before the load result is checked, so a voice that fails to
     * load stays selected on the next resume.
     */
    public void load()
    {

        String ex_directory = m_context.getExternalFilesDir(null).getAbsolutePath();
        System.out.println( m_context.getExternalFilesDir(null).getAbsolutePath());

        String[] voice_search_dir= { ex_directory };

        String[] voices = TTS.getVoicesListByName(voice_search_dir);

        Log.e(TAG,"" + voices.length);

        // An empty array and a first entry of "" both mean no voice was found.
        if(voices.length == 0 || "".equals(voices[0]))
        {
            // startActivity returns at once, so the category set below is still read before the
            // login screen appears.
            Intent intent = new Intent(m_context, LoginActivity.class);
            startActivity(intent);
            // The board behind the login screen still needs a category set: the default one.
            m_items = Storage.readJson(m_context, m_selectedVoiceIsoCode);
        } else
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
            String voiceloaded = prefs.getString("voice", "");

            // With no remembered voice the first listed voice is used.
            if(voiceloaded.contentEquals(""))
                voiceloaded = voices[0];

            // A negative result means the voice failed to load; the empty second argument is
            // passed through as given.
            int result = TTS.loadByName(voiceloaded,"");

            Map<?, ?> voiceInfo = TTS.getVoiceInfo(voiceloaded);
            // The encoding string later picks the code page for reading custom sentence files.
            String encoding = (String) voiceInfo.get("encoding");

            SharedPreferences.Editor editorData = prefs.edit();
            editorData.putString("voice", voiceloaded);
            editorData.apply();

            if (result < 0) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };

                // On a failed load the license file is looked up to tell an expired license apart
                // from other load errors.
                String licenseFile = findLicenseFile(new File(ex_directory));
                String licenseContent = "";

                // Reads the whole file, adding the platform line separator after each line, so the
                // marker search sees the lines in their original order.
                try (BufferedReader reader = new BufferedReader(new FileReader(licenseFile))) {
                    String line;
                    StringBuilder sb = new StringBuilder();
                    line = reader.readLine();
                    while (line != null) {
                        sb.append(line).append(System.lineSeparator());

                        line = reader.readLine();
                    }

                    licenseContent = sb.toString();

                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                if (licenseContent != "") {
                    if (isLicenseExpired(licenseContent)) {
                        AlertDialog.Builder build = new AlertDialog.Builder(m_context);
                        // Both dialogs only inform; their listener does nothing when the button is
                        // pressed.
                        build.setMessage("Error loading voice.\n\nYour license is expired.\n\nPlease contact\nsupport@vendor.example").setPositiveButton("Yes", dialogClickListener).show();
                    } else {
                        AlertDialog.Builder build = new AlertDialog.Builder(m_context);
                        build.setMessage("Error loading voice.\n\nVoice cannot be loaded.\n\nPlease contact\nsupport@vendor.example").setPositiveButton("Yes", dialogClickListener).show();
                    }
                }
            } else {


                prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());

                Float speed;
                // Speed and pitch default to 100 when never saved, and are applied only after a
                // successful load.
                speed = prefs.getFloat("speed", 100.f);
                TTS.setSpeechRate(speed);

                Float shaping;
                shaping = prefs.getFloat("shaping", 100.f);
                TTS.setPitch(shaping);

                Log.i(TAG,"" + result);
            }

            // Runs whether or not the voice loaded, and before the category set is read below,
            // using the same preference key.
            loadCustomPrompts(voiceloaded, encoding);

            // The voice file name is itself a preference key whose value names the stored category
            // set; loadCustomPrompts reads the same key, so both address the same storage.
            m_selectedVoiceIsoCode = prefs.getString(voiceloaded,"");

            try {
                // If reading throws, m_items keeps its previous value, which is null on the first
                // run.
                m_items = Storage.readJson(m_context,m_selectedVoiceIsoCode);
            } catch (Exception m)
            {
                m.printStackTrace();
            }

        }
    }

    /**
     * Appends each line of file to cmds, decoding with a Windows code page when encoding names one
     * of 1250 to 1254 and UTF-8 otherwise; an encoding of "CP1251" selects windows-1251. An open
     * or read error stops reading and keeps the lines added so far.
     */
    void readFileContent(File file, ArrayList<String> cmds , String encoding) {
        String cencoding = "UTF-8";

        // the last matching code page wins
        if (encoding.contains("1250"))
            cencoding = "windows-1250";
        if (encoding.contains("1251"))
            cencoding = "windows-1251";
        if (encoding.contains("1252"))
            cencoding = "windows-1252";
        if (encoding.contains("1253"))
            cencoding = "windows-1253";
        if (encoding.contains("1254"))
            cencoding = "windows-1254";

        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, cencoding);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                cmds.add(line);
            }
            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Derives the voice's folder by stripping known suffixes from the voice file name, collects
     * every custom .lst file below it, and adds a file's lines as a "Custom" category at the front
     * of the stored category set. Finding an existing Custom category returns from the whole
     * method, not just the current file, so existing custom sentences are never replaced.
     */
    public void loadCustomPrompts(String voiceloaded, String encoding) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String cfg = prefs.getString(voiceloaded, "");

        String directorypath = m_context.getExternalFilesDir(null).getAbsolutePath();

        // Turns a voice file name such as "voice_22k.qvcu" into the folder name "voice"; a name
        // with none of these suffixes is used unchanged.
        voiceloaded = voiceloaded.replace("_22k.qvcu", "").replace("_22k.bvcu", "").replace("_22k_lf.bvcu", "");

        voiceloaded = voiceloaded.replace("_22k_ns.bvcu", "");
        voiceloaded = voiceloaded.replace("_22k_ns.qvcu", "");
        directorypath += "/" + voiceloaded;

        File voicedir = new File(directorypath);

        ArrayList<File> customFiles = new ArrayList<File>();

        searchFile(voicedir, customFiles);

        for (File f : customFiles) {

            // Skips entries that no longer exist when they are reached.
            if (f.exists() == false)
                continue;

            ArrayList<String> sentences = new ArrayList<String>();

            readFileContent(f, sentences, encoding);

            try {
                // Read with cfg, the same key load uses right afterwards to fill m_items.
                Items[] items = Storage.readJson(m_context, cfg);
                for (int i = 0; i < items.length; i++) {
                    // Exact, case-sensitive match on "Custom".
                    if (items[i].category.contentEquals("Custom")) {
                        // custom already exists nothing to do
                        return;
                    }
                }

                // custom does not exists add
                String[] fixed = new String[sentences.size()];
                sentences.toArray(fixed);
                Items itCustom = new Items("Custom", fixed);

                List<Items> temp = new ArrayList<>(Arrays.asList(items));
                // Index 0 makes Custom the first category in the stored set.
                temp.add(0, itCustom);

                Items[] fitems = new Items[temp.size()];
                temp.toArray(fitems);

                Storage.writeJson(m_context, cfg, fitems);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Recursively collects every file under dir whose name contains both "custom" and ".lst"
     * anywhere, case-sensitively, so "my_custom.lst.bak" also matches.
     */
    public void searchFile(File dir, ArrayList<File> cmds) {
        File listfile[] = dir.listFiles();

        if (listfile != null) {
            for (int i = 0; i < listfile.length; i++) {

                if (listfile[i].isDirectory()) {
                    searchFile(listfile[i], cmds);
                } else {

                    if ((listfile[i].getName().contains("custom") && listfile[i].getName().contains(".lst"))) {
                        cmds.add(listfile[i]);

                    }

                }
            }
        }

    }

    // *** buttons events *** //

    class clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One handler serves all five buttons by switching on the clicked view's id.
            switch (v.getId()) {

                case R.id.playButton:
                {
                    // Speaks the whole field, including any leading space added by sentence taps.
                    TTS.speak(editText.getText().toString());

                }
                break;

                case R.id.settingsButton:
                {
                    Intent i;

                    i = new Intent(m_context, SettingsActivity.class);
                    startActivity(i);
                }
                break;

                case R.id.eraseButton:
                {
                    editText.setText("");

                }
                break;

                case R.id.addButton:
                {
                    // Empty text does nothing; otherwise a yes/no dialog confirms the target
                    // category first.
                    if(editText.getText().toString().length() > 0)
                    {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        String newitem = editText.getText().toString();

                                        for(int i = 0 ; i < m_items.length ; i++)
                                        {
                                            String jcategory = m_items[i].category;
                                            String[] ssentences = m_items[i].sentences;

                                            // Case-sensitive compare, unlike loadSentence; before
                                            // any tap m_selectedCategory holds the first category
                                            // name set in reload.
                                            if(m_selectedCategory.contentEquals(jcategory))
                                            {
                                                // Arrays are fixed in size, so the category's array
                                                // is rebuilt one longer: 4 sentences become 5, with
                                                // the new text at index 4.
                                                String[] fixedsentences = new String[ssentences.length + 1];

                                                for(int j = 0 ; j < ssentences.length ; j++)
                                                {
                                                    fixedsentences[j] = ssentences[j];
                                                }

                                                fixedsentences[ssentences.length] = newitem;
                                                m_items[i].sentences = fixedsentences;

                                                // The visible list grows at its end in step with the
                                                // array, and notifyItemInserted redraws just that
                                                // row.
                                                int view2Pos = sentenceRecyclerDataArrayList.size();
                                                sentenceRecyclerDataArrayList.add(view2Pos, editText.getText().toString() );
                                                sentenceItemAdapter.notifyItemInserted(view2Pos);
                                                break;
                                            }

                                        }

                                        // Written even when no category matched, in which case
                                        // m_items is saved unchanged.
                                        Storage.writeJson(m_context,m_selectedVoiceIsoCode,m_items);

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder build = new AlertDialog.Builder(m_context);
                        build.setMessage("Would you like to save the sentence in the " + m_selectedCategory  + " category ?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();


                    }
                }
                break;

                case R.id.keyboardButton:
                {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED toggles the soft keyboard open or closed; any exception from
                        // the lookup or toggle is ignored.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    catch(Exception e)
                    {

                    }
                }
                break;
            }
        }
    }
}
