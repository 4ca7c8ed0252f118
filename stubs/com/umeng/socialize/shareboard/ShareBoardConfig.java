/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 * The share board is not rebuilt: its settings do nothing.
 */
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/**
 * Each setter ignores its argument and returns the same instance, so calls chain as in the SDK but
 * set nothing.
 */
public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    public ShareBoardConfig setShareboardPostion(int position) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        return this;
    }

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setMenuItemTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape, int radius) {
        return this;
    }

    public ShareBoardConfig setMenuItemIconPressedColor(int color) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundColor(int normal, int pressed) {
        return this;
    }

    public ShareBoardConfig setIndicatorColor(int normal, int selected) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setCancelButtonTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setCancelButtonBackground(int normal, int pressed) {
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        return this;
    }
}
