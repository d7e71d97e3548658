/*
 * An image view that paints its bitmap itself: each draw takes the bitmap from the current
 * BitmapDrawable, wraps it in a clamped BitmapShader on a shared Paint, and fills the whole view
 * rectangle with it. The default image drawing is replaced. The shader matrix scales the bitmap so
 * its height matches the view height, then shifts it sideways by how much that scale has moved
 * since the first draw after the image was set. Every image setter resets init_scale to -1, so the
 * next draw records a new base scale.
 */
package com.calrozo.project.music.framework

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class AlbumArt(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    var ref_size = 0
    var paint: Paint = Paint()
    var bitmap: Bitmap? = null

    var init_scale = -1f

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Keeps the smaller side of the view at the time the image is set; before the first layout
        // both sides are 0, so it is 0.
        ref_size = if (height > width) width else height
        // -1 means no base scale yet; setCenterScale stores the first scale it computes.
        init_scale = -1f
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (drawable != null) {
            ref_size = if (height > width) width else height
            init_scale = -1f
        }
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        if (drawable != null) {
            ref_size = if (height > width) width else height
            init_scale = -1f
        }
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        if (drawable != null) {
            ref_size = if (height > width) width else height
            init_scale = -1f
        }
    }

    private fun setCenterScale(shader: BitmapShader?) {
        val matrix = imageMatrix
        val viewWidth = width
        val viewHeight = height
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        // Fits the bitmap height to the view height, e.g. a view 600 tall and an image 300 tall
        // give 2.0.
        val scale = viewHeight / height.toFloat()
        println("$viewHeight: $height")
        val dx: Float

        // On the first draw the base equals the current scale, so the shift is 0. If the view
        // later grows to 800 tall, scale becomes about 2.667, and for a 400 wide image dx = 200 *
        // (2 - 2.667) ≈ -133.
        if (init_scale < 0)
            init_scale = scale
        matrix.setScale(scale, scale)

        // Half of the image width (integer division) times the change from the first scale
        dx = (width / 2 * (init_scale - scale))

        print("ref_size:" + ref_size.toString())
        print(", scale:" + scale.toString())
        print(", init_scale:" + init_scale.toString())
        println(", dx:" + dx.toString())

        matrix.postTranslate(dx, 0f)

        shader?.setLocalMatrix(matrix)
    }


    private fun updateShader(width: Float, height: Float): Boolean {
        // The drawable must be a BitmapDrawable, or the cast throws.
        bitmap = (drawable as BitmapDrawable).bitmap
        if (bitmap != null) {
            val shader = BitmapShader(
                    bitmap!!,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
            )
            setCenterScale(shader)
            paint.shader = shader
            return true
        }
        return false
    }

    var canvasBack: Canvas? = null

    /**
     * The stored base scale is kept, so the next draw shifts by the change from it.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        invalidate()
    }



    /**
     * Drawing happens only when a bitmap is found; super.onDraw is never called.
     */
    override fun onDraw(canvas: Canvas) {
        if (drawable != null) {
            if (updateShader(width.toFloat(), height.toFloat())) {
                canvasBack = canvas
                canvas.drawRect(
                        0F, 0F,
                        width.toFloat(), height.toFloat(),
                        paint)
            }
        } else if (drawable == null)
            // With no image, the next image starts from a new base scale.
            init_scale = -1f
    }
}
