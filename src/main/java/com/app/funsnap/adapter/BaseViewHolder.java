/*
 * Holds one RecyclerView row, scales its layout with AutoUtils once on creation, and caches child
 * views by id for repeat lookups.
 */
package com.app.funsnap.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private Map<Integer, View> mViewMap;

    public BaseViewHolder(View itemView) {
        super(itemView);
        AutoUtils.autoSize(itemView);
        mViewMap = new HashMap<>();
    }

    /**
     * Looks a view up once per id; a null result is stored too, so later calls search again.
     */
    public View getView(int id) {
        View childView = mViewMap.get(id);
        if (childView == null) {
            childView = itemView.findViewById(id);
            mViewMap.put(id, childView);
        }
        return childView;
    }
}
