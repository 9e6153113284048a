/*
 * Plays a chat voice message when its list item is clicked and animates the item's icon while it
 * plays. The static isPlaying flag and currentPlayListener are shared by every instance, so a
 * click while any clip is playing stops that clip instead of starting another. playVoice marks the
 * chat read, saves the audio mode and speakerphone state, routes output by headset presence, then
 * starts the player and the animation. stopPlayVoice runs on completion or on the next click: it
 * undoes those steps and reloads the adapter's chats.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.ChatMsgAdapter;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import java.io.File;

/**
 * 播放语音的LiseView Item的点击事件
 * 如果一条消息正在播放，再次点击不应该重复播放,点击后停止播放
 */

public class VoicePlayClickListener implements View.OnClickListener {
    public static final int SEND = 1;//发送的type标志
    public static final int RECEIVE = 2;// 接收的type标志
    private static final String TAG = "VoicePlayClickListener";
    /**
     * Shared by all items, so any item's click can see that another item is playing.
     */
    public static boolean isPlaying = false;//是否正在播放中
    /**
     * The instance that last started playback; onClick stops this one, not the clicked one.
     */
    public static VoicePlayClickListener currentPlayListener = null;//当前播放的listener
    MediaPlayer mediaPlayer = null;
    AudioManager audioManager;
    /**
     * Captured in playVoice before routing changes and restored in stopPlayVoice and in the
     * failure path.
     */
    int oldMode;
    boolean oldSpeakerphoneOn;
    AnimationDrawable voiceAnimation = null;
    ImageView voiceIconView = null;
    ImageView iv_read_status;
    Context context;
    String filePath;
    /**
     * SEND or RECEIVE picks the icon pair; any other value leaves the icon unchanged.
     */
    int direct;
    ChatMsgAdapter adapter;
    private Chat chat;

    public VoicePlayClickListener(Context context, Chat chat, ChatMsgAdapter adapter,
                                  ImageView v, int direct) {
        this.context = context;
        this.filePath = chat.getFilePath();
        this.voiceIconView = v;

        this.adapter = adapter;
        this.direct = direct;
        this.chat = chat;
    }

    //停止播放语音动画
    public void stopPlayVoice() {
        // Relies on playVoice and showAnimation having set audioManager and voiceAnimation on this
        // instance.
        voiceAnimation.stop();
        // 恢复静态图标
        if (direct == SEND) {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        } else if (direct == RECEIVE) {
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        }

        // The completion listener already releases and nulls mediaPlayer before calling here, so
        // this check avoids a second stop and release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        audioManager.setMode(oldMode);
        audioManager.setSpeakerphoneOn(oldSpeakerphoneOn);
        isPlaying = false;
        // Replaces the adapter's list with LitePalHelper.findLastChats(0) and redraws it after
        // playback ends.
        adapter.setChats(LitePalHelper.findLastChats(0));
        adapter.notifyDataSetChanged();

    }

    //开始播放语音动画
    public void playVoice(String filePath) {
        //文件存在
        if (new File(filePath).exists()) {

            // Runs before playback is attempted, so the chat is marked read even if preparing the
            // file fails below.
            LitePalHelper.updateChatReadState(chat);




            //打开mediaplayer播放语音
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // Read before the routing change so both paths can restore it.
            oldMode = audioManager.getMode();
            oldSpeakerphoneOn = audioManager.isSpeakerphoneOn();


            mediaPlayer = new MediaPlayer();
            boolean headset = audioManager.isWiredHeadsetOn();
            LogUtils.i("是否插入了耳机 : " + headset);

            // No wired headset plays through the speaker on the ring stream; with one, in-call
            // mode routes it to the headset on the voice-call stream. stopPlayVoice puts back the
            // mode and speakerphone read above.
            if (!headset) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            try {
                mediaPlayer.setDataSource(filePath);
                // prepare is synchronous; an exception from it or from setDataSource goes to the
                // catch, where isPlaying is still false.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // Nulling here makes stopPlayVoice skip its own stop and release.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stopPlayVoice(); // stop animation
                    }

                });
                // Set before start so that a click on any item reaches stopPlayVoice on this
                // instance.
                isPlaying = true;
                currentPlayListener = this;
                mediaPlayer.start();
                showAnimation();
            } catch (Exception e) {
                mediaPlayer.release();
                mediaPlayer = null;
                audioManager.setMode(oldMode);
                audioManager.setSpeakerphoneOn(oldSpeakerphoneOn);
                ToastUtils.showShortToast(context, "读取失败");
            }


        }


    }

    // 显示语音图标按钮动画
    private void showAnimation() {
        // 播放动画
        if (direct == SEND) {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        } else if (direct == RECEIVE) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        }
        // Both drawables must be animation-list resources, or this cast throws ClassCastException.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();

    }

    @Override
    public void onClick(View v) {

        // A click while anything plays only stops the current clip and returns; a further click is
        // needed to play this item.
        if (isPlaying) { //如果正在播放
            currentPlayListener.stopPlayVoice();
            //如果点击之前正在播放,则停止播放

            return;
        }

        playVoice(filePath);
    }
}
