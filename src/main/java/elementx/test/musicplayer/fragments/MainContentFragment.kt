/*
 * Shows every song the loader returns as a title row in a ListView built in code. Tapping a row
 * gives the whole song list to the activity's media controller as its queue. It then passes the
 * tapped position to skipToQueueItem as the queue item id, so row positions and queue ids are
 * meant to be the same numbers.
 */
package elementx.test.musicplayer.fragments

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.project.kavanmevada.music.loaders.SongLoader

import elementx.media.setQueue

/** The player's main content: the library's songs; a tap plays that song. */
class MainContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val songs = SongLoader.getAllSongs(requireContext())
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, songs.map { it.title })
        list.setOnItemClickListener { _, _, position, _ ->
            val controller = MediaControllerCompat.getMediaController(requireActivity())
            controller.setQueue(songs)
            controller.transportControls.skipToQueueItem(position.toLong())
        }
        return list
    }
}
