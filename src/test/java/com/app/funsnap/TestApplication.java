package com.app.funsnap;

import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.ConnectIP;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's Application under Robolectric. One external storage folder for the whole test JVM, as a
 * phone has one (the app keeps paths under it in statics), emptied for each test. No onTerminate, which Robolectric calls after
 * every test (a real device never does): MyApplication's ends with System.exit, ending the JVM.
 */
public class TestApplication extends MyApplication {
    private static Path storage;

    @Override
    public void onCreate() {
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("phone-storage");
            }
            empty(storage.toFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Until discovery finds the stand-in, the device address is on loopback, never the code's fixed one.
        ConnectIP.IP = "127.0.0.9";
        super.onCreate();
    }

    /** Deletes what the folder holds. */
    public static void empty(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            empty(f);
            f.delete();
        }
    }

    @Override
    public void onTerminate() {
    }
}
