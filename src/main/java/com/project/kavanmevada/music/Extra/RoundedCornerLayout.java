/*
 * Constraint layout whose drawn content, children included, gets rounded corners. draw renders
 * everything into an offscreen bitmap, then erases it with DST_OUT through an alpha mask that is
 * opaque only outside a rounded rectangle. The result is copied to the real canvas. All
 * constructors go through init, so the radius and paints exist before the first draw.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

public class RoundedCornerLayout extends ConstraintLayout {
    private float cornerRadius;
    private Bitmap maskBitmap;
    private Paint paint, maskPaint;
    private static final float CORNER_RADIUS = 1.5f;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // 3dp in pixels, e.g. 9 px on a display with density 3.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // View groups do not draw themselves by default, and clearing that flag is what makes the
        // framework call the draw override below.
        setWillNotDraw(false);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blurPaint.setColor(Color.WHITE);
        // The whole mask is made opaque first; clearing the rounded rectangle then leaves only the
        // four corner areas opaque, with anti-aliased edges.
        canvas.drawRect(0, 0, width, height, blurPaint);
        blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, blurPaint);

        return mask;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);

        // Background and children land in the offscreen bitmap, so the corner mask applies to them
        // too.
        super.draw(offscreenCanvas);

        // Built at the size of the drawn canvas and rebuilt when that size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // Opaque corner pixels of the mask erase the content under them.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

        canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);
    }
}
