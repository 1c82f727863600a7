package com.app.funsnap.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.app.funsnap.R;

/**
 * The start command (README): the drone stand-in on 127.0.0.2, the phone's Wi-Fi pointed at it,
 * the app opened at its launcher; prints what the screen shows once the drone is found.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.droneOnWifi();
        Phone.grantAll();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitFor(8000, () -> main.getString(R.string.start_fly).equals(
                ((android.widget.TextView) main.findViewById(R.id.act_main_btn_connect)).getText().toString()));
        System.out.println("---- MainActivity shows ----\n" + Phone.visibleTexts(main) + "----");
    }
}
