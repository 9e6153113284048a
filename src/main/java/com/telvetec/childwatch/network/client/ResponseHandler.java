/*
 * Turns each decoded platform message into database writes followed by an EventBus post, on the
 * main thread where MobileClient delivers it. handle dispatches on the command number. Account
 * replies go through saveAccount, which stores the phone and the watch list, and, when a watch id
 * is present, that watch's four lists via saveLists. List edits call saveLists directly, and
 * position updates touch only the position columns of an existing watch row. Pushed chats and
 * weather are stored by saveChat and saveWeather. Writing before posting lets a subscriber that
 * reloads from the database see the new data.
 */
package com.telvetec.childwatch.network.client;

import android.content.Context;

import com.telvetec.childwatch.eventbus.AlarmEvent;
import com.telvetec.childwatch.eventbus.BindOrUnbindWatchEvent;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.eventbus.InviteBindEvent;
import com.telvetec.childwatch.eventbus.LockEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.eventbus.QrCodeEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.eventbus.UpdateMobileAvatarEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.VolumeEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.litepal.model.WeatherAlarm;
import com.telvetec.childwatch.litepal.model.WeatherForecast;
import com.telvetec.childwatch.litepal.model.WeatherLive;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Command;
import com.telvetec.childwatch.receiver.SimStateReceiver;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Handles the platform's replies and pushes on the main thread: writes the database first, then posts
 * the event the screens wait for (also on failure: succeed false, msg the platform's text).
 */
public class ResponseHandler {

    /**
     * context is the requesting screen's application context for a matched reply, and
     * MobileClient's stored context for pushes and late replies.
     */
    public static void handle(Context context, SmartWatch.Protocols p) {
        boolean ok = p.getSucceed();
        String msg = p.getMsg();
        int command = p.getCommand();
        EventBus bus = EventBus.getDefault();
        LogUtils.i("ResponseHandler", "command " + command + " seq " + p.getSeq() + " succeed " + ok + " " + msg);
        // Unless noted below, a failed reply writes nothing but still posts its event with ok
        // false and the platform's message.
        switch (command) {
            case Command.REGISTER_VALUE:
            case Command.LOGIN_VALUE:
                if (ok) {
                    saveAccount(p);
                    // Recorded only after a successful register or login has stored the account.
                    SimStateReceiver.record(context);
                }
                bus.post(new LoginEvent(ok, msg));
                break;
            case Command.SUBMIT_VERIFICATION_VALUE:
                if (ok) saveAccount(p);
                bus.post(new SubmitVerificationEvent(ok, msg));
                break;
            case Command.INVITE_BIND_VALUE:
                // This case neither checks succeed nor looks at it for the events: the account is
                // saved, and both events are posted with true.
                saveAccount(p);
                bus.post(new SubmitVerificationEvent(true, msg));
                bus.post(new BindOrUnbindWatchEvent(true, msg));
                break;
            case Command.UP_MOBILE_INFO_VALUE:
                if (ok) {
                    saveMobile(p.getMobile());
                    // Lists are saved only when the reply names a watch; an id of 0 stores the
                    // phone alone.
                    if (p.getWatchId() != 0) saveLists(p);
                }
                bus.post(new MobileEvent(ok, msg));
                break;
            case Command.UP_WATCH_INFO_VALUE:
            case Command.POWER_SWITCH_VALUE:
                if (ok) saveAccount(p);
                // The last WatchEvent argument is false for watch-info and power-switch replies,
                // and true only for bind or unbind.
                bus.post(new WatchEvent(ok, msg, false));
                break;
            case Command.BIND_OR_UNBIND_WATCH_VALUE:
                if (ok) saveAccount(p);
                bus.post(new WatchEvent(ok, msg, true));
                break;
            case Command.FAMILY_MEMBER_VALUE:
                if (ok) saveLists(p);
                bus.post(new FamilyMemberEvent(ok, msg));
                break;
            case Command.INVITE_PHONE_BIND_VALUE:
                if (ok) saveLists(p);
                bus.post(new InviteBindEvent(ok, msg));
                // The extra FamilyMemberEvent lets the family member list pick up the newly
                // invited phone, and it is posted only on success.
                if (ok) bus.post(new FamilyMemberEvent(true, msg));
                break;
            case Command.PHONE_BOOK_VALUE:
                if (ok) saveLists(p);
                bus.post(new PhoneBookEvent(ok, msg));
                break;
            case Command.ALARM_VALUE:
                if (ok) saveLists(p);
                bus.post(new AlarmEvent(ok, msg));
                break;
            case Command.LOCK_VALUE:
                if (ok) saveLists(p);
                bus.post(new LockEvent(ok, msg));
                break;
            case Command.FAMILY_DAD_SET_VALUE:
            case Command.FAMILY_MOM_SET_VALUE:
            case Command.FAMILY_DAD_CLEAR_VALUE:
            case Command.FAMILY_MOM_CLEAR_VALUE:
            case Command.PHONE_BOOK_DAD_SET_VALUE:
            case Command.PHONE_BOOK_MOM_SET_VALUE:
            case Command.PHONE_BOOK_DAD_CLEAR_VALUE:
            case Command.PHONE_BOOK_MOM_CLEAR_VALUE:
                // dad and mom are one person each among family members and phone book: both lists change
                if (ok) saveLists(p);
                bus.post(new PhoneBookEvent(ok, msg));
                bus.post(new FamilyMemberEvent(ok, msg));
                break;
            case Command.SET_VOLUME_VALUE:
                // The watch is looked up by the reply's id. An unknown watch skips the write, but
                // the event is still posted.
                Watch watch = LitePalHelper.findWatchById(p.getWatchId());
                if (ok && watch != null) {
                    watch.setVolume(p.getVolume());
                    watch.save();
                }
                bus.post(new VolumeEvent(ok, msg));
                break;
            case Command.CLOSE_WATCH_VALUE:
            case Command.LOCATE_NOW_VALUE:
            case Command.HEART_BEAT_VALUE:
                // A success without a watch entry does nothing. A failure shows the message
                // instead of posting an event.
                if (ok && p.getWatchesCount() > 0) {
                    savePosition(p.getWatches(0));
                    bus.post(new HeartBeatEvent(true, msg));
                } else if (!ok) {
                    toast(context, msg);
                }
                break;
            case Command.WATCH_QR_CODE_VALUE:
                // On failure the event carries an empty code rather than the reply's field.
                bus.post(new QrCodeEvent(ok, msg, ok ? p.getQrCode() : ""));
                break;
            case Command.WATCH_AVATAR_CHANGED_VALUE:
                bus.post(new UpdateWatchAvatarEvent(ok, msg));
                break;
            case Command.MOBILE_AVATAR_CHANGED_VALUE:
                bus.post(new UpdateMobileAvatarEvent(ok, msg));
                break;
            case Command.CHAT_VALUE:
                // Replies carry their request's seq, while a chat sent by someone else arrives as
                // a push with seq 0.
                if (p.getSeq() != 0) {
                    // the reply to this phone's own chat
                    bus.post(new ChatEvent(p.getMobileId(), p.getWatchId(), ok, msg));
                } else {
                    boolean fromWatch = saveChat(context, p);
                    // The side that did not send is given as -1. A watch's chat gives mobile -1,
                    // and a phone's chat gives watch -1.
                    bus.post(new ChatEvent(fromWatch ? -1 : p.getMobileId(), fromWatch ? p.getWatchId() : -1));
                }
                break;
            case Command.WEATHER_VALUE:
                // Weather is stored without posting any event.
                saveWeather(p);
                break;
            default:
                // no screen waits for these (21 query call balance, 31 find watch, ...)
                if (!ok) toast(context, msg);
        }
    }

    private static void toast(Context context, String msg) {
        // Skips null contexts and null or empty messages, so a failure with no text shows nothing.
        if (context != null && msg != null && !msg.isEmpty()) {
            ToastUtils.showShortToast(context, msg);
        }
    }

    private static void saveMobile(SmartWatch.Mobile mobile) {
        LitePalHelper.setMobileId(mobile.getId());
        // A number of 0 or below keeps the stored number. Nickname and admin are always
        // overwritten.
        if (mobile.getNumber() > 0) LitePalHelper.setMobileNumber(mobile.getNumber());
        LitePalHelper.setMobileNickName(mobile.getNickName());
        LitePalHelper.setAdmin(mobile.getAdmin());
    }

    /** The phone, its watches (the current one into row 1) and the current watch's lists. */
    private static void saveAccount(SmartWatch.Protocols p) {
        // Without a mobile part, the stored phone data is left as it is.
        if (p.hasMobile()) saveMobile(p.getMobile());
        List<Watch> watches = new ArrayList<>();
        for (SmartWatch.Watch w : p.getWatchesList()) {
            watches.add(toWatch(w, new Watch()));
        }
        // The whole list is handed over together with the reply's watch id, which the class
        // comment says becomes row 1.
        LitePalHelper.saveWatchs(watches, p.getWatchId());
        if (p.getWatchId() != 0) saveLists(p);
    }

    private static Watch toWatch(SmartWatch.Watch w, Watch watch) {
        watch.setWatchId(w.getId());
        watch.setNumber(w.getNumber());
        watch.setNickName(w.getNickName());
        watch.setGender(w.getGender());
        watch.setAge(w.getAge());
        watch.setHeight(w.getHeight());
        watch.setWeight(w.getWeight());
        watch.setGrade(w.getGrade());
        // A missing avatar is stored as null rather than as the field's default value.
        watch.setAvatar(w.hasAvatar() ? w.getAvatar() : null);
        watch.setVolume(w.getVolume());
        watch.setPowerSwitch(w.getPowerSwitch());
        watch.setPowerOffTime(w.getPowerOffTime());
        watch.setPowerOnTime(w.getPowerOnTime());
        watch.setCity(w.getCity());
        // Position fields are filled by the same helper that savePosition uses, so both paths set
        // the same columns.
        return toPosition(w, watch);
    }

    private static Watch toPosition(SmartWatch.Watch w, Watch watch) {
        watch.setStatus(w.getStatus());
        watch.setBattery(w.getBattery());
        watch.setLocationType(w.getLocationType());
        watch.setLat(w.getLat());
        watch.setLon(w.getLon());
        watch.setLocationTime(w.getLocationTime());
        return watch;
    }

    /**
     * Only the position columns of a watch already stored are updated. A watch that is not yet in
     * the database is ignored.
     */
    private static void savePosition(SmartWatch.Watch w) {
        Watch watch = LitePalHelper.findWatchById(w.getId());
        if (watch != null) {
            toPosition(w, watch).save();
        }
    }

    /** Family members, phone book, alarms and locks of the reply's watch, in the watch's order. */
    private static void saveLists(SmartWatch.Protocols p) {
        // Every list is rebuilt from the reply and handed whole to LitePalHelper with this watch
        // id. A reply with an empty list passes an empty list.
        long watchId = p.getWatchId();
        List<FamilyMember> members = new ArrayList<>();
        for (SmartWatch.FamilyMember m : p.getFamilyMembersList()) {
            FamilyMember member = new FamilyMember();
            member.setMobileId(m.getId());
            member.setNickName(m.getNickName());
            member.setNumber(m.getNumber());
            member.setAdmin(m.getAdmin());
            member.setFather(m.getFather());
            member.setMother(m.getMother());
            members.add(member);
            // The phone's admin flag follows its own entry, but only for the current watch. An
            // entry for another watch leaves it alone.
            if (m.getId() == LitePalHelper.getMobileId() && watchId == LitePalHelper.getCurWatchId()) {
                LitePalHelper.setAdmin(m.getAdmin());
            }
        }
        LitePalHelper.saveFamilyMembers(watchId, members);
        List<PhoneBook> phoneBooks = new ArrayList<>();
        for (SmartWatch.PhoneBook b : p.getPhoneBooksList()) {
            PhoneBook phoneBook = new PhoneBook();
            phoneBook.setNickName(b.getNickName());
            phoneBook.setNumber(b.getNumber());
            phoneBook.setFather(b.getFather());
            phoneBook.setMother(b.getMother());
            phoneBooks.add(phoneBook);
        }
        LitePalHelper.savePhoneBooks(watchId, phoneBooks);
        List<Alarm> alarms = new ArrayList<>();
        for (SmartWatch.Alarm a : p.getAlarmsList()) {
            Alarm alarm = new Alarm();
            alarm.setEnable(a.getEnable());
            alarm.setTime(a.getTime());
            alarm.setWeekDay(a.getWeekDay());
            alarms.add(alarm);
        }
        LitePalHelper.saveAlarms(watchId, alarms);
        List<Lock> locks = new ArrayList<>();
        for (SmartWatch.Lock l : p.getLocksList()) {
            Lock lock = new Lock();
            lock.setEnable(l.getEnable());
            lock.setStartTime(l.getStartTime());
            lock.setEndTime(l.getEndTime());
            lock.setWeekDay(l.getWeekDay());
            locks.add(lock);
        }
        LitePalHelper.saveLocks(watchId, locks);
    }

    /** Stores a pushed chat (a voice chat's AMR into a file); returns whether a watch sent it. */
    private static boolean saveChat(Context context, SmartWatch.Protocols p) {
        SmartWatch.Chat c = p.getChat();
        // Client type 1 is treated as a watch; any other value is handled as a phone.
        boolean fromWatch = c.getClientType() == 1;
        Chat chat = new Chat();
        chat.setMobileId(fromWatch ? -1 : p.getMobileId());
        chat.setWatchId(p.getWatchId());
        chat.setClientType(c.getClientType());
        chat.setNickName(c.getNickName());
        // A time of 0 or less falls back to the phone's clock, and that time is also used in the
        // voice file name.
        chat.setTime(c.getTime() > 0 ? c.getTime() : System.currentTimeMillis());
        chat.setType(c.getType());
        chat.setText(c.getText());
        chat.setDuration(c.getDuration());
        // Voice chats (type 2) start unread; any other type is stored as already read.
        chat.setRead(c.getType() != 2);
        chat.setSOS(c.getSos());
        chat.setWarn(c.getWarn());
        chat.setFenceNotice(c.getFenceNotice());
        chat.setLat(c.getLat());
        chat.setLon(c.getLon());
        if (c.getType() == 2) {
            File dir = new File(context.getFilesDir(), "voice");
            dir.mkdirs();
            // The name joins time, watch and mobile id. For example, time 5000, watch 7 and mobile
            // 3 give 5000_7_3.amr in files/voice.
            File file = new File(dir, chat.getTime() + "_" + p.getWatchId() + "_" + p.getMobileId() + ".amr");
            try (FileOutputStream out = new FileOutputStream(file)) {
                c.getVoice().writeTo(out);
            } catch (IOException e) {
                LogUtils.e("ResponseHandler", "voice not saved: " + e);
            }
            // The path is set and the chat saved even if the write above failed and was only
            // logged.
            chat.setFilePath(file.getAbsolutePath());
        }
        chat.save();
        return fromWatch;
    }

    private static void saveWeather(SmartWatch.Protocols p) {
        SmartWatch.Weather w = p.getWeather();
        // live and alarm stay null when the message lacks those parts; forecasts keep the
        // message's order.
        WeatherLive live = null;
        if (w.hasLive()) {
            SmartWatch.WeatherLive l = w.getLive();
            live = new WeatherLive();
            live.setCity(w.getCity());
            live.setStatus(l.getStatus());
            live.setStatusTxt(l.getStatusTxt());
            live.setTemp(l.getTemp());
            live.setHumidity(l.getHumidity());
            live.setVis(l.getVis());
            live.setAqi(l.getAqi());
            live.setWindDirection(l.getWindDirection());
            live.setWindSpeed(l.getWindSpeed());
        }
        WeatherAlarm alarm = null;
        if (w.hasAlarm()) {
            SmartWatch.WeatherAlarm a = w.getAlarm();
            alarm = new WeatherAlarm();
            alarm.setTitle(a.getTitle());
            alarm.setLevel(a.getLevel());
            alarm.setState(a.getState());
            alarm.setType(a.getType());
            alarm.setTxt(a.getTxt());
        }
        List<WeatherForecast> forecasts = new ArrayList<>();
        for (SmartWatch.WeatherForecast f : w.getForecastsList()) {
            WeatherForecast forecast = new WeatherForecast();
            forecast.setDay(f.getDay());
            forecast.setDayStatus(f.getDayStatus());
            forecast.setNightStatus(f.getNightStatus());
            forecast.setDayStatusTxt(f.getDayStatusTxt());
            forecast.setNightStatusTxt(f.getNightStatusTxt());
            forecast.setTempMin(f.getTempMin());
            forecast.setTempMax(f.getTempMax());
            forecast.setHumidity(f.getHumidity());
            forecast.setVis(f.getVis());
            forecast.setWindDirection(f.getWindDirection());
            forecast.setWindSpeed(f.getWindSpeed());
            forecasts.add(forecast);
        }
        LitePalHelper.saveWeather(live, alarm, forecasts);
        Watch watch = LitePalHelper.findWatchById(p.getWatchId());
        // The watch's city is updated only when the message names a city and the reply's watch is
        // stored locally.
        if (watch != null && w.hasCity()) {
            watch.setCity(w.getCity());
            watch.save();
        }
    }
}
