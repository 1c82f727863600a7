/*
 * Holds the views of one file row in the download list, which DownLoadFileRecyclerAdapter fills: a
 * rounded thumbnail, a selection check box, the tappable download area with its round progress
 * bar, and a play icon for finished videos. Unlike NewNormalItemHolder, this holder sets no click
 * listener on its item view; the adapter attaches listeners to the check box and the download area
 * on each bind.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.funsnap.R;
import com.app.funsnap.interfacer.CustomClickListener;
import com.app.funsnap.interfacer.CustomLongClickListener;
import com.app.funsnap.view.MyRoundProgressBar;

/*
 * 普通item布局
 * */
public class NormalItemHolder extends BaseViewHolder {

    public ImageView mIv_download_item;
    public CheckBox mCheckBox;
    /**
     * Hidden by the adapter once finished reaches 100; while it is visible, tapping it starts the
     * download.
     */
    public RelativeLayout mRl_download_item;
    public MyRoundProgressBar mRoundProgressBar;
    public ImageView mIv_downloadState;
    public ImageView mIv_bofang;
    private Context context;
    private CustomClickListener listener;
    private CustomLongClickListener longClickListener;

    public NormalItemHolder(Context context, View view, CustomClickListener listener,CustomLongClickListener longClickListener) {
        super(view);
        this.context = context;
        this.listener = listener;
        this.longClickListener = longClickListener;
       mIv_download_item = view.findViewById(R.id.layout_download_item_iv);
        mCheckBox = view.findViewById(R.id.layout_download_item_checkbox);
        mRl_download_item = view.findViewById(R.id.layout_download_item_rl);
        mRoundProgressBar= view.findViewById(R.id.layout_download_item_round_progress_bar);
        mIv_bofang= view.findViewById(R.id.layout_download_item_iv_bofang);
    }
}
