/*
 * Holds one cell of the photo list layout: the image, a selection check box and a play overlay
 * image, each looked up once by id in the constructor so the binding code can set them without
 * searching the view again.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.app.funsnap.R;

public class NormalItemImageHolder extends RecyclerView.ViewHolder {


    public ImageView mImageView;
    public CheckBox mCheckBox;
    public ImageView mImage_bofang;

    private Context mContext;

    public NormalItemImageHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mImageView = itemView.findViewById(R.id.layout_showphoto_normalitem_iv);
        mCheckBox = itemView.findViewById(R.id.layout_showphoto_normalitem_checkbox);
        mImage_bofang= itemView.findViewById(R.id.layout_showphoto_normalitem_image_bofang);
    }


}
