/*
 * Defines integer codes for download states and download error causes, plus a fixed log tag and a
 * timer interval. State codes run 0 to 5 and error codes 0 to 4, so the two ranges overlap and a
 * value alone does not tell which kind it is.
 */
package com.app.funsnap.bean;

public class ParamsManager {
    /**
     * 没操作的状态
     **/
    public static final int State_NORMAL = 0;
    /**
     * 正在下载的状态
     **/
    public static final int State_DOWNLOAD = 1;
    /**
     * 暂停
     **/
    public static final int State_PAUSE = 2;
    /**
     * 下载完成
     **/
    public static final int State_FINISH = 3;
    /**
     * 等待下载
     **/
    public static final int State_WAIT = 4;
    /**
     * 删除下载
     **/
    public static final int State_DELETE = 5;

    /**
     * 定时时间
     **/
    public static final long TIMEEXTRA = 0;

    /**
     * 日志的tag
     **/
    public static final String tag = "dev_down";


    /**
     * 下载常见错误信息
     * 没下载成功的状态码
     */
    public static final int ERROR_NONE = 0;
    /*sd卡空间不足*/
    public static final int ERROR_SD_NO_MEMORY = 1;
    /* 下载阻塞*/
    public static final int ERROR_BLOCK_INTERNET = 2;
    public static final int ERROR_SIZE = 3;
    /* 未知错误*/
    public static final int ERROR_UNKNOWN = 4;
}
