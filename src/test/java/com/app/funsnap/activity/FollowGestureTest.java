/*
 * Drives the flight screen against a simulated drone on the phone's Wi-Fi, and checks follow and
 * gesture modes through the control frame the screen keeps in its private mFlyData field. open
 * points the screen at the drone's host and waits for video frames and a first control frame. Each
 * test then opens the smart-mode popup, flips a switch and watches the frame's bits, the views'
 * visibility and the detector thread. get reads private state by reflection, frame copies the
 * control frame, and drag turns video-frame points into touches on the overlay.
 */
package com.app.funsnap.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;

import com.app.funsnap.R;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.utils.UdpMessageTool;
import com.app.funsnap.utils.WF_AVObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import standin.Camera;
import standin.Drone;
import standin.FlightLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow a target and gesture control on the flight screen, on the drone stand-in's live video. */
@RunWith(RobolectricTestRunner.class)
public class FollowGestureTest {
    /**
     * The drone's camera; clearing squareShown takes away the square that the follow test tracks.
     */
    Camera cam;
    ActivityController<MasterVideoPlayerActivity> screen;
    MasterVideoPlayerActivity a;
    /**
     * box is the follow overlay that drag touches, shown only in follow mode; flyButtons is the
     * flight control layout it replaces.
     */
    View box, flyButtons;

    @Before
    public void open() throws Exception {
        Drone drone = Phone.droneOnWifi();
        cam = FlightCameraTest.camera(drone);
        cam.squareShown = true;
        for (Drone.Handler h : drone.handlers) {
            if (h instanceof FlightLink) {
                ((FlightLink) h).modes = 0; // not following: a screen takes on the drone's follow state
            }
        }
        // Both hosts are set before the screen is built, so the screen and its UDP messages use
        // the drone's address from the start.
        ConnectIP.IP = Phone.DRONE_HOST;
        UdpMessageTool.HOST = Phone.DRONE_HOST;
        screen = Robolectric.buildActivity(MasterVideoPlayerActivity.class).setup();
        a = screen.get();
        box = a.findViewById(R.id.act_master_customSurfaceView);
        flyButtons = a.findViewById(R.id.act_master_flyContrlLayout);
        // mCount is static and keeps counting across tests, so the count is taken now; the wait
        // needs more than three new frames (from 40, at least 44) and a first control frame in
        // mFlyData.
        final long frames = WF_AVObj.mCount;
        assertTrue(Phone.waitFor(15000, () -> WF_AVObj.mCount > frames + 3 && get(a, "mFlyData") != null));
    }

    @After
    public void close() throws Exception {
        screen.pause().stop().destroy();
        // A wait whose condition never holds, used as a 300 ms pause after destroy before the next
        // test begins.
        Phone.waitFor(300, () -> false);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible lets private fields be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The last control frame the screen built. */
    byte[] frame() throws Exception {
        // Cloned so that the snapshot stays fixed if the screen writes into its array while the
        // test is reading it.
        return ((byte[]) get(a, "mFlyData")).clone();
    }

    /**
     * The follow overlay's surface, which Robolectric never makes: created (its paths and paints), then
     * destroyed at once, as its two drawing threads spin; the test reads the box the overlay is given.
     */
    void surface() {
        SurfaceHolder h = ((SurfaceView) box).getHolder();
        for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) box).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceDestroyed(h);
        }
    }

    PopupWindow smartMode() {
        a.findViewById(R.id.act_master_tv_smart_mode).performClick();
        // The click returns nothing, so the popup is taken as the last popup window the
        // application shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A finger drag on the follow overlay between two points of the 1280x720 video frame. */
    void drag(int x0, int y0, int x1, int y1) {
        // The events are stamped t, t+50 and t+100: down at the first point, a move to the second,
        // then up at the second.
        long t = SystemClock.uptimeMillis();
        int[][] points = {{x0, y0}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Each point is scaled from the 1280x720 frame to the overlay's Constant.WIDTH x
            // Constant.HEIGHT; if WIDTH were 1920, x 640 would land at 960.
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i],
                    points[i][0] * Constant.WIDTH / 1280f, points[i][1] * Constant.HEIGHT / 720f, 0));
        }
    }

    /** The tracker's offset (bytes 9-10) agrees with where the drone draws the square now. */
    boolean offsetFollowsSquare() throws Exception {
        byte[] f = frame();
        // Bytes 9 and 10 form a big-endian 16-bit value, and the cast to short keeps its sign:
        // 0xFF,0x9C gives -100.
        int detaX = (short) ((f[9] & 0xFF) << 8 | f[10] & 0xFF);
        // The expected offset is the square's centre minus the frame's centre at 640; a square at
        // x 500 of size 80 would give 500+40-640 = -100.
        int expected = Camera.squareX(System.currentTimeMillis()) + Camera.SIZE / 2 - 640;
        // Bit 0x20 of byte 2 and bit 0x80 of byte 8 must both be set, and the offset must be
        // within 49 of the square's live position.
        return (f[2] & 0x20) != 0 && (f[8] & 0x80) != 0 && Math.abs(detaX - expected) < 50;
    }

    @Test
    public void followTracksTheSquareUntilItIsLost() throws Exception {
        // Waits until the moving square is less than 250 from x 550, that is between 301 and 799,
        // before follow is turned on.
        assertTrue(Phone.waitFor(15000, () -> Math.abs(Camera.squareX(System.currentTimeMillis()) - 550) < 250));
        PopupWindow popup = smartMode();
        popup.getContentView().findViewById(R.id.layout_popwin_smartmode_follow_switch).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, flyButtons.getVisibility());
        surface();
        int x = Camera.squareX(System.currentTimeMillis());
        // The drag draws a box 20 past the square on every side, from its top-left corner to its
        // bottom-right.
        drag(x - 20, Camera.Y - 20, x + Camera.SIZE + 20, Camera.Y + Camera.SIZE + 20);
        assertTrue(Phone.waitFor(3000, this::offsetFollowsSquare));
        // After a 2 s pause the offset must still match, so the tracking has kept up with the
        // moving square.
        Phone.waitFor(2000, () -> false);
        assertTrue(offsetFollowsSquare());
        // the green box is drawn where the square is
        int right = ((android.graphics.Point) get(box, "rightDownPoint")).x * 1280 / Constant.WIDTH;
        assertTrue(right + " vs " + x, Math.abs(right - 20 - Camera.SIZE - Camera.squareX(System.currentTimeMillis())) < 50);

        // With the square hidden the tracker loses it: the overlay goes away and the flight
        // buttons come back.
        cam.squareShown = false;
        assertTrue(Phone.waitFor(3000, () -> box.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, flyButtons.getVisibility());
        Phone.waitFor(200, () -> false);
        byte[] f = frame();
        assertEquals(0, f[2] & 0x20);
        assertEquals(0, f[8] & 0x80);
        // f[9] | f[10] is 0 only when both offset bytes are zero.
        assertEquals(0, f[9] | f[10]);
        // follow can be chosen again: the popup stays open with the switch off
        popup = smartMode();
        Phone.waitFor(100, () -> false);
        assertTrue(popup.isShowing());
        assertFalse(((android.widget.Switch) popup.getContentView().findViewById(R.id.layout_popwin_smartmode_follow_switch)).isChecked());
    }

    @Test
    public void aTapWithoutABoxTracksNothing() throws Exception {
        // Follow is on and the surface exists, but the drag starts and ends at one point, so no
        // box is selected.
        smartMode().getContentView().findViewById(R.id.layout_popwin_smartmode_follow_switch).performClick();
        surface();
        drag(600, 300, 600, 300);
        assertEquals(a.getString(R.string.no_select_target), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse((Boolean) get(a, "startFollow"));
        Phone.waitFor(200, () -> false);
        byte[] f = frame();
        // Follow mode itself stays on in byte 2, while offset bytes 9 to 12 all stay zero.
        assertEquals(0x20, f[2] & 0x20);
        assertEquals(0, f[9] | f[10] | f[11] | f[12]);
    }

    @Test
    public void gestureSwitchStartsAndStopsTheDetector() throws Exception {
        PopupWindow popup = smartMode();
        popup.getContentView().findViewById(R.id.layout_popwin_smartmode_gesture_control_switch).performClick();
        // The gesture switch creates the detector thread held in mOpenCvThread; the frame gains
        // bit 0x20 of byte 8 and the gesture layout is shown.
        Thread detector = (Thread) get(a, "mOpenCvThread");
        assertNotNull(detector);
        assertTrue(Phone.waitFor(1000, () -> detector.isAlive() && (frame()[8] & 0x20) != 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.act_master_myFrameLayout).getVisibility());
        // While gestures are on, the follow switch is disabled; it is enabled again once they go
        // off.
        assertFalse(popup.getContentView().findViewById(R.id.layout_popwin_smartmode_follow_switch).isEnabled());

        smartMode().getContentView().findViewById(R.id.layout_popwin_smartmode_gesture_control_switch).performClick();
        // Turning gestures off ends that thread and clears the bit.
        assertTrue(Phone.waitFor(1000, () -> !detector.isAlive() && (frame()[8] & 0x20) == 0));
        assertEquals(View.GONE, a.findViewById(R.id.act_master_myFrameLayout).getVisibility());
        assertTrue(popup.getContentView().findViewById(R.id.layout_popwin_smartmode_follow_switch).isEnabled());

        // on, then off and on again at once, while that detector is still in its loop: a new one runs
        View gesture = popup.getContentView().findViewById(R.id.layout_popwin_smartmode_gesture_control_switch);
        // smartMode opens the popup again, but the clicks below go to the gesture switch taken
        // from the first popup's content view.
        smartMode();
        gesture.performClick();
        Thread old = (Thread) get(a, "mOpenCvThread");
        assertTrue(Phone.waitFor(1000, () -> old.isAlive() && (frame()[8] & 0x20) != 0));
        // Off and then on, back to back, before the old thread can leave its loop; the wait passes
        // only for a different, live thread with the bit set.
        gesture.performClick();
        gesture.performClick();
        assertTrue(Phone.waitFor(1000, () -> {
            Thread t = (Thread) get(a, "mOpenCvThread");
            return t != null && t != old && t.isAlive() && (frame()[8] & 0x20) != 0;
        }));
    }
}
