/*
 * Switches the screens of an AppCompatActivity by replacing the fragment in its main container, or
 * in the library container for library pages. Each method casts the given context to
 * AppCompatActivity, builds a new fragment, replaces the container's content in one transaction
 * and commits it. Most switches are pushed on the back stack so Back returns to the previous
 * screen; the explore, welcome and library-page switches are not. Commits are scheduled rather
 * than run at once, so the new fragment is not yet in place when a method returns.
 */
package com.project.kavanmevada.music.Utility;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import com.project.kavanmevada.music.R;
import com.project.kavanmevada.music.SettingsFragment;
import com.project.kavanmevada.music.fragments.AlbumDetailFragment;
import com.project.kavanmevada.music.fragments.AlbumListFragment;
import com.project.kavanmevada.music.fragments.ArtistDetailFragment;
import com.project.kavanmevada.music.fragments.ArtistListFragment;
import com.project.kavanmevada.music.fragments.ExploreFragment;
import com.project.kavanmevada.music.fragments.LibraryFragment;
import com.project.kavanmevada.music.fragments.PlayingQueueFragment;
import com.project.kavanmevada.music.fragments.PlaylistDetailFragment;
import com.project.kavanmevada.music.fragments.PlaylistListFragment;
import com.project.kavanmevada.music.fragments.SearchFragment;
import com.project.kavanmevada.music.fragments.SongListFragment;
import com.project.kavanmevada.music.fragments.welcome2Fragment;
import com.project.kavanmevada.music.fragments.welcome3Fragment;
import com.project.kavanmevada.music.models.Song;
import com.project.kavanmevada.music.nowplaying.NowplayingFragment;
import com.project.kavanmevada.music.tag_editor.tagEditUI;

public class NavigationUtils {

    // go to NowplayingFragment
    public static void navigateToNowPlaying(Context context) {

        // The cast throws ClassCastException for any context that is not an AppCompatActivity,
        // such as an application context. Every method here relies on the same cast.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        NowplayingFragment nowplayingFragment = new NowplayingFragment();
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, nowplayingFragment);
        // addToBackStack(null) records the replace without a name, so Back pops it and brings the
        // previous fragment back.
        fragmentTransaction.addToBackStack(null).commit();

    }

    // add to playqueue fragment
    public static void navigateToPlayQueue(Context context) {

        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PlayingQueueFragment fragment = new PlayingQueueFragment();

        // Whatever fragment fills the wrapper is hidden in the same transaction as the replace, so
        // popping the entry undoes both steps together.
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.activity_fragment_wrapper);

        fragmentTransaction.hide(currentFragment);

        // replace removes every fragment added to the wrapper, including the one just hidden,
        // until Back restores it.
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);

        fragmentTransaction.addToBackStack(null).commit();
    }

    // add to tagEditor fragment
    public static void navigateToMetadata(Context activity, Song song) {
        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        tagEditUI newFragment = tagEditUI.newInstance(activity, song);
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, newFragment);
        fragmentTransaction.addToBackStack(null).commit();
    }

    // add to SearchFragment
    public static void navigateToSearch(Context context) {

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SearchFragment  fragment = new SearchFragment();
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.addToBackStack(null).commit();
    }

    // add to PlayListDetailFragment
    public static void navigateToPlaylist(Context context, long PlaylistID) {

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        PlaylistDetailFragment fragment = PlaylistDetailFragment.newInstance(context, PlaylistID);
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.addToBackStack(null).commit();

    }

    // add to AlbumDetailFragment
    public static void navigateToAlbum(Context context, long AlbumID) {

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The detail screens get their id through newInstance, so each fragment has it before the
        // transaction runs.
        AlbumDetailFragment fragment = AlbumDetailFragment.newInstance(context, AlbumID);
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.addToBackStack(null).commit();

    }

    // add to ArtistDetailFragment
    public static void navigateToArtist(Context context, long ArtistID) {

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ArtistDetailFragment fragment = ArtistDetailFragment.newInstance(context, ArtistID);
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.addToBackStack(null).commit();

    }

    /**
     * This replace has no addToBackStack, so Back does not return to the screen shown before
     * explore.
     */
    public static void navigateToExplore(Context context){
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        ExploreFragment fragment = new ExploreFragment();

        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.commit();
    }


    public static void navigateToLibrary(Context activity) {

        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        LibraryFragment library = new LibraryFragment();

        fragmentTransaction.replace(R.id.activity_fragment_wrapper, library);
        fragmentTransaction.addToBackStack(null).commit();

    }

    /**
     * Picks a library page by position: 0 songs, 1 albums, 2 artists, 3 playlists. Any other id
     * leaves list null.
     */
    public static void navigateToLibraryPage(Context context, long id) {

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The new page fades in and the old one fades out. Pop animations are set too, though this
        // transaction is never put on the back stack.
        fragmentTransaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,
                R.anim.activity_fade_in, R.anim.activity_fade_out);
        Fragment list = null;
        if (id == 0) {

            list = new SongListFragment();
        } else if (id == 1) {
            list = new AlbumListFragment();
        } else if (id == 2) {
            list = new ArtistListFragment();
        } else if (id == 3) {
            list = new PlaylistListFragment();
        }

        // This targets library_wraper rather than activity_fragment_wrapper, so only the fragment
        // in that inner container changes.
        fragmentTransaction.replace(R.id.library_wraper, list);
        // Page switches are not added to the back stack, so Back does not step through them.
        fragmentTransaction.commit();
    }

    public static void navigateToSettings(Context context){
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SettingsFragment fragment = new SettingsFragment();
        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.addToBackStack(null).commit();
    }

    /**
     * Welcome screens replace the current one without a back-stack entry, so Back cannot return to
     * an earlier welcome step.
     */
    public static void navigateToWelcome2(Context context){
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        welcome2Fragment fragment = new welcome2Fragment();

        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.commit();
    }

    public static void navigateToWelcome3(Context context){

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        welcome3Fragment fragment = new welcome3Fragment();

        fragmentTransaction.replace(R.id.activity_fragment_wrapper, fragment);
        fragmentTransaction.commit();

    }
}
