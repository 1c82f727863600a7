package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import standin.Drone;
import standin.FlightLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight screen, opened by Connect once discovery found the stand-in, flying over its UDP link. */
@RunWith(RobolectricTestRunner.class)
public class MasterVideoPlayerActivityTest {
    private Drone drone;
    private FlightLink f;
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    private ActivityController<MasterVideoPlayerActivity> c;
    private MasterVideoPlayerActivity m;

    /** The stand-in with its flight state reset; the test may change it before open(). */
    private FlightLink drone() throws Exception {
        drone = Phone.droneOnWifi();
        for (Drone.Handler h : drone.handlers) {
            if (h instanceof FlightLink) {
                f = (FlightLink) h;
            }
        }
        f.motors = f.landing = f.highGear = f.ultrasonicOff = false;
        f.gps = f.remote = f.cardIn = f.codeComplete = true;
        f.height = f.dist = f.faults = f.fragyuck = f.tilt = 0;
        f.battery = 100;
        f.version = 71;
        f.geofence = 30;
        f.cardKB = 8 * 1024 * 1024;
        return f;
    }

    private void open() throws Exception {
        if (f == null) {
            drone();
        }
        Phone.grantAll();
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        Phone.waitFor(8000, () -> text(main, R.id.act_main_btn_connect).equals(main.getString(R.string.start_fly)));
        main.findViewById(R.id.act_main_btn_connect).performClick();
        c = Robolectric.buildActivity(MasterVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        m = c.get();
        long n = f.frames;
        assertTrue(Phone.waitFor(3000, () -> f.frames > n + 3));
    }

    @After
    public void close() {
        if (c != null && !m.isDestroyed()) {
            c.pause().stop().destroy();
        }
        if (mc != null) {
            mc.pause().stop().destroy();
        }
        MainActivity.stopBrocastTimer();
    }

    private static String text(Object a, int id) {
        View v = a instanceof View ? ((View) a).findViewById(id) : ((android.app.Activity) a).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int image(int id) {
        return shadowOf(((ImageView) m.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void flying() throws Exception {
        f.motors = true;
        assertTrue(Phone.waitFor(2000, () -> Constant.fly_status == 2));
    }

    @Test
    public void telemetryFromStatusFrames() throws Exception {
        drone();
        f.battery = 80;
        f.height = 123;
        f.satellites = 7;
        f.faults = 2;
        f.remote = false;
        f.cardKB = 1000;
        File file = new File(drone.card, "telemetry.bin");
        try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
            r.setLength(460 * 1024);
        }
        open();
        assertTrue(Phone.waitFor(3000, () -> text(m, R.id.act_master_tv_sdcard).endsWith("%")));
        String a = f.answer(drone, "CMD_GET_SDCARD_STATUS");
        int free = Integer.parseInt(a.substring(a.lastIndexOf(':') + 1));
        assertEquals((int) ((free - 100f) / 900 * 100) + "%", text(m, R.id.act_master_tv_sdcard));
        file.delete();
        assertEquals("80%", text(m, R.id.act_master_tv_battery));
        assertEquals("GPS-7", text(m, R.id.act_master_tv_gpsStar));
        assertEquals("12.3m", text(m, R.id.act_master_tv_height));
        assertEquals("0m/s", text(m, R.id.act_master_tv_speed));
        assertEquals("0m", text(m, R.id.act_master_tv_distance));
        assertEquals(R.mipmap.remote_control_unconnect, image(R.id.act_master_iv_remote_control));
        String sensors = m.getString(R.string.sensor_anomaly);
        assertTrue(Phone.waitFor(5000, () -> text(m, R.id.act_master_tv_showexception).startsWith(sensors)));
        assertTrue(text(m, R.id.act_master_tv_showexception).contains(m.getString(R.string.barometer)));
    }

    @Test
    public void lowBatteryNoGpsAndNoCard() throws Exception {
        drone().battery = 25;
        f.gps = false;
        f.cardIn = false;
        open();
        assertTrue(Phone.waitFor(3000, () -> text(m, R.id.act_master_tv_sdcard).equals("N/A")));
        assertEquals(Color.RED, ((TextView) m.findViewById(R.id.act_master_tv_battery)).getCurrentTextColor());
        assertEquals("N/A", text(m, R.id.act_master_tv_speed));
        assertEquals("N/A", text(m, R.id.act_master_tv_distance));
        // the low-power text comes first, in the larger font
        assertTrue(Phone.waitFor(4000, () -> text(m, R.id.act_master_tv_showexception).equals(m.getString(R.string.low_power))));
        assertEquals(16f, ((TextView) m.findViewById(R.id.act_master_tv_showexception)).getTextSize(), 0.5f);
    }

    @Test
    public void flyWithTheSticks() throws Exception {
        open();
        long n = f.frames;
        Thread.sleep(600);
        assertTrue(f.frames - n >= 10);
        flying();
        View left = m.findViewById(R.id.act_master_leftRockerCopy), right = m.findViewById(R.id.act_master_rightRockerCopy);
        touch(left, MotionEvent.ACTION_DOWN, 70, 70);
        touch(left, MotionEvent.ACTION_MOVE, 70, 20);
        assertTrue(Phone.waitFor(2000, () -> f.height > 10));
        assertEquals(0, f.speed);
        touch(left, MotionEvent.ACTION_UP, 70, 20);
        touch(right, MotionEvent.ACTION_DOWN, 70, 70);
        touch(right, MotionEvent.ACTION_MOVE, 70, 20);
        assertTrue(Phone.waitFor(2000, () -> f.speed > 0));
        touch(right, MotionEvent.ACTION_UP, 70, 20);
        assertTrue(Phone.waitFor(2000, () -> f.speed == 0));
        // Japan mode: the left stick's Y is now pitch; kept in preferences
        m.findViewById(R.id.act_master_tv_flight_setted).performClick();
        View p = popup();
        p.findViewById(R.id.layout_popwin_flight_american_handle).performClick();
        assertTrue(SharePreferenceUtils.getBoolean(m, Constant.japanKey));
        int h = f.height;
        touch(left, MotionEvent.ACTION_DOWN, 70, 70);
        touch(left, MotionEvent.ACTION_MOVE, 70, 20);
        assertTrue(Phone.waitFor(2000, () -> f.speed > 0));
        assertEquals(h, f.height);
        touch(left, MotionEvent.ACTION_UP, 70, 20);
        assertTrue(Phone.waitFor(2000, () -> f.speed == 0));
        // tilt steering: the phone rolled forward drives the held right stick
        SensorManager sm = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(orientation);
        Switch gravity = p.findViewById(R.id.layout_popwin_flight_gravitymodel_switch);
        gravity.performClick();
        assertFalse(SharePreferenceUtils.getBoolean(m, Constant.japanKey));
        touch(right, MotionEvent.ACTION_DOWN, 70, 70);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{0, 0, -30}).build());
        assertTrue(Phone.waitFor(2000, () -> f.speed > 0));
        gravity.performClick();
    }

    @Test
    public void flightSettingsPopup() throws Exception {
        drone().version = 70;
        open();
        m.findViewById(R.id.act_master_tv_flight_setted).performClick();
        View p = popup();
        Switch gear = p.findViewById(R.id.layout_popwin_flight_gear_switch);
        Switch ultra = p.findViewById(R.id.layout_popwin_flight_ultra_switch);
        Switch frag = p.findViewById(R.id.layout_popwin_flight_fragyuck_switch);
        assertTrue(ultra.isChecked());
        gear.performClick();
        ultra.performClick();
        frag.performClick();
        assertTrue(Phone.waitFor(2000, () -> f.highGear && f.ultrasonicOff && f.fragyuck == 1));
        idle(2000);
        Phone.waitFor(300, () -> false);
        assertTrue(gear.isChecked() && !ultra.isChecked() && frag.isChecked());
        // geofence: nothing chosen, then 40; 150 only for flight firmware 71
        p.findViewById(R.id.layout_popwin_flight_ll).performClick();
        View g = popup();
        assertEquals(View.GONE, g.findViewById(R.id.layout_popwin_tv_150).getVisibility());
        g.findViewById(R.id.layout_popwin_geofence_btn_sure).performClick();
        assertEquals(m.getString(R.string.unselect), ShadowToast.getTextOfLatestToast());
        g.findViewById(R.id.layout_popwin_tv_40).performClick();
        g.findViewById(R.id.layout_popwin_geofence_btn_sure).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.geofence == 40));
        assertEquals("40", text(p, R.id.layout_popwin_flight_gravitymodel_tv_geofenceValue));
        f.version = 71;
        Phone.waitFor(300, () -> false);
        p.findViewById(R.id.layout_popwin_flight_ll).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.layout_popwin_tv_150).getVisibility());
    }

    @Test
    public void startAndStopTheMotors() throws Exception {
        open();
        m.findViewById(R.id.act_master_iv_flystart).performClick();
        View p = popup();
        assertEquals(m.getString(R.string.start_ensure), text(p, R.id.act_master_popwin_tv));
        p.findViewById(R.id.act_master_popwin_btn_sure).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.motors && Constant.fly_status == 2));
        idle(2000);
        m.findViewById(R.id.act_master_iv_flystart).performClick();
        assertEquals(m.getString(R.string.stop_ensure), text(p, R.id.act_master_popwin_tv));
        p.findViewById(R.id.act_master_popwin_btn_sure).performClick();
        assertTrue(Phone.waitFor(2000, () -> !f.motors));
    }

    @Test
    public void oneKeyAndLowBatteryReturn() throws Exception {
        open();
        f.height = 30;
        f.dist = 50;
        flying();
        m.findViewById(R.id.act_master_iv_onekeyreturn).performClick();
        View p = popup();
        assertEquals(m.getString(R.string.start_onekeyreturn), text(p, R.id.act_master_popwin_onekeyreturn_tv));
        p.findViewById(R.id.act_master_popwin_onekeyreturn_btn_sure).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.returning));
        assertTrue(Phone.waitFor(3000, () -> !f.motors));
        String done = m.getString(R.string.onekeyreturncomplete);
        assertTrue(Phone.waitFor(6000, () -> text(m, R.id.act_master_tv_showexception).equals(done)));
        // flying again, the battery runs low: the return dialog counts down and then returns
        f.height = 30;
        f.dist = 50;
        flying();
        f.battery = 25;
        assertTrue(Phone.waitFor(2000, () -> ShadowDialog.getLatestDialog() != null));
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.layout_lowpower_return_yes);
        idle(1000);
        assertTrue(yes.getText().toString().matches(m.getString(R.string.yes) + "\\([1-4]s\\)"));
        assertFalse(f.returning);
        idle(4000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Phone.waitFor(2000, () -> f.returning));
    }

    @Test
    public void smartModes() throws Exception {
        open();
        flying();
        m.findViewById(R.id.act_master_tv_smart_mode).performClick();
        popup().findViewById(R.id.layout_popwin_smartmode_ll_growing).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.modes == 2 && m.findViewById(R.id.act_master_iv_function_running).isShown()));
        assertEquals(R.mipmap.bit_growing_running, image(R.id.act_master_iv_function_running));
        assertFalse(m.findViewById(R.id.act_master_tv_smart_mode).isEnabled());
        m.findViewById(R.id.act_master_tv_towering).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.modes == 1 && image(R.id.act_master_iv_function_running) == R.mipmap.bit_towering_running));
        m.findViewById(R.id.act_master_tv_surround).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.modes == 8 && image(R.id.act_master_iv_function_running) == R.mipmap.bit_surround_running));
        // below 30 %: refused with a prompt
        f.battery = 25;
        assertTrue(Phone.waitFor(2000, () -> text(m, R.id.act_master_tv_battery).equals("25%")));
        m.findViewById(R.id.act_master_tv_growing).performClick();
        assertEquals(m.getString(R.string.towering_lower_power), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.waitFor(300, () -> false);
        assertEquals(0, f.modes & 2);
    }

    @Test
    public void cameraTilt() throws Exception {
        open();
        f.tilt = 0;
        View down = m.findViewById(R.id.act_master_iv_scemeDown);
        down.performClick();
        assertTrue(Phone.waitFor(2000, () -> f.tilt == -5));
        m.findViewById(R.id.act_master_iv_scemeTop).performClick();
        assertTrue(Phone.waitFor(2000, () -> f.tilt == 0));
        down.performLongClick();
        assertTrue(Phone.waitFor(3000, () -> f.tilt < -10));
        touch(down, MotionEvent.ACTION_UP, 1, 1);
        Phone.waitFor(300, () -> false);
        int t = f.tilt;
        Phone.waitFor(500, () -> false);
        assertEquals(t, f.tilt);
    }

    @Test
    public void incompleteFlightFirmwareOpensSettings() throws Exception {
        drone().codeComplete = false;
        open();
        assertTrue(Phone.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(SettedActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent connectivity(NetworkInfo.State state) {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void wifiLostThenBack() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(connectivity(NetworkInfo.State.CONNECTED));
        open();
        m.sendBroadcast(connectivity(NetworkInfo.State.DISCONNECTED));
        idle(0);
        assertEquals(m.getString(R.string.wifi_disconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        m.findViewById(R.id.act_master_iv_back).performClick();
        assertTrue(m.isFinishing());
        c.pause().stop().destroy();
        assertEquals(m.getString(R.string.connect), text(main, R.id.act_main_btn_connect));
        Phone.waitFor(300, () -> false);
        long n = f.frames;
        Phone.waitFor(500, () -> false);
        assertEquals(n, f.frames);
    }
}
