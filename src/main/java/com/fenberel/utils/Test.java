/*
 * Makes an activity's content view follow the window's visible area. A global layout listener
 * measures the visible display frame after each layout pass and, when the height has changed, sets
 * it as the content view's layout height. assistActivity keeps no reference; the registered
 * listener keeps the helper alive.
 */
package com.fenberel.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（游戏模式）下窗口不再随软键盘调整大小：在布局变化时把内容视图的高度设为可见区域的高度，
 * 让页面留在键盘之上
 */
public class Test {

    private final View content;
    private final FrameLayout.LayoutParams params;
    private int lastVisibleHeight;

    public static void assistActivity(Activity activity) {
        new Test(activity);
    }

    private Test(Activity activity) {
        FrameLayout contentFrame = activity.findViewById(android.R.id.content);
        content = contentFrame.getChildAt(0);
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.bottom - frame.top;
        // Skipping unchanged heights stops requestLayout from retriggering this listener without
        // end. The first pass always resizes because lastVisibleHeight starts at 0.
        if (visibleHeight != lastVisibleHeight) {
            params.height = visibleHeight;
            content.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
