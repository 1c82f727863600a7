/*
 * Shows photos and videos found in two local folders as a four-column grid grouped by date, and
 * lets the user select and delete files. On create, each folder is scanned and its entries sorted
 * newest-first by date string. Full-width header rows (type 4) are then inserted before each run
 * of equal dates, and ordinary rows are type 0. The photo and video lists each back their own
 * ShowPhotoAdapter, and the checkboxes swap which adapter and layout manager the one RecyclerView
 * uses. Selection flags live on the list entries and are read by the delete button. A delete, or
 * an EventBus message, removes rows in place and then drops headers left without items.
 */
package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.funsnap.R;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.adapter.ShowPhotoAdapter;
import com.app.funsnap.adapter.SimpleDecoration;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.AlbumModel;
import com.app.funsnap.bean.Constant;
import com.app.funsnap.bean.ShowAlbumModel;
import com.app.funsnap.bean.VideoGridViewModel;
import com.app.funsnap.utils.DialogUtils;
import com.app.funsnap.utils.FileUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 手机端本地化浏览
 */
public class OutLocalPhoneActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = OutLocalPhoneActivity.class.getName();
    private ImageView mIv_back;
    private RecyclerView mRecyclerView;
    private CheckBox mCb_sdcard;
    private CheckBox mCb_video;
    private CheckBox mCb_pic;
    /**
     * Each tab keeps its own layout manager, created once and reused whenever that tab is shown
     * again.
     */
    private GridLayoutManager mGridLayoutManager_photo;
    private GridLayoutManager mGridLayoutManager_video;
    /**
     * Rows shown for photos, headers included; this same list object is passed to the photo
     * adapter's constructor, and later deletes edit it in place.
     */
    private List<ShowAlbumModel> mShowPhotoList;
    /**
     * Scratch list used only while rows are built in initPhotoData; it is emptied again before
     * that method returns.
     */
    private ArrayList<ShowAlbumModel> mShowPhotoListTemp;
    private List<ShowAlbumModel> mShowVideoList;
    private ArrayList<ShowAlbumModel> mShowVideoListTemp;
    private ShowPhotoAdapter mShowPhotoAdapter;
    private ShowPhotoAdapter mShowVideoAdapter;
    private ProgressBar mProgressBar;
    private TextView mTv_select;
    private AutoRelativeLayout mArl_delete_item;
    private TextView mTv_delete;
    /**
     * True while selection mode is on. It is set by the select button and cleared by cancelAll.
     */
    public boolean mIsSelectAllFlag;
    private AlertDialog mAlertDialog;
    /**
     * Flagged item rows gathered by the delete button from the tab on screen; header rows are
     * never added.
     */
    private ArrayList<ShowAlbumModel> preDeleteArray;
    /**
     * Rows whose files were actually deleted in ensureDelete; cleared once they have been taken
     * out of the shown list.
     */
    private ArrayList<ShowAlbumModel> preSaveDeleteArray;
    private View mDeletePopView;
    private ImageView mIv_deleteCancelX;
    private TextView mTv_num_delete;
    private PopupWindow mDeletePopWindow;
    /**
     * Denominator of the progress text, fixed before any file is deleted so it stays constant
     * while the count climbs.
     */
    private int mPreDeleteCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws; the
        // support action bar is hidden separately after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_out_local_phone);
        getSupportActionBar().hide();
        MyApplication.getInstance().addActivity(this);

        // initView must run first because every later step uses the fields it fills. initListener
        // must come before the checkbox change below so that change reaches onCheckedChanged.
        initView();
        initListener();
        initRecyclerView();
        // Both loaders attach their adapter to the same RecyclerView, so the video loader, called
        // last, leaves its adapter attached.
        initPhotoData();
        initVideoData();
        initDeletePopWindow();
        // If this changes the checkbox state, onCheckedChanged runs its video branch, which clears
        // selection and reattaches the video adapter; it relies on the lists and popup built
        // above.
        mCb_video.setChecked(true);
        // Registering last means no delete message can reach the handler before both lists exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Pairs with the EventBus registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView() {
        // Added once here; the decoration belongs to the RecyclerView and so stays across adapter
        // swaps.
        mRecyclerView.addItemDecoration(new SimpleDecoration(5, 0, 0, 15));
    }

    private void initPhotoData() {
        List<AlbumModel> mList = new ArrayList<>();
        mShowPhotoList = new ArrayList<>();
        mShowPhotoListTemp = new ArrayList<>();
        // FileUtils fills mList from the photo folder, and each entry becomes a type 0 row tagged
        // with the date string getDayTime returns for its path.
        FileUtils.scanPhotoFile(mList, Constant.photoPath);
        for (int i = 0; i < mList.size(); i++) {
            String datetime = getDayTime(mList.get(i).getPath());
            ShowAlbumModel showAlbumModel = new ShowAlbumModel(mList.get(i).getPath(), 0, datetime);
            mShowPhotoList.add(showAlbumModel);
        }

        //按日期倒序排列
        Collections.sort(mShowPhotoList, new Comparator<ShowAlbumModel>() {
            @Override
            public int compare(ShowAlbumModel lhs, ShowAlbumModel rhs) {
                return rhs.getDatetime().compareTo(lhs.getDatetime());
            }
        });

        // Rebuilds the list with a header before the first row and before every row whose date
        // differs from the previous one; since equal strings are adjacent after the sort, each
        // date gets one header. Dates [b, b, a] give [header b, b, b, header a, a]. Each new row
        // stores its index in the new list as position.
        for (int j = 0; j < mShowPhotoList.size(); j++) {
            if (j == 0) {
                ShowAlbumModel showAlbumModel = new ShowAlbumModel(mShowPhotoList.get(j).getPath(), 4, mShowPhotoList.get(j).getDatetime());
                showAlbumModel.position = mShowPhotoListTemp.size();
                mShowPhotoListTemp.add(showAlbumModel);
            }

            if (j > 0) {//保证不越界 mShowPhotoList.get(j - 1)
                if (!mShowPhotoList.get(j - 1).getDatetime().equals(mShowPhotoList.get(j).getDatetime())) {
                    ShowAlbumModel showAlbumModel = new ShowAlbumModel(mShowPhotoList.get(j).getPath(), 4, mShowPhotoList.get(j).getDatetime());
                    showAlbumModel.position = mShowPhotoListTemp.size();
                    mShowPhotoListTemp.add(showAlbumModel);
                }
            }

            ShowAlbumModel showAlbumModel = new ShowAlbumModel(mShowPhotoList.get(j).getPath(), 0, mShowPhotoList.get(j).getDatetime());
            showAlbumModel.position = mShowPhotoListTemp.size();
            mShowPhotoListTemp.add(showAlbumModel);
        }

        // The rows are copied back into the same list object rather than replacing it, so the
        // adapter given this list sees the rebuilt rows.
        mShowPhotoList.clear();
        mShowPhotoList.addAll(mShowPhotoListTemp);
        mShowPhotoListTemp.clear();

        for (int i = 0; i < mShowPhotoList.size(); i++) {
            Log.e(TAG, "initPhotoData: " + mShowPhotoList.get(i).toString());

        }

        initPhotoRecyclerView();
    }


    private void initVideoData() {
        List<VideoGridViewModel> mList = new ArrayList<>();
        mShowVideoList = new ArrayList<>();
        mShowVideoListTemp = new ArrayList<>();
        FileUtils.scanVideoFile(mList, Constant.videoPath);
        for (int i = 0; i < mList.size(); i++) {
            String datetime = getDayTime(mList.get(i).getPath());
            ShowAlbumModel showAlbumModel = new ShowAlbumModel(mList.get(i).getPath(), 0, datetime);
            mShowVideoList.add(showAlbumModel);
        }

        //按日期倒序排列
        Collections.sort(mShowVideoList, new Comparator<ShowAlbumModel>() {
            @Override
            public int compare(ShowAlbumModel lhs, ShowAlbumModel rhs) {
                return rhs.getDatetime().compareTo(lhs.getDatetime());
            }
        });

        // Same header interleaving as for photos, except that video rows leave position unset.
        for (int i = 0; i < mShowVideoList.size(); i++) {
            if (i == 0) {
                ShowAlbumModel showAlbumModel = new ShowAlbumModel(mShowVideoList.get(i).getPath(), 4, mShowVideoList.get(i).getDatetime());
                mShowVideoListTemp.add(showAlbumModel);
            }

            if (i > 0) {//保证不越界 mShowVideoList.get(i - 1)
                if (!mShowVideoList.get(i - 1).getDatetime().equals(mShowVideoList.get(i).getDatetime())) {
                    ShowAlbumModel showAlbumModel = new ShowAlbumModel(mShowVideoList.get(i).getPath(), 4, mShowVideoList.get(i).getDatetime());
                    mShowVideoListTemp.add(showAlbumModel);
                }
            }

            ShowAlbumModel showAlbumModel = new ShowAlbumModel(mShowVideoList.get(i).getPath(), 0, mShowVideoList.get(i).getDatetime());
            mShowVideoListTemp.add(showAlbumModel);
        }

        mShowVideoList.clear();
        mShowVideoList.addAll(mShowVideoListTemp);
        mShowVideoListTemp.clear();

        initVideoRecyclerView();
    }


    private void initPhotoRecyclerView() {
        Log.e(TAG, "initPhotoRecyclerView: " + mShowPhotoList.size());
        // The adapter and layout manager are built on the first call only; later calls, made when
        // the photo tab is chosen, reuse them.
        if (mShowPhotoAdapter == null) {
            mShowPhotoAdapter = new ShowPhotoAdapter(this, mShowPhotoList);

        }
        if (mGridLayoutManager_photo == null) {
            mGridLayoutManager_photo = new GridLayoutManager(this, 4);
        }

        // A header row fills all four columns and every other row one cell, so each date starts on
        // its own line of the grid.
        mGridLayoutManager_photo.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mShowPhotoList.get(position).type == 4) {
                    return 4;
                }
                return 1;
            }
        });

        mRecyclerView.setLayoutManager(mGridLayoutManager_photo);

        mShowPhotoAdapter.setOnGroupItemClick(new ShowPhotoAdapter.onGroupItemClick() {
            @Override
            public void click(View v, int position, boolean isChecked) {
                Log.e(TAG, "click: showphotoapter");
                ShowAlbumModel mShowAlbumModel = mShowPhotoList.get(position);
                switch (v.getId()) {
                    // Tapping a header's select sets or clears the flag of every item row after it
                    // that has the same date. The scan runs to the end of the list, but because
                    // dates stay grouped, only that header's rows match. The whole grid is redrawn
                    // so their checkboxes update.
                    case R.id.layout_showphoto_groupitem_tv_select:
                        if (isChecked) {
                            for (int j = position + 1; j < mShowPhotoList.size(); j++) {
                                if (mShowPhotoList.get(j).getType() == 0 && mShowPhotoList.get(j).getDatetime().equals(mShowAlbumModel.getDatetime())) {
                                    mShowPhotoList.get(j).setFlag(true);
                                }
                            }

                        } else {
                            for (int j = position + 1; j < mShowPhotoList.size(); j++) {
                                if (mShowPhotoList.get(j).getType() == 0 && mShowPhotoList.get(j).getDatetime().equals(mShowAlbumModel.getDatetime())) {
                                    mShowPhotoList.get(j).setFlag(false);

                                }
                            }
                        }
                        mShowPhotoAdapter.notifyDataSetChanged();

                        break;
                    // A single item's checkbox only records its state on the row; no redraw is
                    // requested.
                    case R.id.layout_showphoto_normalitem_checkbox:
                        mShowAlbumModel.setFlag(isChecked);
                        break;
                }
            }
        });
        // The adapter is attached after the layout manager and span lookup are in place.
        mRecyclerView.setAdapter(mShowPhotoAdapter);
    }


    private void initVideoRecyclerView() {
        if (mShowVideoAdapter == null) {
            mShowVideoAdapter = new ShowPhotoAdapter(this, mShowVideoList);
        }

        if (mGridLayoutManager_video == null) {
            mGridLayoutManager_video = new GridLayoutManager(this, 4);
        }

        mGridLayoutManager_video.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mShowVideoList.get(position).type == 4) {
                    return 4;
                }
                return 1;
            }
        });

        mRecyclerView.setLayoutManager(mGridLayoutManager_video);

        // Same header-wide and single-item selection handling as the photo grid, applied to the
        // video list.
        mShowVideoAdapter.setOnGroupItemClick(new ShowPhotoAdapter.onGroupItemClick() {
            @Override
            public void click(View v, int position, boolean isChecked) {
                Log.e(TAG, "click: showVideoAdapter");
                ShowAlbumModel mShowAlbumModel = mShowVideoList.get(position);
                switch (v.getId()) {
                    case R.id.layout_showphoto_groupitem_tv_select:
                        if (isChecked) {
                            for (int j = position + 1; j < mShowVideoList.size(); j++) {
                                if (mShowVideoList.get(j).getType() == 0 && mShowVideoList.get(j).getDatetime().equals(mShowAlbumModel.getDatetime())) {
                                    mShowVideoList.get(j).setFlag(true);
                                }
                            }

                        } else {
                            for (int j = position + 1; j < mShowVideoList.size(); j++) {
                                if (mShowVideoList.get(j).getType() == 0 && mShowVideoList.get(j).getDatetime().equals(mShowAlbumModel.getDatetime())) {
                                    mShowVideoList.get(j).setFlag(false);
                                }
                            }
                        }
                        mShowVideoAdapter.notifyDataSetChanged();
                        break;
                    case R.id.layout_showphoto_normalitem_checkbox:
                        mShowAlbumModel.setFlag(isChecked);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mShowVideoAdapter);
    }

    private void initListener() {
        mIv_back.setOnClickListener(this);

        mCb_sdcard.setOnCheckedChangeListener(this);
        mCb_pic.setOnCheckedChangeListener(this);
        mCb_video.setOnCheckedChangeListener(this);
        mTv_select.setOnClickListener(this);
        mTv_delete.setOnClickListener(this);
    }

    private void initView() {
        mIv_back = findViewById(R.id.act_out_local_phone_iv_back);
        mRecyclerView = findViewById(R.id.act_out_local_phone_recyclerview);
        mCb_sdcard = findViewById(R.id.act_out_local_phone_cb_sdcard);
        mCb_video = findViewById(R.id.act_out_local_phone_cb_video);
        mCb_pic = findViewById(R.id.act_out_local_phone_cb_pic);
        mProgressBar = findViewById(R.id.act_out_local_phone_pb);
        mTv_select = findViewById(R.id.act_out_local_phone_tv_select);
        mArl_delete_item = findViewById(R.id.act_out_local_phone_arl_delete_item);
        mTv_delete = findViewById(R.id.act_out_local_phone_tv_delete);
    }

    /**
     * Handles a deleteItemLocal message whose info holds the deleted file's path; other messages
     * are ignored. With no threadMode given, EventBus runs it on the posting thread. The video
     * list is searched first, and only the first item row with that path is removed from whichever
     * list holds it. Emptied headers are then dropped and that adapter is redrawn.
     */
    @Subscribe
    public void onEventMainThread(EventBusMessage event) {
        String message = event.message;

        if ("deleteItemLocal".equals(message)) {
            String path = event.info;

            for (int i = 0; i < mShowVideoList.size(); i++) {
                if (mShowVideoList.get(i).getPath().equals(path) && mShowVideoList.get(i).getType() == 0) {
                    mShowVideoList.remove(i);
                    clearEmptyHeaders(mShowVideoList);
                    mShowVideoAdapter.mDataList=mShowVideoList;
                    mShowVideoAdapter.notifyDataSetChanged();
                    return;
                }
            }

            for (int i = 0; i < mShowPhotoList.size(); i++) {
                if (mShowPhotoList.get(i).getPath().equals(path) && mShowPhotoList.get(i).getType() == 0) {
                    mShowPhotoList.remove(i);
                    clearEmptyHeaders(mShowPhotoList);
                    mShowPhotoAdapter.mDataList=mShowPhotoList;
                    mShowPhotoAdapter.notifyDataSetChanged();
                    return;
                }
            }


        }

    }

    // 删除没有内容的组标
    private void clearEmptyHeaders(List<ShowAlbumModel> list) {
        // A header is removed when the row after it has a different date, meaning its group is
        // empty, or when it is the last row. Example: [header x, header y, y] loses header x,
        // becomes [header y, y], and the scan goes on from index 1.
        for (int j = 0; j < list.size(); ) {
            ShowAlbumModel showAlbumModel = list.get(j);
            if (j + 1 < list.size()) {
                if (showAlbumModel.getType() == 4) {
                    String datetime = list.get(j + 1).getDatetime();
                    if (!showAlbumModel.getDatetime().equals(datetime)) {
                        list.remove(j);
                    }
                }
            } else if (j + 1 == list.size()) {
                if (showAlbumModel.getType() == 4) {
                    list.remove(j);
                }
            }
            j++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_out_local_phone_iv_back:
                finish();
                break;
            case R.id.act_out_local_phone_tv_select:
                // The button's current text decides the mode. "select" enters selection mode, and
                // any other text leaves it through cancelAll.
                if (mTv_select.getText().toString().equals(getString(R.string.select))) {
                    mIsSelectAllFlag = true;
                    mTv_select.setText(getString(R.string.cancel));
                    mArl_delete_item.setVisibility(View.VISIBLE);
                    // Only the adapter on screen is switched into its checkbox mode.
                    if (mCb_video.isChecked()) {
                        mShowVideoAdapter.setClick(true);
                    } else {
                        mShowPhotoAdapter.setClick(true);
                    }

                } else {
                    cancelAll();
                }

                // Redraws the visible grid so rows show or hide their checkboxes for the new mode.
                if (mCb_video.isChecked()) {
                    mShowVideoAdapter.notifyDataSetChanged();

                } else {
                    mShowPhotoAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.act_out_local_phone_tv_delete:
                // Both lists are created on first use and emptied on every press, so they only
                // reflect the current tap.
                if (preDeleteArray == null) {
                    preDeleteArray = new ArrayList<>();
                }
                if (preSaveDeleteArray == null) {
                    preSaveDeleteArray = new ArrayList<>();
                }

                preDeleteArray.clear();
                preSaveDeleteArray.clear();

                // Gathers flagged item rows from the data list of the adapter whose tab is on
                // screen.
                if (mCb_video.isChecked()) {
                    for (int i = 0; i < mShowVideoAdapter.mDataList.size(); i++) {
                        if (mShowVideoAdapter.mDataList.get(i).getType() == 0 && mShowVideoAdapter.mDataList.get(i).getFlag()) {
                            preDeleteArray.add(mShowVideoAdapter.mDataList.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mShowPhotoAdapter.mDataList.size(); i++) {
                        if (mShowPhotoAdapter.mDataList.get(i).getType() == 0 && mShowPhotoAdapter.mDataList.get(i).getFlag()) {
                            preDeleteArray.add(mShowPhotoAdapter.mDataList.get(i));
                        }
                    }
                }
                // With nothing flagged the user gets a toast and no dialog is built.
                if (preDeleteArray.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_select_item_delete), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(TAG, "ensureDelete: " + preDeleteArray.size());

                // The dialog is only built while none is held. Both buttons dismiss it and drop
                // the reference, so the next press can build a new one. Confirm runs ensureDelete
                // before the dismiss.
                if (mAlertDialog == null) {
                    mAlertDialog = new DialogUtils().showAlert(this, getString(R.string.ensure_delete), new DialogUtils.ClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog, View v) {
                            switch (v.getId()) {
                                case R.id.btn_comfirm:
                                    ensureDelete();
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                    break;
                                case R.id.btn_cancel:
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                    break;

                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Leaves selection mode by resetting the select button and hiding the delete bar. It also
     * turns off checkbox mode on the adapter of whichever tab is checked at call time and clears
     * every row's flag in that list. It requests no redraw itself.
     */
    private void cancelAll() {
        mIsSelectAllFlag = false;
        mTv_select.setText(getString(R.string.select));
        mArl_delete_item.setVisibility(View.GONE);

        if (mCb_video.isChecked()) {
            mShowVideoAdapter.setClick(false);
            for (int i = 0; i < mShowVideoList.size(); i++) {
                mShowVideoList.get(i).setFlag(false);
            }
        } else {
            mShowPhotoAdapter.setClick(false);
            for (int i = 0; i < mShowPhotoList.size(); i++) {
                mShowPhotoList.get(i).setFlag(false);
            }
        }
    }

    /**
     * Shows the progress popup, deletes each selected file from disk, then removes the deleted
     * rows from the list on screen and redraws it.
     */
    private void ensureDelete() {
        if (mDeletePopWindow != null) {
            mDeletePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            boolean showing = mDeletePopWindow.isShowing();
            Log.e(TAG, "ensureDelete: showing=" + showing);
        }

        // With three files selected where the second fails to delete, the text reads 1/3 after the
        // first and 2/3 after the third.
        mPreDeleteCount = preDeleteArray.size();
        // Only files that exist and whose delete() returns true are put into preSaveDeleteArray.
        // Items that fail stay in the list and keep their flag until cancelAll runs.
        for (int i = 0; i < preDeleteArray.size(); i++) {
            File file = new File(preDeleteArray.get(i).getPath());
            if (file.exists()) {
                boolean delete = file.delete();
                if (delete) {
                    preSaveDeleteArray.add(preDeleteArray.get(i));
                    int deleteCount = preSaveDeleteArray.size();

                    mTv_num_delete.setText(deleteCount + "/" + mPreDeleteCount);
                }
            }
        }

        // For each deleted file, the first item row with its path is removed. Breaking right after
        // the removal keeps the inner loop from running on the shifted list.
        if (mCb_video.isChecked()) {


            for (int i = 0; i < preSaveDeleteArray.size(); i++) {
                for (int j = 0; j < mShowVideoList.size(); j++) {
                    if (mShowVideoList.get(j).getType() == 0 && mShowVideoList.get(j).getPath().equals(preSaveDeleteArray.get(i).getPath())) {
                        mShowVideoList.remove(j);
                        break;
                    }
                }
            }

            // Drops headers emptied by the removals; this also ends selection mode.
            clearDateBeforeNotifyVideo();

            if (mDeletePopWindow != null) {
                mDeletePopWindow.dismiss();
            }
            preSaveDeleteArray.clear();
            mShowVideoAdapter.notifyDataSetChanged();
        } else {

            for (int i = 0; i < preSaveDeleteArray.size(); i++) {
                for (int j = 0; j < mShowPhotoList.size(); j++) {
                    if (mShowPhotoList.get(j).getType() == 0 && mShowPhotoList.get(j).getPath().equals(preSaveDeleteArray.get(i).getPath())) {
                        mShowPhotoList.remove(j);
                        break;
                    }
                }
            }

            clearDateBeforeNotifyPhoto();

            if (mDeletePopWindow != null) {
                mDeletePopWindow.dismiss();
            }
            preSaveDeleteArray.clear();
            mShowPhotoAdapter.notifyDataSetChanged();
        }
    }

    private void clearDateBeforeNotifyPhoto() {
        ArrayList<Integer> integers = new ArrayList<>();
        // Indices of empty headers are collected in one pass and removed afterwards, so the scan
        // never runs over a list that is shrinking under it.
        for (int i = 0; i < mShowPhotoList.size(); ) {
            //当当前组内 不存在，则删除组标
            if (i + 1 == mShowPhotoList.size()) {//最后的datetime不需要比较，只需要判断是否为组标
                if (mShowPhotoList.get(i).getType() == 4)
                    integers.add(i);//筛选出 不存在内容 的组标
            } else if (mShowPhotoList.get(i).getType() == 4 && (!(mShowPhotoList.get(i + 1).getDatetime().equals(mShowPhotoList.get(i).getDatetime())))) {
                integers.add(i);
            }
            i++;

        }

        for (int i = 0; i < integers.size(); i++) {
            Integer index = integers.get(i);
            // Each earlier removal shifts later rows left by one, so the i-th stored index is
            // reduced by i: stored [1, 4] removes row 1, then row 3. The arithmetic unboxes to
            // int, so List.remove(int) removes by position rather than by matching an Integer.
            mShowPhotoList.remove(index - i);
        }
        // Ends selection mode and clears the photo flags, since the photo tab is the one checked
        // when ensureDelete calls this.
        cancelAll();
        mShowVideoAdapter.notifyDataSetChanged();
        integers.clear();
    }


    private void clearDateBeforeNotifyVideo() {
        // Same empty-header removal for the video list, followed by leaving selection mode and
        // redrawing the video grid.
        Log.e(TAG, "clearDateBeforeNotify: list.size()=" + mShowVideoList.size());
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < mShowVideoList.size(); ) {
            //当当前组内 不存在，则删除组标
            if (i + 1 == mShowVideoList.size()) {//最后的datetime不需要比较，只需要判断是否为组标
                if (mShowVideoList.get(i).getType() == 4)
                    integers.add(i);//筛选出 不存在内容 的组标
            } else if (mShowVideoList.get(i).getType() == 4 && (!(mShowVideoList.get(i + 1).getDatetime().equals(mShowVideoList.get(i).getDatetime())))) {
                integers.add(i);
            }
            i++;
        }

        Log.e(TAG, "clearDateBeforeNotify:integers.size()= " + integers.size());

        for (int i = 0; i < integers.size(); i++) {
            Integer index = integers.get(i);
            mShowVideoList.remove(index - i);
        }

        cancelAll();
        mShowVideoAdapter.notifyDataSetChanged();
        integers.clear();
    }


    /**
     * Builds the progress popup. Its view is inflated only if absent, and the count text view
     * found here is the one ensureDelete writes into.
     */
    private void initDeletePopWindow() {
        if (mDeletePopView == null) {
            mDeletePopView = LayoutInflater.from(this).inflate(R.layout.layout_popwin_delete_newlocal, null);
        }
        mIv_deleteCancelX = mDeletePopView.findViewById(R.id.layout_newlocal_delete_popwin_iv_cancelx);
        mTv_num_delete = mDeletePopView.findViewById(R.id.layout_newlocal_delete_popwin_tv_num);
        mIv_deleteCancelX.setOnClickListener(this);
        // Neither focusable nor closed by outside touches, so it stays up until ensureDelete
        // dismisses it.
        if (mDeletePopWindow == null) {
            mDeletePopWindow = new PopupWindow(mDeletePopView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            mDeletePopWindow.setOutsideTouchable(false);
            mDeletePopWindow.setFocusable(false);
        }

        // The size is set on every call as fractions of Constant.WIDTH and HEIGHT; with 1000 by
        // 500 it becomes 400 by 300.
        mDeletePopWindow.setWidth(Constant.WIDTH * 2 / 5);//宽高
        mDeletePopWindow.setHeight(Constant.HEIGHT * 3 / 5);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Makes the three checkboxes act as one choice: checking one unchecks the other two. Those
        // unchecks call back here with isChecked false and are ignored, and setChecked(true) on
        // the box already checked fires no callback. Because the boxes are set before cancelAll,
        // it resets the tab just chosen.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.act_out_local_phone_cb_sdcard:
                    // The sdcard choice only ends selection and keeps whichever adapter was
                    // already attached.
                    mCb_sdcard.setChecked(true);
                    mCb_video.setChecked(false);
                    mCb_pic.setChecked(false);
                    cancelAll();
                    break;
                case R.id.act_out_local_phone_cb_video:
                    mCb_sdcard.setChecked(false);
                    mCb_video.setChecked(true);
                    mCb_pic.setChecked(false);
                    cancelAll();
                    // Reattaches the video adapter and layout manager, then hides the progress
                    // bar.
                    initVideoRecyclerView();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case R.id.act_out_local_phone_cb_pic:
                    mCb_sdcard.setChecked(false);
                    mCb_video.setChecked(false);
                    mCb_pic.setChecked(true);
                    cancelAll();
                    // Reattaches the photo adapter and layout manager, then hides the progress
                    // bar.
                    initPhotoRecyclerView();
                    mProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
