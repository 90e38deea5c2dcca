/*
 * Stand-in for the app's REST backend, for tests and local runs: an in-memory HTTP server on
 * 127.0.0.1 (the JDK's HttpServer and Gson) that serves the /mobile-api/ calls of network/Api.kt,
 * the avatar upload and the avatar download, in the ResponseWrapper envelope. It checks logins and
 * tokens, keeps users, tracks, positions, chats, images and offer acceptance, and starts from
 * data.json beside it. The office's side (publishing an offer, dropping tokens, posting into a
 * chat) is done by calling its methods; its state is public so tests can read what it stored.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class TrackerServer {

    // Shapes as the app's model classes give them (field names are the JSON names).
    public static class Translation { public String code, title, message;
        Translation(String code, String title, String message) { this.code = code; this.title = title; this.message = message; } }
    public static class Status { public int id; public List<Translation> translations; }
    public static class PositioningMode { public int id; public String name; public int interval; }
    public static class Settings { public int minimalApplicationPower, maximumGPSDuration, minimalGPSPower, minimalTrackPower;
        public boolean useGPS; public List<PositioningMode> positioningModes; }
    /** status is the id of one of {@link #statuses} or null; avatar is an image uuid or "". */
    public static class User { public int id; public String login, password, name, phone, avatar, pushToken; public Integer status; }
    public static class Point { public String address; public double latitude, longitude; public long locationDate; }
    /** date is in ms as the app sent it; trackState is ACTIVE, FINISHED or DELETED. */
    public static class Track { public long id; public String owner, name, description, trackState; public long date;
        public List<Point> points = new ArrayList<>(); }
    public static class Chat { public int id; public String title; }
    public static class Client { public int id; public String name; }
    public static class Employee { public int id; public String phoneNumber, name, email = "", comment = "", lastName = "",
        middleName = "", firstName, dateOfBirth = "", avatar; }
    public static class Message { public int id, chatId; public boolean readed; public String message, sendDate;
        public Employee employee; public Client client; public String status = "SENT", type = "INCOMING";
        public boolean isDateMessage; }

    private static class Profile { int id; String name, phone, avatar; Status status; }
    private static class TrackInfo { long id, date; String name, description, trackState; }
    private static class ChatView { int id, newMessageCounter; String title; Message lastMessage; }
    private static class SeedMessage { int chatId; String from, message, sendDate; boolean readed; }
    private static class Data { String offer; Client office; List<Status> statuses; Settings settings; List<User> users;
        List<Chat> chats; List<SeedMessage> messages; }

    private static final String PREFIX = "/mobile-api/";
    private static final Pattern ROUTES = Pattern.compile("POST authentication/(login|login-request|logout|save-push-token)"
            + "|GET profile/get|POST profile/update|GET setting/load|POST setting/save|GET status/list"
            + "|POST track/(add|add-points/\\d+|finish|remove)|GET track/(list|detail/\\d+)"
            + "|GET chat/(list|\\d+/messages)|POST chat/\\d+/message|GET offer/get-last|POST offer/accept-last"
            + "|POST image/upload|GET image/download/[^/]+");

    private static final int WRONG_CREDENTIALS = 1, BAD_INPUT = 2, NOT_FOUND = 4, OFFER_NOT_ACCEPTED = 253;

    private final Gson in = new Gson();
    private final Gson out = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> login */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** phone (12 digits) -> one-time password issued by login-request */
    public final Map<String, String> otp = new LinkedHashMap<>();
    public final Map<Long, Track> tracks = new LinkedHashMap<>();
    /** login -> the last point sent to track/add-points/0 */
    public final Map<String, Point> lastPositions = new LinkedHashMap<>();
    public final Map<Integer, Chat> chats = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Status> statuses;
    public Settings settings;
    /** uuid -> uploaded bytes */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** login -> version of the offer that user accepted */
    public final Map<String, Integer> acceptedOffer = new LinkedHashMap<>();
    public String offerHtml;
    public int offerVersion = 1;
    public final Client office;

    private long nextTrackId = 1;
    private int nextMessageId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private TrackerServer() {
        Data data;
        try (InputStream stream = TrackerServer.class.getResourceAsStream("data.json")) {
            data = in.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (User u : data.users) users.put(u.login, u);
        for (Chat c : data.chats) chats.put(c.id, c);
        statuses = data.statuses;
        settings = data.settings;
        offerHtml = data.offer;
        office = data.office;
        for (SeedMessage s : data.messages) {
            Message m = newMessage(s.chatId, s.message, s.from == null ? null : users.get(s.from));
            m.sendDate = s.sendDate;
            m.readed = s.readed;
        }
    }

    /** Starts a server with the starting data on a free port of 127.0.0.1. */
    public static TrackerServer start() {
        return start(0);
    }

    /** Starts a server with the starting data on the given port of 127.0.0.1 (0: a free one). */
    public static TrackerServer start(int port) {
        TrackerServer t = new TrackerServer();
        try {
            t.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        t.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "tracker-server");
            thread.setDaemon(true);
            return thread;
        });
        t.server.setExecutor(t.executor);
        t.server.createContext("/", t::handle);
        t.server.start();
        return t;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- the office's side ----

    /** Publishes a new offer; every user must accept it again. */
    public synchronized void publishOffer(String html) {
        offerHtml = html;
        offerVersion++;
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized void dropTokens() {
        tokens.clear();
    }

    public synchronized boolean hasAccepted(String login) {
        Integer v = acceptedOffer.get(login);
        return v != null && v == offerVersion;
    }

    /** Posts a message from the office into a chat and returns it. */
    public synchronized Message postOfficeMessage(int chatId, String text) {
        if (!chats.containsKey(chatId)) throw new IllegalArgumentException("no chat " + chatId);
        return newMessage(chatId, text, null);
    }

    // ---- HTTP ----

    private static class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(ex, body);
                }
            } catch (JsonParseException | NumberFormatException | IllegalStateException | ClassCastException
                    | UnsupportedOperationException | NullPointerException e) {
                reply = error(BAD_INPUT, "Неверные данные запроса.");
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail(500, 500, "Внутренняя ошибка сервера.");
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        String p = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (!ROUTES.matcher(ex.getRequestMethod() + " " + p).matches()) {
            return fail(404, 404, "Метод не найден.");
        }
        String[] s = p.split("/");
        if (p.equals("authentication/login")) return login(body);
        if (p.equals("authentication/login-request")) return loginRequest(body);
        // The initial screen links the offer before sign-in, so it is served without a token.
        if (p.equals("offer/get-last")) {
            JsonObject o = new JsonObject();
            o.addProperty("html", offerHtml);
            return ok(o);
        }

        String token = ex.getRequestHeaders().getFirst("x-access-token");
        User user = token == null ? null : users.get(tokens.get(token));
        // -1 is the code with which the app asks the user to sign in again.
        if (user == null) return fail(401, -1, "Требуется авторизация.");
        if (s[0].matches("track|chat|setting|status") && !hasAccepted(user.login)) {
            return fail(428, OFFER_NOT_ACCEPTED, "Оферта не принята", "Примите условия оферты, чтобы продолжить.");
        }

        switch (s[0] + "/" + s[1]) {
            case "authentication/logout":
                tokens.remove(token);
                return ok(null);
            case "authentication/save-push-token":
                user.pushToken = json(body).getAsJsonObject().get("token").getAsString();
                return ok(null);
            case "profile/get":
                return ok(profile(user));
            case "profile/update":
                return updateProfile(user, json(body).getAsJsonObject());
            case "status/list": {
                JsonObject o = new JsonObject();
                o.add("statuses", out.toJsonTree(statuses));
                return ok(o);
            }
            case "setting/load":
                return ok(settings);
            case "setting/save": {
                Settings saved = in.fromJson(new String(body, StandardCharsets.UTF_8), Settings.class);
                if (saved == null || saved.positioningModes == null) return error(BAD_INPUT, "Неверные настройки.");
                settings = saved;
                return ok(settings);
            }
            case "offer/accept-last":
                acceptedOffer.put(user.login, offerVersion);
                return ok(null);
            case "track/add":
                return addTrack(user, json(body).getAsJsonObject());
            case "track/add-points":
                return addPoints(user, Long.parseLong(s[2]), points(json(body)));
            case "track/finish":
                return finishTrack(user, json(body).getAsJsonObject());
            case "track/list":
                return trackList(user);
            case "track/detail": {
                Track t = ownTrack(user, Long.parseLong(s[2]));
                return t == null ? error(NOT_FOUND, "Трек не найден.") : ok(t.points);
            }
            case "track/remove":
                return removeTracks(user, json(body).getAsJsonObject());
            case "chat/list":
                return chatList(user);
            case "image/upload":
                return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "image/download": {
                byte[] image = images.get(s[2]);
                if (image == null) return fail(404, NOT_FOUND, "Изображение не найдено.");
                return new Reply(200, sniff(image), image);
            }
            default: // chat/{id}/messages, chat/{id}/message
                int chatId = Integer.parseInt(s[1]);
                if (!chats.containsKey(chatId)) return error(NOT_FOUND, "Чат не найден.");
                if (s[2].equals("messages")) return chatMessages(user, chatId);
                String text = new String(body, StandardCharsets.UTF_8);
                if (text.trim().isEmpty()) return error(BAD_INPUT, "Пустое сообщение.");
                return ok(view(newMessage(chatId, text, user), user));
        }
    }

    // ---- authentication and profile ----

    private Reply login(byte[] body) {
        JsonObject o = json(body).getAsJsonObject();
        String login = string(o, "login");
        String password = string(o, "password");
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            return error(BAD_INPUT, "Введите логин и пароль.");
        }
        String digits = digits(login);
        for (User u : users.values()) {
            if (!login.equals(u.login) && !(digits.length() > 0 && digits.equals(u.phone))) continue;
            boolean oneTime = password.equals(otp.get(u.phone));
            if (!password.equals(u.password) && !oneTime) break;
            if (oneTime) otp.remove(u.phone);
            if (o.has("auto_accept") && o.get("auto_accept").getAsBoolean()) acceptedOffer.put(u.login, offerVersion);
            String token = UUID.randomUUID().toString();
            tokens.put(token, u.login);
            JsonObject t = new JsonObject();
            t.addProperty("token", token);
            return ok(t);
        }
        return fail(200, WRONG_CREDENTIALS, "Ошибка входа", "Неверный логин или пароль.");
    }

    private Reply loginRequest(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String phone = digits(text.startsWith("\"") ? in.fromJson(text, String.class) : text);
        if (phone.isEmpty()) return error(BAD_INPUT, "Введите номер телефона.");
        for (User u : users.values()) {
            if (!phone.equals(u.phone)) continue;
            otp.put(phone, String.format("%06d", random.nextInt(1000000)));
            JsonObject t = new JsonObject();
            t.addProperty("token", "");
            return ok(t);
        }
        return error(NOT_FOUND, "Пользователь с таким номером не найден.");
    }

    private Profile profile(User u) {
        Profile p = new Profile();
        p.id = u.id;
        p.name = u.name;
        p.phone = u.phone;
        p.avatar = u.avatar == null ? "" : u.avatar;
        p.status = status(u.status);
        return p;
    }

    private Status status(Integer id) {
        if (id != null) for (Status s : statuses) if (s.id == id) return s;
        return null;
    }

    /** Absent fields keep their values, except the status: the app omits it when there is none. */
    private Reply updateProfile(User u, JsonObject o) {
        String name = string(o, "name");
        String phone = string(o, "phone");
        String avatar = string(o, "avatar");
        JsonElement st = o.has("statusId") ? o.get("statusId") : o.get("status");
        Integer statusId = st == null || st.isJsonNull() || st.getAsInt() == 0 ? null : st.getAsInt();
        if (name != null && name.trim().isEmpty()) return error(BAD_INPUT, "Введите имя.");
        if (phone != null && !phone.isEmpty() && !digits(phone).matches("375\\d{9}")) {
            return error(BAD_INPUT, "Неверный номер телефона.");
        }
        if (avatar != null && !avatar.isEmpty() && !images.containsKey(avatar)) {
            return error(NOT_FOUND, "Изображение не найдено.");
        }
        if (statusId != null && status(statusId) == null) return error(NOT_FOUND, "Статус не найден.");
        if (name != null) u.name = name;
        if (phone != null && !phone.isEmpty()) u.phone = digits(phone);
        if (avatar != null) u.avatar = avatar;
        u.status = statusId;
        return ok(profile(u));
    }

    // ---- tracks ----

    private Reply addTrack(User u, JsonObject o) {
        JsonObject info = o.getAsJsonObject("info");
        if (info == null || string(info, "name") == null || !info.has("date")) return error(BAD_INPUT, "Неверные данные трека.");
        Track t = new Track();
        t.id = nextTrackId++;
        t.owner = u.login;
        t.name = string(info, "name");
        t.description = string(info, "description");
        t.date = info.get("date").getAsLong();
        t.trackState = "ACTIVE";
        if (o.has("points")) merge(t.points, points(o));
        tracks.put(t.id, t);
        JsonObject id = new JsonObject();
        id.addProperty("id", t.id);
        return ok(id);
    }

    private Reply addPoints(User u, long id, List<Point> points) {
        if (id == 0) {
            Point last = null;
            for (Point p : points) if (last == null || p.locationDate >= last.locationDate) last = p;
            if (last != null) lastPositions.put(u.login, last);
            return ok(null);
        }
        Track t = ownTrack(u, id);
        if (t == null) return error(NOT_FOUND, "Трек не найден.");
        merge(t.points, points);
        return ok(null);
    }

    /** A finish without an id (a repeat from the app's low-battery path) changes nothing. */
    private Reply finishTrack(User u, JsonObject o) {
        List<Point> points = points(o);
        if (!o.has("id") || o.get("id").isJsonNull()) return ok(null);
        Track t = ownTrack(u, o.get("id").getAsLong());
        if (t == null) return error(NOT_FOUND, "Трек не найден.");
        merge(t.points, points);
        if (t.trackState.equals("ACTIVE")) t.trackState = "FINISHED";
        return ok(null);
    }

    private Reply trackList(User u) {
        List<TrackInfo> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (!t.owner.equals(u.login)) continue;
            TrackInfo i = new TrackInfo();
            i.id = t.id;
            i.name = t.name;
            i.description = t.description;
            i.date = t.date / 1000;
            i.trackState = t.trackState;
            list.add(0, i);
        }
        JsonObject o = new JsonObject();
        o.add("tracks", out.toJsonTree(list));
        return ok(o);
    }

    private Reply removeTracks(User u, JsonObject o) {
        List<Track> found = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("tracks")) {
            Track t = ownTrack(u, e.getAsLong());
            if (t == null) return error(NOT_FOUND, "Трек не найден.");
            found.add(t);
        }
        for (Track t : found) t.trackState = "DELETED";
        return ok(null);
    }

    private Track ownTrack(User u, long id) {
        Track t = tracks.get(id);
        return t != null && t.owner.equals(u.login) ? t : null;
    }

    private List<Point> points(JsonElement body) {
        JsonArray array = body.getAsJsonObject().getAsJsonArray("points");
        List<Point> points = new ArrayList<>();
        for (JsonElement e : array) {
            Point p = in.fromJson(e, Point.class);
            if (p.address == null) p.address = "";
            points.add(p);
        }
        return points;
    }

    /** Appends the points not already there, comparing latitude, longitude and locationDate. */
    private static void merge(List<Point> into, List<Point> points) {
        Set<String> seen = new LinkedHashSet<>();
        for (Point p : into) seen.add(p.latitude + "|" + p.longitude + "|" + p.locationDate);
        for (Point p : points) {
            if (seen.add(p.latitude + "|" + p.longitude + "|" + p.locationDate)) into.add(p);
        }
    }

    // ---- chats ----

    private Reply chatList(User u) {
        List<ChatView> list = new ArrayList<>();
        for (Chat c : chats.values()) {
            ChatView v = new ChatView();
            v.id = c.id;
            v.title = c.title;
            List<Message> chatMessages = messagesOf(c.id);
            v.lastMessage = chatMessages.isEmpty() ? null : view(chatMessages.get(0), u);
            for (Message m : chatMessages) if (!m.readed && !own(m, u)) v.newMessageCounter++;
            list.add(v);
        }
        return ok(list);
    }

    /** Newest first; the messages of others become read. */
    private Reply chatMessages(User u, int chatId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messagesOf(chatId)) {
            if (!own(m, u)) m.readed = true;
            list.add(view(m, u));
        }
        return ok(list);
    }

    private List<Message> messagesOf(int chatId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.chatId == chatId) list.add(m);
        list.sort(Comparator.comparing((Message m) -> m.sendDate).thenComparingInt(m -> m.id).reversed());
        return list;
    }

    private static boolean own(Message m, User u) {
        return m.employee != null && m.employee.id == u.id;
    }

    /** A copy with type and status as the given user sees them. */
    private Message view(Message m, User u) {
        Message v = in.fromJson(in.toJson(m), Message.class);
        v.type = own(m, u) ? "OUTGOING" : "INCOMING";
        v.status = m.readed ? "READ" : "SENT";
        return v;
    }

    /** from null means the office. */
    private Message newMessage(int chatId, String text, User from) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.chatId = chatId;
        m.message = text;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000000Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.sendDate = f.format(new Date());
        if (from == null) {
            m.client = office;
        } else {
            Employee e = new Employee();
            e.id = from.id;
            e.phoneNumber = from.phone;
            e.name = from.name;
            e.firstName = from.name;
            e.avatar = from.avatar == null ? "" : from.avatar;
            m.employee = e;
            m.type = "OUTGOING";
        }
        messages.add(m);
        return m;
    }

    // ---- images ----

    private Reply upload(String contentType, byte[] body) {
        byte[] file = filePart(contentType, body);
        if (file == null || file.length == 0) return error(BAD_INPUT, "Файл не передан.");
        String uuid = UUID.randomUUID().toString();
        images.put(uuid, file);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        return ok(o);
    }

    /** The bytes of the multipart/form-data part named "file", or null. */
    static byte[] filePart(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) boundary = param.substring(9).replace("\"", "");
            }
        }
        int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (boundary == null && eol > 2 && body[0] == '-' && body[1] == '-') {
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        if (boundary == null) return null;
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern fileName = Pattern.compile("(?is).*content-disposition:[^\r\n]*;\\s*name=\"file\".*");
        // The first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 2 > body.length || body[start] == '-') return null;
            int end = indexOf(body, headersEnd, start);
            if (end < 0) return null;
            String headers = new String(body, start, end - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, end + 4);
            if (next < 0) return null;
            if (fileName.matcher(headers).matches()) return Arrays.copyOfRange(body, end + 4, next);
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "image/jpeg";
    }

    // ---- envelope and helpers ----

    private Reply ok(Object data) {
        return envelope(200, 0, "", new JsonArray(), data);
    }

    /** A request's own error: HTTP 200 with the code and a Russian text the app shows. */
    private Reply error(int code, String message) {
        return fail(200, code, "Ошибка", message);
    }

    private Reply fail(int http, int code, String message) {
        return fail(http, code, "Ошибка", message);
    }

    private Reply fail(int http, int code, String title, String message) {
        JsonArray translations = new JsonArray();
        translations.add(out.toJsonTree(new Translation("default", title, message)));
        translations.add(out.toJsonTree(new Translation("ru", title, message)));
        return envelope(http, code, message, translations, null);
    }

    private Reply envelope(int http, int code, String message, JsonArray translations, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        o.add("translations", translations);
        o.add("data", data == null ? JsonNull.INSTANCE : out.toJsonTree(data));
        return new Reply(http, "application/json; charset=utf-8", out.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement json(byte[] body) {
        JsonElement e = in.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
        if (e == null || e.isJsonNull()) throw new JsonParseException("empty body");
        return e;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = stream.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }
}
