// Stand-in for the GSYVideoPlayer library: the player's callback, with the events the stand-in player reports.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url);

    void onAutoComplete(String url);
}
