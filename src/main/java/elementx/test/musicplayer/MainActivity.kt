/*
 * Runs the music player screen: a loading logo stays up until a media controller connects, and
 * then the main content fragment is added and the bottom sheet's mini player, queue pager and
 * transport buttons are wired to that controller. Player callbacks keep the artwork, titles, pager
 * page and play/pause icons in step with the session. onStart registers the activity as a player
 * callback and opens a billing connection, and onStop undoes both, so the two must stay paired. A
 * volume seek bar sets the music stream directly, and Back collapses an expanded bottom sheet
 * before leaving the screen.
 */
package elementx.test.musicplayer

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener

import com.exokavan.music.elementalmusicx.R

import elementx.bottomsheet.BottomSheetLayout
import elementx.bottomsheet.BottomSheetState
import elementx.imageview.ImageView
import elementx.media.MediaCompatActivity
import elementx.media.callback.PlayerCallback
import elementx.media.queuePosition
import elementx.media.ui.UpdateUI
import elementx.test.musicplayer.billing.PurchaseUpdateListener
import elementx.test.musicplayer.fragments.MainContentFragment

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : MediaCompatActivity(), PlayerCallback, BillingClientStateListener {

    /**
     * Gives every view in the list the same alpha; an empty list changes nothing.
     */
    fun setViewsAlpha(views: List<View>, alpha: Float) {
        views.forEach { it.alpha = alpha }
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat, queuepostion: Int) {
        bottomSheetLayout?.findViewById<ImageView>(R.id.mini_player_artwork)?.setImageBitmap(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
        bottomSheetLayout?.findViewById<TextView>(R.id.title)?.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        bottomSheetLayout?.findViewById<TextView>(R.id.description)?.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
        // Moves the pager to the new track's queue slot without animation. The drag flag stays
        // false for this programmatic move, so onPageSelected schedules no skip back to the
        // session.
        bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(queuepostion, false)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeChanged(shuffleMode: Int) {
    }

    /**
     * A null queue leaves the pager's pages as they are. The cast relies on the CustomPagerAdapter
     * that onCreate installs.
     */
    override fun onQueueChanged(queue: List<MediaSessionCompat.QueueItem>?) {
        queue?.let {
            (bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager)?.adapter as CustomPagerAdapter).updateQueue(it)
        }
    }

    /** Fades the track title and subtitle out while a page is swiped away. */
    object TitleFadeTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            if (position < 1 && position > -1) {
                // Alpha falls five times faster than the page offset. At position 0.1 it is 1 -
                // 0.5 = 0.5, and at 0.2 it reaches 0, so the text is gone after a fifth of the
                // swipe.
                view.findViewById<TextView>(R.id.nowplaying_track_title).alpha = 1.0f - Math.abs(position) * 5
                view.findViewById<TextView>(R.id.nowplaying_track_subtitle).alpha = 1.0f - Math.abs(position) * 5
            } else {
                // Pages at or beyond one full width away are reset to full opacity, so a page that
                // left mid-fade shows its title again when it returns.
                view.findViewById<TextView>(R.id.nowplaying_track_title).alpha = 1f
                view.findViewById<TextView>(R.id.nowplaying_track_subtitle).alpha = 1f
            }
        }
    }

    /**
     * The billing setup result is not acted on.
     */
    override fun onBillingSetupFinished(responseCode: Int) {
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {

        // Any state other than PLAYING, such as paused, buffering or stopped, shows the play
        // icons.
        if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            findViewById<ImageButton>(R.id.btn_control_playpause)
                    .setImageResource(R.drawable.ic_pause_circle_filled_24px)
            findViewById<ImageButton>(R.id.btn_playpause)
                    .setImageResource(R.drawable.ic_twotone_pause_24px)
        } else {
            findViewById<ImageButton>(R.id.btn_control_playpause)
                    .setImageResource(R.drawable.ic_play_circle_filled_24px)
            findViewById<ImageButton>(R.id.btn_playpause)
                    .setImageResource(R.drawable.ic_twotone_play_arrow_24px)
        }
    }

    override fun onControllerConnected(controller: MediaControllerCompat) {
        // The fragment add and visibility swap are posted to the UI thread from a background
        // coroutine. They run after this method finishes its wiring, not inline.
        GlobalScope.launch {
            runOnUiThread {
                findViewById<View>(R.id.loading_logo).visibility = View.GONE
                addFragment(R.id.activity_main_content, MainContentFragment(), "MainContent")
                findViewById<View>(R.id.activity_main_content).visibility = View.VISIBLE
                bottomSheetLayout.visibility = View.VISIBLE
            }
        }

        // Shared by every page selection through the listener's closure, so only the most recently
        // scheduled skip can still fire.
        var pendingSkip: Job? = null
        bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager)
                .setPageTransformer(false, TitleFadeTransformer)

        controller.queue?.let {
            (bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager)?.adapter as CustomPagerAdapter).updateQueue(it)
        }

        // With no known queue position the pager starts on the first page.
        bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager)
                .setCurrentItem(controller.queuePosition() ?: 0, false)

        // A page chosen by dragging skips to that queue item after a one second pause
        bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Set only by a user drag, so page changes made in code never reach the session.
            private var draging = false
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        draging = true
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (draging) {
                    // Each new drag selection cancels the previous pending skip. For example,
                    // dragging to page 3 and then to page 4 within a second sends only
                    // skipToQueueItem(4), one second after the second selection.
                    pendingSkip?.cancel()
                    pendingSkip = GlobalScope.launch {
                        delay(1000)
                        controller.transportControls.skipToQueueItem(position.toLong())
                    }
                }
                // Cleared after every selection, so the next programmatic setCurrentItem is not
                // taken for a drag.
                draging = false
            }
        })

        // The expanded control button and the mini player button share the same play/pause toggle
        // (codes 1 and 2).
        bottomSheetLayout.findViewById<ImageButton>(R.id.btn_control_playpause).setOnClickListener(clickListener(1, controller))

        bottomSheetLayout.findViewById<ImageButton>(R.id.btn_playpause).setOnClickListener(clickListener(2, controller))

        bottomSheetLayout.findViewById<ImageButton>(R.id.btn_control_previous).setOnClickListener(clickListener(3, controller))

        bottomSheetLayout.findViewById<ImageButton>(R.id.btn_control_next).setOnClickListener(clickListener(4, controller))

        bottomSheetLayout.findViewById<ImageButton>(R.id.btn_shuffle).setOnClickListener(clickListener(5, controller))

        bottomSheetLayout.findViewById<ImageButton>(R.id.btn_repeat).setOnClickListener(clickListener(0, controller))


        // Bottom sheet events go to a listener that holds a reference to this activity.
        bottomSheetLayout.eventListener = MainActivityBottomSheetListener(this)

        UpdateUI(controller, findViewById<TextView>(R.id.progressLabel),
                findViewById<TextView>(R.id.remainLabel),
                findViewById<SeekBar>(R.id.seekBar),
                findViewById<ProgressBar>(R.id.progressBar))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored "uiMode" integer, or 0 when it is unset, is applied before the layout is
        // inflated.
        AppCompatDelegate.setDefaultNightMode(
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("uiMode", 0)
        )

        setContentView(R.layout.activity_media_player)
        // The logo stays up and the content hidden until onControllerConnected swaps them. INVISIBLE
        // keeps the content's layout space.
        findViewById<View>(R.id.loading_logo).visibility = View.VISIBLE
        findViewById<View>(R.id.activity_main_content).visibility = View.INVISIBLE
        val audioManager: AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val seekBar = findViewById<SeekBar>(R.id.volume_seekbar)
        // The bar's range is the music stream's volume index range, and it starts at the current
        // volume.
        seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The listener is attached after the initial progress is set, so that assignment does not
        // write the volume back.
        findViewById<SeekBar>(R.id.volume_seekbar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int, fromUser: Boolean
            ) {
                // Every change, including ones made in code, sets the music stream volume. Flags 0
                // asks for no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Installed once here. onQueueChanged and onControllerConnected cast the pager's adapter
        // to this type.
        bottomSheetLayout.findViewById<CustomViewPager>(R.id.viewPager)?.adapter = CustomPagerAdapter()
    }

    /**
     * Rebuilt on every onStart and disconnected on every onStop.
     */
    var billingClient: BillingClient? = null

    override fun onStart() {
        super.onStart()
        addCallback(this)

        billingClient = BillingClient.newBuilder(this).setListener(PurchaseUpdateListener()).build()

        billingClient?.startConnection(this)
    }

    override fun onStop() {
        super.onStop()
        // Stops player callbacks while the activity is not visible.
        removeCallback(this)

        billingClient?.endConnection()
    }

    /**
     * Builds the click listener of a player button: 0 repeat, 1 and 2 play/pause,
     * 3 previous, 4 next, 5 shuffle.
     */
    fun clickListener(action: Int, controller: MediaControllerCompat): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (action) {
                    0 -> {
                        // Cycles ALL to ONE to NONE to ALL, based on the controller's mode at tap
                        // time. ONE gets the repeat-one icon and the other two get the plain
                        // repeat icon. Any other mode leaves both the mode and the icon unchanged.
                        if (controller.repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
                            controller.transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE)
                            (view as ImageButton).setImageResource(R.drawable.ic_repeat_one_24dp)
                        } else if (controller.repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
                            controller.transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
                            (view as ImageButton).setImageResource(R.drawable.ic_repeat_24dp)
                        } else if (controller.repeatMode == PlaybackStateCompat.REPEAT_MODE_NONE) {
                            controller.transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL)
                            (view as ImageButton).setImageResource(R.drawable.ic_repeat_24dp)
                        }
                    }

                    1 -> {
                        // The playback state is read at tap time, so the toggle follows the
                        // session rather than the icon shown.
                        if (controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                            controller.transportControls.pause()
                        } else {
                            controller.transportControls.play()
                        }
                    }
                    2 -> {
                        if (controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                            controller.transportControls.pause()
                        } else {
                            controller.transportControls.play()
                        }
                    }
                    3 -> {
                        controller.transportControls.skipToPrevious()
                    }
                    4 -> {
                        controller.transportControls.skipToNext()
                    }
                    5 -> {
                        // A tap turns shuffle off when it is on (mode 1), and on (mode 1) otherwise.
                        controller.transportControls.setShuffleMode(if (controller.shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL) PlaybackStateCompat.SHUFFLE_MODE_NONE else PlaybackStateCompat.SHUFFLE_MODE_ALL)
                    }
                    else -> {
                        // An unmapped action code fails only when the button is tapped, not when
                        // the listener is built.
                        throw NullPointerException()
                    }
                }
            }
        }
    }

    /**
     * Looked up again on every access, so it is only usable after setContentView has run.
     */
    val bottomSheetLayout get() = findViewById<BottomSheetLayout>(R.id.bottomSheetLayout)

    override fun onBackPressed() {
        // Back first collapses an expanded sheet. Only a sheet in any other state lets the
        // activity handle Back normally.
        if (bottomSheetLayout.state == BottomSheetState.STATE_EXPANDED) {
            bottomSheetLayout.collapse()
        } else {
            super.onBackPressed()
        }
    }
}
