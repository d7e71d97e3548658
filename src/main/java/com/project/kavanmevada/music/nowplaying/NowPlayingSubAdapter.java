/*
 * Fragment pager adapter over the playing queue that creates one NowPlayingSubFragment per page,
 * with an extra page at each end repeating the last and first song so paging can wrap. The queue
 * sits in a static field, so each new adapter replaces the list every instance reads.
 */
package com.project.kavanmevada.music.nowplaying;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;

import com.project.kavanmevada.music.models.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class NowPlayingSubAdapter extends FragmentPagerAdapter {
    private static ArrayList<Song> pagesList;
    private final Context context;
    private final CustomViewPager mViewPager;
    private final DisplayMetrics metrics;
    private int realPosition;
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

    public NowPlayingSubAdapter(Context context, FragmentManager fm, CustomViewPager viewPager, ArrayList<Song> playingQueue) {
        super(fm);
        pagesList = playingQueue;
        this.context = context;
        mViewPager = viewPager;
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        if (pagesList != null) {
            return pagesList.size() + 2;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        int index;
        // Example with 3 songs, count 5: page 0 shows song 2, page 4 shows song 0, page 2 shows
        // song 1.
        if (position == 0) {
            index = pagesList.size() - 1;
        } else if (position >= pagesList.size() + 1) {
            index = 0;
        } else {
            index = position - 1;
        }
        Bundle bundle = new Bundle();
        // The index goes into both the arguments and the constructor; the fragment prefers the
        // arguments.
        bundle.putInt("position", index);
        Fragment fragment = new NowPlayingSubFragment(pagesList, metrics.widthPixels, index);
        fragment.setArguments(bundle);
        return fragment;
    }
}
