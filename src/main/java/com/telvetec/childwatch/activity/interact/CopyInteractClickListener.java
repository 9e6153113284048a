/*
 * Works like the comment copy listener, but for a single MoreTextView. A long press opens a
 * CommonDialog holding the copy option, and tapping that option copies the text now shown in the
 * view's inner TextView, then closes the dialog.
 */
package com.telvetec.childwatch.activity.interact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.view.MoreTextView;
import com.telvetec.childwatch.view.dialog.CommonDialog;

/**
 * 互动复制窗口监听
 */
public class CopyInteractClickListener implements View.OnLongClickListener {

    private Context mContext;
    private MoreTextView mMsg;

    public CopyInteractClickListener(Context context, MoreTextView msg) {
        mContext = context;
        mMsg = msg;
    }

    @Override
    public boolean onLongClick(View v) {

        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setCancelable(true);
        commonDialog.setHideDivideLine();
        View layout_view = LayoutInflater.from(mContext).inflate(R.layout.layout_interact_copy_menu, null);
        layout_view.findViewById(R.id.tv_copyinteract).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read at tap time, so it is whatever the view shows then.
                MyTextUtils.copy((String) mMsg.getTextView().getText(), mContext);
                commonDialog.dismiss();
            }
        });
        commonDialog.setContent(layout_view);
        commonDialog.show();
        // Returning true marks the long press as handled.
        return true;
    }
}
