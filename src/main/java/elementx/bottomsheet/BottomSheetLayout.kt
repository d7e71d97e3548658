/*
 * A LinearLayout that slides vertically between a collapsed position, where peekHeight pixels stay
 * visible, and an expanded position, all driven by one offset from 0 (collapsed) to 1 (expanded).
 * dispatchTouchEvent feeds every event to a shared touch listener. On move, the listener calls
 * handleSwipe, then onDrag, then updateOffset. On release, animateToState runs a reused
 * ValueAnimator whose frames go back through applyOffset into updateOffset. updateOffset turns the
 * offset into a translation, shifts the bottom_sheet margin and fades six child views. The fields
 * offset, isCollapsed, draggingUp and dragLock carry state between these calls, so a down event
 * must come before the moves and the release.
 */
package elementx.bottomsheet

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import elementx.imageview.ImageView
import elementx.test.musicplayer.MainActivityBottomSheetListener
import elementx.test.musicplayer.R

class BottomSheetLayout : LinearLayout {

    /**
     * Pixels left visible when collapsed, read from behavior_peekHeight; it also sets the vertical
     * travel as measuredHeight minus this value.
     */
    @JvmField
    var peekHeight:Int = 0

    /**
     * When true, onMeasure enlarges the height spec by peekHeight.
     */
    private var heightWithoutPeek:Boolean = false
    /**
     * Current position, 0 for collapsed and 1 for expanded; onDrag clamps it to that range.
     */
    private var offset:Float = 0F
    private var translation:Float = 0F
    /**
     * Holds the value last passed to setTranslationY; updateOffset adds it to the offset-based
     * translation.
     */
    private var translationOffset:Float = 0F
    /**
     * Set by onDrag and read on release to pick the snap threshold.
     */
    private var draggingUp:Boolean = false

    var eventListener:BottomSheetEventListener? = null
    /**
     * Stays null until a move passes 50 px; then true means horizontal and false means vertical.
     * It is reset to null after release and after any action other than down or move.
     */
    private var dragLock:Boolean? = null
    private var downX:Float = 0F
    private var downY:Float = 0F
    private var downTime:Double = 0.0

    private var animator:ValueAnimator = ValueAnimator()

    var defaultAnimDuration:Long = 450L

    var state:BottomSheetState = BottomSheetState.STATE_COLLAPSED
        set(value){
            field = value
            if (value == BottomSheetState.STATE_COLLAPSED) isCollapsed = true
        }

    private var isCollapsed:Boolean = true

    private val touchToDragListener:View.OnTouchListener = object:View.OnTouchListener{
        override fun onTouch(v:View?, event:MotionEvent):Boolean{
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    downTime = System.currentTimeMillis().toDouble()

                    // The direction is fixed at touch-down from the midpoint: offset 0.3 counts as
                    // collapsed, so onDrag treats the gesture as an upward pull.
                    isCollapsed = offset < 0.5

                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY

                    if (dragLock != true) {
                        handleSwipe(downY, event.rawY)
                        invalidate()
                    }

                    // The lock is decided only once per gesture. With dx 60 and dy 70 both checks
                    // pass, and the later one wins, giving false.
                    if (dragLock == null) {
                        if (dx > 50f || dx < -50f)
                            dragLock = true
                        if (dy > 50f || dy < -50f)
                            dragLock = false
                    }

                    return true
                }

                MotionEvent.ACTION_UP -> {
                    val deltaTime = System.currentTimeMillis().toDouble()-downTime
                    // The snap duration is twice the gesture time, capped at 450 ms: a 120 ms
                    // flick gives 240 ms.
                    val animDuration = Math.min((deltaTime * 2).toLong(), 450L)

                    if (animator.isRunning)
                        animator.cancel()

                    // When dragging up, any offset above 0.01 expands. When dragging down, the
                    // offset must stay above 0.99 to remain expanded, so a slight pull collapses
                    // the sheet.
                    val threshold = if (draggingUp) 0.01f else 0.99f

                    animateToState(
                        if (offset > threshold) BottomSheetState.STATE_EXPANDED else BottomSheetState.STATE_COLLAPSED,
                        animDuration)

                    performClick()
                }
            }

            dragLock = null
            return true
        }
    }

    @JvmOverloads
    constructor(context:Context, attrs:AttributeSet? = null):super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context:Context, attrs:AttributeSet?, defStyle:Int):super(context, attrs, defStyle) {
        readAttributes(attrs)
    }

    fun updateOffset(offset:Float) {
        this.offset = offset
        // Example: height 800, peek 100 and offset 0.5 give a translation of 350, which pushes the
        // sheet halfway down its travel.
        this.translation = (1 - offset) * (measuredHeight - peekHeight)

        super.setTranslationY(translation + translationOffset)

        eventListener?.run{
            (this as MainActivityBottomSheetListener).run{

                val top = activity.findViewById<LinearLayout>(R.id.bottom_sheet)
                val btm = activity.findViewById<LinearLayout>(R.id.bottom_sheet)
                val lp = btm.layoutParams as ViewGroup.MarginLayoutParams
                // The margin goes from 0 down to -220 px at full expansion; top and btm look up
                // the same view.
                lp.topMargin = 0-(220 * offset).toInt()
                top.layoutParams = lp


                // Alpha reaches zero at offset 1/3; offset 0.2 gives 0.4.
                var alpha = 1.0f - offset*3

                if (alpha <= 0f) {
                    alpha = 0f
                }

                activity.setViewsAlpha(listOf<View>(
                    this@BottomSheetLayout.findViewById<TextView>(R.id.title),
                    this@BottomSheetLayout.findViewById<TextView>(R.id.description),
                    this@BottomSheetLayout.findViewById<ImageView>(R.id.mini_player_artwork),
                    this@BottomSheetLayout.findViewById<ProgressBar>(R.id.progressBar),
                    this@BottomSheetLayout.findViewById<ImageButton>(R.id.btn_playpause),
                    this@BottomSheetLayout.findViewById<View>(R.id.topLine)), alpha)


            }
        }
    }

    /**
     * An outside translation is only stored here, while the applied translation stays the
     * offset-based one until the next updateOffset adds the stored value.
     */
    override fun setTranslationY(translation:Float) {
        translationOffset = translation
        super.setTranslationY(this.translation)
    }

    fun collapse() {
        animateToState(BottomSheetState.STATE_COLLAPSED, defaultAnimDuration)
    }

    private fun updateOptionPanel(view:View, state:BottomSheetState) {
        // Returning early means visibility changes only when the state changes. With no listener,
        // the state is still recorded.
        if (this.state == state) return

        eventListener?.run{
            (this as MainActivityBottomSheetListener).run{
                if (state == BottomSheetState.STATE_EXPANDED) {
                    view.findViewById<LinearLayout>(R.id.option_panel).visibility=View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(R.id.option_panel).visibility=View.GONE
                }
            }
        }

        this.state = state
    }

    private fun readAttributes(attrs:AttributeSet?) {
        var attrsArray:TypedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetLayout)

        peekHeight = attrsArray.getDimensionPixelSize(R.styleable.BottomSheetLayout_behavior_peekHeight, 0)
        heightWithoutPeek = attrsArray.getBoolean(R.styleable.BottomSheetLayout_height_withoutPeek, false)

        // Raises the minimum height to at least the peek height.
        minimumHeight = Math.max(minimumHeight, peekHeight)

        attrsArray.recycle()

        setOnTouchListener(touchToDragListener)

        if (getHeight() == 0) { // apply the offset after the first layout if not laid out yet
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v:View, left:Int, top:Int, right:Int, bottom:Int, oldLeft:Int, oldTop:Int, oldRight:Int, oldBottom: Int) {
                    removeOnLayoutChangeListener(this)
                    // Applying the offset waits for layout because updateOffset needs
                    // measuredHeight.
                    applyOffset(this@BottomSheetLayout, 0F)
                }
            })
        } else {
            updateOffset(0f)
        }
    }

    private fun animateToState(state:BottomSheetState, duration:Long) {
        if (animator.isRunning)
            animator.cancel()

        // The duration is scaled by the distance left: from offset 0.6, expanding with 450 ms
        // takes 180 ms. Other states leave the previous values and duration unchanged.
        animator.interpolator = DecelerateInterpolator()

        when(state) {
            BottomSheetState.STATE_COLLAPSED -> {
                animator.setFloatValues(offset, 0F)
                animator.duration = (duration * offset).toLong()
            }

            BottomSheetState.STATE_EXPANDED -> {
                animator.setFloatValues(offset, 1F)
                animator.duration = ((1 - offset) * duration).toLong()
            }

            else -> {}
        }

        // The animator is reused, so old listeners are cleared to stop frames being handled more
        // than once.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener(object:ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation:ValueAnimator) {
                val offset = animation.getAnimatedValue() as Float

                applyOffset(this@BottomSheetLayout, offset)
                updateOptionPanel(this@BottomSheetLayout,
                    when(offset) {
                        0F -> BottomSheetState.STATE_COLLAPSED
                        1F -> BottomSheetState.STATE_EXPANDED
                        else -> BottomSheetState.STATE_SETTLING
                    }
                )
            }
        })

        animator.start()
    }

    fun onDrag (rawY1:Float, rawY2:Float) {
        val deltaY = rawY2 - rawY1
        // The offset is the drag distance divided by this travel. When collapsed, an upward drag
        // of half the travel gives 0.5. When expanded, a downward drag of the same length gives
        // 0.5.
        val bottomSheetViewYLength = measuredHeight - peekHeight
        var offset = offset

        if (!isCollapsed) {
            draggingUp = false
            offset = Math.max(0f, 1 - deltaY / bottomSheetViewYLength)
        } else if (isCollapsed) {
            draggingUp = true
            offset = Math.min(1f, (-deltaY) / bottomSheetViewYLength)
        }

        updateOffset(Math.max(0f, Math.min(1f, offset)))
        // Reporting DRAGGING hides the option panel as soon as the sheet moves.
        updateOptionPanel(this, BottomSheetState.STATE_DRAGGING)
    }

    /**
     * Moves within 100 px of the down point are ignored. Past that, the dead zone is removed so
     * the sheet starts from zero: a delta of 150 reaches onDrag as 50. The start point used is the
     * stored downY, not the parameter.
     */
    fun handleSwipe(downY:Float, y:Float) {
        val delta = y - downY
        val deadZone = 100f
        if (delta > deadZone) {
            onDrag(this.downY, y - deadZone)
        } else if (delta < -deadZone) {
            onDrag(this.downY, y + deadZone)
        }
    }

    companion object {
        /**
         * Method to make short cut for using offset.
         */
        @JvmStatic
        fun applyOffset (layout:BottomSheetLayout, offset:Float) {
            layout.updateOffset(offset)
        }
    }

    /**
     * updateOffset and updateOptionPanel cast any listener that is set to
     * MainActivityBottomSheetListener, so a listener of another type fails the cast.
     */
    interface BottomSheetEventListener

    /**
     * Every event first drives the drag logic. Once the lock is vertical, children receive
     * ACTION_CANCEL and the event counts as consumed.
     */
    override fun dispatchTouchEvent(event:MotionEvent?):Boolean {
        event?.run { touchToDragListener.onTouch(this@BottomSheetLayout, this) }

        return if (dragLock == true || dragLock == null) {
            super.dispatchTouchEvent(event)
        } else {
            event?.run{ setAction(MotionEvent.ACTION_CANCEL) }
            super.dispatchTouchEvent(event)
            true
        }
    }

    override fun onMeasure(widthMeasureSpec:Int, heightMeasureSpec:Int) {
        var heightMeasureSpec = heightMeasureSpec
        if (heightWithoutPeek) {
            // MeasureSpec keeps the size in the low bits, so adding here raises the size part by
            // peekHeight pixels.
            heightMeasureSpec += peekHeight
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
