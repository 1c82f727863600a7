/*
 * Holds a date header row of the download list. It extends NewNormalItemHolder, so the super
 * constructor also makes the whole row forward taps to the click listener and looks up the
 * file-row views in this layout; this class then adds the header's time and select text views.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.interfacer.CustomClickListener;
import com.app.funsnap.interfacer.CustomLongClickListener;

public class GroupItemHolder extends NewNormalItemHolder {

    public TextView mTv_group_item_time;
    public TextView mTv_select;
    public ImageView mIv_download_item;

    private Context context;
    private CustomClickListener listener;
    private CustomLongClickListener longClickListener;

    public GroupItemHolder(Context context, View view, CustomClickListener listener,CustomLongClickListener longClickListener) {
        super(context, view,listener,longClickListener);
        this.context = context;
        this.listener = listener;
        this.longClickListener = longClickListener;
       mTv_group_item_time= view.findViewById(R.id.group_item_time);
        mTv_select= view.findViewById(R.id.group_item_tv_select);
    }
}
