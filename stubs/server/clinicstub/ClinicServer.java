// Stand-in for the clinic's servers (an outside system that can't be had here): a small HTTP
// server on loopback that serves the endpoints the app calls, over the data in clinic-data.json
// beside it. Requests arrive as /HOST/PATH (the device's network routes https://HOST/PATH here);
// each access_token is checked the way the app's TokenUtil makes it, and what the app sends
// (password changes, uploads, devices, reminders, read marks) is kept in memory.
package clinicstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ClinicServer {
    public static final String DATA_FILE = "stubs/server/clinic-data.json";

    private final HttpServer server;
    public final JsonObject data;
    /** Uploaded pregnancy-tool histories, by "tool/patientNo". */
    public final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();
    /** Registered devices, by patientNo. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Waiting-room reminders, by device token: {rmid, remind_number}. */
    public final Map<String, String[]> reminders = new ConcurrentHashMap<>();

    public ClinicServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public JsonObject member(String twid) {
        for (JsonElement m : data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("twid").getAsString().equals(twid)) return m.getAsJsonObject();
        }
        return null;
    }

    private JsonObject memberByPatientNo(String patientNo) {
        for (JsonElement m : data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("mfm_serial").getAsString().equals(patientNo)) return m.getAsJsonObject();
        }
        return null;
    }

    /** The member's messages that are not read yet. */
    public int unreadCount(String patientNo) {
        int count = 0;
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("patientNo").getAsString().equals(patientNo) && !m.get("read").getAsBoolean()) count++;
        }
        return count;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String hostAndPath = path.substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            if (hostAndPath.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", pdf(hostAndPath));
                return;
            }
            if (hostAndPath.endsWith(".png")) {
                send(ex, 200, "image/png", png(hostAndPath));
                return;
            }
            String endpoint = hostAndPath.substring(hostAndPath.indexOf('/') + 1);
            String host = hostAndPath.substring(0, hostAndPath.indexOf('/'));

            if (endpoint.startsWith("PregnancyUtility/")) {
                json(ex, upload(endpoint.substring("PregnancyUtility/".length()), body));
                return;
            }
            if (host.equals("api.healthcenter.example") && endpoint.equals("app/devices")) {
                json(ex, device(body));
                return;
            }
            if (endpoint.equals("WaitReminder/getWaitInfo.php")) {
                json(ex, data.get("queue"));
                return;
            }
            if (!validToken(q)) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "token_error");
                error.addProperty("msg", "存取權杖錯誤");
                send(ex, 403, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (endpoint) {
                case "MemberShip/appRequest.php": json(ex, membership(q)); return;
                case "MedicalInfo/babyInfo.php": json(ex, list(data.getAsJsonObject("babies"), q.get("patientNo"))); return;
                case "ReportInfo/appMonReport.php": json(ex, list(data.getAsJsonObject("monReports"), q.get("twid"))); return;
                case "ReportInfo/appHealthReport.php": json(ex, list(data.getAsJsonObject("healthReports"), q.get("patientNo"))); return;
                case "WaitReminder/setReminder.php": json(ex, setReminder(q)); return;
                case "MessageCenter/readNotify.php": json(ex, readNotify(q)); return;
                case "MessageCenter/getUnreadCount.php": {
                    JsonObject r = new JsonObject();
                    r.addProperty("count", unreadCount(q.get("patientNo")));
                    json(ex, r);
                    return;
                }
                case "AdPopUp/apiAdList.php": json(ex, data.get("ads")); return;
                case "sign/url.php": json(ex, signUrl(host, q)); return;
                case "ImageReport/appFolderList.php": json(ex, imageFolders(host, q)); return;
                default: send(ex, 404, "text/plain", ("no such endpoint: " + hostAndPath).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the app's token: MD5 of the salted, name-sorted parameters and today's date

    private static boolean validToken(Map<String, String> q) {
        TreeMap<String, String> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(q);
        String token = sorted.remove("access_token");
        StringBuilder s = new StringBuilder("TOKEN_SALT_PREFIX");
        if (sorted.isEmpty()) s.append("&");
        for (Map.Entry<String, String> e : sorted.entrySet()) s.append("&").append(e.getKey()).append("=").append(e.getValue());
        s.append("&TOKEN_SALT_SUFFIX&").append(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        return md5(s.toString()).equals(token);
    }

    /** Whether a url's access_token is the one the app's TokenUtil makes for its other parameters. */
    public static boolean hasValidToken(String url) throws IOException {
        return validToken(query(java.net.URI.create(url).getRawQuery()));
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page url of the clinic's, signed for the patient the way the app signs its own. */
    private static String signedPage(String page, String patientNo) {
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return page + "?patientNo=" + patientNo + "&access_token=" + md5("TOKEN_SALT_PREFIX&patientNo=" + patientNo + "&TOKEN_SALT_SUFFIX&" + date);
    }

    // ---- endpoints

    private JsonObject membership(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        JsonObject m = member(q.get("twid"));
        boolean known = m != null && m.get("birthday").getAsString().equals(q.get("birthday"));
        switch (String.valueOf(q.get("action"))) {
            case "login":
                if (!known || !m.get("password").getAsString().equals(q.get("password"))) {
                    return code(reply, "login_failed", "身分證字號、生日或密碼錯誤");
                }
                reply = m.deepCopy();
                reply.remove("password");
                return code(reply, "success", m.get("name").getAsString() + "您好，登入成功");
            case "update_account":
                if (!known || !m.get("mfm_serial").getAsString().equals(q.get("mfm_serial"))) {
                    return code(reply, "update_failed", "查無此帳號");
                }
                synchronized (this) {
                    m.addProperty("password", q.get("password"));
                    m.addProperty("email", q.get("email"));
                    m.addProperty("tmp", 0);
                }
                reply = m.deepCopy();
                reply.remove("password");
                return code(reply, "success", "資料更新成功");
            case "apply":
                if (!known || !m.get("phone").getAsString().equals(q.get("phone"))) {
                    return code(reply, "apply_failed", "資料與病歷不符，請洽櫃台");
                }
                return code(reply, "success", "密碼已寄出");
            default:
                return code(reply, "unknown_action", "未知的操作");
        }
    }

    private static JsonObject code(JsonObject reply, String code, String msg) {
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonArray list(JsonObject byKey, String key) {
        return key != null && byKey.has(key) ? byKey.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject setReminder(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        String token = q.get("device_token");
        if (token == null || token.isEmpty()) return code(reply, "fail", "0");
        int number = Integer.parseInt(q.get("remind_number"));
        if (number == 0) {
            reminders.remove(token);
        } else {
            reminders.put(token, new String[]{q.get("rmid"), q.get("remind_number")});
        }
        reply.addProperty("code", "success");
        reply.addProperty("msg", number);
        return reply;
    }

    private synchronized JsonObject readNotify(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("patientNo").getAsString().equals(q.get("patientNo")) && m.get("messageId").getAsString().equals(q.get("messageId"))) {
                m.addProperty("read", true);
                return code(reply, "success", "");
            }
        }
        return code(reply, "fail", "查無此訊息");
    }

    private JsonObject signUrl(String host, Map<String, String> q) {
        JsonObject reply = new JsonObject();
        JsonObject m = memberByPatientNo(q.get("patientNo"));
        String type = m == null ? "" : m.get("type").getAsString();
        if (m == null || !m.get("twid").getAsString().equals(q.get("twid")) || !(type.equals("staff") || type.equals("cashier"))) {
            reply.addProperty("success", false);
            reply.addProperty("msg", "您沒有電子表單簽核的權限");
            return reply;
        }
        JsonObject response = new JsonObject();
        response.addProperty("url", signedPage("https://" + host + "/sign/webSign.php", q.get("patientNo")));
        reply.addProperty("success", true);
        reply.add("response", response);
        reply.addProperty("msg", "");
        return reply;
    }

    private JsonObject imageFolders(String host, Map<String, String> q) {
        JsonObject aps = new JsonObject();
        aps.addProperty("url", signedPage("https://" + host + "/ImageReport/webFolder.php", q.get("patientNo")) + "&type=" + q.get("type"));
        JsonObject byType = data.getAsJsonObject("images").getAsJsonObject(q.get("patientNo"));
        aps.add("record", byType != null && byType.has(q.get("type")) ? byType.getAsJsonArray(q.get("type")) : new JsonArray());
        JsonObject reply = code(new JsonObject(), "success", "");
        reply.add("aps", aps);
        return reply;
    }

    private JsonObject upload(String tool, String body) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            String patientNo = sent.get("patientNo").getAsString();
            if (memberByPatientNo(patientNo) == null || !sent.get("history").isJsonArray()) throw new IllegalArgumentException(body);
            uploads.put(tool + "/" + patientNo, sent);
            reply.addProperty("response", true);
        } catch (Exception e) {
            reply.addProperty("response", false);
        }
        return reply;
    }

    private JsonObject device(String body) {
        JsonObject reply = new JsonObject();
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        JsonObject m = memberByPatientNo(sent.has("patientNo") ? sent.get("patientNo").getAsString() : "");
        if (m == null || !sent.has("twid") || !m.get("twid").getAsString().equals(sent.get("twid").getAsString())) {
            reply.addProperty("success", false);
            reply.addProperty("action", 404);
            reply.addProperty("msg", "查無此帳號");
        } else if (!sent.has("credential") || !m.get("password").getAsString().equals(sent.get("credential").getAsString())) {
            reply.addProperty("success", false);
            reply.addProperty("action", 495);
            reply.addProperty("msg", "您的密碼已在其他裝置變更，請重新登入");
        } else if (!sent.has("appVersion") || !sent.get("appVersion").getAsString().matches("[0-9]+")
                || Integer.parseInt(sent.get("appVersion").getAsString()) < data.get("minAppVersion").getAsInt()) {
            reply.addProperty("success", false);
            reply.addProperty("action", 505);
            reply.addProperty("msg", "請更新至最新版本");
        } else {
            devices.put(m.get("mfm_serial").getAsString(), sent);
            reply.addProperty("success", true);
            reply.addProperty("action", 200);
            reply.addProperty("msg", "");
        }
        return reply;
    }

    // ---- files the data names

    private static byte[] pdf(String name) {
        String text = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n% " + name + "\n%%EOF\n";
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- plumbing

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new TreeMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static void json(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
