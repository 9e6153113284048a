/*
 * Renders each Chat in the list as one chat row. A row is drawn either as the current user's
 * bubble or as another sender's bubble, chosen by comparing the chat's mobile id with
 * LitePalHelper.getMobileId(). getView reuses the ViewHolder stored in a recycled row's tag, so
 * each branch sets visibility and content again on the views it uses. Text bubbles get a
 * MyDoubleClickListener, which reads the message text from the clicked view's tag. Voice bubbles
 * get a NewVoicePlayClickListener that is handed this adapter. SOS and warning messages from
 * others use a separate alert panel whose location text comes from the stored Chat or is looked up
 * through ChatUtils.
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
import com.telvetec.childwatch.activity.chat.BigMsgShowActivity;
import com.telvetec.childwatch.activity.chat.NewVoicePlayClickListener;
import com.telvetec.childwatch.activity.chat.SOSClickcListener;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.GetAmrDuration;
import com.telvetec.childwatch.utils.PicassoUtils;

import java.util.Date;
import java.util.List;

/**
 * 单聊信息适配器
 */
public class SingleChatMsgAdapter extends BaseAdapter {

    /**
     * Backing list, which may be null; getCount then reports 0 rows. setChats only replaces this
     * reference and does nothing to redraw the list.
     */
    private List<Chat> chats;
    private Context context;

    public SingleChatMsgAdapter(Context context, List<Chat> chats) {
        this.context = context;
        this.chats = chats;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    @Override
    public int getCount() {
        return getChats()!=null?getChats().size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Chat; code that needs the Chat must use
        // getChats().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row gets a ViewHolder. A recycled row brings its holder in the
        // tag, together with the views' state from whatever chat it showed last.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_chat_msg_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Chat chat = chats.get(position);

        // Messages from the logged-in mobile go in the "me" block, all others in the "other"
        // block. Exactly one of llme and llother is left visible per row.
        if (chat.getMobileId()==LitePalHelper.getMobileId()){//自己发的消息
            holder.llother.setVisibility(View.GONE);
            holder.llme.setVisibility(View.VISIBLE);
            holder.tvmetime.setText(DateUtils.getTimestampString(new Date(chat.getTime())));

            holder.tvmenickname.setText(LitePalHelper.getMobileNickName());

            // The duration label is shown only for voice chats (type 2). For text chats it is
            // hidden, so a recycled voice row does not keep its label.
            holder.tvvoicemeduration.setVisibility(chat.getType()==2?View.VISIBLE:View.GONE);
            String avatarUrl = AvatarUrlUtil.getMobileAvatarUrl(chat.getMobileId());
            PicassoUtils.showImage(context, avatarUrl, holder.ivmeavatar);
            // Types other than 1 and 2 match no case, so the bubble keeps whatever a recycled row
            // last held.
            switch (chat.getType()){
                case 1://文字
                    holder.tvmemsg.setText(chat.getText());
                    holder.ivmevoice.setVisibility(View.GONE);
                    holder.llmemsg.setTag(chat.getText());
                    // A new listener is created on each bind, so its pending-tap state restarts
                    // whenever the row is rebound.
                    holder.llmemsg.setOnClickListener(new MyDoubleClickListener());
                    holder.ivvoicemeresend.setVisibility(View.GONE);
                    break;
                case 2://录音
                    // The bubble's width is made to grow with the recording length by filling it
                    // with spaces; see getStrByAmrLen.
                    holder.tvmemsg.setText(getStrByAmrLen(GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    holder.ivmevoice.setVisibility(View.VISIBLE);
                    holder.llmemsg.setOnClickListener(new NewVoicePlayClickListener(context,chat,this,holder.ivmevoice,NewVoicePlayClickListener.SEND));
                    holder.tvvoicemeduration.setText(context.getString(R.string.chat_voice_duration, GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    break;
            }
        }else {//别人发的消息
            holder.llother.setVisibility(View.VISIBLE);
            holder.llme.setVisibility(View.GONE);

            // SOS and warn messages swap the normal bubble for the alert panel. Only SOS rows get
            // a click listener; passing null clears a listener left on a recycled row.
            holder.llmsg.setVisibility(chat.isSOS()||chat.isWarn()?View.GONE:View.VISIBLE);
            holder.llmsgsos.setVisibility(chat.isSOS()||chat.isWarn()?View.VISIBLE:View.GONE);
            holder.llmsgsos.setOnClickListener(chat.isSOS() ? new SOSClickcListener(chat) : null);
            // The "getting location" placeholder is written first, so a recycled row does not show
            // another chat's address while the lookup below is pending.
            holder.tvmsgsos.setText(context.getString(R.string.location_of_baby, context.getString(R.string.getting_location)));//获取中
            holder.ivsos.setImageResource(chat.isSOS() ? R.mipmap.chat_sos_remind : R.mipmap.chat_lowpower_remind);
            holder.llmsgsos.setBackgroundResource(chat.isSOS() ? R.drawable.chat_red_otherbg : R.drawable.chat_dblue_otherbg);
            holder.tvmsgsos.setVisibility(View.VISIBLE);
            if (chat.isSOS()){//求救消息
                // The location is read from the copy stored in the database by id, not from the
                // in-memory chat. An empty stored location starts ChatUtils.getAddressByLatLng,
                // which is handed the TextView it should fill.
                Chat dbChat = LitePalHelper.getChatById(chat.getId());
                if (dbChat.getChildLocation().equals("")) {
                    ChatUtils.getAddressByLatLng(context, chat, holder.tvmsgsos);
                } else {
                    holder.tvmsgsos.setText(context.getString(R.string.location_of_baby, dbChat.getChildLocation()));
                }
            } else if (chat.isWarn()) {//提醒消息
                holder.tvmsgsos.setText(context.getString(R.string.remind_of_alert, chat.getText()));
            } else {
                holder.tvmsgsos.setVisibility(View.GONE);
            }

            holder.tvtime.setText(DateUtils.getTimestampString(new Date(chat.getTime())));
            holder.tvtimesos.setText(DateUtils.getTimestampString(new Date(chat.getTime())));

            holder.tvvoiceduration.setVisibility(chat.getType() == 2 ? View.VISIBLE : View.GONE);
            String avatarUrl = null;
            // Client type 1 shows the chat's nickname and the watch avatar. Types 2 and 3 prefer
            // the locally stored nickname for that mobile id and fall back to the chat's own
            // nickname when it is empty. Any other type leaves avatarUrl null.
            if (chat.getClientType()==1){//手表发的信息
                holder.tvnickname.setText(chat.getNickName());
                avatarUrl = AvatarUrlUtil.getWatchAvatarUrl(chat.getWatchId());
            }else if (chat.getClientType()==2||chat.getClientType()==3){//手机发的信息
                String nickName = LitePalHelper.getNickNameByMobileId(chat.getMobileId());
                holder.tvnickname.setText(nickName.equals("")?chat.getNickName():nickName);
                avatarUrl = AvatarUrlUtil.getMobileAvatarUrl(chat.getMobileId());
            }else {
                holder.tvnickname.setText(chat.getNickName());
            }
            PicassoUtils.showImage(context, avatarUrl, holder.ivavatar);
            switch (chat.getType()){
                case 1://文字
                    holder.ivVoice.setVisibility(View.GONE);
                    // SOS, warn and fence-notice chats hide the plain text line; SOS and warn
                    // content appears in the alert panel instead.
                    if (chat.isSOS() || chat.isWarn() ||
                            chat.isFenceNotice()){//求救信息、提醒信息、围栏通知
                        holder.tvmsg.setVisibility(View.GONE);
                    }else {
                        holder.tvmsg.setVisibility(View.VISIBLE);
                        holder.tvmsg.setText(chat.getText());
                    }
                    // The tag carries the text that MyDoubleClickListener reads back with
                    // v.getTag().toString().
                    holder.llmsg.setTag(chat.getText());
                    holder.llmsg.setOnClickListener(new MyDoubleClickListener());
                    holder.ivvoiceunread.setVisibility(View.GONE);
                    break;
                case 2://录音
                    holder.ivVoice.setVisibility(View.VISIBLE);
                    if (chat.isSOS() || chat.isWarn() ||
                            chat.isFenceNotice()){//求救信息、提醒信息、围栏通知
                        holder.tvmsg.setVisibility(View.GONE);
                    }else {
                        holder.tvmsg.setVisibility(View.VISIBLE);
                        holder.tvmsg.setText(getStrByAmrLen(GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    }
                    holder.llmsg.setOnClickListener(new NewVoicePlayClickListener(context, chat, this, holder.ivVoice, NewVoicePlayClickListener.RECEIVE));
                    // The unread dot stays visible until the chat is marked read.
                    holder.ivvoiceunread.setVisibility(chat.isRead()?View.GONE:View.VISIBLE);
                    holder.tvvoiceduration.setText(context.getString(R.string.chat_voice_duration, GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    break;
            }
        }




        return convertView;
    }

    /**
     * Holds the views for both sides of the bubble and for the alert panel. Each view is looked up
     * once per inflated layout_chat_msg_item row and then reused through the row's tag.
     */
    public class ViewHolder{
        /**
         * 其他人发的信息
         */
        public final ImageView ivavatar;
        public final TextView tvnickname;
        public final TextView tvmsg;
        public final LinearLayout llmsg;
        public final ImageView ivVoice;
        public final TextView tvtime;
        public final TextView tvvoiceduration;
        public final ImageView ivvoiceunread;
        /**
         * 自己发的消息
         */
        public final TextView tvmenickname;
        public final ImageView ivvoicemeresend;
        public final ImageView ivmeavatar;
        public final LinearLayout llme;
        public final ImageView ivmevoice;
        public final TextView tvmemsg;
        public final LinearLayout llmemsg;
        public final TextView tvmetime;
        public final TextView tvvoicemeduration;
        /**
         * 应急信息
         */
        public final LinearLayout llmsgsos;
        public final TextView tvmsgsos;
        public final TextView tvtimesos;
        public final ImageView ivsos;

        public final LinearLayout llother;

        public ViewHolder( View root) {
            this.ivavatar = (ImageView) root.findViewById(R.id.iv_avatar);
            this.tvnickname = (TextView) root.findViewById(R.id.tv_nickname);
            this.tvmsg = (TextView) root.findViewById(R.id.tv_msg);
            this.llmsg = (LinearLayout) root.findViewById(R.id.ll_msg);
            this.ivVoice = (ImageView) root.findViewById(R.id.iv_voice);
            this.tvtime = (TextView) root.findViewById(R.id.tv_time);
            this.tvvoiceduration = (TextView) root.findViewById(R.id.tv_voice_duration);
            this.ivvoiceunread = (ImageView) root.findViewById(R.id.iv_voice_unread);

            this.llmsgsos = (LinearLayout) root.findViewById(R.id.ll_msg_sos);
            this.tvmsgsos = (TextView) root.findViewById(R.id.tv_msg_sos);
            this.tvtimesos = (TextView) root.findViewById(R.id.tv_time_sos);
            this.ivsos = (ImageView) root.findViewById(R.id.iv_sos);

            this.llother = (LinearLayout) root.findViewById(R.id.ll_other);

            this.tvmenickname = (TextView) root.findViewById(R.id.tv_me_nickname);
            this.tvvoicemeduration = (TextView) root.findViewById(R.id.tv_voice_me_duration);
            this.ivvoicemeresend = (ImageView) root.findViewById(R.id.iv_voice_me_resend);
            this.tvmemsg = (TextView) root.findViewById(R.id.tv_me_msg);
            this.llmemsg = (LinearLayout) root.findViewById(R.id.ll_me_msg);
            this.ivmevoice = (ImageView) root.findViewById(R.id.iv_me_voice);
            this.tvmetime = (TextView) root.findViewById(R.id.tv_me_time);
            this.ivmeavatar = (ImageView) root.findViewById(R.id.iv_me_avatar);
            this.llme = (LinearLayout) root.findViewById(R.id.ll_me);
        }
    }

    /**
     * Builds a blank string of 2 + 2 × amrLen spaces, with amrLen capped at 30. For example, 5
     * gives 12 spaces, 45 is capped and gives 62, and 0 or a negative value gives 2.
     */
    private static String getStrByAmrLen(int amrLen){
        StringBuilder result = new StringBuilder("  ");
        if (amrLen > 30){
            amrLen = 30;
        }
        for (int i=0; i<amrLen; i++){
            result.append("  ");
        }
        return result.toString();
    }

    /**
     * 双击事件监听器
     */
    class MyDoubleClickListener implements View.OnClickListener {
        /**
         * firstClickTime of 0 means no first tap is pending.
         */
        long firstClickTime = 0;
        long secondClickTime = 0;
        @Override
        public void onClick(View v) {
            // A second tap less than 500 ms after the first opens BigMsgShowActivity with the
            // view's tag text; either way the pending tap is cleared. For example, taps at 1000
            // and 1300 open the activity, while taps at 1000 and 1700 do not, and the 1700 tap
            // also does not start a new pair.
            if (firstClickTime > 0){
                // uptimeMillis counts from boot, so changes to the wall clock do not affect the
                // 500 ms window.
                secondClickTime = SystemClock.uptimeMillis();
                if (secondClickTime - firstClickTime < 500){
                    Intent intent = BigMsgShowActivity.openBigMsgShowActivity(context, v.getTag().toString());
                    context.startActivity(intent);
                }
                firstClickTime = 0;

            }else{
                firstClickTime = SystemClock.uptimeMillis();
            }
        }
    }

}
