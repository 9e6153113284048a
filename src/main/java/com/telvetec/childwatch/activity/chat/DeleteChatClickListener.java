/*
 * Long-press handler for a chat bubble that opens a confirm dialog. On OK it deletes the message's
 * file, deletes its Chat row through LitePal by id and asks the fragment to reload the list.
 * Cancel, or a tap outside (the dialog is cancelable), leaves everything unchanged.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

import org.litepal.crud.DataSupport;

import java.io.File;

/**
 * Long-press on a bubble: after a confirm the message (and its voice file) is deleted and the chat
 * reloads.
 */
public class DeleteChatClickListener implements View.OnLongClickListener {

    private Chat chat;
    private Context context;
    private TabMsgFragment fragment;

    public DeleteChatClickListener(Chat chat, Context context, TabMsgFragment fragment) {
        this.chat = chat;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(context.getString(R.string.alert));
        dialog.setMessage(context.getString(R.string.chat_delete_msg));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only messages with a stored file path have something on disk. The result of
                // File.delete is ignored, so a file that is already gone does not stop the row
                // from being deleted.
                if (chat.getFilePath() != null) {
                    new File(chat.getFilePath()).delete();
                }
                DataSupport.delete(Chat.class, chat.getId());
                fragment.refreshChatList();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // Returning true consumes the long-press, so no click is also delivered for it.
        return true;
    }
}
