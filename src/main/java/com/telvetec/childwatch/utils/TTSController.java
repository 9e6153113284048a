/*
 * Keeps one process-wide speaker on the application context. The engine is built lazily by init or
 * speak, and onInit sets ready. Until then the latest text waits in pending. destroy shuts the
 * engine down and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;

/**
 * Speaks the navigation's texts through android.speech.tts.TextToSpeech. A text that comes
 * before the engine is ready is spoken once it is.
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {
    private static TTSController instance;
    private Context mContext;
    private TextToSpeech mTts;
    private boolean ready;
    private String pending;

    private TTSController(Context context) {
        // Holding the application context keeps the static instance from keeping an Activity
        // alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            instance = new TTSController(context);
        }
        return instance;
    }

    public void init() {
        if (mTts == null) {
            mTts = new TextToSpeech(mContext, this);
        }
    }

    @Override
    public void onInit(int status) {
        // On failure ready stays false, so later speak calls only replace pending and nothing is
        // spoken.
        ready = status == TextToSpeech.SUCCESS;
        if (ready && pending != null) {
            speak(pending);
        }
    }

    public void speak(String text) {
        init();
        // Only the latest text is kept: "A" then "B" before the engine is ready speaks only "B",
        // and QUEUE_FLUSH cuts off whatever is playing.
        pending = text;
        if (ready) {
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            pending = null;
        }
    }

    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    public void destroy() {
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        ready = false;
        instance = null;
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        speak(text);
    }
}
