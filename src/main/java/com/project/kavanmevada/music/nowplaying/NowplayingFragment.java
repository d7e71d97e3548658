/*
 * Builds the now-playing screen from the state of the shared PlayerMainActivity.musicSrv and sends
 * button taps back to it. onCreateView snapshots the service state and registers broadcast
 * receivers. It also creates the Handler and the seek-bar polling runnable, then sets up the
 * album-art pager with its transformer and page listener. onViewCreated starts the once-a-second
 * poll, and onDestroyView stops it and unregisters the receivers. Colours reach updateUI as
 * three-int arrays, either as defaults from ThemeEngine or through PageColorReceiver broadcasts.
 * Playback events arriving through MusicServiceReceiver keep the pager position, play/pause icon
 * and "Next" label in step with the service.
 */
package com.project.kavanmevada.music.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.PlayerUtils;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.service.MusicService;
import com.project.kavanmevada.music.themeengine.ThemeEngine;

import java.util.ArrayList;

public class NowplayingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NowplayingFrag";
    /**
     * Static so NowPlayingSubPageListener can read a row by song index without a fragment
     * reference. Each row holds three colours in the order updateUI expects, and getMusicState
     * reallocates the array on every view creation.
     */
    public static int[][] pageColorsA;
	private static ArrayList<Song> songList;
	private Song song;
	private MusicService musicSrv;
	private int songIndex;

	private ImageView nowplaying_playpause_fab;
	private ImageButton nowplaying_playque_btn;
	private ImageView nowplaying_playpause_btn;
	private ImageView next_track_icon;
	private ImageButton nowplaying_next_btn;
	private ImageButton nowplaying_back_btn;
	private ImageButton nowplaying_shuffle_btn;
	private ImageButton nowplaying_loop_btn;
	private SeekBar nowplaying_seekbar;
	private TextView current_time;
	private TextView total_time;
	private View rootView;


	private int[] pageColors = new int[3];
    private NowPlayingSubAdapter nowPlayingpageradapter;
    private CustomViewPager NowPlayingSubPager;
	private TextView upnext_artist;
	private TextView upnext_title;
	private View upnext_wrapper;
	private Handler mHandler;
	private Runnable seekbar_runnable;

	/**
	 * Must run before the pager, listener and loop/play controls are set up, since they read
	 * songList, songIndex and musicSrv. songList.get throws if the service index is outside its
	 * list.
	 */
	private void getMusicState() {
		songList = PlayerMainActivity.musicSrv.getList();
		songIndex = PlayerMainActivity.musicSrv.getSongIndex();
		song = songList.get(songIndex);
		musicSrv = PlayerMainActivity.musicSrv;

		// A fresh int array starts with every entry at 0, so a row nobody has written is three
		// zero colours.
		pageColorsA = new int[songList.size()][3];
	}

	private void setSeekBar(SeekBar seekbar) {
		// A range of 0..1000 makes progress a per-mille of the track, which the polling runnable
		// and the seek handler both rely on.
		seekbar.setMax(1000);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar songSeekBar, int progress, boolean fromUser) {
				if (fromUser && musicSrv != null) {
					try {
						// Converts per-mille back to a position in the service's duration units: a
						// duration of 200000 at progress 250 seeks to 50000. The long cast keeps
						// the product from overflowing int for long tracks. Any exception is
						// swallowed and leaves the time labels unchanged.
						musicSrv.seek((int) (((long) musicSrv.getDur() * progress) / 1000));
						current_time.setText(PlayerUtils.getTime(musicSrv.getPosn()));
						total_time.setText(PlayerUtils.getTime(musicSrv.getDur()));
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * colors needs at least three entries: colors[0] is the background, colors[1] the primary
	 * text and icon colour, and colors[2] the accent.
	 */
	private void updateUI(int[] colors) {
		// Both casts throw ClassCastException unless the seek bar's progress and thumb drawables
		// are LayerDrawables.
		LayerDrawable progressDrawable = (LayerDrawable) nowplaying_seekbar.getProgressDrawable();
		LayerDrawable thumb = (LayerDrawable) nowplaying_seekbar.getThumb();

		rootView.setBackgroundColor(colors[0]);

		nowplaying_playpause_btn.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
		nowplaying_playque_btn.setColorFilter(colors[2], PorterDuff.Mode.SRC_IN);
		nowplaying_next_btn.setColorFilter(colors[2], PorterDuff.Mode.SRC_IN);
		nowplaying_back_btn.setColorFilter(colors[2], PorterDuff.Mode.SRC_IN);
		nowplaying_shuffle_btn.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
		nowplaying_loop_btn.setColorFilter(colors[1], PorterDuff.Mode.SRC_IN);
		current_time.setTextColor(colors[1]);
		total_time.setTextColor(colors[1]);

		progressDrawable.setColorFilter(colors[2], PorterDuff.Mode.SRC_IN);
		thumb.setColorFilter(colors[2], PorterDuff.Mode.SRC_IN);

		upnext_title.setTextColor(colors[2]);
		next_track_icon.setColorFilter(colors[2], PorterDuff.Mode.SRC_IN);

		// hack to get the idea of colorBackground light/dark
		if (PlayerUtils.calculateColorDarknessEstimate(colors[0]) < 50)
			ThemeEngine.setLightNavbar(rootView, getActivity(), colors[0]);
		else
			ThemeEngine.resetLightNavbar(rootView, getActivity(), colors[0]);
	}

	@Override
	public void onClick(View v) {
		// One listener serves every control, so each id here must match a view registered in
		// onCreateView.
		switch (v.getId()) {
			case R.id.nowplaying_playque_btn:
				NavigationUtils.navigateToPlayQueue(getContext());
				break;
			case R.id.nowplaying_playpause_fab:
				// Only the service is toggled here; the play/pause icon changes later, when
				// MusicServiceReceiver gets RESUME or PAUSE.
				if (musicSrv.isPng())
					musicSrv.pausePlayer();
				else
					musicSrv.go();
				break;
			case R.id.nowplaying_next_btn:
				musicSrv.playNext();
				break;
			case R.id.nowplaying_back_btn:
				musicSrv.playPrev();
				break;
			case R.id.nowplaying_shuffle_btn:
				// After reshuffling, a new adapter is built from the service's reordered list. The
				// pager then jumps without animation to the service's current index, and since no
				// drag occurred, the page listener does not start playback.
				PlayerMainActivity.musicSrv.setShuffle();
				NowPlayingSubPager.setAdapter(new FastAdapter(getContext(), PlayerMainActivity.musicSrv.getList()));
				NowPlayingSubPager.getAdapter().notifyDataSetChanged();
				NowPlayingSubPager.setCurrentItem(PlayerMainActivity.musicSrv.getSongIndex(), false);
				break;
			case R.id.nowplaying_loop_btn:
				// Alpha encodes the loop state, 0.5 for off and 1 for on, matching the initial
				// setting in onCreateView.
				if (PlayerMainActivity.musicSrv.loop) {
					PlayerMainActivity.musicSrv.loopOFF();
					nowplaying_loop_btn.setAlpha(0.5f);
				} else {
					PlayerMainActivity.musicSrv.setloop();
					nowplaying_loop_btn.setAlpha(1f);
				}
				break;
		}
	}




	private PageColorReceiver page_color_reciever;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registered only in adaptive mode; onDestroyView unregisters under the same flag, so the
		// check must agree at both points.
		if (ThemeEngine.adaptiveMode) {
			IntentFilter intentFilter = new IntentFilter("music.page.colors.broadcast");
			page_color_reciever = new PageColorReceiver();
			getContext().registerReceiver(page_color_reciever, intentFilter);
		}

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.nowplaying_fragment, container, false);
		// Called after inflation but before any control reads musicSrv, songList or songIndex.
		getMusicState();


		// Intantiate vies
		nowplaying_playpause_fab = rootView.findViewById(R.id.nowplaying_playpause_fab);
		nowplaying_playque_btn = rootView.findViewById(R.id.nowplaying_playque_btn);
		nowplaying_playpause_btn = rootView.findViewById(R.id.nowplaying_playpause_btn);

		nowplaying_next_btn = rootView.findViewById(R.id.nowplaying_next_btn);
		nowplaying_back_btn = rootView.findViewById(R.id.nowplaying_back_btn);
		nowplaying_shuffle_btn = rootView.findViewById(R.id.nowplaying_shuffle_btn);
		nowplaying_loop_btn = rootView.findViewById(R.id.nowplaying_loop_btn);
		nowplaying_seekbar = rootView.findViewById(R.id.nowplaying_seekbar);
		current_time = rootView.findViewById(R.id.current_time);
		total_time = rootView.findViewById(R.id.total_time);
		upnext_wrapper = rootView.findViewById(R.id.upnext_wraper);
		next_track_icon = rootView.findViewById(R.id.next_track_icon);
		upnext_title = rootView.findViewById(R.id.upnext_title);


		// Set calculated theme sizes
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		ConstraintLayout.LayoutParams fab_params = (ConstraintLayout.LayoutParams) nowplaying_playpause_fab.getLayoutParams();
		// The play/pause button is square at 2/11 of the screen width: 1080 pixels gives 196.
		fab_params.width = 2 * dm.widthPixels / 11;
		fab_params.height = 2 * dm.widthPixels / 11;
		nowplaying_playpause_fab.setLayoutParams(fab_params);


		setSeekBar(nowplaying_seekbar);
		//set click listeners
		nowplaying_playque_btn.setOnClickListener(this);
		nowplaying_next_btn.setOnClickListener(this);
		nowplaying_playpause_fab.setOnClickListener(this);
		nowplaying_next_btn.setOnClickListener(this);
		nowplaying_back_btn.setOnClickListener(this);
		nowplaying_shuffle_btn.setOnClickListener(this);
		nowplaying_loop_btn.setOnClickListener(this);


		//Set icon drawables
		nowplaying_playque_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_playqueue));
		nowplaying_next_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_seek_next));
		nowplaying_back_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_seek_back));;
		nowplaying_shuffle_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_shuffle));
		next_track_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_music_track));
		nowplaying_loop_btn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_loop));

		if (!musicSrv.loop)
			nowplaying_loop_btn.setAlpha(0.5f);
		else
			nowplaying_loop_btn.setAlpha(1f);
		if (musicSrv.isPng())
			nowplaying_playpause_btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pause));
		else
			nowplaying_playpause_btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));

		nowplaying_playpause_btn.setVisibility(View.VISIBLE);

		// The receiver object is created with the fragment, and it is registered on each view
		// creation and unregistered in onDestroyView.
		getContext().registerReceiver(playback_service_reciever,
				new IntentFilter("music.playback.broadcast"));

		// Created here because onViewCreated posts seekbar_runnable on this Handler, and that only
		// works once onCreateView has run.
		mHandler = new Handler();

		// Re-posts itself every second until onDestroyView removes it, so progress and time labels
		// refresh about once per second while the view exists.
		seekbar_runnable = new Runnable() {
			public void run() {

				if (musicSrv.isPng()) {//song is playing
					int progress = 0; //init default to 0

					// A duration of 0 leaves progress at 0 rather than dividing by zero.
					// Position 30000 of 120000 gives 250.
					int duration = musicSrv.getDur();
					if (duration != 0) {
						progress = (int) (((long) musicSrv.getPosn() * 1000) / (duration));
					}

					nowplaying_seekbar.setProgress(progress);//set current progress on seeek bar
					//set current and total time
					current_time.setText(PlayerUtils.getTime(musicSrv.getPosn()));
					total_time.setText(PlayerUtils.getTime(musicSrv.getDur()));
				} else {//song is not playing
					// When paused or stopped, the position label and bar are reset, but total_time
					// keeps its last value.
					current_time.setText("0:00");
					nowplaying_seekbar.setProgress(0);//set current progress to 0 on seek bar
				}

				mHandler.postDelayed(this, 1000);
			}
		};


		//---------------------------------------------------------------------------------------------Init Pager View
		//Set custom ViewPager
		NowPlayingSubPager = rootView.findViewById(R.id.nowplaying_album_art_viewpager);
		// The listener is attached before the adapter and the initial setCurrentItem, so it sees
		// that first selection too. Because no drag has happened, the selection only broadcasts
		// colours and does not restart playback.
		NowPlayingSubPager.infiniteScroll(true);
		NowPlayingSubPager.setPageTransformer(new NowPlayingSubPageTransformer());
		NowPlayingSubPageListener nowplayingPageListener = new NowPlayingSubPageListener(
				getContext(),
				NowPlayingSubPager,
				rootView,
				songList);
		NowPlayingSubPager.addOnPageChangeListener(nowplayingPageListener);
		NowPlayingSubPager.setAdapter(new FastAdapter(getContext(), songList));
		NowPlayingSubPager.getAdapter().notifyDataSetChanged();
		NowPlayingSubPager.setCurrentItem(songIndex, false);


		//Set initial default colors
		pageColors[0] = ThemeEngine.background();
		pageColors[1] = ThemeEngine.bodyTextPrimary();
		pageColors[2] = ThemeEngine.getAppColorAccent(getContext());

		//Update Theme Engine
		updateUI(pageColors);


		nowplaying_playpause_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
		nowplaying_back_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
		nowplaying_next_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
		nowplaying_shuffle_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
		nowplaying_loop_btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));

		nowplaying_seekbar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_delayed));
		current_time.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_delayed));
		total_time.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_delayed));
		upnext_wrapper.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_delayed));

		try {
			// For the last song, or any lookup failure, the exception hides the "Next" row instead
			// of showing a wrong title.
			upnext_title.setText("Next: " + PlayerMainActivity.musicSrv.getSongFromIndex(songIndex + 1).title);
			upnext_wrapper.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			upnext_wrapper.setVisibility(View.INVISIBLE);
			Log.d(TAG, "Upnext song error !!");
		}


		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops the self-reposting poll; without this, the runnable would keep updating views of a
		// destroyed layout.
		mHandler.removeCallbacks(seekbar_runnable);

		//Unregister broadcast receivers
		if (playback_service_reciever != null) {
			getContext().unregisterReceiver(playback_service_reciever);
		}

		if (ThemeEngine.adaptiveMode)
			getContext().unregisterReceiver(page_color_reciever);

		seekbar_runnable = null;

		// Requests a collection after the references are released; the runtime may ignore the
		// request.
		Runtime.getRuntime().gc();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mHandler.postDelayed(seekbar_runnable, 1000);

	}

	//----------------------------------------------------------------------------------------------
	public class PageColorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive after the fragment is detached, when getActivity() is null and
			// updateUI could not theme the navigation bar.
			if (getActivity() == null) return;

			Bundle bundle = intent.getExtras();
			Log.e("Calrozo", String.valueOf(NowPlayingSubPager.getCurrentItem()));

			// Two kinds of broadcast are accepted. A colorFor of "nowplaying" comes from the page
			// listener. Otherwise a colorPage equal to the pager's current item is accepted.
			// Bundle.getInt returns 0 for a missing key, so a broadcast without colorPage still
			// matches while item 0 is shown.
			if (null != bundle.getString("colorFor") && bundle.getString("colorFor").equals("nowplaying")) {
				pageColors = bundle.getIntArray("pageColors");
				updateUI(pageColors);
			} else if (bundle.getInt("colorPage") >= 0 && bundle.getInt("colorPage") == NowPlayingSubPager.getCurrentItem()) {
				pageColors = bundle.getIntArray("pageColors");
				updateUI(pageColors);
			} else {
				return;
			}
		}
	}
	//----------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------- Playback Service Reveiver
	public class MusicServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// On a track change, the pager jumps to the service's new index without animation
				// and the icon shows pause. This setCurrentItem is not a drag, so the listener
				// broadcasts colours but does not play the track again.
				if (bundle.getString("status").equals("NEXT") || bundle.getString("status").equals("PREV")) {

					songIndex = PlayerMainActivity.musicSrv.getSongIndex();
					Log.e("NowPlayingFrg", String.valueOf(songIndex));
					NowPlayingSubPager.setCurrentItem(songIndex, false);
					nowplaying_playpause_btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pause));

				}
				// Resume and pause events read isPng() instead of trusting the status string, so
				// the icon follows the service's actual state.
				if (bundle.getString("status").equals("RESUME") || bundle.getString("status").equals("PAUSE")) {
					if (musicSrv.isPng())
						nowplaying_playpause_btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_pause));
					else
						nowplaying_playpause_btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_play));
				}

				nowplaying_playpause_btn.setVisibility(View.VISIBLE);

				try {
					// Reads the index from the service rather than the field, so the label is
					// right even for statuses that did not update songIndex.
					upnext_title.setText("Next: " + PlayerMainActivity.musicSrv.getSongFromIndex((PlayerMainActivity.musicSrv.getSongIndex() + 1)).title);
					upnext_wrapper.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					upnext_wrapper.setVisibility(View.INVISIBLE);
					Log.d(TAG, "Upnext song error !!");
				}
			}
		}
	}

	/**
	 * Initialised at construction, so the null check in onDestroyView finds it set unless
	 * something else clears it.
	 */
	private MusicServiceReceiver playback_service_reciever = new MusicServiceReceiver();
	//----------------------------------------------------------------------------------------------
}
