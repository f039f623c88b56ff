package com.lorvodor.msaber25.Daeduck;

import java.io.File;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;

import authserver.AuthServer;

import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.WRITE;

/** Starts the real mosquitto (build/mosquitto.conf) and the authentication server stand-in (stubs/) on this machine. */
public class Servers {
    private static Process mosquitto;
    private static AuthServer server;
    private static FileLock machine;

    /** A fresh server stand-in, seeded anew from its data file; mosquitto is started once and kept. */
    public static synchronized AuthServer restart() throws Exception {
        // one test JVM at a time holds the server's ports on this machine
        if (machine == null) machine = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "msaber-servers.lock"), CREATE, WRITE).lock();
        broker(true);
        if (server != null) server.stop();
        server = AuthServer.start("127.0.0.1", "127.0.0.2", "target/authserver.p12", "changeit",
                "stubs/authserver.json", "tcp://127.0.0.1:1833");
        return server;
    }

    /** Starts mosquitto unless it listens; or stops the one this JVM started: the broker out of reach. */
    public static synchronized void broker(boolean up) throws Exception {
        if (!up) {
            mosquitto.destroy();
            mosquitto.waitFor();
            mosquitto = null;
        } else if (mosquitto == null && !listening(1833)) {
            mosquitto = new ProcessBuilder("mosquitto", "-c", "build/mosquitto.conf")
                    .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(mosquitto::destroy));
            for (int i = 0; i < 100 && !listening(1833); i++) Thread.sleep(50);
        }
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
