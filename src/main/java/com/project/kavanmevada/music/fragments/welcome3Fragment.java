/*
 * Third welcome screen where the user picks a country and finishes onboarding. A spinner shows the
 * entries of a string-array resource, restores its last position from the "settings" preferences,
 * and on each selection stores both the position and an ISO country code looked up by the row's
 * text. The done button marks the first launch as finished in the same preferences and navigates
 * to the explore screen.
 */
package com.project.kavanmevada.music.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class welcome3Fragment extends Fragment {

    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.welcome3_layout,container,false);

        //Populate locations
        final Map<String, String> countries = new HashMap<String, String>();
        // Maps each two-letter ISO country code's display name in the default locale to the code;
        // in an English locale "France" maps to "FR". If two codes share a display name, the later
        // one wins.
        String[] countryCodes = Locale.getISOCountries();

        for (String curCode : countryCodes) {
            Locale thisLocale = new Locale("", curCode);
            countries.put(thisLocale.getDisplayCountry(), curCode);
        }
        final Spinner location_spiner = (Spinner) rootView.findViewById(R.id.location_spiner);
        ArrayAdapter<CharSequence> locationSpinerAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.planets_array, R.layout.spinner_row);
        locationSpinerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        location_spiner.setAdapter(locationSpinerAdapter);

        // Position 0 is used when nothing has been stored yet; the key must match the one written
        // in onItemSelected.
        location_spiner.setSelection(getContext().getSharedPreferences("settings",Context.MODE_PRIVATE).getInt("selected_country_pos",0));
        location_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored code is found by matching the row text against the countries map, so
                // a row whose text is not a display name in the current locale stores null.
                SharedPreferences pref = getContext().getSharedPreferences("settings",Context.MODE_PRIVATE);

                    /*
                    Store the selected country
                     */
                String selectedCountry = countries.get(location_spiner.getSelectedItem().toString());
                int pos = location_spiner.getSelectedItemPosition();
                // The view is null when the spinner reports a selection it restored before its
                // row was laid out, e.g. after a rotation.
                if (view != null) ((TextView) view).setTextColor(ThemeEngine.bodyTextPrimary());


                // Two separate editors each apply asynchronously, so the code and the position are
                // written independently rather than in one commit.
                pref.edit().putString("selected_country", selectedCountry).apply();
                pref.edit().putInt("selected_country_pos", pos).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        FloatingActionButton done = (FloatingActionButton) rootView.findViewById(R.id.start_btn2);
        done.setBackgroundTintList(ColorStateList.valueOf(ThemeEngine.getFabColorAccent(getContext())));
        done.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Store firsttime opening for the app
                SharedPreferences pref = getContext().getSharedPreferences("settings",Context.MODE_PRIVATE);
                // Stored as false in the same "settings" file as the country, before navigating
                // away.
                pref.edit().putBoolean("first_time",false).apply();

                //Navigate to explore
                NavigationUtils.navigateToExplore(getContext());
            }
        });

        return rootView;
    }
}
