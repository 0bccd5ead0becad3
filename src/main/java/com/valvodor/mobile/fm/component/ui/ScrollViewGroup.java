/*
 * Lays children side by side, each as wide as the group, and scrolls the group itself so that one
 * child fills the view. The owner forwards touch events to gestureDetector. Drags move scrollX
 * directly, a fast fling animates to the neighbouring screen through the Scroller, and
 * computeScroll replays that animation frame by frame. During gestures, snapToScreen is the only
 * place currentScreen changes, and it notifies the listener.
 */
package com.valvodor.mobile.fm.component.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器, 每个子View占一屏. 触摸事件由外部交给 gestureDetector: 拖动跟随手指,
 * 快速滑动翻到相邻一屏(fling 置为 true), 否则由调用者在抬起时 snapToDestination.
 */
public class ScrollViewGroup extends ViewGroup {

    /**
     * Fling speed in pixels per second that counts as a page turn; slower flings leave positioning
     * to snapToDestination.
     */
    private static final int SNAP_VELOCITY = 600;

    public GestureDetector gestureDetector;
    /**
     * Set to true by a page-turning fling; nothing in this class resets it.
     */
    public boolean fling;

    private Scroller scroller;
    private int currentScreen;
    private OnScreenChangeListener onScreenChangeListener;

    public interface OnScreenChangeListener {
        void onScreenChange(int currentIndex);
    }

    public ScrollViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching during an animation stops it where it is, so a drag continues from the
                // current position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it scrolls toward
                // later screens.
                int x = getScrollX() + (int) distanceX;
                int max = (getChildCount() - 1) * getWidth();
                // Clamped to 0..(children-1)*width; with a 480-pixel width and 3 children the
                // range is 0..960.
                scrollTo(Math.max(0, Math.min(x, max)), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > SNAP_VELOCITY) {
                    fling = true;
                    // A negative velocity is a leftward swipe and goes to the next screen;
                    // snapToScreen clamps at either end.
                    snapToScreen(velocityX < 0 ? currentScreen + 1 : currentScreen - 1);
                }
                return true;
            }
        });
    }

    public void setOnScreenChangeListener(OnScreenChangeListener _listener) {
        onScreenChangeListener = _listener;
    }

    public void setCurrentScreenIndex(int _index) {
        // The index is clamped, and with no children it becomes 0. The jump is immediate, without
        // animation.
        currentScreen = Math.max(0, Math.min(_index, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
    }

    public int getCurrentScreenIndex() {
        return currentScreen;
    }

    public boolean isCurrentScreenEnd() {
        return currentScreen == getChildCount() - 1;
    }

    /**
     * 翻到离当前滚动位置最近的一屏.
     */
    public void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest screen: with width 480, scrollX 300 gives (300+240)/480 = 1, and
        // scrollX 200 gives 0. Before layout, a width of 0 keeps the current screen instead of
        // dividing by zero.
        snapToScreen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int _screen) {
        int screen = Math.max(0, Math.min(_screen, getChildCount() - 1));
        int delta = screen * getWidth() - getScrollX();
        // The duration equals the distance, one millisecond per pixel; invalidate triggers
        // computeScroll to run the animation.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
        // The listener hears only real changes, and hears them before the animation finishes.
        if (screen != currentScreen) {
            currentScreen = screen;
            if (onScreenChangeListener != null) {
                onScreenChangeListener.onScreenChange(currentScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation ends, which stops the postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the group's own measure specs, so each is measured as wide as the
            // whole group.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Re-applied after layout so that a size change, such as rotation, keeps the current
        // screen aligned to the new width.
        scrollTo(currentScreen * width, 0);
    }
}
