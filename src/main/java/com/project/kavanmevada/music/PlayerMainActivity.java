/*
 * Launcher activity. onCreate starts the validation task, applies the theme and fullscreen mode,
 * and labels the beta version for one package name. On API 23 and up, it requests storage
 * permissions first. Once they are granted, or already held, or not needed, callNextActivity
 * starts MusicService if it is not running and shows either the welcome fragment or the explore
 * screen. The activity binds to the service in onResume and unbinds in onPause. On connect, it
 * publishes the service in static musicSrv, which Notifications reads, broadcasts "BOUND" and
 * posts the playback notification.
 */
package com.project.kavanmevada.music;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.fragments.welcomeFragment;
import com.project.kavanmevada.music.service.MusicService;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

public class PlayerMainActivity extends AppCompatActivity {

    private View rootView;
    private static final int REQUEST = 112;
    /**
     * Shared with other classes through this static field; null before the first connection and
     * after a disconnect.
     */
    public static MusicService musicSrv;

    private ServiceConnection playback_serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            musicSrv = ((MusicService.musicBind) service).getService();
            // The same "BOUND" broadcast is sent on connect and on disconnect, so receivers have
            // to check musicSrv to tell the two apart.
            sendBroadcast(new Intent()
                    .setAction("music.service.broadcast")
                    .putExtra("ACTION", "BOUND"));

            // THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of
            // waiting in the serial queue.
            new Notifications.getBackgroundNotification(getApplicationContext(), musicSrv.getSong(), musicSrv.isPlaying(), false, false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicSrv = null;
            sendBroadcast(new Intent()
                    .setAction("music.service.broadcast")
                    .putExtra("ACTION", "BOUND"));
        }
    };
    Context mContext = this;
    private String TAG = "PlayerMainActivity.class";

    /**
     * Returns true below API 23, where permissions are granted at install. It also returns true
     * for a null context, a null array or an empty array. Otherwise it returns false at the first
     * permission not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Matches when the package name followed directly by the given string equals a running
     * service's class name. Passing "MusicService" therefore matches only the class name formed by
     * appending those exact characters.
     */
    private boolean isServiceRunning(String service) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceStatus : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ((getApplicationContext().getPackageName() + service).equals(serviceStatus.service.getClassName()))
                return true;
        }

        return false;
    }

    void callNextActivity() {
        {
            // startService keeps the service running apart from the binding made in onResume.
            if (!isServiceRunning("MusicService")) startService(new Intent(this, MusicService.class));

            SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The key defaults to true when absent, and nothing in this class sets it to false.
            Boolean first_time = pref.getBoolean("first_time", true);

            if (first_time) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.activity_fragment_wrapper, new welcomeFragment());
                transaction.commit();

            } else {
                NavigationUtils.navigateToExplore(this);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The validation task runs in parallel with the setup below, and any dialog it shows
        // attaches to this activity.
        new BetaValidation.checkIsValid(this, getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Runs before the ThemeEngine color and theme lookups below.
        ThemeEngine.SetThemeEngine(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_player_main);

        rootView = findViewById(R.id.activity_fragment_wrapper);
        rootView.getRootView().setBackgroundColor(ThemeEngine.background());

        TextView beta_version = (TextView) findViewById(R.id.beta_version);

        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo.packageName.equals("com.calrozo.projectx.music"))
                beta_version.setText("Beta version " + pInfo.versionName);

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Compares against the literal string "null", not a null reference.
        if (ThemeEngine.getTheme().equals("null")) {
            ThemeEngine.setLightNavbar(rootView, this, ThemeEngine.foreground());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "@@@ IN IF Build.VERSION.SDK_INT >= 23");
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // The answer arrives asynchronously in onRequestPermissionsResult under the REQUEST
            // code; callNextActivity waits until then.
            if (!hasPermissions(mContext, PERMISSIONS)) {
                Log.d(TAG, "@@@ IN IF hasPermissions");
                ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, REQUEST);
            } else {
                Log.d(TAG, "@@@ IN ELSE hasPermissions");
                callNextActivity();
            }
        } else {
            Log.d(TAG, "@@@ IN ELSE  Build.VERSION.SDK_INT >= 23");

            callNextActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with bindService in onResume, so the activity holds the binding only while it is
        // in the foreground.
        unbindService(playback_serviceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST: {
                // Only the first result, for READ_EXTERNAL_STORAGE, is checked. An empty array,
                // from an interrupted request, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "@@@ PERMISSIONS grant");
                    callNextActivity();
                } else {
                    Log.d(TAG, "@@@ PERMISSIONS Denied");
                    Toast.makeText(mContext, "PERMISSIONS Denied", Toast.LENGTH_LONG).show();
                    // finishAndRemoveTask exists from API 21 on. Older versions finish the whole
                    // affinity and this activity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finishAffinity();
                        finish();
                    }
                    // Ends the process after finishing, so no other screen of the app stays open.
                    System.exit(1);
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected then fires
        // on every resume.
        bindService(new Intent(this, MusicService.class), playback_serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
