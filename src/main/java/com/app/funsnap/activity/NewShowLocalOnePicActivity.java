/*
 * Shows a swipeable pager of local album items received through the launching intent, letting the
 * user go back, share the current item or delete it. onCreate looks up the views, copies the
 * intent list minus entries of type 4 into the list that backs the pager, and wires the click
 * handlers. Share and delete both act on the pager's current index into that filtered list. A
 * confirmed, successful delete removes the item from the adapter's data and posts an EventBus
 * "deleteItemLocal" message carrying the deleted path.
 */
package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.adapter.ViewPagerAdapter;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.utils.DialogUtils;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.view.MyRoundProgressBar;
import com.app.funsnap.viewpager.LocalImageViewHolder;
import com.app.funsnap.viewpager.ViewPagerHolder;
import com.app.funsnap.viewpager.ViewPagerHolderCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewShowLocalOnePicActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = NewShowLocalOnePicActivity.class.getName();
    /**
     * Filtered copy of mData without type-4 entries; the pager adapter is built on it and share
     * and delete index into it.
     */
    private ArrayList<ShowAlbumModel> mShowAlbumModelList;
    /**
     * Raw list from the "data" intent extra, before filtering.
     */
    private ArrayList<ShowAlbumModel> mData;
    private ImageView mIv_back, mIv_share;
    private MyRoundProgressBar mMyRoundProgressBar;
    private ProgressBar mProgressBar;
    private TextView mTv_date, mTv_delete, mTv_download;
    private String mUrl, mUrl_path, mPath;
    private AlertDialog mDialog;
    private ImageView mDialog_qq, mDialog_wechat, mDialog_sinaweibo;
    private Button mDialog_btn_cancel;
    private Intent mShare;
    private ViewPager mViewPager;
    private ViewPagerAdapter<ShowAlbumModel> mShowAlbumModelViewPagerAdapter;
    private LocalImageViewHolder mLocalImageViewHolder;
    /**
     * Start page taken from the "position" extra, or -1 when the extra is absent.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_local_one_pic_video_new);

        getSupportActionBar().hide();
        // Views are looked up first because initData and initListener dereference them.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mIv_back.setOnClickListener(this);
        mIv_share.setOnClickListener(this);
        mTv_delete.setOnClickListener(this);
    }

    private void initData() {
        // The extra must be present: a null list would make addAll in dealData throw
        // NullPointerException.
        mData = getIntent().getParcelableArrayListExtra("data");
        dealData(mData);
        // The position is applied to the filtered list, so it counts only entries that survived
        // the type-4 removal.
        mPosition = getIntent().getIntExtra("position", -1);
        mShowAlbumModelViewPagerAdapter = new ViewPagerAdapter<>(new ViewPagerHolderCreator() {
            @Override
            public ViewPagerHolder createViewHolder() {
                // Every call returns one cached holder, created lazily on the first call.
                if (mLocalImageViewHolder == null) {
                    mLocalImageViewHolder = new LocalImageViewHolder();
                }
                return mLocalImageViewHolder;
            }
        }, mShowAlbumModelList);
        mViewPager.setAdapter(mShowAlbumModelViewPagerAdapter);
        // The margin between pages is given in pixels.
        mViewPager.setPageMargin(80);
        // With the -1 default the pager stays on its first page.
        if (mPosition != -1) {
            mViewPager.setCurrentItem(mPosition);
        }
    }

    /**
     * Builds a new list instead of filtering the caller's list in place, so mData itself is left
     * unchanged.
     */
    private void dealData(List<ShowAlbumModel> datas) {
        mShowAlbumModelList = new ArrayList<>();
        mShowAlbumModelList.addAll(datas);
        for (int i = 0; i < mShowAlbumModelList.size(); i++) {
            if (mShowAlbumModelList.get(i).type == 4) {
                // Removing shifts the next element into index i, so i is stepped back to test it.
                // For types [1,4,4,2], index 1 is removed and rechecked, its new occupant is
                // removed too, and the result is [1,2].
                mShowAlbumModelList.remove(i);
                i--;
            }
        }
    }

    private void initView() {
        mIv_back = findViewById(R.id.act_show_local_one_pic_new_iv_back);
        mIv_share = findViewById(R.id.act_show_local_one_pic_new_iv_share);
        mMyRoundProgressBar = findViewById(R.id.act_show_local_one_pic_new_myroundProgressBar);
        mProgressBar = findViewById(R.id.act_show_local_one_pic_new_pb);
        mTv_date = findViewById(R.id.act_show_local_one_pic_new_tv_date);
        mTv_delete = findViewById(R.id.act_show_local_one_pic_new_tv_delete);
        mTv_download = findViewById(R.id.act_show_local_one_pic_new_tv_download);
        mViewPager = findViewById(R.id.act_show_local_one_pic_new_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_show_local_one_pic_new_iv_back:
                finish();
                break;
            case R.id.act_show_local_one_pic_new_iv_share:
                // With an empty list there is no current item to read, so the click is ignored.
                if (mShowAlbumModelList.size() <= 0) {
                    return;
                }
                int currentItem = mViewPager.getCurrentItem();
                mPath = mShowAlbumModelList.get(currentItem).getPath();
                shareFile();
                break;
            case R.id.act_show_local_one_pic_new_tv_delete:
                if (mShowAlbumModelList.size() <= 0) {
                    return;
                }
                final int currentItem_delete = mViewPager.getCurrentItem();
                // The index and item are captured now so the dialog callback acts on the page that
                // was showing when delete was tapped.
                final ShowAlbumModel showAlbumModel = mShowAlbumModelList.get(currentItem_delete);
                String beTip = "";
                // The prompt is chosen by a case-sensitive substring test, so only ".mp4" or
                // ".MP4" selects the video text. For example "clip.Mp4" gets the picture prompt.
                if (!showAlbumModel.getPath().contains(".mp4") && !showAlbumModel.getPath()
                        .contains(".MP4")) {
                    beTip = getString(R.string.isDeletePic);
                } else {
                    beTip = getString(R.string.isDeleteVideo);
                }
                new DialogUtils().showAlert(this, beTip, new DialogUtils.ClickListener() {

                    @Override
                    public void onClick(AlertDialog dialog, View v) {
                        switch (v.getId()) {
                            case R.id.btn_comfirm:
                                // On an empty list the adapter is only refreshed, and the method
                                // returns without dismissing the dialog.
                                if (mShowAlbumModelList.size() <= 0) {
                                    if (mShowAlbumModelViewPagerAdapter != null) {
                                        mShowAlbumModelViewPagerAdapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                                File file = new File(showAlbumModel.getPath());
                                // A path with no file behind it removes nothing from the adapter,
                                // but the dialog is still dismissed below.
                                if (file.exists()) {
                                    boolean delete = file.delete();
                                    if (delete) {
                                        // Entries leave the adapter's data only after the file is
                                        // deleted, so a failed delete keeps the page visible.
                                        mShowAlbumModelViewPagerAdapter.mDatas.remove(currentItem_delete);
                                        mShowAlbumModelViewPagerAdapter.notifyDataSetChanged();
                                        EventBusMessage eventBusMessage = new EventBusMessage
                                                ("deleteItemLocal", null);
                                        // Subscribers receive the deleted file's path through info
                                        // to update their own lists.
                                        eventBusMessage.info = showAlbumModel.getPath();
                                        EventBus.getDefault().post(eventBusMessage);
                                    } else {
                                        // The failure toast is shown through runOnUiThread, which
                                        // runs it on the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(NewShowLocalOnePicActivity.this,
                                                        getString
                                                                (R.string
                                                                        .delete_failed), Toast
                                                        .LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                dialog.dismiss();
                                break;
                            case R.id.btn_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds a bottom sheet from dialog_share and stores its four controls in fields for
     * initShareDialogListener.
     */
    private void initShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.remind_dialog);
        View localView = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        mDialog = builder.create();
        mDialog_qq = localView.findViewById(R.id.dialog_qq);
        mDialog_wechat = localView.findViewById(R.id.dialog_wechat);
        mDialog_sinaweibo = localView.findViewById(R.id.dialog_sinaweibo);
        mDialog_btn_cancel = localView.findViewById(R.id.dialog_btn_cancel);
        // The dialog is shown before its window is changed; the gravity, animation, content view
        // and full display width are then applied to the live window.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.showdialog);
        window.setContentView(localView);
        WindowManager mg = getWindowManager();
        Display localDisplay = mg.getDefaultDisplay();
        WindowManager.LayoutParams localLayoutParams = mDialog.getWindow().getAttributes();
        // Sets the dialog to the display's width so the sheet spans the screen.
        localLayoutParams.width = localDisplay.getWidth();

        mDialog.getWindow().setAttributes(localLayoutParams);
    }

    /**
     * Requires initShareDialog to have run so the four views exist, and mShare to be a non-null
     * intent, since each handler writes into it.
     */
    private void initShareDialogListener(final String mUrl_path) {

        mDialog_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each target button adds the same file URI, restricts the intent to one fixed
                // package, opens a chooser with an empty title and dismisses the sheet.
                mShare.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(NewShowLocalOnePicActivity.this, new File(mUrl_path)));
                mShare.setPackage("com.tencent.mobileqq");
                startActivity(Intent.createChooser(mShare, ""));
                mDialog.dismiss();
            }
        });
        mDialog_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShare.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(NewShowLocalOnePicActivity.this, new File(mUrl_path)));
                mShare.setPackage("com.tencent.mm");
                startActivity(Intent.createChooser(mShare, ""));
                mDialog.dismiss();
            }
        });
        mDialog_sinaweibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShare.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(NewShowLocalOnePicActivity.this, new File(mUrl_path)));
                mShare.setPackage("com.sina.weibo");
                startActivity(Intent.createChooser(mShare, ""));
                mDialog.dismiss();
            }
        });
        mDialog_btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; mShare is left as it is.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Requires mPath to be set, as the share branch of onClick does just before calling this.
     */
    private void shareFile() {
        // FileUtils turns the path into a Uri that receiving apps read through EXTRA_STREAM.
        Uri fileUri = FileUtils.getFileUri(this, new File(mPath));
        if (mPath.contains(".mp4") || mPath.contains(".MP4")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("video/*");
            // The intent goes straight to startActivity without a chooser, so the system decides
            // how to resolve it among apps that accept ACTION_SEND.
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("image/*");
            startActivity(intent);
        }
    }
}
