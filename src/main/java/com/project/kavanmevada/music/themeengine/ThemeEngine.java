/*
 * Holds one app-wide color palette in static fields, picked from a light set or a dark set.
 * SetThemeEngine reads the dark-mode and adaptive-background flags from the theme_settings
 * preferences, records the theme ID and calls palette, which fills every color field.
 * setLightMode, setDarkMode and setDeepDarkMode switch the ID and refill the colors directly. The
 * getters return whatever palette last stored, so one of those methods must run before any color
 * is read; until then the ints are 0 and getTheme returns null. The remaining helpers toggle the
 * light navigation-bar flag and size header, title and subtitle text by length.
 */
package com.project.kavanmevada.music.themeengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

public class ThemeEngine{

    /**
     * Holds either "DARK" or the literal string "null"; palette compares it to "DARK" to choose
     * the set.
     */
    private static String ThemeID;
    /**
     * Android ARGB color ints, written as negative hex literals; palette overwrites all of them
     * together.
     */
    private static int background,foreground,appAccentColor,fabAccentColor
                     , ButtonGradient1,ButtonGradient2,ButtonGradient3;
    private static int bodyTextPrimary,bodyTextSecondary;
    /**
     * Mirrors the adaptive_bg_mode preference as of the last SetThemeEngine call.
     */
    public static boolean adaptiveMode;

    /**
     * Both preferences default to false, so with nothing stored the light palette is used and
     * adaptive mode is off.
     */
    public static void SetThemeEngine(Context c){
        SharedPreferences sharedPref = c.getSharedPreferences("theme_settings",Context.MODE_PRIVATE);
        boolean darkmode = sharedPref.getBoolean("dark_mode",false);
        boolean adaptivemode = sharedPref.getBoolean("adaptive_bg_mode",false);

        if(darkmode)
            ThemeID = "DARK";
        else
            ThemeID = "null";

        if(adaptivemode)
            adaptiveMode = true;
        else
            adaptiveMode = false;

        palette();
    }

    /**
     * Assigns the light set first, then overwrites every field when the ID is DARK, so any other
     * ID gives the light set; fabAccentColor and ButtonGradient3 hold the same value in both sets.
     */
    private static void palette(){
        background = -0x050506;
        foreground = -0x1;
        bodyTextPrimary =  -0x1000000;
        bodyTextSecondary = -0x7f7f80;
        appAccentColor = -0xd1506d;
        fabAccentColor = -0xa8de;
        ButtonGradient1 = -0xa3fb0d;
        ButtonGradient2 = -0x7bd41d;
        ButtonGradient3 = -0x50506;


        if(ThemeID.equals("DARK")){
            background = -0xcfcfd0;
            foreground = -0xe1e1e2;
            bodyTextPrimary =   -0x00001;
            bodyTextSecondary =  -0x6e6e6f;
            appAccentColor = -0x2076e0;
            fabAccentColor = -0xa8de;
            ButtonGradient1 = -0x25dd5;
            ButtonGradient2 = -0xb277;
            ButtonGradient3 = -0x50506;
        }

    }
    /**
     * Set by setThemeEnabled; the palette does not depend on it.
     */
    public static boolean themeEnabled;

    public static void setThemeEnabled(boolean enabled){
        themeEnabled = enabled;
    }
    /**
     * Changes only the in-memory ID and writes no preference, so the next SetThemeEngine call
     * restores the stored choice.
     */
    public static void setLightMode(){
        ThemeID = "null";
        palette();
    }
    public static void setDarkMode(){
        ThemeID = "DARK";
        palette();
    }

    /**
     * The dark palette on a black background and a near-black surface; getTheme still says DARK.
     */
    public static void setDeepDarkMode(){
        // Must come first because setDarkMode refills every color; overriding background and
        // foreground before it would be lost.
        setDarkMode();
        background = -0x1000000;
        foreground = -0xf0f0f1;
    }
    public static int background(){
        return background;
    }
    public static int foreground(){
        return foreground;
    }

    public static int bodyTextPrimary(){
        return bodyTextPrimary;
    }
    public static int bodyTextSecondry(){
        return bodyTextSecondary;
    }
    public static String getTheme(){
        return ThemeID;
    }

    public static int getAppColorAccent(Context context){
        return appAccentColor;
    }
    public static int getFabColorAccent(Context context){
        return fabAccentColor;
    }

    /**
     * ORs the light-navigation-bar flag into the view's existing flags so the others are kept, and
     * sets the bar color; below LOLLIPOP nothing happens.
     */
    public static void setLightNavbar(View v, Activity activity, int color){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            v.setSystemUiVisibility(v.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            activity.getWindow().setNavigationBarColor(color);
        }
    }
    /**
     * Clears only that flag with AND NOT, keeping the other flags, and sets the bar color under
     * the same API check.
     */
    public static void resetLightNavbar(View v, Activity activity, int color){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            v.setSystemUiVisibility(v.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * Text longer than 17 characters drops to the smaller size: 18 characters give 20, exactly 17
     * give 24. setTextSize with one argument uses scaled pixels, and the color is read from the
     * palette at call time.
     */
    public static void renderHeader(Context context, TextView title1){
        if(title1.getText().length() > 17){
            title1.setTextSize(20);
        }else{
            title1.setTextSize(24);
        }
        title1.setTextColor(bodyTextPrimary);
    }
    /**
     * Uses the same 17-character cut as renderHeader but leaves the text color unchanged.
     */
    public static void renderTitle(Context context, TextView title1){
        if(title1.getText().length() > 17){
            title1.setTextSize(16);
        }else{
            title1.setTextSize(20);
        }
    }
    /**
     * Subtitles over 17 characters get 13, otherwise 17.
     */
    public static void renderSubTitle(Context context, TextView sub1){
        if(sub1.getText().length() > 17){
            sub1.setTextSize(13);
        }else{
            sub1.setTextSize(17);
        }
    }
}
