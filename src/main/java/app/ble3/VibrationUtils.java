/*
 * Gives one short haptic pulse when the device has a vibrator. The pulse lasts 200 ms at default
 * amplitude and is tagged with shared alarm-stream audio attributes. Any exception from the
 * vibrator call is logged as a warning rather than thrown.
 */
package app.ble3;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.RequiresApi;

public final class VibrationUtils {

    /**
     * Built once at class load and reused on every vibrate call.
     */
    public static final AudioAttributes VIBRATION_ATTRIBUTES =
            new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_ALARM)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .build();

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator the call ends here with only a verbose log and no effect is created.
        if (!vibrator.hasVibrator()) {
            Logger2.verbose("Utils", "no vibrator, return");
            return;
        }
        AudioAttributes attrs = VIBRATION_ATTRIBUTES;
        try {
            // The one-shot effect runs for 200 milliseconds at the device's default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE), attrs);
        } catch (Exception e) {
            Logger2.warn("Utils", e.getMessage());
        }
    }
}
