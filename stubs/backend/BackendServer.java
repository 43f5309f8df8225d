/*
 * Stand-in for the app's backend (no server comes with the project): a small HTTP server on
 * 127.0.0.1 answering every request the models send, from its own state loaded from
 * backend/seed.json. It issues tokens, SMS codes, hidden passwords and uuids, checks the
 * signature of the signed parameters, cuts pages from stored lists, stores uploaded images and
 * serves them (and the solid-colour seed images it draws) back under /privatedoctor/img/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final String SUCCESS = "100000000000";
    private static final String IMG = "/privatedoctor/img/";
    /** 登录前的请求：只要 token，不要 uuid */
    private static final Set<String> BEFORE_LOGIN = new HashSet<String>(Arrays.asList(
            "getVCode", "loginByVCode", "applyUuid", "loginByHiddenPassword"));

    private static BackendServer instance;
    private static final String OWNER = "backend.server.owner";
    /** the drawn seed images by file name ("RRGGBB-WxH.png"), kept across resets */
    private static final Map<String, byte[]> DRAWN = new HashMap<String, byte[]>();

    private final HttpServer server;
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            server.stop(0);
        }
    };
    private final int port;
    private final Random random = new Random();

    // ---- state (reset() reloads it) ----
    private String clientKey, privateKey;
    private Set<String> codeInAnswer;
    private List<JsonObject> patients, doctors, helpTypes, labels, messages, images, smallCases;
    private Map<String, byte[]> uploads;
    private Set<String> tokens;
    private Map<String, String> smsCodes, hiddenPasswords, uuidOwner, currentUuid;
    private List<Map<String, String>> helpCalls;
    private int nextImageId;

    /**
     * Each Robolectric sandbox loads this class anew, but the port has one owner: the last caller
     * takes it over, stopping the server of the sandbox before it (tests run one class at a time).
     */
    public static synchronized BackendServer ensureStarted() {
        Object owner = System.getProperties().get(OWNER);
        if (instance != null && owner != instance.stopper) {
            instance = null;
        }
        if (instance == null) {
            if (owner instanceof Runnable) {
                ((Runnable) owner).run();
            }
            try {
                instance = new BackendServer(Integer.getInteger("backend.port", 8089));
            } catch (IOException e) {
                throw new IllegalStateException("backend cannot listen", e);
            }
            System.getProperties().put(OWNER, instance.stopper);
        }
        return instance;
    }

    public static BackendServer get() {
        return ensureStarted();
    }

    public static void main(String[] args) {
        BackendServer s = ensureStarted();
        System.out.println("Backend listening on http://127.0.0.1:" + s.port + "/privatedoctor/");
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        reset();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    exchange(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    // ================= test accessors =================

    /** Reloads the seed: every token, code, session, upload and recorded call is dropped. */
    public synchronized void reset() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        resolve(seed, new Date());
        clientKey = seed.get("clientKey").getAsString();
        privateKey = seed.get("privateKey").getAsString();
        codeInAnswer = new HashSet<String>();
        for (JsonElement e : seed.getAsJsonArray("codeInAnswer")) {
            codeInAnswer.add(e.getAsString());
        }
        patients = list(seed, "patients");
        doctors = list(seed, "doctors");
        helpTypes = list(seed, "helpTypes");
        labels = list(seed, "labels");
        messages = list(seed, "messages");
        images = list(seed, "images");
        smallCases = list(seed, "smallCases");
        nextImageId = 1;
        for (JsonObject m : messages) {
            m.addProperty("PUSHTIMELONG", parse(str(m, "PUSHTIME")).getTime());
        }
        for (JsonObject i : images) {
            nextImageId = Math.max(nextImageId, i.get("ID").getAsInt() + 1);
        }
        for (JsonObject c : smallCases) {
            c.addProperty("PATIENTNAME", str(byField(patients, "ID", str(c, "PATIENTID")), "PATIENTNAME"));
        }
        uploads = new HashMap<String, byte[]>();
        tokens = new HashSet<String>();
        smsCodes = new HashMap<String, String>();
        hiddenPasswords = new HashMap<String, String>();
        uuidOwner = new HashMap<String, String>();
        currentUuid = new HashMap<String, String>();
        helpCalls = new ArrayList<Map<String, String>>();
    }

    /** The SMS code sent to the phone and not used yet, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Every sendHelp received, in order: keys patientId, dicLabelId. */
    public synchronized List<Map<String, String>> helpCalls() {
        return new ArrayList<Map<String, String>>(helpCalls);
    }

    /** The same phone signs in on another device: its current uuid is replaced (old one answers ...204). */
    public synchronized String loginElsewhere(String phone) {
        return issueUuid(phone);
    }

    public int port() {
        return port;
    }

    // ================= HTTP =================

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] out;
        if (path.startsWith(IMG)) {
            synchronized (this) {
                out = uploads.containsKey(name) ? uploads.get(name) : DRAWN.get(name);
            }
        } else {
            Map<String, String> p = new HashMap<String, String>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            synchronized (this) {
                JsonObject answer = answer(name, p);
                out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    private JsonObject answer(String name, Map<String, String> p) {
        if (!signOk(p)) {
            return fail("40", "privateKey不匹配");
        }
        if (name.equals("getToken")) {
            if (!clientKey.equals(p.get("clientKey"))) {
                return fail("20", "系统标识key无效");
            }
            String token = newSecret();
            tokens.add(token);
            return ok(obj("TOKEN", token));
        }
        if (!tokens.contains(p.get("token"))) {
            return fail("100000000202", "授权过期，请重新登录");
        }
        if (BEFORE_LOGIN.contains(name)) {
            return login(name, p);
        }
        String uuid = p.get("uuid");
        String phone = uuid == null ? null : uuidOwner.get(uuid);
        if (phone == null) {
            return fail("408", "登录信息失效，请重新登录");
        }
        if (!uuid.equals(currentUuid.get(phone))) {
            return fail("100000000204", "该账户已经在其他地方登录");
        }
        JsonObject me = byField(patients, "PATIENTPHONE", phone);
        String myId = str(me, "ID");
        if (p.containsKey("patientId") && !myId.equals(p.get("patientId"))) {
            return fail("30", "用户信息与token信息不匹配");
        }
        int page = number(p.get("requestPage"), 1);
        int size = number(p.get("requestNumber"), 10);
        if (name.equals("log_out")) {
            currentUuid.remove(phone);
            uuidOwner.remove(uuid);
            return ok(null);
        } else if (name.equals("getPatientInfo")) {
            return ok(me);
        } else if (name.equals("updatePatientHead")) {
            me.addProperty("HEADURL", storeUpload(p.get("headUrl")));
            return ok(new JsonPrimitive(true));
        } else if (name.equals("getDoctorInfo")) {
            JsonObject doctor = byField(doctors, "ID", str(me, "DOCTORID"));
            return doctor == null ? fail("501001747408", "还未为您添加医生，请稍后") : ok(doctor);
        } else if (name.equals("getHelpTypes")) {
            return ok(array(helpTypes));
        } else if (name.equals("sendHelp")) {
            Map<String, String> call = new HashMap<String, String>();
            call.put("patientId", myId);
            call.put("dicLabelId", p.get("dicLabelId"));
            helpCalls.add(call);
            return ok(null);
        } else if (name.equals("getMessages")) {
            List<JsonObject> mine = newestFirst(of(messages, myId, null, null), "PUSHTIMELONG");
            List<JsonObject> cut = cut(mine, page, size);
            for (JsonObject m : cut) {
                m.addProperty("READ", true);
            }
            return page(cut, page);
        } else if (name.equals("findUnreadNumber")) {
            int n = 0;
            for (JsonObject m : of(messages, myId, null, null)) {
                n += m.get("READ").getAsBoolean() ? 0 : 1;
            }
            return ok(obj("UNREADNUMBER", "" + n));
        } else if (name.equals("findImageDicLabel")) {
            JsonArray out = new JsonArray();
            for (JsonObject label : labels) {
                List<JsonObject> imgs = newestFirst(of(images, myId, "DICLABELID", str(label, "DICLABELID")), "UPLOADETIME");
                if (!imgs.isEmpty()) {
                    JsonObject l = label.deepCopy();
                    l.addProperty("ICON_URL", str(imgs.get(0), "SMALLURL"));
                    l.addProperty("IMAGECOUNT", imgs.size());
                    out.add(l);
                }
            }
            return ok(out);
        } else if (name.equals("getOneSplitImageList")) {
            return page(cut(newestFirst(of(images, myId, "DICLABELID", "" + p.get("dicLabelId")), "UPLOADETIME"), page, size), page);
        } else if (name.equals("getUnSplitImageList")) {
            return page(cut(newestFirst(of(images, myId, "DICLABELID", "0"), "UPLOADETIME"), page, size), page);
        } else if (name.equals("getMedRecordList")) {
            return page(cut(newestFirst(of(images, myId, null, null), "UPLOADETIME"), page, size), page);
        } else if (name.equals("deleteImageByIds")) {
            List<String> ids = Arrays.asList(("" + p.get("ImageIds")).split(","));
            for (Iterator<JsonObject> it = images.iterator(); it.hasNext(); ) {
                JsonObject img = it.next();
                if (myId.equals(str(img, "PATIENTID")) && ids.contains(str(img, "ID"))) {
                    it.remove();
                }
            }
            return ok(null);
        } else if (name.equals("saveSickRecord")) {
            String url = storeUpload(p.get("imageUrl"));
            JsonObject img = new JsonObject();
            img.addProperty("ID", nextImageId++);
            img.addProperty("PATIENTID", myId);
            img.addProperty("DICLABELID", 0);
            img.addProperty("UPLOADETIME", format(new Date()));
            img.addProperty("SMALLURL", url);
            img.addProperty("BIGURL", url);
            images.add(img);
            return ok(new JsonPrimitive(url));
        } else if (name.equals("getUnReadSmallCaseNum")) {
            int n = 0;
            for (JsonObject c : of(smallCases, myId, "ISSEND", "1")) {
                n += c.get("ISREAD").getAsInt() == 1 ? 0 : 1;
            }
            JsonObject d = new JsonObject();
            d.addProperty("UNREADCOUNT", n);
            return ok(d);
        } else if (name.equals("getSmallCaseByPatientId")) {
            return page(cut(newestFirst(of(smallCases, myId, "ISSEND", p.get("isSend")), "UPDATETIME"), page, size), page);
        } else if (name.equals("getSmallCaseInfoByIdForMobile")) {
            JsonObject c = byField(smallCases, "ID", p.get("smallCaseId"));
            if (c == null || !myId.equals(str(c, "PATIENTID")) || c.get("ISSEND").getAsInt() != 1) {
                return fail("105", "参数异常执行失败");
            }
            c.addProperty("ISREAD", 1);
            return ok(c);
        }
        return null;
    }

    private JsonObject login(String name, Map<String, String> p) {
        String phone = name.equals("getVCode") ? p.get("phoneNumber") : p.get("userName");
        JsonObject patient = byField(patients, "PATIENTPHONE", phone);
        if (patient == null) {
            return fail("503", "用户不存在");
        }
        if (name.equals("getVCode")) {
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(phone, code);
            // 短信正文：LoginActivity 的短信监听从第 8 个字符起取 4 位验证码
            System.out.println("SMS to " + phone + ": 验证码是(登录)" + code + "，5分钟内有效");
            return ok(codeInAnswer.contains(phone) ? obj("messageCode", code) : new JsonObject());
        }
        if (name.equals("loginByVCode")) {
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(p.get("ccode"))) {
                return fail("501", "验证码错误");
            }
            smsCodes.remove(phone);
            String password = newSecret();
            hiddenPasswords.put(phone, password);
            JsonObject d = obj("ID", str(patient, "ID"));
            d.addProperty("PASSWORD", password);
            return ok(d);
        }
        String password = name.equals("applyUuid") ? p.get("password") : p.get("hidePassword");
        if (password == null || !password.equals(hiddenPasswords.get(phone))) {
            return fail("101", "登录失败");
        }
        if (name.equals("loginByHiddenPassword")) {
            return envelope("102", "登陆成功", obj("ID", str(patient, "ID")), 1);
        }
        return ok(obj("UUID", issueUuid(phone)));
    }

    private String issueUuid(String phone) {
        String uuid = newSecret();
        uuidOwner.put(uuid, phone);
        currentUuid.put(phone, uuid);
        return uuid;
    }

    /** sign = md5("n1=v1&n2=v2..." over the names listed in signed, in that order, + private key) */
    private boolean signOk(Map<String, String> p) {
        String signed = p.get("signed");
        String sign = p.get("sign");
        if (signed == null || sign == null) {
            return false;
        }
        StringBuilder plain = new StringBuilder();
        for (String n : signed.isEmpty() ? new String[0] : signed.split(",")) {
            plain.append(plain.length() > 0 ? "&" : "").append(n).append('=').append(p.get(n));
        }
        return sign.equals(md5(plain + privateKey));
    }

    // ================= helpers =================

    private JsonObject ok(JsonElement data) {
        return envelope(SUCCESS, "成功", data, 1);
    }

    private JsonObject fail(String code, String msg) {
        return envelope(code, msg, null, 1);
    }

    private JsonObject page(List<JsonObject> rows, int page) {
        return envelope(SUCCESS, "成功", array(rows), page);
    }

    private JsonObject envelope(String code, String msg, JsonElement data, int currentPage) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        o.addProperty("time", format(new Date()));
        o.addProperty("currentPage", currentPage);
        return o;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static JsonObject byField(List<JsonObject> rows, String key, String value) {
        for (JsonObject r : rows) {
            if (value != null && value.equals(str(r, key))) {
                return r;
            }
        }
        return null;
    }

    /** rows of the patient, optionally only those whose key has the value */
    private static List<JsonObject> of(List<JsonObject> rows, String patientId, String key, String value) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject r : rows) {
            if (patientId.equals(str(r, "PATIENTID")) && (key == null || value.equals(str(r, key)))) {
                l.add(r);
            }
        }
        return l;
    }

    /** sorted by the key (a "yyyy-MM-dd HH:mm:ss" time or a millisecond count, compared as text), newest first, then higher ID first */
    private static List<JsonObject> newestFirst(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = str(b, key).compareTo(str(a, key));
                return c != 0 ? c : Long.compare(Long.parseLong(str(b, "ID")), Long.parseLong(str(a, "ID")));
            }
        });
        return rows;
    }

    /** page 1-based, size rows per page; a page past the end is empty */
    private static List<JsonObject> cut(List<JsonObject> rows, int page, int size) {
        int from = (page - 1) * size;
        return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Seed values "ago:<minutes>" become times before now, "img:RRGGBB:WxH" URLs of a drawn image. */
    private void resolve(JsonElement e, Date now) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                resolve(c, now);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                String s = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : null;
                if (s != null && s.startsWith("ago:")) {
                    en.setValue(new JsonPrimitive(format(new Date(now.getTime() - Long.parseLong(s.substring(4)) * 60000L))));
                } else if (s != null && s.startsWith("img:")) {
                    String[] spec = s.split(":");
                    String file = spec[1] + "-" + spec[2] + ".png";
                    if (!DRAWN.containsKey(file)) {
                        String[] wh = spec[2].split("x");
                        DRAWN.put(file, solidPng(Integer.parseInt(spec[1], 16), Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
                    }
                    en.setValue(new JsonPrimitive(url(file)));
                } else {
                    resolve(v, now);
                }
            }
        }
    }

    private static byte[] solidPng(int rgb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An uploaded image (Base64 of its bytes) is stored and its URL returned. */
    private String storeUpload(String base64) {
        String file = "upload-" + (uploads.size() + 1);
        uploads.put(file, Base64.getMimeDecoder().decode(base64));
        return url(file);
    }

    private String url(String file) {
        return "http://127.0.0.1:" + port + IMG + file;
    }

    private String newSecret() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static Date parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value pairs of a query string or form body */
    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
