package com.app.funsnap;

import com.app.funsnap.base.MyApplication;

/**
 * The app's Application under Robolectric, which calls onTerminate after every test (a real device
 * never does): MyApplication's onTerminate ends with System.exit, which would end the test JVM.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onTerminate() {
    }
}
