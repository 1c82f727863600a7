/*
 * Shows three strings handed over in the launching intent (the app version, serial number and
 * firmware number) in text views, with a back arrow that closes the screen. onCreate binds the
 * views first, then the listener, then the data, because both later steps write to the view
 * fields.
 */
package com.app.funsnap.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.funsnap.R;

public class SerialActivity extends AppCompatActivity implements View.OnClickListener {




    private ImageView mArrow_back;
    private TextView mAppVersion;
    private TextView mSerialNum;
    private TextView mFirmwareNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_serial);
       //隐藏ActionBar
        getSupportActionBar().hide();

        initView();
        initListener();
        initData();

    }


    private void initData() {
        // A missing extra comes back as null.
        String app = getIntent().getStringExtra("app");
        String firmware = getIntent().getStringExtra("firmware");
        String serial = getIntent().getStringExtra("serial");
        mAppVersion.setText(app);
        mSerialNum.setText(serial);
        mFirmwareNum.setText(firmware);

    }


    private void initListener() {
        mArrow_back.setOnClickListener(this);
    }

    private void initView() {
        mArrow_back = findViewById(R.id.act_serial_iv_arrow_back);
        mAppVersion = findViewById(R.id.act_serial_tv_appVersion);
        mSerialNum = findViewById(R.id.act_serial_tv_serivalNum);
        mFirmwareNum = findViewById(R.id.act_serial_tv_firmwareNum);

    }



    /**
     * The back arrow is the only view given this listener, so its id is the only case handled.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.act_serial_iv_arrow_back:
                finish();
                break;
        }


    }








}
