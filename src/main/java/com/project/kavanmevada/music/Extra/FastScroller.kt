/*
 * A horizontal LinearLayout, inflated from a layout, that turns a touch along its height into a
 * jump in a RecyclerView. It also shows the adapter's label for the target item in a text
 * indicator. setRecyclerView must run before any touch, since the touch handler dereferences the
 * indicator with !!. The adapter must implement BubbleTextGetter. onSizeChanged stores the view
 * height, which maps the touch y to a fraction of the item list. Down and move events show the
 * indicator and jump the list; up hides the indicator.
 */
package com.project.kavanmevada.music.Extra

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.exokavan.music.elementalmusicx.R

import kotlin.math.max
import kotlin.math.min

import com.project.kavanmevada.music.themeengine.ThemeEngine

class FastScroller : LinearLayout {
    /**
     * Holds the size from the last onSizeChanged; it is 0 until the first layout.
     */
    private var height: Int = 0
    private var scrollIndicator: TextView? = null
    private var recyclerView: RecyclerView? = null

    private val scrollListener = ScrollListener()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        orientation = (LinearLayout.HORIZONTAL)
        clipChildren = (false)
        LayoutInflater.from(context).inflate(R.layout.fastscroller, this)
    }

    /**
     * max applies the lower bound first and min the upper bound last, so when up is below low the
     * result is up.
     */
    private fun clamp(low: Int, up: Int, value: Int): Int {
        return min(max(low, value), up)
    }

    private fun setRecyclerViewPosition(y: Float) {
        recyclerView?.let {
            val itemCount = it.adapter?.itemCount ?: 0
            // Maps y to a fraction of the list: 0 at the top, 1 at or past the bottom. Negative y
            // gives a negative fraction, which the clamp turns into 0.
            val proportion = if (y == 0f)
                0f
            else if (y >= this.height)
                1f
            else
                y / this.height

            // With a height of 1000, y of 250 and 40 items, the position is 0.25 * 40 = 10. A y of
            // 1000 gives 40, which is clamped to 39. With 0 items the upper bound is -1, so the
            // result is -1.
            val position = clamp(0, itemCount - 1, (proportion * itemCount).toInt())
            it.scrollToPosition(position)

            // The adapter must implement BubbleTextGetter, or the cast throws.
            val bubbleTextGetter = it.adapter as BubbleTextGetter
            val bubbleText = bubbleTextGetter.getTextToShowInBubble(position)
            // An empty label leaves the previous text in the indicator.
            if(bubbleText!= "")
                scrollIndicator!!.text = bubbleText
        }
    }

    interface BubbleTextGetter {
        fun getTextToShowInBubble(position: Int): String
    }

    fun setRecyclerView(recyclerView: RecyclerView, scroll_indicator: TextView) {
        this.recyclerView = recyclerView
        scrollIndicator = scroll_indicator
        // The indicator swaps the theme colours: primary body text becomes its background, and the
        // theme background becomes its text colour.
        scroll_indicator.setBackgroundColor(ThemeEngine.bodyTextPrimary())
        scroll_indicator.setTextColor(ThemeEngine.background())

        recyclerView.setOnScrollListener(scrollListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        height = h
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true on ACTION_DOWN keeps the following move and up events coming to this
            // view.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (scrollIndicator!!.visibility != View.VISIBLE)
                    scrollIndicator!!.visibility = View.VISIBLE
                setRecyclerViewPosition(event.y)
                return true
            }

            MotionEvent.ACTION_UP -> {
                scrollIndicator!!.visibility = View.GONE
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    private class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val firstVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
            val lastVisibleItem = recyclerView.childCount + firstVisibleItem
            val itemCount = recyclerView.adapter?.itemCount ?: 0

            if (firstVisibleItem != 0) {
                val lastItem = itemCount - 1
            }
        }
    }

    companion object
}
