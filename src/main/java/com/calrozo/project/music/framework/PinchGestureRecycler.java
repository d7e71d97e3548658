/*
 * Lets a two-finger pinch switch a grid between two and three columns. Both touch entry points
 * pass each event, with the parent's result, to handlePinch. A second finger going down records
 * the starting horizontal and vertical gap between the pointers, and later moves compare the
 * current gap with it. When both gaps shrink or both grow by more than 200 pixels, a new
 * GridLayoutManager is set, the kept adapter is reattached, and the column count is saved to the
 * "settings" preferences.
 */
package com.calrozo.project.music.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PinchGestureRecycler extends RecyclerView {
   private final float initialScale = 1.0F;
   private float mPosX;
   private float mPosY;
   private float mLastTouchX;
   private float mLastTouchY;
   private int mActivePointerId;
   /**
    * Kept by the setAdapter override so the column switches can reattach it after replacing the
    * layout manager.
    */
   private RecyclerView.Adapter<?> adapter;

   public final void setMPosX(float posX) {
      this.mPosX = posX;
   }

   public final int getMActivePointerId() {
      return this.mActivePointerId;
   }

   public final void setMActivePointerId(int activePointerId) {
      this.mActivePointerId = activePointerId;
   }

   public final float getMLastTouchX() {
      return this.mLastTouchX;
   }

   public final void setMLastTouchX(float lastTouchX) {
      this.mLastTouchX = lastTouchX;
   }

   public final float getMLastTouchY() {
      return this.mLastTouchY;
   }

   public final void setMLastTouchY(float lastTouchY) {
      this.mLastTouchY = lastTouchY;
   }

   public final float getMPosX() {
      return this.mPosX;
   }

   public final void setMPosY(float posY) {
      this.mPosY = posY;
   }

   public final float getMPosY() {
      return this.mPosY;
   }

   public PinchGestureRecycler(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   public final boolean handlePinch(MotionEvent ev, boolean superResult) {
      int action = ev.getAction() & MotionEvent.ACTION_MASK;
      float dx;
      float dy;
      switch(action) {
      case MotionEvent.ACTION_MOVE:
         if (ev.getPointerCount() > 1) {
            dx = ev.getX(0) - ev.getX(1);
            dy = ev.getY(0) - ev.getY(1);
            if (dx < 0) {
               dx *= -1;
            }

            if (dy < 0) {
               dy *= -1;
            }

            // Positive when the fingers are closer than at pointer-down: a start gap of 600 by 500
            // and a current gap of 300 by 250 give 300 and 250, both past 200, so the grid goes to
            // three columns. The baseline is not updated here, so each later move is still
            // measured from the pointer-down gap.
            dx = this.mLastTouchX - dx;
            dy = this.mLastTouchY - dy;
            SharedPreferences prefs = this.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Fingers moved together: denser grid; moved apart: wider grid.
            if (dx > 200 && dy > 200) {
               this.switchToThreeColumns();
               prefs.edit().putInt("albumart_grid_size", 3).apply();
            }

            if (dx < -200 && dy < -200) {
               this.switchToTwoColumns();
               prefs.edit().putInt("albumart_grid_size", 2).apply();
            }
         }
         break;
      case MotionEvent.ACTION_OUTSIDE:
      default:
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         // Second finger down: remember the starting distance between the two pointers.
         if (ev.getPointerCount() > 1) {
            this.mLastTouchX = ev.getX(0) - ev.getX(1);
            this.mLastTouchY = ev.getY(0) - ev.getY(1);
            if (this.mLastTouchX < 0) {
               this.mLastTouchX *= -1;
            }

            if (this.mLastTouchY < 0) {
               this.mLastTouchY *= -1;
            }

            // Returning true claims the event; from onInterceptTouchEvent this makes the
            // RecyclerView take over the rest of the gesture.
            return true;
         }
      // With a single pointer, execution falls through here and the parent's result is returned
      // unchanged.
      case MotionEvent.ACTION_POINTER_UP:
      }

      return superResult;
   }

   @Override
   public void setAdapter(RecyclerView.Adapter adapter) {
      this.adapter = adapter;
      super.setAdapter(adapter);
   }

   public final void switchToTwoColumns() {
      this.setLayoutManager(new GridLayoutManager(this.getContext(), 2));
      this.setAdapter(this.adapter);
   }

   public final void switchToThreeColumns() {
      this.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
      this.setAdapter(this.adapter);
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      boolean super_result = super.onTouchEvent(ev);
      return this.handlePinch(ev, super_result);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      boolean super_result = super.onInterceptTouchEvent(ev);
      return this.handlePinch(ev, super_result);
   }
}
