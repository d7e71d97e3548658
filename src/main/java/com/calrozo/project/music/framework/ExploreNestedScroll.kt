package com.calrozo.project.music.framework

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.widget.NestedScrollView

class ExploreNestedScroll(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    private var animator: ValueAnimator? = null
    var default_height = 0
    var delta = 0f
    private var imageView: ImageView? = null
    private var imageLayoutParams: ViewGroup.LayoutParams? = null
    var current_positionY = -1
    val speed = 0.15f
    var firstY = -1f

    private fun animateHeight(from: Int, to: Int, animationDuration: Long) {
        // One animator and one listener are reused. A running animation is cancelled before the
        // animator restarts.
        if (animator == null) {
            animator = ValueAnimator()
            animator?.addUpdateListener { animation ->
                if (imageLayoutParams != null) imageLayoutParams?.height = animation.animatedValue as Int
                imageView!!.layoutParams = imageLayoutParams
            }
        } else if (animator!!.isRunning) animator?.cancel()
        animator?.duration = animationDuration
        animator?.setIntValues(from, to)
        animator?.start()
    }

    private fun handleTouch(ev: MotionEvent?): Boolean {
        val action = ev!!.action
        if (imageView?.drawable != null) {
            // Pulled down while at the top: stretch the image by the drag distance
            if (action == MotionEvent.ACTION_MOVE && current_positionY <= 0) {
                // The drag distance is scaled by speed, so a 200 px pull stretches the image by 30
                // px. Dragging above the start point is clamped to 0.
                if (firstY < 0) firstY = ev.rawY.toInt() * speed // start position
                delta = (ev.rawY.toInt() * speed) - firstY  // if we are moving up we have a negative value -> stays 0
                if (delta < 0) delta = 0f
                imageLayoutParams?.height = (default_height + delta).toInt()
                imageView!!.layoutParams = imageLayoutParams
            }
            if (action != MotionEvent.ACTION_MOVE) {
                // Not moving any more: animate the image back to its default height if it was stretched
                if (delta > 0) animateHeight((default_height + delta).toInt(), default_height, 320)
                firstY = -1f
                delta = 0f
            }
        }
        // True while the image is stretched: onTouchEvent then consumes the event so the scroll
        // view does not scroll under the stretch.
        return (delta > 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Runs the stretch logic even when a child takes the touch. Whether to intercept is still
        // decided by super.
        handleTouch(ev)
        return super.onInterceptTouchEvent(ev)
    }

    public override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        current_positionY = y
        super.onScrollChanged(x, y, oldX, oldY)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return (handleTouch(ev) || super.onTouchEvent(ev))
    }

    fun setImageView(v: ImageView) {
        this.imageView = v
        // The image's layoutParams must hold an exact pixel height, because the stretch adds delta
        // to it directly.
        default_height = v.layoutParams.height
        imageLayoutParams = this.imageView!!.layoutParams
    }
}
