/*
 * Shows a one-option copy menu when a comment row is long-pressed, and copies that comment's
 * message to the clipboard through MyTextUtils when the option is tapped. The list passed in is
 * kept by reference, so the tap reads whichever comment sits at the pressed position at that
 * moment.
 */
package com.telvetec.childwatch.activity.interact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.InteractComment;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.util.List;

/**
 * 评论复制窗口监听
 */
public class CopyCommitClickListener implements AdapterView.OnItemLongClickListener {

    private Context mContext;
    private List<InteractComment> mCommentList;

    public CopyCommitClickListener(Context context, List<InteractComment> commentList) {
        mContext = context;
        mCommentList = commentList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setCancelable(true);
        commonDialog.setHideDivideLine();
        View layout_view = LayoutInflater.from(mContext).inflate(R.layout.layout_interact_copy_menu, null);
        layout_view.findViewById(R.id.tv_copyinteract).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is captured at the long press, but the message is read only when
                // the copy option is tapped, not when the menu opens.
                MyTextUtils.copy(mCommentList.get(position).getMessage(), mContext);
                commonDialog.dismiss();
            }
        });
        commonDialog.setContent(layout_view);
        commonDialog.show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

}
