/*
 * Loads a prompt sound and an error sound into one shared SoundPool and plays sounds by their
 * SoundPool id.
 */
package com.bellaro.das.commons;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bellaro.das.R;

public class SoundPoolHelper {
    public static SoundPoolHelper soundPoolHelper;
    static Context mContext;
    /**
     * At most 10 sounds play at once, on the system audio stream.
     */
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

    public SoundPoolHelper() {
    }


    public static SoundPoolHelper init(Context context) {
        if (soundPoolHelper == null) {
            soundPoolHelper = new SoundPoolHelper();
        }
        mContext = context;
        // Each init call loads both sounds again and adds new sound ids; the ids that load returns
        // are not kept.
        mSoundPlayer.load(mContext, R.raw.prompt, 1);
        mSoundPlayer.load(mContext, R.raw.error, 1);
        return soundPoolHelper;
    }

    public static void play(int soundID) {
        // Plays at full volume on both channels, priority 0, with no loop and at normal rate;
        // loading is asynchronous, so a sound that has not finished loading does not play.
        mSoundPlayer.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
