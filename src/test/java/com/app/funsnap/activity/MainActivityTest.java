/*
 * Runs the main screen in Robolectric, at times with a simulated drone on Wi-Fi, and checks what
 * it shows and starts at launch, how it finds the drone and what its connect button does. Each
 * test opens the screen through open, which keeps the controller so that tearDown can destroy it.
 * tearDown also stops the static broadcast timer, closes the shared socket and resets the locale,
 * and some tests call it partway through to open a fresh screen. reads polls the connect button's
 * label, which is how tests see discovery progress, and several tests post EventBus messages to
 * steer the screen.
 */
package com.app.funsnap.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.service.ArmUpdateIntentService;
import com.app.funsnap.view.PrivacyDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, discovery and connect of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Held so tearDown can destroy the screen; it stays null in a test that never opens one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MainActivity.stopBroadcastTimer();
        SocketService.getInstance().closeSocket();
        // Some tests switch to simplified Chinese, so the locale goes back to US for the tests
        // that follow.
        Locale.setDefault(Locale.US);
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Button connect(MainActivity main) {
        return (Button) main.findViewById(R.id.act_main_btn_connect);
    }

    private boolean reads(final MainActivity main, final int text, long ms) throws Exception {
        // The label is compared with the resource string on every check until the wait ends, so
        // one call covers both the timing and the expected text.
        return Phone.waitFor(ms, () -> main.getString(text).equals(connect(main).getText().toString()));
    }

    @Test
    public void mainScreenShowsGuideConnectAndTheRegistrationNotice() {
        Phone.grantAll();
        MainActivity main = open();
        String shown = Phone.visibleTexts(main);
        assertTrue(shown, shown.contains(main.getString(R.string.text_guide)));
        assertTrue(shown, shown.contains(main.getString(R.string.connect)));
        assertTrue(shown, shown.contains(main.getString(R.string.spannable_tips)));
    }

    @Test
    public void permissionScreenOpensOnlyWhileAPermissionIsMissing() {
        // Without grantAll the screen first starts PermissionsActivity; after a fresh open with
        // every permission granted it starts no activity.
        Intent started = shadowOf(open()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());
        tearDown();
        Phone.grantAll();
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void privacyDialogShowsInChineseUntilAccepted() {
        // Set before open, so the screen is created in Chinese and shows the privacy dialog.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Phone.grantAll();
        open();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_privacy_btn_accept).performClick();
        assertFalse(dialog.isShowing());
        tearDown();
        // Set again because tearDown reset it; after acceptance the reopened screen shows no new
        // dialog, so the latest dialog is still the accepted one.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        open();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        Phone.grantAll();
        MainActivity main = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.please_click_again), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s puts the next press outside the two-second window, so it counts as a first
        // press again; the third press follows at once and finishes the screen.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void guideAlbumAndSettingsOpenTheirScreens() {
        Phone.grantAll();
        MainActivity main = open();
        int[] views = {R.id.act_main_btn_guide, R.id.act_main_iv_pic, R.id.act_main_iv_setting};
        Class<?>[] screens = {GuideActivity.class, OutLocalPhoneActivity.class, SettedActivity.class};
        // Each click must start the screen at the same index in screens.
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firmwareFilesAreCopiedIntoFwCameraAndVersionsRead() throws Exception {
        Phone.grantAll();
        // The firmware folder is made first; opening the screen starts ArmUpdateIntentService,
        // which the test then runs on its own thread through handleIntent.
        new File(Constant.armDirPath).mkdirs();
        Intent service = shadowOf(open()).getNextStartedService();
        assertEquals(ArmUpdateIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ArmUpdateIntentService.class, service).create().handleIntent();
        for (String name : new String[]{Constant.armName, Constant.flyName}) {
            // Each bundled asset is read whole and must match, byte for byte, its copy in
            // armDirPath.
            InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(name);
            byte[] bundled = new byte[asset.available()];
            asset.read(bundled);
            assertArrayEquals(bundled, Files.readAllBytes(new File(Constant.armDirPath, name).toPath()));
        }
        // The service also stores in static fields of Constant the versions it read from the
        // copied files.
        assertEquals("FIRMWARE_VER=fir=V0.6_190320", Constant.armVersion);
        assertEquals("FLY_FIRMWARE_VERSION=72", Constant.flyNewVersion);
    }

    @Test
    public void discoveryFindsTheDroneAndConnectReadsStartFly() throws Exception {
        Phone.droneOnWifi();
        Phone.grantAll();
        MainActivity main = open();
        // The label changes to start_fly within 8 s once discovery finds the drone, and the
        // address found is kept in ConnectIP.IP.
        assertTrue(reads(main, R.string.start_fly, 8000));
        assertTrue(Constant.wifiIsConnected);
        assertEquals(Phone.DRONE_HOST, ConnectIP.IP);
    }

    @Test
    public void aDiscoveryReplyWithoutEndChangesNothing() throws Exception {
        Phone.droneOnWifi();
        Phone.grantAll();
        // Reset first, since Constant is static and an earlier test may have left it true.
        Constant.wifiIsConnected = false;
        // A socket on another loopback address answers in the drone's place; the 5 s timeout makes
        // receive throw SocketTimeoutException if the screen never sends.
        DatagramSocket fake = new DatagramSocket(new InetSocketAddress("127.0.0.3", 18889));
        fake.setSoTimeout(5000);
        // The Wi-Fi shadow's DHCP server address is set so that the screen's discovery message
        // reaches the fake socket.
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.serverAddress = 0x0300007f;
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        MainActivity main = open();
        DatagramPacket ask = new DatagramPacket(new byte[64], 64);
        // Waits for the screen's discovery datagram of up to 64 bytes, then answers to the address
        // it came from.
        fake.receive(ask);
        // The reply lacks the ending the screen expects, so after half a second nothing has
        // changed: still not connected, and the button still reads connect.
        byte[] reply = "WIFINAME:xSID:1".getBytes();
        fake.send(new DatagramPacket(reply, reply.length, ask.getSocketAddress()));
        fake.close();
        Phone.waitFor(500, () -> false);
        assertFalse(Constant.wifiIsConnected);
        assertEquals(main.getString(R.string.connect), connect(main).getText().toString());
    }

    @Test
    public void connectOpensTheFlightScreenWhenTheDroneIsFound() throws Exception {
        Phone.droneOnWifi();
        Phone.grantAll();
        MainActivity main = open();
        assertTrue(reads(main, R.string.start_fly, 8000));
        // Once connected, the click opens the flight screen and clears the static broadcast timer
        // task.
        connect(main).performClick();
        assertEquals(MasterVideoPlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(MainActivity.mBroadcastTimerTask);
    }

    @Test
    public void withNoDeviceConnectShowsThePopupWhoseGoToSetOpensWifiSettings() throws Exception {
        Phone.grantAll();
        // No drone is started and the flag is cleared, so connect finds no device and shows the
        // popup instead.
        Constant.wifiIsConnected = false;
        MainActivity main = open();
        connect(main).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.act_popwindown_btn_go_to_set).performClick();
        // Go to set starts the system Wi-Fi settings for a result and dismisses the popup.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aSecondPhoneOnTheDroneGivesTheTwoDevicesToastOncePerClick() throws Exception {
        Phone.droneOnWifi();
        Phone.grantAll();
        // Another client connects to the drone's port 8888 before the screen opens, so this phone
        // joins as the second device.
        Socket other = new Socket(Phone.DRONE_HOST, 8888);
        try {
            final MainActivity main = open();
            assertTrue(Phone.waitFor(8000, () -> Constant.wifiIsConnected && SocketService.getInstance().mConnected));
            // Toasts are reset once connected, so only toasts that follow the click are counted.
            ShadowToast.reset();
            connect(main).performClick();
            assertTrue(Phone.waitFor(5000, () -> ShadowToast.shownToastCount() > 0));
            assertEquals(main.getString(R.string.two_devices), ShadowToast.getTextOfLatestToast());
            // A further connectmore message adds no second toast, so the count stays at one for
            // the click.
            EventBus.getDefault().post(new EventBusMessage("connectmore", null));
            Phone.waitFor(200, () -> false);
            assertEquals(1, ShadowToast.shownToastCount());
            assertFalse(MainActivity.mIsOneDevice);
        } finally {
            // The extra socket is closed even when an assert fails, so it does not stay connected
            // into later tests.
            other.close();
        }
    }

    @Test
    public void wifiDisconnectedSetsConnectAndRestartsDiscovery() throws Exception {
        Phone.droneOnWifi();
        Phone.grantAll();
        MainActivity main = open();
        assertTrue(reads(main, R.string.start_fly, 8000));
        connect(main).performClick();
        // After connect, wifiDisconnected sets the label back to connect, clears mIsOneDevice and
        // creates the broadcast timer task again, which connect had cleared.
        EventBus.getDefault().post(new EventBusMessage("wifiDisconnected", null));
        assertEquals(main.getString(R.string.connect), connect(main).getText().toString());
        assertFalse(MainActivity.mIsOneDevice);
        assertNotNull(MainActivity.mBroadcastTimerTask);
    }
}
