/*
 * Shows group chat members in a grid. Each cell's avatar and nickname are filled in by
 * TabMsgFragment.setAvatarAndNickName. A boy or girl tag icon, chosen by sex == 1, is shown only
 * for members that are watches. Views are looked up on every bind rather than cached. The cell's
 * tag is set to its GroupChatMember, so click handlers can read the member from the view.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.bean.GroupChatMember;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

import java.util.List;

public class watcherGvAdapter extends BaseAdapter {
    private List<GroupChatMember> groupChatMembers;
    private Context mContext;

    public void setGroupChatMembers(List<GroupChatMember> groupChatMembers) {
        this.groupChatMembers = groupChatMembers;
    }

    public watcherGvAdapter(Context context, List<GroupChatMember> groupChatMembers) {
        mContext = context;
        this.groupChatMembers = groupChatMembers;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must be non-null, including after setGroupChatMembers.
        return groupChatMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_single_watch_item, null);
        }
        GroupChatMember groupChatMember = groupChatMembers.get(position);
        TabMsgFragment.setAvatarAndNickName(mContext,groupChatMember, (ImageView) convertView.findViewById(R.id.riv_watch_avatar1),
                (TextView) convertView.findViewById(R.id.tv_watch_nickname1));
        ImageView watchTag = (ImageView) convertView.findViewById(R.id.iv_watch_tag);
        // Any sex value other than 1 gets the girl tag.
        watchTag.setImageResource(groupChatMember.getSex()==1?R.mipmap.chat_msg_watch_tag_boy : R.mipmap.chat_msg_watch_tag_girl);
        watchTag.setVisibility(groupChatMember.isWatch()?View.VISIBLE : View.GONE);
        // The tag is replaced on every bind, so a recycled cell always carries the member it
        // currently shows.
        convertView.setTag(groupChatMembers.get(position));
        return convertView;
    }
}
