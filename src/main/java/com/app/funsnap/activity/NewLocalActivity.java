/*
 * Shows the files a camera reports over SocketService as a four-column grid grouped under day
 * headers, one filter (all, pictures or videos) at a time, and runs downloads and deletions on a
 * user selection. Socket replies reach mReceiver as local broadcasts, dealSocketRevMsg turns each
 * into a mHandler message by its prefix, and the handler parses records into the receive list and
 * rebuilds the display list shared with the adapter. Downloads and deletions run from queues one
 * file at a time: the next starts only on an ACTION_FINISHED broadcast or a delete-success reply,
 * while a popup shows the count.
 */
package com.app.funsnap.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import com.app.funsnap.DownLoadServer.DownloadService;
import com.app.funsnap.R;
import com.app.funsnap.adapter.DownLoadFileListRecyclerAdapter;
import com.app.funsnap.adapter.EventBusMessage;
import com.app.funsnap.adapter.SimpleDecoration;
import com.app.funsnap.base.MyApplication;
import com.app.funsnap.bean.ConnectIP;
import com.app.funsnap.bean.DownLoadModel;
import com.app.funsnap.interfacer.CustomClickListener;
import com.app.funsnap.network.SocketService;
import com.app.funsnap.utils.DialogUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static com.app.funsnap.adapter.DownLoadFileListRecyclerAdapter.GROUP_ITEM;
import static com.app.funsnap.adapter.DownLoadFileListRecyclerAdapter.NORMAL_ITEM;

/**
 * Lists the camera's files under a filter (all, pictures or videos), paged over SocketService and
 * grouped under day header rows, and lets the user download or delete a selection.
 * mDownLoadInfoListReceive holds records in arrival order; a deleted record's place is kept as null,
 * so its size still counts the records received. mDownLoadInfoList is the display list, with header
 * rows (show type 4) between file rows (show type 1).
 */
public class NewLocalActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = NewLocalActivity.class.getName();
    /**
     * TYPE_NORMAL is stored in mDownLoadType with every page request and is also the first
     * constructor argument of every header row built here.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_LOCK = 1;
    private static final int TYPE_PICTURE = 2;
    /**
     * Message codes the handler switches on; dealSocketRevMsg picks MSG_LOAD_FINISH,
     * MSG_DELETE_FINISH or MSG_DELETE_FAULT from the prefix of a socket reply.
     */
    private static final int MSG_LOAD_FINISH = 0;
    /**
     * Reply prefixes matched with startsWith in dealSocketRevMsg; a reply starting with
     * CMD_GETCAMFILENAME carries a page of file records.
     */
    public static final String CMD_GETCAMFILENAME = "CMD_GETCAMFILENAME";
    /**
     * A reply with this prefix only hides the loading spinner.
     */
    public static final String CMD_ACK_GETCAMFILE = "CMD_ACK_GETCAMFILE";
    public static final String CMD_DELSUCCESS = "CMD_DELSUCCESS";
    private static final int MSG_DELETE_FINISH = 1;
    private static final int MSG_IMAGE_FINISH = 2;
    private static final int MSG_FILELOAD_FINISH = 3;
    private static final int SEND_COMMAND_FIRST = 4;
    public static final String CMD_DELFAULT = "CMD_DELFAULT";
    private static final int MSG_DELETE_FAULT = 5;
    private GridLayoutManager mGridLayoutManager;
    private ArrayList<DownLoadModel> mDownLoadInfoListReceive;
    private SocketService mSocketService;
    /**
     * Model from the latest ACTION_UPDATE broadcast; the download popup's close button stops this
     * file.
     */
    private DownLoadModel mFileInfoUpdate;
    private PopupWindow mDeletePopWindow;
    private PopupWindow mDownloadPopWindow;
    private AlertDialog mAlertDialog;
    private AutoRelativeLayout mArl_downloadDeleteItem;
    private CheckBox mCb_pic;
    private CheckBox mCb_total;
    private CheckBox mCb_video;
    private DownLoadFileListRecyclerAdapter mDownLoadFileListRecycleAdapter;
    /**
     * Handed to the adapter at construction and only ever cleared and refilled in place, so edits
     * here followed by notifyDataSetChanged redraw the grid.
     */
    private ArrayList<DownLoadModel> mDownLoadInfoList;
    private ImageView mIv_back;
    private ImageView mIv_cancelX;
    private ImageView mIv_deleteCancelX;
    /**
     * Queue length when a delete batch started; the delete popup shows progress against it as
     * done/total.
     */
    private int mPreDeleteCount;
    /**
     * Queue length when a download batch started; the download popup shows its count against it.
     */
    private int mPreDownLoadCount;
    /**
     * Downloads still waiting; the head is removed as soon as it is handed to DownloadService.
     */
    private ArrayList<DownLoadModel> mPreDownloadArray;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBar_download;
    private RecyclerView mRecyclerView;
    private TextView mTv_delete;
    private TextView mTv_download;
    private TextView mTv_num_delete;
    private TextView mTv_num_download;
    private TextView mTv_progress;
    private TextView mTv_select;
    /**
     * Deletions still waiting; the head is removed only after a delete-success reply matched it to
     * a file row by name. Created on the first delete click.
     */
    private ArrayList<DownLoadModel> preDeleteArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_local);
        MyApplication.getInstance().addActivity(this);
        // Views must be found before initData, which checks the all box, builds the grid and may
        // send the first page request; the popups are built afterwards but before any click can
        // show them.
        initView();
        initData();
        initListener();
        Log.e(TAG, "onCreate:mDownLoadInfoList.size()= " + mDownLoadInfoList.size());
        initDownloadProgressPopWindow();
        initDeletePopWindow();
    }




    /**
     * The EventBus registration made here is removed only in onDestroy, so delete and download
     * events posted while the activity is stopped still arrive.
     */
    private void initListener() {
        mIv_back.setOnClickListener(this);
        mTv_select.setOnClickListener(this);
        mTv_delete.setOnClickListener(this);
        mTv_download.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }


    /**
     * 监听智能机下载
     */
    private void initDownloadListener() {
        // The first action carries a socket reply string in its msg extra; the update and finished
        // actions report DownloadService progress through finished and fileInfo extras.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DOWNLOAD_FRAGMENT");
        intentFilter.addAction("ACTION_UPDATE");
        intentFilter.addAction("ACTION_PAUSE");//接收下载停止广播
        intentFilter.addAction("ACTION_FINISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

    }

    /**
     * The receiver is registered before the first page is asked for (initData), again on each restart,
     * and removed in onStop, so replies and download progress arriving while stopped are not handled here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initDownloadListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: mCbTotalChecked=" + mCbTotalChecked);

        // When a delete from another screen emptied the list, the checked filter box is unchecked
        // and checked again. onCheckedChanged ignores the unchecking, and the re-check clears both
        // lists, sets mPageNum to 1 and asks for page 1, so the grid reloads from the camera.
        if (mIsDeleteCompleteFromOnePicActivityFlag) {
            if (mCbTotalChecked) {
                mCb_total.setChecked(false);
                mCb_total.setChecked(true);
            }

            if (mCbPicChecked) {
                mCb_pic.setChecked(false);
                mCb_pic.setChecked(true);
            }

            if (mCbVideoChecked) {
                mCb_video.setChecked(false);
                mCb_video.setChecked(true);
            }

            mIsDeleteCompleteFromOnePicActivityFlag = false;
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //解绑广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }


    private void initData() {

        // The box is checked before the listeners are attached further down, so this does not
        // reach onCheckedChanged; page 1 is requested directly below instead.
        mCb_total.setChecked(true);
        mCbTotalChecked = true;
        if (mDownLoadInfoList == null) {
            mDownLoadInfoList = new ArrayList<>();
        }

        if (mDownLoadInfoListReceive == null) {
            mDownLoadInfoListReceive = new ArrayList<>();
        }

        mCb_total.setOnCheckedChangeListener(this);
        mCb_pic.setOnCheckedChangeListener(this);
        mCb_video.setOnCheckedChangeListener(this);
        // SocketService is obtained as a shared instance and given this activity as its context
        // the first time this activity reaches here.
        if (mSocketService == null) {
            mSocketService = SocketService.getInstance();
            mSocketService.setContext(this);
        }
        initDownloadListener();
        // With no connection nothing is requested here and both lists stay empty.
        if (mSocketService.mConnected) {
            Log.e(TAG, "onActivityCreated: PhotoAlbumActivity 知道连接建立成功了");
            // The request text is the filter word (normal, video or picture) followed by PAGE: and
            // the page number, built the same way in the scroll listener and onCheckedChanged.
            mSocketService.sendMsg("CMD_GETFCAMFILETYPE:normalPAGE:1", false);
            mDownLoadType = TYPE_NORMAL;
        }
        mDownLoadFileListRecycleAdapter = new DownLoadFileListRecyclerAdapter(this, mDownLoadInfoList);
        // Four columns: the lookup gives header rows the full width of 4 and file rows one cell,
        // so each day starts on a fresh line; any other view type gets a span of 0.
        mGridLayoutManager = new GridLayoutManager(this, 4);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int type = mDownLoadFileListRecycleAdapter.getItemViewType(position);

                // 4: date group header, 1: file item
                if (type == GROUP_ITEM) {
                    return 4;
                }

                if (type == NORMAL_ITEM) {
                    return 1;
                }

                return 0;
            }

        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new SimpleDecoration(10, 0, 0, 15));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // More pages are considered only when scrolling stops or is settling after a
                // fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    int lastItemPosition = 0;
                    if (manager instanceof GridLayoutManager) {
                        lastItemPosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                    } else if (manager instanceof LinearLayoutManager) {
                        lastItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    }
                    Log.d("LoadMoreRecyclerView",
                            "ChildCount: " + manager.getChildCount() +
                                    " lastvisiblePosition: " + lastItemPosition +
                                    " ItemCount: " + manager.getItemCount());
                    // Three tests: something is laid out, the last visible position is the last
                    // item, and there are more items than laid-out children. A list that fits on
                    // screen, such as 6 items with 6 children laid out, never asks for more.
                    if (manager.getChildCount() > 0 && lastItemPosition >= manager.getItemCount() - 1 && manager.getItemCount() > manager.getChildCount()) {
                        Log.d("LoadMoreRecyclerView", "run onLoadMore");
                        // mPageNum starts at 1 and advances each time the end is reached. With 10
                        // records received, the first time the end is reached sends PAGE:2.
                        mPageNum++;

                        // request the next page only when the last page was full
                        if (mDownLoadInfoListReceive.size() % 10 == 0) {
                            // At most one filter flag is true, so one request goes out. mPageNum
                            // has already grown even when the size test fails: 15 records give 15
                            // % 10 = 5 and no request, yet the page number still rises. An empty
                            // receive list passes, since 0 % 10 is 0.
                            if (mCbTotalChecked) {
                                mSocketService.sendMsg("CMD_GETFCAMFILETYPE:normalPAGE:" + mPageNum, false);
                            }
                            if (mCbVideoChecked) {
                                mSocketService.sendMsg("CMD_GETFCAMFILETYPE:videoPAGE:" + mPageNum, false);
                            }

                            if (mCbPicChecked) {
                                mSocketService.sendMsg("CMD_GETFCAMFILETYPE:picturePAGE:" + mPageNum, false);
                            }

                        }

                    }
                }

            }

        });

        // Outside select mode a tap opens NewShowOnePicActivity with a copy of the adapter's list
        // and the tapped position minus the headers above it. Example: rows header, a, b, header,
        // c; tapping c at position 4 counts two headers and sends position 2.
        mDownLoadFileListRecycleAdapter.setCustomClickListener(new CustomClickListener() {
            @Override
            public void setClickListener(View v, int position) {
                if (!mIsSelectAllFlag) {

                    Log.e(TAG, "setClickListener: " + mDownLoadInfoList.get(position).toString());

                    int headerCount = 0;
                    for (int i = 0; i < position; i++) {
                        if (mDownLoadInfoList.get(i).getShowType() == GROUP_ITEM) {
                            headerCount++;
                        }
                    }
                    ArrayList<DownLoadModel> listData = new ArrayList<>();
                    listData.addAll(mDownLoadFileListRecycleAdapter.mDataList);
                    Intent intent = new Intent(NewLocalActivity.this, NewShowOnePicActivity.class);
                    intent.putExtra("data", listData);
                    intent.putExtra("position", position - headerCount);
                    intent.putExtra("type", "total");
                    startActivity(intent);

                    listData.clear();
                } else {

                    // In select mode a tap toggles the row's selection; flag is the field the
                    // delete and download buttons read.
                    DownLoadModel downLoadModel = mDownLoadInfoList.get(position);
                    mDownLoadInfoList.get(position).setFlag(!downLoadModel.isChecked());
                    mDownLoadInfoList.get(position).setChecked(!downLoadModel.isChecked());

                    mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                }


            }
        });

        // Called either for a file row's checkbox, which sets that row's flag and checked to the
        // new state, or for a header's select label, which applies the state to later rows of the
        // header's day.
        mDownLoadFileListRecycleAdapter.setOnGroupItemClick(new DownLoadFileListRecyclerAdapter.onGroupItemClick() {
            @Override
            public void click(View v, int position, boolean flag) {
                DownLoadModel downLoadModel = mDownLoadInfoList.get(position);

                Log.e(TAG, "click:v.getId()==" + v.getId());
                switch (v.getId()) {
                    case R.id.layout_download_item_checkbox:
                        downLoadModel.setFlag(flag);
                        if (flag) {
                            downLoadModel.setChecked(true);
                        } else {
                            downLoadModel.setChecked(false);
                        }
                        break;
                    case R.id.group_item_tv_select:
                        if (flag) {
                            // The day is matched over the whole rest of the list without stopping
                            // at the next header, so rows of the same day under a later header,
                            // and that header itself, change too.
                            for (int i = position + 1; i < mDownLoadInfoList.size(); i++) {
                                if (mDownLoadInfoList.get(i).getDownloadDay().equals(downLoadModel.getDownloadDay())) {
                                    mDownLoadInfoList.get(i).setFlag(true);
                                    mDownLoadInfoList.get(i).setChecked(true);
                                }
                            }
                        } else {
                            for (int i = position + 1; i < mDownLoadInfoList.size(); i++) {
                                if (mDownLoadInfoList.get(i).getDownloadDay().equals(downLoadModel.getDownloadDay())) {
                                    mDownLoadInfoList.get(i).setFlag(false);
                                    mDownLoadInfoList.get(i).setChecked(false);
                                }
                            }
                        }
                        break;
                }

                // Both branches only change model fields, so the whole grid is redrawn here.
                mDownLoadFileListRecycleAdapter.notifyDataSetChanged();

            }
        });
        mRecyclerView.setAdapter(mDownLoadFileListRecycleAdapter);

    }

    /**
     * Only views of the main layout are looked up here; the popups' views are found in their own
     * init methods.
     */
    private void initView() {
        mIv_back = findViewById(R.id.act_new_local_iv_back);
        mCb_total = findViewById(R.id.act_new_local_cb_total);
        mCb_pic = findViewById(R.id.act_new_local_cb_pic);
        mCb_video = findViewById(R.id.act_new_local_cb_video);
        mRecyclerView = findViewById(R.id.act_new_local_recyclerview);
        mProgressBar = findViewById(R.id.act_new_local_pb);
        mTv_select = findViewById(R.id.act_new_local_tv_select);
        mTv_delete = findViewById(R.id.act_new_local_tv_delete);
        mTv_download = findViewById(R.id.act_new_local_tv_download);
        mArl_downloadDeleteItem = findViewById(R.id.act_new_local_arl_delete_download_item);
    }


    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds the
     * activity; every list change driven by socket replies happens in handleMessage on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FINISH:
                    // A page reply is appended to the receive list and the display list is rebuilt
                    // from all records, so earlier pages keep their rows and headers are worked
                    // out again across page boundaries.
                    dealReceiveData(msg.obj.toString());
                    mFileDayTemp = null;
                    sortDownLoadInfoListReceive();
                    mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);

                    break;
                case MSG_FILELOAD_FINISH:
                    Log.e(TAG, "handleMessage: mDownLoadInfoList==" + mDownLoadInfoList.size());
                    mProgressBar.setVisibility(View.GONE);
                    break;

                // One reply per file. The reply text itself is not read: the first file row whose
                // name equals the queue head is removed, its slot in the receive list becomes
                // null, its display position goes into preSaveDeleteArray and the head leaves the
                // queue; break stops after that one match.
                case MSG_DELETE_FINISH:

                    for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                        if (preDeleteArray.size() != 0) {
                            if (mDownLoadInfoList.get(i).getShowType() == NORMAL_ITEM) {
                                if (mDownLoadInfoList.get(i).getFileName().equals(preDeleteArray.get(0).getFileName())) {
                                    mDownLoadInfoListReceive.set(mDownLoadInfoListReceive.indexOf(mDownLoadInfoList.get(i)), null);
                                    mDownLoadInfoList.remove(i);
                                    preSaveDeleteArray.add(i);
                                    preDeleteArray.remove(0);
                                    break;
                                }
                            }
                        }
                    }
                    Log.e(TAG, "handleMessageaaa:preDeleteArray.size()= " + preDeleteArray.size());
                    // Shows the files done so far. Example: with 3 queued at the start and 2 still
                    // waiting after this reply, the text is 1/3.
                    mTv_num_delete.setText((mPreDeleteCount - preDeleteArray.size()) + "/" + mPreDeleteCount);
                    // The next deletion is sent only now, so deletions go to the camera one after
                    // another.
                    if (preDeleteArray.size() != 0) {
                        DownLoadModel downLoadModel = preDeleteArray.get(0);
                        Log.e(TAG, "handleMessage: downLoadModel.getLoadStatus()==" + downLoadModel.getLoadStatus());
                        deleteItem(downLoadModel);
                    } else {
                        // The queue is empty. Headers left without items of their day are dropped:
                        // a header that ends the list, one followed by another header, or one
                        // followed by a row of a different day. The list is walked from its end, so
                        // a removal never skips the header after it.
                        preSaveDeleteArray.clear();
                        Log.e(TAG, "handleMessage: mDownLoadInfoList.size()=" + mDownLoadInfoList.size());
                        for (int i = mDownLoadInfoList.size() - 1; i >= 0; i--) {


                            if (mDownLoadInfoList.get(i).getShowType() == GROUP_ITEM) {

                                int next = i + 1;

                                if (next == mDownLoadInfoList.size()) {

                                    // The adapter's cancelTag gets each header's position just
                                    // before that header leaves the list.
                                    mDownLoadFileListRecycleAdapter.cancelTag(i);
                                    mDownLoadInfoList.remove(i);

                                } else {
                                    if (mDownLoadInfoList.get(next).getShowType() == GROUP_ITEM) {
                                        mDownLoadFileListRecycleAdapter.cancelTag(i);
                                        mDownLoadInfoList.remove(i);
                                    }
                                    if (next == mDownLoadInfoList.size() || !mDownLoadInfoList.get(i).getDownloadDay().equals(mDownLoadInfoList.get(next).getDownloadDay())) {


                                        if (next < mDownLoadInfoList.size()) {
                                            if (!mDownLoadInfoList.get(i).getDownloadDay().equals(mDownLoadInfoList.get(next).getDownloadDay())) {
                                                mDownLoadFileListRecycleAdapter.cancelTag(i);
                                                mDownLoadInfoList.remove(i);
                                            }
                                        }


                                        // A lone header left as the only row is dropped as well.
                                        if (mDownLoadInfoList.size() == 1) {
                                            if (mDownLoadInfoList.get(0).getShowType() == GROUP_ITEM) {
                                                mDownLoadFileListRecycleAdapter.cancelTag(0);
                                                mDownLoadInfoList.remove(0);
                                            }
                                        }

                                    }
                                }


                            }

                        }

                        // After the batch the screen leaves select mode and every row's flag is
                        // cleared.
                        cancelAll();
                        mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                        Log.e(TAG, "handleMessage: size=" + mDownLoadInfoList.size());
                        // When no rows remain, both lists are emptied and page 1 of the checked
                        // filter is asked for again, with the spinner shown, if the socket is
                        // connected.
                        if (mDownLoadInfoList.size() == 0) {
                            mDownLoadInfoListReceive.clear();
                            mDownLoadInfoList.clear();


                            if (mCbTotalChecked) {
                                if (mSocketService.mConnected) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    mSocketService.sendMsg("CMD_GETFCAMFILETYPE:normalPAGE:1", false);
                                    mDownLoadType = TYPE_NORMAL;
                                }
                            }
                            if (mCbVideoChecked) {
                                if (mSocketService.mConnected) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    mSocketService.sendMsg("CMD_GETFCAMFILETYPE:videoPAGE:1", false);
                                    mDownLoadType = TYPE_NORMAL;

                                }
                            }
                            if (mCbPicChecked) {
                                if (mSocketService.mConnected) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    mSocketService.sendMsg("CMD_GETFCAMFILETYPE:picturePAGE:1", false);
                                    mDownLoadType = TYPE_NORMAL;
                                }
                            }
                        }

                        mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                        if (mDeletePopWindow != null) {
                            mDeletePopWindow.dismiss();
                        }
                    }
                    // Set after every delete-success reply, whether or not more files are still
                    // queued.
                    ConnectIP.mDelFinish = true;
                    break;

                // Asks for the normal list with no PAGE part, passing true where the paged
                // requests pass false.
                case SEND_COMMAND_FIRST:
                    Log.e(TAG, "handleMessage: 再次判断连接是否成功" + mSocketService.mConnected);
                    mSocketService.sendMsg("CMD_GETFCAMFILETYPE:normal", true);
                    mDownLoadType = TYPE_NORMAL;

                    break;
                // The whole remaining queue is dropped on the first failure, a toast reports it,
                // and rows already removed in this batch stay removed. The same header cleanup as
                // the success path then runs, select mode ends and the popup closes; unlike that
                // path, no reload is requested when the list ends up empty.
                case MSG_DELETE_FAULT:
                    // 删除失败
                    preDeleteArray.clear();
                    Toast.makeText(NewLocalActivity.this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                    if (preDeleteArray.size() != 0) {
                        DownLoadModel downLoadModel = preDeleteArray.get(0);
                        Log.e(TAG, "handleMessage: downLoadModel.getLoadStatus()==" + downLoadModel.getLoadStatus());
                        deleteItem(downLoadModel);
                    } else {
                        for (int i = mDownLoadInfoList.size() - 1; i >= 0; i--) {


                            if (mDownLoadInfoList.get(i).getShowType() == GROUP_ITEM) {

                                int next = i + 1;

                                if (next == mDownLoadInfoList.size()) {

                                    mDownLoadFileListRecycleAdapter.cancelTag(i);
                                    mDownLoadInfoList.remove(i);

                                } else {
                                    if (mDownLoadInfoList.get(next).getShowType() == GROUP_ITEM) {
                                        mDownLoadFileListRecycleAdapter.cancelTag(i);
                                        mDownLoadInfoList.remove(i);
                                    }
                                    if (next == mDownLoadInfoList.size() || !mDownLoadInfoList.get(i).getDownloadDay().equals(mDownLoadInfoList.get(next).getDownloadDay())) {


                                        if (next < mDownLoadInfoList.size()) {
                                            if (!mDownLoadInfoList.get(i).getDownloadDay().equals(mDownLoadInfoList.get(next).getDownloadDay())) {
                                                mDownLoadFileListRecycleAdapter.cancelTag(i);
                                                mDownLoadInfoList.remove(i);
                                            }
                                        }


                                        if (mDownLoadInfoList.size() == 1) {
                                            if (mDownLoadInfoList.get(0).getShowType() == GROUP_ITEM) {
                                                mDownLoadFileListRecycleAdapter.cancelTag(0);
                                                mDownLoadInfoList.remove(0);
                                            }
                                        }

                                    }
                                }


                            }

                        }

                        cancelAll();
                        mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                        if (mDeletePopWindow != null) {
                            mDeletePopWindow.dismiss();
                        }
                    }

                    break;
            }
        }
    };
    /**
     * Display positions at which rows were removed in the current delete batch; read by the delete
     * popup's close button and cleared when a success reply finds the queue empty or that popup is
     * closed. Created on the first delete click.
     */
    private ArrayList<Integer> preSaveDeleteArray;

    /**
     * A reply holds records each ended by END; splitting on it gives one piece per record, the
     * first also holding the reply prefix, and String.split drops trailing empty pieces. An empty
     * reply adds nothing.
     */
    private void dealReceiveData(String reply) {
        Log.e(TAG, "dealReceiveData: " + reply);

        if (reply.isEmpty()) {
            return;
        }
        String[] split = reply.split("END");
        for (int i = 0; i < split.length; i++) {
            parseMsg(split[i]);
        }
    }

    /**
     * A piece becomes a record only if it contains all eight keys. They are cut in the order NAME,
     * TYPE, PATH, FORM, SIZE, DAY, TIME, COUNT, so each key must follow the one before it.
     * Example: NAME:a.jpgTYPE:pictPATH:/dFORM:jpgSIZE:9DAY:d1TIME:t1COUNT:4 gives name a.jpg, type
     * pict, path /d, form jpg, size 9, day d1 and time t1; the COUNT value is not kept.
     */
    private void parseMsg(String s) {
        Log.e(TAG, "parseMsg: " + s);
        if (s.contains("NAME:") && s.contains("TYPE:") && s.contains("PATH:") && s.contains("FORM:")
                && s.contains("SIZE:") && s.contains("DAY:") && s.contains("TIME:") && s.contains("COUNT:")) {
            String[] split1 = s.split("NAME:");
            String[] split2 = split1[1].split("TYPE:");
            String name = split2[0];
            String[] split3 = split2[1].split("PATH:");
            String type = split3[0];
            String[] split4 = split3[1].split("FORM:");
            String path = split4[0];
            String[] split5 = split4[1].split("SIZE:");
            String form = split5[0];
            String[] split6 = split5[1].split("DAY:");
            String size = split6[0];
            String[] split7 = split6[1].split("TIME:");
            String day = split7[0];
            // A piece whose text after DAY: splits on TIME: into anything other than two parts is
            // skipped.
            if (split7.length != 2) {
                return;
            }
            String time = split7[1].split("COUNT:")[0];


            // The third argument is the record's arrival index, the receive list size before it is
            // added. Example: the first record after 10 received ones gets 10.
            DownLoadModel model = new DownLoadModel(0, NORMAL_ITEM, mDownLoadInfoListReceive.size(), path, 0, name, size, day, time, type, form);
            mDownLoadInfoListReceive.add(model);


        }


    }

    /**
     * Built once as a full-screen popup that is neither focusable nor closed by outside touches;
     * it is closed from its X button in onClick or by the handler when a batch ends.
     */
    private void initDeletePopWindow() {
        if (mDeletePopView == null) {
            mDeletePopView = LayoutInflater.from(this).inflate(R.layout.layout_popwin_delete_newlocal, null);
        }
        mIv_deleteCancelX = mDeletePopView.findViewById(R.id.layout_newlocal_delete_popwin_iv_cancelx);
        mTv_num_delete = mDeletePopView.findViewById(R.id.layout_newlocal_delete_popwin_tv_num);
        mIv_deleteCancelX.setOnClickListener(this);

        if (mDeletePopWindow == null) {
            mDeletePopWindow = new PopupWindow(mDeletePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDeletePopWindow.setOutsideTouchable(false);
            mDeletePopWindow.setFocusable(false);

        }
    }

    /**
     * Same full-screen, non-focusable setup for the download progress popup, whose bar, percent
     * label and count label the receiver updates.
     */
    private void initDownloadProgressPopWindow() {
        if (mDownloadPopView == null) {
            mDownloadPopView = LayoutInflater.from(this).inflate(R.layout.layout_popwin_downloadprogress_newlocal, null);
        }
        mIv_cancelX = mDownloadPopView.findViewById(R.id.layout_newlocal_download_popwin_iv_cancelx);
        mProgressBar_download = mDownloadPopView.findViewById(R.id.layout_newlocal_download_popwin_progressBar);
        mTv_progress = mDownloadPopView.findViewById(R.id.layout_newlocal_download_popwin_tv_progress);
        mTv_num_download = mDownloadPopView.findViewById(R.id.layout_newlocal_download_popwin_tv_num);
        mIv_cancelX.setOnClickListener(this);

        if (mDownloadPopWindow == null) {
            mDownloadPopWindow = new PopupWindow(mDownloadPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDownloadPopWindow.setOutsideTouchable(false);
            mDownloadPopWindow.setFocusable(false);
        }
    }

    /**
     * Replies are routed by prefix: page and delete results go to mHandler as new Messages, the
     * list-complete acknowledgement only hides the spinner, and any other reply is ignored.
     */
    private void dealSocketRevMsg(String reply) {
        Message message = new Message();

        if (reply.startsWith(CMD_GETCAMFILENAME)) {
            message.what = MSG_LOAD_FINISH;
            message.obj = reply;
            mHandler.sendMessage(message);
        } else if (reply.startsWith(CMD_DELSUCCESS)) {
            message.what = MSG_DELETE_FINISH;
            message.obj = reply;
            mHandler.sendMessage(message);

        } else if (reply.startsWith(CMD_DELFAULT)) {
            message.what = MSG_DELETE_FAULT;
            message.obj = reply;
            mHandler.sendMessage(message);

        } else if (reply.startsWith(CMD_ACK_GETCAMFILE)) {
            Log.e(TAG, "dealSocketRevMsg: 完成文件列表,mDownLoadType" + mDownLoadType);
            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }

        } else if (reply.startsWith(CMD_DELFAULT)) {

        }
    }


    /**
     * Rebuilds the display list from every record received so far and not deleted. A header row
     * goes before the first record and before any record whose day differs from the previous one;
     * records keep their arrival order. The caller must reset mFileDayTemp to null first, or the first group
     * gets no header. Example: days A, A, B give header A, A, A, header B, B.
     */
    private void sortDownLoadInfoListReceive() {
        // Cleared and refilled in place, since the adapter holds this same list.
        mDownLoadInfoList.clear();
        for (int t = 0; t < mDownLoadInfoListReceive.size(); t++) {
            DownLoadModel fileInfo = mDownLoadInfoListReceive.get(t);
            if (fileInfo == null) {
                continue;
            }
            if (mFileDayTemp == null) {
                // A header copies directory, file name and day from the first record of its group
                // and gets its display position as id.
                DownLoadModel groupItem = new DownLoadModel(TYPE_NORMAL, GROUP_ITEM, mDownLoadInfoList.size(), fileInfo.getDirectory(), -1, fileInfo.getFileName(), null, fileInfo.getDownloadDay(), null, null, null);//多一个groupItem的信息
                mDownLoadInfoList.add(groupItem);
            }
            if (mFileDayTemp != null) {
                if (!mFileDayTemp.equals(fileInfo.getDownloadDay())) {
                    DownLoadModel groupItem = new DownLoadModel(TYPE_NORMAL, GROUP_ITEM, mDownLoadInfoList.size(), fileInfo.getDirectory(), -1, fileInfo.getFileName(), null, fileInfo.getDownloadDay(), null, null, null);//多一个groupItem的信息
                    mDownLoadInfoList.add(groupItem);
                }
            }
            mDownLoadInfoList.add(mDownLoadInfoListReceive.get(t));
            mFileDayTemp = fileInfo.getDownloadDay();
        }
    }

    /**
     * Sorts the display rows by day string in descending order, copies them into a new list with a
     * header before each change of day, moves that list back and renumbers every row's id from 0.
     * Collections.sort is stable, so rows of one day keep their order. Days compare as strings: 9
     * sorts before 10 because 9 is greater than 1. The header test reads mFileDayTemp as left by
     * the last header build.
     */
    public void sortDownLoadInfoList() {
        ArrayList<DownLoadModel> downLoadInfoList = new ArrayList<>();
        Collections.sort(mDownLoadInfoList, new Comparator<DownLoadModel>() {
            @Override
            public int compare(DownLoadModel o1, DownLoadModel o2) {

                //按降序排序
                return o2.getDownloadDay().compareTo(o1.getDownloadDay());
            }
        });
        for (int t = 0; t < mDownLoadInfoList.size(); t++) {

            DownLoadModel fileInfo = mDownLoadInfoList.get(t);
            if (mFileDayTemp == null) {
                DownLoadModel groupItem = new DownLoadModel(TYPE_NORMAL, GROUP_ITEM, mDownLoadInfoList.size(), fileInfo.getDirectory(), -1, fileInfo.getFileName(), null, fileInfo.getDownloadDay(), null, null, null);//多一个groupItem的信息
                downLoadInfoList.add(groupItem);
            }
            if (mFileDayTemp != null) {
                if (!mFileDayTemp.equals(fileInfo.getDownloadDay())) {
                    DownLoadModel groupItem = new DownLoadModel(TYPE_NORMAL, GROUP_ITEM, mDownLoadInfoList.size(), fileInfo.getDirectory(), -1, fileInfo.getFileName(), null, fileInfo.getDownloadDay(), null, null, null);//多一个groupItem的信息
                    downLoadInfoList.add(groupItem);
                }

            }
            downLoadInfoList.add(mDownLoadInfoList.get(t));
            mFileDayTemp = fileInfo.getDownloadDay();
        }

        mDownLoadInfoList.clear();
        mDownLoadInfoList.addAll(downLoadInfoList);

        for (int i = 0; i < mDownLoadInfoList.size(); i++) {
            Log.e("qqq", "sortDownLoadInfoList: " + mDownLoadInfoList.get(i).toString());
            mDownLoadInfoList.get(i).setId(i);
        }
        downLoadInfoList.clear();
    }

    /**
     * The annotation sets no thread mode, so with EventBus's default this runs on the thread that
     * posts the event.
     */
    @Subscribe
    public void onEventMainThread(EventBusMessage msg) {
        // A file deleted elsewhere: rows with its name leave the display list and their slots in
        // the receive list become null, then headers followed by another day or ending the list
        // are dropped.
        if ("deleteItem".equals(msg.message)) {
            DownLoadModel downLoadModel = msg.getModel();
            for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                if (mDownLoadInfoList.get(i).getShowType() != GROUP_ITEM) {


                    if (mDownLoadInfoList.get(i).getFileName().equals(downLoadModel.getFileName())) {
                        mDownLoadInfoListReceive.set(mDownLoadInfoListReceive.indexOf(mDownLoadInfoList.get(i)), null);
                        mDownLoadInfoList.remove(i);
                    }
                }

            }

            // drop group headers that no longer have items of their day
            for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                DownLoadModel downLoadModel1 = mDownLoadInfoList.get(i);
                int next = i + 1;

                if (downLoadModel1.getShowType() == GROUP_ITEM) {

                    if (next < mDownLoadInfoList.size()) {
                        DownLoadModel downLoadModel2 = mDownLoadInfoList.get(next);
                        if (!downLoadModel1.getDownloadDay().equals(downLoadModel2.getDownloadDay())) {
                            mDownLoadInfoList.remove(i);
                        }
                    } else if (next == mDownLoadInfoList.size()) {
                        if (downLoadModel1.getShowType() == GROUP_ITEM) {

                            mDownLoadInfoList.remove(i);
                        }
                    }
                }
            }


            // Points the adapter at the same list again before redrawing.
            mDownLoadFileListRecycleAdapter.mDataList = mDownLoadInfoList;
            mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
            // An emptied list sets the flag that makes onResume reload the checked filter.
            if (mDownLoadInfoList.size() == 0) {
                mIsDeleteCompleteFromOnePicActivityFlag = true;
            }

        } else if ("downloadFinished".equals(msg.message)) {
            // A download finished elsewhere; the model goes to checkFile before the redraw.
            checkFile(msg.getModel());
            mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.act_new_local_iv_back:
                finish();
                break;
            case R.id.act_new_local_tv_delete:
                // Both tests are evaluated with the non-short-circuit |; while either progress
                // popup shows, a new batch is ignored.
                if (mDownloadPopWindow.isShowing() | mDeletePopWindow.isShowing()) {
                    return;
                }
                if (preDeleteArray == null) {
                    preDeleteArray = new ArrayList<>();
                }
                if (preSaveDeleteArray == null) {
                    preSaveDeleteArray = new ArrayList<>();
                }
                preDeleteArray.clear();

                // Only file rows with flag set are queued, in display order.
                for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                    if (mDownLoadInfoList.get(i).getFlag()) {
                        if (mDownLoadInfoList.get(i).getShowType() == NORMAL_ITEM) {
                            preDeleteArray.add(mDownLoadInfoList.get(i));
                        }
                    }
                }

                if (preDeleteArray.size() == 0) {
                    Toast.makeText(NewLocalActivity.this, getString(R.string.no_select_item_delete), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // A dialog is built only when none is held, and either button sets the field
                    // back to null, so a second dialog is not opened while one shows. Confirm
                    // starts the batch before the dialog closes.
                    if (mAlertDialog == null) {
                        DialogUtils dialogUtils = new DialogUtils();
                        mAlertDialog = dialogUtils.showAlert(NewLocalActivity.this, getString(R.string.ensure_delete), new DialogUtils.ClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog, View v) {

                                switch (v.getId()) {
                                    case R.id.btn_cancel:
                                        alertDialog.dismiss();
                                        mAlertDialog = null;
                                        break;
                                    case R.id.btn_comfirm:
                                        ensureDelete();
                                        alertDialog.dismiss();
                                        mAlertDialog = null;
                                        break;
                                    default:
                                        break;
                                }

                            }

                        });

                    }
                }


                break;

            case R.id.act_new_local_tv_download:
                if (mDownloadPopWindow.isShowing() | mDeletePopWindow.isShowing()) {
                    return;
                }
                if (mPreDownloadArray == null) {
                    mPreDownloadArray = new ArrayList<>();
                }
                mPreDownloadArray.clear();

                for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                    if (mDownLoadInfoList.get(i).getShowType() == NORMAL_ITEM) {
                        // Rows whose finished value is 100 are left out of the batch.
                        if (mDownLoadInfoList.get(i).getFlag() && mDownLoadInfoList.get(i).getFinished() != 100) {
                            mPreDownloadArray.add(mDownLoadInfoList.get(i));
                        }
                    }

                }

                if (mPreDownloadArray.size() == 0) {
                    Toast.makeText(NewLocalActivity.this, getString(R.string.no_select_item), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mDownloadPopWindow != null) {
                    mDownloadPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }

                mPreDownLoadCount = mPreDownloadArray.size();

                // The first file is handed to DownloadService at once; each later one waits for
                // the ACTION_FINISHED broadcast of the one before. Example: 3 selected leaves 2
                // queued and shows 1/3.
                startDownLoadFile(mPreDownloadArray.get(0));
                mPreDownloadArray.remove(0);

                mTv_num_download.setText((mPreDownLoadCount - mPreDownloadArray.size()) + "/" + mPreDownLoadCount);

                break;
            case R.id.act_new_local_tv_select:

                // The label text decides the mode: while it reads the select string, a tap enters
                // select mode; otherwise cancelAll leaves it and restores the label.
                if (mTv_select.getText().toString().equals(getString(R.string.select))) {
                    mDownLoadFileListRecycleAdapter.setSelect(true);
                    mTv_select.setText(getString(R.string.cancel));
                    mArl_downloadDeleteItem.setVisibility(View.VISIBLE);
                    mIsSelectAllFlag = true;
                } else {
                    cancelAll();
                }

                mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                break;

            // Closing the delete popup removes flagged rows whose positions were recorded in
            // preSaveDeleteArray and empties the queue, so a delete reply still on its way finds
            // no head to match and goes straight to the cleanup branch.
            case R.id.layout_newlocal_delete_popwin_iv_cancelx:
                for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                    if (mDownLoadInfoList.get(i).getFlag() && preSaveDeleteArray.contains(i)) {
                        mDownLoadInfoList.remove(i);

                    }
                }

                if (preDeleteArray != null) {
                    preDeleteArray.clear();
                }

                if (preSaveDeleteArray != null) {
                    preSaveDeleteArray.clear();
                }

                mDeletePopWindow.dismiss();
                mDownLoadFileListRecycleAdapter.notifyDataSetChanged();

                break;
            case R.id.layout_newlocal_download_popwin_iv_cancelx:

                // mFileInfoUpdate is set only by ACTION_UPDATE broadcasts, so only a file that has
                // reported progress can be stopped here.
                if (mFileInfoUpdate != null) {
                    stopDownLoadFile(mFileInfoUpdate);
                }
                if (mPreDownloadArray != null) {
                    mPreDownloadArray.clear();
                }

                cancelAll();

                mDownloadPopWindow.dismiss();

                mDownLoadFileListRecycleAdapter.notifyDataSetChanged();

                break;

            default:
                break;
        }
    }

    /**
     * The head is sent but stays queued until its success reply removes it, so the counter starts
     * at 1 of the total. Example: 3 queued gives 3 - 3 + 1 = 1, shown as 1/3.
     */
    private void ensureDelete() {
        if (mDeletePopWindow != null) {
            mDeletePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        mPreDeleteCount = preDeleteArray.size();
        deleteItem(preDeleteArray.get(0));
        mTv_num_delete.setText((mPreDeleteCount - preDeleteArray.size() + 1) + "/" + mPreDeleteCount);
    }

    /**
     * Leaves select mode: clears the adapter's select state, restores the label, clears flag on
     * every row, header rows included, and hides the download and delete bar. checked values are
     * not touched here.
     */
    private void cancelAll() {
        mIsSelectAllFlag = false;
        if (mDownLoadFileListRecycleAdapter != null) {
            mDownLoadFileListRecycleAdapter.setSelect(false);
        }

        mTv_select.setText(getString(R.string.select));

        for (int i = 0; i < mDownLoadInfoList.size(); i++) {
            mDownLoadInfoList.get(i).setFlag(false);
        }

        if (mArl_downloadDeleteItem.getVisibility() == View.VISIBLE) {
            mArl_downloadDeleteItem.setVisibility(View.GONE);
        }
    }

    /**
     * Files with a true load status are stopped through DownloadService with isDeleteFile set; for
     * others the names from getFileName and getXmlFileName go to deleteFile with
     * DownloadService.DOWNLOAD_PATH. Either way the camera gets the delete command, for example
     * CMD_DELFCAMFILENAME:a.jpgTYPE:pictFORM:jpgEND for name a.jpg, type pict and form jpg.
     */
    private void deleteItem(DownLoadModel downLoadModel) {
        if (downLoadModel.getLoadStatus()) {//如果下载过文件需要关闭流
            Intent intent = new Intent(this, DownloadService.class);
            intent.setAction("ACTION_STOP");
            intent.putExtra("fileInfo", downLoadModel);
            intent.putExtra("isDeleteFile", true);
            startService(intent);
        } else {
            deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getFileName());
            deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName());

        }
        mSocketService.sendMsg("CMD_DELFCAMFILENAME:" + downLoadModel.getFileName() + "TYPE:" + downLoadModel.getDownloadType() + "FORM:" + downLoadModel.getDownloadForm() + "END", false);

    }


    /**
     * 下载文件
     *
     * @param downLoadModel
     */
    private void startDownLoadFile(DownLoadModel downLoadModel) {
        // Asks DownloadService to start with the model as fileInfo, then passes the name from
        // getXmlFileName to deleteFile with DownloadService.DOWNLOAD_PATH.
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("ACTION_START");
        intent.putExtra("fileInfo", downLoadModel);

        startService(intent);

        Log.e(TAG, "downloadFile: 启动服务");

        deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName());

    }

    /**
     * Builds the same stop intent as deleteItem's service branch, with isDeleteFile true.
     */
    private void stopDownLoadFile(DownLoadModel downLoadModel) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("ACTION_STOP");
        intent.putExtra("fileInfo", downLoadModel);
        intent.putExtra("isDeleteFile", true);

        startService(intent);

        Log.e(TAG, "downloadFile: 启动服务");

        deleteFile(DownloadService.DOWNLOAD_PATH, downLoadModel.getXmlFileName());

    }

    /**
     * 接收下载广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // The socket reply in the msg extra goes through dealSocketRevMsg.
            if ("ACTION_DOWNLOAD_FRAGMENT".equals(intent.getAction())) {
                String reply = intent.getStringExtra("msg");
                Log.e(TAG, "onReceive: SocketService.ACTION_DOWNLOAD_FRAGMENT=" + reply);
                dealSocketRevMsg(reply);

            } else if ("ACTION_UPDATE".equals(intent.getAction())) {
                int finished = intent.getIntExtra("finished", 0);
                Log.e(TAG, "onReceive: 下载更新 ==" + finished);
                // The finished extra, 0 when absent, drives both the bar and the percent label.
                mProgressBar_download.setProgress(finished);

                mTv_progress.setText(finished + "%");

                mFileInfoUpdate = (DownLoadModel) intent.getSerializableExtra("fileInfo");

            } else if ("ACTION_FINISHED".equals(intent.getAction())) {
                Log.d(TAG, "下载结束");
                // 下载结束
                mProgressBar_download.setProgress(100);

                // The finished model goes to moveFile and then checkFile, and every row with its
                // file name is set to TYPE_OPEN.
                DownLoadModel downLoadModel = (DownLoadModel) intent.getSerializableExtra("fileInfo");
                moveFile(downLoadModel);//移动
                checkFile(downLoadModel);

                for (int i = 0; i < mDownLoadInfoList.size(); i++) {
                    if (downLoadModel.getFileName().equals(mDownLoadInfoList.get(i).getFileName())) {
                        mDownLoadInfoList.get(i).setType(DownLoadModel.TYPE_OPEN);
                    }

                }

                // Shows the number of the download about to start. Example: 3 selected with 2
                // still queued gives 3 - 2 + 1 = 2, so 2/3.
                mTv_num_download.setText((mPreDownLoadCount - mPreDownloadArray.size() + 1) + "/" + mPreDownLoadCount);


                // The next queued file starts with the bar and label reset to 0; with none left,
                // select mode ends and the popup closes.
                if (mPreDownloadArray.size() != 0) {
                    startDownLoadFile(mPreDownloadArray.get(0));
                    mPreDownloadArray.remove(0);
                    mProgressBar_download.setProgress(0);

                    mTv_progress.setText("0%");
                } else {
                    if (mDownloadPopWindow != null) {
                        cancelAll();
                        mDownloadPopWindow.dismiss();

                    }
                    mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                }

            } else if ("ACTION_PAUSE".equals(intent.getAction())) {
                // 下载暂停：不做处理
            }

        }
    };
    /**
     * Set to TYPE_NORMAL with each page request and written to the log when the list-complete
     * reply arrives.
     */
    private int mDownLoadType = -1;
    /**
     * Last page asked for under the current filter; reset to 1 whenever a filter box is checked.
     */
    private int mPageNum = 1;
    /**
     * Popup root views, inflated once and reused by the init methods.
     */
    private View mDownloadPopView;
    private View mDeletePopView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListener.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Mirror the three filter boxes; onCheckedChanged sets one true and the other two false, so at
     * most one is true.
     */
    private boolean mCbTotalChecked;
    private boolean mCbPicChecked;
    private boolean mCbVideoChecked;
    private boolean mIsSelectAllFlag;
    /**
     * Day of the last row the header builders wrote; null makes the next row start a new group.
     */
    private String mFileDayTemp;
    private boolean mIsOnResumeFlag;
    /**
     * Set by onEventMainThread when its list becomes empty; onResume reads it, reloads and clears
     * it.
     */
    private boolean mIsDeleteCompleteFromOnePicActivityFlag;


    /**
     * Only a box becoming checked does anything, so tapping the checked box off leaves the list
     * and flags as they are. Each case unchecks the other two boxes, any of which that was checked
     * re-enters here unchecked and does nothing, then leaves select mode, clears both lists, shows
     * the spinner, resets mPageNum and, if connected, asks for page 1 of its filter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.act_new_local_cb_total:
                    Log.e(TAG, "onCheckedChanged: mCb_total");
                    mCbTotalChecked = true;
                    mCbPicChecked = false;
                    mCbVideoChecked = false;
                    mCb_video.setChecked(false);
                    mCb_pic.setChecked(false);

                    cancelAll();

                    // Clearing the receive list restarts arrival indexes at 0 and puts the scroll
                    // listener's page-size test back at 0 records.
                    mDownLoadInfoListReceive.clear();
                    mDownLoadInfoList.clear();
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPageNum = 1;
                    if (mSocketService.mConnected) {
                        Log.e(TAG, "onActivityCreated: PhotoAlbumActivity 知道连接建立成功了");
                        // The all box asks for the normal list.
                        mSocketService.sendMsg("CMD_GETFCAMFILETYPE:normalPAGE:1", false);
                        mDownLoadType = TYPE_NORMAL;
                    }

                    mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                    break;
                case R.id.act_new_local_cb_pic:
                    Log.e(TAG, "onCheckedChanged: cb_pic");
                    mCbPicChecked = true;
                    mCbTotalChecked = false;
                    mCbVideoChecked = false;
                    mCb_video.setChecked(false);
                    mCb_total.setChecked(false);

                    cancelAll();

                    mDownLoadInfoListReceive.clear();
                    mDownLoadInfoList.clear();
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPageNum = 1;
                    if (mSocketService.mConnected) {
                        Log.e(TAG, "onActivityCreated: PhotoAlbumActivity 知道连接建立成功了");
                        mSocketService.sendMsg("CMD_GETFCAMFILETYPE:picturePAGE:1", false);
                        mDownLoadType = TYPE_NORMAL;
                    }

                    mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                    break;
                case R.id.act_new_local_cb_video:
                    Log.e(TAG, "onCheckedChanged: cb_video");
                    mCbVideoChecked = true;
                    mCbPicChecked = false;
                    mCbTotalChecked = false;
                    mCb_total.setChecked(false);
                    mCb_pic.setChecked(false);

                    cancelAll();

                    mDownLoadInfoListReceive.clear();
                    mDownLoadInfoList.clear();
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPageNum = 1;
                    if (mSocketService.mConnected) {
                        Log.e(TAG, "onActivityCreated: PhotoAlbumActivity 知道连接建立成功了");
                        mSocketService.sendMsg("CMD_GETFCAMFILETYPE:videoPAGE:1", false);
                        mDownLoadType = TYPE_NORMAL;
                    }

                    mDownLoadFileListRecycleAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }
    }
}
