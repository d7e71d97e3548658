/*
 * Runs an install-source check and a remote flag check on a background thread, then, on the UI
 * thread, either shows an exit-only dialog or sets Constants.public_check to 0. doInBackground
 * records an error code, a title and a message in instance fields. onPostExecute reads those
 * fields after the background work returns, which relies on AsyncTask running the two steps in
 * that order. The guard around both checks is false, so ERROR keeps its initial -1, the task
 * always returns -1 and the else branch always runs.
 */
package com.project.kavanmevada.music;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;

import com.project.kavanmevada.music.Utility.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class BetaValidation {


    /**
     * Runs without input: the String parameters passed to execute are never read, and the String
     * progress type is never published.
     */
    public static class checkIsValid extends AsyncTask<String, String, Integer>{


        private final Context context;
        private final Activity activity;
        /**
         * -1 means no problem was found; 100 and 101 come from the store check, 200 to 202 from
         * the remote check.
         */
        private int ERROR = -1;
        /**
         * Dialog title and text, filled in together with ERROR and read only when the result is
         * not -1.
         */
        private String _TITLE = null;
        private String _ERROR_MSG = null;

        /**
         * The Activity hosts the dialog and is checked with isFinishing; the application context
         * serves the package manager and content resolver lookups.
         */
        public checkIsValid(Activity context, Context appcontext) {
            this.activity = context;
            this.context = appcontext;
        }

        /**
         * Reads the whole HTTP response body and parses it as one JSON array; any network or parse
         * failure is thrown to the caller, whose catch maps it to code 202.
         */
        public static JSONArray getJson(String urlString) throws Exception{
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();

            String line;
            // readLine strips line breaks, so the lines are joined with no separator; JSON does
            // not need the breaks between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONArray jsonArray = new JSONArray(sb.toString());

            return jsonArray;
        }

        @Override
        protected Integer doInBackground(String... command) {

            // Always false: both checks below are switched off
            if (19 == 0) {
                //========================================================================================//
                //OnPlayStore Validation
                try{
                    String glogle = new String(new byte[]{99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 118, 101, 110, 100, 105, 110, 103}, "UTF-8");
                    String tt = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    // getInstallerPackageName returns null for apps with no recorded installer,
                    // and null counts as not installed from the store.
                    Boolean installedFromGooglePlay = tt != null && tt.startsWith(glogle);
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!installedFromGooglePlay) {
                        ERROR = 100;
                        _TITLE = "Store Validation";
                        _ERROR_MSG = "Buy Paid Version From PlayStore !!";
                    }
                }catch (Exception e){
                    ERROR = 101;
                    e.printStackTrace();
                }
                //========================================================================================//

                //========================================================================================//
                //Local JsonArray Validation Beta Version Only
                try{
                    JSONArray jsonArrayOne = getJson(new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 100, 108, 46, 100, 114, 111, 112, 98, 111, 120, 117, 115, 101, 114, 99, 111, 110, 116, 101, 110, 116, 46, 99, 111, 109, 47, 115, 47, 101, 118, 48, 52, 54, 102, 112, 114, 119, 117, 97, 112, 104, 120, 116, 47, 101, 108, 101, 109, 101, 110, 116, 97, 114, 121, 95, 118, 97, 108, 105, 100, 97, 116, 105, 111, 110, 46, 116, 120, 116}, "UTF-8"));
                    // All three values come from the first array element; an empty array or a
                    // missing key throws and ends in the 202 branch.
                    String betavalidation = jsonArrayOne.getJSONObject(0).getString("betavalidation");
                    String paidvalidation = jsonArrayOne.getJSONObject(0).getString("validation");
                    String message = jsonArrayOne.getJSONObject(0).getString("developer_message");

                    // The running package name decides which field is compared: one package checks
                    // "validation", every other package checks "betavalidation".
                    if(context.getPackageName().equals("com.exokavan.music.elementalmusicx")) {
                        if(!paidvalidation.equals("2510960")){
                            ERROR = 200;
                            _TITLE = "Update";
                            if(message!=null)
                                _ERROR_MSG = "New Version arrived !!\n\n"+message;
                            else
                                _ERROR_MSG = "New Version arrived !!";
                        }
                    }else{
                        if(!betavalidation.equals("2510960")){
                            ERROR = 201;
                            _TITLE = "Beta Mode Closed";
                            if(message!=null)
                                _ERROR_MSG = "Buy Paid Version !!\n\n"+message;
                            else
                                _ERROR_MSG = "Buy Paid Version !!";
                        }
                    }
                }catch (Exception e){
                    // Any exception in this block, not only a network failure, sets this code.
                    ERROR = 202;//no internet connection
                    _TITLE = "No Internet Connection";
                    _ERROR_MSG = "Internet connection require for validation !";
                    e.printStackTrace();
                }
                //========================================================================================//
            }


            // Returns -1 unless one of the checks above set a code.
            return ERROR;
        }

        @Override
        protected void onPostExecute(final Integer integer) {
            super.onPostExecute(integer);

            // A dialog needs a live window, so nothing is shown when the activity is finishing;
            // that case takes the same branch as -1.
            if(integer!=-1 && !activity.isFinishing()) {
                // With setCancelable(false), the back key and outside taps cannot dismiss the
                // dialog, so EXIT is the only way out.
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(_TITLE)
                        .setMessage(_ERROR_MSG)
                        .setCancelable(false)
                        .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Kills this app's own process; System.exit runs only if the kill
                                // has not ended the process yet.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        }).show();
            }else{
                Constants.public_check = 0;
            }
        }
    }

}
