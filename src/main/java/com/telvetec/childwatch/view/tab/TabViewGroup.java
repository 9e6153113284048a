/*
 * Turns the child views into a tab bar. Once the layout is inflated, each child gets a click
 * listener that makes it the only selected child and then reports the tap to IListener, if one is
 * set. Both selection and the swipe-driven fade go through setOffset. setOffset only acts on
 * TabOneView children, so other children get the selected state but no alpha change.
 */
package com.telvetec.childwatch.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The home tab bar: its children are the tabs; a tap selects one and tells IListener. */
public class TabViewGroup extends LinearLayout {

    public ITabClickListener IListener;

    public TabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // The index is copied into a final local so each anonymous listener captures its own
            // position, not the loop counter.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is updated before the listener runs, so a listener that reads
                    // isSelected already sees the tapped tab selected.
                    setTabOneViewSelected(position);
                    if (IListener != null) {
                        IListener.tabClick(view, position, view.getId());
                    }
                }
            });
        }
    }

    public void setTabClickListener(ITabClickListener listener) {
        IListener = listener;
    }

    public void setTabOneViewSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // A selected tab gets offset 1 (full alpha) and every other tab gets 0 (half alpha),
            // the same end state a finished swipe leaves.
            setOffset(i, i == position ? 1 : 0);
        }
    }

    /** While the pages move from low to high: low is (1 - offset) selected, high offset. */
    public void setTabViewAlpha(int low, int high, float offset) {
        // Example: offset 0.25 gives low 0.75 and high 0.25, so their labels get alpha 0.5 +
        // 0.75/2 = 0.875 and 0.5 + 0.25/2 = 0.625.
        setOffset(low, 1 - offset);
        setOffset(high, offset);
    }

    private void setOffset(int position, float offset) {
        View tab = getChildAt(position);
        // getChildAt returns null for an index out of range, and instanceof rejects null, so a bad
        // position does nothing.
        if (tab instanceof TabOneView) {
            ((TabOneView) tab).setSelectedOffset(offset);
        }
    }
}
