package com.project.kavanmevada.music.audio_settings;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

/**
 * Hands an audio session to the system's effect panel, or takes it back when the app's own
 * effects (the CA+ mode of MusicService) are in use.
 */
public class AudioEqualizer {

    public static void engageSystemEffects(Context context, int audioSessionId) {
        sendSession(context, AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, audioSessionId);
    }

    public static void disengageSystemEffects(Context context, int audioSessionId) {
        sendSession(context, AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, audioSessionId);
    }

    private static void sendSession(Context context, String action, int audioSessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
    }
}
