/*
 * A ListView that measures all of its rows and takes their total height, ignoring the height limit
 * its parent passes in.
 */
package elementx.test.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class WrapContentListView extends ListView {
    // Measures against the largest AT_MOST height so every item is laid out, then keeps that height
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST (1 << 29) - 1, which is 536,870,911 or
        // Integer.MAX_VALUE >> 2 and fits in a MeasureSpec's size bits, so ListView adds up every
        // row instead of stopping at the parent's limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
        android.view.ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Keeping the measured height in the layout params requires the params to be set already;
        // null params throw NullPointerException.
        layoutParams.height = this.getMeasuredHeight();
    }

    public WrapContentListView(Context context) {
        super(context);
        if (context == null) {
            throw null;
        }
    }

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            throw null;
        } else if (attrs == null) {
            throw null;
        }
    }

    public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context == null) {
            throw null;
        } else if (attrs == null) {
            throw null;
        }
    }
}
