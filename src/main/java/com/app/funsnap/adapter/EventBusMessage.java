/*
 * Carries one command through EventBus: a message string such as "startDownload" or
 * "downloadNextFile" plus the DownLoadModel it concerns, which may be null. The constructor leaves
 * info and position at their defaults.
 */
package com.app.funsnap.adapter;

import com.app.funsnap.bean.DownLoadModel;

/*
 * 记录item执行的操作
 * */
public class EventBusMessage {
    public String message;
    public String info;
    public int position;
    public DownLoadModel model;

    public EventBusMessage(String message, DownLoadModel model) {
        this.message = message;
        this.model = model;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setModel(DownLoadModel model) {
        this.model = model;
    }

    public DownLoadModel getModel() {
        return model;
    }
}
