/*
 * Base activity that the app's screens extend: on creation it initialises MyPreferenceManager,
 * applies and saves the stored UI language, and registers itself with AppManager. Its largest
 * method decodes a fixed-layout status packet of at least 26 bytes into static fields of Constant,
 * which is shared state that any code reading Constant sees. A group of file helpers tracks
 * downloads of JPG and MP4 files: checkFile derives a model's state from the target folders and
 * from a progress side file in DownloadService.DOWNLOAD_PATH, and moveFile later moves the
 * finished file, announces it to the media scanner and removes that side file. The remaining
 * helpers show toasts, read the version name, format a file date and save bitmaps.
 */
package com.app.funsnap.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.app.funsnap.DownLoadServer.DownloadService;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.utils.AppManager;
import com.app.funsnap.utils.FileUtils;
import com.app.funsnap.utils.MyPreferenceManager;
import com.app.funsnap.utils.TcpMessageTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getName();
    private int mBatteryCeiling = 135;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so subclasses must call
        // super.onCreate before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Preferences must be initialised before the stored language is read here and saved again
        // in switchLanguage; with nothing stored, "auto" lets the device locale decide.
        MyPreferenceManager.init(this);
        String language = MyPreferenceManager.getString("language", "auto");
        switchLanguage(language);
        // 将当前Activity推入到AppManager堆栈中
        AppManager.getAppManager().addActivity(this);

    }

    //切换语言
    protected void switchLanguage(String language) {
        Resources resources = getResources();//获取res资源
        Configuration config = resources.getConfiguration();//获取设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获取屏幕参数：像素，dpi等
        // Only "en", "zh" and "auto" change the locale; any other string leaves config.locale as
        // it was, but it is still applied and saved below.
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("auto")) {
            // Any Chinese device locale, whatever its region, maps to simplified Chinese; every
            // other language falls back to English.
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().equals("zh")) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                config.locale = Locale.ENGLISH;
            }
        }
        // Only resources looked up after this call use the new locale.
        resources.updateConfiguration(config, dm);
        // The raw choice, including "auto", is stored, so the next onCreate re-evaluates it
        // against the current device locale.
        MyPreferenceManager.commitString("language", language);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 短时间显示Toast
     *
     * @param info 显示的内容
     */
    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param info 显示的内容
     */
    public void showToast(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param info 显示的内容
     */
    public void showToast(int info) {
        // The int overloads take a string resource id, not a number to display; an unknown id
        // makes Toast throw Resources.NotFoundException.
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param info 显示的内容
     */
    public void showToast(Context context, int info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取当前程序的版本名
     */
    public static String getAppVersionName(Context context) {
        // Stays empty when the package lookup throws, and an empty or null versionName also
        // returns "", so callers never get null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Decodes one status packet into Constant. map must hold at least 26 bytes: index 25 is read
     * before any field is written, so a shorter array throws ArrayIndexOutOfBoundsException with
     * Constant untouched. Single-bit flags become 0 or 1.
     */
    public void dealUdpMessageStatus(byte[] map) {

        byte status_close = 0x00;

        // The low nibble of byte 2 holds four sensor bits; the upper nibble is decoded separately
        // below.
        byte status = (byte) (map[2] & 0x0f);

        byte byte_2 = map[2];

        byte byte_21 = map[21];

        byte byte_3 = map[3];

        byte byte_4 = map[4];

        byte byte_25 = map[25];

        byte byte_20 = map[20];

        // When the nibble is zero only sensorStatus is cleared; gps_state and the other three
        // flags keep their previous values.
        if (status == status_close) {
            Constant.sensorStatus = 0x00;
        } else {
            Constant.sensorStatus = status;
            // Each flag follows its bit in this packet.
            Constant.gps_state = (status & 0x0001) == 1 ? 1 : 0;
            Constant.barometric_state = (status & 0x0002) == 2 ? 1 : 0;
            Constant.flow_state = (status & 0x0004) == 4 ? 1 : 0;
            Constant.accel_state = (status & 0x0008) == 8 ? 1 : 0;
        }

        // Example: byte 2 = 0xB5 gives status 5 (gps 1, flow 1), fragyuck 1, remote control 1,
        // ultrasonic 0 and level 1.
        int fragyuck = byte_2 & 0x0020;
        if (fragyuck == 0x0020) {
            Constant.fragyuck = 1;
        } else if (fragyuck == 0) {
            Constant.fragyuck = 0;
        }

        int remote_control = byte_2 & 0x0010;
        if (remote_control == 0x0010) {
            Constant.remoteControlStatus = 1;
        } else if (remote_control == 0) {
            Constant.remoteControlStatus = 0;
        }

        int ultrasonic = byte_2 & 0x0040;
        if (ultrasonic == 0x0040) {
            Constant.ultrasonicState = 1;
        } else if (ultrasonic == 0) {
            Constant.ultrasonicState = 0;
        }


        int level_condition = byte_2 & 0x0080;
        if (level_condition == 0x0080) {
            Constant.level_condition = 1;
        } else if (level_condition == 0) {
            Constant.level_condition = 0;
        }

        // Byte 21 bits 0 to 2 carry the magnetic condition and two switch states.
        int magnetic_condition = byte_21 & 0x0001;
        if (magnetic_condition == 0x0001) {
            Constant.magnetic_condition = 1;
        } else if (magnetic_condition == 0) {
            Constant.magnetic_condition = 0;
        }

        int ultrasonic_switch = byte_21 & 0x0002;
        if (ultrasonic_switch == 0x0002) {
            Constant.ultrasonic_switch = 1;
        } else if (ultrasonic_switch == 0) {
            Constant.ultrasonic_switch = 0;
        }

        int blesc_switch = byte_21 & 0x0004;
        if (blesc_switch == 0x0004) {
            Constant.blesc_switch = 1;
        } else {
            Constant.blesc_switch = 0;
        }

        // 电量
        Constant.batteryValue = byte_3 & 0x0ff;

        // batteryValue is the unsigned byte (raw 0x82 gives 130) and is then capped by
        // dealBatteryValue, so the percent never exceeds an earlier reading.
        Constant.batteryPercent = dealBatteryValue(Constant.batteryValue);


        int return_status = byte_4 & 0x0001;
        if (return_status == 1) {
            Constant.return_status = 1;
        } else if (return_status == 0) {
            Constant.return_status = 0;
        }

        int return_point_status = byte_4 & 0x0002;
        if (return_point_status == 0x000002) {
            Constant.return_point_status = 1;
        } else if (return_point_status == 0) {
            Constant.return_point_status = 0;
        }


        int return_hover_status = byte_4 & 0x0004;
        if (return_hover_status == 0x000004) {
            Constant.return_hover_status = 1;
        } else if (return_hover_status == 0) {
            Constant.return_hover_status = 0;
        }


        // Bits 3 and 4 form a two-bit field: 00 gives 0, 01 gives 1, and 10 or 11 both give 2.
        int fly_status = byte_4 & 0x0018;
        if (fly_status == 0) {
            Constant.fly_status = 0;
        } else if (fly_status == 0x000008) {
            Constant.fly_status = 1;
        } else if (fly_status == 0x000010 || fly_status == 0x000018) {
            Constant.fly_status = 2;
        }


        int high_low_gear = byte_4 & 0x0020;
        if (high_low_gear == 0x0020) {
            Constant.high_low_gear = 1;
        } else if (high_low_gear == 0) {
            Constant.high_low_gear = 0;
        }


        int flying = byte_4 & 0x0040;
        if (flying == 0x0040) {
            Constant.flying = 1;
        } else if (flying == 0) {
            Constant.flying = 0;
        }


        int downing = byte_4 & 0x0080;
        if (downing == 0x0080) {
            Constant.downing = 1;
        } else if (downing == 0) {
            Constant.downing = 0;
        }

        // 水平姿态角 翻转用 0-360
        Constant.fly_horizontal = map[6] & 0xff;

        //飞行速度
        Constant.fly_speed = map[7];

        // 超声波测的高度
        Constant.ultrasonicValue = map[8];

        // 磁力计
        Constant.Magnetic = map[9];

        // 陀螺仪 10
        Constant.gyroscope = map[10];

        // Bytes 7 to 11 and 13 are stored as signed bytes, so values from 0x80 up read as
        // negative, while bytes 6 and 12 are masked to 0 to 255.
        Constant.fly_error_code = map[11];

        // 版本号
        Constant.fly_version = map[12] & 0xff;

        // gps 卫星数量
        Constant.gps_star_num = map[13];


        //fly_height
        if (Constant.fly_version > 0x24) {

            // Newer versions send height as a little-endian 16-bit value, byte 5 low and byte 23
            // high: 0x2C and 0x01 give 300.
            Constant.fly_height = map[5] & 0xff | (map[23] & 0xff) << 8;


        } else if (Constant.fly_version == 0x24) {
            // Version 0x24 uses byte 5 alone, read as a signed byte.
            Constant.fly_height = map[5];

        } else if (Constant.fly_version <= 0x023) {
            // fly_version is masked to 0 to 255, so exactly one of the three branches runs;
            // versions up to 0x23 have their signed byte scaled by ten, so 12 becomes 120.
            Constant.fly_height = map[5];

            Constant.fly_height *= 10;
        }

        // flow_fly_state mirrors bit 1 of the error code read above.
        if ((Constant.fly_error_code & 0x0002) == 2) {
            Constant.flow_fly_state = 1;
        } else if ((Constant.fly_error_code & 0x0002) == 0) {
            Constant.flow_fly_state = 0;
        }

        // Byte 25 bits 0 to 2 report SD card, main camera and flow camera presence.
        int sd_station = byte_25 & 0x0001;
        if (sd_station == 1) {
            Constant.sd_status = 1;
        } else if (sd_station == 0) {
            Constant.sd_status = 0;
        }

        int main_camera = byte_25 & 0x0002;
        if (main_camera == 2) {
            Constant.main_camera = 1;
        } else if (main_camera == 0) {
            Constant.main_camera = 0;
        }

        int flow_camera = byte_25 & 0x0004;
        if (flow_camera == 4) {
            Constant.flow_camera = 1;
        } else if (flow_camera == 0) {
            Constant.flow_camera = 0;
        }

        // Bytes 14 to 15 and 16 to 17 are each combined into a signed 16-bit value; the byte order
        // is whatever TcpMessageTool.byte2Short uses.
        byte[] b = {map[14], map[15]};
        byte[] lat = {map[16], map[17]};


        short l = TcpMessageTool.byte2Short(b);
        short lat_temp = TcpMessageTool.byte2Short(lat);


        Constant.longitudeValue = l;

        Constant.latitudeValue = lat_temp;


        // The geofence byte is read unsigned (0 to 255), the set height signed.
        Constant.GeofenceValue = map[18] & 0x0ff;

        Constant.CurrentSettedHeightValue = map[19];

        // Byte 20 keeps all its bits in airplaneMode; only bits 0 to 4 are split out into the five
        // mode flags.
        Constant.airplaneMode = map[20];
        if ((Constant.airplaneMode & 0x0001) == 0x0001) {
            Constant.toweringStatus = 1;
        } else if ((Constant.airplaneMode & 0x0001) == 0) {
            Constant.toweringStatus = 0;
        }
        if ((Constant.airplaneMode & 0x0002) == 0x0002) {
            Constant.growingStatus = 1;
        } else if ((0x0002 & Constant.airplaneMode) == 0) {
            Constant.growingStatus = 0;
        }
        if ((Constant.airplaneMode & 0x0004) == 0x0004) {
            Constant.spiralStatus = 1;
        } else if ((Constant.airplaneMode & 0x0004) == 0) {
            Constant.spiralStatus = 0;
        }
        if ((Constant.airplaneMode & 0x0008) == 0x0008) {
            Constant.surroundStatus = 1;
        } else if ((Constant.airplaneMode & 0x0008) == 0) {
            Constant.surroundStatus = 0;
        }
        if ((Constant.airplaneMode & 0x0010) == 0x0010) {
            Constant.followStatus = 1;
        } else if ((Constant.airplaneMode & 0x0010) == 0) {
            Constant.followStatus = 0;
        }

    }

    /**
     * 根据File的实体，判断下载文件的状态
     */
    public void checkFile(DownLoadModel downLoadFiles) {

        // Sets the model's state from the file system: complete in the photo or video folder,
        // partial in the download folder, or untouched when neither applies.
        String uri = "";
        boolean isDownLoadFinished = false;
        // Suffix checks are case-sensitive for these two spellings only, so ".Jpg" or any other
        // extension skips the finished check and leaves uri empty.
        if (downLoadFiles.getFileName().endsWith(".JPG") || downLoadFiles.getFileName().endsWith(".jpg")) {
            isDownLoadFinished = findFiles(Constant.mStoragePhotoPath, downLoadFiles.getFileName());
            uri = "file://" + Constant.mStoragePhotoPath + "/" + downLoadFiles.getFileName();
        } else if (downLoadFiles.getFileName().endsWith(".MP4") || downLoadFiles.getFileName().endsWith(".mp4")) {
            isDownLoadFinished = findFiles(Constant.mStorageVideoPath, downLoadFiles.getFileName());
            uri = "file://" + Constant.mStorageVideoPath + "/" + downLoadFiles.getFileName();
        }

        // A file already in its target folder counts as fully downloaded and is marked for
        // opening.
        if (isDownLoadFinished) {
            downLoadFiles.setFileUrl(uri);
            downLoadFiles.setFinished(100);
            downLoadFiles.setType(DownLoadModel.TYPE_OPEN);
        } else {
            // Progress is only computed when both the side file and the partial data file exist in
            // the download folder.
            if (findFiles(DownloadService.DOWNLOAD_PATH, downLoadFiles.getXmlFileName())) {
                if (findFiles(DownloadService.DOWNLOAD_PATH, downLoadFiles.getFileName())) {
                    try {
                        FileReader fr = new FileReader(DownloadService.DOWNLOAD_PATH + "/" + downLoadFiles.getXmlFileName());
                        BufferedReader br = new BufferedReader(fr);
                        // Only the first line is read; it holds "part:bytes" pairs joined by '&'.
                        String content = br.readLine();
                        br.close();
                        fr.close();
                        if (content != null) {
                            downLoadFiles.setDownLoadProgress(content);
                            // 0:700000&1:700000&2:695175&3:270776
                            String[] string = content.split("&");
                            // Summing the pairs in the sample above gives 700000 + 700000 + 695175
                            // + 270776 = 2365951 bytes.
                            int value = 0;

                            //算出文件当前的下载进度
                            for (String aString : string) {
                                String[] temp = aString.split(":");
                                int i = Integer.parseInt(temp[1]);
                                value = value + i;
                            }

                            // The long multiply keeps value * 100 from overflowing int for files
                            // past about 21 MB; with a size of 3000000 the sample gives 236595100
                            // / 3000000 = 78 percent, truncated.
                            downLoadFiles.setFinished((int) (value * 100L / Integer.parseInt(downLoadFiles.getDownloadSize())));
                        }
                    } catch (Exception e) {
                        // A pair without ':' or a number, an unparsable size or a zero size lands
                        // here, leaving finished as it was, though the raw progress string was
                        // already stored.
                        e.printStackTrace();
                    }

                }
            }

        }
    }

    /**
     * @param path 文件目录
     * @param name 文件名
     * @return 文件是否存在
     */
    public boolean findFiles(String path, String name) {
        // Returns true only when a regular file directly inside path has exactly this name
        // (case-sensitive); a missing path or a plain file yields false.
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String fileName[] = file.list();
                for (int i = 0; i < fileName.length; i++) {

                    File files = new File(path, fileName[i]);

                    if (!files.exists() || files.isDirectory()) {
                        if (files.isDirectory()) { //检查此路径名的文件是否是一个目录(文件夹)
                            findFiles(path + "/" + fileName[i], name);
                        }
                    } else {
                        if (files.getName().equals(name)) {
                            //文件已经存在
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param path     文件目录
     * @param fileName 文件名
     */
    public void deleteFile(String path, String fileName) {

        // A missing file is ignored and the result of delete is not checked, so failures are
        // silent.
        File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Keeps the battery reading from ever rising. Each value is capped at the last stored one,
     * which starts at 135, so readings 130, 132, 128 report as 130, 130, 128. The cap
     * lives in this activity instance only and restarts at 135 for each new one.
     */
    private int dealBatteryValue(int value) {

        if (value > mBatteryCeiling) {
            value = mBatteryCeiling;
        }
        mBatteryCeiling = value;

        return mBatteryCeiling;
    }

    /**
     * 将下载完成的文件移动到对应的文件夹内
     */
    public void moveFile(DownLoadModel downLoadFiles) {
        try {
            // The source must already sit in the download folder; otherwise nothing is moved and
            // the side file is left in place.
            File file = new File(DownloadService.DOWNLOAD_PATH, downLoadFiles.getFileName());
            if (!file.exists()) {
                Log.d(TAG, "Error," + downLoadFiles.getFileName() + " does not exist!");
                return;
            }

            if (downLoadFiles.getFileName().endsWith(".JPG") || downLoadFiles.getFileName().endsWith(".jpg")) {
                File photoFile = new File(Constant.mStoragePhotoPath, file.getName());

                // 将图片移动到对应的文件夹内
                boolean isMoved = file.renameTo(photoFile);
                // renameTo reports failure by returning false rather than throwing, so a failed
                // move is only logged.
                if (isMoved) {
                    Log.d(TAG, "Photo File is moved successful!");

                    Uri uri = Uri.fromFile(photoFile);
                    // The scan broadcast makes the gallery pick up the moved photo.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));


                } else {
                    Log.d(TAG, "Photo File is failed to move!");
                }
            } else if (downLoadFiles.getFileName().endsWith(".MP4") || downLoadFiles.getFileName().endsWith(".mp4")) {
                File videoFile = new File(Constant.mStorageVideoPath, file.getName());

                boolean isMoved = file.renameTo(videoFile);

                // 将视屏移动到对应的文件夹内
                if (isMoved) {
                    downLoadFiles.getDownloadTime();
                    // Videos are also inserted into MediaStore with the current time before the
                    // scan broadcast.
                    updateVideo(videoFile, System.currentTimeMillis());
                    Uri uri = Uri.fromFile(videoFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } else {
                    Log.d(TAG, "Video File is failed to move!");
                }
            }
            // Runs whenever the source existed, whether or not the move succeeded or the extension
            // matched.
            deleteFile(DownloadService.DOWNLOAD_PATH, downLoadFiles.getXmlFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the row through FileUtils.getVideoContentValues, passing val through, and inserts it
     * into the external video table.
     */
    public void updateVideo(File file, Long val) {
        ContentResolver resolver = getContentResolver();
        // 将视频信息写入媒体库
        ContentValues values = FileUtils.getVideoContentValues(this, file, val);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public String getDayTime(String path) {
        File f = new File(path);
        long date = f.lastModified();
        // The pattern uses the default locale and time zone; a missing file has lastModified 0, so
        // it formats the epoch date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 将Bitmap以JPEG格式保存到给出的路径
     */
    public void saveBitmap(Bitmap bitmap, String s) {
        Log.e(TAG, "保存图片");
        File f = new File(s);

        Log.e(TAG, "saveBitmap: dir.getAbsolutePath=" + f.getAbsolutePath());

        if (!f.exists()) {
            //目录不存在，创建目录
            Log.e(TAG, "saveBitmap: ");
            f.mkdir();
        }


        File file = new File(s);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out;
        try {
            // s is the full target file path; any existing file there is deleted first, so the
            // JPEG replaces it entirely.
            out = new FileOutputStream(file);
            // JPEG quality is 90 on a 0 to 100 scale; write failures are only printed, with no
            // result returned to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
