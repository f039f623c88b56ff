package com.lorvodor.msaber25.Daeduck;

import java.io.File;
import java.net.Socket;

import authserver.AuthServer;

/** Starts the real mosquitto (build/mosquitto.conf) and the authentication server stand-in (stubs/) on this machine. */
public class Servers {
    private static Process mosquitto;
    private static AuthServer server;

    /** A fresh server stand-in, seeded anew from its data file; mosquitto is started once and kept. */
    public static synchronized AuthServer restart() throws Exception {
        if (mosquitto == null && !listening(1833)) {
            mosquitto = new ProcessBuilder("mosquitto", "-c", "build/mosquitto.conf")
                    .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(mosquitto::destroy));
            for (int i = 0; i < 100 && !listening(1833); i++) Thread.sleep(50);
        }
        if (server != null) server.stop();
        server = AuthServer.start("127.0.0.1", "127.0.0.2", "target/authserver.p12", "changeit",
                "stubs/authserver.json", "tcp://127.0.0.1:1833");
        return server;
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
