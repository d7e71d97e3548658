package elementx.test.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import b.r.a.b_2;

public final class CustomViewPager extends b_2 {
    // With an AT_MOST height, the pager takes the exact height of its first child
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, 1073741824 is EXACTLY and 0 is UNSPECIFIED.
        boolean consumeVertical = View.MeasureSpec.getMode(heightMeasureSpec) == Integer.MIN_VALUE;
        View child;
        if (consumeVertical) {
            child = this.getChildAt(0);
            if (child != null) {
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, 0));
                // The child's natural height becomes an EXACTLY spec that getDefaultSize uses
                // below.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), 1073741824);
                this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        }

        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int measuredWidth = this.getMeasuredWidth();
        this.E = Math.min(measuredWidth / 10, this.D);
        int contentWidth = measuredWidth - this.getPaddingLeft() - this.getPaddingRight();
        int contentHeight = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        int childCount = this.getChildCount();

        int j;
        for(j = 0; j < childCount; ++j) {
            child = this.getChildAt(j);
            // 8 is View.GONE; gone children take no space.
            if (child.getVisibility() != 8) {
                b_2.c_2 lp = (b_2.c_2)child.getLayoutParams();
                if (lp != null && lp.a) {
                    // 7 and 112 are the horizontal and vertical gravity masks. The first flag is
                    // true for TOP (48) or BOTTOM (80) and the second for LEFT (3) or RIGHT (5),
                    // despite their names.
                    int hgrav = lp.b_4 & 7;
                    int vgrav = lp.b_4 & 112;
                    boolean isHorizontalGravity = vgrav == 48 || vgrav == 80;
                    boolean isVerticalGravity = hgrav == 3 || hgrav == 5;
                    int widthMode;
                    int heightMode;
                    if (isHorizontalGravity) {
                        widthMode = 1073741824;
                        heightMode = Integer.MIN_VALUE;
                    } else if (isVerticalGravity) {
                        heightMode = 1073741824;
                        widthMode = Integer.MIN_VALUE;
                    } else {
                        widthMode = Integer.MIN_VALUE;
                        heightMode = Integer.MIN_VALUE;
                    }

                    // -2 is WRAP_CONTENT, which keeps the gravity-based mode bounded by the
                    // content size. -1 is MATCH_PARENT, and both it and a fixed size are measured
                    // EXACTLY.
                    int widthSize = lp.width;
                    if (widthSize != -2) {
                        if (widthSize == -1) {
                            widthSize = contentWidth;
                        }
                        widthMode = 1073741824;
                    } else {
                        widthSize = contentWidth;
                    }

                    int heightSize = lp.height;
                    if (heightSize != -2) {
                        if (heightSize == -1) {
                            heightSize = contentHeight;
                        }
                        heightMode = 1073741824;
                    } else {
                        heightSize = contentHeight;
                    }

                    child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                            View.MeasureSpec.makeMeasureSpec(heightSize, heightMode));
                    // Example: with a content height of 1000, a top child measuring 120 leaves 880
                    // for the remaining children.
                    if (isHorizontalGravity) {
                        contentHeight -= child.getMeasuredHeight();
                    } else if (isVerticalGravity) {
                        contentWidth -= child.getMeasuredWidth();
                    }
                }
            }
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, 1073741824);
        this.w = View.MeasureSpec.makeMeasureSpec(contentHeight, 1073741824);
        this.x_2 = true;
        this.f();
        this.x_2 = false;
        j = this.getChildCount();

        for(int i = 0; i < j; ++i) {
            child = this.getChildAt(i);
            if (child.getVisibility() != 8) {
                b_2.c_2 lp = (b_2.c_2)child.getLayoutParams();
                // Children with lp.a set were measured in the first loop; only the others are
                // measured here, against what space remains.
                if (lp == null || !lp.a) {
                    int childWidth = (int)((float)contentWidth * lp.c);
                    child.measure(View.MeasureSpec.makeMeasureSpec(childWidth, 1073741824), this.w);
                }
            }
        }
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
