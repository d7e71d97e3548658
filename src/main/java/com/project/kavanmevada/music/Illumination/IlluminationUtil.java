/*
 * Starts and stops two LEDs, an audio LED and a button RGB LED, by sending start and stop intents
 * to a fixed external illumination service through Context.startService. Each intent carries an
 * LED id and this app's package name, and start intents also carry a color and an on time in
 * milliseconds. The music-beat calls wrap the RGB calls: starting lights the RGB LED for 4 s and
 * then the audio LED for 10 min, and stopping turns off the RGB LED before the audio LED. Two
 * AsyncTask subclasses run these calls on a background thread and print any exception instead of
 * passing it on.
 */
package com.project.kavanmevada.music.Illumination;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

public class IlluminationUtil {

    private static final int RGB_LED_ON_TIME = 4000; //ms
    private static final int MUSIC_BEAT_LED_ON_TIME = 10 * 60 * 1000; //ms, 10min
    private static final ComponentName ILLUMINATION_SERVICE_COMPONENT = new ComponentName(
            "com.sonyericsson.illumination.service",
            "com.sonyericsson.illumination.service.IlluminationService");

    /**
     * Setting the component makes the intent explicit, so startService targets that single service
     * rather than resolving by action alone.
     */
    private static Intent createIlluminationServiceIntent(String action) {
        Intent intent = new Intent();
        intent.setComponent(ILLUMINATION_SERVICE_COMPONENT);
        intent.setAction(action);
        return intent;
    }

    @SuppressLint("WrongConstant")
    private static boolean isIlluminationServiceAvailable(Context context) {
        // Returns true when the package manager resolves the start intent to an installed service;
        // resolveService yields null when nothing matches.
        Intent intent = createIlluminationServiceIntent("com.sonyericsson.illumination.intent.action.START_LED");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", context.getPackageName());
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, PackageManager.GET_RESOLVED_FILTER);
        return resolveInfo != null;
    }

    public static void startMusicBeatIllumination(Context context, int color) throws Exception {
        // The RGB LED is lit first with the same color for its shorter 4000 ms on time, before the
        // audio LED gets its 600000 ms one.
        startRGBIllumination(context,color);
        Intent intent = createIlluminationServiceIntent("com.sonyericsson.illumination.intent.action.START_LED");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ID", "com.sonyericsson.illumination.intent.extra.value.AUDIO");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", context.getPackageName());
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_COLOR", color);
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ON_TIME", MUSIC_BEAT_LED_ON_TIME);
        context.startService(intent);
     }

    public static void startRGBIllumination(Context context, int color) throws Exception {
        Intent intent = createIlluminationServiceIntent("com.sonyericsson.illumination.intent.action.START_LED");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ID", "com.sonyericsson.illumination.intent.extra.value.BUTTON_RGB");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", context.getPackageName());
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_COLOR", color);
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ON_TIME", RGB_LED_ON_TIME);
        context.startService(intent);
    }

    public static void stopMusicBeatIllumination(Context context) throws Exception {
        // Mirrors the start order: the RGB LED goes off first, then the audio LED, and stop
        // intents carry no color or on time.
        stopRGBIllumination(context);
        Intent intent = createIlluminationServiceIntent("com.sonyericsson.illumination.intent.action.STOP_LED");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ID", "com.sonyericsson.illumination.intent.extra.value.AUDIO");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", context.getPackageName());
        context.startService(intent);
    }

    private static void stopRGBIllumination(Context context) throws Exception {
        Intent intent = createIlluminationServiceIntent("com.sonyericsson.illumination.intent.action.STOP_LED");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ID", "com.sonyericsson.illumination.intent.extra.value.BUTTON_RGB");
        intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", context.getPackageName());
        context.startService(intent);
    }

    /**
     * Turns off both LEDs off the main thread; the Long parameters are ignored and any exception
     * is printed, so the task finishes with null either way.
     */
    public static class stopIllumination extends AsyncTask<Long, Void, Object> {

        private final Context context;

        public stopIllumination(Context context) {
            this.context = context;
        }
        @Override
        protected Object doInBackground(Long... params) {
            try {
                stopMusicBeatIllumination(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class getIllumination extends AsyncTask<Long, Void, Object> {

        private final Context context;
        private int rgb = -1;
        private final Boolean enableBeat;

        public getIllumination(Context context, int rgb,Boolean enableBeat) {
            this.context = context;
            this.rgb = rgb;
            this.enableBeat = enableBeat;
        }
        @Override
        protected Object doInBackground(Long... params) {
            try {
                // Positive values return at once; an opaque ARGB color such as 0xFFFF0000 is a
                // negative int, so it passes on.
                if (rgb > 0) return null;
                    // A null enableBeat throws on unboxing and lands in the catch below. Without
                    // beat mode both LEDs are stopped before the RGB LED alone is lit, so an audio
                    // LED left on from an earlier beat start is cleared.
                    if (enableBeat) {
                        startMusicBeatIllumination(context, rgb);
                    } else {
                        stopMusicBeatIllumination(context);
                        startRGBIllumination(context, rgb);
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
