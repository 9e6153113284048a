/*
 * Builds two TextViews in code: the text, limited to five lines and ellipsized at the end, and a
 * toggle under it. setText resets to the collapsed state and later shows the toggle only if the
 * last shown line was cut. Clicking the toggle flips mExpanded and the line limit. getTextView
 * gives callers the inner text view itself.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A text cut to a few lines, with a "more"/"less" toggle below it when it is longer. A long-press
 * listener set on this view gets long-presses on the text.
 */
public class MoreTextView extends LinearLayout {

    private static final int MAX_LINES = 5;
    private final TextView mTextView;
    private final TextView mToggleTv;
    private boolean mExpanded;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.interact_text));
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setMaxLines(MAX_LINES);
        mToggleTv = new TextView(context);
        mToggleTv.setTextColor(getResources().getColor(R.color.interact_link));
        mToggleTv.setVisibility(GONE);
        mToggleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                // Integer.MAX_VALUE lifts the line limit entirely when expanded.
                mTextView.setMaxLines(mExpanded ? Integer.MAX_VALUE : MAX_LINES);
                mToggleTv.setText(mExpanded ? R.string.interact_less : R.string.interact_more);
            }
        });
        addView(mTextView);
        addView(mToggleTv);
    }

    public void setText(CharSequence text) {
        // Resets the state, so text set after an expansion starts collapsed again with the toggle
        // hidden.
        mExpanded = false;
        mTextView.setMaxLines(MAX_LINES);
        mTextView.setText(text);
        mToggleTv.setText(R.string.interact_more);
        mToggleTv.setVisibility(GONE);
        // The line count is known only once the text is laid out, so the check is posted to run
        // later; if getLayout is still null, the toggle stays hidden.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = mTextView.getLayout();
                int lines = layout == null ? 0 : layout.getLineCount();
                // An ellipsis on the last shown line means the text was cut. Six lines show five
                // ending in "…" plus the toggle, while exactly five lines show no toggle.
                if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                    mToggleTv.setVisibility(VISIBLE);
                }
            }
        });
    }

    public TextView getTextView() {
        return mTextView;
    }
}
