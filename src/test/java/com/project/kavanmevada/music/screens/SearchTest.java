/*
 * Searches the library through ScreenTestBase helpers: each test types a query, reads or taps rows
 * of the results list, then checks the queue or the screen opened. The query "harbor" matches both
 * a song title and an artist name, so one query covers both sections.
 */
package com.project.kavanmevada.music.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.fragments.AlbumDetailFragment;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search from the library: songs, albums and artists as you type. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ScreenTestBase {

    /**
     * Opens the library, taps its search button and enters the query; the returned list is read
     * again after later text changes.
     */
    private View type(String text) {
        library();
        click(R.id.lib_search_btn);
        ((EditText) activity.findViewById(R.id.search_field)).setText(text);
        return activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void typingListsSongsAlbumsAndArtists() {
        View results = type("harbor");
        for (String s : new String[]{"Songs", "Harbor Lights", "Artists", "Copper Harbor"}) shown(results, s);
        ((EditText) activity.findViewById(R.id.search_field)).setText("season");
        shown(results, "Albums");
        shown(results, "Lantern Season");
    }

    @Test
    public void tappingASongPlaysItAlone() {
        tapRow(type("harbor"), "Harbor Lights");
        // Tapping a result leaves the service queue holding only that song.
        assertEquals(1, service.getList().size());
        assertEquals("Harbor Lights", service.getSong().title);
    }

    @Test
    public void deletingASongDropsItFromTheResults() {
        View results = type("harbor");
        menu(results, "Harbor Lights", R.id.popup_delete_song);
        assertNull(withText(results, "Harbor Lights"));
    }

    @Test
    public void tappingAnArtistOpensIt() {
        tapRow(type("harbor"), "Copper Harbor");
        assertTrue(screen() instanceof ArtistDetailFragment);
    }

    @Test
    public void tappingAnAlbumOpensIt() {
        tapRow(type("evergreen"), "Evergreen Hours");
        assertTrue(screen() instanceof AlbumDetailFragment);
    }

    @Test
    public void nothingFoundIsSaid() {
        shown(type("zzz"), "Nothing found");
    }
}
