/*
 * Holds a date header row of the photo list layout: a time text view and a select text view, each
 * looked up once by id so the binding code can set them directly.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.funsnap.R;

public class GroupItemTextHolder extends RecyclerView.ViewHolder {
    public TextView mTextView;
    public TextView mTvSelect;
    private Context mContext;

    public GroupItemTextHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mTextView = itemView.findViewById(R.id.layout_showphoto_groupitem_tv_time);
        mTvSelect = itemView.findViewById(R.id.layout_showphoto_groupitem_tv_select);
    }


}
