package com.app.funsnap.activity;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.funsnap.view.MultiContinueProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The four-segment progress bar (130 units at its default width, a pixel each). */
@RunWith(RobolectricTestRunner.class)
public class MultiContinueProgressTest {

    @Test
    public void fractionalProgressPastASegmentEndFillsToIt() {
        MultiContinueProgress bar = new MultiContinueProgress(RuntimeEnvironment.getApplication());
        bar.setProgress(25.5f);
        final float[] end = new float[1];
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                end[0] = right;
            }
        });
        // past the first segment's end (25) and the 10-unit gap after it
        assertEquals(35.5f, end[0], 0.01f);
    }
}
