/*
 * An abstract RecyclerView adapter: subclasses supply the row layout for each view type and bind
 * each row, while this class inflates the layout and picks the holder class. getItemType gives
 * every row type 0 by default, so unless a subclass overrides it, all rows get
 * NewNormalItemHolder. Listeners are read when a holder is created, so they must be set before
 * rows are first laid out.
 */
package com.app.funsnap.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.funsnap.adapter.BaseViewHolder;
import com.app.funsnap.adapter.GroupItemHolder;
import com.app.funsnap.adapter.NewNormalItemHolder;
import com.app.funsnap.interfacer.CustomClickListener;
import com.app.funsnap.interfacer.CustomLongClickListener;

import java.util.List;

/**
 * Adapter over a list: view type 4 rows get a GroupItemHolder, all others a NewNormalItemHolder, both
 * handed the click listeners when they are created.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mList;
    private CustomClickListener mClickListener;
    private CustomLongClickListener mLongClickListener;

    public BaseRecycleAdapter(Context context, List<T> data) {
        mContext = context;
        mList = data;
    }

    /**
     * Receives the value that getItemType returned for the row.
     */
    protected abstract int getLayoutId(int viewType);

    /**
     * Both index arguments receive the same adapter position from this class.
     */
    protected abstract void bindData(BaseViewHolder holder, int position, int myPosition);

    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's own layout parameters
        // apply.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        // Only view type 4 gets the group holder; every other value, including the default 0, gets
        // the normal holder.
        if (viewType == 4) {
            return new GroupItemHolder(mContext, view, mClickListener, mLongClickListener);
        }
        return new NewNormalItemHolder(mContext, view, mClickListener, mLongClickListener);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(holder, position, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mList == null ? 0 : mList.size();
    }

    public void setCustomClickListener(CustomClickListener listener) {
        // Existing holders keep the listener they were created with; only holders created later
        // get the new one.
        mClickListener = listener;
    }
}
