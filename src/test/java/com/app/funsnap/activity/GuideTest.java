/*
 * Exercises the guide, video, web and picture viewer screens in Robolectric, building each screen
 * from the intent that the screen before it started. main gives a main screen with permissions
 * granted and its broadcast timer stopped. guide opens the guide from that screen, records each
 * card's caption and picture, and returns the video uri that its second card starts. page builds
 * whichever web screen an intent names and reports the URL it loaded. The tests check languages,
 * video playback and sharing, web links, the picture viewers, and that a closed web screen can be
 * garbage collected.
 */
package com.app.funsnap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.funsnap.R;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.utils.MyPreferenceManager;
import com.app.funsnap.view.ZoomImageView;
import com.bumptech.glide.request.GenericRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The guide and its videos, the web pages and the remaining viewer screens. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    static MainActivity main() {
        // Permissions are granted first so the main screen does not start the permission screen;
        // the static broadcast timer is stopped so it does not outlast the screen.
        Phone.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.stopBroadcastTimer();
        return main;
    }

    /** Opens the guide from the main screen; returns "caption=picture resource" per card. */
    static String guide(MainActivity main, StringBuilder cards) throws Exception {
        main.findViewById(R.id.act_main_btn_guide).performClick();
        // The guide is built from the intent the click started, so it receives whatever extras the
        // main screen added.
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = g.findViewById(R.id.act_guide_gridview);
        // Idling the main looper lets the grid lay out its cards before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each picture view's tag holds a Glide GenericRequest whose private model field is the
        // drawable's resource id; the loop turns that id into its entry name.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) grid.getChildAt(i);
            // Child 1 of a card is the caption and child 0 the picture; each card adds
            // "caption=name " to cards, which is only appended to, never cleared.
            cards.append(((TextView) card.getChildAt(1)).getText()).append('=')
                    .append(g.getResources().getResourceEntryName((Integer) model.get(card.getChildAt(0).getTag()))).append(' ');
        }
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        return shadowOf(g).getNextStartedActivity().getStringExtra("uri");
    }

    @Test
    public void guideCardsPlayTheirVideoInTheSetLanguage() throws Exception {
        MainActivity main = main();
        StringBuilder en = new StringBuilder(), zh = new StringBuilder();
        // With no language saved, the second card plays connect_wifi_english and every English
        // card shows the picture named en.
        assertEquals("android.resource://com.app.funsnap/" + R.raw.connect_wifi_english, guide(main, en));
        assertEquals("Power on and off=en Connect Wi-Fi=en Level calibration=en Compass calibration=en "
                + "One-key landing=en Stick controls=en ", en.toString());
        // The saved language is changed to zh and the guide opened again from the same main
        // screen; it now uses the localized pictures and connect_wifi.
        MyPreferenceManager.commitString("language", "zh");
        assertEquals("android.resource://com.app.funsnap/" + R.raw.connect_wifi, guide(main, zh));
        assertEquals("开机与关机=startup_shutdown 连接WiFi=connect_wifi 水平校准=horizontal_alignment 指南针校准=geomagnetic_calibration "
                + "一键降落=a_key_landing 摇杆操作=rocker_arm_around ", zh.toString());
    }

    @Test
    public void showVideoPlaysHidesBarAndSharesThroughEachChooser() throws Exception {
        String uri = guide(main(), new StringBuilder());
        ShowVideoActivity s = Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class).putExtra("uri", uri)).setup().get();
        VideoView video = s.findViewById(R.id.act_show_video_fullscreenvideoview);
        ShadowVideoView player = shadowOf(video);
        assertEquals(uri, player.getVideoURIString());
        // The shadow never prepares the video on its own, so the prepared callback is fired by
        // hand, and the screen then starts playback.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        View bar = s.findViewById(R.id.act_show_video_arl_command);
        // The control bar hides about 3 s after playback starts: still visible at 2.9 s, gone by
        // 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, bar.getVisibility());
        // Each touch on the video toggles the bar, first showing it and then hiding it.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, bar.getVisibility());

        // Each of the three share buttons closes the dialog and starts a chooser that wraps an
        // ACTION_SEND intent aimed at one app package, carrying the video uri as EXTRA_STREAM.
        int[] buttons = {R.id.dialog_qq, R.id.dialog_wechat, R.id.dialog_sinaweibo};
        String[] apps = {"com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo"};
        for (int i = 0; i < 3; i++) {
            // The share button is clicked on every pass, since the dialog closes after each
            // choice.
            s.findViewById(R.id.act_show_video_iv_share).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(buttons[i]).performClick();
            assertFalse(d.isShowing());
            Intent chooser = shadowOf(s).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " " + apps[i] + " " + uri,
                    chooser.getAction() + " " + send.getAction() + " " + send.getPackage() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        s.findViewById(R.id.act_show_video_iv_back).performClick();
        assertTrue(s.isFinishing());
    }

    static String page(Intent start) throws Exception {
        // The class is taken from the intent's component; asSubclass throws ClassCastException if
        // it is not a WebViewActivity.
        WebViewActivity w = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(WebViewActivity.class), start).setup().get();
        return shadowOf((WebView) w.findViewById(R.id.act_web_view)).getLastLoadedUrl();
    }

    @Test
    public void registrationLinkAndSettingsHelpOpenTheirWebPages() throws Exception {
        MainActivity main = main();
        TextView link = main.findViewById(R.id.act_main_tv_real_name_registration);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals("https://uas.caac.gov.cn/login", page(shadowOf(main).getNextStartedActivity()));

        ConnectIP.IP = Phone.DRONE_HOST;
        main.findViewById(R.id.act_main_iv_setting).performClick();
        SettedActivity set = Robolectric.buildActivity(SettedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.act_setted_tv_help).performClick();
        assertEquals(Constant.help, page(shadowOf(set).getNextStartedActivity()));
        // SocketService is a single shared instance, so its socket is closed here so it does not
        // carry into other tests.
        SocketService.getInstance().closeSocket();
    }

    @Test
    public void showPicAndShowOnePicOpenWithTheirExtras() throws Exception {
        // An 8x6 JPEG is written under FwCamera/FwPhoto on external storage; a drawable width of 8
        // shows the viewer decoded this file.
        File jpg = new File(Environment.getExternalStorageDirectory(), "FwCamera/FwPhoto/a.jpg");
        jpg.getParentFile().mkdirs();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(jpg));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class).putExtra("url", jpg.getPath());
        ShowPicActivity pic = Robolectric.buildActivity(ShowPicActivity.class, i).setup().get();
        assertEquals(8, ((ZoomImageView) pic.findViewById(R.id.act_show_pic_zv)).getDrawable().getIntrinsicWidth());
        pic.findViewById(R.id.act_show_pic_tv_share).performClick();
        Intent send = shadowOf(pic).getNextStartedActivity();
        assertEquals("image/* content a.jpg", send.getType() + " " + ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme()
                + " " + ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        ArrayList<ShowAlbumModel> list = new ArrayList<>();
        for (int p = 0; p < 3; p++) {
            // All three models point to the same file, with position fields 10, 11 and 12.
            list.add(new ShowAlbumModel(jpg.getPath(), 0, "2024-01-10"));
            list.get(p).position = 10 + p;
        }
        i = new Intent(RuntimeEnvironment.getApplication(), ShowOnePicActivity.class)
                .putParcelableArrayListExtra("data", list).putExtra("position", 12);
        ShowOnePicActivity one = Robolectric.buildActivity(ShowOnePicActivity.class, i).setup().get();
        ViewPager pager = one.findViewById(R.id.act_show_one_pic_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The extra 12 matches the third model's position field, and the pager opens at index 2
        // rather than 12.
        assertEquals(2, pager.getCurrentItem());
        final ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The first page's picture appears only after it loads, so the test waits up to 3 s for
        // its drawable.
        assertTrue(Phone.waitFor(3000, () -> page.getDrawable() != null));
    }

    @Test
    public void aClosedWebPageIsFreed() throws Exception {
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.WEB_URL, "about:blank")).setup();
        // Only a weak reference is kept, so the test itself does not hold the activity in memory.
        WeakReference<WebViewActivity> closed = new WeakReference<>(page.get());
        page.pause().stop().destroy();
        // Clearing the controller drops its strong reference to the activity as well.
        page = null;
        // Up to 20 rounds of GC with a 50 ms pause each; the loop stops as soon as the activity is
        // collected, and anything still holding the destroyed screen makes the assert fail.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Phone.waitFor(50, () -> false);
        }
        assertNull(closed.get());
    }
}
