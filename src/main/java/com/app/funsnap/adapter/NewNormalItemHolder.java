/*
 * Holds a file cell with a check box, a state icon, a thumbnail and a play icon. The holder
 * registers itself as the click listener of the whole item view and passes each tap, with the
 * position getPosition reports at that moment, to the CustomClickListener it was given; a null
 * listener makes the tap do nothing. GroupItemHolder builds on it.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.app.funsnap.R;
import com.app.funsnap.interfacer.CustomClickListener;
import com.app.funsnap.interfacer.CustomLongClickListener;

public class NewNormalItemHolder extends BaseViewHolder implements View.OnClickListener {

    public CheckBox mCheckBox;
    public ImageView mIv_downloadState;
    public ImageView mIv_download_item;
    public ImageView mIv_bofang;

    private Context context;
    private CustomClickListener listener;
    private CustomLongClickListener longClickListener;

    public NewNormalItemHolder(Context context, View view, CustomClickListener listener, CustomLongClickListener longClickListener) {
        super(view);
        this.context = context;
        this.listener = listener;
        this.longClickListener = longClickListener;
        view.setOnClickListener(this);
        mIv_downloadState = view.findViewById(R.id.layout_download_item_iv_isDownload);
        mIv_download_item = view.findViewById(R.id.layout_download_item_iv);
        mCheckBox = view.findViewById(R.id.layout_download_item_checkbox);
        mIv_bofang= view.findViewById(R.id.layout_download_item_iv_bofang);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.setClickListener(view, getPosition());
        }
    }
}
