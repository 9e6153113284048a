/*
 * Builds one button per SwipeMenuItem, in list order, side by side. Each button has its
 * background, an optional icon above an optional title, the item's width and the full row height.
 * A tap goes to the listener that SwipeMenuAdapter sets, along with the item's index. The row
 * position is read from the SwipeMenuLayout attached through setLayout.
 */
package com.telvetec.childwatch.view.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of menu buttons behind a list row; a tap reports the row's position and the button's index.
 */
class SwipeMenuView extends LinearLayout {

    interface OnItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private SwipeMenu mMenu;
    private SwipeMenuLayout mLayout;
    private OnItemClickListener mListener;

    SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), i);
        }
    }

    /**
     * The index is captured per button and matches the order in which the creator added the items.
     */
    private void addItem(SwipeMenuItem item, final int index) {
        LinearLayout button = new LinearLayout(getContext());
        button.setOrientation(VERTICAL);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundDrawable(item.getBackground());
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            button.addView(icon);
        }
        if (item.getTitle() != null) {
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            title.setTextColor(item.getTitleColor());
            button.addView(title);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only while the row's scroll offset is above zero. mLayout must
                // already be set, which the SwipeMenuLayout constructor does.
                if (mListener != null && mLayout.isOpen()) {
                    mListener.onItemClick(SwipeMenuView.this, mMenu, index);
                }
            }
        });
        // An item whose width was never set keeps 0, giving a zero-width button.
        addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setLayout(SwipeMenuLayout layout) {
        mLayout = layout;
    }

    /**
     * Reads the position the adapter last set on the owning layout, so it follows row recycling.
     */
    int getPosition() {
        return mLayout.getPosition();
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
