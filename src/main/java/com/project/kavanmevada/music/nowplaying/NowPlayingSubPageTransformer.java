package com.project.kavanmevada.music.nowplaying;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.project.kavanmevada.music.R;

/**
 * Parallax for now-playing pages. Album art and tag nearly hold still while the page slides, and
 * the text fades out.
 */
public class NowPlayingSubPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        //Initialize Views
        View albumArt = view.findViewById(R.id.nowplaying_album_art_viewpager);
        View tag = view.findViewById(R.id.tag);
        View trackTitle = view.findViewById(R.id.nowplaying_track_title);
        View trackArtist = view.findViewById(R.id.nowplaying_track_artist);
        View trackAlbum = view.findViewById(R.id.nowplaying_track_album);

        //Get page width
        int pageWidth = view.getWidth();


        // Pages outside [-1, 1] are reset, so a page coming back never keeps an old offset or
        // fade.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            //Reset all View Properties
            albumArt.setTranslationX(0);
            tag.setTranslationX(0);
            trackTitle.setAlpha(1);
            trackArtist.setAlpha(1);
            trackAlbum.setAlpha(1);

        } else if (position <= 1) { // [-1,1]
            //This page is moving in/out of view, animate away the title text...
            pageWidth -= 100;
            // This counter-translation cancels all but 100 px of the page movement. With width
            // 1080 and position 0.5, the page sits 540 px off and the art gets -490, so the art
            // drifts only 50 px.
            final float translationValue = -position * pageWidth;
            albumArt.setTranslationX(translationValue);
            tag.setTranslationX(translationValue);
            // The text is gone by |position| = 0.2. For example, position 0.1 gives alpha 0.5.
            trackTitle.setAlpha(1 - Math.abs(position) * 5);
            trackArtist.setAlpha(1 - Math.abs(position) * 5);
            trackAlbum.setAlpha(1 - Math.abs(position) * 5);
        } else {
            // This page is way off-screen to the right.
            //Reset all View Properties
            albumArt.setTranslationX(0);
            tag.setTranslationX(0);
            trackTitle.setAlpha(1);
            trackArtist.setAlpha(1);
            trackAlbum.setAlpha(1);
        }
    }
}
