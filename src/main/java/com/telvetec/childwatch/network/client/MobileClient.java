/*
 * Keeps a single netty TCP connection to the platform and matches each reply to the request that
 * caused it. send numbers a request, records a Pending for it with a timeout, and writes it once
 * connect yields a live channel. connect reuses an active channel or an attempt already in
 * progress; on a fresh connection it first announces the phone's mobile id. Frames arrive on
 * netty's event-loop thread, and ClientHandler moves each one to the main thread, where take
 * removes and cancels its Pending before ResponseHandler runs. Channel fields are guarded by the
 * class lock; the unsynchronized pendings array needs send to run on the main thread.
 */
package com.telvetec.childwatch.network.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import de.greenrobot.event.EventBus;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The one TCP connection to the watch platform (netty, varint32 length-prefixed protobuf frames).
 * Requests are numbered (seq); a reply carries its request's seq, a push seq 0. Replies and pushes
 * go to {@link ResponseHandler} on the main thread.
 */
public class MobileClient {

    /**
     * Every touch of pendings and every dialog or toast goes through this handler, so it all
     * happens on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests waiting for their reply, by seq; main thread only. */
    private static final SparseArray<Pending> pendings = new SparseArray<>();
    /**
     * Last sequence number handed out. send advances it through 1..100000 and never yields 0,
     * which marks a push.
     */
    private static int seq;

    /**
     * Created once by connect and reused by every later connection.
     */
    private static EventLoopGroup group;
    private static Channel channel;
    private static ChannelFuture connecting;
    /**
     * Refreshed on each connect. Replies that no longer have a Pending, and pushes, are handled
     * with this context.
     */
    private static Context appContext;

    /**
     * Shows the dialog (if any), connects when needed and writes the request. A refused connection
     * posts UnCrashExceptionEvent; no reply in time hides the dialog and toasts.
     */
    public static void send(SmartWatch.Protocols protocols, Context context, final WaitDialog waitDialog) {
        // The application context is kept so that the Pending and its timeout toast do not hold on
        // to an activity.
        final Context ctx = context.getApplicationContext();
        if (!NetUtils.isNetConnected(ctx)) {
            ToastUtils.showShortToast(ctx, R.string.network_unavailable);
            return;
        }
        if (waitDialog != null) {
            waitDialog.show();
        }
        // Wraps without reaching 0. For example, 0 gives 1, 99999 gives 100000, and 100000 gives
        // 100000 % 100000 + 1 = 1.
        seq = seq % 100000 + 1;
        final int s = seq;
        final SmartWatch.Protocols request = protocols.toBuilder().setSeq(s).build();
        Pending pending = new Pending(s, ctx, waitDialog);
        // Registered before the connect attempt, so a reply or a failure always finds the Pending.
        pendings.put(s, pending);
        // If no reply arrives within REPLY_TIMEOUT, Pending.run hides the dialog and toasts. take
        // cancels this when the reply comes first.
        mainHandler.postDelayed(pending, ServerConfig.REPLY_TIMEOUT);
        connect(ctx).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    // writeAndFlush may be called off the event loop; netty hands the write to the
                    // channel's own thread.
                    future.channel().writeAndFlush(request);
                } else {
                    LogUtils.e("MobileClient", "connect failed: " + future.cause());
                    // The listener runs on netty's thread, and pendings may only be touched on the
                    // main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Pending p = take(s);
                            // A null here means the timeout already fired, so the failure event is
                            // not posted a second time.
                            if (p != null) {
                                p.dismiss();
                                EventBus.getDefault().post(new UnCrashExceptionEvent());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Connects unless connected or connecting. On a new connection the phone names its mobile id,
     * so that the platform's pushes reach it.
     */
    public static synchronized ChannelFuture connect(Context context) {
        // Stored before the early returns, so pushes always have a context once any send has run.
        appContext = context.getApplicationContext();
        if (channel != null && channel.isActive()) {
            return channel.newSucceededFuture();
        }
        // A second send during a pending attempt gets the same future instead of opening a second
        // socket.
        if (connecting != null && !connecting.isDone()) {
            return connecting;
        }
        if (group == null) {
            // One event-loop thread is enough for one connection. The daemon flag keeps it from
            // holding the process alive.
            group = new NioEventLoopGroup(1, new DefaultThreadFactory("mobile-client", true));
        }
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ServerConfig.CONNECT_TIMEOUT)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // On the inbound side, frames are split by their varint32 length and then
                        // parsed as Protocols. On the outbound side, netty runs handlers in
                        // reverse order of addition, so the encoder serializes first and the
                        // prepender then adds the length.
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(SmartWatch.Protocols.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(),
                                new ProtobufEncoder(),
                                new ClientHandler());
                    }
                });
        connecting = bootstrap.connect(ServerConfig.HOST, ServerConfig.PORT);
        // Read once on the calling thread, before the connection exists.
        final long mobileId = LitePalHelper.getMobileId();
        // Added before send attaches its own listener. netty notifies listeners in the order they
        // were added, so on a new connection the CONNECT frame is written ahead of the first
        // request.
        connecting.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    synchronized (MobileClient.class) {
                        channel = future.channel();
                    }
                    // With a mobile id of 0, no CONNECT frame is sent.
                    if (mobileId != 0) {
                        channel.writeAndFlush(SmartWatch.Protocols.newBuilder()
                                .setCommand(SmartWatch.Command.CONNECT_VALUE).setMobileId(mobileId).build());
                    }
                }
            }
        });
        return connecting;
    }

    public static synchronized boolean isConnected() {
        return channel != null && channel.isActive();
    }

    /** Closes the connection (logout); the next send connects again. */
    public static synchronized void close() {
        // Clearing channel makes both isConnected and connect treat the client as disconnected.
        // connect then builds a new connection.
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    /**
     * Returns null when the seq has no Pending, either because it already timed out or because it
     * was already taken. Otherwise it removes the Pending and cancels its timeout, so only one of
     * reply, failure or timeout acts on it.
     */
    private static Pending take(int s) {
        Pending p = pendings.get(s);
        if (p != null) {
            pendings.remove(s);
            mainHandler.removeCallbacks(p);
        }
        return p;
    }

    private static class ClientHandler extends SimpleChannelInboundHandler<SmartWatch.Protocols> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, final SmartWatch.Protocols msg) {
            // channelRead0 runs on netty's thread; the work is moved to the main thread, where
            // pendings and the UI may be used.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Seq 0 is a push and never matches a request. A reply that arrives after its
                    // timeout also gets null here and is still handled, with appContext.
                    Pending p = msg.getSeq() == 0 ? null : take(msg.getSeq());
                    if (p != null) {
                        p.dismiss();
                    }
                    ResponseHandler.handle(p != null ? p.context : appContext, msg);
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LogUtils.e("MobileClient", "connection: " + cause);
            // Closing leaves the channel inactive, so the next send opens a fresh connection.
            ctx.close();
        }
    }

    /** A request waiting for its reply; runs when the reply is late. */
    private static class Pending implements Runnable {
        final int seq;
        final Context context;
        final WaitDialog waitDialog;

        Pending(int seq, Context context, WaitDialog waitDialog) {
            this.seq = seq;
            this.context = context;
            this.waitDialog = waitDialog;
        }

        void dismiss() {
            if (waitDialog != null && waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its activity is gone already
                }
            }
        }

        @Override
        public void run() {
            // Removed here directly, since the Handler has already dequeued this runnable. A reply
            // that arrives later then finds no Pending.
            pendings.remove(seq);
            dismiss();
            ToastUtils.showShortToast(context, R.string.network_request_timeout);
        }
    }
}
