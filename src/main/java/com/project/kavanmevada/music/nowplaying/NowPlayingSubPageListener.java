/*
 * Turns page changes in the now-playing album-art pager into song selections.
 * onPageScrollStateChanged marks a finger drag. onPageSelected then maps the pager position to a
 * song index and broadcasts that song's colour row from NowplayingFragment.pageColorsA. Only after
 * a drag does it also (re)schedule mRunnable for one second later. The runnable starts
 * SyncPlaySong, which calls the shared PlayerMainActivity.musicSrv off the main thread to play the
 * track and flag it as swipe-started.
 */
package com.project.kavanmevada.music.nowplaying;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.kavanmevada.music.PlayerMainActivity;
import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;

class NowPlayingSubPageListener implements ViewPager.OnPageChangeListener {

    private static final String TAG = "Music:PageListener";
    private final Context context;
    private final View rootView;
    private final CustomViewPager mViewPager;
    private final ImageView tag;
    private final ArrayList<Song> songList;
    private boolean userDrag = false;
    Handler mHandler = new Handler();
    /**
     * Reads the songIndex field when it runs, not when it was posted, so it plays whichever page
     * was selected last.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            new SyncPlaySong().execute(songIndex); //play track of current song
        }
    };
    class SyncPlaySong extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... songIndex) {
            PlayerMainActivity.musicSrv.playTrack(songIndex[0]);
            PlayerMainActivity.musicSrv.setSwipePlay(true);
            return null;
        }
    }

    public NowPlayingSubPageListener(Context context, CustomViewPager mViewPager, View rootView, ArrayList<Song> songList) {
        this.context = context;
        this.rootView = rootView;
        this.songList = songList;
        this.mViewPager = mViewPager;

        tag = rootView.findViewById(R.id.tag);
        upnext_title = rootView.findViewById(R.id.upnext_title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a finger drag sets the flag, so setCurrentItem calls from code never start
        // playback.
        if(state == ViewPager.SCROLL_STATE_DRAGGING)
            userDrag = true;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    int oldPage = -1;
    private TextView upnext_title;
    private int songIndex;

    @Override
    public void onPageSelected(int position) {

        // The pager's ends wrap: the last position jumps to item 0, and position 0 jumps to count
        // - 3. Every other position is shifted down by one. With a count of 6, position 3 gives
        // song 2 and position 0 gives song 3.
        if(position == mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(0,false);
        } else if(position == 0) {
            mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - 3, false);
            songIndex = mViewPager.getAdapter().getCount() - 3;
        } else {
            songIndex = position - 1;
        }

        //Broadcast new page colors
        context.sendBroadcast(new Intent()
                .setAction("music.page.colors.broadcast")
                .putExtra("colorFor", "nowplaying")
                .putExtra("pageColors", NowplayingFragment.pageColorsA[songIndex])
        );

        //Play the selected song after the user has stopped swiping for a second
        if(userDrag){
            // Cancelling before re-posting keeps at most one pending playback, so several quick
            // swipes play only the page where the user stops.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
        }

        // Cleared on every selection, so a later setCurrentItem from code, which never sets the
        // flag, does not start playback.
        userDrag = false;

    }
}
