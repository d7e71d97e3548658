/*
 * Backs a ViewPager with a list of media session queue items. updateQueue replaces the list and
 * notifies the pager, which then asks getCount for the page total and instantiateItem for each
 * page it needs. Each page is a newly inflated view that is added to the container and returned as
 * its own key. That is why isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package elementx.test.musicplayer

import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.exokavan.music.elementalmusicx.R

/** One page per queue item, at the item's index, with its title and subtitle. */
class CustomPagerAdapter : PagerAdapter() {

    private var queue: List<MediaSessionCompat.QueueItem> = emptyList()

    fun updateQueue(queue: List<MediaSessionCompat.QueueItem>) {
        this.queue = queue
        notifyDataSetChanged()
    }

    override fun getCount(): Int = queue.size

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflating with attachToRoot false and then calling addView leaves the container holding
        // exactly the view that is returned, which destroyItem later removes by the same
        // reference.
        val page = LayoutInflater.from(container.context).inflate(R.layout.item_media_player_page, container, false)
        val description = queue[position].description
        page.findViewById<TextView>(R.id.nowplaying_track_title).text = description.title
        page.findViewById<TextView>(R.id.nowplaying_track_subtitle).text = description.subtitle
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    // Every page is rebuilt when the queue changes.
    override fun getItemPosition(page: Any): Int = POSITION_NONE
}
