package com.telvetec.childwatch.litepal;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvetec.childwatch.base.BaseApplication;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.InteractMsg;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.litepal.model.WeatherAlarm;
import com.telvetec.childwatch.litepal.model.WeatherForecast;
import com.telvetec.childwatch.litepal.model.WeatherLive;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's stored data. The Watch table keeps the current watch in row id 1; the phone book, alarms,
 * locks and fences of a watch are stored in the watch's own order. This phone's own id, number, nickname
 * and admin flag are kept in SharedPreferences.
 */
public class LitePalHelper {

    /** Chats per page of findLastChats. */
    public static final int CHAT_PAGE = 20;

    private static final String PREFS = "mobile";
    private static final String KEY_ID = "mobileId";
    private static final String KEY_NUMBER = "mobileNumber";
    private static final String KEY_NICKNAME = "mobileNickName";
    private static final String KEY_ADMIN = "admin";

    // ---------------------------------------------------------------- this phone

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getMobileId() {
        return prefs().getLong(KEY_ID, 0);
    }

    public static void setMobileId(long mobileId) {
        prefs().edit().putLong(KEY_ID, mobileId).apply();
    }

    /** 0 while unknown. */
    public static long getMobileNumber() {
        return prefs().getLong(KEY_NUMBER, 0);
    }

    public static void setMobileNumber(long number) {
        prefs().edit().putLong(KEY_NUMBER, number).apply();
    }

    /** Never null, "" while unset. */
    public static String getMobileNickName() {
        return prefs().getString(KEY_NICKNAME, "");
    }

    public static void setMobileNickName(String nickName) {
        prefs().edit().putString(KEY_NICKNAME, nickName == null ? "" : nickName).apply();
    }

    /** Whether this phone is the admin of the current watch. */
    public static boolean isAdmin() {
        return prefs().getBoolean(KEY_ADMIN, false);
    }

    public static void setAdmin(boolean admin) {
        prefs().edit().putBoolean(KEY_ADMIN, admin).apply();
    }

    /** mobile: forgets this phone's data and the board cache; watch: deletes the watches and their data. */
    public static void clearDB(boolean mobile, boolean watch) {
        if (mobile) {
            prefs().edit().clear().apply();
            DataSupport.deleteAll(InteractMsg.class);
        }
        if (watch) {
            Class<?>[] tables = {Watch.class, FamilyMember.class, PhoneBook.class, Alarm.class, Lock.class,
                    Fence.class, Point.class, Chat.class, WeatherLive.class, WeatherAlarm.class, WeatherForecast.class};
            for (Class<?> table : tables) {
                DataSupport.deleteAll(table);
            }
        }
    }

    // ---------------------------------------------------------------- watches

    /** Every stored watch, the current one first. */
    public static List<Watch> findWatchs() {
        return DataSupport.findAll(Watch.class);
    }

    /** Row id 1; another row only if that is gone; null with no watches. */
    public static Watch getCurLoginWatch() {
        Watch watch = DataSupport.find(Watch.class, 1L);
        return watch != null ? watch : DataSupport.findFirst(Watch.class);
    }

    public static long getCurWatchId() {
        Watch watch = getCurLoginWatch();
        return watch == null ? 0 : watch.getWatchId();
    }

    /** The current watch's SIM number, "" while unknown. */
    public static String getCurWatchNumber() {
        Watch watch = getCurLoginWatch();
        return watch == null || watch.getNumber() <= 0 ? "" : String.valueOf(watch.getNumber());
    }

    public static boolean getCurWatchOnlineState() {
        Watch watch = getCurLoginWatch();
        return watch != null && watch.getStatus() == 1;
    }

    public static Watch findWatchById(long watchId) {
        List<Watch> list = DataSupport.where("watchId = ?", String.valueOf(watchId)).find(Watch.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Rewrites the Watch table: the watch curWatchId first (row id 1), then the others in list order. */
    public static void saveWatchs(List<Watch> watches, long curWatchId) {
        List<Watch> rows = new ArrayList<>();
        for (Watch watch : watches) {
            if (watch.getWatchId() == curWatchId) {
                rows.add(0, watch);
            } else {
                rows.add(watch);
            }
        }
        rewrite(Watch.class, rows);
    }

    // ---------------------------------------------------------------- the current watch's lists

    public static List<FamilyMember> findFamilyMembers() {
        return ofCurWatch(FamilyMember.class);
    }

    public static List<PhoneBook> findPhoneBooks() {
        return ofCurWatch(PhoneBook.class);
    }

    public static List<Alarm> findAlarms() {
        return ofCurWatch(Alarm.class);
    }

    public static List<Lock> findLocks() {
        return ofCurWatch(Lock.class);
    }

    public static List<Fence> findFences() {
        return ofCurWatch(Fence.class);
    }

    /** Replaces the family members of watchId, keeping the list order; likewise the four below. */
    public static void saveFamilyMembers(long watchId, List<FamilyMember> members) {
        for (FamilyMember m : members) {
            m.setWatchId(watchId);
        }
        rewrite(FamilyMember.class, members, "watchId = ?", String.valueOf(watchId));
    }

    public static void savePhoneBooks(long watchId, List<PhoneBook> phoneBooks) {
        for (PhoneBook p : phoneBooks) {
            p.setWatchId(watchId);
        }
        rewrite(PhoneBook.class, phoneBooks, "watchId = ?", String.valueOf(watchId));
    }

    public static void saveAlarms(long watchId, List<Alarm> alarms) {
        for (Alarm a : alarms) {
            a.setWatchId(watchId);
        }
        rewrite(Alarm.class, alarms, "watchId = ?", String.valueOf(watchId));
    }

    public static void saveLocks(long watchId, List<Lock> locks) {
        for (Lock l : locks) {
            l.setWatchId(watchId);
        }
        rewrite(Lock.class, locks, "watchId = ?", String.valueOf(watchId));
    }

    public static void saveFences(long watchId, List<Fence> fences) {
        for (Fence f : fences) {
            f.setWatchId(watchId);
        }
        rewrite(Fence.class, fences, "watchId = ?", String.valueOf(watchId));
    }

    // ---------------------------------------------------------------- history track

    /** The stored points of a day (yyyyMMdd) and watch, by time; a new mutable list. */
    public static List<Point> findTrack(long day, long watchId) {
        return DataSupport.where("date = ? and watchId = ?", String.valueOf(day), String.valueOf(watchId))
                .order("time").find(Point.class);
    }

    public static void clearOneDayLocalHistoryTrack(long day, long watchId) {
        DataSupport.deleteAll(Point.class, "date = ? and watchId = ?", String.valueOf(day), String.valueOf(watchId));
    }

    // ---------------------------------------------------------------- chat

    /** The newest (page + 1) * CHAT_PAGE chats, oldest first: each page adds the older ones to the list. */
    public static List<Chat> findLastChats(int page) {
        List<Chat> chats = DataSupport.order("time desc, id desc").limit((page + 1) * CHAT_PAGE).find(Chat.class);
        Collections.reverse(chats);
        return chats;
    }

    /** The newest chat, or null. */
    public static Chat getLastChat() {
        List<Chat> chats = DataSupport.order("time desc, id desc").limit(1).find(Chat.class);
        return chats.isEmpty() ? null : chats.get(0);
    }

    public static Chat getChatById(long id) {
        return DataSupport.find(Chat.class, id);
    }

    public static void updateChatReadState(Chat chat) {
        chat.setRead(true);
        Chat read = new Chat();
        read.setRead(true);
        read.update(chat.getId());
    }

    public static void deleteAllChat() {
        DataSupport.deleteAll(Chat.class);
    }

    /** The nickname of a family member's phone, "" if unknown. */
    public static String getNickNameByMobileId(long mobileId) {
        List<FamilyMember> list = DataSupport.where("mobileId = ?", String.valueOf(mobileId)).find(FamilyMember.class);
        return list.isEmpty() || list.get(0).getNickName() == null ? "" : list.get(0).getNickName();
    }

    /** The nickname of a stored watch, "" if unknown. */
    public static String getNickNameByWatchId(long watchId) {
        Watch watch = findWatchById(watchId);
        return watch == null || watch.getNickName() == null ? "" : watch.getNickName();
    }

    // ---------------------------------------------------------------- interaction board

    public static void saveInteractMessage(List<InteractMsg> messages) {
        DataSupport.saveAll(messages);
    }

    /** Page (from 1) of num stored posts, in stored order. */
    public static List<InteractMsg> findInteractMessage(int page, int num) {
        return DataSupport.order("id").limit(num).offset((page - 1) * num).find(InteractMsg.class);
    }

    // ---------------------------------------------------------------- weather

    public static WeatherLive getWeatherLive() {
        List<WeatherLive> list = DataSupport.order("id desc").limit(1).find(WeatherLive.class);
        return list.isEmpty() ? null : list.get(0);
    }

    public static WeatherAlarm getWeatherAlarm() {
        List<WeatherAlarm> list = DataSupport.order("id desc").limit(1).find(WeatherAlarm.class);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<WeatherForecast> findWeatherForecasts() {
        return DataSupport.order("day").find(WeatherForecast.class);
    }

    /** Replaces the stored weather; a null alarm means no alarm is in force. */
    public static void saveWeather(WeatherLive live, WeatherAlarm alarm, List<WeatherForecast> forecasts) {
        rewrite(WeatherLive.class, live == null ? new ArrayList<WeatherLive>() : Collections.singletonList(live));
        rewrite(WeatherAlarm.class, alarm == null ? new ArrayList<WeatherAlarm>() : Collections.singletonList(alarm));
        rewrite(WeatherForecast.class, forecasts);
    }

    // ---------------------------------------------------------------- plumbing

    private static <T> List<T> ofCurWatch(Class<T> modelClass) {
        return DataSupport.where("watchId = ?", String.valueOf(getCurWatchId())).order("id").find(modelClass);
    }

    /** Deletes the rows matching the conditions (all without any) and stores rows in their order. */
    private static <T extends DataSupport> void rewrite(Class<T> modelClass, List<T> rows, String... conditions) {
        for (T row : rows) {
            if (row.isSaved()) {
                row.delete(); // a row read back earlier is stored anew
            }
        }
        DataSupport.deleteAll(modelClass, conditions);
        DataSupport.saveAll(rows);
    }
}
