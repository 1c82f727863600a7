/*
 * Shows camera files as a RecyclerView list with two row kinds: day headers (GROUP_ITEM) and file
 * rows (NORMAL_ITEM). Each time a file row binds, the disk is checked. A copy already in the photo
 * or video folder marks the row finished; otherwise partial progress is read from a side xml file
 * in DownloadService.DOWNLOAD_PATH. updateProgress and update find their row by using the model id
 * as a list index. On completion the file is moved to its folder, registered with the media
 * scanner, its xml file is deleted, and a downloadNextFile EventBus message is posted. Header
 * select/cancel taps and checkbox taps are reported through onGroupItemClick, which must be
 * registered before any row is clicked.
 */
package com.app.funsnap.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.app.funsnap.DownLoadServer.DownloadService;
import com.app.funsnap.R;
import com.app.funsnap.base.BaseRecycleAdapter;
import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * mDataList is the same list handed to the base adapter, so a model's position doubles as the id
 * matched by updateProgress and update.
 */
public class DownLoadFileListRecyclerAdapter extends BaseRecycleAdapter<DownLoadModel> {
    private static final String TAG = "DownLoadRecyclerAdapter";
    private final Context mContext;
    public List<DownLoadModel> mDataList;
    /**
     * Positions of header rows whose label shows cancel. It lets a recycled holder get the right
     * label back, and it is emptied whenever a header binds while select is false.
     */
    private ArrayList<Integer> mTagList;
    /**
     * Whether header rows show their select/cancel label; changed only through setSelect and read
     * at bind time.
     */
    private boolean select;

    private String mStorageVideoPath = Environment.getExternalStorageDirectory() + "/FwCamera/FwVideo";
    private String mStoragePhotoPath = Environment.getExternalStorageDirectory() + "/FwCamera/FwPhoto";

    public static final int NORMAL_ITEM = 1;//正常的条目
    public static final int GROUP_ITEM = 4;//组条目
    /**
     * Called from header label taps and checkbox taps without a null check, so setOnGroupItemClick
     * must be called before rows are clicked.
     */
    private onGroupItemClick groupItemClick;
    public boolean mClick;

    public DownLoadFileListRecyclerAdapter(Context context, List<DownLoadModel> dataList) {
        super(context, dataList);
        this.mContext = context;
        this.mDataList = dataList;
        mTagList = new ArrayList<>();
    }

    public List<DownLoadModel> getDataList() {
        return mDataList;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Maps the type from getItemType to a row layout; any other type yields 0, which is not a
        // layout id.
        Log.e(TAG, "getLayoutId: viewType="+viewType );
        if (viewType == NORMAL_ITEM) {
            return R.layout.new_download_item;
        } else if (viewType == GROUP_ITEM) {
            return R.layout.download_item_list;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemType(int position) {
        // Only a showType equal to GROUP_ITEM gives a header row; every other value, unknown ones
        // included, is drawn as a file row.
        int showType = mDataList.get(position).getShowType();
        if (showType == GROUP_ITEM) {
            return GROUP_ITEM;
        } else {
            return NORMAL_ITEM;
        }
    }

    /**
     * @param position index of this entity in list
     */
    @Override
    protected void bindData(final BaseViewHolder holder, final int position, int myPosition) {
        // The holder's runtime class, not the item type, picks the branch; a holder that is not a
        // NewNormalItemHolder throws ClassCastException in the else branch.
        final DownLoadModel entity = mDataList.get(position);
        if (entity == null) {
            return;
        }
        if (holder instanceof GroupItemHolder) {
            final GroupItemHolder groupItemHolder = (GroupItemHolder) holder;
            groupItemHolder.mTv_group_item_time.setText(entity.getDownloadDay());
            // The tag keeps the position as an Integer, so mTagList.contains compares it against
            // the recorded positions.
            groupItemHolder.mTv_select.setTag(position);
            
            if (select) {
                groupItemHolder.mTv_select.setVisibility(View.VISIBLE);
            } else {
                groupItemHolder.mTv_select.setVisibility(View.GONE);
                // Leaving select mode forgets every marked header, so re-entering it starts with
                // all labels on select.
                mTagList.clear();
                groupItemHolder.mTv_select.setText(mContext.getString(R.string.select));
            }
            // The tap toggles by comparing the visible text with the localized strings. On select
            // it records the position, shows cancel and reports true; on cancel it removes the
            // position, shows select and reports false.
            groupItemHolder.mTv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupItemHolder.mTv_select.getText().toString().equals(mContext.getString(R.string.select))) {
                        //记录选中的tag
                        if (!mTagList.contains(groupItemHolder.mTv_select.getTag())) {
                            mTagList.add(position);
                        }
                        Log.e(TAG, "onClick: position" + position);
                        groupItemHolder.mTv_select.setText(R.string.cancel);
                        groupItemClick.click(v, position, true);
                    } else if (groupItemHolder.mTv_select.getText().toString().equals(mContext.getString(R.string.cancel))) {
                        if (mTagList.contains(groupItemHolder.mTv_select.getTag())) {
                            for (int i = 0; i < mTagList.size(); i++) {
                                if (mTagList.get(i).equals(position)) {
                                    mTagList.remove(i);
                                }
                            }
                        }
                        groupItemHolder.mTv_select.setText(R.string.select);
                        groupItemClick.click(v, position, false);
                    }
                }
            });
            // Runs last, so it overrides the label reset above; a recycled holder shows cancel
            // only for positions recorded in mTagList.
            if (mTagList != null) {
                if (mTagList.contains(position)) {
                    groupItemHolder.mTv_select.setText(R.string.cancel);
                } else {
                    groupItemHolder.mTv_select.setText(R.string.select);
                }
            }
        } else {
            final NewNormalItemHolder normalItemHolder = (NewNormalItemHolder) holder;
            //检查每项文件是否存在
            checkFile(entity);

            // checkFile runs on every bind just before this, and may rewrite finished, fileUrl and
            // type before the state icon below reads them.
            Glide.with(mContext).load(entity.getThumbUrl()).into(normalItemHolder.mIv_download_item);

            // The model's flag, not the adapter's select field, decides whether this row shows its
            // checkbox.
            if (entity.getFlag()) {
                normalItemHolder.mCheckBox.setVisibility(View.VISIBLE);
            } else {
                normalItemHolder.mCheckBox.setVisibility(View.GONE);
            }
            if (entity.isChecked()) {
                normalItemHolder.mCheckBox.setChecked(true);
            } else {
                normalItemHolder.mCheckBox.setChecked(false);
            }
            normalItemHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the inverse of the model's checked flag as the wanted state. This
                    // listener leaves the model as it is, so the box goes back to isChecked on the
                    // next bind.
                    groupItemClick.click(normalItemHolder.mCheckBox, position, !entity.isChecked());
                }
            });
            Log.e(TAG, "bindData: " + entity.getFlag());
            // Matches mp4 anywhere in the name, in lower or upper case, to show the play overlay.
            if (entity.getFileName().contains("mp4") || entity.getFileName().contains("MP4")) {
                normalItemHolder.mIv_bofang.setVisibility(View.VISIBLE);
            } else {
                normalItemHolder.mIv_bofang.setVisibility(View.GONE);
            }

            // Only exactly 100 shows the downloaded icon; partial values from checkFile or
            // updateProgress show the other one.
            if (entity.getFinished() == 100) {
                normalItemHolder.mIv_downloadState.setImageResource(R.mipmap.download_state);
            }else {
                normalItemHolder.mIv_downloadState.setImageResource(R.mipmap.undownlod_state);
            }
        }
    }

    /**
     * Drops a header position from mTagList from outside the row; that row's label changes only
     * when it next binds.
     */
    public void cancelTag(int mTag) {
        if (mTagList != null) {
            if (mTagList.contains(mTag)) {
                for (int i = 0; i < mTagList.size(); i++) {
                    if (mTagList.get(i).equals(mTag)) {
                        mTagList.remove(i);
                    }
                }
            }
        }
    }

    //更新下载进度
    public void updateProgress(DownLoadModel model, int progress) {
        // The id is used as an index into mDataList. The progress is applied only when the row
        // there has the same file name, so an id that points at another file changes nothing.
        // notifyDataSetChanged rebinds every row, which reruns checkFile for each.
        int id = model.getId();
        Log.e(TAG, "updateProgress: id" + id);
        if (id < mDataList.size()) {
            DownLoadModel downLoadModel = mDataList.get(id);
            Log.e(TAG, "updateProgress: model=" + model.getFileName() + "fileInfo=" + downLoadModel.getFileName());
            if (model.getFileName().equals(downLoadModel.getFileName())) {
                downLoadModel.setFinished(progress);
                notifyDataSetChanged();
            }
        }
    }

    //下载成功后更新
    public void update(DownLoadModel model) {
        Log.e(TAG, "update: 文件下载完后更新");
        // Stays empty for names ending in neither mp4 nor jpg, so such a row is marked open with
        // an empty URL.
        String url = "";
        int id = model.getId();
        if (id < mDataList.size()) {
            DownLoadModel downLoadModel = mDataList.get(id);
            if (model.getFileName().equals(downLoadModel.getFileName())) {
                if (model.getFileName().endsWith(".MP4") || model.getFileName().endsWith(".mp4")) {
                    url = "file://" + mStorageVideoPath + "/" + downLoadModel.getFileName();
                } else if (model.getFileName().endsWith(".JPG") || model.getFileName().endsWith(".jpg")) {
                    url = "file://" + mStoragePhotoPath + "/" + downLoadModel.getFileName();
                }
                // moveFile catches its own exceptions, so the fields below are set to open and 100
                // whether or not the move succeeded.
                moveFile(downLoadModel);
                downLoadModel.setLoadStatus(false);
                downLoadModel.setFileUrl(url);
                downLoadModel.setFinished(100);
                downLoadModel.setType(DownLoadModel.TYPE_OPEN);

                // Posted once for each completed file that matched its row here.
                EventBus.getDefault().post(new EventBusMessage("downloadNextFile", null));

                notifyDataSetChanged();
            }
        }
    }

    //下载完成后移动文件到指定目录，照片移到FwCamera/FwPhoto，视频移到FwCamera/FwVideo
    private void moveFile(DownLoadModel downLoadModel) {
        // File.renameTo reports failure by returning false, not by throwing, so each branch checks
        // its result before registering the moved file.
        File file;
        try {
            file = new File(DownloadService.DOWNLOAD_PATH, downLoadModel.getFileName());
            if (!file.exists()) {
                Log.d(TAG, "Error," + downLoadModel.getFileName() + " does not exist!");
                return;
            }
            // Names ending in neither jpg nor mp4 are left in place, but their xml file is still
            // deleted below.
            if (downLoadModel.getFileName().endsWith(".JPG") || downLoadModel.getFileName().endsWith(".jpg")) {

                File file1 = new File(mStoragePhotoPath, file.getName());
                if (file.renameTo(file1)) {
                    Log.d(TAG, "Photo File is moved successful!");
                    // The scan registers the moved photo; the scanner reads a file:// URI as its path.
                    Uri uri = Uri.fromFile(file1);
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } else {
                    Log.d(TAG, "Photo File is failed to move!");
                }
            } else if (downLoadModel.getFileName().endsWith(".MP4") || downLoadModel.getFileName().endsWith(".mp4")) {
                File file1 = new File(mStorageVideoPath, file.getName());
                //移动成功后登记到媒体库
                if (file.renameTo(file1)) {
                    downLoadModel.getDownloadTime();
                    // A moved video is inserted into MediaStore with the current time and also
                    // scanned. Its scan URI comes from FileUtils.getFileUri, while photos use
                    // Uri.fromFile.
                    updateVideo(file1,System.currentTimeMillis());
                    Uri uri = FileUtils.getFileUri(mContext, file1);
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } else {
                    Log.d(TAG, "Video File is failed to move!");
                }
            }
            /**
             * 删除xml文件
             */
            deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将视频文件登记到媒体库
    public void updateVideo(File file, Long downloadtime){
        // The inserted values, including downloadtime, are built by
        // FileUtils.getVideoContentValues for the external video table.
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues videoContentValues = FileUtils.getVideoContentValues(mContext, file, downloadtime);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
    }

    /**
     * 检查downLoadModel对应的文件是否已经下载
     *
     * @param downLoadModel
     */
    private void checkFile(DownLoadModel downLoadModel) {
        // A copy in the destination folder takes priority. Partial progress is read only when both
        // the xml file and the partial file are in DOWNLOAD_PATH; names that are neither jpg nor
        // mp4 can only reach that second path.
        String fileUrl = "";
        boolean isFileDownload = false;
        if (downLoadModel.getFileName().endsWith(".JPG") || downLoadModel.getFileName().endsWith(".jpg")) {
            isFileDownload = findFiles(mStoragePhotoPath, downLoadModel.getFileName());
            fileUrl = "file://" + mStoragePhotoPath + "/" + downLoadModel.getFileName();
        } else if (downLoadModel.getFileName().endsWith(".MP4") || downLoadModel.getFileName().endsWith(".mp4")) {
            isFileDownload = findFiles(mStorageVideoPath, downLoadModel.getFileName());
            fileUrl = "file://" + mStorageVideoPath + "/" + downLoadModel.getFileName();
        }
        if (isFileDownload) {
            //已经下载完成
            downLoadModel.setFileUrl(fileUrl);
            downLoadModel.setFinished(100);
            downLoadModel.setType(DownLoadModel.TYPE_OPEN);
        } else {
            if (findFiles(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName()) && findFiles(DownloadService.DOWNLOAD_PATH, downLoadModel.getFileName())) {
                //存在xml文件和下载的文件，获取xml对应的项
                try {
                    FileReader fileReader = new FileReader(DownloadService.DOWNLOAD_PATH + "/" + downLoadModel.getXmlFileName());
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    // Only the first line is read; it must hold segments joined by "&", each with
                    // a number after its first colon.
                    String s = bufferedReader.readLine();
                    bufferedReader.close();
                    fileReader.close();
                    int finished = 0;
                    if (s != null) {
                        // The raw line is kept on the model before parsing, so it is set even when
                        // parsing fails below.
                        downLoadModel.setDownLoadProgress(s);
                        String[] split = s.split("&");
                        for (String str : split) {
                            finished += Integer.parseInt(str.split(":")[1]);
                        }
                        // Turns the summed byte counts into a percentage of getDownloadSize. For
                        // example, segments 300 and 200 with a size of 1000 give 500 * 100 / 1000
                        // = 50. The long multiply keeps large counts from overflowing int.
                        finished = (int) (finished * 100L / Integer.parseInt(downLoadModel.getDownloadSize()));
                        downLoadModel.setFinished(finished);
                    }

                } catch (Exception e) {
                    // A missing colon, a bad number or a zero size ends here, leaving the progress
                    // value the model already had.
                    e.printStackTrace();
                }
            }

        }
    }

    //在指定路径下查找是否存在指定文件
    private boolean findFiles(String path, String filename) {
        // Lists the directory and returns true as soon as a plain file with exactly that name is
        // found; a missing path or non-directory gives false.
        boolean isFileDownload = false;
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            String file_list[] = f.list();
            String dir = "";
            for (int i = 0; i < file_list.length; i++) {
                File each_file = new File(path, file_list[i]);
                if (each_file.exists() && !each_file.isDirectory()) {
                    if (each_file.getName().equals(filename)) {
                        return true;
                    }
                } else if (each_file.isDirectory()) {
                    dir = path + "/" + file_list[i];
                    findFiles(dir, filename);
                }
            }
        }
        return isFileDownload;
    }

    //是否展示选择条
    public void setSelect(boolean select) {
        // Takes effect only as rows rebind; turning it off also clears mTagList once a header
        // binds.
        this.select = select;
    }

    //删除文件
    private void deleteFile(String path, String fileName) {
        // A file that does not exist is skipped.
        File f = new File(path, fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    //item条目的回调
    public interface onGroupItemClick {
        //position为当前组条目所在的位 ,flag为当前组条目的状态,此flag与模型类中getFlag是不一样的,此flag为更新自定义dialog类的flag,为显示dialog还是取消dialog
        void click(View v, int position, boolean flag);
    }

    /**
     * Stores the single listener used by both header and checkbox taps; a later call replaces it.
     */
    public void setOnGroupItemClick(onGroupItemClick groupItemClick) {
        this.groupItemClick = groupItemClick;
    }
    //格式化文件大小
    public String formatFileSize(String size) {
        // Expects a decimal byte count, since Long.parseLong throws NumberFormatException
        // otherwise. It starts in KB and divides by 1024 while the value is above 1024. For
        // example, 5000000 bytes gives 4882.81 KB, then 4.77, so suffixIndex is 1 and the result
        // is "4.77MB".
        String tmp = null;
        long fileSize = Long.parseLong(size);
        float result = (float)fileSize / 1024;
        int suffixIndex = 0;
        while(result > 1024) {
            suffixIndex++;
            result = result / 1024;
        }
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        size = df.format(result);
        // An index above 4 matches no case, so tmp stays null and null is returned.
        switch (suffixIndex) {
            case 0:
                tmp = size + "KB";
                break;
            case 1:
                tmp = size + "MB";
                break;
            case 2:
                tmp = size + "GB";
                break;
            case 3:
                tmp = size + "TB";
                break;
            case 4:
                tmp = size + "PB";
                break;
        }
        return tmp;
    }

}
