// Stand-in for the Snake library (com.youngfeng.snake), which no registry here serves:
// only what this app calls, written from its callers.
package com.youngfeng.snake;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * Drag to close: the content of an activity annotated with EnableDragToClose follows a drag to
 * the right. Released past a third of the screen width it slides out to the full width, else back
 * to 0; the listener gets each distance.
 */
public class Snake {

    /**
     * Gets the distance the content is dragged, in pixels; shouldFinish is true while it slides out.
     */
    public static class OnDragListener {
        public void onDrag(View view, int position, boolean shouldFinish) {
        }
    }

    public static void addDragListener(Activity activity, OnDragListener listener) {
        if (!activity.getClass().isAnnotationPresent(EnableDragToClose.class)) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        DragLayout layout = new DragLayout(activity, size.x, listener);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            layout.addView(child);
        }
        content.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class DragLayout extends FrameLayout {
        private final int width;
        private final Snake.OnDragListener listener;
        private final int touchSlop;
        private float downX, downY;

        DragLayout(Context context, int width, Snake.OnDragListener listener) {
            super(context);
            this.width = width;
            this.listener = listener;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getRawX() - downX;
                    return dx > touchSlop && dx > Math.abs(ev.getRawY() - downY);
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Raw coordinates: the layout itself moves with the finger.
            int position = (int) Math.max(0, ev.getRawX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    moveTo(position, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean finish = position > width / 3;
                    ValueAnimator animator = ValueAnimator.ofInt(position, finish ? width : 0);
                    animator.addUpdateListener(a -> moveTo((int) a.getAnimatedValue(), finish));
                    animator.start();
                    break;
            }
            return true;
        }

        private void moveTo(int position, boolean shouldFinish) {
            setTranslationX(position);
            listener.onDrag(this, position, shouldFinish);
        }
    }
}
