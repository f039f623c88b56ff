/*
 * Stand-in for what the app talks to but cannot reach here:
 *  - the authentication REST server (URLs.BASE: https <host>:21443/restAPI/<name>.php). It reads the form body as PHP
 *    does (URL-decoded), decrypts the parameters as MSEnc encrypts them (all but "name") and answers in the JSON shapes
 *    of the app's Object/* classes, keeping users, sites, certification codes, device tokens and request logs in
 *    memory, seeded from stubs/authserver.json;
 *  - the SMS sender that delivers the certification code (the message goes to log() and stdout instead);
 *  - the web login that raises an authentication request (raiseRequest, or /admin/raise on the notice server): the
 *    request is stored unanswered and published as PushObject JSON over MQTT, topic = the user's device token;
 *  - the notice page (URLs.NOTICE: plain http <noticeHost>:21443/notice/) and the app update download.
 */
package authserver;

import com.google.gson.Gson;
import com.lorvodor.msaber25.Daeduck.global.KEYs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AuthServer {
    public static final int PORT = 21443;
    static final String JSON = "application/json; charset=UTF-8";
    static final String[] RESULTS = {"진행", "성공", "취소", "실패", "실패"};
    static final String[] AUTHTYPES = {"-", "자동인증", "지문인증", "핀인증", "원터치인증", "얼굴인증"};
    static final String[] LOCATIONTYPES = {"-", "사용안함", "Beacon", "WIFI", "GPS"};
    // LogDetailItem field <- setAuth parameter
    static final String[] DEVICE = {"NETWORKOPERATOR", "network_operator", "NETWORKTYPE", "network_type", "SIMSERIAL", "sim_serial",
            "DEVICEID", "device_id", "ANDROIDID", "android_id", "PHONEBRAND", "phone_brand", "PHONEMODEL", "phone_model"};

    static class Site { int idx; String code, name; }
    static class User { String id, name, phone, code, token, uuid, cert; int usr, idx; boolean blocked; long certUntil; }
    static class Data { String version, download; Site[] sites; User[] users; }
    /** A login (type 1) or authentication request (type 2); f holds its LogDetailItem fields, IDX = position + 1. */
    static class Entry { User user; int type; boolean answered; String regDate; Map<String, Object> f = new LinkedHashMap<>(); }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Entry> entries = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Data data;
    private final byte[] key;
    private final String broker;
    private HttpsServer https;
    private HttpServer http;
    private MqttClient mqtt;

    private AuthServer(String dataFile, String broker) throws Exception {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8), Data.class);
        key = MessageDigest.getInstance("SHA-256").digest(KEYs.ARIA_KEY_NAME.getValue().getBytes(UTF_8));
        this.broker = broker;
    }

    /** Starts https on host:21443 (/restAPI/, the download path) and http on noticeHost:21443 (/notice/, /admin/raise). */
    public static AuthServer start(String host, String noticeHost, String keystore, String password, String dataFile, String broker) throws Exception {
        AuthServer s = new AuthServer(dataFile, broker);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, password.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        s.https = HttpsServer.create(new InetSocketAddress(host, PORT), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.https.createContext("/restAPI/", s::rest);
        // The download path answers with a short text body under the APK content type rather than
        // an installable package, so only the request and the response headers behave like a real
        // app update download.
        s.https.createContext(s.data.download, ex -> reply(ex, 200, "application/vnd.android.package-archive", "MSABER " + s.data.version));
        s.http = HttpServer.create(new InetSocketAddress(noticeHost, PORT), 0);
        s.http.createContext("/notice/", s::notice);
        s.http.createContext("/admin/raise", s::admin);
        s.https.start();
        s.http.start();
        return s;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        try {
            if (mqtt != null) {
                if (mqtt.isConnected()) mqtt.disconnect();
                mqtt.close();
            }
        } catch (MqttException e) {
            log("MQTT close failed: " + e);
        }
    }

    /** The app version the server offers (getVersion, the download), as its administrator would change it. */
    public void setVersion(String version) { data.version = version; }

    /** Every line written so far (SMS messages, raised requests, pushes, answers). */
    public List<String> log() {
        synchronized (lines) { return new ArrayList<>(lines); }
    }

    private void log(String line) {
        synchronized (lines) { lines.add(line); }
        System.out.println("[authserver] " + line);
    }

    /**
     * What the real server does when the user logs in on a website: stores an unanswered request for that user and
     * pushes it to the user's device token. An empty otp gets a random 6-digit one. Returns the request's idx.
     */
    public synchronized int raiseRequest(String userId, int authType, int locationType, String otp, String param1, String param2,
                                         String param3, String location1, String location2, String location3, String location4, double distance) {
        User u = find(x -> x.id.equals(userId));
        if (u == null) throw new IllegalArgumentException("no such user: " + userId);
        if (otp == null || otp.isEmpty()) otp = String.format("%06d", random.nextInt(1000000));
        Entry e = entry(u, 2);
        e.f.putAll(map("AUTHTYPE", authType, "AUTHTYPENAME", "" + authType, "LOCATIONTYPE", locationType, "LOCATIONTYPENAME", "" + locationType,
                "LOCATION1", location1, "LOCATION2", location2, "LOCATION3", location3, "LOCATION4", location4,
                "PARAM1", param1, "PARAM2", param2, "PARAM3", param3, "DISTANCE", distance, "OTP", otp));
        int idx = entries.size();
        String json = gson.toJson(map("code", u.code, "title", "M세이버", "message", "로그인이 감지되었습니다.", "idx", "" + idx,
                "otp", otp, "site", e.f.get("SITE"), "distance", "" + distance, "location1", location1, "location2", location2,
                "location3", location3, "location4", location4, "locationtype", "" + locationType,
                "param1", param1, "param2", param2, "param3", param3, "authtype", "" + authType));
        log("REQUEST " + idx + " for " + u.id + " (authtype " + authType + ", locationtype " + locationType + ")");
        if (u.token == null || u.token.isEmpty()) {
            log("PUSH skipped: " + u.id + " has no device token");
            return idx;
        }
        try {
            if (mqtt == null) mqtt = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
            if (!mqtt.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setConnectionTimeout(5);
                mqtt.connect(options);
            }
            MqttMessage m = new MqttMessage(json.getBytes(UTF_8));
            m.setQos(1);
            mqtt.publish(u.token, m);
            log("PUSH to " + u.token + ": " + json);
        } catch (MqttException ex) {
            log("PUSH to " + u.token + " failed: " + ex);
        }
        return idx;
    }

    private void rest(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/restAPI/(.*)\\.php$", "$1");
        Object res;
        try {
            Map<String, String> p = new HashMap<>();
            // as PHP fills $_POST: from a form body only, each name and value URL-decoded
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String body = type.startsWith("application/x-www-form-urlencoded") ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : "";
            for (String kv : body.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) continue;
                String k = URLDecoder.decode(kv.substring(0, i), UTF_8), v = URLDecoder.decode(kv.substring(i + 1), UTF_8);
                p.put(k, k.equals("name") ? v : decrypt(v));
            }
            synchronized (this) { res = answer(name, p, ex.getRequestHeaders().getFirst("Host")); }
        } catch (RuntimeException e) {
            log("BAD REQUEST " + name + ": " + e);
            reply(ex, 400, JSON, "");
            return;
        }
        if (res == null) reply(ex, 404, JSON, "");
        else reply(ex, 200, JSON, gson.toJson(res));
    }

    private Object answer(String name, Map<String, String> p, String host) {
        long now = System.currentTimeMillis();
        User u;
        Entry e;
        switch (name) {
            case "getUserValidation":
                u = find(x -> x.id.equals(cut(p.get("id"))));
                if (u != null && (p.containsKey("name") && !u.name.equals(p.get("name")) || p.containsKey("phone") && !u.phone.equals(p.get("phone"))))
                    u = null;
                if (u == null) return res(0, "등록되지 않은 사용자입니다.", "data", map("isUser", "0", "message", "등록되지 않은 사용자입니다."));
                String desc = u.blocked ? "사용이 정지된 사용자입니다. 관리자에게 문의하여 주십시오." : "등록된 사용자입니다.";
                return res(u.blocked ? 0 : 1, desc, "data", map("isUser", "1", "message", desc, "IDX", u.idx, "USR", u.usr, "ID", u.id,
                        "NAME", u.name, "SITE", site(u.code), "CODE", u.code, "ISBLOCKED", u.blocked));
            case "genCertCode":
                u = find(x -> x.id.equals(cut(p.get("id"))));
                if (u == null || u.blocked) return res(0, "인증번호를 발송할 수 없는 사용자입니다.");
                u.cert = String.format("%06d", random.nextInt(1000000));
                u.certUntil = now + 3 * 60 * 1000;
                log("SMS to " + u.phone + ": [MSABER] 인증번호 " + u.cert);
                return res(1, "인증번호를 발송하였습니다.");
            case "checkCertNum":
                u = find(x -> x.id.equals(cut(p.get("id"))));
                boolean ok = u != null && u.cert != null && u.cert.equals(p.get("certnum")) && now < u.certUntil;
                return res(ok ? 1 : 0, ok ? "인증되었습니다." : "인증번호가 일치하지 않거나 만료되었습니다.");
            case "setDeviceInfo":
            case "setToken":
            case "setUUID":
                u = find(x -> x.usr == num(p.get("user")));
                if (u == null) return res(0, "사용자 정보가 없습니다.");
                if (p.containsKey("token")) u.token = p.get("token");
                if (p.containsKey("uuid")) u.uuid = p.get("uuid");
                return res(1, "저장되었습니다.");
            case "getToken":
                u = find(x -> x.id.equals(p.get("uid")));
                return u == null || u.token == null ? res(0, "등록된 토큰이 없습니다.") : res(1, "", "token", u.token);
            case "setAuth":
                int idx = num(p.get("idx"));
                if (idx == 0) {
                    u = find(x -> x.usr == num(p.get("user")));
                    if (u == null) return res(0, "사용자 정보가 없습니다.");
                    e = entry(u, num(p.get("type")));
                } else if ((e = byIdx(idx)) == null) return res(0, "인증 요청 정보가 없습니다.");
                e.answered = true;
                e.f.put("IRESULT", p.get("result"));
                e.f.put("AUTHDATE", date(now));
                for (int i = 0; i < DEVICE.length; i += 2) e.f.put(DEVICE[i], p.get(DEVICE[i + 1]));
                log("AUTH " + e.f.get("IDX") + " of " + e.user.id + " (type " + e.type + "): result " + p.get("result"));
                return res(1, "저장되었습니다.");
            case "getLogIndex":
                e = pending(p.get("uidx"));
                return e == null ? res(0, "요청된 인증이 없습니다.", "idx", 0) : res(1, "요청된 인증이 있습니다.", "idx", e.f.get("IDX"));
            case "getLogDetail":
                e = byIdx(num(p.get("idx")));
                return e == null ? res(0, "인증 정보가 없습니다.") : res(1, "", "data", e.f);
            case "getLogDetailInfo":
                e = pending(p.get("uidx"));
                return e == null ? res(0, "요청된 인증이 없습니다.") : res(1, "", "data", e.f);
            case "getLogList":
                u = find(x -> x.idx == num(p.get("idx")));
                if (u == null) return res(0, "사용자 정보가 없습니다.");
                List<Object> list = new ArrayList<>();
                for (int i = entries.size() - 1; i >= 0; i--) {
                    e = entries.get(i);
                    if (e.user == u) list.add(map("TYPE", e.type, "SITE", e.f.get("SITE"), "AUTH", e.f.get("IRESULT"),
                            "UDATE", e.answered ? e.f.get("AUTHDATE") : e.regDate, "IDX", e.f.get("IDX")));
                }
                return res(1, "", "list", list);
            case "getSiteDetail":
                u = find(x -> x.usr == num(p.get("user")));
                if (u == null) return res(0, "사용자 정보가 없습니다.");
                Entry login = null, auth = null;
                for (Entry x : entries) {
                    if (x.user != u || !x.answered) continue;
                    if (x.type == 2) auth = x;
                    else if ("1".equals(x.f.get("IRESULT"))) login = x;
                }
                return res(1, "", "data", map("SITE", site(u.code), "LOGINDATE", login == null ? "-" : login.f.get("AUTHDATE"),
                        "AUTHDATE", auth == null ? "-" : auth.f.get("AUTHDATE"),
                        "LASTAUTH", auth == null ? "-" : name(RESULTS, auth.f.get("IRESULT")),
                        "AUTHTYPE", auth == null ? "-" : name(AUTHTYPES, auth.f.get("AUTHTYPE")),
                        "LOCATIONTYPE", auth == null ? "-" : name(LOCATIONTYPES, auth.f.get("LOCATIONTYPE"))));
            case "getSiteList":
                List<Object> sites = new ArrayList<>();
                for (Site s : data.sites) sites.add(map("IDX", s.idx, "CODE", s.code, "SITE", s.name));
                return res(1, "", "list", sites);
            case "getVersion":
                return res(1, "", "data", map("ANDROIDVERSION", data.version, "ANDROIDURL", "https://" + host + data.download));
            default:
                return null;
        }
    }

    private Entry entry(User u, int type) {
        Entry e = new Entry();
        e.user = u;
        e.type = type;
        e.regDate = date(System.currentTimeMillis());
        entries.add(e);
        e.f.putAll(map("IDX", entries.size(), "SITE", site(u.code), "CODE", u.code, "IRESULT", "0"));
        return e;
    }

    private Entry byIdx(int idx) {
        return idx >= 1 && idx <= entries.size() ? entries.get(idx - 1) : null;
    }

    /** The newest unanswered request of the user with this user index (IDX). */
    private Entry pending(String userIdx) {
        User u = find(x -> x.idx == num(userIdx));
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (u != null && e.user == u && e.type == 2 && !e.answered) return e;
        }
        return null;
    }

    private User find(Predicate<User> test) {
        return Arrays.stream(data.users).filter(test).findFirst().orElse(null);
    }

    private String site(String code) {
        for (Site s : data.sites) if (s.code.equals(code)) return s.name;
        return null;
    }

    private void notice(HttpExchange ex) throws IOException {
        reply(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>공지사항</title></head><body><h3>공지사항</h3><ul>"
                + "<li>웹 사이트에 로그인하면 등록된 휴대폰으로 인증 요청이 전송됩니다. 지문 또는 PIN으로 인증하여 주십시오.</li>"
                + "<li>휴대폰을 변경한 경우 앱에서 사용자 등록을 다시 진행하여 주십시오.</li>"
                + "<li>최신 앱 버전: " + data.version + "</li></ul></body></html>");
    }

    /** /admin/raise?user=<id>&authtype=2&locationtype=1&otp=&param1..3=&location1..4=&distance=10 (query or form body). */
    private void admin(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : (ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        try {
            int idx = raiseRequest(q.get("user"), num(q.getOrDefault("authtype", "2")), num(q.getOrDefault("locationtype", "1")), q.get("otp"),
                    q.get("param1"), q.get("param2"), q.get("param3"), q.get("location1"), q.get("location2"), q.get("location3"),
                    q.get("location4"), Double.parseDouble(q.getOrDefault("distance", "10")));
            reply(ex, 200, JSON, gson.toJson(res(1, "인증 요청을 보냈습니다.", "idx", idx)));
        } catch (IllegalArgumentException e) {
            reply(ex, 400, JSON, gson.toJson(res(0, e.getMessage())));
        }
    }

    private String decrypt(String value) {
        try {
            byte[] b = java.util.Base64.getUrlDecoder().decode(value);
            PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
            c.init(false, new ParametersWithIV(new KeyParameter(key), b, 0, 16));
            byte[] out = new byte[c.getOutputSize(b.length - 16)];
            int n = c.processBytes(b, 16, b.length - 16, out, 0);
            n += c.doFinal(out, n);
            return new String(out, 0, n, UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage());
        }
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** The app appends 5 random characters to the id (NetworkParam.userValidation, Activity_login_02_regcode). */
    private static String cut(String id) {
        return id == null || id.length() < 5 ? id : id.substring(0, id.length() - 5);
    }

    private static int num(Object v) {
        return Integer.parseInt(String.valueOf(v).trim());
    }

    private static String name(String[] names, Object v) {
        int i = num(v);
        return i >= 0 && i < names.length ? names[i] : String.valueOf(v);
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> res(int result, String description, Object... more) {
        Map<String, Object> r = map("result", result, "description", description);
        r.putAll(map(more));
        return r;
    }
}
