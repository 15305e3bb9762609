/*
 * Immutable. The constructor order is top, bottom, left, right, not the left, top, right, bottom
 * order of Android's Rect, so swapped arguments compile silently.
 */
package com.jaltevia.bean;

/**
 * 安全区域: the display-cutout insets in pixels, handed to the game through SafeInsetsCB.
 */
public class SafeInsetsBean {
    private int top;
    private int bottom;
    private int left;
    private int right;

    public SafeInsetsBean(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
