/*
 * An image view that can size one side from the other, clip itself to rounded corners, fade its
 * lower part to transparency, and load bitmaps off the main thread from a content URI or a network
 * URL. The constructors read layout attributes into fields, and onMeasure, draw and the outline
 * provider read those fields on each pass. Both loaders decode on the IO dispatcher and pass the
 * bitmap back through the hosting Activity's runOnUiThread, so the view's context must be an
 * Activity. Only the URI load is kept in loadJob and cancelled when the view leaves its window.
 */
package elementx.imageview

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import elementx.test.musicplayer.R.styleable as Styleable

import androidx.appcompat.widget.AppCompatImageView

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class ImageView : AppCompatImageView {
    /**
     * The outline provider reads this when the outline is computed, not when it is built, so the
     * value set in readAttributes applies.
     */
    private var cornerRadius = 0f
    /**
     * When above zero, onMeasure sets height to measured width times this value; it wins over
     * widthRatio.
     */
    private var heightRatio = 0f
    private var hasGradient = false
    /**
     * Only setImageURI stores its job here; URL loads are not tracked or cancelled.
     */
    private var loadJob: Deferred<Unit>? = null
    private var widthRatio = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : super(context, set, 0) {
        readAttributes(set)
    }

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super(context, set, defStyleAttr) {
        readAttributes(set)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadJob?.cancel()
    }

    private fun readAttributes(set: AttributeSet?) {
        // The typed array is recycled further down once every value has been read.
        val attributes = context.obtainStyledAttributes(set, Styleable.ImageView)
        // A "pt" suffix on layout_height or layout_width gives that side as a ratio of the other side
        heightRatio = (
            if (set?.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "layout_height"
                )?.endsWith("pt") ?: false
            ) set?.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height")!!
                .removeSuffix("pt").toFloat()
            else 0
            ).toFloat()
        // Both ratios can be set from the same layout, but onMeasure applies only one.
        widthRatio = (
            if (set?.getAttributeValue(
                    "http://schemas.android.com/apk/res/android",
                    "layout_width"
                )?.endsWith("pt") ?: false
            ) set?.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width")!!
                .removeSuffix("pt").toFloat()
            else 0
            ).toFloat()
        attributes.getString(Styleable.ImageView_srcPath)
        cornerRadius = attributes.getDimension(Styleable.ImageView_radius, 0f)
        hasGradient = attributes.getBoolean(Styleable.ImageView_gradientView, false)
        attributes.recycle()
        // With no background in the layout, a transparent colour still goes through setBackground,
        // which installs the rounded outline and turns on clipping.
        if (cornerRadius > 0.0f && background == null) {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: measured width 400 with layout_height "0.5pt" gives 400 × 0.5 = 200 as the
        // height; the width is kept.
        if (heightRatio > 0.0f) {
            setMeasuredDimension(getMeasuredWidth(), (getMeasuredWidth().toFloat() * heightRatio).toInt())
        } else if (widthRatio > 0.0f) {
            setMeasuredDimension((getMeasuredHeight().toFloat() * widthRatio).toInt(), getMeasuredHeight())
        }
    }

    override fun draw(canvas: Canvas) {
        // Saving before super.draw and restoring to that count afterwards makes the gradient pass
        // draw on the canvas's original state.
        val save = canvas.save()
        super.draw(canvas)
        canvas.restoreToCount(save)
        if (hasGradient) {
            // Fades the image out towards the bottom by erasing with a growing alpha
            val paint = Paint()
            val width = this.width.toFloat()
            val height = this.height.toFloat()
            // Giving the view its own layer confines the DST_OUT erase to this view's pixels.
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // The gradient runs down the horizontal centre from a fixed fraction of the height to
            // the bottom edge; CLAMP repeats the end colours outside that span.
            paint.shader = LinearGradient(
                width / 2f, height * 0.377384866f, width / 2f, height, intArrayOf(
                    0,
                    1073741823,
                    1795162111,
                    -1694498817,
                    -184549377,
                    -1
                ), floatArrayOf(0.0f, 0.3f, 0.48f, 0.65f, 0.94f, 1.0f), Shader.TileMode.CLAMP
            )
            // DST_OUT removes the already drawn pixels in proportion to the gradient's alpha at
            // each point.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            canvas.drawPaint(paint)
        }
    }

    override fun setBackground(drawable: Drawable?) {
        // Every call to setBackground replaces the provider and enables clipping, including calls
        // with a null drawable.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                // Corners follow the background's bounds, or the view's own size when it has none.
                outline?.setRoundRect(view.background?.bounds ?: Rect(0, 0, view.width, view.height), cornerRadius)
            }
        }
        clipToOutline = true
        super.setBackground(drawable)
    }

    override fun setImageURI(uri: Uri?) {
        this.loadJob = GlobalScope.async(Dispatchers.IO) {
            val context = this@ImageView.context
            // getBitmap blocks while reading the content URI, which is why it runs on the IO
            // dispatcher.
            val bitmap: Bitmap =
                MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            (context as Activity).runOnUiThread(object : Runnable {
                override fun run() {
                    // Calling the superclass setter sets the bitmap directly on the underlying
                    // image view.
                    super@ImageView.setImageBitmap(bitmap)
                }
            })
        }
        loadJob?.start()
    }

    fun setImageURL(url: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            // A URL that cannot be reached or a connection that drops leaves the image as it was.
            val inputStream: InputStream = try {
                URL(url).openStream()
            } catch (e: IOException) {
                return@launch
            }
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            try {
                inputStream.use {
                    while (true) {
                        // read returns -1 at the end of the stream; a 10000-byte body arrives as
                        // 4096, 4096 and 1808 bytes before that.
                        val read = inputStream.read(buffer)
                        if (read <= 0) {
                            break
                        }
                        byteArrayOutputStream.write(buffer, 0, read)
                    }
                }
            } catch (e: IOException) {
                return@launch
            }
            val byteArray = byteArrayOutputStream.toByteArray()
            // BitmapFactory returns null for bytes it cannot decode, and that null is handed on
            // unchanged.
            val bitmap =
                BitmapFactory.decodeByteArray(
                    byteArray,
                    0,
                    byteArray.size
                )
            // The cast fails if the view was created with a context that is not an Activity.
            val context = this@ImageView.context
            (context as Activity).runOnUiThread(object : Runnable {
                override fun run() {
                    super@ImageView.setImageBitmap(bitmap)
                }
            })
        }
    }
}
