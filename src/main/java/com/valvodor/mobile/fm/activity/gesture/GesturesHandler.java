/*
 * Turns horizontal flings on a view into registered commands. The view's touch events go through a
 * GestureDetector, which calls back into this listener. onFling then picks "next" or "prev" from
 * the swipe direction and runs the command stored in the GestureCommandRegister.
 */
package com.valvodor.mobile.fm.activity.gesture;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 识别左右滑动并执行登记的命令: 向左滑为 "next", 向右滑为 "prev".
 * 作为 View.OnTouchListener 设置到要响应手势的View上.
 */
public class GesturesHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    private static final int MIN_SLIP_DISTANCE = 100;

    private final GestureCommandRegister register;
    private final GestureDetector detector;

    public GesturesHandler(Activity _activity, GestureCommandRegister _register) {
        register = _register;
        detector = new GestureDetector(_activity, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Returning true claims the down event. Otherwise onTouch would return false for ACTION_DOWN,
     * the view would get no later events, and onFling would never fire.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Example: dx = -150 with dy = 40 runs "next"; dx = 80 fails the 100-pixel minimum; dx = 150
     * with dy = 200 counts as vertical.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // 水平方向为主且滑动距离足够时才算左右滑动
        if (Math.abs(dx) < MIN_SLIP_DISTANCE || Math.abs(dy) > Math.abs(dx)) {
            return false;
        }
        GestureCommand command = register.getCommand(dx < 0 ? "next" : "prev");
        if (command != null) {
            command.execute();
        }
        // True only when a command ran, so a direction with no registered command reports the
        // fling as unhandled.
        return command != null;
    }
}
