/*
 * A static logger that sends error lines to logcat and, once a directory is set, appends them with
 * a millisecond timestamp to log.txt in that directory. The file writer is opened lazily and
 * shared under the class lock. It is dropped on any write error, so the next call opens it again.
 */
package com.app.funsnap.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to android.util.Log and appends the same lines to log.txt in the directory given by
 * setLogDir (created on the first write).
 */
public class LogUtils {
    private static String sDir;
    private static Writer sWriter;

    public static synchronized void setLogDir(String dir) {
        // Closes the writer for the old directory, so the next line opens log.txt in the new one.
        close();
        sDir = dir;
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E/" + tag + ": " + msg);
    }

    private static synchronized void write(String line) {
        if (sDir == null) {
            return;
        }
        try {
            if (sWriter == null) {
                new File(sDir).mkdirs();
                // Append mode keeps earlier lines across reopenings of the writer and across app
                // runs.
                sWriter = new FileWriter(new File(sDir, "log.txt"), true);
            }
            sWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
            // Flushed after each line, so a crash right afterwards does not lose the buffered
            // text.
            sWriter.flush();
        } catch (IOException e) {
            close();
        }
    }

    public static synchronized void close() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException ignored) {
            }
            sWriter = null;
        }
    }
}
