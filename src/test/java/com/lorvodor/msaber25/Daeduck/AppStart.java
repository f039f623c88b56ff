package com.lorvodor.msaber25.Daeduck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import authserver.AuthServer;

/**
 * The start (README): the server stand-in and mosquitto, then the app in its host, Robolectric, launched from the
 * manifest's launcher entry. Each screen it reaches is printed; lines on standard input act as the user (README):
 * tap TEXT|ID, type ID TEXT, back, wait SECONDS, finger ok|fail, launch, raise USERID AUTHTYPE LOCATIONTYPE [DISTANCE
 * [LOCATION1..4]], wifi SSID, gps LAT LON, beacon MAJOR METERS, quit. The phone's clock runs at the real pace, and the
 * phone outlasts the app's end. Not a test: surefire's default patterns leave it out; start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AuthServer server = Servers.restart();
        Phone phone = new Phone(System.out);
        phone.pace = 100;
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
        Radios radios = new Radios(phone.app);
        phone.radios = radios::pickUp;
        while (true) {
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
                    case "launch": phone.launch(); break;
                    case "raise":
                        String[] r = Arrays.copyOf(line.trim().split(" +"), 9);
                        server.raiseRequest(r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3]), null, null, null, null,
                                r[5], r[6], r[7], r[8], r[4] == null ? 10 : Double.parseDouble(r[4]));
                        phone.run(3000);
                        break;
                    case "wifi": radios.wifi(w[1]); break;
                    case "gps": radios.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2].trim())); break;
                    case "beacon": radios.beacon(w[1], Double.parseDouble(w[2].trim())); break;
                    case "quit": return;
                    case "": break;
                    default: System.out.println("?? tap TEXT|ID, type ID TEXT, back, wait S, finger ok|fail, launch,"
                            + " raise USER AUTH LOC [DISTANCE [LOC1..4]], wifi SSID, gps LAT LON, beacon MAJOR METERS, quit");
                }
            } catch (AssertionError | RuntimeException e) {
                System.out.println("?? " + e.getMessage());
            }
        }
    }

    /** What the phone's radios see, as the start's lines set it: picked up once a second of the phone's clock. */
    static class Radios {
        private final Application app;
        private final LocationManager location;
        private Location here;
        private String major;
        private double meters;
        private int tick;

        Radios(Application app) {
            this.app = app;
            location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        }

        /** A Wi-Fi scan lists this SSID. */
        void wifi(String ssid) {
            ScanResult wifi = new ScanResult();
            wifi.SSID = ssid;
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(wifi));
        }

        /** GPS fixes at this position. */
        void gps(double lat, double lon) {
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(lon);
        }

        /** A beacon of this major at this distance. */
        void beacon(String major, double meters) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            Beacon.setDistanceCalculator((txPower, rssi) -> Math.pow(10, (txPower - rssi) / 20.0));   // -59 dBm at 1 m
            this.major = major;
            this.meters = meters;
        }

        void pickUp() {
            tick++;
            if (here != null) {
                Location fix = new Location(here);
                fix.setTime(System.currentTimeMillis());
                shadowOf(location).simulateLocation(fix);
            }
            if (major == null) return;
            int rssi = (int) Math.round(-59 - 20 * Math.log10(meters)) + tick % 3 - 1;   // a reading jitters by a decibel
            Beacon b = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2(major).setId3("1")
                    .setTxPower(-59).setRssi(rssi).build();
            for (RangeNotifier n : BeaconManager.getInstanceForApplication(app).getRangingNotifiers())
                n.didRangeBeaconsInRegion(List.of(b), new Region("MSABER", null, null, null));
        }
    }
}
