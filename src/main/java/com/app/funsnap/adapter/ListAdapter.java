/*
 * An array adapter over the platform's one-line list item that shows each bean's geofence value in
 * place of its toString.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.funsnap.bean.StringListBean;

import java.util.List;

/**
 * One text row per geofence value.
 */
public class ListAdapter extends ArrayAdapter<StringListBean> {

    public ListAdapter(Context context, List<StringListBean> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the toString text that the base class has just set on the reused view.
        view.setText(getItem(position).getGeofenceValue());
        return view;
    }
}
