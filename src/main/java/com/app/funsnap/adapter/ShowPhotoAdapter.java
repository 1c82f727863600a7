/*
 * Binds a mixed list of ShowAlbumModel rows to a RecyclerView. Rows whose type is 0 become rounded
 * image tiles with a checkbox and a play badge, and every other type becomes a date header with a
 * select/cancel toggle. Header toggles and tile checkbox taps are both reported through one
 * onGroupItemClick callback, and header toggle state is kept in mTagList by adapter position. The
 * public mClick flag decides whether header toggles show at all. Tapping a tile either opens the
 * full-screen viewer or, in the host activity's select-all mode, flips that row's flag and redraws
 * the list.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.funsnap.R;
import com.app.funsnap.activity.NewShowLocalOnePicActivity;
import com.app.funsnap.activity.OutLocalPhoneActivity;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.interfacer.CustomClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ShowPhotoAdapter";

    /**
     * View-type codes returned by getItemViewType; only a model type of 0 maps to the image tile.
     */
    public static final int NORMAL_ITEM_IMAGE = 0;
    public static final int GROUP_ITEM_TEXT = 1;
    public List<ShowAlbumModel> mDataList;
    public Context mContext;
    private int mHeaderCount;
    private CustomClickListener listener;
    private onGroupItemClick groupItemClick;
    /**
     * Positions of header rows whose toggle currently reads cancel; bind reads it to restore the
     * label when a holder is reused.
     */
    private ArrayList<Integer> mTagList;
    public boolean mClick;

    public ShowPhotoAdapter(Context context, List<ShowAlbumModel> list) {
        this.mContext = context;
        this.mDataList = list;
        mTagList = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so the id does not tell rows apart.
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
        // Stays null only for a view type other than the two codes, and getItemViewType returns
        // only those two.
        return holder;
    }

    public boolean isClick() {
        return mClick;
    }

    public void setClick(boolean click) {
        mClick = click;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShowAlbumModel model = mDataList.get(position);
        if (holder instanceof GroupItemTextHolder) {
            final GroupItemTextHolder groupItemTextHolder = (GroupItemTextHolder) holder;
            groupItemTextHolder.mTextView.setText(model.datetime);
            groupItemTextHolder.mTvSelect.setTag(position);

            // With selection mode off, the toggle is hidden and every remembered header selection
            // is dropped, so entering the mode again starts with every header reading select.
            if (mClick) {
                groupItemTextHolder.mTvSelect.setVisibility(View.VISIBLE);
                groupItemTextHolder.mTvSelect.setText(mContext.getString(R.string.cancel));
            } else {
                groupItemTextHolder.mTvSelect.setVisibility(View.GONE);
                mTagList.clear();
                groupItemTextHolder.mTvSelect.setText(mContext.getString(R.string.select));
            }

            groupItemTextHolder.mTvSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's current label is its state. Select adds this position to
                    // mTagList, switches to cancel and reports true; cancel removes it, switches
                    // back and reports false. The position used is the one captured at bind time.
                    if (groupItemTextHolder.mTvSelect.getText().toString().equals(mContext.getString(R.string.select))) {
                        if (!mTagList.contains(groupItemTextHolder.mTvSelect.getTag())) {
                            mTagList.add(position);
                        }
                        groupItemTextHolder.mTvSelect.setText(R.string.cancel);
                        Log.e(TAG, "onClick: groupItemClick=" + groupItemClick);
                        if (groupItemClick != null) {
                            groupItemClick.click(v, position, true);
                        }
                    } else if (groupItemTextHolder.mTvSelect.getText().toString().equals(mContext.getString(R.string.cancel))) {
                        if (mTagList.contains(groupItemTextHolder.mTvSelect.getTag())) {
                            for (int i = 0; i < mTagList.size(); i++) {
                                if (mTagList.get(i).equals(position)) {
                                    mTagList.remove(i);
                                }
                            }
                        }
                        groupItemTextHolder.mTvSelect.setText(R.string.select);
                        if (groupItemClick != null) {
                            groupItemClick.click(v, position, false);
                        }
                    }
                }
            });

            // Runs after the mClick branch and overrides its label, so a header already in
            // mTagList reads cancel even when it lands in a different holder.
            if (mTagList != null) {
                if (mTagList.contains(position)) {
                    groupItemTextHolder.mTvSelect.setText(R.string.cancel);
                } else {
                    groupItemTextHolder.mTvSelect.setText(R.string.select);
                }
            }

        } else {
            final NormalItemImageHolder normalItemImageHolder = (NormalItemImageHolder) holder;
            // Loads the file at the model's path into the tile through GlideRoundTransform with a
            // radius argument of 20.
            Glide.with(mContext)
                    .load(model.getPath())
                    .transform(new GlideRoundTransform(mContext, 20))
                    .into(normalItemImageHolder.mImageView);

            normalItemImageHolder.mCheckBox.setChecked(model.getFlag());
            // The checkbox is shown only for flagged rows; unflagged rows are unchecked and
            // hidden, so it marks the current selection rather than offering one.
            if (model.getFlag()) {
                normalItemImageHolder.mCheckBox.setVisibility(View.VISIBLE);
                normalItemImageHolder.mCheckBox.setChecked(true);
            } else {
                normalItemImageHolder.mCheckBox.setChecked(false);
                normalItemImageHolder.mCheckBox.setVisibility(View.GONE);
            }
            normalItemImageHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Reports the checkbox's new checked state for the bind-time position through
                    // the same callback the headers use.
                    groupItemClick.click(v, position, normalItemImageHolder.mCheckBox.isChecked());

                }
            });


            normalItemImageHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the context to OutLocalPhoneActivity; its mIsSelectAllFlag decides
                    // between opening the viewer and toggling selection.
                    if (!((OutLocalPhoneActivity) mContext).mIsSelectAllFlag) {
                        // count the type-4 entries before this item so the index matches the viewer's list
                        mHeaderCount = 0;
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).type == 4 && i < position) {
                                mHeaderCount++;
                            }
                        }
                        Intent intent = new Intent(mContext, NewShowLocalOnePicActivity.class);
                        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) mDataList);
                        // Example: for the list [type 4, image, image, type 4, image], tapping
                        // position 4 finds two type-4 entries before it, so the viewer gets
                        // position 2 along with the whole list as data.
                        intent.putExtra("position", position - mHeaderCount);
                        mContext.startActivity(intent);
                    } else {
                        // The flag becomes the opposite of the checkbox's current state, and
                        // notifyDataSetChanged rebinds every row so checkbox visibility follows
                        // the new flag.
                        mDataList.get(position).setFlag(!normalItemImageHolder.mCheckBox.isChecked());
                        notifyDataSetChanged();
                    }
                }
            });
            // Paths containing .mp4 or .MP4 get the play badge; other case mixes such as .Mp4 do
            // not.
            if (model.getPath().contains(".mp4") || model.getPath().contains(".MP4")) {
                normalItemImageHolder.mImage_bofang.setVisibility(View.VISIBLE);

            } else {
                normalItemImageHolder.mImage_bofang.setVisibility(View.GONE);

            }


        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 0 is drawn as a header, including the type 4 entries counted when
        // opening the viewer.
        if (mDataList.get(position).type == 0) {
            return NORMAL_ITEM_IMAGE;
        } else {
            return GROUP_ITEM_TEXT;
        }
    }

    public void setCustomClickListener(CustomClickListener listener) {
        this.listener = listener;
    }

    public void setOnGroupItemClick(onGroupItemClick groupItemClick) {
        this.groupItemClick = groupItemClick;
    }

    /**
     * Receives header toggles and tile checkbox taps; isSelect is true when a header switches to
     * cancel or a checkbox is now checked.
     */
    public interface onGroupItemClick {
        void click(View view, int position, boolean isSelect);
    }

}
