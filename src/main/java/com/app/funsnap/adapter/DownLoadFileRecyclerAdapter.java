/*
 * Shows a list of camera files to download, mixing date header rows with file rows, and keeps each
 * file row in step with its download state on disk. On every bind, a file row is checked against
 * storage: a finished file in the photo or video folder marks it done, and a progress file beside
 * a partial download restores its percentage. Tapping a row's download area posts a
 * "startDownload" EventBus message. The download side then calls updateProgress while data arrives
 * and update when a file finishes; update moves the file into its final folder, registers it with
 * the media store and posts "downloadNextFile".
 */
package com.app.funsnap.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.app.funsnap.DownLoadServer.DownloadService;
import com.app.funsnap.R;
import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.interfacer.CustomClickListener;
import com.app.funsnap.interfacer.CustomLongClickListener;
import com.app.funsnap.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * 两种布局的适配器
 * */
public class DownLoadFileRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for date header rows, chosen when a model's showType is 1; NORMAL_ITEM is used for
     * every other value.
     */
    public static final int GROUP_ITEM = 1;
    public static final int NORMAL_ITEM = 0;
    /**
     * Shared with the caller, not copied; getItemCount and getItemViewType read it directly, so
     * changes to the list need a notify call to show.
     */
    public List<DownLoadModel> mDataList;
    /**
     * When true, bound file rows show their selection check box; a change takes effect only on the
     * next bind.
     */
    public boolean mClick;
    private final Context mContext;
    private String mStorageVideoPath = Environment.getExternalStorageDirectory() + "/FwCamera/FwVideo";
    private String mStoragePhotoPath = Environment.getExternalStorageDirectory() + "/FwCamera/FwPhoto";
    private CustomLongClickListener longClickListener;
    private CustomClickListener listener;
    private static final String TAG = "DownLoadRecyclerAdapter";
    private ArrayList<Integer> mTagList;

    public DownLoadFileRecyclerAdapter(Context context, List<DownLoadModel> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        mTagList = new ArrayList<>();
    }

    public List<DownLoadModel> getDataList() {
        return mDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use download_item_list and file rows use download_item; GroupItemHolder
        // extends NewNormalItemHolder, so a header holder also looks up the file-row views.
        if (viewType == NORMAL_ITEM) {
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);

            return new NormalItemHolder(mContext, normalView, listener, longClickListener);
        } else if (viewType == GROUP_ITEM) {
            View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item_list, parent, false);
            return new GroupItemHolder(mContext, groupView, listener, longClickListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DownLoadModel entity = mDataList.get(position);
        // A null entry is skipped, so the holder keeps whatever it showed before.
        if (entity == null) {
            return;
        }
        if (holder instanceof GroupItemHolder) {
            ((GroupItemHolder) holder).mTv_group_item_time.setText(entity.getDownloadDay());
        } else {
            final NormalItemHolder viewHolder = (NormalItemHolder) holder;
            // Progress is a 0 to 100 percentage; checkFile runs before any view is filled, so the
            // progress, URL and type drawn below already reflect what is on disk.
            viewHolder.mRoundProgressBar.setMax(100);
            //确认当前item的本地文件状态
            checkFile(entity);

            // The thumbnail comes from the model's thumb URL, drawn through GlideRoundTransform
            // with a radius argument of 10.
            Glide.with(mContext)
                    .load(entity.getThumbUrl())
                    .transform(new GlideRoundTransform(mContext, 10))
                    .into(viewHolder.mIv_download_item);

            viewHolder.mRoundProgressBar.setProgress(entity.getFinished());
            Log.e(TAG, "onBindViewHolder: " + entity.toString());
            // A recycled holder still has the listener of the row it showed before.
            viewHolder.mCheckBox.setOnCheckedChangeListener(null);
            viewHolder.mCheckBox.setChecked(entity.getFlag());
            if (mClick) {
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mCheckBox.setVisibility(View.GONE);
            }
            // The listener captures this row's entity, so toggling writes the selection straight
            // into the model that getFlag reads on the next bind.
            viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        entity.setFlag(true);
                    } else {
                        entity.setFlag(false);
                    }
                }
            });
            // The play icon is hidden first because the holder may be recycled from a video row;
            // it comes back only for a finished file whose name contains mp4 or MP4.
            viewHolder.mIv_bofang.setVisibility(View.GONE);
            // At 100 the download area is hidden; any lower value keeps it visible so the row can
            // be tapped to download.
            if (entity.getFinished() == 100) {

                viewHolder.mRl_download_item.setVisibility(View.GONE);
                if (entity.getFileName().contains("mp4") || entity.getFileName().contains("MP4")) {
                    viewHolder.mIv_bofang.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.mRl_download_item.setVisibility(View.VISIBLE);
            }

            viewHolder.mRl_download_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick: 点击了下载");
                    // The message carries this same entity object, so the download side works on
                    // the model the list shows.
                    entity.setType(DownLoadModel.TYPE_CHECKED);
                    EventBusMessage eventBusMessage = new EventBusMessage("startDownload", entity);
                    EventBus.getDefault().post(eventBusMessage);
                }

            });
            // After setOnClickListener, which makes the view clickable again: a queued row takes no
            // second tap.
            if (entity.getType() == DownLoadModel.TYPE_CHECKED) {
                viewHolder.mRl_download_item.setClickable(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size() != 0 ? mDataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getShowType() == 1 ? GROUP_ITEM : NORMAL_ITEM;
    }

    /*
     * 更新下载进度
     * */
    public void updateProgress(final DownLoadModel model, int progress) {

        // The model's id is used as its index in mDataList; an id past the end, or a row at that
        // index with a different file name, leaves the list untouched. For example, id 3 with name
        // A.MP4 updates only if mDataList.get(3) is also A.MP4.
        int id = model.getId();

        Log.e(TAG, "updateProgress: id" + id);
        if (id < mDataList.size()) {
            DownLoadModel downLoadModel = mDataList.get(id);
            Log.e(TAG, "updateProgress: model=" + model.getFileName() + "fileInfo="
                    + downLoadModel.getFileName());
            if (model.getFileName().equals(downLoadModel.getFileName())) {
                downLoadModel.setFinished(progress);

                // notifyDataSetChanged rebinds every visible row, and each rebind runs checkFile
                // again for its model.
                DownLoadFileRecyclerAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /*
     * 更新状态为完成
     * */
    public void update(DownLoadModel model) {
        Log.e(TAG, "update: 文件下载完后更新");
        // Looks up the row the same way as updateProgress: the id as index, confirmed by an equal
        // file name.
        int id = model.getId();
        if (id < mDataList.size()) {
            DownLoadModel downLoadModel = mDataList.get(id);
            if (model.getFileName().equals(downLoadModel.getFileName())) {
                // Extensions other than .MP4, .mp4, .JPG and .jpg leave url empty, and the model
                // is given that empty file URL.
                String url = "";
                if (model.getFileName().endsWith(".MP4") || model.getFileName().endsWith(".mp4")) {
                    url = "file://" + mStorageVideoPath + "/" + downLoadModel.getFileName();
                } else if (model.getFileName().endsWith(".JPG") || model.getFileName().endsWith(".jpg")) {
                    url = "file://" + mStoragePhotoPath + "/" + downLoadModel.getFileName();
                }
                // The move happens before the model is marked done; if the partial file is gone or
                // the move fails, the model is still set to 100 and TYPE_OPEN.
                moveFile(downLoadModel);
                downLoadModel.setLoadStatus(false);
                downLoadModel.setFileUrl(url);
                downLoadModel.setFinished(100);
                downLoadModel.setType(DownLoadModel.TYPE_OPEN);
                EventBus.getDefault().post(new EventBusMessage("downloadNextFile", null));//发布下载下一个文件的消息 执行下载下一个文件的程序
                DownLoadFileRecyclerAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /*
     * 文件移动到指定位置 删除临时文件
     * */
    private void moveFile(DownLoadModel model) {
        // The partial file is looked for in DownloadService.DOWNLOAD_PATH under the model's file
        // name; File.renameTo returns false when it cannot move the file, for example across file
        // systems.
        try {
            File imagePath = new File(DownloadService.DOWNLOAD_PATH, model.getFileName());
            if (!imagePath.exists()) {
                Log.d(TAG, "Error," + model.getFileName() + " does not exist!");
                return;
            }
            if (model.getFileName().endsWith(".JPG") || model.getFileName().endsWith(".jpg")) {
                File newImagePath = new File(mStoragePhotoPath, imagePath.getName());
                if (imagePath.renameTo(newImagePath)) {
                    Log.d(TAG, "Photo File is moved successful!");
                    // The media scanner registers the moved photo; it reads a file:// URI as its path.
                    Uri contentUri = Uri.fromFile(newImagePath);
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                } else {
                    Log.d(TAG, "Photo File is failed to move!");
                }
            } else if (model.getFileName().endsWith(".MP4") || model.getFileName().endsWith(".mp4")) {
                File newVideoPath = new File(mStorageVideoPath, imagePath.getName());
                if (imagePath.renameTo(newVideoPath)) {
                    model.getDownloadTime();
                    // The current time in milliseconds is passed as the download time for the new
                    // MediaStore row.
                    updateVideo(newVideoPath, System.currentTimeMillis());
                    Uri contentUri = FileUtils.getFileUri(mContext, newVideoPath);
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                } else {
                    Log.d(TAG, "Video File is failed to move!");
                }
            }
            // The progress file is deleted whether or not the move succeeded, but not when the
            // partial file was missing, because that case returns earlier.
            deleteFile(DownloadService.DOWNLOAD_PATH, model.getXmlFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 更新视频数据到MediaStore
     * */
    public void updateVideo(File file, Long downloadTime) {
        // Inserts a new row on every call; the column values come from
        // FileUtils.getVideoContentValues.
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues video = FileUtils.getVideoContentValues(mContext, file, downloadTime);
        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    }

    /*
     * 检查本地文件状态，恢复已下载完成或未完成的进度
     * */
    private void checkFile(DownLoadModel model) {
        // A finished file in the final folder takes priority, and a partial download is looked for
        // only otherwise; names with other extensions never count as downloaded.
        String url = null;
        boolean isDownloaded = false;
        if (model.getFileName().endsWith(".JPG") || model.getFileName().endsWith(".jpg")) {
            isDownloaded = findFiles(mStoragePhotoPath, model.getFileName());
            url = "file://" + mStoragePhotoPath + "/" + model.getFileName();
        } else if (model.getFileName().endsWith(".MP4") || model.getFileName().endsWith(".mp4")) {
            isDownloaded = findFiles(mStorageVideoPath, model.getFileName());
            url = "file://" + mStorageVideoPath + "/" + model.getFileName();
        }
        //该文件已加载
        if (isDownloaded) {
            model.setFileUrl(url);
            model.setFinished(100);
            model.setType(DownLoadModel.TYPE_OPEN);
        } else {
            // Both the progress file (the XML file name) and the partial file must exist in
            // DOWNLOAD_PATH to restore progress; otherwise the model keeps its current finished
            // value.
            boolean hasProgressFile = findFiles(DownloadService.DOWNLOAD_PATH, model.getXmlFileName());
            boolean hasPartFile = findFiles(DownloadService.DOWNLOAD_PATH, model.getFileName());
            //temp.xml文件存在，file文件也存在 证明断点后未下载完成
            if (hasProgressFile && hasPartFile) {
                try {
                    FileReader fr = new FileReader(DownloadService.DOWNLOAD_PATH + "/" + model.getXmlFileName());
                    BufferedReader br = new BufferedReader(fr);
                    // Only the first line is read; it holds records joined by "&", each of the
                    // form key:value.
                    String progress = br.readLine();
                    br.close();
                    fr.close();
                    if (progress != null) {
                        model.setDownLoadProgress(progress);
                        String[] record = progress.split("&");
                        int rate = 0;
                        for (String str : record) {
                            // The second colon field of each record is summed; e.g. "0:300&1:200"
                            // gives 500, and with a download size of "1000" finished becomes 500 *
                            // 100 / 1000 = 50.
                            rate += Integer.parseInt(str.split(":")[1]);
                        }
                        // The long multiply keeps rate * 100 from overflowing int; a size of 0 or
                        // non-numeric text throws, which is caught below and leaves finished
                        // unchanged.
                        model.setFinished((int) (rate * 100L / Integer.parseInt(model.getDownloadSize())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 从缓存目录下查文件
     * */
    private boolean findFiles(String storePath, String name) {
        // Returns true only when a regular file with exactly this name is a direct entry of
        // storePath; a missing path or a path that is not a directory gives false.
        boolean flag = false;
        File file = new File(storePath);
        if (file.exists() && file.isDirectory()) {
            String[] tempStr = file.list();
            for (int i = 0; i < tempStr.length; i++) {
                File tempFile = new File(storePath, tempStr[i]);
                if (tempFile.exists() && !tempFile.isDirectory()) {
                    if (tempFile.getName().equals(name)) {
                        flag = true;
                        break;
                    }
                } else if (tempFile.isDirectory()) {
                    findFiles(storePath + "/" + tempStr[i], name);
                }
            }
        }
        return flag;
    }

    /*
     * 删除缓存目录下指定文件
     * */
    private void deleteFile(String storePath, String name) {
        // A missing file is left alone, and the result of delete is not checked.
        File file = new File(storePath, name);
        if (file.exists()) {
            file.delete();
        }
    }

    /*
     * 格式化文件大小
     * */
    public String formatFileSize(String size) {
        // size must be a byte count in decimal text; parseLong throws on anything else.
        long sizeValue = Long.parseLong(size);
        int step = 0;
        // Starts in KB and divides by 1024 while the value is above 1024, counting steps; e.g.
        // "1572864" is 1536 KB, one step gives 1.50, and the result is "1.50MB".
        float fileSize = sizeValue / 1024f;
        while (fileSize > 1024) {
            fileSize /= 1024f;
            step++;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        String result = df.format(fileSize);
        switch (step) {
            case 0:
                result += "KB";
                break;
            case 1:
                result += "MB";
                break;
            case 2:
                result += "GB";
                break;
            case 3:
                result += "TB";
                break;
            case 4:
                result += "PB";
                break;
            // More than four steps has no unit in this switch, and the method returns null.
            default:
                result = null;
                break;
        }
        return result;
    }
}
