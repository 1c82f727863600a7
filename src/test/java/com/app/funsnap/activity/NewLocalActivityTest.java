/*
 * Tests NewLocalActivity's listing, selection, download and delete against the drone's card, and
 * NewShowOnePicActivity's viewer on the same files. put() writes files with chosen times to
 * drone.card, and open() waits for the first page. grid() renders every adapter row into one
 * string, which the assertions compare whole. Downloads go through serve(), which hands each
 * startService intent to one DownloadService built on first use, because Robolectric does not run
 * started services itself. setUp connects the SocketService singleton; tearDown closes it and
 * resets the static Http.pauseMs.
 */
package com.app.funsnap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.funsnap.DownLoadServer.DownloadService;
import com.app.funsnap.R;
import com.app.funsnap.adapter.BaseViewHolder;
import com.app.funsnap.adapter.DownLoadFileListRecyclerAdapter;
import com.app.funsnap.adapter.DownLoadFileRecyclerAdapter;
import com.app.funsnap.adapter.ViewPagerAdapter;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.network.SocketService;
import com.zhy.autolayout.config.AutoLayoutConifg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.Drone;
import standin.Http;

import static com.app.funsnap.activity.Phone.popup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drone's files: NewLocalActivity, opened as the flight screen's album button does, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewLocalActivityTest {
    /**
     * Every test sets screen through open(). service stays null until serve() first finds a
     * started intent, so tearDown destroys it only in that case.
     */
    private Drone drone;
    private ActivityController<NewLocalActivity> screen;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        drone = Phone.droneOnWifi();
        // as the main screen does at start: list rows get their height from it (BaseViewHolder)
        AutoLayoutConifg.getInstance().useDeviceSize().init(RuntimeEnvironment.getApplication());
        // The album and download folders must exist: downloads land in DOWNLOAD_PATH, and finished
        // files move into the photo or video album. mkdirs does nothing for a folder that is
        // already there.
        for (String dir : new String[]{Constant.mStoragePhotoPath, Constant.mStorageVideoPath, DownloadService.DOWNLOAD_PATH}) {
            new File(dir).mkdirs();
        }
        // Points the app's socket at the drone, then waits up to 5 s for it to connect before any
        // screen asks for the file list.
        ConnectIP.IP = Phone.DRONE_HOST;
        SocketService.getInstance().setContext(RuntimeEnvironment.getApplication());
        assertTrue(Phone.waitFor(5000, () -> SocketService.getInstance().mConnected));
    }

    @After
    public void tearDown() {
        // Http.pauseMs is static, so a throttled download test would otherwise slow the next test.
        Http.pauseMs = 0;
        if (service != null) {
            service.destroy();
        }
        screen.pause().stop().destroy();
        SocketService.getInstance().closeSocket();
    }

    /** A file of n random bytes on the drone's card, taken on day d of May 2024 at hh:00. */
    private void put(String name, int d, int hh, int n) throws Exception {
        // The bytes come from a Random seeded with the name's hash, so a name always gets the same
        // content, and comparing a copy with the card shows any byte lost.
        File f = new File(drone.card, name);
        byte[] bytes = new byte[n];
        new Random(name.hashCode()).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        // The modification time sets each file's day header and its place in the newest-first
        // listing, as the expected grids show. put("A.jpg", 2, 10, n) dates A.jpg on day 2 at
        // 10:00, local time; SimpleDateFormat accepts the one-digit day.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH").parse("2024-05-" + d + " " + hh).getTime());
    }

    private NewLocalActivity open() throws Exception {
        // Returns once the loading bar act_new_local_pb is hidden, within 5 s, which is when the
        // first page shows.
        screen = Robolectric.buildActivity(NewLocalActivity.class).setup();
        NewLocalActivity a = screen.get();
        assertTrue(Phone.waitFor(5000, () -> a.findViewById(R.id.act_new_local_pb).getVisibility() == View.GONE));
        return a;
    }

    /** Hands the intents the screens gave startService to DownloadService, as Android does, then idles until cond. */
    private boolean serve(Callable<Boolean> cond) throws Exception {
        // For up to 8 s, each poll first drains every intent the app started, so commands issued
        // mid-download (the next file, a cancel) reach the service as well, and then it tests
        // cond. The service is created once and reused, and every intent gets startId 1.
        return Phone.waitFor(8000, () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                service = service != null ? service : Robolectric.buildService(DownloadService.class).create();
                service.get().onStartCommand(i, 0, 1);
            }
            return cond.call();
        });
    }

    /**
     * Every row of the grid, rendered by its adapter: a day header's text (with "*" when its select
     * label shows "Cancel"), or a file with its marks: + downloaded, - not, > video, [x] ticked.
     */
    private static String grid(NewLocalActivity a) {
        RecyclerView rv = a.findViewById(R.id.act_new_local_recyclerview);
        DownLoadFileListRecyclerAdapter adapter = (DownLoadFileListRecyclerAdapter) rv.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Uses a fresh holder for each position instead of the RecyclerView's own, so rows
            // scrolled off screen are rendered too and no recycled holder carries state over.
            BaseViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            View v = h.itemView;
            TextView day = v.findViewById(R.id.group_item_time);
            // Only header rows contain group_item_time. For them, "*" marks a select label that
            // reads Cancel, meaning the whole day is ticked.
            if (day != null) {
                TextView sel = v.findViewById(R.id.group_item_tv_select);
                out.append(day.getText()).append(sel.getText().equals(a.getString(R.string.cancel)) ? "* " : " ");
                continue;
            }
            ImageView state = v.findViewById(R.id.layout_download_item_iv_isDownload);
            CheckBox box = v.findViewById(R.id.layout_download_item_checkbox);
            // A ticked photo that is not downloaded renders as A.jpg-[x]; a downloaded video
            // outside select mode renders as V.mp4+>.
            out.append(adapter.mDataList.get(i).getFileName())
                    .append(shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.download_state ? "+" : "-")
                    .append(v.findViewById(R.id.layout_download_item_iv_bofang).getVisibility() == View.VISIBLE ? ">" : "")
                    .append(box.getVisibility() == View.VISIBLE ? box.isChecked() ? "[x]" : "[ ]" : "").append(' ');
        }
        return out.toString().trim();
    }

    /** Taps the row of the grid at adapter position p (a file, or a header's select label). */
    private static void tap(NewLocalActivity a, int p, int id) throws Exception {
        RecyclerView rv = a.findViewById(R.id.act_new_local_recyclerview);
        // Scrolls first so the position has a bound holder. An id of 0 taps the whole row; any
        // other id taps that view inside the row, such as the checkbox or the header's select
        // label.
        rv.scrollToPosition(p);
        Phone.waitFor(200, () -> rv.findViewHolderForAdapterPosition(p) != null);
        View v = rv.findViewHolderForAdapterPosition(p).itemView;
        (id == 0 ? v : v.findViewById(id)).performClick();
        Phone.waitFor(50, () -> false);
    }

    /** Scrolls the grid from its top to its last row, as a fling does: reaching the end asks for the next page. */
    private static void scrollToEnd(NewLocalActivity a) {
        RecyclerView rv = a.findViewById(R.id.act_new_local_recyclerview);
        rv.scrollToPosition(0);
        // Unlike scrollToPosition, a smooth scroll passes over the rows as a fling does. The main
        // looper is stepped in 16 ms frames, at most 300 of them (4.8 s), until scrolling stops.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 300 && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void click(android.app.Activity a, int id) throws Exception {
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Waiting 50 ms lets the work posted by the click run.
        Phone.waitFor(50, () -> false);
    }

    private static byte[] bytes(Object dir, String name) throws Exception {
        // dir.toString() accepts both a File, such as drone.card, and a String path, such as
        // Constant.mStoragePhotoPath.
        return Files.readAllBytes(new File(dir.toString(), name).toPath());
    }

    @Test
    public void listsFilesByDayUnderEachFilterAndLoadsTheNextPageAtTheEnd() throws Exception {
        // Twelve files: every third one (i = 0, 3, 6, 9) is a video, two fall on each of days 1 to
        // 6, and the hours run from 8 to 19. For i = 5 this gives IMG_15.jpg on day 3 at 13:00.
        for (int i = 0; i < 12; i++) {
            put((i % 3 == 0 ? "VID_" : "IMG_") + (10 + i) + (i % 3 == 0 ? ".mp4" : ".jpg"), i / 2 + 1, 8 + i, 100);
        }
        // The copy of IMG_20.jpg in the photo album makes the grid mark that file downloaded (+).
        Files.copy(new File(drone.card, "IMG_20.jpg").toPath(), new File(Constant.mStoragePhotoPath, "IMG_20.jpg").toPath());
        NewLocalActivity a = open();
        // The first page holds the ten newest files, newest first; IMG_11 and VID_10 from day 1
        // arrive only after scrolling to the end.
        assertEquals("2024-05-06 IMG_21.jpg- IMG_20.jpg+ 2024-05-05 VID_19.mp4-> IMG_18.jpg- 2024-05-04 IMG_17.jpg- VID_16.mp4-> "
                + "2024-05-03 IMG_15.jpg- IMG_14.jpg- 2024-05-02 VID_13.mp4-> IMG_12.jpg-", grid(a));

        scrollToEnd(a);
        assertTrue(Phone.waitFor(3000, () -> grid(a).endsWith("IMG_12.jpg- 2024-05-01 IMG_11.jpg- VID_10.mp4->")));

        // The video filter unchecks the all-files box and lists the four videos across every
        // loaded day.
        click(a, R.id.act_new_local_cb_video);
        assertTrue(Phone.waitFor(3000, () -> grid(a).equals("2024-05-05 VID_19.mp4-> 2024-05-04 VID_16.mp4-> 2024-05-02 VID_13.mp4-> 2024-05-01 VID_10.mp4->")));
        assertFalse(((CheckBox) a.findViewById(R.id.act_new_local_cb_total)).isChecked());
        click(a, R.id.act_new_local_cb_pic);
        assertTrue(Phone.waitFor(3000, () -> grid(a).startsWith("2024-05-06 IMG_21.jpg- IMG_20.jpg+ 2024-05-05 IMG_18.jpg- 2024-05-04 IMG_17.jpg- 2024-05-03 IMG_15.jpg- IMG_14.jpg-")));
        assertFalse(grid(a).contains("VID"));
    }

    @Test
    public void selectsRowsAndWholeDaysAndSaysWhenNothingIsChosen() throws Exception {
        // Rows: 0 is the day-2 header, 1 A.jpg, 2 B.jpg, 3 the day-1 header, 4 C.mp4.
        put("A.jpg", 2, 10, 10);
        put("B.jpg", 2, 9, 10);
        put("C.mp4", 1, 9, 10);
        NewLocalActivity a = open();
        click(a, R.id.act_new_local_tv_select);
        assertEquals(View.VISIBLE, a.findViewById(R.id.act_new_local_arl_delete_download_item).getVisibility());
        // In select mode with nothing ticked, download and delete each only show a toast.
        click(a, R.id.act_new_local_tv_download);
        assertEquals(a.getString(R.string.no_select_item), ShadowToast.getTextOfLatestToast());
        click(a, R.id.act_new_local_tv_delete);
        assertEquals(a.getString(R.string.no_select_item_delete), ShadowToast.getTextOfLatestToast());

        // Tapping a row ticks it, and tapping its checkbox unticks it again; download with nothing
        // ticked then toasts once more.
        tap(a, 1, 0);
        assertEquals("2024-05-02 A.jpg-[x] B.jpg- 2024-05-01 C.mp4->", grid(a));
        tap(a, 1, R.id.layout_download_item_checkbox);
        assertEquals("2024-05-02 A.jpg- B.jpg- 2024-05-01 C.mp4->", grid(a));
        click(a, R.id.act_new_local_tv_download);
        assertEquals(a.getString(R.string.no_select_item), ShadowToast.getTextOfLatestToast());

        // The header's select label ticks every row of its day and reads Cancel; tapping it again
        // unticks them.
        tap(a, 0, R.id.group_item_tv_select);
        assertEquals("2024-05-02* A.jpg-[x] B.jpg-[x] 2024-05-01 C.mp4->", grid(a));
        tap(a, 0, R.id.group_item_tv_select);
        tap(a, 4, 0);
        assertEquals("2024-05-02 A.jpg- B.jpg- 2024-05-01 C.mp4->[x]", grid(a));
        // Leaving select mode hides the action bar and clears the tick on C.mp4.
        click(a, R.id.act_new_local_tv_select);
        assertEquals(View.GONE, a.findViewById(R.id.act_new_local_arl_delete_download_item).getVisibility());
        assertEquals("2024-05-02 A.jpg- B.jpg- 2024-05-01 C.mp4->", grid(a));
    }

    /** The file adapters: a holder bound again for another row, and sizes of 2 GB and more. */
    @Test
    public void fileAdaptersKeepEachRowsStateOnARecycledHolderAndFormatLargeSizes() throws Exception {
        NewLocalActivity a = open();
        RecyclerView rv = a.findViewById(R.id.act_new_local_recyclerview);
        // 3000000000 / 1024^3 ≈ 2.794, shown with two decimals as 2.79GB; the size is above the
        // int maximum of 2147483647.
        assertEquals("2.79GB", ((DownLoadFileListRecyclerAdapter) rv.getAdapter()).formatFileSize("3000000000"));

        ArrayList<DownLoadModel> rows = new ArrayList<>();
        for (String name : new String[]{"X.jpg", "Y.jpg"}) {
            rows.add(new DownLoadModel(0, 0, rows.size(), "/", 0, name, "10", "2024-05-01", "09:00:00", "1", "0"));
        }
        rows.get(0).setFlag(true);
        rows.get(1).setType(DownLoadModel.TYPE_CHECKED); // queued for download
        DownLoadFileRecyclerAdapter files = new DownLoadFileRecyclerAdapter(a, rows);
        files.mClick = true;
        RecyclerView.ViewHolder h = files.createViewHolder(rv, files.getItemViewType(0));
        // Binding row 1 after row 0 on the same holder must leave row 0's flag true, and row 1's
        // TYPE_CHECKED makes the row layout unclickable.
        files.bindViewHolder(h, 0);
        files.bindViewHolder(h, 1);
        assertTrue(rows.get(0).getFlag());
        assertFalse(h.itemView.findViewById(R.id.layout_download_item_rl).isClickable());

        // a finished photo is moved into the album and registered once, by the scan of the moved file
        Files.write(new File(DownloadService.DOWNLOAD_PATH, "X.jpg").toPath(), new byte[]{1, 2, 3});
        // update moves the finished file from DOWNLOAD_PATH into the photo album.
        files.update(rows.get(0));
        File moved = new File(Constant.mStoragePhotoPath, "X.jpg");
        assertTrue(moved.exists());
        StringBuilder scans = new StringBuilder();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scans.append(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) ? sent.getData() + " " : "");
        }
        // Exactly one scan broadcast, for the moved file's Uri, and no insert through the content
        // resolver.
        assertEquals(Uri.fromFile(moved) + " ", scans.toString());
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void downloadsTheSelectionIntoTheAlbumAndCancelDiscardsThePart() throws Exception {
        // Rows: 0 is the day-3 header, 1 P.jpg, 2 the day-2 header, 3 V.mp4, 4 the day-1 header, 5
        // W.mp4. The test ticks P and V.
        put("P.jpg", 3, 9, 40000);
        put("V.mp4", 2, 9, 120000);
        put("W.mp4", 1, 9, 400000);
        // P.jpg was paused at its very end before: the drone answers the resume with 416, nothing is left to fetch.
        Files.copy(new File(drone.card, "P.jpg").toPath(), new File(DownloadService.DOWNLOAD_PATH, "P.jpg").toPath());
        NewLocalActivity a = open();
        click(a, R.id.act_new_local_tv_select);
        tap(a, 1, 0);
        tap(a, 3, 0);
        click(a, R.id.act_new_local_tv_download);
        PopupWindow progress = popup();
        TextView num = progress.getContentView().findViewById(R.id.layout_newlocal_download_popwin_tv_num);
        assertTrue(progress.isShowing());
        // The progress popup counts files: 1/2 at once, then 2/2 for the second file, and then it
        // closes.
        assertEquals("1/2", num.getText().toString());
        assertTrue(serve(() -> num.getText().toString().equals("2/2")));
        assertTrue(serve(() -> !progress.isShowing()));
        // Both files arrive whole: P.jpg although its resume fetched nothing, and V.mp4 in the
        // video album.
        assertArrayEquals(bytes(drone.card, "P.jpg"), bytes(Constant.mStoragePhotoPath, "P.jpg"));
        assertArrayEquals(bytes(drone.card, "V.mp4"), bytes(Constant.mStorageVideoPath, "V.mp4"));
        // the photo is registered once, by the scan of the moved file, with no recompressed copy beside it
        Uri photo = Uri.fromFile(new File(Constant.mStoragePhotoPath, "P.jpg"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && photo.equals(sent.getData())));
        // No insert into the image MediaStore table either.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(a.getContentResolver()).getInsertStatements()) {
            assertNotEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        }
        assertEquals("2024-05-03 P.jpg+ 2024-05-02 V.mp4+> 2024-05-01 W.mp4->", grid(a));

        // 20 ms pauses in the file server slow W.mp4's 400000 bytes enough that the test can
        // cancel midway, once a figure from 1 to 99 % shows.
        Http.pauseMs = 20;
        click(a, R.id.act_new_local_tv_select);
        tap(a, 5, 0);
        click(a, R.id.act_new_local_tv_download);
        TextView percent = progress.getContentView().findViewById(R.id.layout_newlocal_download_popwin_tv_progress);
        assertTrue(serve(() -> percent.getText().toString().matches("[1-9]\\d?%")));
        click(progress.getContentView(), R.id.layout_newlocal_download_popwin_iv_cancelx);
        assertFalse(progress.isShowing());
        // Cancel removes the part file from DOWNLOAD_PATH, nothing reaches the album, and W stays
        // marked as not downloaded.
        File part = new File(DownloadService.DOWNLOAD_PATH, "W.mp4");
        assertTrue(serve(() -> !part.exists()));
        assertFalse(new File(Constant.mStorageVideoPath, "W.mp4").exists());
        assertEquals("2024-05-03 P.jpg+ 2024-05-02 V.mp4+> 2024-05-01 W.mp4->", grid(a));
    }

    @Test
    public void deletesTheSelectionOnTheDroneAfterConfirmingAndTellsAFailure() throws Exception {
        put("A.jpg", 2, 10, 10);
        put("B.jpg", 2, 9, 10);
        put("C.mp4", 1, 9, 10);
        NewLocalActivity a = open();
        click(a, R.id.act_new_local_tv_select);
        // Ticks A.jpg (row 1) and C.mp4 (row 4). Confirming deletes both on the drone, leaving
        // B.jpg alone on the card and in the grid.
        tap(a, 1, 0);
        tap(a, 4, 0);
        click(a, R.id.act_new_local_tv_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm.getWindow().getDecorView(), R.id.btn_comfirm);
        assertTrue(Phone.waitFor(5000, () -> !popup().isShowing()));
        assertEquals("[B.jpg]", java.util.Arrays.toString(drone.card.list()));
        assertEquals("2024-05-02 B.jpg-", grid(a));

        // B.jpg is removed from the card directly, so the drone's delete fails: the delete_failed
        // toast shows and the grid keeps B.jpg.
        new File(drone.card, "B.jpg").delete();
        click(a, R.id.act_new_local_tv_select);
        tap(a, 1, 0);
        click(a, R.id.act_new_local_tv_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_comfirm);
        assertTrue(Phone.waitFor(5000, () -> !popup().isShowing()));
        assertEquals(a.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("2024-05-02 B.jpg-", grid(a));
    }

    @Test
    public void deletingEveryRowShownLoadsTheFirstPageAgain() throws Exception {
        // Ten day-2 files fill the first page under a single header at row 0; Z.jpg from day 1 is
        // left for the next page.
        for (int i = 0; i < 10; i++) {
            put("D" + i + ".jpg", 2, 9, 10);
        }
        put("Z.jpg", 1, 9, 10);
        NewLocalActivity a = open();
        click(a, R.id.act_new_local_tv_select);
        tap(a, 0, R.id.group_item_tv_select);
        click(a, R.id.act_new_local_tv_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_comfirm);
        // With no row left on screen, the screen loads the first page again, which now holds only
        // Z.jpg.
        assertTrue(Phone.waitFor(5000, () -> grid(a).equals("2024-05-01 Z.jpg-")));
        assertEquals("[Z.jpg]", java.util.Arrays.toString(drone.card.list()));
    }

    @Test
    public void deletingWholeDaysLeavesNoEmptyHeaderAndTheNextPageBringsNoDeletedFileBack() throws Exception {
        // Twenty files, A and B on each of days 1 to 10; the first page holds days 10 down to 6.
        for (int d = 1; d <= 10; d++) {
            put("A" + d + ".jpg", d, 10, 10);
            put("B" + d + ".jpg", d, 9, 10);
        }
        NewLocalActivity a = open();
        scrollToEnd(a);
        assertTrue(Phone.waitFor(3000, () -> grid(a).endsWith("2024-05-01 A1.jpg- B1.jpg-")));
        click(a, R.id.act_new_local_tv_select);
        // Each day is a header plus two rows, so the headers sit at positions 0, 3, 6, 9 and 12.
        for (int p = 0; p <= 12; p += 3) {
            tap(a, p, R.id.group_item_tv_select); // the five days of the first page
        }
        click(a, R.id.act_new_local_tv_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_comfirm);
        String left = "2024-05-05 A5.jpg- B5.jpg- 2024-05-04 A4.jpg- B4.jpg- 2024-05-03 A3.jpg- B3.jpg- "
                + "2024-05-02 A2.jpg- B2.jpg- 2024-05-01 A1.jpg- B1.jpg-";
        assertTrue(Phone.waitFor(5000, () -> !popup().isShowing()));
        assertEquals(left, grid(a));
        // The grid must be unchanged once the next page's answer arrives: no empty header appears
        // and no deleted file comes back.
        scrollToEnd(a); // the drone answers the next page, now empty
        Phone.waitFor(1000, () -> false);
        assertEquals(left, grid(a));
    }

    @Test
    public void viewerSwipesDownloadsWithPauseSharesAndDeletes() throws Exception {
        put("A.jpg", 2, 10, 10);
        put("B.jpg", 2, 9, 10);
        put("C.mp4", 1, 9, 300000);
        NewLocalActivity a = open();
        // Outside select mode, tapping row 2 (B.jpg) opens the viewer over the grid's rows.
        tap(a, 2, 0);
        // Android parcels the intent in startActivity, before the screen clears the list it handed
        // over; Robolectric keeps the list itself, so the test hands over the same rows, parcelled.
        Intent show = shadowOf(a).getNextStartedActivity().putExtra("data", new ArrayList<>(
                ((DownLoadFileListRecyclerAdapter) ((RecyclerView) a.findViewById(R.id.act_new_local_recyclerview)).getAdapter()).mDataList));
        Parcel parcel = Parcel.obtain();
        show.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        show = Intent.CREATOR.createFromParcel(parcel);
        // The list screen is paused and stopped, as it would be under the viewer, and it is
        // resumed at the end.
        screen.pause().stop();
        ActivityController<NewShowOnePicActivity> viewer = Robolectric.buildActivity(NewShowOnePicActivity.class, show).setup();
        NewShowOnePicActivity v = viewer.get();
        ViewPager pager = v.findViewById(R.id.act_show_one_pic_new_viewpager);
        // The viewer's pages hold only files (A, B, C), so B is page 1. Page 2, C.mp4, is not
        // downloaded yet, so its download button shows.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        Phone.waitFor(50, () -> false);
        View download = v.findViewById(R.id.act_show_one_pic_new_tv_download);
        assertEquals(View.VISIBLE, download.getVisibility());

        Http.pauseMs = 20;
        click(v, R.id.act_show_one_pic_new_tv_download);
        PopupWindow progress = popup();
        TextView percent = progress.getContentView().findViewById(R.id.layout_popwin_tv_progress);
        assertTrue(serve(() -> percent.getText().toString().matches("[1-9]\\d?%")));
        // Back during the download closes the progress popup and stops the transfer, but keeps the
        // viewer open.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(progress.isShowing());
        assertFalse(v.isFinishing());
        File part = new File(DownloadService.DOWNLOAD_PATH, "C.mp4");
        // After the pause, the part file's length lies between 0 and 300000 bytes and does not
        // grow, so the file remains for a resume.
        serve(() -> true);
        Phone.waitFor(300, () -> false);
        long kept = part.length();
        Phone.waitFor(200, () -> false);
        assertTrue(kept > 0 && kept < 300000 && part.length() == kept);

        Http.pauseMs = 0;
        // Downloading again without throttling completes C.mp4 byte for byte and hides the
        // download button.
        click(v, R.id.act_show_one_pic_new_tv_download);
        assertTrue(serve(() -> !progress.isShowing()));
        assertArrayEquals(bytes(drone.card, "C.mp4"), bytes(Constant.mStorageVideoPath, "C.mp4"));
        assertEquals(View.GONE, download.getVisibility());

        click(v, R.id.act_show_one_pic_new_iv_share);
        Intent share = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("FwVideo/C.mp4"));

        click(v, R.id.act_show_one_pic_new_tv_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        while (v.findViewById(R.id.act_show_one_pic_new_pb).getVisibility() != View.VISIBLE) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // until the dialog's button has sent the delete
        }
        pager.setCurrentItem(0); // swiped to another page before the drone confirms it
        // Deleting C.mp4 while page 0 is shown still removes C: two pages remain, A and B, and
        // page 1 is current.
        assertTrue(Phone.waitFor(5000, () -> pager.getAdapter().getCount() == 2));
        StringBuilder pages = new StringBuilder();
        for (Object m : ((ViewPagerAdapter<?>) pager.getAdapter()).mDatas) {
            pages.append(((DownLoadModel) m).getFileName()).append(' ');
        }
        assertEquals("A.jpg B.jpg ", pages.toString());
        assertEquals(1, pager.getCurrentItem());
        assertFalse(new File(drone.card, "C.mp4").exists());
        viewer.pause().stop().destroy();
        // Back on the list screen, C.mp4 is gone from the grid as well.
        screen.restart().resume();
        assertEquals("2024-05-02 A.jpg- B.jpg-", grid(a));
    }
}
