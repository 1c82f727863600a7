/*
 * A serializable value object for one device file entry, sent in intents between screens and
 * DownloadService. Besides the listing fields, it carries UI state (checked, flag, loadStatus,
 * finished). It derives the file's URL, thumbnail URL and sidecar name from directory and
 * fileName. Only some fields have setters: fileName, directory and downloadSize are fixed at
 * construction.
 */
package com.app.funsnap.bean;

import java.io.Serializable;

/**
 * One entry of the device's file list: a file row (showType 1) or a day header (showType 4).
 * The device serves the file over HTTP at ConnectIP.IP + directory + fileName, a video's thumbnail beside it.
 */
public class DownLoadModel implements Serializable {
    public static final int TYPE_OPEN = 1;//已下载到本地
    public static final int TYPE_CHECKED = 2;//已请求下载

    private int type;
    private int showType;
    private int id;
    private String directory;
    private int finished;
    private String fileName;
    /**
     * A decimal string; DownloadService parses it with Long.parseLong when the server gives no
     * content length.
     */
    private String downloadSize;
    private String downloadDay;
    private String downloadTime;
    private String downloadType;
    private String downloadForm;
    private boolean flag;
    private boolean checked;
    private boolean loadStatus;
    private String fileUrl;
    private String downLoadProgress;

    public DownLoadModel(int type, int showType, int id, String directory, int finished, String fileName, String downloadSize,
                         String downloadDay, String downloadTime, String downloadType, String downloadForm) {
        this.type = type;
        this.showType = showType;
        this.id = id;
        this.directory = directory;
        this.finished = finished;
        this.fileName = fileName;
        this.downloadSize = downloadSize;
        this.downloadDay = downloadDay;
        this.downloadTime = downloadTime;
        this.downloadType = downloadType;
        this.downloadForm = downloadForm;
    }

    /** The file on the device. */
    public String getUrl() {
        return "http://" + ConnectIP.IP + directory + fileName;
    }

    /** A picture is its own thumbnail; a video's is the JPEG the device keeps beside it as .THM. */
    public String getThumbUrl() {
        // Only an all-lowercase or all-uppercase .mp4 ending counts as video; the regex replaces
        // the last dot and word characters, e.g. ".../A.MP4" becomes ".../A.THM".
        return fileName.endsWith(".mp4") || fileName.endsWith(".MP4") ? getUrl().replaceAll("\\.\\w+$", ".THM") : getUrl();
    }

    /** The progress sidecar kept beside the partial file in DownloadService.DOWNLOAD_PATH. */
    public String getXmlFileName() {
        // The suffix is appended, not substituted, e.g. "A.MP4" gives "A.MP4.xml".
        return fileName + ".xml";
    }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getShowType() { return showType; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getDirectory() { return directory; }

    public int getFinished() { return finished; }

    public void setFinished(int finished) { this.finished = finished; }

    public String getFileName() { return fileName; }

    public String getDownloadSize() { return downloadSize; }

    public String getDownloadDay() { return downloadDay; }

    public String getDownloadTime() { return downloadTime; }

    public String getDownloadType() { return downloadType; }

    public String getDownloadForm() { return downloadForm; }

    public boolean getFlag() { return flag; }

    public void setFlag(boolean flag) { this.flag = flag; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean getLoadStatus() { return loadStatus; }

    public void setLoadStatus(boolean loadStatus) { this.loadStatus = loadStatus; }

    public String getFileUrl() { return fileUrl; }

    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }

    /**
     * This field has no getter, so it shows up only in toString.
     */
    public void setDownLoadProgress(String downLoadProgress) { this.downLoadProgress = downLoadProgress; }

    @Override
    public String toString() {
        // For logging; every field appears except downloadType and downloadForm.
        return "DownLoadModel{type=" + type + ", showType=" + showType + ", id=" + id + ", directory='" + directory
                + "', finished=" + finished + ", fileName='" + fileName + "', downloadSize='" + downloadSize
                + "', downloadDay='" + downloadDay + "', downloadTime='" + downloadTime + "', flag=" + flag
                + ", checked=" + checked + ", loadStatus=" + loadStatus + ", fileUrl='" + fileUrl
                + "', downLoadProgress='" + downLoadProgress + "'}";
    }
}
