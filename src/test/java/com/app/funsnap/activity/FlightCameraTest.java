/*
 * Opens the flight screen against the Drone from Phone.droneOnWifi, with its Camera handler set to
 * a present 8 GiB card, not recording, and squareShown on. Both app host fields point at
 * Phone.DRONE_HOST before the screen is built. The tests trigger the screen's buttons and then
 * wait for effects on both sides: drawables and toasts in the app, and the recording flag and
 * IMG/VID files on the drone's card. close destroys the screen and pauses 300 ms before the next
 * test.
 */
package com.app.funsnap.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.utils.UdpMessageTool;
import com.app.funsnap.utils.WF_AVObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Camera;
import standin.Drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight screen's live video, photo, recording and album button against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightCameraTest {
    Drone drone;
    Camera cam;
    ActivityController<MasterVideoPlayerActivity> screen;
    MasterVideoPlayerActivity a;

    /** Opens the flight screen the way MainActivity does once discovery has found the drone. */
    @Before
    public void open() throws Exception {
        drone = Phone.droneOnWifi();
        cam = camera(drone);
        cam.sdPresent = true;
        // 8L << 30 is 8,589,934,592 bytes.
        cam.sdTotal = 8L << 30;
        cam.recording = false;
        cam.squareShown = true;
        ConnectIP.IP = Phone.DRONE_HOST;
        // Set before the screen is built, so the screen uses these hosts from its first call.
        UdpMessageTool.HOST = Phone.DRONE_HOST;
        screen = Robolectric.buildActivity(MasterVideoPlayerActivity.class).setup();
        a = screen.get();
    }

    @After
    public void close() throws Exception {
        screen.pause().stop().destroy();
        Phone.waitFor(300, () -> false);
    }

    static Camera camera(Drone d) {
        for (Drone.Handler h : d.handlers) {
            if (h instanceof Camera) {
                return (Camera) h;
            }
        }
        // Fails fast if the drone has no Camera handler.
        throw new AssertionError("no camera");
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so equals comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper with its clock moving, for the screen's delayed messages and timers. */
    static void idleFor(long ms) {
        // Steps of 100 ms; any remainder rounds up to a whole step, so 250 ms runs three steps,
        // 300 ms in all.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static boolean looksLikeTheDronesPicture(Drawable d) {
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The lowest byte of an ARGB pixel is blue. The picture must be dark near its corner and
        // bright somewhere along one row chosen from the Camera constants.
        int corner = b.getPixel(1, 1) & 0xFF, brightest = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            brightest = Math.max(brightest, b.getPixel(x, b.getHeight() * (Camera.Y + Camera.SIZE / 2) / Camera.H) & 0xFF);
        }
        return corner < 80 && brightest > 160;
    }

    @Test
    public void liveVideoShowsTheDronesFramesAndCountsThem() throws Exception {
        final long before = WF_AVObj.mCount;
        final ImageView video = a.findViewById(R.id.act_master_wfImageView);
        // Waits up to 15 s for the view to be visible, to show the picture, and for
        // WF_AVObj.mCount to rise by more than five since the test began.
        assertTrue(Phone.waitFor(15000, () -> video.getVisibility() == View.VISIBLE
                && looksLikeTheDronesPicture(video.getDrawable()) && WF_AVObj.mCount > before + 5));
        assertTrue(cam.live);
    }

    @Test
    public void takePhotoStoresItOnTheCardAndShowsItsThumbnail() throws Exception {
        final ImageView thumb = a.findViewById(R.id.act_master_iv_thumbnail);
        final List<DataSource> sounds = new ArrayList<>();
        // Records every data source handed to MediaPlayer and returns empty media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds);
            return new ShadowMediaPlayer.MediaInfo();
        });
        int photos = count("IMG");
        a.findViewById(R.id.act_master_iv_camera).performClick();
        // The shutter is disabled as soon as it is tapped.
        assertFalse(a.findViewById(R.id.act_master_iv_camera).isEnabled());
        assertTrue(Phone.waitFor(5000, () -> toast().equals(a.getString(R.string.talke_photo_success))));
        assertEquals(photos + 1, count("IMG"));
        // The shutter sound is the take_picture raw resource, addressed by its android.resource
        // URI.
        assertTrue(sounds.contains(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.take_picture)));
        assertTrue(Phone.waitFor(5000, () -> looksLikeTheDronesPicture(thumb.getDrawable())));
    }

    @Test
    public void recordShowsTheBlinkingDotAndTimerUntilStopped() throws Exception {
        final View flag = a.findViewById(R.id.act_master_ll_record_flag), shutter = a.findViewById(R.id.act_master_iv_camera);
        final TextView time = a.findViewById(R.id.act_master_tv_record_text);
        int videos = count("VID");
        a.findViewById(R.id.act_master_iv_video).performClick();
        assertTrue(Phone.waitFor(5000, () -> flag.getVisibility() == View.VISIBLE));
        assertTrue(cam.recording);
        assertFalse(shutter.isEnabled());
        View dot = a.findViewById(R.id.act_master_iv_record_point);
        int seen = 0;
        // Six samples 500 ms apart: bit 1 marks the dot seen visible, bit 2 seen hidden, so 3
        // means it blinked.
        for (int i = 0; i < 6; i++) {
            idleFor(500);
            seen |= dot.getVisibility() == View.VISIBLE ? 1 : 2;
        }
        assertEquals(3, seen);
        // About three seconds of looper time have passed, and either 00:01 or 00:02 is accepted.
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[12]"));
        a.findViewById(R.id.act_master_iv_video).performClick();
        assertTrue(Phone.waitFor(5000, () -> flag.getVisibility() != View.VISIBLE));
        // Stopping resets the timer text to 00:00.
        assertEquals("00:00", time.getText().toString());
        assertTrue(shutter.isEnabled());
        assertFalse(cam.recording);
        assertEquals(videos + 1, count("VID"));
    }

    @Test
    public void albumButtonOpensTheDronesFileList() {
        a.findViewById(R.id.act_master_iv_thumbnail).performClick();
        assertEquals(NewLocalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** No photo while recording; the drone's refusals (no card, full card) reach the user as toasts. */
    @Test
    public void refusalsShowTheirToasts() throws Exception {
        final View shutter = a.findViewById(R.id.act_master_iv_camera), video = a.findViewById(R.id.act_master_iv_video);
        video.performClick();
        final View flag = a.findViewById(R.id.act_master_ll_record_flag);
        assertTrue(Phone.waitFor(5000, () -> flag.getVisibility() == View.VISIBLE));
        int photos = count("IMG");
        shutter.performClick();
        Phone.waitFor(500, () -> false);
        // A photo taken while recording adds no IMG file to the card.
        assertEquals(photos, count("IMG"));
        video.performClick();
        assertTrue(Phone.waitFor(5000, () -> shutter.isEnabled()));

        cam.sdPresent = false;
        shutter.performClick();
        assertTrue(Phone.waitFor(5000, () -> toast().equals(a.getString(R.string.talke_photo_failed))));
        video.performClick();
        assertTrue(Phone.waitFor(5000, () -> toast().equals(a.getString(R.string.no_sdcard))));
        cam.sdPresent = true;
        // A 1-byte card makes the drone refuse recording as full.
        cam.sdTotal = 1;
        video.performClick();
        assertTrue(Phone.waitFor(5000, () -> toast().equals(a.getString(R.string.sd_full))));
        assertFalse(cam.recording);
    }

    int count(String prefix) {
        int n = 0;
        for (File f : drone.card.listFiles()) {
            // Names ending in .THM are not counted.
            n += f.getName().startsWith(prefix) && !f.getName().endsWith(".THM") ? 1 : 0;
        }
        return n;
    }
}
