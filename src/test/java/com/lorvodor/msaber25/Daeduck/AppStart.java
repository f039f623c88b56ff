package com.lorvodor.msaber25.Daeduck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import authserver.AuthServer;

/**
 * The start (README): the server stand-in and mosquitto, then the app in its host, Robolectric, launched from the
 * manifest's launcher entry. Each screen it reaches is printed; lines on standard input act as the user:
 * tap TEXT|ID, type ID TEXT, back, wait SECONDS, finger ok|fail, raise USERID AUTHTYPE LOCATIONTYPE, quit.
 * Not a test: surefire's default patterns leave it out; start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = new Phone(System.out);
        phone.finger().setIsHardwareDetected(true);
        phone.finger().setDefaultFingerprints(1);
        phone.launch();
        phone.run(5000);
        // the user's lines come in while the phone's clock keeps running; the end of input ends the start
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (!phone.ended) {
            String line = lines.poll();
            if (line == null) {
                phone.run(100);
                continue;
            }
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "tap": phone.tap(line.trim().substring(4)); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": phone.back(); break;
                    case "wait": phone.run((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "finger":
                        if (w[1].equals("ok")) phone.finger().authenticationSucceeds();
                        else phone.finger().authenticationFails();
                        phone.run(500);
                        break;
                    case "raise":
                        String[] r = line.trim().split(" ");
                        server.raiseRequest(r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3]), null,
                                null, null, null, null, null, null, null, 10);
                        phone.run(8000);
                        break;
                    case "quit": return;
                    case "": break;
                    default: System.out.println("?? tap TEXT|ID, type ID TEXT, back, wait S, finger ok|fail, raise USER AUTH LOC, quit");
                }
            } catch (AssertionError | RuntimeException e) {
                System.out.println("?? " + e.getMessage());
            }
        }
    }
}
