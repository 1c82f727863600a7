/*
 * Shows a static usage guide: six drawables are paired by index with six caption strings and
 * handed to MyGridViewAdapter for the grid, and a back arrow finishes the activity.
 */
package com.app.funsnap.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.funsnap.R;
import com.app.funsnap.adapter.MyGridViewAdapter;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIv_arrow_back;
    private GridView mGuide_gridview;
    private MyGridViewAdapter mMyGridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        getSupportActionBar().hide();
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mIv_arrow_back.setOnClickListener(this);
    }

    private void initData() {
        // imgArr and desArr are parallel, so entry i of one goes with entry i of the other; both
        // must change together and keep the same length.
        int[] imgArr = {
                R.drawable.startup_shutdown,
                R.drawable.connect_wifi,
                R.drawable.horizontal_alignment,
                R.drawable.geomagnetic_calibration,
                R.drawable.a_key_landing,
                R.drawable.rocker_arm_around
        };
        String[] desArr = {
                getString(R.string.startup_shutdown),
                getString(R.string.connect_WiFi),
                getString(R.string.horizontal_alignment),
                getString(R.string.geomagnetic_calibration),
                getString(R.string.a_key_landing),
                getString(R.string.rocker_arm_around)

        };
        mMyGridViewAdapter = new MyGridViewAdapter(this, imgArr, desArr);
        mGuide_gridview.setAdapter(mMyGridViewAdapter);
    }

    private void initView() {
        mIv_arrow_back = findViewById(R.id.act_guide_iv_arrow_back);
        mGuide_gridview = findViewById(R.id.act_guide_gridview);
    }

    /**
     * Only the back arrow is wired to this listener; any other id falls through the switch without
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_guide_iv_arrow_back:
                finish();
                break;
        }
    }
}
