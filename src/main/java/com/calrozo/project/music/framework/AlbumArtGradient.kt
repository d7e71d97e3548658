/*
 * An image view that draws its bitmap scaled to cover the whole view, with a vertical white
 * gradient composed over it. Each draw rebuilds a BitmapShader and a LinearGradient and joins them
 * in a ComposeShader with SRC_OUT. The gradient alpha rises from 0 at the top to full at the
 * bottom, so the bitmap is fully visible at the top and fades out toward the bottom. Setting a
 * drawable resets init_scale, so the next draw records its scale as the base for the horizontal
 * shift.
 */
package com.calrozo.project.music.framework

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class AlbumArtGradient(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    var paint: Paint = Paint()
    var bitmap: Bitmap? = null
    var canvasBack: Canvas? = null

    var init_scale = -1f

    override fun setImageDrawable(drawable: Drawable?) {
        // A new image takes its own base scale at the next draw.
        init_scale = -1f
        super.setImageDrawable(drawable)
    }

    private fun setCenterScale(shader: BitmapShader?) {
        val matrix = imageMatrix
        val viewWidth = width
        val viewHeight = height
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        // Picks the larger of the two fit scales so the bitmap covers the view. For example, a
        // 400x300 image in a 200x300 view has 400*300 > 300*200, so scale = 300/300 = 1.0, and the
        // 400 wide bitmap overflows the 200 wide view.
        val scale: Float = if (width * viewHeight > height * viewWidth)
            viewHeight.toFloat() / height
        else viewWidth.toFloat() / width

        if (init_scale < 0)
            init_scale = scale

        matrix.setScale(scale, scale)
        // The shift is zero on the first draw and grows with the change from the base scale, using
        // half the image's smaller side.
        matrix.postTranslate(
                -((if (height > width) width else height) / 2
                        * (scale - init_scale)),
                0f
        )

        shader?.setLocalMatrix(matrix)
    }

    private fun applyGradientShader(width: Float, height: Float) {
        // Alpha stops run 0x00, 0x63, 0xde and 0xff down the view height.
        val gradient = LinearGradient(
                width / 2, 0f,
                width / 2, height, intArrayOf(0x00ffffff,
                0x63ffffff, 0xdeffffff.toInt(), 0xffffffff.toInt()), floatArrayOf(0f, 0.44465047f, 0.7886293f, 1f),
                Shader.TileMode.CLAMP
        )
        // onDraw sets bitmap to a non-null value before calling this.
        val shader = BitmapShader(
                bitmap!!,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )
        setCenterScale(shader)
        // The gradient is the destination and the bitmap the source, so the bitmap shows only
        // where the gradient alpha is low.
        paint.shader = ComposeShader(gradient, shader, PorterDuff.Mode.SRC_OUT)
    }

    override fun onDraw(canvas: Canvas) {
        // Because every draw schedules another one, the view keeps redrawing while it is shown.
        invalidate()
        if (drawable != null) {
            // The drawable must be a BitmapDrawable, or the cast throws.
            bitmap = (drawable as BitmapDrawable).bitmap
            if (bitmap != null) {
                applyGradientShader(
                        width.toFloat(), height.toFloat()
                )
                canvasBack = canvas
                canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
            }
        } else init_scale = -1f
    }
}
