/*
 * The activity runs the main screen of a music player. In onCreate it applies the stored theme,
 * wires up the mini player and the voice button, and asks for audio and storage permissions; once
 * storage access is granted, initPlayback starts and binds MusicService. The bound service goes
 * into the companion service property, and the voice listener and the button listener objects
 * reach it through safe calls, so they do nothing while it is null. serviceConnection announces
 * BOUND or UNBOUND on "music.service.broadcast", and broadcastReceiver answers by styling the mini
 * player and starting or stopping a one-second progress poll.
 */
package com.calrozo.project.music

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.exokavan.music.elementalmusicx.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.project.kavanmevada.music.Extra.OnSwipeTouchListener
import com.project.kavanmevada.music.Notifications
import com.project.kavanmevada.music.PlayerMainActivity
import com.project.kavanmevada.music.PlayerUtils
import com.project.kavanmevada.music.Utility.NavigationUtils
import com.project.kavanmevada.music.fragments.ExploreFragment
import com.project.kavanmevada.music.loaders.PlaylistSongsLoader
import com.project.kavanmevada.music.loaders.PlaylistsLoader
import com.project.kavanmevada.music.loaders.SongLoader
import com.project.kavanmevada.music.service.MusicService
import com.project.kavanmevada.music.themeengine.ThemeEngine
import java.util.concurrent.Executors
import unnamed.FirstTimeDialog
import unnamed.MiniPlayerUpdater
import unnamed.SearchPlayer
import unnamed.SecondRunDialog

class MainActivity : AppCompatActivity() {

    /**
     * The no-argument Handler uses the looper of the thread that creates it, which for an activity
     * field is the main thread, so progressTask can touch views.
     */
    private var handler: Handler = Handler()
    /**
     * A new task is assigned on each BOUND broadcast that finds a current song; UNBOUND and
     * onDestroy remove it from handler through this reference.
     */
    private var progressTask : Runnable? = null
    /**
     * Created only when audio recording is granted or the API level is below 23; otherwise it
     * stays null, and the voice button passes it on unchanged.
     */
    private var voiceListener: VoiceRecognitionListener? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Written by the serviceConnection callbacks; nothing in this class reads it.
     */
    var isBound: Boolean = false

    companion object {
        /**
         * Null until onServiceConnected stores the bound instance, so callers reach the service
         * through safe calls. The same field as PlayerMainActivity.musicSrv, which the hosted
         * fragments read.
         */
        var service: MusicService?
            get() {
                return PlayerMainActivity.musicSrv
            }
            set(newService) {
                PlayerMainActivity.musicSrv = newService
            }
    }

    // Check if a service is already running
    private fun isServiceRunning(c: Class<*>): Boolean {
        val activityManager: ActivityManager = getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        // The check compares fully qualified class names, so any running service whose class is
        // MusicService counts. From API 26 on, getRunningServices reports only the caller's own
        // services, which is enough here because MusicService belongs to this app.
        for (runningService in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (c.name == runningService.service.className) {
                return true
            }
        }
        return false
    }

    /** Request Permissions */

    private val STORAGE_PERMISSION_CODE: Int = 112
    /**
     * onRequestPermissionsResult uses these request codes, with STORAGE_PERMISSION_CODE above, to
     * tell the two permission dialogs apart; they only need to be distinct.
     */
    private val RECORD_AUDIO_PERMISSION_CODE: Int = 102

    /**
     * Returns true below API 23, where permissions are granted at install, and also when context
     * is null. Otherwise it is true only if every listed permission is granted, and an empty list
     * gives true because all() over nothing is true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
        permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    } else true

    /**
     * The layout must be set before any findViewById. When both permissions are missing, onCreate
     * issues the audio request and then the storage request; the audio answer asks for storage
     * again if it is still missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** Firebase Analytics */
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Logs one SELECT_CONTENT event each time the activity is created, with the package name
        // as the item id.
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, packageName)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Elementary Music")
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

        setContentView(R.layout.activity_main)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        /* Apply saved theme preference */
        ThemeEngine.SetThemeEngine(this)
        ThemeEngine.setThemeEnabled(true)

        // An empty or unknown stored theme matches no branch and leaves the SetThemeEngine palette
        // in place.
        val prefs = getSharedPreferences("theme_settings", Context.MODE_PRIVATE)
        val theme = prefs.getString("current_theme", "")

        if (theme == "light_mode") {
            ThemeEngine.setLightMode()
        } else if (theme == "dark_mode") {
            ThemeEngine.setDarkMode()
        } else if (theme == "deep_dark_mode") {
            ThemeEngine.setDeepDarkMode()
        }

        PlayerUtils.setCustomToolbar(this, findViewById(R.id.appbar), getString(R.string.app_name))

        val miniPlayerContainer  = findViewById<View>(R.id.mini_player_wrapper)

        if (miniPlayerContainer != null) {
            // Swiping up and swiping down on the mini player both open the now playing screen.
            miniPlayerContainer.setOnTouchListener(object : OnSwipeTouchListener(this.applicationContext) {
                override fun onSwipeTop() { NavigationUtils.navigateToNowPlaying(this@MainActivity) }
                override fun onSwipeBottom() { NavigationUtils.navigateToNowPlaying(this@MainActivity) }
            })
        }

        // The three buttons share listener objects that act on MainActivity.service rather than on
        // this instance.
        miniPlayerContainer.findViewById<ImageView>(R.id.mini_play_btn).setOnClickListener(PlayPauseClickListener)
        miniPlayerContainer.findViewById<ImageView>(R.id.mini_next_btn).setOnClickListener(NextClickListener)
        miniPlayerContainer.findViewById<ImageView>(R.id.mini_prev_btn).setOnClickListener(PreviousClickListener)

        val voiceInputWrapper: FloatingActionButton = findViewById(R.id.voice_input_fab_btn)
        // onEndOfSpeech sets this same tint again after listening ends.
        voiceInputWrapper.backgroundTintList = ColorStateList.valueOf(0xFFC0D858.toInt())

        PlayerUtils.setCustomTabbar(findViewById(R.id.tab_bar_wrapper))

        /** Ask for audio permission */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the audio request comes first; if audio is already granted, the
            // listener is created at once.
            val permissions: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)
            val hasPermission = hasPermissions(
                this, *permissions
            )
            if (!hasPermission)
                this.requestPermissions(permissions, RECORD_AUDIO_PERMISSION_CODE)
            else
                voiceListener = VoiceRecognitionListener(this)
        } else {
            voiceListener = VoiceRecognitionListener(this)
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity. serviceConnection sends the first action; the second carries a "status" extra.
        val filter = IntentFilter()
        filter.addAction("music.service.broadcast")
        filter.addAction("music.playback.broadcast")
        registerReceiver(broadcastReceiver, filter)

        // Reads the background color after the stored theme mode has been applied above.
        findViewById<View>(android.R.id.content).setBackgroundColor(ThemeEngine.background())
        NavigationUtils.navigateToExplore(this)

        /** Ask for storage permission */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // initPlayback runs from here only when both storage permissions are already granted;
            // otherwise it runs from onRequestPermissionsResult after the grant.
            val permissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val hasPermission = hasPermissions(
                this, *permissions
            )
            if (!hasPermission) this.requestPermissions(permissions, STORAGE_PERMISSION_CODE) else initPlayback()
        } else {
            initPlayback()
        }
    }

    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        // Ends the progress polling, which would otherwise keep this destroyed activity's views.
        handler.removeCallbacks(progressTask)
        // unbindService throws IllegalArgumentException when no binding exists, which happens when
        // initPlayback never ran because storage access was never granted; that case is logged and
        // otherwise ignored.
        try {
            unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
            Log.w("MainActivity", "Error Unbinding Service.")
        }
        super.onDestroy()
    }

    /** Handle the users decision */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // grantResults follows the order of the requested array, so index 0 is
            // READ_EXTERNAL_STORAGE, and the write result does not decide the branch.
            if (grantResults.isNotEmpty() && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
                initPlayback()
            } else if (grantResults.isNotEmpty()) {
                // Exits the process with status 1, so the app does not continue without storage
                // access. Empty results are a request cancelled while the audio request was open;
                // the audio answer asks again.
                System.exit(1)
            }
        } else if (requestCode == RECORD_AUDIO_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
                voiceListener = VoiceRecognitionListener(this)
            }
            val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Runs after the audio dialog is answered, whatever the answer. It asks for storage
            // again when that access is still missing, for example because the storage request
            // from onCreate came back empty while the audio dialog was open.
            if (!hasPermissions(this, *storage)) this.requestPermissions(storage, STORAGE_PERMISSION_CODE)
        }
    }

    /** Starts and binds the music service */
    fun initPlayback() {
        // Starting the service before binding lets it outlive the binding, so unbinding in
        // onDestroy does not end it as it would a service that was only bound with
        // BIND_AUTO_CREATE. The running check skips the start when the service is already up.
        val musicServiceIntent = Intent(applicationContext, MusicService::class.java)
        if (!isServiceRunning(MusicService::class.java)) {
            startService(musicServiceIntent)
        }
        bindService(musicServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Show welcome dialog: Only called on FIRST run
        val prefs: SharedPreferences = getSharedPreferences("settings",
            Context.MODE_PRIVATE)
        // The default of true shows the dialogs on a fresh install. The flag is cleared only when
        // the second dialog's button is pressed, so leaving before that shows both dialogs again
        // next time. In this branch the ExploreFragment replacement below does not run.
        if (prefs.getBoolean("first_time_app", true)) {
            FirstTimeDialog(this, R.style.AppCompatAlertDialogStyle, DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                SecondRunDialog(this, R.style.AppCompatAlertDialogStyle, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    prefs.edit().putBoolean("first_time_app", false).apply()
                }).show()
            }).show()
        }
        else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.activity_fragment_wrapper, ExploreFragment())
            transaction.commit()
        }

        // The voice button gets its click listener only here, so it does nothing until storage
        // access is granted and playback is initialised.
        val voiceInputWrapper: FloatingActionButton = findViewById(R.id.voice_input_fab_btn)
        voiceInputWrapper.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                voiceIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.calrozo.project.music")

                // Each tap creates a new SpeechRecognizer for this activity, and its callbacks go
                // to voiceListener.
                val speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this@MainActivity)
                speechRecognizer.setRecognitionListener(voiceListener)
                speechRecognizer.startListening(voiceIntent)
            }
        })
    }


    // BroadcastReceiver to handle changes from the Service
    // At the moment, this updates the miniplayer
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // An intent has a single action, so at most one of the two action checks matches each
        // delivery.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "music.service.broadcast") {
                val action = intent.getStringExtra("ACTION")
                if (action == "BOUND") {
                    // Only a service with a current song gets the mini player set up; otherwise no
                    // views are bound and no progress poll starts.
                    if (service?.getSong() != null) {
                        val miniPlayerWrapper = findViewById<View>(R.id.mini_player_wrapper)
                        val miniTitle = findViewById<TextView>(R.id.mini_player_title)
                        val miniArtist = findViewById<TextView>(R.id.mini_player_artist)
                        val miniArtwork = findViewById<ImageView>(R.id.mini_player_albumart)
                        val miniPlayBtn = findViewById<ImageView>(R.id.mini_play_btn)
                        val miniNextBtn = findViewById<ImageView>(R.id.mini_next_btn)
                        val miniPrevBtn = findViewById<ImageView>(R.id.mini_prev_btn)
                        MiniPlayerUpdater().bindViews(miniPlayerWrapper, miniTitle, miniArtist, miniArtwork, miniPlayBtn, miniNextBtn, miniPrevBtn)
                        MiniPlayerUpdater().setIcons(
                            ContextCompat.getDrawable(context, R.drawable.ic_play_mini), ContextCompat.getDrawable(context, R.drawable.ic_pause_mini),
                            ContextCompat.getDrawable(context, R.drawable.ic_next_mini), ContextCompat.getDrawable(context, R.drawable.ic_prev_mini))
                        MiniPlayerUpdater().setTextColor(ThemeEngine.bodyTextPrimary())
                        MiniPlayerUpdater().setBackgroundColor(ThemeEngine.foreground())
                        MiniPlayerUpdater().update(context, service, action)

                        // Mini progress bar, refreshed every second while playing
                        val progressBar = findViewById<ProgressBar>(R.id.mini_seekbar)
                        progressBar.setBackgroundColor(ThemeEngine.foreground())
                        val progressDrawable = progressBar.getProgressDrawable()
                        progressDrawable.setColorFilter(ThemeEngine.getAppColorAccent(context), PorterDuff.Mode.SRC_IN)
                        // The bar shows a percentage, so max is 100, and it starts at 0 until the
                        // first tick one second later.
                        progressBar.setMax(100)
                        progressBar.setProgress(0)
                        progressTask = object : Runnable {
                            override fun run() {
                                val percent: Int?
                                if (service?.isPng() == true) {
                                    val max = service?.getDuration()
                                    if (max != 0) {
                                        // The percentage is in integers: a position of 30000 with
                                        // a duration of 120000 gives 100 * 30000 / 120000 = 25.
                                        // Multiplying first keeps the precision, since 30000 /
                                        // 120000 alone would be 0. A duration of 0 skips the
                                        // update and so avoids dividing by zero.
                                        percent = 100 * service!!.getPosition() / max!!
                                        progressBar.setProgress(percent)
                                    }
                                }
                                // The task reposts itself after every run, whether playing or not,
                                // so polling goes on until removeCallbacks in the UNBOUND branch
                                // or in onDestroy.
                                handler.postDelayed(this, 1000)
                            }
                        }
                        handler.postDelayed(progressTask, 1000)
                    }
                } else if (action == "UNBOUND") {
                    // Stops the one-second progress poll when the service reports a disconnect.
                    handler.removeCallbacks(progressTask)
                }
            }
            if (intent.action == "music.playback.broadcast") {
                val action = intent.getStringExtra("status")
                // The "status" extra is passed on as the action for the update and is null when
                // the intent lacks it.
                MiniPlayerUpdater().update(context, service, action)
            }
        }
    }

    /**
     * bindService in initPlayback creates this connection and unbindService in onDestroy ends it.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // Called when we call bindService
        override fun onServiceConnected(className: ComponentName, iservice: IBinder) {
            // get Service
            val service = (iservice as MusicService.musicBind).service

            MainActivity.service = service
            isBound = true
            // The BOUND broadcast goes out only after service is stored, because broadcastReceiver
            // reads MainActivity.service when it handles it.
            sendBroadcast(Intent().setAction("music.service.broadcast").putExtra("ACTION", "BOUND"))
            // Runs the bind task on a separate thread
            try {
                // Any exception thrown while building or starting the notification task is caught
                // below and dropped.
                Notifications.getBackgroundNotification(applicationContext, MainActivity.service?.getSong(), MainActivity.service?.isPlaying(), false, false)
                    .executeOnExecutor(Executors.newSingleThreadExecutor())
            } catch (e: Exception) {
                // Failures of the background task are ignored
            }
        }

        // The system calls this when the service connection is lost, not on unbindService. The
        // service field keeps the old instance, and the UNBOUND broadcast stops the progress poll.
        override fun onServiceDisconnected(componentName: ComponentName) {
            // Update internal status
            isBound = false
            sendBroadcast(Intent().setAction("music.service.broadcast").putExtra("ACTION", "UNBOUND"))
        }
    }

    // Speech Recognition Callbacks
    class VoiceRecognitionListener internal constructor(private val activity: Activity) : RecognitionListener {
        /**
         * While listening, the button grows to 1.5 times its size over 200 ms, and onEndOfSpeech
         * shrinks it back.
         */
        override fun onReadyForSpeech(params: Bundle) {
            Log.d("VoiceCommand", "Ready for speech")
            val voiceWrapper: FloatingActionButton = activity.findViewById(R.id.voice_input_fab_btn)
            voiceWrapper.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).start()
        }
        override fun onBeginningOfSpeech() { Log.d("VoiceCommand", "Speech starting") }
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray) {
        }
        override fun onEndOfSpeech() {
            val voiceWrapper: FloatingActionButton = activity.findViewById(R.id.voice_input_fab_btn)
            voiceWrapper.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            voiceWrapper.backgroundTintList = ColorStateList.valueOf(0xFFC0D858.toInt())
        }
        /**
         * errorCode is one of the SpeechRecognizer ERROR_ constants; go() is called only when the
         * service reports that it is playing.
         */
        override fun onError(errorCode: Int) {
            Log.d("VoiceCommand", "Error listening for speech: $errorCode")
            if (service?.isPlaying() == true) {
                service?.go()
            }
        }
        /**
         * Each recognition alternative is compared as a whole phrase, ignoring case. The first
         * alternative that names a command runs it, so one utterance gives one command.
         */
        override fun onResults(results: Bundle) {
            // The recognizer orders the alternatives with the most likely first; a null list only
            // logs an error.
            val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            if (matches == null) Log.e("VoiceCommand", "No voice results") else {
                Log.d("VoiceCommand", "Printing matches: $matches")
                for (result in matches) {
                    if (result.equals("play", ignoreCase = true)) {
                        service?.go()
                    } else if (result.equals("pause", ignoreCase = true)) {
                        service?.pausePlayer()
                    } else if (result.equals("play next", ignoreCase = true) || result.equals("next", ignoreCase = true) || result.equals("skip", ignoreCase = true)) {
                        service?.playNext()
                    } else if (result.equals("play previous", ignoreCase = true) || result.equals("previous", ignoreCase = true)) {
                        service?.playPrev()
                    } else if (result.equals("play all", ignoreCase = true)) {
                        // Loads every song through SongLoader and starts at index 0 of that list.
                        val songs = SongLoader.getAllSongs(activity)
                        service?.setList(songs)
                        service?.playTrack(0)
                    } else if (result.equals("play something", ignoreCase = true)) {
                        val songs = SongLoader.getAllSongs(activity)
                        service?.setList(songs)
                        // Shuffles first, so playTrack(0) starts at the front of the shuffled order.
                        service?.setShuffle()
                        service?.playTrack(0)
                    } else if (result.equals("play favourites", ignoreCase = true) || result.equals("play my favourites", ignoreCase = true) || result.equals("I am happy", ignoreCase = true)) {
                        // Looks up the playlist by its exact name "Favourite". Without one, getPlaylist
                        // gives a placeholder with id -1 and nothing changes.
                        val playlist = PlaylistsLoader.getPlaylist(activity, PlaylistsLoader.makePlaylistCursor(activity, MediaStore.Audio.Playlists.NAME + "=?", arrayOf("Favourite")))
                        if (playlist.id != -1L) {
                            val songs = PlaylistSongsLoader.getSongsInPlaylist(activity, playlist.id)
                            service?.setList(songs)
                            service?.playTrack(0)
                        }
                    } else if (result.equals("volume up", ignoreCase = true) || result.equals("more loud", ignoreCase = true) || result.equals("increase volume", ignoreCase = true) || result.equals("increase the volume", ignoreCase = true) || result.equals("raise the volume", ignoreCase = true) || result.equals("raise volume", ignoreCase = true)) {
                        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // ADJUST_RAISE moves the music stream one step and shows the system volume
                        // UI; the "full volume" branch below sets the stream maximum with flags 0,
                        // so no UI appears.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                    } else if (result.equals("full volume", ignoreCase = true) || result.equals("maximum volume", ignoreCase = true)) {
                        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
                    } else if (result.equals("volume down", ignoreCase = true) || result.equals("less loud", ignoreCase = true) || result.equals("decrease volume", ignoreCase = true) || result.equals("decrease the volume", ignoreCase = true) || result.equals("down the volume", ignoreCase = true) || result.equals("down volume", ignoreCase = true)) {
                        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // Lowers the music stream by one step and shows the system volume UI.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                    } else {
                        // No phrase matched: the next alternative is tried. When none matched,
                        // this fallback runs once, with the top match, matches[0].
                        if (result != matches.last()) continue
                        // For a top match of "play jazz", the search gets "jazz". The replace is
                        // case-sensitive and includes the trailing space, so "Play jazz" passes
                        // unchanged even though contains() matched it ignoring case. A top match
                        // without "play" does nothing.
                        if (matches[0].contains("play", ignoreCase = true)) {
                            SearchPlayer.play(
                                activity,
                                matches[0].replace("play ", "", false)
                            )
                        }
                    }
                    // Reached after a matched command, or after the fallback on the last
                    // alternative, and ends the loop; only unmatched alternatives that are not
                    // last skip it through continue.
                    break
                }
            }
        }

        /**
         * Partial results and events are ignored; only the final results in onResults drive
         * commands.
         */
        override fun onPartialResults(partialResults: Bundle) {
        }

        override fun onEvent(eventType: Int, params: Bundle) {
        }
    }
}
