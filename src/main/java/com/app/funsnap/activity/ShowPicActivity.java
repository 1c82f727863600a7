/*
 * Shows one image file, named by the "url" extra, in a zoomable view and shares it on request.
 * onCreate binds the views, then the listeners, then loads the bitmap, so that initData can write
 * into the ZoomImageView found earlier.
 */
package com.app.funsnap.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.view.ZoomImageView;

import java.io.File;

public class ShowPicActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIv_back;
    private ImageView mIv_delete;
    private ZoomImageView mZoomImageView;
    private TextView mTv_edit;
    private TextView mTv_share;
    private String mUrl;
    /**
     * Height and width of the decoded file, read from the decode options in initData.
     */
    private int mPicOutHeight;
    private int mPicOutWidth;
    private static final String TAG = ShowPicActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_pic);
        getSupportActionBar().hide();

        MyApplication.getInstance().addActivity(this);
        initView();
        initListener();
        initData();

    }

    private void initData() {

        mUrl = getIntent().getStringExtra("url");

        Log.e(TAG, "initData: url== " + mUrl);
        // The options are left at their defaults, so decodeFile loads the full bitmap and also
        // reports its dimensions in outHeight and outWidth.
        BitmapFactory.Options options = new BitmapFactory.Options();

        // decodeFile returns null when the path is null or cannot be decoded, which leaves the
        // view with no image.
        Bitmap bitmap = BitmapFactory.decodeFile(mUrl, options);

        mPicOutHeight = options.outHeight;
        mPicOutWidth = options.outWidth;
        mZoomImageView.setImageBitmap(bitmap);


    }


    private void initListener() {
        mIv_back.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mTv_edit.setOnClickListener(this);
        mTv_share.setOnClickListener(this);
    }

    private void initView() {

        mIv_back = findViewById(R.id.act_show_pic_iv_back);
        mIv_delete = findViewById(R.id.act_show_pic_iv_delete);
        mZoomImageView = findViewById(R.id.act_show_pic_zv);
        mTv_edit = findViewById(R.id.act_show_pic_tv_edit);
        mTv_share = findViewById(R.id.act_show_pic_tv_share);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_show_pic_iv_back:
                finish();
                break;
            case R.id.act_show_pic_tv_share:
                shareFile();
                break;
        }

    }


    private void shareFile() {

        File file = new File(mUrl);

        Uri fileUri = FileUtils.getFileUri(ShowPicActivity.this, file);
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
}
