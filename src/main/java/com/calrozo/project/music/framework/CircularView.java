/*
 * Clips an ImageView's drawing to a rounded rectangle whose corner radius is half the shorter
 * side, so a square view draws as a circle. The clip path is rebuilt on each size change and
 * applied in both draw passes.
 */
package com.calrozo.project.music.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class CircularView extends ImageView {
   private float radius;
   private Path clipPath = new Path();
   private final RectF rect = new RectF();

   public CircularView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      if (this.clipPath != null) {
         canvas.clipPath(this.clipPath);
      }

      super.dispatchDraw(canvas);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if (this.clipPath != null) {
         canvas.clipPath(this.clipPath);
      }

      super.onDraw(canvas);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Radius is half the shorter side: a 200 by 120 view gets radius 60, so its short ends
      // become semicircles.
      this.radius = (this.getWidth() > this.getHeight() ? this.getHeight() : this.getWidth()) / 2.0F;
      this.clipPath = new Path();
      this.clipPath.addRoundRect(new RectF(0.0F, 0.0F, this.getWidth(), this.getHeight()), this.radius, this.radius, Path.Direction.CW);
   }
}
