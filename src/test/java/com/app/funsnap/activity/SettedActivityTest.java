package com.app.funsnap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.funsnap.R;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.service.ArmUpdateIntentService;
import com.app.funsnap.utils.MyPreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.Drone;
import standin.FlightLink;
import standin.Ota;
import standin.Settings;
import standin.Wifi;

import static com.app.funsnap.activity.Phone.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and its firmware update, from the main screen's icon, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettedActivityTest {
    static Drone drone;
    static Settings set;
    static Ota ota;
    static FlightLink flight;
    static Wifi wifi;
    static MainActivity main;
    /**
     * Slot 0 is the main screen, 1 is Settings and 2 is whatever a test opens next; closeScreens
     * destroys every filled slot and replaces the array.
     */
    static ActivityController<?>[] screens = new ActivityController<?>[3];
    SettedActivity s;

    /** Fresh stand-in parts; the main screen finds the drone, readies the firmware and opens Settings. */
    static SettedActivity openSettings() throws Exception {
        drone = Phone.droneOnWifi();
        SocketService.getInstance().closeSocket();
        Phone.waitFor(3000, () -> drone.clients.isEmpty());
        set = fresh(new Settings());
        // The flight link is not replaced; the last FlightLink in the handler list is kept and its
        // motors and battery reset, because the new Ota part is built around it.
        FlightLink flight = null;
        for (Drone.Handler h : drone.handlers) {
            flight = h instanceof FlightLink ? (FlightLink) h : flight;
        }
        flight.motors = false;
        flight.battery = 80;
        ota = fresh(new Ota(flight));
        // The local variable shadows the static field, so it is copied out explicitly for the
        // tests that change motors or battery.
        SettedActivityTest.flight = flight;
        wifi = fresh(new Wifi());
        Constant.Frequency = "50HZ";
        Constant.fly_code_incomplete = 0;
        Phone.grantAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screens[0] = Robolectric.buildActivity(MainActivity.class).setup();
        main = (MainActivity) screens[0].get();
        // The service the main screen asked for is run by hand, synchronously, so its firmware
        // preparation is finished before Settings opens.
        Robolectric.buildIntentService(ArmUpdateIntentService.class, shadowOf(main).getNextStartedService()).create().handleIntent();
        // The connect button switching to the start-flying text is the sign that the drone was
        // found; 30 s bounds the wait.
        assertTrue(Phone.waitFor(30000, () -> main.getString(R.string.start_fly).equals(text(main.findViewById(R.id.act_main_btn_connect)))));
        main.findViewById(R.id.act_main_iv_setting).performClick();
        // Pausing and stopping the main screen mirrors Settings covering it, so its own lifecycle
        // code runs as on a phone.
        screens[0].pause().stop();
        screens[1] = Robolectric.buildActivity(SettedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return (SettedActivity) screens[1].get();
    }

    static <T extends Drone.Handler> T fresh(T part) {
        for (Drone.Handler h : drone.handlers) {
            if (h.getClass() == part.getClass()) {
                drone.handlers.remove(h);
            }
        }
        drone.handlers.add(part);
        return part;
    }

    @After
    public void closeAll() {
        closeScreens();
    }

    /**
     * Screens still registered are unregistered first so the process-wide default EventBus keeps
     * no activity from this test; then only undestroyed screens are destroyed, since some tests
     * destroy one themselves.
     */
    static void closeScreens() {
        for (ActivityController<?> c : screens) {
            if (c != null && EventBus.getDefault().isRegistered(c.get())) {
                EventBus.getDefault().unregister(c.get());
            }
        }
        for (ActivityController<?> c : screens) {
            if (c != null && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
        screens = new ActivityController<?>[3];
        // The main screen's broadcast timer is static and would otherwise keep running into the
        // next test.
        MainActivity.stopBroadcastTimer();
        drone.wifiName = "DRONE-STANDIN";
        drone.camera.recording = false;
        drone.card.mkdirs(); // sdFormatBusyRecordingOrFailing takes the card out
    }

    /**
     * A TextView gives its text; a ViewGroup gives its children's texts recursively, each followed
     * by a newline, so a group holding "A" and "B" yields "A\nB\n"; any other view gives "".
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return b.toString();
    }

    /** Waits until a showing dialog says the string. */
    static boolean dialogShows(int id) throws Exception {
        return Phone.waitFor(8000, () -> dialogSaid(id, true));
    }

    /** A dialog (showing, or any shown in this test) says the string. */
    static boolean dialogSaid(int id, boolean showing) {
        // With showing false, dialogs already closed still count, which lets a test check
        // short-lived progress dialogs after they have been replaced.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if ((d.isShowing() || !showing) && text(d.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(id))) {
                return true;
            }
        }
        return false;
    }

    static void confirm() {
        // Assumes the newest dialog is one of the app's own layouts that contains the btn_comfirm
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
    }

    static boolean toast(int id) {
        // Exact match against only the most recent toast, so an earlier toast is hidden by a later
        // one.
        return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    static void tap(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Lets Settings' 3 s timer ask for the versions and waits for them. */
    static void versionsRead(final SettedActivity s) throws Exception {
        // Advancing the main looper's clock by 3 s fires the Settings timer without waiting in
        // real time; the versions then arrive over the link, e.g. "fir=V0.5_180825" and "65" show
        // as "fir=V0.5_180825_F_65".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Phone.waitFor(5000, () -> text(s.findViewById(R.id.act_setted_tv_current_arm_version)).equals(ota.armVersion + "_F_" + ota.flyVersion)));
    }

    @Test
    public void showsVersionsSerialAndAbout() throws Exception {
        s = openSettings();
        versionsRead(s);
        assertEquals("fir=V0.5_180825_F_65", text(s.findViewById(R.id.act_setted_tv_current_arm_version)));
        assertEquals("FS18A00042", text(s.findViewById(R.id.act_setted_tv_serial_num)));
        assertEquals("1.0", text(s.findViewById(R.id.act_setted_tv_current_app_version)));
        assertEquals(View.VISIBLE, s.findViewById(R.id.act_setted_iv_red_dot).getVisibility());
        // Both the serial-number tile and the About tile must open SerialActivity with the same
        // three values.
        for (int tile : new int[]{R.id.act_setted_all_serial_num, R.id.act_setted_tv_about}) {
            tap(s, tile);
            SerialActivity a = Robolectric.buildActivity(SerialActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
            assertEquals("1.0", text(a.findViewById(R.id.act_serial_tv_appVersion)));
            assertEquals("FS18A00042", text(a.findViewById(R.id.act_serial_tv_serivalNum)));
            assertEquals("fir=V0.5_180825_F_65", text(a.findViewById(R.id.act_serial_tv_firmwareNum)));
        }
    }

    @Test
    public void antiFlicker() throws Exception {
        s = openSettings();
        tap(s, R.id.act_setted_tv_frequency_txt);
        View pop = popup().getContentView();
        // The highlighted choice is the one with a background; with Constant.Frequency at "50HZ"
        // only the 50 Hz entry has one.
        assertTrue(popup().isShowing() && pop.findViewById(R.id.layout_popwin_tv_frequency_60).getBackground() == null);
        assertTrue(pop.findViewById(R.id.layout_popwin_tv_frequency_50).getBackground() != null);
        // A second tap while the popup is still showing gives a toast instead of another popup.
        tap(s, R.id.act_setted_tv_frequency_txt);
        assertTrue(toast(R.string.onclickfrequency));
        pop.findViewById(R.id.layout_popwin_tv_frequency_60).performClick();
        assertTrue(Phone.waitFor(5000, () -> set.frequency.equals("60HZ")));
        assertFalse(popup().isShowing());
        Thread.sleep(2000);
        tap(s, R.id.act_setted_tv_frequency_txt);
        // Reopening the popup now highlights 60 Hz, so the selection follows the new value.
        assertTrue(pop.findViewById(R.id.layout_popwin_tv_frequency_60).getBackground() != null);
        assertTrue(pop.findViewById(R.id.layout_popwin_tv_frequency_50).getBackground() == null);
        Constant.wifiIsConnected = false;
        tap(s, R.id.act_setted_tv_frequency_txt);
        assertTrue(toast(R.string.no_connect_device));
    }

    @Test
    public void sdFormat() throws Exception {
        s = openSettings();
        assertTrue(new File(drone.card, "a.jpg").createNewFile());
        tap(s, R.id.act_setted_tv_sd_formate);
        assertTrue(dialogShows(R.string.format_msg));
        confirm();
        assertEquals(View.VISIBLE, s.findViewById(R.id.act_setted_pb).getVisibility());
        assertTrue(dialogShows(R.string.format_finish_msg));
        assertEquals(0, drone.card.list().length);
        assertEquals(View.GONE, s.findViewById(R.id.act_setted_pb).getVisibility());
    }

    @Test
    public void sdFormatBusyRecordingOrFailing() throws Exception {
        s = openSettings();
        set.formatting = true;
        tap(s, R.id.act_setted_tv_sd_formate);
        assertTrue(dialogShows(R.string.formating_msg));
        set.formatting = false;
        drone.camera.recording = true;
        assertTrue(new File(drone.card, "b.mp4").createNewFile());
        // While recording, the format is refused and the file stays on the card.
        formatAnswers(R.string.format_fail_msg_recording);
        assertTrue(new File(drone.card, "b.mp4").delete() && drone.card.delete()); // kept while recording; now no card
        drone.camera.recording = false;
        formatAnswers(R.string.format_fail_msg);
    }

    void formatAnswers(int answer) throws Exception {
        // Each round taps format, expects the confirmation, confirms and waits for the given
        // answer dialog.
        Thread.sleep(1000);
        tap(s, R.id.act_setted_tv_sd_formate);
        assertTrue(dialogShows(R.string.format_msg));
        confirm();
        assertTrue(dialogShows(answer));
    }

    @Test
    public void languageRestartsOnMainScreen() throws Exception {
        s = openSettings();
        tap(s, R.id.act_setted_tv_language_settings);
        // Picking simplified Chinese stores "zh", finishes both Settings and the main screen, and
        // starts a new main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_setted_rb_simple_chinese).performClick();
        assertEquals("zh", MyPreferenceManager.getString("language", "auto"));
        assertTrue(s.isFinishing() && main.isFinishing());
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted main screen goes in slot 2 so closeScreens also destroys it.
        screens[2] = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertTrue(Phone.visibleTexts((MainActivity) screens[2].get()).contains("\u65b0\u624b\u6307\u5357")); // "Guide" in Chinese
    }

    @Test
    public void factoryReset() throws Exception {
        s = openSettings();
        set.frequency = "60HZ";
        Constant.americanHandle = false;
        tap(s, R.id.act_setted_tv_recovery);
        assertTrue(dialogShows(R.string.recovery_msg));
        confirm();
        assertTrue(Phone.waitFor(5000, () -> set.frequency.equals("50HZ")));
        assertTrue(Constant.americanHandle);
    }

    @Test
    public void helpPrivacyAndUserAgreement() throws Exception {
        s = openSettings();
        tap(s, R.id.act_setted_tv_help);
        // Help opens a WebView screen loading Constant.help; privacy and user agreement leave the
        // app through ACTION_VIEW intents.
        AboutOrHelpActivity help = Robolectric.buildActivity(AboutOrHelpActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals(Constant.help, shadowOf((WebView) help.findViewById(R.id.act_web_view)).getLastLoadedUrl());
        tap(s, R.id.tv_privacy);
        Intent privacy = shadowOf(s).getNextStartedActivity();
        assertTrue(Intent.ACTION_VIEW.equals(privacy.getAction()) && privacy.getDataString().endsWith("/privacy-policy/"));
        tap(s, R.id.tv_user);
        Intent user = shadowOf(s).getNextStartedActivity();
        assertTrue(Intent.ACTION_VIEW.equals(user.getAction()) && user.getDataString().endsWith("/user-agreement/"));
    }

    @Test
    public void backClosesLinkAndMainReturnsToConnect() throws Exception {
        s = openSettings();
        assertTrue(Phone.waitFor(3000, () -> !drone.clients.isEmpty()));
        final Drone.ClientConn link = drone.clients.get(0);
        tap(s, R.id.act_setted_iv_arrow_back);
        assertTrue(s.isFinishing());
        // Settings is destroyed here so closeScreens skips it; the main screen must then show the
        // connect text again.
        screens[1].pause().stop().destroy();
        assertEquals(main.getString(R.string.connect), text(main.findViewById(R.id.act_main_btn_connect)));
        assertTrue(Phone.waitFor(3000, () -> !drone.clients.contains(link)));
    }

    @Test
    public void firmwareUpdateFlightControllerThenCamera() throws Exception {
        s = openSettings();
        tap(s, R.id.act_setted_autoll_arm_update);
        assertTrue(dialogShows(R.string.firmware_update_fly_msg));
        confirm();
        assertTrue(dialogShows(R.string.firmware_updateing_msg));
        // These stages come and go during the update, so dialogSaid accepts dialogs that are no
        // longer showing: flight controller first, then camera.
        assertTrue(dialogSaid(R.string.fly_upload_success_updating, false) && dialogSaid(R.string.fly_updating, false));
        assertTrue(dialogSaid(R.string.armloading, false) && dialogSaid(R.string.arm_updating, false));
        assertTrue(Phone.waitFor(5000, () -> ota.armVersion.equals("fir=V0.6_190320")));
        assertEquals("72", ota.flyVersion);
    }

    @Test
    public void firmwareRefusedFlyingLowBatteryUpToDateOrNoDevice() throws Exception {
        s = openSettings();
        // Each refusal is checked in turn: motors running, battery at 40, versions already equal
        // to the update's, then no connection; a battery of 50 passes the battery check.
        flight.motors = true;
        tap(s, R.id.act_setted_autoll_arm_update);
        assertTrue(dialogShows(R.string.fly_not_update));
        flight.motors = false;
        flight.battery = 40;
        Thread.sleep(800);
        tap(s, R.id.act_setted_autoll_arm_update);
        assertTrue(dialogShows(R.string.battery_warning));
        flight.battery = 50;
        ota.armVersion = "fir=V0.6_190320";
        ota.flyVersion = "72";
        Thread.sleep(800);
        tap(s, R.id.act_setted_autoll_arm_update);
        assertTrue(dialogShows(R.string.islastestversion));
        assertEquals(View.GONE, s.findViewById(R.id.act_setted_iv_red_dot).getVisibility());
        Constant.wifiIsConnected = false;
        tap(s, R.id.act_setted_autoll_arm_update);
        assertTrue(toast(R.string.no_connect_device));
    }

    @Test
    public void corruptedUploadGetsFaultAndRetryDialog() throws Exception {
        s = openSettings();
        tap(s, R.id.act_setted_autoll_arm_update);
        assertTrue(dialogShows(R.string.firmware_update_fly_msg));
        confirm(); // the CRC is taken now; the file changes before the upload
        // Appending one byte to the stored flight firmware file after confirming makes its upload
        // not match the checksum already taken.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "FwCamera/" + Constant.flyName), true)) {
            out.write(1);
        }
        assertTrue(dialogShows(R.string.again_upload_fly_msg));
        // The failed upload leaves the flight version at its starting "65".
        assertEquals("65", ota.flyVersion);
    }
}
