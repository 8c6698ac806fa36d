/*
 * Resolves a storage root that depends on the Android version and keeps a plain-text log file
 * there, appending timestamped lines and deleting the file once it grows past 6 MB. Both static
 * helpers build a fresh Config on every call, so the root path is recomputed from
 * acapelamov.getContext() each time, and that context must be available first. Input/output errors
 * while logging, and any exception in the size check, are swallowed and not reported.
 */
package com.garmedor.config;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garmedor.acapelamov;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Config {

    public static  final String logfilename = "logfile.txt";

    public static String[] permissions_list = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final List<String> VOICE_INSTALLATION_PATH_LIST = new ArrayList<>(); // Store the list of voices installation
    public static final String voices_folder = "";

    public String APPLICATION_ROOT_PATH = "";

    // Address of the account and voice servers: the "garmedor.server" system property when it is
    // set (e.g. a local stand-in), else the given address.
    public static String server(String address) {
        return System.getProperty("garmedor.server", address);
    }


    public Config() {

        Context context = acapelamov.getContext();

        // Below Android 10 (API 29) the root is the shared external storage directory; from API 29
        // on it is the app-specific external files directory, so the log lands in different places
        // on different devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            APPLICATION_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            APPLICATION_ROOT_PATH = context.getExternalFilesDir(null).getAbsolutePath();
        }

    }


    // test if log need reset
    // true if reset because larger than 6 MB
    public static boolean logNeedReset(){

        try {
            Config conf = new Config();
            String filepath = conf.APPLICATION_ROOT_PATH + "/"+logfilename;
            File f = new File(filepath);
            // A missing log needs no reset; a path that exists but is not a regular file, such as
            // a directory, gets a delete attempt and also reports false.
            if (f.exists() == false) return false;
            if ( f.isFile() == false) {
                f.delete();
                return false;
            }
            // go to size
            double bytes = f.length();
            // Example: 6 MB is 6,291,456 bytes; at exactly that size megabytes is 6.0 and the file
            // is kept, while one more byte makes it just over 6 and the file is deleted.
            double kilobytes = (bytes / 1024);
            double megabytes = (kilobytes / 1024);
            if ( megabytes > 6 ){
                // reset
                f.delete();
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    // write log
    public static void log(String tag, String message){

        try{

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formattedDate = sdf.format(cal.getTime());

            Config conf = new Config();
            String filepath = conf.APPLICATION_ROOT_PATH + "/"+logfilename;
            File logFileName = new File(filepath);
            if (!logFileName.exists()) {
                logFileName.createNewFile();
            }
            if (logFileName.exists()) {
                // Append mode keeps earlier entries, and try-with-resources flushes and closes the
                // writer after each entry, which is written as "date - tag: message".
                try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(logFileName, true))) {
                    bufWriter.append(formattedDate+" - "+tag+": "+message);
                    bufWriter.newLine();
                }
            }

        }catch( IOException e) {
        }

    }


}
