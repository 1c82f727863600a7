/*
 * Drives MasterVideoPlayerActivity end to end under Robolectric. Each test resets the drone's
 * FlightLink and Camera handlers through drone(), may change them, and then calls open(). open()
 * starts MainActivity, waits for discovery, taps Connect and builds the flight screen from the
 * intent that Connect started. Tests then act on views or change the handlers' fields. They poll
 * through until() and Phone.waitFor for the screen's labels or the handlers' fields to follow,
 * because status frames and commands cross a UDP link on other threads. The tests share state
 * through the fields f, cam, mc, c and m, and through static app state such as Constant.fly_status
 * and Constant.batteryPercent.
 */
package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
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
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Camera;
import standin.Drone;
import standin.FlightLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight screen, opened by Connect once discovery found the stand-in, flying over its UDP link. */
@RunWith(RobolectricTestRunner.class)
public class MasterVideoPlayerActivityTest {
    /**
     * drone() sets all three: the drone from Phone.droneOnWifi(), and, among its handlers, the
     * flight link f and the camera cam.
     */
    private Drone drone;
    private FlightLink f;
    private Camera cam;
    /**
     * Controllers for the main screen and the flight screen; m is the flight screen that c holds,
     * and close() tears down whichever controllers were built.
     */
    private ActivityController<MainActivity> mc;
    private ActivityController<MasterVideoPlayerActivity> c;
    private MasterVideoPlayerActivity m;

    /** The stand-in with its flight state reset; a test may change it before open(). */
    private FlightLink drone() throws Exception {
        // Each call fetches the drone and picks its handlers again, so a test that calls drone()
        // itself gets the same reset that open() would apply.
        drone = Phone.droneOnWifi();
        // Handlers are matched by type; if more than one FlightLink or Camera were listed, the
        // last one would be kept.
        for (Drone.Handler h : drone.handlers) {
            if (h instanceof FlightLink) {
                f = (FlightLink) h;
            } else if (h instanceof Camera) {
                cam = (Camera) h;
            }
        }
        // Baseline status: motors off, GPS and remote present, no faults, full battery, flight
        // firmware 71 (the one the settings test shows offering 150) and geofence 30. Returning f
        // lets a test write drone().battery = 80 and set more fields before open().
        f.motors = f.landing = f.highGear = f.ultrasonicOff = false;
        f.gps = f.remote = cam.sdPresent = f.codeComplete = true;
        f.height = f.dist = f.faults = f.fragyuck = f.tilt = 0;
        f.battery = 100;
        f.version = 71;
        f.geofence = 30;
        // 8L << 30 is 8 × 2^30 = 8589934592, the card's total size.
        cam.sdTotal = 8L << 30;
        return f;
    }

    /**
     * The drone is reset only when the test has not already done so, so a test that called drone()
     * first keeps its changes. Connect is tapped once its label reads start_fly, within 8 s. The
     * flight screen is then built from the intent MainActivity started, so it receives whatever
     * extras Connect put there.
     */
    private void open() throws Exception {
        if (f == null) {
            drone();
        }
        Phone.grantAll();
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        Phone.waitFor(8000, () -> text(main.findViewById(R.id.act_main_btn_connect)).equals(main.getString(R.string.start_fly)));
        main.findViewById(R.id.act_main_btn_connect).performClick();
        c = Robolectric.buildActivity(MasterVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        m = c.get();
        long n = f.frames;
        // Four or more new frames within 3 s show that the flight screen is already sending on the
        // link before the test acts.
        until(3000, () -> f.frames > n + 3);
    }

    @After
    public void close() {
        // the main screen first: a flight screen closing before it restarts its discovery, which reconnects after the test
        if (mc != null) {
            mc.pause().stop().destroy();
        }
        // wifiLostThenBack destroys the flight screen itself, so it is torn down here only while
        // still alive.
        if (c != null && !m.isDestroyed()) {
            c.pause().stop().destroy();
        }
        // The broadcast timer is static on MainActivity, so it is stopped explicitly rather than
        // through a controller.
        MainActivity.stopBroadcastTimer();
    }

    /**
     * Fails the test when Phone.waitFor returns false, that is, when the condition still does not
     * hold after ms milliseconds.
     */
    private static void until(long ms, Callable<Boolean> condition) throws Exception {
        assertTrue(Phone.waitFor(ms, condition));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String text(int id) {
        return text(m.findViewById(id));
    }

    private void click(int id) {
        m.findViewById(id).performClick();
    }

    private static View popup() {
        return Phone.popup().getContentView();
    }

    /**
     * Advances Robolectric's main looper by ms and runs the delayed posts that fall due, such as
     * the low-battery countdown.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every event is at x 70, the middle of the 140 px rocker, with down and event times of 0;
     * only y and the action vary.
     */
    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 70, y, 0));
    }

    /** Pushes a stick (a 140 px rocker) up from its centre and holds it. */
    private static void push(View v) {
        // Down at y 70, the centre, then a move to y 20, 50 px up. No ACTION_UP is sent, so the
        // stick stays held until the test releases it.
        touch(v, MotionEvent.ACTION_DOWN, 70);
        touch(v, MotionEvent.ACTION_MOVE, 20);
    }

    /**
     * The resource id that the ImageView's current drawable was created from, for comparing
     * against R.mipmap ids.
     */
    private int image(int id) {
        return shadowOf(((ImageView) m.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Marks the motors as running in the drone's status, then waits for the screen to set
     * Constant.fly_status to 2, the state the stick, mode and return tests need.
     */
    private void flying() throws Exception {
        f.motors = true;
        until(2000, () -> Constant.fly_status == 2);
    }

    @Test
    public void telemetryFromStatusFrames() throws Exception {
        // Expected readings: height 123 shows as 12.3m, 7 satellites as GPS-7, faults 2 names the
        // barometer, and remote false shows the unconnected remote icon.
        drone().battery = 80;
        f.height = 123;
        f.satellites = 7;
        f.faults = 2;
        f.remote = false;
        // 1000L << 20 sets the card total to 1000 × 2^20; the 460 KiB file written next lowers the
        // free space below the total.
        cam.sdTotal = 1000L << 20;
        File file = new File(drone.card, "telemetry.bin");
        try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
            r.setLength(460 * 1024);
        }
        open();
        until(3000, () -> text(R.id.act_master_tv_sdcard).endsWith("%"));
        // Asks the camera directly for the card status the screen reads, so the expected
        // percentage rests on the free figure actually reported. The file is removed right after.
        String a = cam.answer(drone, "CMD_GET_SDCARD_STATUS");
        file.delete();
        int free = Integer.parseInt(a.substring(a.lastIndexOf(':') + 1));
        // Mirrors the screen's arithmetic: a free figure of 550 gives (550 - 100) / 900 × 100 =
        // 50, shown as "50%". The int cast truncates, so 49.9 shows as 49%.
        assertEquals((int) ((free - 100f) / 900 * 100) + "%", text(R.id.act_master_tv_sdcard));
        assertEquals("80%", text(R.id.act_master_tv_battery));
        assertEquals("GPS-7", text(R.id.act_master_tv_gpsStar));
        assertEquals("12.3m", text(R.id.act_master_tv_height));
        assertEquals("0m/s", text(R.id.act_master_tv_speed));
        assertEquals("0m", text(R.id.act_master_tv_distance));
        assertEquals(R.mipmap.remote_control_unconnect, image(R.id.act_master_iv_remote_control));
        String sensors = m.getString(R.string.sensor_anomaly);
        // Polled because the banner appears only after some status frames; it lists each faulty
        // sensor after the sensor_anomaly prefix.
        until(5000, () -> text(R.id.act_master_tv_showexception).startsWith(sensors));
        assertTrue(text(R.id.act_master_tv_showexception).contains(m.getString(R.string.barometer)));
        // the barometer comes back and the GPS drops out: the banner names the GPS alone
        f.faults = 1;
        // faults 1 names only the GPS, as "(GPS )" after the prefix; the banner may take up to 8 s
        // to change.
        until(8000, () -> text(R.id.act_master_tv_showexception).equals(sensors + "(GPS )"));
    }

    @Test
    public void lowBatteryNoGpsAndNoCard() throws Exception {
        // Battery 25 is low. With the GPS and the card both absent, the speed, distance and card
        // labels read N/A.
        drone().battery = 25;
        f.gps = cam.sdPresent = false;
        open();
        until(3000, () -> text(R.id.act_master_tv_sdcard).equals("N/A"));
        assertEquals(Color.RED, ((TextView) m.findViewById(R.id.act_master_tv_battery)).getCurrentTextColor());
        assertEquals("N/A", text(R.id.act_master_tv_speed));
        assertEquals("N/A", text(R.id.act_master_tv_distance));
        // the low-power text comes first, in the larger font
        until(4000, () -> text(R.id.act_master_tv_showexception).equals(m.getString(R.string.low_power)));
        // getTextSize is in pixels; the check allows 0.5 px either way.
        assertEquals(16f, ((TextView) m.findViewById(R.id.act_master_tv_showexception)).getTextSize(), 0.5f);
    }

    @Test
    public void flyWithTheSticks() throws Exception {
        // At least 10 frames in 600 ms shows that the screen sends control frames steadily before
        // any stick moves.
        open();
        long n = f.frames;
        Thread.sleep(600);
        assertTrue(f.frames - n >= 10);
        flying();
        View left = m.findViewById(R.id.act_master_leftRockerCopy), right = m.findViewById(R.id.act_master_rightRockerCopy);
        push(left);
        // In the default mode the left stick's Y is throttle, so height climbs past 10 while speed
        // stays 0.
        until(2000, () -> f.height > 10);
        assertEquals(0, f.speed);
        touch(left, MotionEvent.ACTION_UP, 20);
        push(right);
        // The right stick pushed up gives forward speed. ACTION_UP recentres it and speed falls
        // back to 0.
        until(2000, () -> f.speed > 0);
        touch(right, MotionEvent.ACTION_UP, 20);
        until(2000, () -> f.speed == 0);
        // Japan mode, kept in preferences: the left stick's Y is pitch
        click(R.id.act_master_tv_flight_setted);
        View p = popup();
        // p stays the same popup view and is used again below for the tilt switch.
        p.findViewById(R.id.layout_popwin_flight_american_handle).performClick();
        assertTrue(SharePreferenceUtils.getBoolean(m, Constant.japanKey));
        int h = f.height;
        push(left);
        until(2000, () -> f.speed > 0);
        // In Japan mode the same push changes speed and leaves height where it was.
        assertEquals(h, f.height);
        touch(left, MotionEvent.ACTION_UP, 20);
        until(2000, () -> f.speed == 0);
        // tilt steering: the phone rolled forward drives the held right stick
        SensorManager sm = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before the tilt switch is turned on, so the screen has a
        // sensor to register its listener on.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(orientation);
        p.findViewById(R.id.layout_popwin_flight_gravitymodel_switch).performClick();
        // Turning tilt mode on leaves the japanKey preference false.
        assertFalse(SharePreferenceUtils.getBoolean(m, Constant.japanKey));
        // The right stick is held at its centre with no move, so only the orientation event can
        // produce speed.
        touch(right, MotionEvent.ACTION_DOWN, 70);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{0, 0, -30}).build());
        until(2000, () -> f.speed > 0);
    }

    @Test
    public void flightSettingsPopup() throws Exception {
        // Firmware 70: the geofence popup must hide the 150 choice.
        drone().version = 70;
        open();
        click(R.id.act_master_tv_flight_setted);
        View p = popup();
        Switch gear = p.findViewById(R.id.layout_popwin_flight_gear_switch);
        Switch ultra = p.findViewById(R.id.layout_popwin_flight_ultra_switch);
        Switch frag = p.findViewById(R.id.layout_popwin_flight_fragyuck_switch);
        // Ultrasonic starts checked because the drone reports ultrasonicOff false.
        assertTrue(ultra.isChecked());
        gear.performClick();
        ultra.performClick();
        frag.performClick();
        // Each switch sends its command: high gear on, ultrasonic off, fragyuck 1.
        until(2000, () -> f.highGear && f.ultrasonicOff && f.fragyuck == 1);
        // Two seconds on the main looper plus 300 ms of waiting let later status frames come in;
        // the switches must keep the states they were clicked to.
        idle(2000);
        Phone.waitFor(300, () -> false);
        assertTrue(gear.isChecked() && !ultra.isChecked() && frag.isChecked());
        // geofence: nothing chosen, then 40; 150 only for flight firmware 71
        p.findViewById(R.id.layout_popwin_flight_ll).performClick();
        View g = popup();
        assertEquals(View.GONE, g.findViewById(R.id.layout_popwin_tv_150).getVisibility());
        // Confirming with no distance chosen only shows the unselect toast.
        g.findViewById(R.id.layout_popwin_geofence_btn_sure).performClick();
        assertEquals(m.getString(R.string.unselect), ShadowToast.getTextOfLatestToast());
        g.findViewById(R.id.layout_popwin_tv_40).performClick();
        g.findViewById(R.id.layout_popwin_geofence_btn_sure).performClick();
        until(2000, () -> f.geofence == 40);
        assertEquals("40", text(p.findViewById(R.id.layout_popwin_flight_gravitymodel_tv_geofenceValue)));
        // Once the drone reports firmware 71, reopening the geofence popup g shows the 150 choice.
        f.version = 71;
        Phone.waitFor(300, () -> false);
        p.findViewById(R.id.layout_popwin_flight_ll).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.layout_popwin_tv_150).getVisibility());
    }

    @Test
    public void startAndStopTheMotors() throws Exception {
        open();
        click(R.id.act_master_iv_flystart);
        View p = popup();
        // One popup serves both start and stop; its prompt reads start_ensure while the motors are
        // off.
        assertEquals(m.getString(R.string.start_ensure), text(p.findViewById(R.id.act_master_popwin_tv)));
        p.findViewById(R.id.act_master_popwin_btn_sure).performClick();
        until(2000, () -> f.motors && Constant.fly_status == 2);
        idle(2000);
        click(R.id.act_master_iv_flystart);
        // With the motors running, the same popup asks stop_ensure, and confirming turns the
        // motors off.
        assertEquals(m.getString(R.string.stop_ensure), text(p.findViewById(R.id.act_master_popwin_tv)));
        p.findViewById(R.id.act_master_popwin_btn_sure).performClick();
        until(2000, () -> !f.motors);
    }

    @Test
    public void oneKeyAndLowBatteryReturn() throws Exception {
        open();
        // Height 30 and distance 50 give the return a distance to cover. It ends with the motors
        // off and the onekeyreturncomplete banner.
        f.height = 30;
        f.dist = 50;
        flying();
        click(R.id.act_master_iv_onekeyreturn);
        View p = popup();
        assertEquals(m.getString(R.string.start_onekeyreturn), text(p.findViewById(R.id.act_master_popwin_onekeyreturn_tv)));
        p.findViewById(R.id.act_master_popwin_onekeyreturn_btn_sure).performClick();
        until(2000, () -> f.returning);
        until(3000, () -> !f.motors);
        until(6000, () -> text(R.id.act_master_tv_showexception).equals(m.getString(R.string.onekeyreturncomplete)));
        // flying again, the battery runs low: the return dialog counts down, then returns
        f.height = 30;
        f.dist = 50;
        flying();
        f.battery = 25;
        // The low-battery dialog appears within 2 s of battery 25 while flying.
        until(2000, () -> ShadowDialog.getLatestDialog() != null);
        idle(1000);
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.layout_lowpower_return_yes);
        // After 1 s the yes label counts down as yes(Ns), with N between 1 and 4, and no return
        // has started yet.
        assertTrue(text(yes).matches(m.getString(R.string.yes) + "\\([1-4]s\\)"));
        assertFalse(f.returning);
        // Four more seconds end the countdown: the dialog closes and the return starts without a
        // tap.
        idle(4000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        until(2000, () -> f.returning);
    }

    @Test
    public void smartModes() throws Exception {
        open();
        flying();
        click(R.id.act_master_tv_smart_mode);
        popup().findViewById(R.id.layout_popwin_smartmode_ll_growing).performClick();
        // Growing sets modes to 2 and shows its running icon, and the smart-mode button stays
        // disabled while it runs.
        until(2000, () -> f.modes == 2 && m.findViewById(R.id.act_master_iv_function_running).isShown());
        assertEquals(R.mipmap.bit_growing_running, image(R.id.act_master_iv_function_running));
        assertFalse(m.findViewById(R.id.act_master_tv_smart_mode).isEnabled());
        click(R.id.act_master_tv_towering);
        // Towering and then surround replace it, with modes reading 1 and then 8, each with its
        // own running icon.
        until(2000, () -> f.modes == 1 && image(R.id.act_master_iv_function_running) == R.mipmap.bit_towering_running);
        click(R.id.act_master_tv_surround);
        until(2000, () -> f.modes == 8 && image(R.id.act_master_iv_function_running) == R.mipmap.bit_surround_running);
        // below 30 %: refused with a prompt
        f.battery = 25;
        // Waits for Constant.batteryPercent to follow the status frames, so the refusal comes from
        // the battery rule.
        until(2000, () -> Constant.batteryPercent < 30);
        click(R.id.act_master_tv_growing);
        assertEquals(m.getString(R.string.towering_lower_power), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.waitFor(300, () -> false);
        // 300 ms later the growing bit, 2, is still clear: the refused mode was never applied.
        assertEquals(0, f.modes & 2);
    }

    @Test
    public void cameraTilt() throws Exception {
        open();
        click(R.id.act_master_iv_scemeDown);
        // Each tap moves the tilt by 5: down to -5, then back up to 0.
        until(2000, () -> f.tilt == -5);
        click(R.id.act_master_iv_scemeTop);
        until(2000, () -> f.tilt == 0);
        View down = m.findViewById(R.id.act_master_iv_scemeDown);
        // A long press keeps tilting down until ACTION_UP. After the release, the tilt must hold
        // still over the next 500 ms.
        down.performLongClick();
        until(3000, () -> f.tilt < -10);
        touch(down, MotionEvent.ACTION_UP, 1);
        Phone.waitFor(300, () -> false);
        int t = f.tilt;
        Phone.waitFor(500, () -> false);
        assertEquals(t, f.tilt);
    }

    @Test
    public void incompleteFlightFirmwareOpensSettings() throws Exception {
        drone().codeComplete = false;
        open();
        until(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert's positive button opens SettedActivity; idle(0) runs the work that the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(SettedActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the system's connectivity broadcast for Wi-Fi in the given state.
     * DetailedState.valueOf(state.name()) works for CONNECTED and DISCONNECTED, but State.UNKNOWN
     * has no DetailedState of that name and would throw.
     */
    private static Intent wifi(NetworkInfo.State state) {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void wifiLostThenBack() throws Exception {
        // the system's sticky Wi-Fi state, replayed to the screen's receiver when it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(wifi(NetworkInfo.State.CONNECTED));
        open();
        // Losing Wi-Fi shows the wifi_disconnect alert.
        m.sendBroadcast(wifi(NetworkInfo.State.DISCONNECTED));
        idle(0);
        assertEquals(m.getString(R.string.wifi_disconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // the stream start's answer began the screen's 500 ms frame-rate poll, which leaving ends
        Handler h = (Handler) FollowGestureTest.get(m, "mHandler");
        int poll = (Integer) FollowGestureTest.get(m, "FRAMENUMTEST");
        until(3000, () -> h.hasMessages(poll));
        click(R.id.act_master_iv_back);
        assertTrue(m.isFinishing());
        // After the destroy, no poll message is queued, Connect reads connect again, and the frame
        // count stops rising over 500 ms.
        c.pause().stop().destroy();
        assertFalse(h.hasMessages(poll));
        assertEquals(m.getString(R.string.connect), text(mc.get().findViewById(R.id.act_main_btn_connect)));
        Phone.waitFor(300, () -> false);
        long n = f.frames;
        Phone.waitFor(500, () -> false);
        assertEquals(n, f.frames);
    }

    @Test
    public void cancelledDragsRecentreTheSticks() throws Exception {
        open();
        flying();
        View left = m.findViewById(R.id.act_master_leftRockerCopy), right = m.findViewById(R.id.act_master_rightRockerCopy);
        push(left);
        push(right);
        until(2000, () -> f.height > 10 && f.speed > 0);
        // a parent or the system takes the gestures over
        touch(left, MotionEvent.ACTION_CANCEL, 20);
        touch(right, MotionEvent.ACTION_CANCEL, 20);
        // ACTION_CANCEL recentres both sticks just as a release does: speed returns to 0 and
        // height holds for 500 ms.
        until(2000, () -> f.speed == 0);
        int h = f.height;
        Phone.waitFor(500, () -> false);
        assertEquals(h, f.height);
    }

    @Test
    public void aFaultInFramesQueuedTogetherIsShown() throws Exception {
        open();
        // the screen is busy while a sensor fault shows in a few status frames, then clears
        f.faults = 1;
        // The fault lasts 300 ms and is then clear for 300 ms. The banner must still name it,
        // although the later frames carry no fault.
        Thread.sleep(300);
        f.faults = 0;
        Thread.sleep(300);
        String sensors = m.getString(R.string.sensor_anomaly);
        until(6000, () -> text(R.id.act_master_tv_showexception).startsWith(sensors));
    }

    @Test
    public void flightLinkPortTakenShowsTheError() throws Exception {
        drone();
        // another program holds the flight link's UDP port on the phone
        try (DatagramSocket taken = new DatagramSocket(new InetSocketAddress("127.0.0.1", 4647))) {
            Phone.grantAll();
            mc = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = mc.get();
            until(8000, () -> text(main.findViewById(R.id.act_main_btn_connect)).equals(main.getString(R.string.start_fly)));
            main.findViewById(R.id.act_main_btn_connect).performClick();
            c = Robolectric.buildActivity(MasterVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            m = c.get();
            // the error is posted a second after the failure
            until(3000, () -> {
                idle(1000);
                return ShadowToast.showedToast(m.getString(R.string.udp_init_error));
            });
        }
    }
}
