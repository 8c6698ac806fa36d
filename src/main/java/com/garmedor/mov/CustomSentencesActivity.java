/*
 * Shows the signed-in user's custom sentences for one language and lets the user add, rename,
 * delete and reorder them, and add or remove a pre-set sentence set held on the server. onCreate
 * parses the language list from the default SharedPreferences into two parallel lists: the names
 * fill the spinner, and a spinner position picks the id at the same index. Each server call reads
 * the user id and token from the same preferences, passes a MOVApi callback, and branches on the
 * STATUS field of the JSON reply. load_sentences refills the shared row list and rebuilds the
 * RecyclerView through init_listview, while check_aac_sentences sets the pre-set button and the
 * flags that add_remove_aac_sentences reads. Adds, renames and deletes reload the list on success,
 * and pre-set changes reload the list and re-check the pre-set state whatever the status.
 */
package com.garmedor.mov;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomSentencesActivity extends AppCompatActivity implements EditRecyclerViewAdapter.ItemClickListener {
    /**
     * Tag for every raw server response and JSON parse error logged below, so the whole request
     * traffic of this screen can be filtered in one place.
     */
    private static final String TAG = "garmedor-mov-custom-sentences";
    RecyclerView itemListRecyclerView;
    /**
     * Backing rows of the sentence list. The adapter built in init_listview receives this same
     * list object, and load_sentences clears and refills it in place before rebuilding the
     * adapter.
     */
    ArrayList<CustomSentence> itemListRecyclerDataArrayList;
    Context m_context;
    Spinner language_spinner;
    /**
     * Last parsed TABSENTENCE array. Both load_sentences and check_aac_sentences overwrite it, so
     * it holds the array from whichever of those response handlers ran last.
     */
    JSONArray m_jsonSentences;
    /**
     * Kept parallel to m_languageNames: the spinner shows the name at index i, and every server
     * call turns the selected position i into the id at index i of this list.
     */
    List<String> m_languageIds = new ArrayList<String>();
    List<String> m_languageNames = new ArrayList<String>();
    CustomSentenceRecyclerViewAdapter itemListItemAdapter;
    /**
     * True once the server has answered ALREADYAACFORTHISUSER for the current language;
     * add_remove_aac_sentences then offers removal instead of the add choices.
     */
    boolean m_aac_sentences_added = false;
    /**
     * These two flags record whether the last SUCCESS listing from check_aac_sentences held at
     * least one short or long corpus entry; only that branch resets and sets them.
     */
    boolean m_short_corpus = false;
    boolean m_long_corpus = false;
    Button addSentenceButton;
    Button aacSentencesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_sentences);
        m_context = this;
        addSentenceButton = findViewById(R.id.addSentenceButton);
        // Each button gets its own clicker instance; clicker switches on the clicked view's id, so
        // one class serves both buttons.
        addSentenceButton.setOnClickListener(new clicker());
        aacSentencesButton = findViewById(R.id.aacSentencesButton);
        aacSentencesButton.setOnClickListener(new clicker());
        language_spinner = findViewById(R.id.language_spinner);
        itemListRecyclerView = findViewById(R.id.itemList);

        itemListRecyclerDataArrayList = new ArrayList<>();

        // The preference holds entries separated by ';', each with fields separated by '|'. For
        // example "fr|a|French;en|b|English" yields ids [fr, en] and names [French, English];
        // field 1 is not read.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String languagelist = prefs.getString("languagelist", "");
        String[] list = languagelist.split(";");
        for (String item : list) {
            // The '|' is escaped because split takes a regular expression, where a bare '|' means
            // alternation and would split between every character.
            String[] language = item.split("\\|");
            // Entries with fewer than three fields are skipped, so "de|German" adds nothing. An
            // empty preference splits into one empty entry, which is also skipped, leaving both
            // lists empty.
            if(language.length > 2) {
                m_languageIds.add(language[0]);
                m_languageNames.add(language[2]);
            }
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.spinner_language_layout, m_languageNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        language_spinner.setAdapter(adapter);
        language_spinner.setOnItemSelectedListener(new LanguageSelectedListener());
        // Reads index 0 directly, so at least one entry must have parsed above. Only the sentence
        // list is fetched here; the pre-set check runs from the spinner listener.
        load_sentences(m_languageIds.get(0));
    }

    /**
     * On every spinner selection, reloads both the sentence list and the pre-set state for the
     * selected language. The two requests are independent, and each response handler updates only
     * its own part of the screen plus m_jsonSentences.
     */
    public class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            load_sentences(m_languageIds.get(pos));
            check_aac_sentences(m_languageIds.get(pos));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * function check_aac_sentences check if aac sentences have been loaded for the current user, language
     * @param languageid the language
     */

    public void check_aac_sentences(final String languageid) {
        // Credentials are read from preferences on each call rather than cached, so every request
        // uses the stored values at the moment it is sent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String userId = prefs.getString("userid", "");
        String token = prefs.getString("token", "");
        MOVApi api = new MOVApi();

        api.checkAACSentences(userId, token, languageid, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, response);
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws JSONException when STATUS is absent; the catch at the end
                    // only logs it, leaving the button text, visibility and flags as they were.
                    String status = jsonObj.getString("STATUS");
                    // No pre-set exists for this language, so the button is hidden and the flag
                    // cleared; the corpus flags keep their previous values.
                    if (status.equals("NOPRESETFORTHISLANGUAGE")) {
                        aacSentencesButton.setVisibility(View.GONE);
                        m_aac_sentences_added = false;
                    }
                    else if (status.equals("ALREADYAACFORTHISUSER")) {
                        aacSentencesButton.setVisibility(View.VISIBLE);
                        aacSentencesButton.setText("Remove pre-set sentences");
                        m_aac_sentences_added = true;
                    }
                    else if (status.equals("SUCCESS")) {
                        aacSentencesButton.setVisibility(View.VISIBLE);
                        aacSentencesButton.setText("Add pre-set sentences");
                        m_aac_sentences_added = false;
                        // TABSENTENCE is read as a string and parsed a second time, so the reply
                        // must carry the array as JSON text in that field.
                        String sentences = jsonObj.getString("TABSENTENCE");
                        m_jsonSentences = new JSONArray(sentences);
                        // Each listing sets the corpus flags afresh from the corpora it holds. They
                        // decide which choices add_remove_aac_sentences offers.
                        m_short_corpus = false;
                        m_long_corpus = false;
                        for (int i=0; i<m_jsonSentences.length(); i++) {
                            try {
                                JSONObject jsonSentence = m_jsonSentences.getJSONObject(i);
                                String corpus = jsonSentence.getString("corpus");
                                if (corpus.equals("short"))
                                    m_short_corpus = true;
                                if (corpus.equals("long"))
                                    m_long_corpus = true;
                            } catch (JSONException e) {
                                // An entry without a "corpus" field ends here as a
                                // RuntimeException, which the outer handler, catching only
                                // JSONException, does not catch.
                                throw new RuntimeException(e);
                            }
                        }
                    } else {
                        // Any other status shows the server's MESSAGE as a toast; if MESSAGE is
                        // missing too, the JSONException is only logged.
                        String message = jsonObj.getString("MESSAGE");
                        Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * function add_aac_sentences adds aac sentences ( short or long ) to the current user account, language
     * @param languageid the language
     * @param corpus     the pre-set corpus to add
     */

    public void add_aac_sentences(final String languageid, final String corpus) {
        // corpus is "short" or "long", as chosen in the dialogs of add_remove_aac_sentences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String userId = prefs.getString("userid", "");
        String token = prefs.getString("token", "");
        MOVApi api = new MOVApi();

        api.addAACSentences(userId, token, languageid, corpus, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, response);
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("STATUS");
                    if (status.equals("SUCCESS"))
                        Toast.makeText(m_context, "Done", Toast.LENGTH_LONG).show();
                    else {
                        String message = jsonObj.getString("MESSAGE");
                        Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                    }
                    // Reload and re-check run after both success and failure, so the list and the
                    // pre-set button follow whatever state the server reports afterwards.
                    load_sentences(languageid);
                    check_aac_sentences(languageid);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }

            }
        });
    }

    /**
     * function remove_aac_sentences removes aac sentences to the current user account, language
     * @param languageid the language
     */

    public void remove_aac_sentences(final String languageid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String userId = prefs.getString("userid", "");
        String token = prefs.getString("token", "");
        MOVApi api = new MOVApi();

        // Same reply handling as add_aac_sentences: a toast for the outcome, then a reload of the
        // list and of the pre-set state.
        api.removeAACSentences(userId, token, languageid, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, response);
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("STATUS");
                    if (status.equals("SUCCESS"))
                        Toast.makeText(m_context, "Done", Toast.LENGTH_LONG).show();
                    else {
                        String message = jsonObj.getString("MESSAGE");
                        Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                    }
                    // Re-checking after removal lets check_aac_sentences switch the button back to
                    // its add label and refresh the corpus flags when the server answers SUCCESS.
                    load_sentences(languageid);
                    check_aac_sentences(languageid);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }

            }
        });
    }

    /**
     * function add_remove_aac_sentences sub-menu add or remove pre-designed sentences
     * @param languageid the language
     */

    public void add_remove_aac_sentences(final String languageid) {
        // Decision order: an added pre-set always gets a remove confirmation; otherwise the add
        // dialog depends on the corpus flags. With neither flag set and nothing added, no dialog
        // appears at all.
        if (m_aac_sentences_added) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Are sure to remove pre-set sentences ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            remove_aac_sentences(languageid);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            // Both corpora exist: the positive button adds "short", the negative button adds
            // "long", and the neutral button only closes the dialog.
            if (m_short_corpus == true && m_long_corpus == true) {
                // AlertDialog with SHORT and LONG CORPUS button
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Add pre-set sentences ?")
                        .setPositiveButton("Short pre-set", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                add_aac_sentences(languageid, "short");
                            }
                        })
                        .setNegativeButton("Long pre-set", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                add_aac_sentences(languageid, "long");
                            }
                        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (m_short_corpus == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Add pre-set sentences ?")
                        .setPositiveButton("Short pre-set", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                add_aac_sentences(languageid, "short");
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else if (m_long_corpus == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Add pre-set sentences ?")
                        .setPositiveButton("Long pre-set", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                add_aac_sentences(languageid, "long");
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    /**
     * function load_sentences loads the current user custom sentences for a language
     * @param languageid    the language
     */

    public void load_sentences(final String languageid) {
        // Fetches the list for the given language; the result replaces the rows and rebuilds the
        // view only on SUCCESS, otherwise the previous rows stay on screen.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String userId = prefs.getString("userid", "");
        String token = prefs.getString("token", "");
        MOVApi api = new MOVApi();

        api.getCustomSentences(userId, token, languageid, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, response);
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("STATUS");
                    if (status.equals("SUCCESS")) {
                        String sentences = jsonObj.getString("TABSENTENCE");
                        // Parsed the same way as in check_aac_sentences: the array arrives as JSON
                        // text inside the TABSENTENCE string.
                        m_jsonSentences = new JSONArray(sentences);
                        // Cleared before refilling so repeated reloads replace the rows instead of
                        // appending duplicates.
                        itemListRecyclerDataArrayList.clear();
                        for (int i=0; i<m_jsonSentences.length(); i++) {
                            try {
                                JSONObject jsonSentence = m_jsonSentences.getJSONObject(i);
                                String sentid = jsonSentence.getString("sentid");
                                String type = jsonSentence.getString("type");
                                String sentence = jsonSentence.getString("sentence");
                                // All four fields are required strings; a missing one becomes a
                                // RuntimeException that the outer JSONException handler does not
                                // catch.
                                String saved = jsonSentence.getString("saved");
                                try {
                                    // Sentences arrive URL-encoded: "Good+morning%21" decodes to
                                    // "Good morning!". UTF-8 is supported on every Java platform,
                                    // and on the exception the still-encoded text is kept.
                                    sentence=URLDecoder.decode(sentence, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                CustomSentence item = new CustomSentence(sentid, type, sentence, saved);
                                itemListRecyclerDataArrayList.add(item);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // The adapter and touch helper are rebuilt after every successful load
                        // rather than notified of the change.
                        init_listview();
                    } else {
                        String message = jsonObj.getString("MESSAGE");
                        Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * function add_sentence add a custom sentences for a user, language
     * @param   languageid  the language
     * @param   sentence    the sentence to add
     */

    public void add_sentence(final String languageid, final String sentence) {
        // Sends the raw text typed by the user; on SUCCESS the whole list is reloaded from the
        // server instead of the new row being appended locally.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String userId = prefs.getString("userid", "");
        String token = prefs.getString("token", "");
        MOVApi api = new MOVApi();

        api.addCustomSentence(userId, token, languageid, sentence, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, response);
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("STATUS");
                    if (status.equals("SUCCESS")) {
                        Toast.makeText(m_context, "Sentence added", Toast.LENGTH_LONG).show();
                        load_sentences(languageid);
                    } else {
                        String message = jsonObj.getString("MESSAGE");
                        Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * function delete_sentence removes a sentence of a user, language
     * @param   languageid  the language
     * @param   sentid      the sentid of the sentence
     * @param   sentence    the sentence

     */

    public void delete_sentence(final String languageid, final String sentid, final String sentence) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        String userId = prefs.getString("userid", "");
        String token = prefs.getString("token", "");
        MOVApi api = new MOVApi();

        // Both the sentence id and its text are sent with the request; on SUCCESS the list is
        // reloaded from the server, otherwise the server's MESSAGE is shown.
        api.deleteCustomSentence(userId, token, languageid, sentid, sentence, new MOVApi.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, response);
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("STATUS");
                    if (status.equals("SUCCESS")) {
                        Toast.makeText(m_context, "Sentence deleted", Toast.LENGTH_LONG).show();
                        load_sentences(languageid);
                    } else {
                        String message = jsonObj.getString("MESSAGE");
                        Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * function update_sentence updates a sentence of a user, language
     * @param   position    the position of the sentence in the list

     */

    public void update_sentence(final int position) {
        // Opens a rename dialog prefilled with the row's current text; on OK the edited text is
        // sent under that row's sentid.
        LayoutInflater li = LayoutInflater.from(CustomSentencesActivity.this);
        View mView = li.inflate(R.layout.rename_alert_layout, null);
        // Made non-cancelable so only the OK and Cancel buttons close it; back presses and outside
        // touches are ignored.
        final AlertDialog alertD = new AlertDialog.Builder(m_context).create();
        alertD.setTitle("Rename");
        alertD.setCancelable(false);
        final EditText editText = mView.findViewById(R.id.editText);
        // Prefill comes from the adapter's text for the row, while the sentid below comes from
        // itemListRecyclerDataArrayList; both are looked up by the same position.
        editText.setText(itemListItemAdapter.getItem(position));
        //Button for positive (OK)
        alertD.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
                String userId = prefs.getString("userid", "");
                String token = prefs.getString("token", "");
                String sentence = editText.getText().toString();
                // The language id is resolved from the spinner when OK is pressed, not when the
                // dialog opened.
                Integer pos = language_spinner.getSelectedItemPosition();
                String languageid  = m_languageIds.get(pos);
                // position was captured when the dialog opened, so this lookup assumes the row
                // list has not been reloaded or reordered meanwhile.
                CustomSentence item = itemListRecyclerDataArrayList.get(position);
                String sentid = item.sentid;
                MOVApi api = new MOVApi();
                api.updateCustomSentence(userId, token, languageid, sentid, sentence, new MOVApi.ApiCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e(TAG, response);
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("STATUS");
                            if (status.equals("SUCCESS")) {
                                Toast.makeText(m_context, "Sentence modified", Toast.LENGTH_LONG).show();
                                load_sentences(languageid);
                            } else {
                                String message = jsonObj.getString("MESSAGE");
                                Toast.makeText(m_context, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
            }
        });
        //Button for negative (Cancel)
        alertD.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertD.dismiss();
            }
        });
        alertD.setView(mView);
        alertD.show();
    }

    /**
     * function init_listview initializing the custom sentences listview
     */

    public void init_listview() {
        // set up the RecyclerView
        // number of columns : 1
        itemListItemAdapter = new CustomSentenceRecyclerViewAdapter(m_context, itemListRecyclerDataArrayList, false);
        // One listener serves all rows; it switches on the id of the clicked child view to choose
        // the edit, rename or delete action for that row.
        itemListItemAdapter.setClickListener(new CustomSentenceRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                switch (view.getId()) {
                    case R.id.editButton:
                        Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                        Intent intent = new Intent(m_context, CustomSentencesActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.renameButton:
                        Log.i(TAG, "" + itemListItemAdapter.getItem(position));

                        // Rename goes through update_sentence, which shows the edit dialog and
                        // sends the change only when OK is pressed.
                        update_sentence(position);
                        break;
                    case R.id.deleteButton:
                        Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                        // The same listener handles both dialog buttons; the button identity
                        // arrives in which.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "No" also reaches this listener and does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Language and row are resolved when Yes is pressed, using the
                                    // position captured when the row was clicked.
                                    Integer pos = language_spinner.getSelectedItemPosition();
                                    String languageid  = m_languageIds.get(pos);
                                    CustomSentence item = itemListRecyclerDataArrayList.get(position);
                                    delete_sentence(languageid, item.sentid, item.sentence);
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                        builder.setMessage("Are you sure to delete " + itemListItemAdapter.getItem(position) + "? ").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                        break;
                }
            }
        });

        // A one-column grid lays the rows out as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        itemListRecyclerView.setLayoutManager(layoutManager);
        // Swipe and drag gestures come from SwipeAndDragHelper wrapped in an ItemTouchHelper; the
        // adapter gets the helper, and the helper is attached to the RecyclerView. Each call
        // creates and attaches a new helper.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(itemListItemAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
        itemListItemAdapter.setTouchHelper(touchHelper);
        touchHelper.attachToRecyclerView(itemListRecyclerView);
        // Setting the adapter last puts the freshly built rows on screen.
        itemListRecyclerView.setAdapter(itemListItemAdapter);
    }

    // implementation of the interface. Called when item is clicked
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Handles both buttons wired in onCreate by switching on the clicked view's id.
     */
    class clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.aacSentencesButton:
                    // The pre-set action works on the language currently selected in the spinner.
                    Integer pos = language_spinner.getSelectedItemPosition();
                    String languageid  = m_languageIds.get(pos);
                    add_remove_aac_sentences(languageid);
                    break;
                case R.id.addSentenceButton:
                    LayoutInflater li = LayoutInflater.from(m_context);
                    // Reuses the rename dialog's layout for entering a new sentence, but starts
                    // with an empty field.
                    View mView = li.inflate(R.layout.rename_alert_layout, null);
                    final AlertDialog alertD = new AlertDialog.Builder(m_context).create();
                    alertD.setTitle("Add");
                    alertD.setCancelable(false);
                    final EditText editText = mView.findViewById(R.id.editText);
                    //Button for positive (OK)
                    alertD.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String sentence = editText.getText().toString();
                            // Empty input returns without a request; the AlertDialog button still
                            // closes the dialog after this listener returns.
                            if(sentence.length() == 0) {
                                return;
                            }
                            // The language is read when OK is pressed, so changing the spinner
                            // while the dialog is open is not possible, as it is modal and
                            // non-cancelable.
                            Integer pos = language_spinner.getSelectedItemPosition();
                            String languageid  = m_languageIds.get(pos);
                            add_sentence(languageid, sentence);
                        }
                    });
                    //Button for negative (Cancel)
                    alertD.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertD.dismiss();
                        }
                    });
                    alertD.setView(mView);
                    alertD.show();
                    break;
            }
        }
    }
}
