package com.app.funsnap.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.app.funsnap.R;
import com.app.funsnap.bean.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.app.funsnap.activity.Phone.popup;
import static com.app.funsnap.activity.SettedActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi settings screen, opened from Settings' Wi-Fi tile, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {

    /**
     * Versions must be read first; the screen is kept in slot 2 so closeScreens destroys it.
     */
    static WifiSettingActivity wifiFrom(SettedActivity s) throws Exception {
        versionsRead(s);
        tap(s, R.id.act_setted_tv_wifi_setting);
        screens[2] = Robolectric.buildActivity(WifiSettingActivity.class, shadowOf(s).getNextStartedActivity()).setup();
        return (WifiSettingActivity) screens[2].get();
    }

    /**
     * Only works for options whose background is a plain ColorDrawable.
     */
    static int color(View pop, int id) {
        return ((ColorDrawable) pop.findViewById(id).getBackground()).getColor();
    }

    @After
    public void closeAll() {
        closeScreens();
    }

    @Test
    public void currentBandShowsHighlighted() throws Exception {
        final WifiSettingActivity w = wifiFrom(openSettings());
        assertTrue(Phone.waitFor(5000, () -> w.getString(R.string.wifi_58).equals(text(w.findViewById(R.id.act_wifi_settings_tv_current_freq)))));
        tap(w, R.id.act_wifi_settings_wifi_band);
        assertTrue(popup().isShowing());
        assertEquals(Color.parseColor("#19bb04"), color(popup().getContentView(), R.id.act_setted_tv_58));
        assertEquals(Color.WHITE, color(popup().getContentView(), R.id.act_setted_tv_52));
    }

    @Test
    public void changeNameAndPassword() throws Exception {
        WifiSettingActivity w = wifiFrom(openSettings());
        tap(w, R.id.act_wifi_settings_wifi_update_password);
        View pop = popup().getContentView();
        final EditText name = pop.findViewById(R.id.layout_wifi_popwin_edittext_devicename);
        EditText password = pop.findViewById(R.id.layout_wifi_popwin_edittext_password);
        assertTrue(Phone.waitFor(5000, () -> "DRONE-STANDIN".equals(name.getText().toString())));
        // A 7-character password is refused with a toast; a longer one asks for confirmation in an
        // AlertDialog whose positive button sends both values.
        password.setText("1234567");
        pop.findViewById(R.id.layout_wifi_popwin_btn_commit).performClick();
        assertTrue(toast(R.string.ap_set_msg));
        name.setText("SKY-1");
        password.setText("secret-pass");
        pop.findViewById(R.id.layout_wifi_popwin_btn_commit).performClick();
        assertTrue(dialogSaid(R.string.ensure_change_devicespwd, true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(5000, () -> drone.wifiName.equals("SKY-1")));
        assertEquals("secret-pass", wifi.password);
    }

    @Test
    public void changeBand() throws Exception {
        WifiSettingActivity w = wifiFrom(openSettings());
        tap(w, R.id.act_wifi_settings_wifi_band);
        popup().getContentView().findViewById(R.id.act_setted_tv_52).performClick();
        assertTrue(dialogShows(R.string.recovery_wifi52));
        confirm();
        assertTrue(Phone.waitFor(5000, () -> toast(R.string.wifi_channel_setted_success)));
        assertEquals("40", wifi.channel);
    }

    @Test
    public void bandRefusedOnOldOrUnknownFirmware() throws Exception {
        // Each version pair runs on a fresh Settings screen, so closeScreens first destroys the
        // previous round's screens.
        for (String[] version : new String[][]{{"fir=V0.5_180825", "64"}, {"fir=V0.5_180824", "72"}}) {
            closeScreens();
            SettedActivity s = openSettings();
            // Before the versions are read, the Wi-Fi tile gives a toast and starts nothing.
            tap(s, R.id.act_setted_tv_wifi_setting);
            assertTrue(toast(R.string.lost_get_firVersion));
            assertNull(shadowOf(s).getNextStartedActivity());
            ota.armVersion = version[0];
            ota.flyVersion = version[1];
            WifiSettingActivity w = wifiFrom(s);
            tap(w, R.id.act_wifi_settings_wifi_band);
            popup().getContentView().findViewById(R.id.act_setted_tv_6).performClick();
            assertTrue(toast(R.string.low_24));
            assertEquals("153", wifi.channel);
        }
    }

    @Test
    public void noDeviceThenBack() throws Exception {
        WifiSettingActivity w = wifiFrom(openSettings());
        // With no connection, the name/password button only shows a toast; back still finishes the
        // screen.
        Constant.wifiIsConnected = false;
        tap(w, R.id.act_wifi_settings_wifi_update_password);
        assertTrue(toast(R.string.no_connect_device));
        tap(w, R.id.act_wifi_settings_arrow_back);
        assertTrue(w.isFinishing());
    }
}
