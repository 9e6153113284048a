/*
 * Shows post comments in item_interact_comment rows: getView splits each message at its first '#'
 * into a prefix, joined to the author's name as the head, and the text shown after it.
 */
package com.telvetec.childwatch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.InteractComment;

import java.util.List;

/**
 * The comments under a post. A reply is sent as "&lt;reply&gt;&lt;name&gt;#&lt;text&gt;" (a typed '#' is sent as
 * '＃'), and shows as "author reply name: text".
 */
public class InteractCommentAdapter extends BaseAdapter {

    private final Activity mContext;
    private final List<InteractComment> mCommentList;

    public InteractCommentAdapter(Activity context, List<InteractComment> list) {
        mContext = context;
        mCommentList = list;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_interact_comment, parent, false);
        }
        InteractComment comment = mCommentList.get(position);
        // A null message is shown as empty text.
        String message = comment.getMessage() == null ? "" : comment.getMessage();
        String head = comment.getName();
        // Only the first '#' splits; e.g. name "Ann" and message "replyBob#hi" give "Ann replyBob:
        // " and "hi", while a message without '#' shows whole after "Ann: ".
        int sharp = message.indexOf('#');
        if (sharp >= 0) {
            head += " " + message.substring(0, sharp);
            message = message.substring(sharp + 1);
        }
        ((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(head + ": ");
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(message);
        return convertView;
    }
}
