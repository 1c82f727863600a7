/*
 * Drives the phone album through Robolectric. put writes empty files into the app's video and
 * photo folders with chosen modification days. openAlbum reaches the album through MainActivity's
 * icon. grid renders what the RecyclerView shows as text. cell and tap find a laid-out item by
 * path or by day. The tests cover grouping and order, per-day and per-item selection with
 * deletion, unregistering from EventBus, ticks on recycled holders, the single-item viewer with
 * swipe, share and delete, and video playback.
 */
package com.app.funsnap.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.funsnap.R;
import com.app.funsnap.adapter.ShowPhotoAdapter;
import com.app.funsnap.adapter.ShowVideoAdapter;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.bean.Constant;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone's album, opened from the main screen's album icon, on files put in FwCamera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class AlbumTest {
    /**
     * Three days in ascending order, so newest-first grids list D3, then D2, then D1.
     */
    static final String D1 = "2024-01-10", D2 = "2024-03-05", D3 = "2024-05-20";

    static File put(String dir, String name, String day) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        // Noon local time places the timestamp well inside the given day, which decides the day
        // header the file groups under.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH").parse(day + " 12").getTime());
        return f;
    }

    static void idle() {
        // Moves the paused main looper's clock by 50 ms, so delayed posts due within that window
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static OutLocalPhoneActivity openAlbum() {
        Phone.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.stopBroadcastTimer();
        main.findViewById(R.id.act_main_iv_pic).performClick();
        // Built from the intent MainActivity actually started, so the album gets the same extras a
        // real tap gives.
        OutLocalPhoneActivity a = Robolectric.buildActivity(OutLocalPhoneActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /** The grid as shown, row by row: a day header (with its select label if shown) or cells:
     *  v video (play mark), p photo, * ticked, - box shown unticked. */
    static String grid(OutLocalPhoneActivity a) {
        // Pending layout and adapter updates land before the children are read.
        idle();
        RecyclerView rv = a.findViewById(R.id.act_out_local_phone_recyclerview);
        StringBuilder s = new StringBuilder();
        // Rows are found by child top coordinate. A new top closes one bracket and opens the next.
        // With four cells per row at this width, five videos read "[v v v v] [v]".
        int top = -1;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            if (c.getTop() != top) s.append(i == 0 ? "[" : "] [");
            else s.append(' ');
            top = c.getTop();
            TextView date = c.findViewById(R.id.layout_showphoto_groupitem_tv_time);
            if (date != null) {
                TextView sel = c.findViewById(R.id.layout_showphoto_groupitem_tv_select);
                // A header shows ":" plus its label only while the select label is visible, that
                // is, in select mode.
                s.append(date.getText()).append(sel.getVisibility() == View.VISIBLE ? ":" + sel.getText() : "");
                continue;
            }
            CheckBox box = c.findViewById(R.id.layout_showphoto_normalitem_checkbox);
            // Each cell gives v or p from the play mark, then * for ticked, - for unticked, or
            // nothing when the box is hidden.
            s.append(c.findViewById(R.id.layout_showphoto_normalitem_image_bofang).getVisibility() == View.VISIBLE ? "v" : "p")
                    .append(box.getVisibility() != View.VISIBLE ? "" : box.isChecked() ? "*" : "-");
        }
        return s.append(']').toString();
    }

    /** The shown cell whose path ends with key, or (type 4) the header of day key. */
    static View cell(OutLocalPhoneActivity a, String key, int type) {
        idle();
        RecyclerView rv = a.findViewById(R.id.act_out_local_phone_recyclerview);
        ShowPhotoAdapter ad = (ShowPhotoAdapter) rv.getAdapter();
        // Searches the adapter's data rather than the children, matching headers (type 4) by
        // datetime and items by path suffix. Only positions laid out on screen have a holder to
        // return.
        for (int i = 0; i < ad.mDataList.size(); i++)
            if (ad.mDataList.get(i).type == type && (type == 4 ? ad.mDataList.get(i).datetime : ad.mDataList.get(i).getPath()).endsWith(key))
                return rv.findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError(key);
    }

    static void tap(OutLocalPhoneActivity a, String name) {
        cell(a, name, 0).findViewById(R.id.layout_showphoto_normalitem_iv).performClick();
    }

    @Test
    public void browseVideosAtStartThenPhotosByDayNewestFirst() throws Exception {
        // Five videos on one day fill a row and spill onto a second. The upper-case .MP4 and .JPG
        // names must still show, and note.txt must not.
        for (int i = 0; i < 5; i++) put(Constant.videoPath, "v" + i + ".mp4", D2);
        put(Constant.videoPath, "old.MP4", D1);
        put(Constant.videoPath, "note.txt", D3);
        put(Constant.photoPath, "p.jpg", D1);
        put(Constant.photoPath, "q.JPG", D3);
        OutLocalPhoneActivity a = openAlbum();
        // The album opens on videos, newest day first, with no day for the text file and no select
        // labels.
        assertEquals("[" + D2 + "] [v v v v] [v] [" + D1 + "] [v]", grid(a));
        a.findViewById(R.id.act_out_local_phone_cb_pic).performClick();
        assertEquals("[" + D3 + "] [p] [" + D1 + "] [p]", grid(a));
    }

    @Test
    public void selectPerDayAndPerItemThenDeleteWithConfirm() throws Exception {
        File a1 = put(Constant.videoPath, "a.mp4", D2), b = put(Constant.videoPath, "b.mp4", D2),
                c = put(Constant.videoPath, "c.mp4", D1);
        OutLocalPhoneActivity a = openAlbum();
        View delete = a.findViewById(R.id.act_out_local_phone_tv_delete);
        TextView select = a.findViewById(R.id.act_out_local_phone_tv_select);
        select.performClick();
        tap(a, "c.mp4");
        // Ticking a day's only item by hand leaves that header's label at Select.
        assertEquals("[" + D2 + ":Select] [v v] [" + D1 + ":Select] [v*]", grid(a));
        select.performClick(); // cancel clears the choice
        assertEquals("[" + D2 + "] [v v] [" + D1 + "] [v]", grid(a));
        // Outside select mode the delete bar is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.act_out_local_phone_arl_delete_item).getVisibility());
        select.performClick();
        delete.performClick();
        // Deleting with nothing chosen gives a toast and opens no confirm dialog.
        assertEquals(a.getString(R.string.no_select_item_delete), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A header's Select ticks every item of that day and turns the label to Cancel. c is then
        // ticked again, because the earlier cancel cleared it.
        cell(a, D2, 4).findViewById(R.id.layout_showphoto_groupitem_tv_select).performClick();
        tap(a, "c.mp4");
        assertEquals("[" + D2 + ":Cancel] [v* v*] [" + D1 + ":Select] [v*]", grid(a));
        cell(a, "a.mp4", 0).findViewById(R.id.layout_showphoto_normalitem_checkbox).performClick(); // untick a
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_comfirm).performClick();
        assertTrue(a1.exists());
        assertFalse(b.exists() || c.exists());
        // Deleting empties D1, so its header disappears, and the album leaves select mode: no
        // labels and no boxes.
        assertEquals("[" + D2 + "] [v]", grid(a));
        assertEquals("Select", select.getText().toString());
    }

    @Test
    public void leavingTheAlbumLeavesTheEventBus() {
        Phone.grantAll();
        ActivityController<OutLocalPhoneActivity> album = Robolectric.buildActivity(OutLocalPhoneActivity.class).setup();
        OutLocalPhoneActivity a = album.get();
        a.findViewById(R.id.act_out_local_phone_iv_back).performClick();
        assertTrue(a.isFinishing());
        // Finishing alone does not destroy the activity under Robolectric, so the controller
        // drives it through to onDestroy.
        album.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    @Test
    public void videoAdapterKeepsEachRowsTickOnARecycledHolder() {
        OutLocalPhoneActivity a = openAlbum();
        List<ShowAlbumModel> rows = new ArrayList<>();
        rows.add(new ShowAlbumModel("/x.mp4", 0, D1));
        rows.add(new ShowAlbumModel("/y.mp4", 0, D1));
        rows.get(0).setFlag(true);
        ShowVideoAdapter videos = new ShowVideoAdapter(a, rows);
        // One holder is bound to row 0 and then to row 1, as recycling would do. Binding row 1
        // must not change row 0's stored tick.
        RecyclerView.ViewHolder h = videos.createViewHolder(a.findViewById(R.id.act_out_local_phone_recyclerview), videos.getItemViewType(0));
        videos.bindViewHolder(h, 0);
        videos.bindViewHolder(h, 1);
        assertTrue(rows.get(0).getFlag());
    }

    /** The viewer of the tapped cell, started the way the album starts it. */
    static NewShowLocalOnePicActivity view(OutLocalPhoneActivity a, String name) {
        tap(a, name);
        NewShowLocalOnePicActivity v = Robolectric.buildActivity(NewShowLocalOnePicActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        return v;
    }

    static String shared(NewShowLocalOnePicActivity v) {
        v.findViewById(R.id.act_show_local_one_pic_new_iv_share).performClick();
        Intent send = shadowOf(v).getNextStartedActivity();
        // Joined into one string so a single assertion checks both the action and the MIME type.
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The content URI's last segment is the file name, which the tests compare.
        return uri.getLastPathSegment();
    }

    @Test
    public void viewerOpensAtTappedPhotoSwipesSharesAndDeletes() throws Exception {
        put(Constant.photoPath, "a.jpg", D3);
        put(Constant.photoPath, "b.jpg", D2);
        File c = put(Constant.photoPath, "c.jpg", D1);
        OutLocalPhoneActivity a = openAlbum();
        a.findViewById(R.id.act_out_local_phone_cb_pic).performClick();
        idle();
        // The photo grid runs a, b, c from newest to oldest, so the viewer opens on b.
        NewShowLocalOnePicActivity v = view(a, "b.jpg");
        assertEquals("b.jpg", shared(v));
        ViewPager pager = v.findViewById(R.id.act_show_local_one_pic_new_viewpager);
        pager.beginFakeDrag();
        // Dragging left by 80% of the width moves to the next page, c.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        assertEquals("c.jpg", shared(v));

        v.findViewById(R.id.act_show_local_one_pic_new_tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_comfirm).performClick();
        assertFalse(c.exists());
        // The pager drops from three pages to two, and the album's grid shows the deletion too.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("[" + D3 + "] [p] [" + D2 + "] [p]", grid(a));
    }

    @Test
    public void videoPagePlaysInPlayPickActivityAndBackReturns() throws Exception {
        File f = put(Constant.videoPath, "fly.mp4", D1);
        NewShowLocalOnePicActivity v = view(openAlbum(), "fly.mp4");
        // With a single item, the pager's first child is that page's frame, and index 1 in it is
        // the play icon that LocalImageViewHolder adds.
        ViewGroup page = (ViewGroup) ((ViewPager) v.findViewById(R.id.act_show_local_one_pic_new_viewpager)).getChildAt(0);
        page.getChildAt(1).performClick();
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals(f.getPath(), play.getStringExtra("uri"));
        PlayPickActivity p = Robolectric.buildActivity(PlayPickActivity.class, play).setup().get();
        ViewGroup player = p.findViewById(R.id.video_player);
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(f.getPath(), video.getVideoPath());
        // The player was told to start, not just given the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(Phone.visibleTexts(p).contains("fly.mp4"));
        player.getChildAt(1).performClick(); // the player's back button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the fade exit
        assertTrue(p.isFinishing());
        // Only the player finishes; the viewer under it stays open.
        assertFalse(v.isFinishing());
    }
}
