/*
 * Image view that fades out the lower part of whatever it draws. draw renders the normal image
 * into an offscreen ARGB bitmap, erases it through an alpha-only gradient mask using DST_OUT, and
 * copies the result to the real canvas. The mask is shared state: it is built in onSizeChanged for
 * positive sizes, rebuilt lazily in draw when missing, and dropped on detach.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GredientView extends AppCompatImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap maskBitmap;

    public GredientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT keeps destination pixels scaled by one minus the mask's alpha, so opaque mask
        // areas erase the image and transparent ones leave it.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        setWillNotDraw(false);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        // Only the alpha bytes matter in an ALPHA_8 mask, rising from 0x00 to 0xff across the six
        // stops below.
        int[] colors = new int[6];
        colors[0] =  0x00000000;
        colors[1] =  0x3fffffff;
        colors[2] =  0x6affffff;
        colors[3] =  0x9affffff;
        colors[4] =  0xf4ffffff;
        colors[5] =  0xffffffff;


        float[] p = new float[6];
        p[0] = 0.0f;
        p[1] = 0.30f;
        p[2] = 0.48f;
        p[3] = 0.65f;
        p[4] = 0.94f;
        p[5] = 1.0f;

        // The gradient is vertical, from about 37.7% of the height to the bottom, and CLAMP gives
        // everything above its start alpha 0, so that part is never erased. With height 1000 it
        // starts at y 377, and stop 0.48 lands near y 676 with alpha 0x6a.
        Shader shader = new LinearGradient(width/2,(int)(height*0.377384866),width/2,height, colors, p,Shader.TileMode.CLAMP);

        Paint blurPaint = new Paint();
        blurPaint.setShader(shader);
        canvas.drawRect(0, 0, width, height, blurPaint);
        blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return mask;
    }


    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects zero sizes, so an empty canvas draws nothing at all.
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        // Drawing into the offscreen bitmap first means the mask erases only this view's pixels,
        // not what lies behind it.
        super.draw(offscreenCanvas);
        if (maskBitmap == null) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        offscreenCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
        if (offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
            offscreenBitmap.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        maskBitmap = null;
        paint = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero size cannot back a bitmap, so the old mask is kept until a positive size arrives.
        if (w > 0 && h > 0) {
            maskBitmap = createMask(w, h);
        }
    }
}
