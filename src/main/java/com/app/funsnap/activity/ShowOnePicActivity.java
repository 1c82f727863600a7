/*
 * Pages through the pictures of an album list passed in the intent, hiding items of type 1 and
 * opening on the item the caller picked. The incoming list is copied and filtered into
 * mShowAlbumModelPicList, which is handed to the ViewPager adapter. Each model keeps its own
 * position field, so getCurrentPosition maps the caller's position to an index in the filtered
 * list. Taps on a page or on the command bar toggle the bar. Share sends the current file, and
 * delete asks for confirmation, posts the item's position on the default EventBus and drops the
 * page from the adapter.
 */
package com.app.funsnap.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.adapter.ViewPagerAdapter;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.viewpager.ImageViewHolder;
import com.app.funsnap.viewpager.ViewPagerHolder;
import com.app.funsnap.viewpager.ViewPagerHolderCreator;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ShowOnePicActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIv_back;
    private ImageView mIv_delete;
    private TextView mTv_edit;
    private TextView mTv_share;
    private ViewPager mViewPager;
    private AutoRelativeLayout mArl_command;
    private static final String TAG = ShowPicActivity.class.getName();
    private ArrayList<ShowAlbumModel> mData;
    private ArrayList<ShowAlbumModel> mShowAlbumModelPicList;
    private int mPosition;
    private String mUrl;
    private ViewPagerAdapter<ShowAlbumModel> mShowAlbumModelViewPagerAdapter;
    private ImageViewHolder mImageViewHolder;
    /**
     * Kept in a field so the dialog's button handlers can dismiss it.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_one_pic);
        getSupportActionBar().hide();

        MyApplication.getInstance().addActivity(this);
        initView();
        initListener();
        initData();

    }

    private void initData() {
        // The "data" extra must be present, because dealData and the log below call methods on it.
        mData = getIntent().getParcelableArrayListExtra("data");
        dealData(mData);
        // Falls back to -1 when the caller passes no position; getCurrentPosition then yields -1
        // unless some model has position -1.
        mPosition = getIntent().getIntExtra("position", -1);
        Log.e(TAG, "initData: " + mData.size() + "position=" + mPosition +"mShowAlbumModelPicList=" + mShowAlbumModelPicList.size());
        // The creator builds one ImageViewHolder on first call and returns that same instance on
        // every later call.
        mShowAlbumModelViewPagerAdapter = new ViewPagerAdapter<ShowAlbumModel>(new ViewPagerHolderCreator() {

            @Override
            public ViewPagerHolder createViewHolder() {
                if (mImageViewHolder == null) {
                    mImageViewHolder = new ImageViewHolder();
                }
                return mImageViewHolder;
            }
        },mShowAlbumModelPicList );
        mViewPager.setAdapter(mShowAlbumModelViewPagerAdapter);

        // Leaves an 80 pixel gap between neighbouring pages while swiping.
        mViewPager.setPageMargin(80);
        // Example: with data types [0, 1, 0] and positions [0, 1, 2], the filtered list holds
        // positions 0 and 2 at indexes 0 and 1, so a caller position of 2 opens index 1.
        mViewPager.setCurrentItem(getCurrentPosition(mPosition));



        // Tapping a page toggles the command bar between visible and gone, the same as tapping the
        // bar itself.
        mShowAlbumModelViewPagerAdapter.setOnClickListener(new ViewPagerAdapter.ClickListener() {


            @Override
            public void onClick(View v, int position) {
                Log.e(TAG, "onClick: position=" +  position);

                if (mArl_command.getVisibility() == View.VISIBLE) {
                    mArl_command.setVisibility(View.GONE);

                } else {
                    mArl_command.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Works on a new list, so the list received from the intent keeps its type 1 items.
     */
    private void dealData(ArrayList<ShowAlbumModel> data) {
        mShowAlbumModelPicList = new ArrayList<ShowAlbumModel>();
        mShowAlbumModelPicList.addAll(data);
        for (int i = 0; i < mShowAlbumModelPicList.size(); i++) {
            if (mShowAlbumModelPicList.get(i).getType() == 1) {
                mShowAlbumModelPicList.remove(i);
                // stay on this index, the next item has moved into it
                i--;
            }
        }
    }

    /**
     * Linear scan over the filtered list; when several items share a position the last match wins,
     * and -1 comes back when none match.
     */
    public int getCurrentPosition(int position) {
        int currentPosition = -1;
        for (int i = 0; i < mShowAlbumModelPicList.size(); i++) {

            if (mShowAlbumModelPicList.get(i).position == position)
                currentPosition = i;

        }
        return currentPosition;
    }

    private void initListener() {
        mIv_back.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mTv_edit.setOnClickListener(this);
        mTv_share.setOnClickListener(this);
        mArl_command.setOnClickListener(this);
    }

    private void initView() {
        mIv_back = findViewById(R.id.act_show_one_pic_iv_back);
        mIv_delete = findViewById(R.id.act_show_one_pic_iv_delete);
        mTv_share = findViewById(R.id.act_show_one_pic_tv_share);
        mTv_edit = findViewById(R.id.act_show_one_pic_tv_edit);
        mViewPager = findViewById(R.id.act_show_one_pic_viewpager);
        mArl_command = findViewById(R.id.act_show_one_pic_arl_command);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_show_one_pic_iv_back:
                finish();
                break;
            case R.id.act_show_one_pic_iv_delete:
                // Once every page has been removed there is nothing to delete, so no dialog is
                // shown.
                if (mShowAlbumModelViewPagerAdapter.mDatas.size() == 0) return;
                showAlertDialog();
                break;
            case R.id.act_show_one_pic_arl_command:
                if (mArl_command.getVisibility() == View.VISIBLE) {
                    mArl_command.setVisibility(View.GONE);
                } else {
                    mArl_command.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.act_show_one_pic_tv_share:
                // The pager's current index is used directly as an index into
                // mShowAlbumModelPicList.
                int currentItem = mViewPager.getCurrentItem();
                mUrl = mShowAlbumModelPicList.get(currentItem).getPath();
                shareFile();
        }


    }

    private void shareFile() {
        File file = new File(mUrl);

        Uri fileUri = FileUtils.getFileUri(ShowOnePicActivity.this, file);
        if (mUrl.contains(".mp4") || mUrl.contains(".MP4")) {
            Intent shareIntentVideo = new Intent();
            shareIntentVideo.setAction(Intent.ACTION_SEND);
            shareIntentVideo.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntentVideo.setType("video/*");
            startActivity(shareIntentVideo);
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");
            startActivity(shareIntent);
        }
    }

    /**
     * Confirmation dialog for removing the current page; only the positive button changes
     * anything.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.isDeletePic);
        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int currentItem = mViewPager.getCurrentItem();
                File file = new File(mShowAlbumModelPicList.get(currentItem).getPath());
                // The event carries the model's position field rather than the pager index, and
                // nothing is posted when the file does not exist on disk.
                if (file.exists()) {
                    EventBusMessage eventBusMessage = new EventBusMessage("position", null);
                    eventBusMessage.position = mShowAlbumModelPicList.get(currentItem).position;
                    EventBus.getDefault().post(eventBusMessage);
                }
                // The page is removed from the adapter whether or not the file existed.
                mShowAlbumModelViewPagerAdapter.mDatas.remove(currentItem);
                mShowAlbumModelViewPagerAdapter.notifyDataSetChanged();
                // Steps back to the previous page; deleting the first page gives -1, so the pager
                // is left where it is.
                --currentItem;
                if (currentItem != -1)
                    mViewPager.setCurrentItem(currentItem);
                mAlertDialog.dismiss();

            }
        });
        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }


}
