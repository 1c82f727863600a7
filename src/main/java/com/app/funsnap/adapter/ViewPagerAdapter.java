/*
 * Supplies ViewPager pages built by a ViewPagerHolderCreator: each page gets a new holder, which
 * creates the view and binds the item at that position. Pages are not reused; instantiateItem
 * returns the view itself as the page key, and destroyItem removes it. Because getItemPosition
 * always answers POSITION_NONE, calling notifyDataSetChanged after setDatas makes the pager
 * rebuild every live page from the new list.
 */
package com.app.funsnap.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.app.funsnap.viewpager.ViewPagerHolder;
import com.app.funsnap.viewpager.ViewPagerHolderCreator;

import java.util.List;

public class ViewPagerAdapter<T> extends PagerAdapter {
    ViewPagerHolderCreator mCreator;
    public List<T> mDatas;
    public ClickListener mClickListener;

    public ViewPagerAdapter(ViewPagerHolderCreator mCreator, List<T> mDatas) {
        this.mCreator = mCreator;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only swaps the reference; the pager needs notifyDataSetChanged to rebuild its pages.
     */
    public void setDatas(List<T> models) {
        this.mDatas = models;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, null, position);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View getView(ViewGroup parent, View view, int position) {
        ViewPagerHolder holder = mCreator.createViewHolder();
        // The view parameter is overwritten here, so every call builds a new view.
        view = holder.createView(parent.getContext());

        // Stores the holder as the view's tag, which keeps it reachable from the page view.
        view.setTag(holder);
        // A null or empty list skips binding and leaves the new view unbound.
        if (holder != null && mDatas != null && mDatas.size() > 0) {
            holder.onBind(parent.getContext(), position, mDatas.get(position));
        }
        View finalView = view;
        // Clicks forward the page view and the position it was created for; nothing happens while
        // no listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null){
                    mClickListener.onClick(finalView,position);
                }
            }
        });
        return view;
    }
    public void setOnClickListener(ViewPagerAdapter.ClickListener clickListener){
       this.mClickListener=clickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so each notifyDataSetChanged destroys and re-creates all
        // live pages.
        return PagerAdapter.POSITION_NONE;

    }
    public interface ClickListener{
        public void onClick(View v,int position);
    }

}
