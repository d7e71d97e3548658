/*
 * Shows a validation error screen whose text depends on the integer "error_type" argument: 0 gives
 * the no-internet message, and any other value gives the beta-expired message.
 */
package com.project.kavanmevada.music;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ErrorFragment extends Fragment {



    private View rootView;
    private int error_id = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.valid_error_layout, container, false);

        Bundle bundle = getArguments();
        // Arguments must be set before the fragment is shown, or bundle is null and this throws. A
        // missing key reads as 0.
        error_id = bundle.getInt("error_type");

        TextView texttype = (TextView) rootView.findViewById(R.id.error_type);

        if(error_id==0){
            texttype.setText("You are not connected to internet");
        }else{
            texttype.setText("Your beta valid time over !!");
        }

        return rootView;
    }
}
