/*
 * Lets the user edit the stored categories, or the sentences of one category, for the voice chosen
 * in preferences. The loaded items sit in m_items, and the strings on screen sit in
 * itemListRecyclerDataArrayList at the same positions. Each add, delete, rename or move changes
 * m_items, saves it with Storage.writeJson, then repeats the change on the display list and
 * notifies the adapter. Export zips the .json files in the files directory and copies the zip to a
 * document the user creates. Import extracts a chosen zip and restarts the activity so it reloads.
 */
package com.garmedor.mov;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garmedor.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ManageActivity extends AppCompatActivity implements EditRecyclerViewAdapter.ItemClickListener{

    private static final String TAG = "garmedor-mov-manage";

    /**
     * Same object as this, kept so listeners and inner classes can pass the activity as a Context.
     */
    Context m_context;

    /**
     * Filled in onResume and edited in place, or replaced by a new array; after each change the
     * whole array is saved again with Storage.writeJson.
     */
    Items[] m_items;
    /**
     * Empty means category mode; any other value names the category whose sentences are listed.
     */
    String m_selectedCategory = "";
    String m_selectedVoiceIsoCode = "";
    RecyclerView itemListRecyclerView;
    /**
     * Mirrors m_items by position: category names in category mode, otherwise the sentences of the
     * selected category.
     */
    ArrayList<String> itemListRecyclerDataArrayList;
    EditRecyclerViewAdapter itemListItemAdapter;

    ImageButton addButton;
    Button exportButton;
    Button importButton;

    /**
     * Tells the two document picker results apart in onActivityResult.
     */
    int EXPORT_FILE_REQUEST_CODE = 2222;
    int IMPORT_FILE_REQUEST_CODE = 3333;

    /**
     * Used both as the local zip's name in the files directory and as the suggested title of the
     * exported document.
     */
    String m_ImportExportFile = "movCategoriesSentences.zip";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        m_context = this;

        addButton = findViewById(R.id.addButton);
        // Each button gets its own clicker instance; clicker tells them apart by the clicked
        // view's id.
        addButton.setOnClickListener(new clicker());

        importButton = findViewById(R.id.importButton);
        importButton.setOnClickListener(new clicker());

        exportButton = findViewById(R.id.exportButton);
        exportButton.setOnClickListener(new clicker());
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context.getApplicationContext());
        // The "voice" entry holds a name, and that name is then used as the key whose value is the
        // ISO code passed to Storage.
        String selectedVoice = sharedPreferences.getString("voice", "");
        try {
            m_selectedVoiceIsoCode = sharedPreferences.getString(selectedVoice, "");

            m_items = Storage.readJson(m_context, m_selectedVoiceIsoCode);
        } catch (Exception ex) {
            // A read failure is only logged, and m_items keeps whatever it held before.
            Config.log(TAG, "Manage category / sentence exception : " + ex);
        }
        itemListRecyclerView = findViewById(R.id.itemList);
        // The list and adapter are rebuilt on every resume, so coming back from a nested
        // ManageActivity shows the data as now stored.
        itemListRecyclerDataArrayList = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            m_selectedCategory = "";
        }
        else {
            // Set when a category's edit button opened this activity.
            m_selectedCategory = extras.getString("category");
        }

        // getString gives null when the extras lack the key, so this falls back to category mode.
        if (m_selectedCategory == null) {
            m_selectedCategory = "";
        }
        // Has to run before the adapter is created, since the adapter is handed the filled list.
        loadItems(m_selectedCategory);
        if (m_selectedCategory.contentEquals("")) {
            itemListItemAdapter = new EditRecyclerViewAdapter(this, itemListRecyclerDataArrayList, true);
        }
        else {
            itemListItemAdapter = new EditRecyclerViewAdapter(this, itemListRecyclerDataArrayList, false);
        }

        itemListItemAdapter.setClickListener(new EditRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                switch (view.getId()) {
                    // Opens a new ManageActivity for the tapped category on top of this one; this
                    // one reloads in onResume when the user comes back.
                    case R.id.editButton:
                        Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                        String category = itemListItemAdapter.getItem(position);
                        Intent intent = new Intent(m_context, ManageActivity.class);
                        intent.putExtra("category", category);
                        startActivity(intent);
                        break;

                    case R.id.deleteButton:
                        Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                        // The position is captured now, but the data changes only when Yes is
                        // pressed.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int option) {
                                switch (option){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Sentence mode removes the sentence at position from the
                                        // first category whose name equals m_selectedCategory
                                        // exactly. The array is copied into an ArrayList because
                                        // the list from Arrays.asList has a fixed size and rejects
                                        // remove.
                                        if(!m_selectedCategory.contentEquals("")) {
                                            for (int ii = 0; ii < m_items.length; ii++) {
                                                String optionCategory = m_items[ii].category;
                                                String[] optionSentences = m_items[ii].sentences;
                                                if (m_selectedCategory.contentEquals(optionCategory)) {
                                                    List<String> sentenceList = new ArrayList<String>(Arrays.asList(optionSentences));
                                                    sentenceList.remove(position);
                                                    String[] arr = new String[sentenceList.size()];
                                                    sentenceList.toArray(arr);
                                                    m_items[ii].sentences = arr;
                                                    break;
                                                }
                                            }
                                        }
                                        else {
                                            // Category mode relies on screen position matching
                                            // array index, since loadItems adds every category in
                                            // array order, e.g. deleting the third row removes
                                            // m_items[2].
                                            List<Items> itemList = new ArrayList<Items>(Arrays.asList(m_items));
                                            itemList.remove(position);
                                            Items[] list = new Items[itemList.size()];
                                            itemList.toArray(list);
                                            m_items = list;
                                        }

                                        Storage.writeJson(m_context, m_selectedVoiceIsoCode, m_items);
                                        // The same position is removed from the display list so it
                                        // stays aligned with m_items; notifyItemRemoved updates
                                        // only that row.
                                        itemListRecyclerDataArrayList.remove(position);
                                        itemListItemAdapter.notifyItemRemoved(position);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                        builder.setMessage("Are you sure to delete " + itemListItemAdapter.getItem(position) + "? ").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                        break;

                    case R.id.renameButton:
                        Log.i(TAG, "" + itemListItemAdapter.getItem(position));
                        renameItem(position);
                        break;
                }
            }
        });

        itemListItemAdapter.setMoveSwipeListener(new EditRecyclerViewAdapter.ItemMovedListener() {
            @Override
            public void onViewMoved(int oldPosition, int newPosition) {
                Log.i(TAG, "" + oldPosition);
                // Sentence move, e.g. [A,B,C,D] with old 1 and new 3: the remove gives [A,C,D],
                // and inserting optionSentences[1], B, at 3 gives [A,C,D,B]. The moved string is
                // read from the array because the list has already lost it.
                if(!m_selectedCategory.contentEquals("")) {
                    for (int ii = 0; ii < m_items.length; ii++) {
                        String optionCategory = m_items[ii].category;
                        String[] optionSentences = m_items[ii].sentences;
                        if (m_selectedCategory.contentEquals(optionCategory)) {
                            List<String> sentenceList = new ArrayList<String>(Arrays.asList(optionSentences));
                            sentenceList.remove(oldPosition);
                            sentenceList.add(newPosition, optionSentences[oldPosition]);
                            String[] arr = new String[sentenceList.size()];
                            sentenceList.toArray(arr);
                            m_items[ii].sentences = arr;
                            break;
                        }
                    }
                }
                else {
                    // Category move does the same remove-then-insert on Items, reading the moved
                    // item before it is removed.
                    List<Items> itemList = new ArrayList<Items>(Arrays.asList(m_items));
                    Items moveItem = itemList.get(oldPosition);
                    itemList.remove(oldPosition);
                    itemList.add(newPosition, moveItem);
                    Items[] list = new Items[itemList.size()];
                    itemList.toArray(list);
                    m_items = list;
                }
                // Storage is written on every move event, not once when the drag ends.
                Storage.writeJson(m_context, m_selectedVoiceIsoCode, m_items);

                // The same remove and insert on the display list keeps its positions matching
                // m_items.
                String swap = itemListRecyclerDataArrayList.get(oldPosition);
                itemListRecyclerDataArrayList.remove(oldPosition);
                itemListRecyclerDataArrayList.add(newPosition, swap);
                itemListItemAdapter.notifyItemMoved(oldPosition, newPosition);
            }

            @Override
            public void onViewSwiped(int oldPosition) {
                // Swipes are only logged, and nothing is deleted.
                Log.i(TAG, "" + oldPosition);
            }
        });

        // With one column the grid lays out as a plain vertical list.
        int numberOfColumns = 1;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns);
        itemListRecyclerView.setLayoutManager(gridLayoutManager);

        // The helper gets the adapter as its contract, so drag events reach the move listener
        // above through the adapter; attachToRecyclerView starts touch handling.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(itemListItemAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
        itemListItemAdapter.setTouchHelper(touchHelper);
        touchHelper.attachToRecyclerView(itemListRecyclerView);

        itemListRecyclerView.setAdapter(itemListItemAdapter);
    }

    /**
     * Refills the display list from m_items. In sentence mode, if no category matches, the list
     * stays empty.
     */
    public void loadItems(String category) {
        Config.log(TAG, "Loading item");

        itemListRecyclerDataArrayList.clear();
        if(!category.contentEquals("")) {
            for (Items items : m_items) {
                String string = items.category;
                // Compares case-insensitively with Locale.ROOT, so the match does not depend on
                // the device language; only the first match is used.
                if (string.toLowerCase(Locale.ROOT).contentEquals(category.toLowerCase(Locale.ROOT))) {
                    for (int ii = 0; ii < items.sentences.length; ii++) {
                        string = items.sentences[ii];
                        itemListRecyclerDataArrayList.add(string);
                    }
                    break;
                }
            }
        }
        else {
            // Category mode lists every category, duplicates included, in array order.
            for (Items items : m_items) {
                String string = items.category;
                itemListRecyclerDataArrayList.add(string);
            }
        }
    }

    /**
     * Opens a dialog filled with the current text. OK updates m_items, the display list and
     * storage, and Cancel changes nothing.
     */
    public void renameItem(int position) {
        View v1 = LayoutInflater.from(this).inflate(R.layout.rename_alert_layout, null);
        AlertDialog alertDialog = new AlertDialog.Builder(m_context).create();
        alertDialog.setTitle("Rename");
        // Not cancellable, so only its buttons close the dialog.
        alertDialog.setCancelable(false);

        EditText editText = v1.findViewById(R.id.editText);
        editText.setText(itemListItemAdapter.getItem(position));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Unlike Add, an empty text is accepted here.
                String newStr =  editText.getText().toString();
                if(m_selectedCategory.contentEquals("")){
                    // Only the category at position is renamed, as on screen, even when another has
                    // the same name.
                    m_items[position].category = newStr;
                }
                else{
                    // This loop has no break, so every category whose name matches exactly has its
                    // sentence at position replaced.
                    for (int ii=0; ii<m_items.length; ii++) {
                        String optionCategory = m_items[ii].category;
                        String[] optionSentences = m_items[ii].sentences;
                        if(m_selectedCategory.contentEquals(optionCategory)) {
                            // Writes straight into the existing sentences array. Only the sentence
                            // at position changes, as on screen, even when another is equal.
                            if (position < optionSentences.length)
                                optionSentences[position] = newStr;
                        }
                    }
                }
                // Removing and then adding at the same index replaces the row's text, and
                // notifyItemChanged rebinds just that row.
                itemListRecyclerDataArrayList.remove(position);
                itemListRecyclerDataArrayList.add(position, newStr);
                itemListItemAdapter.notifyItemChanged(position);

                Storage.writeJson(m_context, m_selectedVoiceIsoCode, m_items);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(v1);
        alertDialog.show();
    }

    /**
     * Asks the system picker to create a zip document named after m_ImportExportFile; the path
     * only supplies that name. The bytes are copied later by writeFileToUri, called from
     * onActivityResult.
     */
    public void exportToGoogleDrive(String fileName) {
        String destinationZipFilePath = m_context.getFilesDir().getAbsolutePath() + File.separator;
        String fullFilePath = destinationZipFilePath + m_ImportExportFile;

        File fileToSave = new File(fullFilePath);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, fileToSave.getName());
        startActivityForResult(intent, EXPORT_FILE_REQUEST_CODE);
    }

    /**
     * Lets the user pick an existing zip; its Uri comes back to onActivityResult.
     */
    public void importFromGoogleDrive() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        startActivityForResult(intent, IMPORT_FILE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker returns a different result code, so nothing is copied or extracted.
        if (requestCode == EXPORT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                writeFileToUri(uri);
            }
        }

        if (requestCode == IMPORT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if (resultData != null) {
                Uri uri = resultData.getData();
                extractZipFile(uri);

                // Extraction has already finished here; restarting with the same intent keeps the
                // category extra, and onResume then reads the imported JSON.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Packs every regular .json file directly in the files directory into the zip and replaces any
     * earlier zip. Subfolders are not searched. Errors are printed and leave no zip.
     */
    public void zipJsonFiles(Context context) {
        String destinationZipFilePath = context.getFilesDir().getAbsolutePath() + File.separator;
        String fullFilePath = destinationZipFilePath + m_ImportExportFile;
        byte[] buffer = new byte[1024];
        try {
            FileOutputStream fos = new FileOutputStream(fullFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            File directory = new File(destinationZipFilePath);
            // listFiles gives null if the directory cannot be listed, and the zip then has no
            // entries. The zip itself ends in .zip, so it is never packed into itself.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Include only JSON files
                    if (file.isFile() && file.getName().endsWith(".json")) {
                        FileInputStream fis = new FileInputStream(file);
                        ZipEntry zipEntry = new ZipEntry(file.getName());
                        zos.putNextEntry(zipEntry);

                        int len;
                        // read returns -1 at the end of the file, which ends the loop.
                        while ((len = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }

                        zos.closeEntry();
                        fis.close();
                    }
                }
            }
            // Closing the ZipOutputStream writes the zip's central directory; without it the
            // archive cannot be read.
            zos.close();
            fos.close();
            System.out.println("ZIP file created successfully: " + fullFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Error zipping files: " + e.getMessage());
            // No zip left behind, so the export reports its failure instead of saving a broken one.
            new File(fullFilePath).delete();
        }
    }

    /**
     * Copies the local zip to the chosen Uri in 1 KB chunks. If the zip is missing, opening it
     * throws FileNotFoundException, an IOException, so the failure toast is shown.
     */
    private void writeFileToUri(Uri uri) {
        try {
            String destinationZipFilePath = m_context.getFilesDir().getAbsolutePath() + File.separator;
            String fullFilePath = destinationZipFilePath + m_ImportExportFile;

            OutputStream outputStream = getContentResolver().openOutputStream(uri);
            FileInputStream fis = new FileInputStream(new File(fullFilePath));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            fis.close();
            Toast.makeText(this, "File saved successfully!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to save the file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes each entry of the chosen zip under destFile, replacing files of the same name and
     * creating folders for directory entries. Any exception shows the failure toast, and entries
     * already written stay.
     */
    private void extractZipFile(Uri uri) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            ZipInputStream zis = new ZipInputStream(is);
            String destDirectory = "";
            File destFile = new File(getFilesDir(), destDirectory);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            ZipEntry entry;
            byte[] buffer = new byte[1024]; // 1K buffer
            while ((entry = zis.getNextEntry()) != null) {
                // E.g. an entry named "../other.json" resolves above destFile and fails the prefix
                // test; the added separator also stops a sibling folder whose name only begins
                // with destFile's name.
                File newFile = new File(destFile, entry.getName());
                // skip entries that would be written outside the destination directory
                if (!newFile.getCanonicalPath().startsWith(destFile.getCanonicalPath() + File.separator)) {
                    // closeEntry skips what is left of the entry before getNextEntry reads the
                    // next one.
                    zis.closeEntry();
                    continue;
                }
                if (!entry.isDirectory()) {
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                } else {
                    newFile.mkdirs();
                }
                zis.closeEntry();
            }
            zis.close();
            is.close();
            Toast.makeText(this, "ZIP file extracted to: " + destFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to extract ZIP file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Handles the add, import and export buttons, telling them apart by view id.
     */
    class clicker implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addButton:
                    // Add reuses the rename layout, with the text field left empty.
                    View v1 = LayoutInflater.from(m_context).inflate(R.layout.rename_alert_layout, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(m_context).create();
                    alertDialog.setTitle("Add");
                    alertDialog.setCancelable(false);

                    EditText editText = v1.findViewById(R.id.editText);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String str = editText.getText().toString();
                            // Empty text returns with no change; the dialog still closes, because
                            // buttons set with setButton dismiss it.
                            if(str.length() == 0) {
                                return;
                            }
                            // Sentence mode appends to the first category whose name matches
                            // exactly.
                            if(!m_selectedCategory.contentEquals("")) {
                                for (int ii = 0; ii < m_items.length; ii++) {
                                    String optionCategory = m_items[ii].category;
                                    String[] optionSentences = m_items[ii].sentences;
                                    if (m_selectedCategory.contentEquals(optionCategory)) {
                                        List<String> sentenceList = new ArrayList<String>(Arrays.asList(optionSentences));
                                        sentenceList.add(str);
                                        String[] arr = new String[sentenceList.size()];
                                        sentenceList.toArray(arr);
                                        m_items[ii].sentences = arr;
                                        break;
                                    }
                                }
                            }
                            else {
                                // Category mode creates the new category with no sentences.
                                String[] sentences = new String[0];
                                Items item = new Items(str, sentences);
                                List<Items> itemList = new ArrayList<Items>(Arrays.asList(m_items));
                                itemList.add(item);
                                Items[] list = new Items[itemList.size()];
                                itemList.toArray(list);
                                m_items = list;
                            }
                            Storage.writeJson(m_context, m_selectedVoiceIsoCode, m_items);

                            // The new row goes last, matching its place at the end of the array or
                            // of the sentences.
                            int pos = itemListRecyclerDataArrayList.size();
                            itemListRecyclerDataArrayList.add(pos, str);
                            itemListItemAdapter.notifyItemInserted(pos);
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setView(v1);
                    alertDialog.show();
                    break;

                case R.id.importButton:      // Import JSON files from a ZIP
                    importFromGoogleDrive();
                    break;

                case R.id.exportButton:      // Export JSON files as a ZIP
                    // The zip is built first so it exists when writeFileToUri copies it after the
                    // user picks a location.
                    zipJsonFiles(m_context);
                    String destinationZipFilePath = m_context.getFilesDir().getAbsolutePath() + File.separator;
                    String fullFilePath = destinationZipFilePath + m_ImportExportFile;
                    exportToGoogleDrive(fullFilePath);
                    break;

            }
        }
    }
}
