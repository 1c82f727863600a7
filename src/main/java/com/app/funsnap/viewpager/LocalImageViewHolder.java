/*
 * Builds each album page as a frame: a ZoomImageView filling it and a play icon centred on top.
 * Binding loads the item's path with Glide. The icon shows only when the path contains ".mp4" or
 * ".MP4", and tapping it starts PlayPickActivity with the path in the "uri" extra.
 */
package com.app.funsnap.viewpager;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.funsnap.R;
import com.app.funsnap.activity.PlayPickActivity;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.view.ZoomImageView;
import com.bumptech.glide.Glide;

/**
 * A page of the phone album: a zoomable picture, or a video's frame with a play mark that opens the
 * player. One instance serves every page, so the click handler keeps the bound item.
 */
public class LocalImageViewHolder implements ViewPagerHolder<ShowAlbumModel> {
    private ZoomImageView mImageView;
    private ImageView mIv_play;

    @Override
    public View createView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        mImageView = new ZoomImageView(context);
        // Added first, so the play icon at child index 1 draws above the picture.
        layout.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIv_play = new ImageView(context);
        mIv_play.setImageResource(R.mipmap.ic_c_play);
        layout.addView(mIv_play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onBind(final Context context, int position, final ShowAlbumModel data) {
        Glide.with(context).load(data.getPath()).into(mImageView);
        // Only these two spellings count, anywhere in the path; any other case is treated as a
        // photo.
        if (data.getPath().contains(".mp4") || data.getPath().contains(".MP4")) {
            mIv_play.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and captures that bind's data and context, so
            // a tap opens the item bound last.
            mIv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayPickActivity.class);
                    intent.putExtra("uri", data.getPath());
                    context.startActivity(intent);
                }
            });
        } else {
            // Photos hide the icon. Any listener from an earlier video bind stays set but cannot
            // be tapped.
            mIv_play.setVisibility(View.GONE);
        }
    }
}
