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

    /** Opens the artist's screen, asks for more from the artist and waits for the first row and the header image. */
    private RecyclerView moreFrom(String name) throws Exception {
        Artist artist = null;
        for (Artist a : ArtistsLoader.getAllArtists(app)) if (a.name.equals(name)) artist = a;
        NavigationUtils.navigateToArtist(activity, artist.id);
        await(() -> activity.findViewById(R.id.more_btn) != null);
        ImageView header = activity.findViewById(R.id.playlistArt);
        RecyclerView more = activity.findViewById(R.id.more_songs_list);
        activity.findViewById(R.id.more_btn).performClick();
        await(() -> !text(more, 0, R.id.song_artist).isEmpty() && header.getDrawable() instanceof BitmapDrawable);
        return more;
    }

    @Test
    public void artistShowsWebImageAndMoreSongs() throws Exception {
        start(false);
        RecyclerView more = moreFrom("Mira Solen");
        // The store's song list for the artist, in catalogue order.
        assertEquals(5, more.getAdapter().getItemCount());
        assertEquals("Glass Orchard", text(more, 0, R.id.song_title));
        assertEquals("Mira Solen", text(more, 0, R.id.song_artist));
    }

    @Test
    public void anotherArtistAfterARelaunchShowsItsOwnMoreSongs() throws Exception {
        start(false);
        moreFrom("Mira Solen");
        // The app is started again without its screen being torn down, as after its process ended.
        start(false);
        RecyclerView more = moreFrom("Copper Harbor");
        assertEquals("Copper Harbor", text(more, 0, R.id.song_artist));
    }
}
