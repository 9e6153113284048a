package com.telvetec.childwatch.network.client;

/**
 * The watch platform's TCP address: the one place to change it. The name resolves through the
 * system's hosts (runs and tests pass -Djdk.net.hosts.file=stubs/hosts, 127.0.0.1).
 */
public class ServerConfig {

    public static String HOST = "server.example";
    public static int PORT = 7810;

    /** A request without a reply in this time hides its wait dialog and toasts. */
    public static final long REPLY_TIMEOUT = 15 * 1000;
    /** Connecting gives up after this time. */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
}
