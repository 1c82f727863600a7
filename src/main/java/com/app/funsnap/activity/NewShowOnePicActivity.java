/*
 * Shows the media items passed in through the intent as a swipeable pager, and lets the user
 * download, share or delete the item on screen. The "data" extra is filtered into
 * mShowDownLoadModelList, which backs the pager adapter; each action reads the pager's current
 * item as an index into that list. Downloads and stops are sent to DownloadService as intents.
 * Progress, completion and delete results come back as local broadcasts to mReceiver. A delete
 * first needs confirmation, then stops the download or removes local files and sends a command
 * through SocketService; the item leaves the list only when the later CMD_DELSUCCESS broadcast
 * arrives.
 */
package com.app.funsnap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.funsnap.DownLoadServer.DownloadService;
import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.adapter.ViewPagerAdapter;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.viewpager.ImageViewHolder;
import com.app.funsnap.viewpager.ViewPagerHolder;
import com.app.funsnap.viewpager.ViewPagerHolderCreator;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.app.funsnap.adapter.DownLoadFileListRecyclerAdapter.GROUP_ITEM;

public class NewShowOnePicActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIv_back;
    private TextView mTv_date;
    private ImageView mIv_share;
    private ViewPager mViewPager;
    private TextView mTv_download;
    private TextView mTv_delete;
    /**
     * Adapter over mShowDownLoadModelList; the share, download and delete handlers check its
     * mDatas size so taps do nothing once the list is empty.
     */
    private ViewPagerAdapter<DownLoadModel> mShowDownLoadModelViewPagerAdapter;
    /**
     * Raw list from the intent, still holding the group header entries that dealData drops.
     */
    private ArrayList<DownLoadModel> mData;
    /**
     * Start index from the "position" extra, -1 when absent; it indexes the filtered list, not
     * mData.
     */
    private int mPosition;
    /**
     * Filesystem path of the file to share, set in onClick just before shareFile reads it.
     */
    private String mUrl;
    private AlertDialog mAlertDialog;
    private String mType;
    private ProgressBar mProgressBar_delete;
    public static final String CMD_DELFAULT = "CMD_DELFAULT";//删除
    public static final String CMD_DELSUCCESS = "CMD_DELSUCCESS";
    /**
     * Filtered list the pager shows; the pager's current item index is an index into this list.
     */
    private ArrayList<DownLoadModel> mShowDownLoadModelList;
    private final static String TAG = ShowPicActivity.class.getName();
    private ArrayList<ShowAlbumModel> mShowAlbumModelPicList;
    private SocketService mSocketService;
    /**
     * Full-screen download progress overlay, created once in initDownloadProgress and then reused.
     */
    private PopupWindow mDownloadProgressPopWindow;
    private ImageView mIv_cancelX;
    private TextView mTv_progress;
    private ProgressBar mProgressBar;
    private View mDownloadProgressPopView;
    /**
     * Item whose delete command was last sent; dealDeleteMsg looks it up and removes it when the
     * success broadcast arrives.
     */
    private DownLoadModel mDeleteDownLoadModel;
    /**
     * One holder instance that the adapter's creator returns for every page.
     */
    private ImageViewHolder mImageViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_one_pic_new);

        getSupportActionBar().hide();
        // 通知各Activity间管理者，把该子类的Activity加入集合中
        MyApplication.getInstance().addActivity(this);
        // initView must run first, because initListener and initData dereference the views it
        // looks up.
        initView();
        initListener();
        initData();
        initDownloadProgress();
    }

    /**
     * The null checks keep one inflated view and one window across calls; the close button is
     * routed to onClick under layout_popwin_cancelx.
     */
    private void initDownloadProgress() {
        if (null == mDownloadProgressPopView) {
            mDownloadProgressPopView = LayoutInflater.from(this).inflate(R.layout.layout_popwin_downloadprogress, null);
        }
        mIv_cancelX = mDownloadProgressPopView.findViewById(R.id.layout_popwin_cancelx);
        mTv_progress = mDownloadProgressPopView.findViewById(R.id.layout_popwin_tv_progress);
        mProgressBar = mDownloadProgressPopView.findViewById(R.id.layout_progressBar);

        mIv_cancelX.setOnClickListener(this);

        if (null == mDownloadProgressPopWindow) {
            mDownloadProgressPopWindow = new PopupWindow(mDownloadProgressPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Because the popup is neither focusable nor outside-touchable, key events stay with
            // the activity, so onKeyDown can intercept Back while it shows.
            mDownloadProgressPopWindow.setOutsideTouchable(false);
            mDownloadProgressPopWindow.setFocusable(false);
        }
    }

    /**
     * While the progress popup is showing, Back stops the current item's download instead of
     * leaving: it sends ACTION_STOP with isDeleteFile false, hides the popup, re-enables the
     * download button and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        Log.e(TAG, "onKeyDown: "+keyCode+"keyEvent="+keyEvent.getAction());
        if (keyCode == KeyEvent.KEYCODE_BACK && mDownloadProgressPopWindow != null) {
            if (mDownloadProgressPopWindow.isShowing()) {
                int currentItem = mViewPager.getCurrentItem();
                DownLoadModel downLoadModel = mShowDownLoadModelList.get(currentItem);
                // 设置Pause
                Intent intent = new Intent(NewShowOnePicActivity.this, DownloadService.class);
                intent.setAction("ACTION_STOP");
                intent.putExtra("fileInfo", downLoadModel);
                intent.putExtra("isDeleteFile", false);
                startService(intent);
                mDownloadProgressPopWindow.dismiss();
                mTv_download.setEnabled(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void initData() {
        Intent intent = getIntent();
        // dealData must run before the position lookup, because mPosition indexes the filtered
        // list.
        mData = (ArrayList<DownLoadModel>) intent.getSerializableExtra("data");
        dealData(mData);
        mPosition = intent.getIntExtra("position", -1);
        mType = intent.getStringExtra("type");
        if (mPosition != -1) {
            DownLoadModel downLoadModel = mShowDownLoadModelList.get(mPosition);
            checkFile(downLoadModel);

            // A TYPE_OPEN item hides the download button, and any other type shows it;
            // onPageSelected and dealDeleteMsg repeat the same rule.
            if (downLoadModel.getType()== DownLoadModel.TYPE_OPEN) {
                mTv_download.setVisibility(View.GONE);
            }else {
                if (mTv_download.getVisibility() == View.GONE) {
                    mTv_download.setVisibility(View.VISIBLE);

                }
            }
        }
        Log.e(TAG, "initData: " + mData.size() + "position=" + mPosition+"mShowAlbumModelPicList="+mShowDownLoadModelList.size());
        // The creator hands back the same ImageViewHolder on every call, building it on the first.
        mShowDownLoadModelViewPagerAdapter = new ViewPagerAdapter<>(new ViewPagerHolderCreator() {
            @Override
            public ViewPagerHolder createViewHolder() {
                if (null == mImageViewHolder) {
                    mImageViewHolder = new ImageViewHolder();
                }
                return mImageViewHolder;
            }
        }, mShowDownLoadModelList);
        mViewPager.setAdapter(mShowDownLoadModelViewPagerAdapter);
        // 设置页面直接的边距
        mViewPager.setPageMargin(80);

        // Called after setAdapter, so the pager has pages to select.
        if (mPosition != -1) {
            mViewPager.setCurrentItem(mPosition);
        }

        // A tap on a page only logs its position.
        mShowDownLoadModelViewPagerAdapter.setOnClickListener(new ViewPagerAdapter.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                Log.e(TAG, "onClick: position=" + position);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DownLoadModel downLoadModel = mShowDownLoadModelList.get(position);
                checkFile(downLoadModel);

                if (downLoadModel.getType()== DownLoadModel.TYPE_OPEN) {
                    mTv_download.setVisibility(View.GONE);
                }else {
                    if (mTv_download.getVisibility() == View.GONE) {
                        mTv_download.setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Copies data and drops every entry whose showType is GROUP_ITEM, leaving mData untouched. The
     * i-- after remove re-checks the element that shifted into the freed slot. For example, [G, A,
     * G, G, B] becomes [A, B]; without the decrement the second of two adjacent G entries would be
     * skipped and kept.
     */
    private void dealData(ArrayList<DownLoadModel> data) {
        mShowDownLoadModelList = new ArrayList<>();
        mShowDownLoadModelList.addAll(data);
        for (int i = 0; i < mShowDownLoadModelList.size(); i++) {
            Log.e(TAG, "dealData: " + mShowDownLoadModelList.get(i).toString());
            if (mShowDownLoadModelList.get(i).getShowType() == GROUP_ITEM) {
                mShowDownLoadModelList.remove(i--);
            }
        }
        Log.e(TAG, "dealData: ==" + mShowDownLoadModelList.size());
    }

    private void initListener() {
        // Uses the shared SocketService instance and gives it this activity as its context;
        // deleteItem later sends through it.
        mSocketService = SocketService.getInstance();
        mSocketService.setContext(this);
        mIv_back.setOnClickListener(this);
        mIv_share.setOnClickListener(this);
        mTv_download.setOnClickListener(this);
        mTv_delete.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE"); // 更新UI
        intentFilter.addAction("ACTION_PAUSE"); // 暂停
        intentFilter.addAction("ACTION_FINISHED"); // 完成下载
        intentFilter.addAction("ACTION_FINISHED"); //完成下载
        // This action carries the delete result text, which is handed to dealDeleteMsg.
        intentFilter.addAction("ACTION_DOWNLOAD_FRAGMENT");

        //注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private void initView() {
        mIv_back = findViewById(R.id.act_show_one_pic_new_iv_back);
        mTv_date = findViewById(R.id.act_show_one_pic_new_tv_date);
        mIv_share = findViewById(R.id.act_show_one_pic_new_iv_share);
        mViewPager = findViewById(R.id.act_show_one_pic_new_viewpager);
        mTv_download = findViewById(R.id.act_show_one_pic_new_tv_download);
        mTv_delete = findViewById(R.id.act_show_one_pic_new_tv_delete);
        mProgressBar_delete = findViewById(R.id.act_show_one_pic_new_pb);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int currentItem;
        switch (v.getId()) {
            case R.id.act_show_one_pic_new_iv_back:
                finish();
                break;

            case R.id.act_show_one_pic_new_iv_share:
                if (mShowDownLoadModelViewPagerAdapter.mDatas.size() == 0) return;
                currentItem = mViewPager.getCurrentItem();
                DownLoadModel shareModel = mShowDownLoadModelList.get(currentItem);
                checkFile(shareModel);
                // Only a downloaded file has a copy on the phone (fileUrl, a file:// URI) to share.
                if (shareModel.getFileUrl() == null) return;
                mUrl = Uri.parse(shareModel.getFileUrl()).getPath();
                shareFile();
                break;

            case R.id.act_show_one_pic_new_tv_download:
                if (mShowDownLoadModelViewPagerAdapter.mDatas.size() == 0) return;
                // The popup is shown before the service starts because ACTION_UPDATE only updates
                // the progress views while the popup is showing.
                if (mDownloadProgressPopWindow != null) {
                    mDownloadProgressPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                currentItem = mViewPager.getCurrentItem();
                DownLoadModel downLoadModel = mShowDownLoadModelList.get(currentItem);
                //注意这个type设置
                downLoadModel.setType(DownLoadModel.TYPE_CHECKED);
                checkFile(downLoadModel);// 检查下载的内容是否在本地

                // The loading flag is what deleteItem reads to choose between stopping the service
                // and deleting the local files.
                downLoadModel.setLoadStatus(true);
                Log.i(TAG, "downloadFile:" + downLoadModel.toString());
                // 开启服务
                Intent intent = new Intent(this, DownloadService.class);
                intent.setAction("ACTION_START");
                intent.putExtra("fileInfo", downLoadModel);
                startService(intent);

                Log.e(TAG, "downloadFile: 启动服务");
                // 删除
                deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName());
                // Stays disabled until the close button, Back, a completion broadcast, a delete
                // tap or a successful delete re-enables it.
                mTv_download.setEnabled(false);
                break;

            // Same stop sequence as the Back handling in onKeyDown.
            case R.id.layout_popwin_cancelx:
                currentItem = mViewPager.getCurrentItem();
                downLoadModel = mShowDownLoadModelList.get(currentItem);
                // 设置Pause
                intent = new Intent(this, DownloadService.class);
                intent.setAction("ACTION_STOP");
                intent.putExtra("fileInfo", downLoadModel);
                intent.putExtra("isDeleteFile", false);
                startService(intent);
                mDownloadProgressPopWindow.dismiss();
                mTv_download.setEnabled(true);

                break;

            case R.id.act_show_one_pic_new_tv_delete:
                if (mShowDownLoadModelViewPagerAdapter.mDatas.size() == 0) return;
                // The download button is re-enabled as soon as delete is tapped, before the user
                // confirms.
                mTv_download.setEnabled(true);
                showAlertDialog();

                break;
        }
    }

    /**
     * An item flagged as loading is stopped through DownloadService with isDeleteFile true;
     * otherwise its media file and its XML file are deleted from DOWNLOAD_PATH directly. Either
     * way the delete command is sent, and the item is kept in mDeleteDownLoadModel for
     * dealDeleteMsg.
     */
    private void deleteItem() {
        int currentItem = mViewPager.getCurrentItem();
        DownLoadModel downLoadModel = mShowDownLoadModelList.get(currentItem);
        if (downLoadModel.getLoadStatus()) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.setAction("ACTION_STOP");
            intent.putExtra("fileInfo", downLoadModel);
            intent.putExtra("isDeleteFile", true);
            startService(intent);

        } else {
            // 删除本地文件
            deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getFileName());
            deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName());
        }
        // Fields are joined between fixed markers with no separators; for example, name a.jpg,
        // type 1 and form 2 give "CMD_DELFCAMFILENAME:a.jpgTYPE:1FORM:2END".
        mSocketService.sendMsg("CMD_DELFCAMFILENAME:" + downLoadModel.getFileName() + "TYPE:" + downLoadModel.getDownloadType() + "FORM:" + downLoadModel.getDownloadForm() + "END", false);
        mDeleteDownLoadModel = downLoadModel;
    }

    private void shareFile() {
        File file = new File(mUrl);
        Uri uri = FileUtils.getFileUri(this, file);
        if (mUrl.contains(".mp4") || mUrl.contains(".MP4")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation before deleting, with a video or picture message chosen the same way
     * shareFile picks its type. Touching outside does not close the dialog.
     */
    private void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(NewShowOnePicActivity.this);

        int currentItem = mViewPager.getCurrentItem();
        String fileName = mShowDownLoadModelList.get(currentItem).getFileName();

        if (fileName.contains(".mp4") || fileName.contains(".MP4")) {
            builder.setMessage(R.string.isDeleteVideo);
        } else {
            builder.setMessage(R.string.isDeletePic);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteItem only sends the request; the progress bar stays visible until
                // dealDeleteMsg sees CMD_DELSUCCESS.
                deleteItem(); // 删除条目
                if (mProgressBar_delete.getVisibility() != View.VISIBLE) {
                    mProgressBar_delete.setVisibility(View.VISIBLE);
                }
                mAlertDialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();

            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    /**
     * Acts only on text starting with CMD_DELSUCCESS; any other message is ignored. On success it
     * hides the spinner, posts a "deleteItem" EventBus message with the deleted model, removes
     * that model from the pager list and picks the page to show.
     */
    private void dealDeleteMsg(String str) {
        if (str.startsWith(CMD_DELSUCCESS)) {
            if (mProgressBar_delete.getVisibility() != View.GONE) {
                mProgressBar_delete.setVisibility(View.GONE);
            }
            //刷新标识列表时应该找到属于该子类对应显示的标识
            EventBusMessage msg = new EventBusMessage("deleteItem", mDeleteDownLoadModel);
            //发送消息
            EventBus.getDefault().post(msg);
            int currentItem = mShowDownLoadModelList.indexOf(mDeleteDownLoadModel);
            mShowDownLoadModelList.remove(currentItem);
            mShowDownLoadModelViewPagerAdapter.notifyDataSetChanged();
            // If an item now sits at the removed index, the next item has shifted in and stays
            // selected; otherwise the last item was removed and the pager moves left. For example,
            // with 3 items, deleting index 2 leaves size 2, so 2 < 2 fails and leftItem is 1.
            if (currentItem < mShowDownLoadModelList.size()) {
                mViewPager.setCurrentItem(currentItem);
                DownLoadModel downLoadModel = mShowDownLoadModelList.get(currentItem);
                checkFile(downLoadModel);

                if (downLoadModel.getType()== DownLoadModel.TYPE_OPEN) {
                    mTv_download.setVisibility(View.GONE);
                }else {
                    if (mTv_download.getVisibility() == View.GONE) {
                        mTv_download.setVisibility(View.VISIBLE);

                    }
                }if (mTv_download!=null&&mTv_download.getVisibility()==View.VISIBLE) {
                    mTv_download.setEnabled(true);
                }
            } else {
                int leftItem = currentItem - 1;
                // Removing the only item gives leftItem -1, so no page is selected.
                if (leftItem != -1) {
                mViewPager.setCurrentItem(leftItem);
                Log.e(TAG, "dealDeleteMsg: currentItem=" + currentItem);
                DownLoadModel downLoadModel = mShowDownLoadModelList.get(leftItem);
                checkFile(downLoadModel);
                if (downLoadModel.getType()== DownLoadModel.TYPE_OPEN) {
                    mTv_download.setVisibility(View.GONE);
                }else {
                    if (mTv_download.getVisibility() == View.GONE) {
                        mTv_download.setVisibility(View.VISIBLE);

                    }
                }
                if (mTv_download!=null&&mTv_download.getVisibility()==View.VISIBLE) {
                    mTv_download.setEnabled(true);
                }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

    }

    /**
     * Receives download progress, completion and delete results from the local broadcasts
     * registered in initListener.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE".equals(intent.getAction())) {// 更新进度条
                int finished = intent.getIntExtra("finished", 0);
                Log.e(TAG, "onReceive: 下载更新 ==" + finished);
                // The finished extra is shown as a percentage; for example, 42 gives the text
                // "42%" and bar progress 42. Updates are ignored while the popup is hidden.
                if (mDownloadProgressPopWindow.isShowing()) {
                    mTv_progress.setText(finished + "%");
                    mProgressBar.setProgress(finished);
                }
                if (mDownloadProgressPopWindow.isShowing()) {
                    mTv_download.setEnabled(false);
                }
            } else if ("ACTION_FINISHED".equals(intent.getAction())) {// 完成下载
                // 更新下载完成进度条
                Log.e(TAG, "onReceive: 下载完成 ==");
                // Uses the model carried by the broadcast, not the current pager item, so a
                // completion still updates the right entry if the user has swiped away.
                DownLoadModel downLoadModel = (DownLoadModel) intent.getSerializableExtra("fileInfo");
                if (mDownloadProgressPopWindow != null) {
                    mDownloadProgressPopWindow.dismiss();
                }
                mTv_download.setEnabled(true);
                moveFile(downLoadModel);
                checkFile(downLoadModel);

                // List entries are matched by file name, not by identity, before being marked
                // TYPE_OPEN; a "downloadFinished" EventBus message is also posted.
                if (downLoadModel.getType() == DownLoadModel.TYPE_OPEN) {
                    mTv_download.setVisibility(View.GONE);
                    EventBusMessage msg = new EventBusMessage("downloadFinished", downLoadModel);
                    //发送消息
                    EventBus.getDefault().post(msg);
                    for (int i = 0; i < mShowDownLoadModelList.size(); i++) {
                        if (mShowDownLoadModelList.get(i).getFileName().equals(downLoadModel.getFileName())) {
                            mShowDownLoadModelList.get(i).setType(DownLoadModel.TYPE_OPEN);
                        }

                    }
                    mShowDownLoadModelViewPagerAdapter.notifyDataSetChanged();
                } else {
                    if (mTv_download.getVisibility() == View.GONE) {
                        mTv_download.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("ACTION_PAUSE".equals(intent.getAction())) {

            } else if ("ACTION_DOWNLOAD_FRAGMENT".equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                dealDeleteMsg(msg);
            }
        }
    };
}
