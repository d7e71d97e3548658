/*
 * Runs the illumination task's background step directly, with a colour and the beat flag off. It
 * then drains every service start Robolectric recorded and checks that none is a START_LED action
 * aimed at the audio LED.
 */
package com.project.kavanmevada.music.Illumination;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The LED requests sent to the illumination service. */
@RunWith(RobolectricTestRunner.class)
public class IlluminationUtilTest {

    @Test
    public void withTheBeatOffTheAudioLedIsNotStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling doInBackground on the test thread makes the service starts happen before the
        // loop reads them.
        new IlluminationUtil.getIllumination(app, 0xFF3F51B5, false).doInBackground();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            assertFalse(i.getAction().endsWith("START_LED")
                    && i.getStringExtra("com.sonyericsson.illumination.intent.extra.LED_ID").endsWith("AUDIO"));
    }
}
