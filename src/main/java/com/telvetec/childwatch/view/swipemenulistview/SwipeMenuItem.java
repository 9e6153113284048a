package com.telvetec.childwatch.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background (colour or drawable resource), an optional icon and an
 * optional title, and a width in pixels.
 */
public class SwipeMenuItem {

    private Context mContext;
    private Drawable background;
    private Drawable icon;
    private String title;
    private int titleSize;
    private int titleColor;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /** A colour or drawable resource. */
    public void setBackground(int resId) {
        background = mContext.getResources().getDrawable(resId);
    }

    public void setIcon(int resId) {
        icon = mContext.getResources().getDrawable(resId);
    }

    public void setTitle(int resId) {
        title = mContext.getString(resId);
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getWidth() {
        return width;
    }
}
