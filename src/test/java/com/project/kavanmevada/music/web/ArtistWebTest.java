package com.project.kavanmevada.music.web;

import static com.project.kavanmevada.music.web.ExploreWebTest.await;
import static com.project.kavanmevada.music.web.ExploreWebTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.Utility.NavigationUtils;
import com.project.kavanmevada.music.loaders.ArtistsLoader;
import com.project.kavanmevada.music.models.Artist;
import com.project.kavanmevada.music.screens.ScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Artist detail's header image and its 'more from this artist' row over the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArtistWebTest extends ScreenTestBase {

    @Test
    public void artistShowsWebImageAndMoreSongs() throws Exception {
        start(false);
        Artist mira = null;
        for (Artist a : ArtistsLoader.getAllArtists(app)) if (a.name.equals("Mira Solen")) mira = a;
        NavigationUtils.navigateToArtist(activity, mira.id);
        await(() -> activity.findViewById(R.id.more_btn) != null);
        ImageView header = activity.findViewById(R.id.playlistArt);
        RecyclerView more = activity.findViewById(R.id.more_songs_list);
        activity.findViewById(R.id.more_btn).performClick();
        await(() -> !text(more, 0, R.id.song_artist).isEmpty() && header.getDrawable() instanceof BitmapDrawable);
        // The store's song list for the artist, in catalogue order.
        assertEquals(5, more.getAdapter().getItemCount());
        assertEquals("Glass Orchard", text(more, 0, R.id.song_title));
        assertEquals("Mira Solen", text(more, 0, R.id.song_artist));
    }
}
