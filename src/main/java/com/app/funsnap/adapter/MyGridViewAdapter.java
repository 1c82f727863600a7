/*
 * Fills a grid of tutorial video cells and plays the chosen video. The constructor resolves a
 * language once from the stored "language" preference, turning "auto" into zh or en from the
 * device locale. getView reuses cells through a Holder kept as the view tag, shows the thumbnail
 * for zh and a single en drawable otherwise, and on a tap starts ShowVideoActivity with an
 * android.resource URI built from getRaw, which picks the raw video for the position and language.
 */
package com.app.funsnap.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.activity.ShowVideoActivity;
import com.app.funsnap.utils.MyPreferenceManager;
import com.bumptech.glide.Glide;

import java.util.Locale;

public class MyGridViewAdapter extends BaseAdapter {



    /**
     * Parallel arrays indexed by position. name must be at least as long as videoThumbnail, because
     * getCount uses the thumbnail count.
     */
    private int[] videoThumbnail;
    private String[] name;
    private Context context;
    private String mLanguage;
    private View mView;

    public MyGridViewAdapter(Context context, int[] videoThumbnail, String[] name) {
        this.context = context;
        this.videoThumbnail = videoThumbnail;
        this.name = name;
        // The value is read only here, so a later language change shows only in a new adapter; any
        // value other than zh, including null, is treated as English by getView and getRaw.
        mLanguage = MyPreferenceManager.getString("language", "auto");
        if (mLanguage != null && mLanguage.equals("auto")) {
            if (Locale.getDefault().getLanguage().equals("zh")) {
                mLanguage = "zh";
            } else {
                mLanguage = "en";
            }
        }
    }

    @Override
    public int getCount() {
        return videoThumbnail.length;
    }

    @Override
    public Object getItem(int position) {
        return videoThumbnail[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // New cells are inflated without a parent and keep their Holder as the tag; recycled cells
        // take it back, so findViewById runs once per cell.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_gridview_item, null);
            holder = new Holder();
            holder.mImageView = convertView.findViewById(R.id.layout_gridview_img);
            holder.mTextView = convertView.findViewById(R.id.layout_gridview_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (mLanguage == null || !mLanguage.equals("zh")) {
            Glide.with(context).load(R.drawable.en).into(holder.mImageView);
        } else {
            Glide.with(context).load(videoThumbnail[position]).into(holder.mImageView);
        }

        holder.mTextView.setText(name[position]);
        // A new listener is set on every bind so the position it captures matches the cell's
        // current position.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowVideoActivity.class);
                intent.putExtra("uri", "android.resource://" + context.getPackageName() + "/" + getRaw(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Maps positions 0 to 5 to a Chinese or an English raw video; any other position returns 0.
     */
    public int getRaw(int position) {
        int raw = 0;
        switch (position) {
            case 0:
                if (mLanguage != null && mLanguage.equals("zh")) {
                    raw = R.raw.startup_shutdown;
                } else {
                    raw = R.raw.startup_shutdown_english;
                }
                break;
            case 1:
                if (mLanguage != null && mLanguage.equals("zh")) {
                    raw = R.raw.connect_wifi;
                } else {
                    raw = R.raw.connect_wifi_english;
                }
                break;
            case 2:
                if (mLanguage != null && mLanguage.equals("zh")) {
                    raw = R.raw.horizontal_alignment;
                } else {
                    raw = R.raw.horizontal_alignment_english;
                }
                break;
            case 3:
                if (mLanguage != null && mLanguage.equals("zh")) {
                    raw = R.raw.geomagnetic_calibration;
                } else {
                    raw = R.raw.geomagnetic_calibration_english;
                }
                break;
            case 4:
                if (mLanguage != null && mLanguage.equals("zh")) {
                    raw = R.raw.a_key_landing;
                } else {
                    raw = R.raw.a_key_landing_english;
                }
                break;
            case 5:
                if (mLanguage != null && mLanguage.equals("zh")) {
                    raw = R.raw.rocker_arm_around;
                } else {
                    raw = R.raw.rocker_arm_around_english;
                }
                break;
            default:
                break;
        }
        return raw;
    }

    private class Holder {

        ImageView mImageView;
        TextView mTextView;
    }
}
