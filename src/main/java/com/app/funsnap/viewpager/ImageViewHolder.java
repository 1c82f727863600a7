package com.app.funsnap.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.view.ZoomImageView;
import com.bumptech.glide.Glide;

/**
 * A zoomable picture page for a device file (DownLoadModel: the local copy once downloaded, else the
 * device's URL) or an album entry (ShowAlbumModel: its path). One instance serves every page.
 */
public class ImageViewHolder implements ViewPagerHolder<Object> {
    private ZoomImageView mImageView;

    @Override
    public View createView(Context context) {
        // In a frame: the pager tags the page view, and Glide keeps its request in its target's tag.
        FrameLayout layout = new FrameLayout(context);
        mImageView = new ZoomImageView(context);
        layout.addView(mImageView);
        return layout;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        String url = null;
        if (data instanceof DownLoadModel) {
            DownLoadModel model = (DownLoadModel) data;
            url = model.getFileUrl() != null ? model.getFileUrl() : model.getThumbUrl();
        } else if (data instanceof ShowAlbumModel) {
            url = ((ShowAlbumModel) data).getPath();
        }
        Glide.with(context).load(url).into(mImageView);
    }
}
