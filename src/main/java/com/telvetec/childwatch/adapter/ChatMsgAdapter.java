/*
 * Binds chat messages to list rows, each row holding two layouts. One layout shows messages sent
 * from the current mobile, chosen by comparing the message's mobile id with
 * LitePalHelper.getMobileId(); the other shows messages from others. Text messages (type 1) show
 * the text and open a full-screen view on a double tap. Voice messages (type 2) show a run of
 * spaces sized by the AMR duration and play on click. Messages from others may instead show an SOS
 * or warning bubble, whose SOS location is read from storage or looked up. Views are recycled
 * through ViewHolder, so fields that differ between rows are set again on each call.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.chat.AvatarOnLongClickListener;
import com.telvetec.childwatch.activity.chat.BigMsgShowActivity;
import com.telvetec.childwatch.activity.chat.DeleteChatClickListener;
import com.telvetec.childwatch.activity.chat.SOSClickcListener;
import com.telvetec.childwatch.activity.chat.VoicePlayClickListener;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.GetAmrDuration;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

    private Context context;
    private List<Chat> chats;
    /**
     * Passed on to the avatar and delete long-click listeners, so they can act on the hosting tab.
     */
    private TabMsgFragment tabBaseFragment;

    public ChatMsgAdapter(Context context, List<Chat> chats, TabMsgFragment tabBaseFragment){
        this.context = context;
        this.chats = chats;
        this.tabBaseFragment = tabBaseFragment;
    }

    /**
     * getCount reads the list through this getter, so a list swapped in by setChats is used on the
     * next bind.
     */
    public List<Chat> getChats() {
        return chats;
    }

    /**
     * Only replaces the reference; the adapter does not call notifyDataSetChanged itself.
     */
    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are built.
        return getChats() != null? getChats().size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Chat; callers must index getChats() themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is nothing to recycle; later calls reuse the holder
        // stored in the view tag.
        if(convertView == null ){
            convertView = View.inflate( context, R.layout.layout_chat_msg_item, null );
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        Chat chat = chats.get(position);

        // Equal ids mean the message was sent from this mobile, so the right-hand layout is shown
        // and the other one hidden.
        if(chat.getMobileId() == LitePalHelper.getMobileId()){
            holder.llother.setVisibility(View.GONE);
            holder.llme.setVisibility(View.VISIBLE);

            holder.tvmetime.setText(DateUtils.getTimestampString(new Date(chat.getTime())));
            holder.tvmenickname.setText(LitePalHelper.getMobileNickName());

            // The duration label is visible only for voice messages.
            holder.tvvoicemeduration.setVisibility(chat.getType() == 2 ? View.VISIBLE:View.GONE);//语音时长

            String meIconUrl = AvatarUrlUtil.getMobileAvatarUrl(chat.getMobileId());

            PicassoUtils.showImage(context , meIconUrl, holder.ivmeavatar);
            holder.ivmeavatar.setOnLongClickListener(new AvatarOnLongClickListener(chat,tabBaseFragment));
            // Long-pressing your own bubble opens the delete handler for this chat.
            holder.llmemsg.setOnLongClickListener(new DeleteChatClickListener(chat,context,tabBaseFragment));

            switch (chat.getType()){
                case 1:
                    holder.tvmemsg.setText( chat.getText() );
                    holder.ivmevoice.setVisibility(View.GONE);
                    //点击事件放大消息
                    holder.llmemsg.setTag( chat.getText() );
                    holder.llmemsg.setOnClickListener( new MyDoubleClickListener() );
                    holder.ivvoicemeresend.setVisibility( View.GONE );
                    break;
                case 2:
                    // The bubble width grows with the clip length, as padding spaces from
                    // getStrByAmrLen.
                    holder.tvmemsg.setText( getStrByAmrLen(GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    holder.ivmevoice.setVisibility(View.VISIBLE);
                    // The last argument is SEND for own messages and RECEIVE for others' messages.
                    holder.llmemsg.setOnClickListener(new VoicePlayClickListener(context,chat,this,holder.ivmevoice,VoicePlayClickListener.SEND));
                    holder.tvvoicemeduration.setText(context.getString(R.string.chat_voice_duration, GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    break;
            }

        }else {
            holder.llother.setVisibility(View.VISIBLE);
            holder.llme.setVisibility(View.GONE);

            // A message that is SOS or a warning uses the alert bubble; any other message uses the
            // normal bubble.
            holder.llmsg.setVisibility(!chat.isSOS()&& !chat.isWarn() ? View.VISIBLE:View.GONE);
            holder.llmsgsos.setVisibility(chat.isSOS()|| chat.isWarn() ? View.VISIBLE:View.GONE);

            // Null clears a listener that a recycled SOS row may still carry, so a warning bubble
            // does nothing on click.
            holder.llmsgsos.setOnClickListener(chat.isSOS()? new SOSClickcListener(chat):null);
            holder.tvmsgsos.setText(context.getString(R.string.location_of_baby, context.getString(R.string.getting_location)));
            // SOS gets the SOS icon; warnings start with the low-power icon and may switch to the
            // fence icon below.
            holder.ivsos.setImageResource(chat.isSOS()? R.mipmap.chat_sos_remind : R.mipmap.chat_lowpower_remind);
            holder.llmsgsos.setBackgroundResource(chat.isSOS()? R.drawable.chat_red_otherbg:R.drawable.chat_dblue_otherbg);
            holder.tvmsgsos.setVisibility(View.VISIBLE);
            if(chat.isSOS()) {
                // The stored copy is reloaded by id, because its location may have been filled in
                // after this chat object was loaded.
                Chat lpChat = LitePalHelper.getChatById(chat.getId());
                // An empty stored location starts a lookup that writes into the SOS text view.
                // Until then, the "getting location" text set above stays visible.
                if(lpChat.getChildLocation().equals(""))
                    ChatUtils.getAddressByLatLng(context, chat, holder.tvmsgsos);
                else
                    holder.tvmsgsos.setText(context.getString(R.string.location_of_baby, lpChat.getChildLocation()));
            }else if(chat.isWarn()){
                // Fence notices override the icon chosen above.
                if(chat.isFenceNotice()) {
                    holder.ivsos.setImageResource(R.mipmap.chat_fence_remind);
                }
                holder.tvmsgsos.setText(context.getString(R.string.remind_of_alert, chat.getText()));
            }else {
                // Rows that are neither SOS nor warning hide the alert text.
                holder.tvmsgsos.setVisibility(View.GONE);
            }

            holder.tvtime.setText(DateUtils.getTimestampString(new Date(chat.getTime())));
            // Both timestamps are set because either bubble may be the visible one.
            holder.tvtimesos.setText(DateUtils.getTimestampString(new Date(chat.getTime())));

            holder.tvvoiceduration.setVisibility(chat.getType() == 2 ? View.VISIBLE:View.GONE);//语音时长
            // Stays null for client types other than 1, 2 and 3, in which case no per-client
            // avatar URL is built.
            String iconUrl = null;
            // Type 1 is treated as a watch and types 2 and 3 as mobiles. A locally saved nickname
            // is preferred, and the message's own nickname is used when that is empty.
            if(chat.getClientType() == 1) {
                String watchIdNickName= LitePalHelper.getNickNameByWatchId(chat.getWatchId());
                holder.tvnickname.setText(watchIdNickName.equals("")? chat.getNickName() :watchIdNickName);
                iconUrl = AvatarUrlUtil.getWatchAvatarUrl(chat.getWatchId());
            }else if(chat.getClientType() == 2 || chat.getClientType() == 3){
                String mobileIdNickName = LitePalHelper.getNickNameByMobileId(chat.getMobileId());
                holder.tvnickname.setText(mobileIdNickName.equals("")? chat.getNickName() :mobileIdNickName);
                iconUrl = AvatarUrlUtil.getMobileAvatarUrl(chat.getMobileId());
            }else {
                holder.tvnickname.setText(chat.getNickName());
            }
            holder.llmsgsos.setOnLongClickListener(new DeleteChatClickListener(chat,context,tabBaseFragment));
            holder.llmsg.setOnLongClickListener(new DeleteChatClickListener(chat,context,tabBaseFragment));

            PicassoUtils.showImage(context , iconUrl, holder.ivavatar);
            holder.ivavatar.setOnLongClickListener(new AvatarOnLongClickListener(chat,tabBaseFragment));

            switch (chat.getType()){
                case 1:
                    holder.ivVoice.setVisibility( View.GONE);
                    // Alert-style messages hide the plain text view, so only the alert bubble
                    // carries content.
                    if(chat.isSOS() || chat.isWarn() || chat.isFenceNotice()){
                        holder.tvmsg.setVisibility( View.GONE);
                    }else {
                        holder.tvmsg.setVisibility( View.VISIBLE);
                        holder.tvmsg.setText( chat.getText() );
                    }
                    //点击事件放大消息
                    holder.llmsg.setTag( chat.getText() );
                    holder.llmsg.setOnClickListener( new MyDoubleClickListener() );
                    holder.ivvoiceunread.setVisibility(View.GONE);

                    break;
                case 2:
                    holder.ivVoice.setVisibility( View.VISIBLE);
                    if(chat.isSOS() || chat.isWarn() || chat.isFenceNotice()){
                        holder.tvmsg.setVisibility( View.GONE);
                    }else {
                        holder.tvmsg.setVisibility( View.VISIBLE);
                        holder.tvmsg.setText( getStrByAmrLen(GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    }
                    holder.llmsg.setOnClickListener(new VoicePlayClickListener(context,chat,this,holder.ivVoice,VoicePlayClickListener.RECEIVE));
                    // The unread marker shows until the chat is flagged as read.
                    holder.ivvoiceunread.setVisibility(chat.isRead()? View.GONE:View.VISIBLE);
                    holder.tvvoiceduration.setText(context.getString(R.string.chat_voice_duration, GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    break;
            }
        }
        return convertView;
    }

    /**
     * Example: a length of 5 gives 2 + 5 × 2 = 12 spaces. Any length above 30 is capped, giving at
     * most 62 spaces; zero or a negative length gives the base 2.
     */
    private static String getStrByAmrLen(int amrLen){
        StringBuilder sb = new StringBuilder( "  " );//这里留两个空格的差
        if(amrLen > 30){
            amrLen = 30;
        }
        for (int i = 0; i < amrLen; i++) {
            sb.append( "  " );
        }
        return sb.toString();

    }

    /**
     * Caches every view of both layouts, so a recycled row can be switched between sender and
     * receiver without further lookups.
     */
    public class ViewHolder {
        public final ImageView ivavatar;
        public final TextView tvnickname;
        public final TextView tvmsg;
        public final LinearLayout llmsg;
        public final ImageView ivVoice;
        public final TextView tvtime;
        public final TextView tvvoiceduration;
        public final ImageView ivvoiceunread;
        public final LinearLayout llother;
        public final LinearLayout llmsgsos;
        public final TextView tvmsgsos;
        public final TextView tvtimesos;
        public final ImageView ivsos;

        public final TextView tvmenickname;
        public final TextView tvvoicemeduration;
        public final ImageView ivvoicemeresend;
        public final TextView tvmemsg;
        public final LinearLayout llmemsg;
        public final ImageView ivmevoice;
        public final TextView tvmetime;
        public final ImageView ivmeavatar;
        public final LinearLayout llme;

        public ViewHolder(View rootView) {
            this.ivavatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
            this.tvnickname = (TextView) rootView.findViewById(R.id.tv_nickname);
            this.tvmsg = (TextView) rootView.findViewById(R.id.tv_msg);
            this.llmsg = (LinearLayout) rootView.findViewById(R.id.ll_msg);
            this.ivVoice = (ImageView) rootView.findViewById(R.id.iv_voice);
            this.tvtime = (TextView) rootView.findViewById(R.id.tv_time);
            this.tvvoiceduration = (TextView) rootView.findViewById(R.id.tv_voice_duration);
            this.ivvoiceunread = (ImageView) rootView.findViewById(R.id.iv_voice_unread);
            this.llother = (LinearLayout) rootView.findViewById(R.id.ll_other);
            this.llmsgsos = (LinearLayout) rootView.findViewById(R.id.ll_msg_sos);
            this.tvmsgsos = (TextView) rootView.findViewById(R.id.tv_msg_sos);
            this.tvtimesos = (TextView) rootView.findViewById(R.id.tv_time_sos);
            this.ivsos = (ImageView) rootView.findViewById(R.id.iv_sos);
            this.tvmenickname = (TextView) rootView.findViewById(R.id.tv_me_nickname);
            this.tvvoicemeduration = (TextView) rootView.findViewById(R.id.tv_voice_me_duration);
            this.ivvoicemeresend = (ImageView) rootView.findViewById(R.id.iv_voice_me_resend);

            this.tvmemsg = (TextView) rootView.findViewById(R.id.tv_me_msg);
            this.llmemsg = (LinearLayout) rootView.findViewById(R.id.ll_me_msg);
            this.ivmevoice = (ImageView) rootView.findViewById(R.id.iv_me_voice);

            this.tvmetime = (TextView) rootView.findViewById(R.id.tv_me_time);
            this.ivmeavatar = (ImageView) rootView.findViewById(R.id.iv_me_avatar);
            this.llme = (LinearLayout) rootView.findViewById(R.id.ll_me);
        }
    }

    /**
     * Each bind creates a new listener, so click timing starts fresh whenever a row is rebound.
     * Example: clicks at 1000 and 1300 ms are 300 apart, under 500, so the message opens. Clicks
     * at 1000 and 1600 ms are 600 apart, so nothing opens and the next click counts as a new first
     * click.
     */
    class MyDoubleClickListener implements View.OnClickListener {

        long firstClickTime = 0;
        long secondClickTime = 0;

        @Override
        public void onClick(View v) {

            if (firstClickTime > 0) {

                secondClickTime = SystemClock.uptimeMillis();

                if (secondClickTime - firstClickTime < 500) {

                    // The tag is the message text set in getView.
                    Intent intent = BigMsgShowActivity.openBigMsgShowActivity(context,v.getTag().toString());
                    context.startActivity( intent );
                }

                // Reset after every second click, whether or not it opened the view.
                firstClickTime = 0;

            } else {

                firstClickTime = SystemClock.uptimeMillis();

            }

        }

    }
}
