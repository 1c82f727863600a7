package com.app.funsnap.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.app.funsnap.bean.AlbumModel;
import com.app.funsnap.bean.VideoGridViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public static void scanPhotoFile(List<AlbumModel> list, String dir) {
        for (File f : listFiles(dir)) {
            if (f.getName().endsWith(".jpg") || f.getName().endsWith(".JPG")) {
                list.add(new AlbumModel(f.getAbsolutePath()));
            }
        }
    }

    public static void scanVideoFile(List<VideoGridViewModel> list, String dir) {
        for (File f : listFiles(dir)) {
            if (f.getName().endsWith(".mp4") || f.getName().endsWith(".MP4")) {
                list.add(new VideoGridViewModel(f.getAbsolutePath()));
            }
        }
    }

    private static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * From Android 7 a content:// URI of the app's FileProvider (external storage), which other
     * apps may be granted; before that, or for a file outside external storage, a file:// URI. A raw
     * resource handed as a File ("android.resource://..." for the guide videos) gives its own URI.
     */
    public static Uri getFileUri(Context context, File file) {
        if (file.getPath().startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + ":")) {
            return Uri.parse(file.getPath().replaceFirst(":/+", "://"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, "com.app.funsnap.fileprovider", file);
            } catch (IllegalArgumentException e) {
                // not under a FileProvider path
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Values for a MediaStore.Video insert; time is in milliseconds.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies assets/name to the files directory; a failed copy leaves no file behind.
     */
    public static void moveAssetsToFilesDir(Context context, String name) {
        File out = new File(context.getFilesDir(), name);
        try (InputStream in = context.getAssets().open(name); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "moveAssetsToFilesDir " + name, e);
            out.delete();
        }
    }
}
