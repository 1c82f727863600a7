/*
 * Runs device-file downloads as Runnables on one single-thread executor, so only one download
 * writes at a time and later starts wait in order. onStartCommand queues a DownloadTask for
 * ACTION_START. For ACTION_STOP it sets the stop flag on each listed task with the same file name,
 * and it can also queue deletion of the partial file and its sidecar. Each task requests the
 * missing byte range and appends to the partial file. It rewrites the "0:bytes" sidecar and
 * broadcasts ACTION_UPDATE whenever the whole percent changes, then ACTION_FINISHED unless
 * stopped. mTasks is shared between the main thread and the executor thread.
 */
package com.app.funsnap.DownLoadServer;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.app.funsnap.bean.DownLoadModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads device files over HTTP into DOWNLOAD_PATH, one at a time, resuming from the bytes already in
 * the partial file. The screens move the finished file out of DOWNLOAD_PATH on ACTION_FINISHED.
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getName();
    /**
     * Public and not final; each task and delete job resolves its files against the value this
     * holds at the moment it runs.
     */
    public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FwCamera/FwCache";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_FINISHED = "ACTION_FINISHED";

    /**
     * One thread, so downloads and delete jobs run strictly in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so the stop loop and onDestroy can iterate while the executor thread removes
     * tasks that have ended.
     */
    private final List<DownloadTask> mTasks = new CopyOnWriteArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without a "fileInfo" model, is ignored.
        if (intent != null && intent.getSerializableExtra("fileInfo") != null) {
            final DownLoadModel model = (DownLoadModel) intent.getSerializableExtra("fileInfo");
            if (ACTION_START.equals(intent.getAction())) {
                DownloadTask task = new DownloadTask(model);
                mTasks.add(task);
                // Starting the same file twice queues two tasks; the second one resumes from
                // whatever the first left on disk.
                mExecutor.execute(task);
            } else if (ACTION_STOP.equals(intent.getAction())) {
                // The model is a copy, so the download is found by its name.
                for (DownloadTask task : mTasks) {
                    // Matching is by file name only, so every task with an equal name is stopped,
                    // whatever its directory.
                    if (task.mModel.getFileName().equals(model.getFileName())) {
                        // A task still waiting in the queue sees the flag at the top of run and
                        // returns without connecting; a running one stops after its current
                        // buffer.
                        task.mStop = true;
                    }
                }
                if (intent.getBooleanExtra("isDeleteFile", false)) {
                    // Queued behind the stopped download, so nothing writes the files afterwards.
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new File(DOWNLOAD_PATH, model.getFileName()).delete();
                            new File(DOWNLOAD_PATH, model.getXmlFileName()).delete();
                        }
                    });
                }
            }
        }
        // Not sticky: if the process is killed, the service is not recreated with a null intent,
        // and the in-memory queue is not rebuilt.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (DownloadTask task : mTasks) {
            task.mStop = true;
        }
        // shutdown still runs everything already submitted, but queued downloads return at once
        // because their flags are now set; queued delete jobs still run.
        mExecutor.shutdown();
        super.onDestroy();
    }

    private class DownloadTask implements Runnable {
        final DownLoadModel mModel;
        /**
         * Written on the main thread and read on the executor thread, hence volatile.
         */
        volatile boolean mStop;

        DownloadTask(DownLoadModel model) {
            mModel = model;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                // Stopped before this task reached the front of the queue.
                if (mStop) return;
                File file = new File(DOWNLOAD_PATH, mModel.getFileName());
                file.getParentFile().mkdirs();
                // The bytes already on disk are the resume offset; a missing file gives 0.
                long done = file.length();
                conn = (HttpURLConnection) new URL(mModel.getUrl()).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                if (done > 0) {
                    // For example, 300000 bytes on disk sends "Range: bytes=300000-".
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // 416: the partial file already holds the whole file.
                if (code != 416) {
                    if (code >= 300) {
                        Log.e(TAG, "download " + mModel.getFileName() + " failed: HTTP " + code);
                        return;
                    }
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        done = 0;//服务器不支持断点续传，从头下载
                    }
                    // Worked example: resuming at 300000 with a Content-Length of 700000 gives a
                    // total of 1000000; with no length, the model's downloadSize string is parsed
                    // as the total.
                    long total = conn.getContentLength() < 0 ? Long.parseLong(mModel.getDownloadSize()) : done + conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    // Appends only when resuming with a 206 reply; with done reset to 0, the file
                    // is truncated and written again from the start.
                    FileOutputStream out = new FileOutputStream(file, done > 0);
                    byte[] buf = new byte[8192];
                    int n, last = -1;
                    try {
                        while (!mStop && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // For example, done 450000 of total 1000000 gives 45; a total of 0 or
                            // less reports 0 and avoids dividing by zero.
                            int finished = total > 0 ? (int) (done * 100 / total) : 0;
                            // Limits the sidecar rewrite and the broadcast to one per percent
                            // value.
                            if (finished != last) {
                                last = finished;
                                writeProgress(done);
                                send(new Intent(ACTION_UPDATE).putExtra("finished", finished));
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        // Records the final byte count even when the loop ends because of a stop
                        // or an exception.
                        writeProgress(done);
                    }
                }
                // A stopped task sends nothing; a 416 reply still counts as finished.
                if (!mStop) {
                    send(new Intent(ACTION_FINISHED));
                }
            } catch (Exception e) {
                Log.e(TAG, "download " + mModel.getFileName() + " failed", e);
            } finally {
                if (conn != null) conn.disconnect();
                // In finally, so the task leaves mTasks on every exit path, including early
                // returns and errors.
                mTasks.remove(this);
            }
        }

        /** Sidecar line in the form BaseActivity.checkFile reads: "part:bytes", one part here. */
        private void writeProgress(long done) throws java.io.IOException {
            // The sidecar is overwritten each time, so it always holds a single line.
            FileWriter writer = new FileWriter(new File(DOWNLOAD_PATH, mModel.getXmlFileName()));
            writer.write("0:" + done + "\n");
            writer.close();
        }

        private void send(Intent intent) {
            // Each broadcast carries this task's model, so receivers can tell which file it is
            // about.
            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent.putExtra("fileInfo", mModel));
        }
    }
}
