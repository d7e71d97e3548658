/*
 * Text view shown rotated by a quarter turn. It measures and lays out as a normal horizontal
 * TextView with swapped specs, swaps the resulting width and height, and rotates the canvas in
 * draw. Bottom vertical gravity selects bottom-to-top reading; anything else reads top-to-bottom.
 */
package com.project.kavanmevada.music.Extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {
    /**
     * False only when the gravity was bottom; that gravity is then replaced by top, keeping the
     * horizontal bits.
     */
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) |
                    Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result: text laid out 200 wide by 40
        // high reports 40 by 200.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Swaps the size the parent assigns, keeping the top-left corner. A slot of l 0, t 0, r
        // 40, b 200 becomes r 200, b 40, so the text keeps its horizontal 200 by 40 layout
        // internally.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            // Shifting right by the height before a clockwise turn keeps the rotated text inside
            // the view's slot.
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            // Shifting down by the width before a counter-clockwise turn does the same for
            // bottom-to-top text.
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }

        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        super.draw(canvas);
    }
}
