/*
 * Runs calibration against the Drone that Phone.droneOnWifi returns. open keeps that drone's
 * FlightLink handler, waits on the main screen until discovery sets the connect button to
 * start_fly, and then walks Main, Settings and Calibration using the intents each one started. The
 * tests read the drone's calibration state and frame count through the handler's fields, and the
 * dialog texts from the screen. close destroys whatever is still alive, innermost screen first.
 */
package com.app.funsnap.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.utils.UdpMessageTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Drone;
import standin.FlightLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calibration, opened from Settings once discovery found the stand-in, over the UDP flight link. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    /**
     * The drone-side handler; its adjusting, compass and frames fields show what the app has sent.
     */
    private FlightLink f;
    private ActivityController<MainActivity> mc;
    private ActivityController<SettedActivity> sc;
    private ActivityController<CalibrationActivity> c;
    private CalibrationActivity a;

    private void open() throws Exception {
        for (Drone.Handler h : Phone.droneOnWifi().handlers) {
            if (h instanceof FlightLink) {
                f = (FlightLink) h;
            }
        }
        Phone.grantAll();
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        Phone.waitFor(8000, () -> main.getString(R.string.start_fly).equals(((TextView) main.findViewById(R.id.act_main_btn_connect)).getText()));
        main.findViewById(R.id.act_main_iv_setting).performClick();
        sc = Robolectric.buildActivity(SettedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        sc.get().findViewById(R.id.act_setted_tv_pickup_calibration).performClick();
        c = Robolectric.buildActivity(CalibrationActivity.class, shadowOf(sc.get()).getNextStartedActivity()).setup();
        a = c.get();
        // Calibration is ready only once the drone reports adjusting and the app's UDP link
        // reports connected.
        until(3000, () -> f.adjusting && UdpMessageTool.isConnectComplete);
    }

    @After
    public void close() {
        // backStopsTheLinkAndCalibration destroys its screen itself, so only a screen that is
        // still alive is torn down here.
        if (!a.isDestroyed()) {
            c.pause().stop().destroy();
        }
        sc.pause().stop().destroy();
        mc.pause().stop().destroy();
        MainActivity.stopBroadcastTimer();
    }

    private static void until(long ms, Callable<Boolean> condition) throws Exception {
        // Turns a timed-out wait into a test failure.
        assertTrue(Phone.waitFor(ms, condition));
    }

    /** Taps a calibration button: its dialog, whose command frames follow 500 ms of idle ones. */
    private Dialog tap(int id) {
        a.findViewById(id).performClick();
        // Runs the tap's 500 ms of delayed main-looper work before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void until(Dialog d, int id, int text) throws Exception {
        until(2000, () -> text(d, id).equals(a.getString(text)));
    }

    @Test
    public void compass() throws Exception {
        open();
        Dialog d = tap(R.id.act_calibration_btn_magnetic);
        // step one stops the frames
        until(2000, () -> f.compass == 1);
        // A condition that never holds makes waitFor serve as a pause. Frames already in flight
        // get 300 ms to arrive, then the count must stay flat for 200 ms.
        Phone.waitFor(300, () -> false);
        long n = f.frames;
        Phone.waitFor(200, () -> false);
        assertEquals(n, f.frames);
        assertEquals(a.getString(R.string.one_step), text(d, R.id.layout_magnetic_tv));
        until(d, R.id.layout_magnetic_tv, R.string.two_step);
        // Step two swaps the dialog picture to the R.mipmap.chuizhi resource.
        assertEquals(R.mipmap.chuizhi, shadowOf(((ImageView) d.findViewById(R.id.layout_calibration_pop_iv_magnetic))
                .getDrawable()).getCreatedFromResId());
        until(d, R.id.layout_magnetic_tv, R.string.complete);
        // The close button is usable only once calibration reports complete.
        assertTrue(d.findViewById(R.id.layout_magnetic_btn).isEnabled());
        d.findViewById(R.id.layout_magnetic_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void accelerometer() throws Exception {
        open();
        Dialog d = tap(R.id.act_calibration_btn_accelerometer);
        assertEquals(a.getString(R.string.accelerometer_calibration), text(d, R.id.layout_accelerometer_tv));
        until(d, R.id.layout_accelerometer_tv, R.string.accelerometer_calibration_completeing);
        // While accelerometer calibration is running, its button cannot be pressed.
        assertFalse(d.findViewById(R.id.layout_accelerometer_btn).isEnabled());
        until(d, R.id.layout_accelerometer_tv, R.string.accelerometer_calibration_complete);
        assertTrue(d.findViewById(R.id.layout_accelerometer_btn).isEnabled());
        d.findViewById(R.id.layout_accelerometer_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void backStopsTheLinkAndCalibration() throws Exception {
        open();
        a.findViewById(R.id.act_calibration_btn_magnetic).performClick();
        long n = f.frames;
        // More than three new frames since the tap show the link is sending.
        until(2000, () -> f.frames > n + 3);
        a.findViewById(R.id.act_calibration_iv_arrow_back).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Destroying the screen clears the app's connected flag.
        assertFalse(UdpMessageTool.isConnectComplete);
        until(2000, () -> !f.adjusting);
        long m = f.frames;
        Phone.waitFor(300, () -> false);
        // Once the drone stops adjusting, the frame count must not move over 300 ms.
        assertEquals(m, f.frames);
        // the drone's answer to the stop, and the tap's 500 ms, come after the screen has gone
        assertFalse(UdpMessageTool.isConnectComplete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // opened again: the drone starts no compass calibration that nobody tapped
        sc.get().findViewById(R.id.act_setted_tv_pickup_calibration).performClick();
        c = Robolectric.buildActivity(CalibrationActivity.class, shadowOf(sc.get()).getNextStartedActivity()).setup();
        a = c.get();
        until(3000, () -> f.adjusting && UdpMessageTool.isConnectComplete);
        // Fails if the compass value becomes nonzero at any time within 500 ms of reopening.
        assertFalse(Phone.waitFor(500, () -> f.compass != 0));
    }
}
