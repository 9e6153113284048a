package com.telvetec.childwatch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Chat;

/**
 * Chat helpers: the address of an SOS position, and the chat background the user chose.
 */
public class ChatUtils {

    private static final String PREFS = "chat";
    private static final String KEY_BG_PATH = "bgPath";
    private static final String KEY_BG_INDEX = "bgIndex";

    /** The built-in chat backgrounds (SelectChatBgActivity). */
    public static final int[] CHAT_BGS = {R.mipmap.chat_bg_1, R.mipmap.chat_bg_2, R.mipmap.chat_bg_3};

    /**
     * Reverse-geocodes the SOS position of the chat, stores the address in its row and shows it in
     * the TextView, unless the row has since been rebound to another chat.
     */
    public static void getAddressByLatLng(final Context context, final Chat chat, final TextView v) {
        v.setTag(chat.getId());
        GeocodeSearch geo = new GeocodeSearch(context);
        geo.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (result == null || result.getRegeocodeAddress() == null
                        || result.getRegeocodeAddress().getFormatAddress() == null) {
                    return;
                }
                String address = result.getRegeocodeAddress().getFormatAddress();
                chat.setChildLocation(address);
                Chat located = new Chat();
                located.setChildLocation(address);
                located.update(chat.getId());
                if (Long.valueOf(chat.getId()).equals(v.getTag())) {
                    v.setText(context.getString(R.string.location_of_baby, address));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        geo.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(chat.getLat(), chat.getLon()), 100.0f,
                GeocodeSearch.AMAP));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores a background image file (copied into app storage) as the chat background. */
    public static void saveChatBg(Context context, String path) {
        prefs(context).edit().putString(KEY_BG_PATH, path).remove(KEY_BG_INDEX).apply();
    }

    /** Stores a built-in background (index into CHAT_BGS) as the chat background. */
    public static void saveChatBg(Context context, int index) {
        prefs(context).edit().putInt(KEY_BG_INDEX, index).remove(KEY_BG_PATH).apply();
    }

    /** Shows the stored chat background on the view; none stored leaves it as it is. */
    public static void applyChatBg(View view) {
        SharedPreferences prefs = prefs(view.getContext());
        String path = prefs.getString(KEY_BG_PATH, null);
        int index = prefs.getInt(KEY_BG_INDEX, -1);
        if (path != null) {
            Drawable bg = Drawable.createFromPath(path);
            if (bg != null) {
                view.setBackgroundDrawable(bg);
            }
        } else if (index >= 0 && index < CHAT_BGS.length) {
            view.setBackgroundResource(CHAT_BGS[index]);
        }
    }
}
