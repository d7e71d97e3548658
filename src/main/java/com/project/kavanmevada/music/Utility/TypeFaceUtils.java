/*
 * Uses reflection to replace a static Typeface field, chosen by name, with a typeface loaded from
 * an asset file, so later reads of that field get the custom font.
 */
package com.project.kavanmevada.music.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypeFaceUtils {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            // getDeclaredField finds only fields declared by Typeface itself. A wrong name, a
            // missing asset or a refused access is caught below and logged, and the default font
            // stays.
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            // Passing null as the target works only because the field is static.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
        }
    }
}
