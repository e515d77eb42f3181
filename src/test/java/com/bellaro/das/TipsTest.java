/*
 * Checks that app.vibrateTip vibrates and plays a distinct sound for a warning (1) and for an
 * error (2), reading the plays from the SoundPool shadow behind SoundPoolHelper.
 */
package com.bellaro.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.bellaro.das.commons.SoundPoolHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

public class TipsTest extends AppTestBase {

    @Test
    public void aWarningAndAnErrorVibrateAndPlayTheirOwnSound() {
        ShadowSoundPool sounds = shadowOf(SoundPoolHelper.mSoundPlayer);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // Clearing earlier plays lets each check see only the sound of the tip that follows.
        sounds.clearPlayed();

        app.vibrateTip(1);
        assertTrue(vibrator.isVibrating());
        assertTrue(sounds.wasResourcePlayed(R.raw.prompt));
        assertFalse(sounds.wasResourcePlayed(R.raw.error));

        sounds.clearPlayed();
        app.vibrateTip(2);
        assertTrue(sounds.wasResourcePlayed(R.raw.error));
        assertFalse(sounds.wasResourcePlayed(R.raw.prompt));
        // The error tip is expected to vibrate for 300 ms.
        assertEquals(300, vibrator.getMilliseconds());
    }
}
