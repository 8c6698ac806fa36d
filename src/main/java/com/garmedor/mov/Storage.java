/*
 * Keeps arrays of Items as JSON files in the app's private files directory, using Gson for both
 * directions. readJson returns the saved array when the file exists and parses; when the file is
 * missing, unreadable or not valid JSON it falls back to loadDefaultItems. That method reads a
 * bundled asset of the same name, or else default.json, and readJson writes the result back
 * through writeJson. Each method adds ".json" to a name lacking it, so "menu" and "menu.json"
 * reach the same file.
 */
package com.garmedor.mov;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class Storage {
    public static Items[] readJson(Context context, String filename ){
        // The check looks for ".json" anywhere in the name, so "a.json.bak" is left unchanged.
        if (filename.contains(".json")==false) {
            filename+=".json";
        }
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator + filename;
        File file = new File(filePath);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with '\n', since readLine strips the line endings.
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                // on convertit le texte lu dans le .json en éléments
                Items[] items = new Gson().fromJson(text.toString(), Items[].class);
                for(Items it:items)
                    System.out.println(it);
                return items;
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
                // The asset is looked up with the suffixed name, e.g. "menu.json", and the
                // unreadable file is then overwritten with its contents.
                String jsonString = loadDefaultItems(context, filename);
                Items[] items = new Gson().fromJson(jsonString, Items[].class);

                writeJson(context, filename, items);
                return items;
            }
        } else {
            String jsonString = loadDefaultItems(context, filename);
            Items[] items = new Gson().fromJson(jsonString, Items[].class);

            writeJson(context, filename, items);
            return items;
        }
    }
    public static int writeJson(Context context, String filename, Items[] data){
        if (filename.contains(".json")==false) {
            filename+=".json";
        }
        String json = new Gson().toJson(data);
        try {
            context.getFilesDir().mkdirs();
            String filePath = context.getFilesDir().getAbsolutePath() + File.separator + filename;
            File file = new File(filePath);
            if (file.exists()) {
                // An existing file is deleted and recreated, so the new JSON replaces its old
                // contents.
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(json.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 is returned in every case; a failed write is only printed.
        return 0;
    }
    public static String loadDefaultItems(Context context, String filename) {
        String jsonString = "";
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer);
        } catch (IOException ex) {
            try {
                // When no asset has the requested name, default.json is read instead; if that
                // fails too, the empty string is returned.
                InputStream is = context.getAssets().open("default.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonString = new String(buffer);
            } catch (IOException e){
                e.printStackTrace();
                return jsonString;
            }
            return jsonString;
        }
        return jsonString;
    }

}
