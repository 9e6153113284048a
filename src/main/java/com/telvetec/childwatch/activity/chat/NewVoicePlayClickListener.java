/*
 * Click listener that plays or stops one voice chat message from its icon view. A click starts
 * playback only when nothing is playing. Otherwise it stops whichever listener the static
 * currentPlayListener holds, so a click on any voice message while one plays only stops that one.
 * Playing marks the chat read, saves the audio mode and speakerphone state, picks the speaker or
 * headset routing, and swaps the icon for an animation. Stopping, either by click or at
 * completion, restores the audio settings, resets the icon and reloads the adapter's chats from
 * the database.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.SingleChatMsgAdapter;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import java.io.File;

public class NewVoicePlayClickListener implements View.OnClickListener {
    /**
     * The values stored in direct; SEND picks the outgoing icon set and RECEIVE the incoming one.
     */
    public static final int SEND = 1;
    public static final int RECEIVE = 2;
    private static final String TAG = "VoicePlayClickListener";
    String filePath;
    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    int oldMode;
    boolean oldSpeakerphoneOn;
    ImageView voiceIconView;

    SingleChatMsgAdapter adapter;
    /**
     * Shared by every instance, so any listener can see that playback is running and reach the one
     * playing.
     */
    public static boolean isPlaying = false;
    public static NewVoicePlayClickListener currentPlayListener = null;
    Context context;
    AnimationDrawable voiceAnimation;
    ImageView iv_read_status;
    int direct;

    private Chat chat;

    public NewVoicePlayClickListener(Context context, Chat chat, SingleChatMsgAdapter adapter, ImageView
            voiceIconView, int direct) {
        this.context = context;
        // The path is captured once here, and onClick always plays this file.
        this.filePath = chat.getFilePath();
        this.voiceIconView = voiceIconView;
        this.adapter = adapter;
        this.direct = direct;
        this.chat = chat;
    }

    public void stopPlayVoice() {
        voiceAnimation.stop();
        if (direct == SEND) {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        } else if (direct == RECEIVE) {
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        }
        // stop play voice
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        audioManager.setMode(oldMode);
        audioManager.setSpeakerphoneOn(oldSpeakerphoneOn);
        isPlaying = false;
        // Reloads from LitePalHelper.findLastChats(0), so the read state written in playVoice
        // shows in the list.
        adapter.setChats(LitePalHelper.findLastChats(0));
        adapter.notifyDataSetChanged();
    }

    public void playVoice(String filePath) {
        // A missing file returns quietly, before the chat is marked read or any audio setting is
        // touched.
        if (!(new File(filePath).exists())) {
            return;
        }
        LitePalHelper.updateChatReadState(chat);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Saved so that stopPlayVoice and the error path can restore the previous mode and
        // speakerphone state.
        oldMode = audioManager.getMode();
        oldSpeakerphoneOn = audioManager.isSpeakerphoneOn();

        mediaPlayer = new MediaPlayer();
        //是否插入了耳机
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        LogUtils.i("是否插入了耳机 : " + isWiredHeadsetOn);
        if (!isWiredHeadsetOn) { // 使用扬声器播放
            // The mode and speakerphone settings apply to the device's AudioManager; stopPlayVoice
            // puts back the ones read above.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else { // 使用听筒播放
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // On completion the player is released and set to null before stopPlayVoice runs, so
            // stopPlayVoice skips its own stop and release.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice();// stop animation
                }

            });
            // The static state is set only after prepare succeeded, so an exception leaves
            // isPlaying unchanged.
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            // Undoes the audio changes made above; the chat stays marked read.
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.setMode(oldMode);
            audioManager.setSpeakerphoneOn(oldSpeakerphoneOn);
            ToastUtils.showShortToast(context, "读取失败");
        }
    }

    // show the voice playing action
    private void showAnimation() {
        if (direct == SEND) {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        } else if (direct == RECEIVE) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        }
        // voice_to_icon and voice_from_icon must be animation drawables, or this cast fails.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {

        // currentPlayListener may belong to another message, so this click stops that one and does
        // not start this one.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
        } else {
            playVoice(filePath);
        }
    }


}
