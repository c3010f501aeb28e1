// Stand-in for the game's server (http and https://localhost/myojiSamuraiDiagnosticWeb/...) and for the
// maker's fixed hosts that the app fetches (www.app-maker.example, company-site.example, app-server.example,
// www2.*.example), which reach it through -Djdk.net.hosts.file=stubs/server/hosts. It listens on
// stub.bind (default 127.0.0.1) ports 80 and 443 (TLS with the self-signed keystore.p12, trusted by the runs
// through truststore.p12), keeps its state in memory and serves the maker's pages from pages/<url path>.
// Only the JDK is used. Tests call start() and the static methods below; main() runs it by hand.
package net.obdefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServerStandIn implements HttpHandler {

    static final String API = "/myojiSamuraiDiagnosticWeb/";
    static final char[] PASSWORD = "changeit".toCharArray();
    // The folder of this program: stub.dir, else the folder of the hosts file given to the run.
    static final File DIR = new File(System.getProperty("stub.dir", System.getProperty("jdk.net.hosts.file") != null
            ? new File(System.getProperty("jdk.net.hosts.file")).getAbsoluteFile().getParent() : "stubs/server"));
    // Ranking kinds 1..8 as RankingListActivity numbers them.
    static final String[] KINDS = {"population", "points", "officialRank", "quiz", "countries", "offense", "defense", "itemCounts"};
    static final String[] VILLAGE = {"officialRank", "country", "nickname", "countries", "offense", "defense", "points", "population", "quiz"};
    static final String[] RESTORE = {"uuid", "nickname", "sex", "spouseName", "country", "officeRank", "evalDialogTime",
            "bootTime", "lastBootTime", "visitTime", "godTime", "startTime"};

    static GameServerStandIn running;
    static HttpServer[] servers;
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();    // uuid -> registration and last status upload
    static final List<Map<String, Object>> comments = new ArrayList<>();
    static final List<Map<String, Object>> presents = new ArrayList<>();
    static final List<Map<String, Object>> charges = new ArrayList<>();
    static final List<Map<String, String>> purchases = new ArrayList<>();
    static final List<String> pushRegIds = new ArrayList<>();
    static final Map<String, Map<String, String>> backups = new HashMap<>();         // uuid -> kept backup fields
    static final Map<String, byte[]> zips = new HashMap<>();                         // userId -> kept archive.zip
    static final List<String> cleartext = new ArrayList<>();                         // paths asked for over plain HTTP (port 80)
    static final Map<String, String> unpaid = new HashMap<>();                       // uuid -> inePoints of a backup not yet restored
    static String versionUpMessage, versionUpImageUrl, registReply;
    static int nextUserId = 101, nextId = 1;                                          // user id 1 is the board's admin

    /** Starts the stand-in once per JVM and returns the running one. */
    public static synchronized GameServerStandIn start() {
        if (running == null) {
            String bind = System.getProperty("stub.bind", "127.0.0.1");
            try {
                GameServerStandIn s = new GameServerStandIn();
                HttpServer http = HttpServer.create(new InetSocketAddress(bind, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, 443), 0);
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
                    ks.load(in, PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASSWORD);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers = new HttpServer[] {http, https};
                for (HttpServer server : servers) {
                    server.createContext("/", s);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stand-in");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in cannot listen on " + bind + ":80 and :443", e);
            }
        }
        return running;
    }

    /** Stops listening, as a server that does not answer; the next start() listens again and the state stays. */
    public static synchronized void stop() {
        if (running == null) return;
        for (HttpServer server : servers) server.stop(0);
        running = null;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stand-in listening on " + System.getProperty("stub.bind", "127.0.0.1") + ":80 and :443, files in " + DIR);
    }

    /** Forgets all state (the next user id starts again at 101). */
    public static synchronized void reset() {
        users.clear(); comments.clear(); presents.clear(); charges.clear(); purchases.clear();
        pushRegIds.clear(); backups.clear(); zips.clear(); unpaid.clear(); cleartext.clear();
        versionUpMessage = versionUpImageUrl = registReply = null;
        nextUserId = 101;
        nextId = 1;
    }

    /** Registers a user as userRegist.htm does; returns the new user id, or 0 if the uuid is empty or taken. */
    public static synchronized int registerUser(String uuid, String nickname, String country, String sex, String spouseName) {
        if (uuid == null || uuid.isEmpty() || users.containsKey(uuid)) return 0;
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userId", Integer.toString(nextUserId++));
        u.put("uuid", uuid);
        u.put("nickname", nickname);
        u.put("country", country);
        u.put("sex", sex);
        u.put("spouseName", spouseName);
        users.put(uuid, u);
        return Integer.parseInt(u.get("userId"));
    }

    /** Makes userRegist.htm answer this ("fail", "mailaddress-error") without registering; null (the default) registers. */
    public static synchronized void setRegistReply(String reply) {
        registReply = reply;
    }

    /** The user with this uuid (registration fields, userId and the params of the last gameStatusUpdate), or null. */
    public static synchronized Map<String, String> user(String uuid) {
        return users.containsKey(uuid) ? new LinkedHashMap<>(users.get(uuid)) : null;
    }

    /** Posts a comment as threadCommentCreate.htm does; returns the comment id, or 0 for an unknown uuid or empty text. */
    public static synchronized int postComment(String uuid, String text) {
        Map<String, String> u = users.get(uuid);
        if (u == null || text == null || text.isEmpty()) return 0;
        comments.add(0, obj("createdDate", System.currentTimeMillis(), "nickname", u.get("nickname"),
                "createdUserId", Integer.parseInt(u.get("userId")), "threadComments", text, "commentId", nextId, "model", "Android"));
        return nextId++;
    }

    public static synchronized List<Map<String, Object>> comments() {
        return new ArrayList<>(comments);
    }

    /** Sets up a present that presentJSON.htm lists for this uuid until applyPresent.htm applies it. */
    public static synchronized int addPresent(String uuid, String message, int points) {
        presents.add(obj("presentId", nextId, "message", message, "points", points, "uuid", uuid));
        return nextId++;
    }

    /** Sets up a charge (itemNumber 14210..14219) that chargeJSON.htm lists until applyCharge.htm applies it. */
    public static synchronized int addCharge(String uuid, String itemNumber) {
        charges.add(obj("itemNumber", itemNumber, "paymentId", nextId, "uuid", uuid));
        return nextId++;
    }

    public static synchronized List<Map<String, Object>> presents(String uuid) {
        return mine(presents, uuid);
    }

    public static synchronized List<Map<String, Object>> charges(String uuid) {
        return mine(charges, uuid);
    }

    /** The forms posted to purchaseGooglePlay.htm, oldest first. */
    public static synchronized List<Map<String, String>> purchases() {
        return new ArrayList<>(purchases);
    }

    /** The regIds posted to userPushRegist.htm, oldest first. */
    public static synchronized List<String> pushRegIds() {
        return new ArrayList<>(pushRegIds);
    }

    /** What versionUpMessageJSON.htm answers; a null message makes it answer "fail" (the default). */
    public static synchronized void setVersionUpMessage(String message, String imageUrl) {
        versionUpMessage = message;
        versionUpImageUrl = imageUrl;
    }

    /** The text fields of the last backup.htm of this uuid, or null. */
    public static synchronized Map<String, String> backup(String uuid) {
        return backups.containsKey(uuid) ? new LinkedHashMap<>(backups.get(uuid)) : null;
    }

    /** The paths asked for over plain HTTP since the last reset, oldest first. */
    public static synchronized List<String> cleartext() {
        return new ArrayList<>(cleartext);
    }

    /** The archive.zip bytes of the last backup.htm of this uuid, or null. */
    public static synchronized byte[] backupZip(String uuid) {
        return users.containsKey(uuid) ? zips.get(users.get(uuid).get("userId")) : null;
    }

    /** The restore password: the first 8 characters of the uuid and the user id, which is also the zip's password. */
    public static synchronized String restoreKey(String uuid) {
        return uuid.substring(0, Math.min(8, uuid.length())) + users.get(uuid).get("userId");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            if (!(ex instanceof HttpsExchange)) synchronized (GameServerStandIn.class) { cleartext.add(path); }
            Map<String, String> p = params(uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(new String(body, UTF_8)));
            Object reply = path.startsWith(API) ? api(path.substring(API.length()), p, type, body)
                    : path.equals("/mapp/userPushRegist.htm") ? push(p) : null;
            if (reply == null && new File(DIR, "pages" + path).isFile()) reply = new File(DIR, "pages" + path);
            send(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "fail");
        }
    }

    static synchronized String push(Map<String, String> p) {
        pushRegIds.add(p.get("regId"));
        return "success";
    }

    static synchronized Object api(String name, Map<String, String> p, String type, byte[] body) {
        Map<String, String> u = users.get(p.getOrDefault("uuid", ""));
        switch (name) {
            case "userRegist.htm":
                return registReply != null ? registReply : registerUser(p.get("uuid"), p.get("nickname"), p.get("country"), p.get("sex"), p.get("spouseName")) != 0 ? "success" : "fail";
            case "userMyPageJSON.htm":
                return u == null ? "fail" : json(obj("UUID", u.get("uuid"), "NICKNAME", u.get("nickname"), "SEX", u.get("sex"),
                        "USERID", Integer.parseInt(u.get("userId"))));
            case "userMyPage.htm":
            case "gameStatusUpdate.htm":
                if (u == null) return "fail";
                u.putAll(p);
                return "success";
            case "rankingListJSON.htm": {
                List<Map<String, String>> all = ranked(p.get("kind"));
                int from = Math.min(all.size(), Math.max(0, (num(p.get("page")) - 1) * 100));
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, String> r : all.subList(from, Math.min(all.size(), from + 100))) {
                    Map<String, Object> row = obj("userId", Integer.parseInt(r.get("userId")), "country", r.get("country"), "nickname", r.get("nickname"));
                    for (String k : KINDS) row.put(k, r.getOrDefault(k, "0"));
                    page.add(row);
                }
                return array(page);
            }
            case "ownRankingJSON.htm":
                return json(obj("rank", ranked(p.get("kind")).indexOf(u) + 1));
            case "threadJSON.htm":
                return json(obj("threadTitle", "雑談掲示板", "threadComments", "ルールを守って書き込んでください。",
                        "userId", u == null ? "" : Integer.valueOf(u.get("userId"))));
            case "threadCommentJSON.htm": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> c : comments)
                    if (c.get("threadComments").toString().contains(p.getOrDefault("searchWord", ""))) found.add(c);
                int from = Math.min(found.size(), Math.max(0, (num(p.get("page")) - 1) * 10));
                return array(found.subList(from, Math.min(found.size(), from + 10)));
            }
            case "threadCommentCreate.htm":
                return postComment(p.get("uuid"), p.get("threadComments")) != 0 ? "success" : "fail";
            case "threadCommentDelete.htm":
                return u != null && comments.removeIf(c -> c.get("commentId").toString().equals(p.get("threadCommentId"))
                        && c.get("createdUserId").toString().equals(u.get("userId"))) ? "success" : "fail";
            case "villageInfoJSON.htm":
            case "userCountryDetailAndroid.htm": {
                Map<String, String> v = null;
                for (Map<String, String> x : users.values()) if (x.get("userId").equals(p.get("userId"))) v = x;
                Map<String, Object> info = new LinkedHashMap<>();
                if (v != null) for (String k : VILLAGE) info.put(k, v.getOrDefault(k, "0"));
                if (name.startsWith("village")) return v == null ? "fail" : json(info);
                StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>country</title></head><body>");
                for (Map.Entry<String, Object> e : info.entrySet()) b.append("<p>").append(e.getKey()).append(": ").append(html(e.getValue())).append("</p>");
                return b.append(v == null ? "<p>no data</p>" : "").append("</body></html>").toString();
            }
            case "kamonOmamori.htm":
            case "sengokuOmamori.htm":
                return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>omamori</title></head><body><p>" + html(p.getOrDefault("myojiKanji", ""))
                        + " " + name.replace(".htm", "") + "</p></body></html>";
            case "userCountryList.htm":
                return new File(DIR, "pages" + API + "rank.png");
            case "presentJSON.htm":
                return array(strip(mine(presents, p.get("uuid"))));
            case "applyPresent.htm":
                return presents.removeIf(x -> x.get("uuid").equals(p.get("uuid")) && x.get("presentId").toString().equals(p.get("presentId"))) ? "success" : "fail";
            case "chargeJSON.htm":
                return array(strip(mine(charges, p.get("uuid"))));
            case "applyCharge.htm":
                return charges.removeIf(x -> x.get("uuid").equals(p.get("uuid")) && x.get("paymentId").toString().equals(p.get("paymentId"))) ? "success" : "fail";
            case "purchaseGooglePlay.htm":
                purchases.add(p);
                return json(obj("result", "success"));
            case "versionUpMessageJSON.htm":
                return versionUpMessage == null ? "fail" : json(obj("message", versionUpMessage, "imageUrl", versionUpImageUrl == null ? "" : versionUpImageUrl));
            case "backup.htm": {
                Map<String, String> fields = new LinkedHashMap<>();
                byte[] zip = multipart(type, body, fields);
                Map<String, String> owner = users.get(fields.getOrDefault("uuid", ""));
                if (owner == null || zip == null) return "fail";
                backups.put(owner.get("uuid"), fields);
                zips.put(owner.get("userId"), zip);
                unpaid.put(owner.get("uuid"), fields.getOrDefault("inePoints", "0"));
                return restoreKey(owner.get("uuid"));
            }
            case "restoreJSON.htm":
                for (Map<String, String> f : backups.values()) {
                    if (!restoreKey(f.get("uuid")).equals(p.get("key"))) continue;
                    Map<String, Object> r = obj("userId", users.get(f.get("uuid")).get("userId"));
                    for (String k : RESTORE) r.put(k, f.getOrDefault(k, ""));
                    // The backup's koban come back once, as a present that the main screen applies.
                    long koban = lng(unpaid.remove(f.get("uuid")));
                    if (koban > 0) addPresent(f.get("uuid"), "データ引き継ぎ", (int) Math.min(koban, Integer.MAX_VALUE));
                    return json(r);
                }
                return "fail";
            default:
                if (name.startsWith("userDb/") && name.endsWith(".zip")) return zips.get(name.substring(7, name.length() - 4));
                return null;
        }
    }

    static List<Map<String, String>> ranked(String kind) {
        int k = num(kind);
        String key = KINDS[k >= 1 && k <= 8 ? k - 1 : 0];
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> u : users.values()) if (u.containsKey("population")) list.add(u);
        list.sort(Comparator.comparingLong((Map<String, String> u) -> -lng(u.get(key))));
        return list;
    }

    static List<Map<String, Object>> mine(List<Map<String, Object>> list, String uuid) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> x : list) if (x.get("uuid").equals(uuid)) r.add(new LinkedHashMap<>(x));
        return r;
    }

    static List<Map<String, Object>> strip(List<Map<String, Object>> list) {
        for (Map<String, Object> x : list) x.remove("uuid");
        return list;
    }

    // Puts the text parts of a multipart/form-data body into fields and returns the file part's bytes.
    static byte[] multipart(String type, byte[] body, Map<String, String> fields) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, ISO_8859_1);
        byte[] file = null;
        for (int i = s.indexOf(boundary); i >= 0; ) {
            int head = i + boundary.length() + 2, data = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + boundary, data);
            if (data < 0 || end < 0) break;
            String h = s.substring(head, data);
            byte[] v = Arrays.copyOfRange(body, data + 4, end);
            if (h.contains("filename=")) file = v;
            else fields.put(h.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), new String(v, UTF_8));
            i = end + 2;
        }
        return file;
    }

    static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query != null) for (String kv : query.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    static int num(String s) {
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, lng(s)));
    }

    static long lng(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Map<String, ?> m) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (Map.Entry<String, ?> e : m.entrySet())
            j.add(quote(e.getKey()) + ":" + (e.getValue() instanceof Number ? e.getValue().toString() : quote(String.valueOf(e.getValue()))));
        return j.toString();
    }

    static String array(List<? extends Map<String, ?>> list) {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Map<String, ?> m : list) j.add(json(m));
        return j.toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // A String is sent as text (HTML when it starts with "<"), a File as its bytes, a byte[] as a zip, null as 404.
    static void send(HttpExchange ex, Object reply) throws IOException {
        String type = "text/plain; charset=UTF-8";
        byte[] b;
        int code = 200;
        if (reply instanceof File) {
            b = Files.readAllBytes(((File) reply).toPath());
            String n = ((File) reply).getName();
            if (n.endsWith(".png")) type = "image/png";
            else if (!n.endsWith(".txt")) type = "text/html; charset=UTF-8";
        } else if (reply instanceof byte[]) {
            b = (byte[]) reply;
            type = "application/zip";
        } else if (reply == null) {
            code = 404;
            b = "not found".getBytes(UTF_8);
        } else {
            b = reply.toString().getBytes(UTF_8);
            if (reply.toString().startsWith("<")) type = "text/html; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length != 0) ex.getResponseBody().write(b);
        ex.close();
    }
}
