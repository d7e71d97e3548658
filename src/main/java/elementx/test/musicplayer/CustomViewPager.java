package elementx.test.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class CustomViewPager extends ViewPager {
    // With an AT_MOST height, the pager takes the exact height of its first child
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean consumeVertical = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST;
        View child;
        if (consumeVertical) {
            child = this.getChildAt(0);
            if (child != null) {
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The child's natural height becomes the EXACTLY spec that ViewPager measures
                // with below.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
                this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // super must run first, so the null check comes after the base constructor.
        if (context == null) {
            throw null;
        } else if (attributeSet == null) {
            throw null;
        }
    }
}
