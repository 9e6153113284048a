/*
 * Stand-in for the watch platform (the service that commands the watches), which cannot be had here.
 * It speaks the app's TCP protocol (varint32-framed SmartWatch.Protocols), serves the HTTP endpoints
 * the app calls (PlatformHttp) and stands in for the watches too: its control endpoint makes a watch
 * chat, send an SOS, report low power, its position and its city's weather, which it pushes to the
 * phones. Its state lives in memory. Built with the tests' class path, never into the app.
 *
 * Alone: see README.md ("Replacements and stand-ins").
 */
package com.telvetec.childwatch.platform;

import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Command;
import com.telvetec.childwatch.network.protobuf.SmartWatch.Protocols;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;

public class PlatformServer {

    public static final int TCP_PORT = 7810;
    public static final int HTTP_PORT = 8889;

    static class Mobile {
        long id, number, cur;
        String nickName = "";
        final List<Long> watches = new ArrayList<>();
    }

    static class Watch {
        SmartWatch.Watch.Builder info;
        final List<Long> members = new ArrayList<>();          // mobile ids; the first is the admin
        long dad, mom;                                         // family members tagged dad / mom
        final List<SmartWatch.PhoneBook> phoneBooks = new ArrayList<>();
        final List<SmartWatch.Alarm> alarms = new ArrayList<>();
        final List<SmartWatch.Lock> locks = new ArrayList<>();
        SmartWatch.Weather weather;
        String balance;                                        // the operator's last reply, if any
        final List<long[]> track = new ArrayList<>();          // time yyyyMMddHHmmss, lat*1e6, lon*1e6, type
        final List<SmartWatch.Chat> chats = new ArrayList<>();   // what the phones sent the watch
    }

    final Map<Long, Mobile> mobiles = new LinkedHashMap<>();
    final Map<Long, Watch> watches = new LinkedHashMap<>();
    final Map<Long, String> smsCodes = new HashMap<>();
    private final Map<Long, Channel> channels = new HashMap<>();
    private long nextMobileId = 2001, nextWatchId = 1001;
    long lastWatchId;

    private EventLoopGroup boss, workers;
    private PlatformHttp http;

    /** Starts listening (TCP for the protocol, HTTP for the app's calls and the watch control). */
    public PlatformServer start(int tcpPort, int httpPort) throws Exception {
        boss = new NioEventLoopGroup(1, new DefaultThreadFactory("platform-boss", true));
        workers = new NioEventLoopGroup(1, new DefaultThreadFactory("platform", true));
        new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(Protocols.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new SimpleChannelInboundHandler<Protocols>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, Protocols p) {
                                        Protocols reply = handle(ctx.channel(), p);
                                        if (reply != null) {
                                            ctx.writeAndFlush(reply);
                                        }
                                    }
                                });
                    }
                }).bind(tcpPort).sync();
        http = new PlatformHttp(this).start(httpPort);
        return this;
    }

    public void stop() {
        http.stop();
        boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : TCP_PORT;
        int web = args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT;
        new PlatformServer().start(tcp, web);
        System.out.println("Platform stand-in: TCP " + tcp + ", HTTP " + web + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- TCP protocol

    synchronized Protocols handle(Channel ch, Protocols p) {
        Mobile m = mobiles.get(p.getMobileId());
        if (m != null) {
            channels.put(m.id, ch);
        }
        Protocols.Builder r = Protocols.newBuilder().setCommand(p.getCommand()).setSeq(p.getSeq())
                .setSucceed(true).setMobileId(p.getMobileId()).setWatchId(p.getWatchId());
        int c = p.getCommand();
        if (c == Command.CONNECT_VALUE) {
            return null;
        } else if (c == Command.GET_VERIFICATION_CODE_VALUE) {
            String code = String.format("%04d", new Random().nextInt(10000));
            smsCodes.put(p.getVerification().getNumber(), code);
            System.out.println("SMS to " + p.getVerification().getNumber() + ": " + code);
            return r.build();
        } else if (c == Command.SUBMIT_VERIFICATION_VALUE) {
            long number = p.getVerification().getNumber();
            if (!p.getVerification().getCode().equals(smsCodes.remove(number))) {
                return fail(r, "Wrong verification code");
            }
            m = null;
            for (Mobile o : mobiles.values()) {
                if (o.number == number) m = o;
            }
            if (m == null) {
                m = newMobile();
                m.number = number;
            }
            channels.put(m.id, ch);
            return account(r, m).build();
        } else if (c == Command.REGISTER_VALUE) {
            SmartWatch.RegOrLogin reg = p.getRegOrLogin();
            Watch w = null;
            for (Watch o : watches.values()) {
                if (reg.hasScanned() ? reg.getScanned().equals(o.info.getImei()) : o.info.getNumber() == reg.getNumber()) w = o;
            }
            if (w == null) {
                w = newWatch(reg.hasScanned() ? reg.getScanned() : null, reg.getNumber());
                w.info.setLon(reg.getLon()).setLat(reg.getLat());
            }
            if (m == null) {
                m = newMobile();
                channels.put(m.id, ch);
            }
            bind(m, w);
            m.cur = w.info.getId();
            return login(ch, r, m, w);
        }
        if (m == null) {
            return fail(r, "Unknown phone, please log in");
        }
        Watch w = watches.get(p.getWatchId());
        if (c == Command.UP_MOBILE_INFO_VALUE) {
            if (p.getMobile().hasNickName()) m.nickName = p.getMobile().getNickName();
            if (p.getMobile().getNumber() != -1) m.number = p.getMobile().getNumber();
            r.setMobile(mobile(m));
            return w == null ? r.build() : lists(r, w).build();
        } else if (c == Command.BIND_OR_UNBIND_WATCH_VALUE) {
            for (Long id : new ArrayList<>(m.watches)) {
                if (!p.getKeepWatchIdsList().contains(id)) unbind(m, watches.get(id));
            }
            return account(r, m).build();
        } else if (w == null || !w.members.contains(m.id)) {
            return fail(r, "This watch is not bound to you");
        } else if (c == Command.LOGIN_VALUE) {
            m.cur = w.info.getId();
            return login(ch, r, m, w);
        } else if (c == Command.UP_WATCH_INFO_VALUE) {
            SmartWatch.Watch in = p.getWatches(0);
            w.info.setNickName(in.getNickName()).setNumber(in.getNumber()).setGender(in.getGender()).setAge(in.getAge())
                    .setHeight(in.getHeight()).setWeight(in.getWeight()).setGrade(in.getGrade());
            if (in.hasAvatar()) w.info.setAvatar(in.getAvatar());
            return account(r, m).build();
        } else if (c == Command.POWER_SWITCH_VALUE) {
            SmartWatch.Watch in = p.getWatches(0);
            w.info.setPowerSwitch(in.getPowerSwitch()).setPowerOffTime(in.getPowerOffTime()).setPowerOnTime(in.getPowerOnTime());
            return account(r, m).build();
        } else if (c == Command.SET_VOLUME_VALUE) {
            w.info.setVolume(p.getVolume());
            return r.setVolume(p.getVolume()).build();
        } else if (c == Command.CLOSE_WATCH_VALUE) {
            w.info.setStatus(0);
            return r.addWatches(w.info).build();
        } else if (c == Command.LOCATE_NOW_VALUE) {
            return r.addWatches(w.info).build();
        } else if (c == Command.WATCH_QR_CODE_VALUE) {
            return r.setQrCode(w.info.getImei()).build();
        } else if (c == Command.QUERY_CALL_BALANCE_VALUE) {
            if (w.balance != null) watchChat(w, SmartWatch.Chat.newBuilder().setType(1).setText(w.balance), 0);
            return r.build();
        } else if (c == Command.CHAT_VALUE) {
            // the watch gets it; the other phones of the watch see it too
            w.chats.add(p.getChat());
            for (long id : w.members) {
                Channel o = channels.get(id);
                if (id != m.id && o != null) {
                    o.writeAndFlush(Protocols.newBuilder(p).setSeq(0).setSucceed(true).build());
                }
            }
            return r.build();
        } else if (c == Command.FAMILY_MEMBER_VALUE) {
            if (p.getOp() != 2 || !w.members.contains(p.getIndex())) return fail(r, "No such family member");
            if (w.members.get(0) != m.id && p.getIndex() != m.id) return fail(r, "Only the administrator can unbind");
            unbind(mobiles.get(p.getIndex()), w);
            return lists(r, w).build();
        } else if (c == Command.INVITE_PHONE_BIND_VALUE) {
            Mobile invited = null;
            for (Mobile o : mobiles.values()) {
                if (o.number == p.getNumber()) invited = o;
            }
            if (invited == null) {
                invited = newMobile();
                invited.number = p.getNumber();
            } else if (w.members.contains(invited.id)) {
                return fail(r, "This number is bound to the watch already");
            }
            bind(invited, w);
            Channel o = channels.get(invited.id);
            if (o != null) {
                o.writeAndFlush(account(push(Command.INVITE_BIND_VALUE, w).setMobileId(invited.id), invited).build());
            }
            return lists(r, w).build();
        } else if (c == Command.PHONE_BOOK_VALUE) {
            String err = edit(w.phoneBooks, p.getOp(), (int) p.getIndex(), p.getPhoneBooksCount() > 0 ? p.getPhoneBooks(0) : null);
            return err != null ? fail(r, err) : lists(r, w).build();
        } else if (c == Command.ALARM_VALUE) {
            String err = edit(w.alarms, p.getOp(), (int) p.getIndex(), p.getAlarmsCount() > 0 ? p.getAlarms(0) : null);
            return err != null ? fail(r, err) : lists(r, w).build();
        } else if (c == Command.LOCK_VALUE) {
            String err = edit(w.locks, p.getOp(), (int) p.getIndex(), p.getLocksCount() > 0 ? p.getLocks(0) : null);
            return err != null ? fail(r, err) : lists(r, w).build();
        } else if (c >= Command.FAMILY_DAD_SET_VALUE && c <= Command.PHONE_BOOK_MOM_CLEAR_VALUE) {
            String err = tag(w, c, p);
            return err != null ? fail(r, err) : lists(r, w).build();
        } else if (c == Command.WATCH_AVATAR_CHANGED_VALUE || c == Command.MOBILE_AVATAR_CHANGED_VALUE
                || c == Command.FIND_WATCH_VALUE) {
            return r.build();
        }
        return fail(r, "Unknown command " + c);
    }

    /** The reply to a login, then the weather of the watch's city (when known). */
    private Protocols login(Channel ch, Protocols.Builder r, Mobile m, Watch w) {
        ch.writeAndFlush(account(r, m).build());
        if (w.weather != null) {
            ch.writeAndFlush(push(Command.WEATHER_VALUE, w).setWeather(w.weather).build());
        }
        return null;
    }

    private static Protocols fail(Protocols.Builder r, String msg) {
        return r.setSucceed(false).setMsg(msg).build();
    }

    private Mobile newMobile() {
        Mobile m = new Mobile();
        m.id = nextMobileId++;
        mobiles.put(m.id, m);
        return m;
    }

    private Watch newWatch(String imei, long number) {
        Watch w = new Watch();
        long id = nextWatchId++;
        w.info = SmartWatch.Watch.newBuilder().setId(id).setImei(imei != null ? imei : "86" + (1000000000000L + id))
                .setNumber(number).setNickName("").setStatus(1).setBattery(100).setVolume(4).setLocationType(1);
        watches.put(id, w);
        return w;
    }

    private void bind(Mobile m, Watch w) {
        if (!w.members.contains(m.id)) w.members.add(m.id);
        if (!m.watches.contains(w.info.getId())) m.watches.add(w.info.getId());
        if (m.cur == 0) m.cur = w.info.getId();
        lastWatchId = w.info.getId();
    }

    private void unbind(Mobile m, Watch w) {
        w.members.remove(m.id);
        m.watches.remove(w.info.getId());
        if (w.dad == m.id) w.dad = 0;
        if (w.mom == m.id) w.mom = 0;
        if (m.cur == w.info.getId()) m.cur = m.watches.isEmpty() ? 0 : m.watches.get(0);
    }

    private <T> String edit(List<T> list, int op, int index, T item) {
        if (op == 0 && item != null) {
            if (list.size() >= 10) return "The list is full";
            list.add(item);
        } else if (index < 0 || index >= list.size()) {
            return "No such entry";
        } else if (op == 1 && item != null) {
            list.set(index, item);
        } else if (op == 2) {
            list.remove(index);
        } else {
            return "Bad request";
        }
        return null;
    }

    /** Dad and mom are one person each, among the family members and the phone book. */
    private String tag(Watch w, int c, Protocols p) {
        boolean dad = c % 2 == 0;
        boolean set = c <= Command.PHONE_BOOK_MOM_SET_VALUE;
        boolean family = c == Command.FAMILY_DAD_SET_VALUE || c == Command.FAMILY_MOM_SET_VALUE
                || c == Command.FAMILY_DAD_CLEAR_VALUE || c == Command.FAMILY_MOM_CLEAR_VALUE;
        long key = family ? p.getFamilyMembers(0).getId() : p.getPhoneBooks(0).getNumber();
        if (family && !w.members.contains(key)) return "No such family member";
        boolean found = family;
        for (int i = 0; i < w.phoneBooks.size(); i++) {
            SmartWatch.PhoneBook b = w.phoneBooks.get(i);
            boolean hit = !family && b.getNumber() == key;
            found |= hit;
            if (set || hit) {
                w.phoneBooks.set(i, dad ? b.toBuilder().setFather(set && hit).build() : b.toBuilder().setMother(set && hit).build());
            }
        }
        if (!found) return "No such entry";
        if (family ? set || (dad ? w.dad : w.mom) == key : set) {
            long v = set && family ? key : 0;
            if (dad) w.dad = v; else w.mom = v;
        }
        return null;
    }

    // ---------------------------------------------------------------- replies and pushes

    private Protocols.Builder push(int command, Watch w) {
        return Protocols.newBuilder().setCommand(command).setSucceed(true).setWatchId(w.info.getId());
    }

    SmartWatch.Mobile.Builder mobile(Mobile m) {
        Watch w = watches.get(m.cur);
        return SmartWatch.Mobile.newBuilder().setId(m.id).setNumber(m.number).setNickName(m.nickName)
                .setAdmin(w != null && !w.members.isEmpty() && w.members.get(0) == m.id);
    }

    /** The phone, its watches (the current one first) and the current watch's lists. */
    private Protocols.Builder account(Protocols.Builder r, Mobile m) {
        r.setMobileId(m.id).setWatchId(m.cur).setMobile(mobile(m)).clearWatches();
        Watch cur = watches.get(m.cur);
        if (cur != null) r.addWatches(cur.info);
        for (long id : m.watches) {
            if (id != m.cur) r.addWatches(watches.get(id).info);
        }
        return cur == null ? r : lists(r, cur);
    }

    private Protocols.Builder lists(Protocols.Builder r, Watch w) {
        r.clearFamilyMembers().clearPhoneBooks().clearAlarms().clearLocks();
        for (long id : w.members) {
            Mobile o = mobiles.get(id);
            r.addFamilyMembers(SmartWatch.FamilyMember.newBuilder().setId(id).setNickName(o.nickName)
                    .setNumber(o.number).setAdmin(id == w.members.get(0)).setFather(w.dad == id).setMother(w.mom == id));
        }
        return r.addAllPhoneBooks(w.phoneBooks).addAllAlarms(w.alarms).addAllLocks(w.locks);
    }

    /** Pushes to every connected phone of the watch (except skip); returns how many got it. */
    synchronized int pushToPhones(Watch w, Protocols p, long skip) {
        int n = 0;
        for (long id : w.members) {
            Channel ch = channels.get(id);
            if (id != skip && ch != null && ch.isActive()) {
                ch.writeAndFlush(p);
                n++;
            }
        }
        return n;
    }

    /** The chats the phones have sent to the watch, oldest first. */
    public synchronized List<SmartWatch.Chat> chatsOf(long watchId) {
        Watch w = watches.get(watchId);
        return w == null ? new ArrayList<SmartWatch.Chat>() : new ArrayList<>(w.chats);
    }

    /** The watch sends a chat (text, voice, SOS or warning) to its phones. */
    synchronized int watchChat(Watch w, SmartWatch.Chat.Builder chat, long skip) {
        chat.setClientType(1).setTime(System.currentTimeMillis()).setNickName(w.info.getNickName());
        return pushToPhones(w, push(Command.CHAT_VALUE, w).setMobileId(-1).setChat(chat).build(), skip);
    }

    /** The watch reports its position, battery and state. */
    synchronized int heartBeat(Watch w, double lat, double lon, int battery, int locationType) {
        java.util.Date now = new java.util.Date();
        w.info.setLat(lat).setLon(lon).setBattery(battery).setLocationType(locationType).setStatus(1)
                .setLocationTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        w.track.add(new long[]{Long.parseLong(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(now)),
                Math.round(lat * 1e6), Math.round(lon * 1e6), locationType});
        return pushToPhones(w, push(Command.HEART_BEAT_VALUE, w).addWatches(w.info).build(), 0);
    }

    synchronized int weather(Watch w, SmartWatch.Weather weather) {
        w.weather = weather;
        w.info.setCity(weather.getCity());
        Protocols p = push(Command.WEATHER_VALUE, w).setWeather(weather).build();
        int n = 0;
        for (long id : w.members) { // a phone hears the weather of its current watch only
            Mobile m = mobiles.get(id);
            Channel ch = channels.get(id);
            if (m != null && m.cur == w.info.getId() && ch != null && ch.isActive()) {
                ch.writeAndFlush(p);
                n++;
            }
        }
        return n;
    }
}
