/*
 * Binds ShowAlbumModel rows to a RecyclerView as date headers and rounded video tiles, using the
 * same two layouts and the same rule as the photo list: model type 0 is a tile and any other type
 * is a header. Selection lives in each model's flag, which the tile checkbox writes directly, and
 * the public mClick field decides whether checkboxes are visible. Tapping a tile opens
 * ShowVideoActivity with the model's path under the uri extra. A change to mClick shows on screen
 * only after the rows are bound again.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.app.funsnap.R;
import com.app.funsnap.activity.ShowVideoActivity;
import com.app.funsnap.bean.ShowAlbumModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class ShowVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ShowPhotoAdapter";

    public static final int NORMAL_ITEM_IMAGE = 0;
    public static final int GROUP_ITEM_TEXT = 1;
    public List<ShowAlbumModel> mDataList;
    public Context mContext;
    /**
     * Read only during bind, so after setting it the adapter must be notified for checkbox
     * visibility to change.
     */
    public boolean mClick;

    public ShowVideoAdapter(Context context, List<ShowAlbumModel> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    @Override
    public long getItemId(int position) {
        // Returns the same id of 0 for every row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == NORMAL_ITEM_IMAGE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_showphoto_normal, parent, false);
            holder = new NormalItemImageHolder(mContext, v);
        } else if (viewType == GROUP_ITEM_TEXT) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_showphotto_group, parent, false);
            holder = new GroupItemTextHolder(mContext, v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShowAlbumModel model = mDataList.get(position);
        if (holder instanceof GroupItemTextHolder) {
            GroupItemTextHolder groupItemTextHolder = (GroupItemTextHolder) holder;
            // Header rows show only the model's datetime and have no select control here.
            groupItemTextHolder.mTextView.setText(model.datetime);

        } else {
            NormalItemImageHolder normalItemImageHolder = (NormalItemImageHolder) holder;
            Glide.with(mContext)
                    .load(model.getPath())
                    .transform(new GlideRoundTransform(mContext, 20))
                    .into(normalItemImageHolder.mImageView);
            // The checkbox shows the model's stored flag. In ShowVideoAdapter, visibility is
            // decided separately by mClick. A recycled holder still has the listener of the row it
            // showed before, so that is dropped first.
            normalItemImageHolder.mCheckBox.setOnCheckedChangeListener(null);
            normalItemImageHolder.mCheckBox.setChecked(model.getFlag());

            if (mClick) {
                normalItemImageHolder.mCheckBox.setVisibility(View.VISIBLE);
            } else {
                normalItemImageHolder.mCheckBox.setVisibility(View.GONE);
            }

            // Mirrors every check change into the model's flag, so the selection survives
            // scrolling and recycling; the model is the one captured for this bind.
            normalItemImageHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        model.setFlag(true);
                    } else {
                        model.setFlag(false);
                    }
                }
            });

            normalItemImageHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowVideoActivity.class);
                    // The path string is passed as the uri extra as is, not as a Uri object.
                    intent.putExtra("uri", model.getPath());
                    mContext.startActivity(intent);
                }
            });

        }

    }

    @Override
    public int getItemCount() {

        if (mDataList == null) {
            return 0;
        }
        // Logs the size on every call, and RecyclerView calls this often.
        Log.e(TAG, "getItemCount: " + mDataList.size());
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a tile; every other type is a header.
        if (mDataList.get(position).type == 0) {
            return NORMAL_ITEM_IMAGE;
        } else {
            return GROUP_ITEM_TEXT;
        }
    }

}
