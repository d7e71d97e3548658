/*
 * Second welcome screen with two actions: a rate button that opens this app's store page, and a
 * themed button that moves on to the third welcome screen.
 */
package com.project.kavanmevada.music.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class welcome2Fragment extends Fragment {

    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.welcome2_layout,container,false);
        TextView rate = (TextView) rootView.findViewById(R.id.start_btn);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is addressed by the running package name, so the link follows whatever
                // application id the build has.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Keep the store page out of the back stack so that back returns to the app
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The market: scheme needs an installed store app to handle it; when none is
                // found, the same page is opened over http, which a browser can handle.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
            }
        });
        TextView start_btn2 = (TextView) rootView.findViewById(R.id.start_btn2);
        // Colors are inverted against the screen: the background color for the text and the fab
        // accent for the fill.
        start_btn2.setTextColor(ThemeEngine.background());
        start_btn2.setBackgroundColor(ThemeEngine.getFabColorAccent(getContext()));
        start_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigateToWelcome3(getContext());
            }
        });
        return rootView;

    }
}
