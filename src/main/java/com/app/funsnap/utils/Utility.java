/*
 * Small helpers: sound playback that needs no cleanup from the caller, and a minutes:seconds
 * formatter.
 */
package com.app.funsnap.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Locale;

public class Utility {

    /**
     * Plays a raw sound once; the player is released when it ends.
     */
    public static void playSound(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String time2String(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
