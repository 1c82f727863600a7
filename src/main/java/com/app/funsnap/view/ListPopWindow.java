/*
 * Wraps a PopupWindow around a given content view and forwards item clicks from a given list to
 * one PopItemClickListener, passing the clicked row view and its position.
 */
package com.app.funsnap.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

public class ListPopWindow extends PopupWindow {
    public PopItemClickListener itemClickListener;
    public ListPopWindow(View v, ListView listView, int width, int height){
        super(v, width, height);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before a listener is set are dropped, and the row id is not
                // passed on.
                if (itemClickListener != null) {
                    itemClickListener.listener(view,position);
                }

            }
        });
    }
    public void setPopItemClickListener(PopItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
    public interface PopItemClickListener {
         void listener(View view, int position);
    }
}
