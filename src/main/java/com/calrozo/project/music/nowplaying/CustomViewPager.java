/*
 * When looping is on, maps between the positions callers use and the adapter's page indexes,
 * treating the first and last adapter pages as extras. Jumps without smooth scrolling briefly swap
 * in a resetting transformer and detach the listener. The stored transformer and listener fields
 * are what get reapplied after each setCurrentItem.
 */
package com.calrozo.project.music.nowplaying;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.exokavan.music.elementalmusicx.R;

/**
 * App-specific subclass of ViewPager for infinite looping.
 */

public final class CustomViewPager extends ViewPager {
    /**
     * Listener reattached after every setCurrentItem; set alone by storePageChangeListener or
     * together with the parent by setPageChangeListener.
     */
    private OnPageChangeListener pageChangeListener;

    private Boolean looping = false;


    /**
     * Set looping on or off
     * @param looping <Boolean> On/Off.
     * <Boolean> true Turn looping on.
     * <Boolean> false Turn looping off.
     */
    public final void setLooping( Boolean looping) {
        this.looping = looping;
    }

    @Override
    public int getCurrentItem() {
        int real_position = super.getCurrentItem();

        if (this.looping) { // true if looping is on
            if (this.getAdapter().getCount() > 1) { // minimum number of views must be at least two.
                // With five adapter pages, index 4 reports 0, index 0 reports 2, and indexes 1 to
                // 3 report 0 to 2.
                if (real_position == this.getAdapter().getCount() - 1) {
                    return  0;
                } else if (real_position == 0) {
                    return this.getAdapter().getCount() - 3;
                } else {
                    --real_position;
                }
            }
        }
        return real_position;
    }



    public final ViewPager.OnPageChangeListener getPageChangeListener() {
        return this.pageChangeListener;
    }

    /**
     * Only stores the listener; it takes effect when setCurrentItem next reattaches it.
     */
    public final void storePageChangeListener( ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public final void setPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
        this.pageChangeListener = listener;
    }

    public final ViewPager.PageTransformer getTransformer() {
        return this.transformer;
    }

    /**
     * Only stores the transformer; it is applied at the next setCurrentItem, unlike
     * setPageTransformer below.
     */
    public final void setTransformer( ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void setCurrentItem(int real_position, boolean smoothScroll) {
        if (this.looping) { // true if looping is on
            if (this.getAdapter().getCount() > 1) { // minimum number of views must be at least two.
                // Inverse of getCurrentItem: with five adapter pages, position 2 goes to index 3,
                // 0 to index 1, and 1 to index 2.
                if (real_position == this.getAdapter().getCount() - 3) {
                    real_position = this.getAdapter().getCount() - 2;
                } else if (real_position == 0) {
                    real_position = 1;
                } else {
                    ++real_position;
                }
            }
        }

        // For an instant jump the listener is detached and the reset transformer is used, so the
        // jump reports no page change and leaves page views at rest.
        if (!smoothScroll) {
            this.setPageTransformer(false, new CustomViewPager.PageResetTransformer());
            this.setOnPageChangeListener(null);
        }

        super.setCurrentItem(real_position, smoothScroll);
        // Restores the stored transformer and listener whether or not they were swapped out above.
        this.setPageTransformer(false, this.transformer);
        this.setOnPageChangeListener(this.pageChangeListener);
    }

    public final void setPageTransformer(PageTransformer transformer) {
        this.transformer = transformer;
        super.setPageTransformer(false, transformer);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    private PageTransformer transformer;

    /**
     * Clears any translation and fade left on a page; each page must contain all five of these
     * views, since the lookups are used without null checks.
     */
    public final class PageResetTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            ImageView firstImage = page.findViewById(R.id.nowplaying_album_art);
            ImageView tag = page.findViewById(R.id.tag);
            TextView trackTitle = page.findViewById(R.id.nowplaying_track_title);
            TextView trackArtist = page.findViewById(R.id.nowplaying_track_artist);
            TextView trackAlbum = page.findViewById(R.id.nowplaying_track_album);
            firstImage.setTranslationX(0.0F);
            tag.setTranslationX(0.0F);
            trackTitle.setAlpha(1.0F);
            trackArtist.setAlpha(1.0F);
            trackAlbum.setAlpha(1.0F);
        }
    }
}
