package com.project.kavanmevada.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.project.kavanmevada.music.themeengine.ThemeEngine;

/**
 * Settings screen: one switch per stored setting. Theme switches write "theme_settings" and
 * reload ThemeEngine; the sound switch writes "audio_settings", which the service reads when it
 * next sets up a player.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        bindSwitch(rootView, R.id.dark_mode, "theme_settings", "dark_mode");
        bindSwitch(rootView, R.id.adaptive_bg_mode, "theme_settings", "adaptive_bg_mode");
        bindSwitch(rootView, R.id.ca_plus_mode, "audio_settings", "ca_plus_mode");
        return rootView;
    }

    private void bindSwitch(View rootView, int id, final String prefsName, final String key) {
        final SharedPreferences prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        CompoundButton button = (CompoundButton) rootView.findViewById(id);
        button.setTextColor(ThemeEngine.bodyTextPrimary());
        button.setChecked(prefs.getBoolean(key, false));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() so ThemeEngine reads the new value right away.
                prefs.edit().putBoolean(key, isChecked).commit();
                if (prefsName.equals("theme_settings"))
                    ThemeEngine.SetThemeEngine(getContext());
            }
        });
    }
}
