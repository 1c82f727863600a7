/*
 * Gathers app-wide constants and mutable static fields: type codes, storage folders under external
 * storage, connection and flight telemetry values, firmware file names and page addresses. The
 * mutable fields are plain statics that every caller shares with no locking. Only wifiIsConnected
 * and Frequency are volatile, so a write to them on one thread is seen by readers on another. The
 * path fields are computed once, when the class is first loaded, from the external storage
 * directory at that moment.
 */
package com.app.funsnap.bean;

import android.os.Environment;

public class Constant {
    public static final boolean DEBUG = false;

    /**
     * These type codes run 0 to 2, while type_image, type_gif and type_mp4 further down run 1 to
     * 3, so a value from one set cannot be read with the other.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_IMAGE = 2;

    public static final int MASTER = 1;
    public static final int FOLLOW = 2;
    public static final int FLY = 3;

    /**
     * These are final and fixed at class load, unlike photoPath and videoPath below, which start
     * with the same paths but may be reassigned.
     */
    public static final String mStorageVideoPath = Environment
            .getExternalStorageDirectory() + "/FwCamera/FwVideo";
    public static final String mStoragePhotoPath = Environment
            .getExternalStorageDirectory() + "/FwCamera/FwPhoto";
    /**
     * These start at zero and hold no real size until some code assigns them.
     */
    public static int WIDTH = 0;
    public static int HEIGHT = 0;

    public static volatile boolean wifiIsConnected = false;

    public static String Ip = "192.168.100.1";
    public static int Type = 0;
    public static boolean IsFirstSyncTime = true;
    public static String baseHttp = "http://203.0.113.10:9771/app";
    /**
     * Fields with no initializer, like this one and the others up to remoteControlStatus, start at
     * Java's default of zero.
     */
    public static int CurrentSettedHeightValue;
    public static int GeofenceValue;
    public static int main_camera;
    public static int flow_camera;
    public static int sd_status;
    public static int blesc_switch;
    public static int ultrasonic_switch;
    public static int remoteControlStatus = 1;
    public static String ssid="";
    public static int fragyuck;
    public static volatile String Frequency="50HZ";

    public static int type_image = 1;
    public static int type_gif = 2;
    public static int type_mp4 = 3;

    //连接飞控
    public static int latitudeValue = 0;
    public static int longitudeValue = 0;
    public static int fly_height = 0;
    public static int fly_speed = 0;
    public static int gps_state = 0;
    public static int gps_star_num = 0;
    public static int fly_horizontal = 0;
    public static int ultrasonicState = 0;
    public static int ultrasonicValue = 0;
    public static int magnetic_condition = 0;
    public static int level_condition = 0;
    public static int fly_version = 0;
    public static int fly_code_incomplete = 0;
    public static int high_low_gear = 0;
    public static int airplaneMode = 0;
    public static int accel_state = 0;
    public static int flow_state = 0;
    public static int gyroscope = 0;
    public static int Magnetic;
    public static int downing = 0 ;
    public static int flying;
    public static int batteryPercent  = 0;
    public static int batteryValue  = 0;
    public static int fly_status  = 0;
    public static int sensorStatus = 0;
    public static int flow_fly_state = 0 ;
    public static int fly_error_code = 0 ;
    public static int barometric_state = 0;
    public static int return_hover_status = 0;
    public static int return_status = 0;
    public static int return_point_status = 0;
    public static int followStatus;
    public static int surroundStatus;
    public static int spiralStatus;
    public static int toweringStatus;
    public static String result ;
    public static boolean flyNewVersionFlag = false;
    public static String flyNewVersion;
    public static boolean armNewVersionFlag = false;
    public static boolean socketServiceConnect = false;
    /**
     * Unlike the version fields beside it, this is final, so its value cannot change at run time.
     */
    public static final String ARM_VERSION_CODE = "arm_version_code";
    public static int growingStatus = 0;
    public static boolean isResumeFlag = false;


    //存储的地址
    public static  String photoPath = Environment
            .getExternalStorageDirectory() + "/FwCamera/FwPhoto";
    /**
     * Starts equal to mStorageVideoPath but is not final, so code may point it elsewhere while
     * mStorageVideoPath keeps the first value.
     */
    public static  String videoPath = Environment
            .getExternalStorageDirectory() + "/FwCamera/FwVideo";
    /**
     * Parent folder of the photo and video folders; armName and flyName below are bare file names
     * with no folder.
     */
    public static  String armDirPath = Environment
            .getExternalStorageDirectory() + "/FwCamera";
    public static String armName = "Firmware.img";
    public static String flyName = "FW_FC3011.bin";
    public static String armVersion = "";
    /**
     * Default frame size of 1280 by 720; both values are mutable.
     */
    public static int w = 1280;
    public static int h = 720;

    //个人中心
    public static String about_us =  "http://www.vendor.example/index.php/about-us/";
    public static String help = "http://www.vendor.example/index.php/support/";
    public static boolean flyDeviceVersionUpEqualAppointVersion=false;
    public static boolean gravityChecked=false;
    public static boolean americanHandle=true;
    /**
     * Holds a key name, not a flag value.
     */
    public static String japanKey= "isJapan";
}
