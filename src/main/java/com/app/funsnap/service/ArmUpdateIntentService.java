package com.app.funsnap.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.app.funsnap.bean.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ArmUpdateIntentService extends IntentService {

    private static final String TAG = ArmUpdateIntentService.class.getName();

    public ArmUpdateIntentService() {
        super("ArmUpdateIntentService");
    }

    public ArmUpdateIntentService(String name) {
        super(name);
    }


    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The two assets are copied only when this directory already exists; it is never created
        // here. Each old copy is deleted first, and the delete result is ignored.
        if (checkDir(Constant.armDirPath)) {
            checkFile(Constant.armDirPath + File.separator + Constant.armName);
            copyAsset(Constant.armDirPath, Constant.armName);
            checkFile(Constant.armDirPath + File.separator + Constant.flyName);
            copyAsset(Constant.armDirPath, Constant.flyName);

        }


        // Keeps the last line that starts with this prefix, storing the whole line, key included.
        // If no line matches, Constant.armVersion keeps its earlier value.
        try {
            InputStream inputStream = getAssets().open("config");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            String currMessage = null;
            // readLine maps each byte to one char without charset decoding, so only single-byte
            // text in config reads as written.
            while ((currMessage = dataInputStream.readLine()) != null) {

                if (currMessage.startsWith("FIRMWARE_VER")) {
                    Constant.armVersion = currMessage;
                }


            }
            dataInputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // This is a second pass over config. "FLY_FIRMWARE_VERSION" does not start with
        // "FIRMWARE_VER", so the two passes never match the same line.
        try {

            InputStream inputStream = getAssets().open("config");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            String currMessage = null;
            while ((currMessage = dataInputStream.readLine()) != null) {
                if (currMessage.startsWith("FLY_FIRMWARE_VERSION")) {
                    Constant.flyNewVersion = currMessage;
                }
            }
            dataInputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the asset of the same name into dirPath in 1024-byte chunks. FileOutputStream
     * truncates any existing file. On an error the partial copy is deleted, so no truncated
     * firmware is left to upload.
     */
    private void copyAsset(String dirPath, String fileName) {

        File file = new File(dirPath + File.separator + fileName);
        try (InputStream stream = getResources().getAssets().open(fileName);  //从 assets 目录打开文件
             FileOutputStream outputStream = new FileOutputStream(file)) {


            byte[] buffer = new byte[1024];

            for (int finished; (finished = stream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, finished);
            }

            outputStream.flush();


        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "onHandleIntent: ddd");
            file.delete();
        }

    }

    //读取arm的版本号并打印日志
    public String readArmVersion(String path) {

        File file = new File(path);
        if (file.exists()) {
            try {
                RandomAccessFile accessFile = new RandomAccessFile(file, "r");

                // Starts reading at byte 15983480 + 6424 = 15989904.
                accessFile.seek(15983480 + 6424);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


                for (int i = 0; i < 25; i++) {  //每次读一个字节
                    // Past end of file read() returns -1, which write() stores as byte 0xFF.
                    outputStream.write(accessFile.read());

                }

                accessFile.close();
                outputStream.close();
                Log.e(TAG, "readArmVersion: swapStream=" + outputStream.toString());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The 25 bytes are only logged and never returned.
        return "";
    }

    /**
     * True only if the file existed and was deleted. False if it was absent or the delete failed.
     */
    private boolean checkFile(String filePath) {

        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                return true;
            }
        }

        return false;
    }

    private Boolean checkDir(String dirPath) {
        File file = new File(dirPath);
        // A plain file at this path counts as missing.
        if (file.exists() && file.isDirectory()) {
            return true;
        }

        return false;
    }

}
