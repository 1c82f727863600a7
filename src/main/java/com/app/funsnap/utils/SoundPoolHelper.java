package com.app.funsnap.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays R.raw sounds through a SoundPool. A sound is loaded on its first use and played once the
 * (asynchronous) load completes; later uses play it at once.
 */
public class SoundPoolHelper {
    private final Context mContext;
    private final SoundPool mSoundPool;
    private final SparseIntArray mSoundIds = new SparseIntArray();

    public SoundPoolHelper(Context context) {
        mContext = context.getApplicationContext();
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(sampleId, 1, 1, 1, 0, 1);
                }
            }
        });
    }

    public void playSoundWithResId(int rawRes) {
        int soundId = mSoundIds.get(rawRes);
        if (soundId != 0) {
            mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        } else {
            mSoundIds.put(rawRes, mSoundPool.load(mContext, rawRes, 1));
        }
    }

    public void release() {
        mSoundPool.release();
    }
}
