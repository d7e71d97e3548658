/*
 * ViewPager that can block touch paging and, in infinite mode, translates between real item
 * indices and an adapter with one wrap page at each end, as FastAdapter builds with a count of n +
 * 2. getCurrentItem and setCurrentItem map in the two directions, so callers work only with real
 * indices. A jump without smooth scrolling swaps in a transformer that leaves each page at rest,
 * detaches the page listener and blocks touches, then reinstalls what setPageTransformer and
 * setPageChangeListener saved.
 */
package com.project.kavanmevada.music.nowplaying;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.project.kavanmevada.music.R;

public class CustomViewPager extends ViewPager {
    /**
     * When true, both touch handlers return false, so the pager neither intercepts nor consumes
     * gestures.
     */
    private Boolean disable = false;
    /**
     * Mapping applies only when this is true and the adapter has more than one page.
     */
    private Boolean infinite = false;
    /**
     * Filled by setPageTransformer and setPageChangeListener and reapplied after every
     * setCurrentItem.
     */
    PageTransformer pageTransformer;
    OnPageChangeListener onPageChangeListener;
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.disable)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.disable)
            return false;
        else
            return super.onTouchEvent(event);
    }

    public void disableScroll(Boolean disable) {
        this.disable = disable;
    }

    @Override
    public int getCurrentItem() {
        int page = super.getCurrentItem();
        // Example with 4 songs, count 6: page 5 gives 0, page 0 gives 3, page 2 gives 1.
        if (infinite && getAdapter().getCount() > 1) {
            if (page == getAdapter().getCount() - 1) {
                return 0;
            } else if (page == 0) {
                return getAdapter().getCount() - 3;
            } else {
                return page - 1;
            }
        }
        return page;
    }

    public boolean infiniteScroll() {
        return infinite;
    }

    public void infiniteScroll(Boolean infinite) {
        this.infinite = infinite;
    }

    public PageTransformer getTransformer() {
        return pageTransformer;
    }


    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // Reverse mapping, example count 6: real 0 goes to page 1, real 3 to page 4, real 1 to
        // page 2.
        if (infinite && getAdapter().getCount() > 1) {
            if (position == getAdapter().getCount() - 3) {
                position = getAdapter().getCount() - 2;
            } else if (position == 0) {
                position = 1;
            } else {
                position = position + 1;
            }

        }
        // For an instant jump the listener is detached and the transformer replaced, so the move
        // runs neither.
        if (!smoothScroll) {
            setPageTransformer(false, new NoTransform());
            setOnPageChangeListener(null);
            disableScroll(true);
        }
        super.setCurrentItem(position, smoothScroll);
        // Runs after both kinds of move, so touch is enabled again and the saved transformer and
        // listener are back in place.
        disableScroll(false);
        setPageTransformer(false, pageTransformer);
        setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Every branch sets the same values: art and tag untranslated, the three text views fully
     * opaque.
     */
    class NoTransform implements PageTransformer {
        public void transformPage(View page, float position) {

            final View nowplaying_album_art_viewpager = page.findViewById(R.id.nowplaying_album_art_viewpager);
            final View tag = page.findViewById(R.id.tag);
            final View nowplaying_track_title = page.findViewById(R.id.nowplaying_track_title);
            final View nowplaying_track_artist = page.findViewById(R.id.nowplaying_track_artist);
            final View nowplaying_track_album = page.findViewById(R.id.nowplaying_track_album);

            int pageWidth = page.getWidth();

            if (position < -1) {
                nowplaying_album_art_viewpager.setTranslationX(0);
                tag.setTranslationX(0);
                nowplaying_track_title.setAlpha(1);
                nowplaying_track_artist.setAlpha(1);
                nowplaying_track_album.setAlpha(1);

            } else if (position <= 1) {
                nowplaying_album_art_viewpager.setTranslationX(0);
                tag.setTranslationX(0);
                nowplaying_track_title.setAlpha(1);
                nowplaying_track_artist.setAlpha(1);
                nowplaying_track_album.setAlpha(1);

            } else {
                nowplaying_album_art_viewpager.setTranslationX(0);
                tag.setTranslationX(0);
                nowplaying_track_title.setAlpha(1);
                nowplaying_track_artist.setAlpha(1);
                nowplaying_track_album.setAlpha(1);
            }
        }
    }

    /**
     * Saves the transformer for setCurrentItem to reinstall, then installs it with reverse drawing
     * order off.
     */
    public void setPageTransformer(PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        super.setPageTransformer(false, pageTransformer);
    }

    /**
     * Saves the listener so setCurrentItem can reattach it after an instant jump detaches it.
     */
    public void setPageChangeListener(OnPageChangeListener onPageChangeListener) {
        super.setOnPageChangeListener(onPageChangeListener);
        this.onPageChangeListener = onPageChangeListener;
    }
}
