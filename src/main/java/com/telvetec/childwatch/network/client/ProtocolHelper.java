package com.telvetec.childwatch.network.client;

import com.google.protobuf.ByteString;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Command;

/**
 * Builds the requests to the watch platform. Each carries this phone's mobile id and the current
 * watch's id, taken from the database.
 */
public class ProtocolHelper {

    private static SmartWatch.Protocols.Builder init(int command) {
        return SmartWatch.Protocols.newBuilder()
                .setCommand(command)
                .setMobileId(LitePalHelper.getMobileId())
                .setWatchId(LitePalHelper.getCurWatchId());
    }

    /**
     * Binds a watch (isReg: by its number, or by the scanned text of its QR code) or logs in to the
     * bound watch watchId; the reply makes that watch the current one.
     */
    public static SmartWatch.Protocols initRegOrLogin(boolean isReg, long watchId, String scanned, long number,
                                                      double lon, double lat) {
        SmartWatch.RegOrLogin.Builder reg = SmartWatch.RegOrLogin.newBuilder()
                .setNumber(number).setLon(lon).setLat(lat);
        if (scanned != null) {
            reg.setScanned(scanned);
        }
        return init(isReg ? Command.REGISTER_VALUE : Command.LOGIN_VALUE)
                .setWatchId(watchId).setRegOrLogin(reg).build();
    }

    /**
     * A request with no arguments: 21 query call balance, 27 watch avatar changed, 28 phone avatar
     * changed, 31 find watch, 33 locate now, 52 watch QR code.
     */
    public static SmartWatch.Protocols initCommonData(int command) {
        return init(command).build();
    }

    /** op 0 add (id -1), 1 modify, 2 delete (phoneBook null); id is the entry's list position. */
    public static SmartWatch.Protocols initPhoneBook(int op, long id, SmartWatch.PhoneBook phoneBook) {
        SmartWatch.Protocols.Builder builder = init(Command.PHONE_BOOK_VALUE).setOp(op).setIndex(id);
        if (phoneBook != null) {
            builder.addPhoneBooks(phoneBook);
        }
        return builder.build();
    }

    /** code 38/39 sets, 42/43 clears the dad/mom tag of the entry with that number. */
    public static SmartWatch.Protocols initPhoneBookTag(SmartWatch.PhoneBook phoneBook, int code) {
        return init(code).addPhoneBooks(phoneBook).build();
    }

    /** op 2 unbinds the family member mobileId from the current watch. */
    public static SmartWatch.Protocols initFamilyMember(int op, long mobileId, SmartWatch.FamilyMember member) {
        SmartWatch.Protocols.Builder builder = init(Command.FAMILY_MEMBER_VALUE).setOp(op).setIndex(mobileId);
        if (member != null) {
            builder.addFamilyMembers(member);
        }
        return builder.build();
    }

    /** code 36/37 sets, 40/41 clears the dad/mom tag of the member (its id is the mobile id). */
    public static SmartWatch.Protocols initFamilyMemberTag(SmartWatch.FamilyMember member, int code) {
        return init(code).addFamilyMembers(member).build();
    }

    /** This phone's nickname and number; -1 and null leave number and avatar unchanged. */
    public static SmartWatch.Protocols initUpMobileInfo(String nickName, long number, String avatar) {
        SmartWatch.Mobile.Builder mobile = SmartWatch.Mobile.newBuilder()
                .setId(LitePalHelper.getMobileId()).setNumber(number);
        if (nickName != null) {
            mobile.setNickName(nickName);
        }
        if (avatar != null) {
            mobile.setAvatar(avatar);
        }
        return init(Command.UP_MOBILE_INFO_VALUE).setMobile(mobile).build();
    }

    /** The whole record of the watch watchId. */
    public static SmartWatch.Protocols initUpWatchInfo(long watchId, String nickName, long number, int locationType,
                                                       double lon, double lat, int battery, int age, int grade,
                                                       String avatar, int gender, int height, int weight) {
        SmartWatch.Watch.Builder watch = SmartWatch.Watch.newBuilder().setId(watchId).setNumber(number)
                .setLocationType(locationType).setLon(lon).setLat(lat).setBattery(battery).setAge(age)
                .setGrade(grade).setGender(gender).setHeight(height).setWeight(weight);
        if (nickName != null) {
            watch.setNickName(nickName);
        }
        if (avatar != null) {
            watch.setAvatar(avatar);
        }
        return init(Command.UP_WATCH_INFO_VALUE).setWatchId(watchId).addWatches(watch).build();
    }

    /** Keeps this phone bound to the listed watches and unbinds it from the others. */
    public static SmartWatch.Protocols initBindOrUnbindWatch(long[] keepWatchIds) {
        SmartWatch.Protocols.Builder builder = init(Command.BIND_OR_UNBIND_WATCH_VALUE);
        for (long id : keepWatchIds) {
            builder.addKeepWatchIds(id);
        }
        return builder.build();
    }

    /** volume 0..7 */
    public static SmartWatch.Protocols setWatchVolume(long watchId, int volume) {
        return init(Command.SET_VOLUME_VALUE).setWatchId(watchId).setVolume(volume).build();
    }

    public static SmartWatch.Protocols closeWatch(long watchId) {
        return init(Command.CLOSE_WATCH_VALUE).setWatchId(watchId).build();
    }

    /** op 0 add (id -1), 1 modify, 2 delete (lock null); id is the lock's list position. */
    public static SmartWatch.Protocols initLock(int op, long id, SmartWatch.Lock lock) {
        SmartWatch.Protocols.Builder builder = init(Command.LOCK_VALUE).setOp(op).setIndex(id);
        if (lock != null) {
            builder.addLocks(lock);
        }
        return builder.build();
    }

    /** op 0 add (id -1), 1 modify, 2 delete (alarm null); id is the alarm's list position. */
    public static SmartWatch.Protocols initAlarm(int op, long id, SmartWatch.Alarm alarm) {
        SmartWatch.Protocols.Builder builder = init(Command.ALARM_VALUE).setOp(op).setIndex(id);
        if (alarm != null) {
            builder.addAlarms(alarm);
        }
        return builder.build();
    }

    /** Invites the phone number to the current watch. */
    public static SmartWatch.Protocols invitePhoneBind(long number) {
        return init(Command.INVITE_PHONE_BIND_VALUE).setNumber(number).build();
    }

    /** Asks the platform to send an SMS code to the phone number. */
    public static SmartWatch.Protocols getVerificationCode(long number) {
        return init(Command.GET_VERIFICATION_CODE_VALUE)
                .setVerification(SmartWatch.Verification.newBuilder().setNumber(number)).build();
    }

    public static SmartWatch.Protocols submitVerificationCode(long number, String code) {
        return init(Command.SUBMIT_VERIFICATION_VALUE)
                .setVerification(SmartWatch.Verification.newBuilder().setNumber(number).setCode(code)).build();
    }

    /**
     * A chat from this phone to the current watch: type 1 text, type 2 voice (AMR bytes and their
     * length in seconds).
     */
    public static SmartWatch.Protocols initChat(int type, String text, byte[] amr, int seconds) {
        SmartWatch.Chat.Builder chat = SmartWatch.Chat.newBuilder().setClientType(2).setType(type)
                .setDuration(seconds).setTime(System.currentTimeMillis())
                .setNickName(LitePalHelper.getMobileNickName());
        if (text != null) {
            chat.setText(text);
        }
        if (amr != null) {
            chat.setVoice(ByteString.copyFrom(amr));
        }
        return init(Command.CHAT_VALUE).setChat(chat).build();
    }

    /** The current watch's automatic power off and on (times as HHMM). */
    public static SmartWatch.Protocols initPowerSwitch(boolean enable, int offTime, int onTime) {
        return init(Command.POWER_SWITCH_VALUE).addWatches(SmartWatch.Watch.newBuilder()
                .setId(LitePalHelper.getCurWatchId()).setPowerSwitch(enable)
                .setPowerOffTime(offTime).setPowerOnTime(onTime)).build();
    }
}
