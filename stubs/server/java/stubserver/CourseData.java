/*
 * Stand-in for the course server's data and logic, written from the app's callers (the replies are what the app's
 * parsers read). It loads data.json once and keeps every change (electives, comments, notes, chat, photos, notices,
 * sign-ups, group membership, passwords, avatars, study records) in memory, so later replies show them.
 * Files: <dataDir>/course/<course_no>/... for /tm/course/..., <dataDir>/app/... for /tm/app/..., and
 * <dataDir>/files/... (plus uploads kept in memory) for any other /tm/... path.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CourseData {

    /** The DES key the app's DesUtils shares with the server (login password, study sync). */
    public static final String DES_KEY = "ccr8key!";

    public static class Upload {
        public final String filename, contentType;
        public final byte[] bytes;

        public Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static class Reply {
        public final int code;
        public final String type;
        public final byte[] body;
        boolean file;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json;charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            return new Reply(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final File dir;
    private final JsonObject root;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastIds = new ConcurrentHashMap<>();

    public CourseData(String dataDir) throws IOException {
        dir = new File(dataDir);
        String text = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
        root = new JsonParser().parse(text).getAsJsonObject();
        resolveDates(root);
    }

    // ---------------------------------------------------------------- small helpers

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private static String daysFromToday(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** Turns the relative markers of the data file into dates (see data.json "_about"). */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveDates(x);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("age_days") && !o.has("create_time")) {
                o.addProperty("create_time", daysFromToday(-o.get("age_days").getAsInt(), "yyyy-MM-dd") + " 09:00:00");
            }
            if (o.has("complete_year_offset")) o.addProperty("complete_year", String.valueOf(year() + o.get("complete_year_offset").getAsInt()));
            if (o.has("year_offset")) o.addProperty("year", String.valueOf(year() + o.get("year_offset").getAsInt()));
            if (o.has("day_offset")) o.addProperty("course_date", daysFromToday(o.get("day_offset").getAsInt(), "yyyy年MM月dd日"));
            for (Map.Entry<String, JsonElement> en : o.entrySet()) resolveDates(en.getValue());
        }
    }

    private JsonArray arr(String key) {
        if (!root.has(key)) root.add(key, new JsonArray());
        return root.getAsJsonArray(key);
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> where(String key, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(arr(key))) if (p.test(o)) out.add(o);
        return out;
    }

    private JsonObject byId(String key, int id) {
        for (JsonObject o : list(arr(key))) if (gi(o, "id") == id) return o;
        return null;
    }

    private JsonObject byField(String key, String field, String value) {
        for (JsonObject o : list(arr(key))) if (gs(o, field).equals(value)) return o;
        return null;
    }

    static int gi(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double gd(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    static String gs(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int pi(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean hasInt(JsonObject o, String k, int v) {
        if (o == null || !o.has(k)) return false;
        for (JsonElement e : o.getAsJsonArray(k)) if (e.getAsInt() == v) return true;
        return false;
    }

    private static void removeInt(JsonArray a, int v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsInt() == v) a.remove(i);
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static JsonObject listReply(String key, List<JsonObject> items) {
        JsonObject o = status(1, null);
        JsonArray a = new JsonArray();
        for (JsonObject x : items) a.add(x);
        o.add(key, a);
        return o;
    }

    /** A new id for a record of that list: above every id it ever held (deleted ones too). */
    private int newId(String key) {
        int max = lastIds.getOrDefault(key, 0);
        for (JsonObject o : list(arr(key))) max = Math.max(max, gi(o, "id"));
        lastIds.put(key, max + 1);
        return max + 1;
    }

    private JsonObject user(Map<String, String> p) {
        return byId("users", pi(p, "user_id"));
    }

    // ---------------------------------------------------------------- DES (DesUtils on the app side)

    static String desDecrypt(String base64) throws Exception {
        byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII))));
        return new String(c.doFinal(bytes), StandardCharsets.UTF_8);
    }

    static String desEncrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII))));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A password as the app sends it (DES + Base64); null when it does not decrypt. */
    private static String password(String sent) {
        try {
            return sent == null || sent.trim().isEmpty() ? null : desDecrypt(sent);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON objects as the app reads them

    private JsonObject course(JsonObject c) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            if (!e.getKey().equals("teacher_id") && !e.getKey().equals("age_days")) o.add(e.getKey(), e.getValue());
        }
        JsonObject t = byId("teachers", gi(c, "teacher_id"));
        if (t != null) {
            o.addProperty("lecturer", gs(t, "teacher_name"));
            o.addProperty("lecturer_avatar", gs(t, "avatar"));
            o.addProperty("lecturer_introduction", gs(t, "introduction"));
        }
        List<JsonObject> comments = where("comments", x -> gi(x, "course_id") == gi(c, "id"));
        double sum = 0;
        for (JsonObject x : comments) sum += gd(x, "score");
        o.addProperty("comment_count", comments.size());
        o.addProperty("comment_score", comments.isEmpty() ? 0 : Math.round(sum / comments.size() * 10) / 10.0);
        if (!o.has("sn")) o.addProperty("sn", 0);
        return o;
    }

    private List<JsonObject> courses(Predicate<JsonObject> p) {
        List<JsonObject> found = where("courses", c -> gi(c, "deleted") == 0 && p.test(c));
        found.sort(Comparator.comparing((JsonObject c) -> gs(c, "create_time")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : found) out.add(course(c));
        return out;
    }

    private static boolean inCategory(JsonObject c, int id) {
        for (String s : gs(c, "category").split(",")) if (s.trim().equals(String.valueOf(id))) return true;
        return false;
    }

    private JsonObject teacher(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "teacher_name", "teacher_type", "duty_title_short", "avatar"}) o.add(k, t.get(k));
        List<JsonObject> cs = where("courses", c -> gi(c, "deleted") == 0 && gi(c, "teacher_id") == gi(t, "id"));
        int period = 0;
        for (JsonObject c : cs) period += gi(c, "period");
        o.addProperty("total_course", cs.size());
        o.addProperty("total_period", period);
        return o;
    }

    private JsonObject subject(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "create_time", "type", "logo1", "logo2"}) o.add(k, s.get(k));
        List<JsonObject> cs = where("courses", c -> gi(c, "deleted") == 0 && inCategory(c, gi(s, "id")));
        int period = 0;
        for (JsonObject c : cs) period += gi(c, "period");
        o.addProperty("total_period", period);
        o.addProperty("course_count", cs.size());
        return o;
    }

    private List<JsonObject> subjectsOf(int categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : where("subjects", s -> gi(s, "category_id") == categoryId)) out.add(subject(s));
        return out;
    }

    private JsonObject electiveOf(int userId, int courseId) {
        for (JsonObject uc : list(arr("user_courses"))) {
            if (gi(uc, "user_id") == userId && gi(uc, "course_id") == courseId) return uc;
        }
        return null;
    }

    /** A course with the user's elective fields (user_course.do, clazz!course.do); "id" is left out, course_id carries it. */
    private JsonObject electiveCourse(JsonObject c, JsonObject uc) {
        JsonObject o = course(c);
        o.remove("id");
        o.addProperty("course_id", gi(c, "id"));
        o.addProperty("user_course_id", uc == null ? "" : String.valueOf(gi(uc, "id")));
        o.addProperty("status", uc == null ? 0 : gi(uc, "status"));
        o.addProperty("complete_year", gs(uc, "complete_year"));
        o.addProperty("elective_time", gs(uc, "elective_time"));
        o.addProperty("progress", uc == null ? 0 : gd(uc, "progress"));
        o.addProperty("assign_id", uc == null || !uc.has("assign_id") ? -1 : gi(uc, "assign_id"));
        return o;
    }

    private JsonObject userPublic(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", gi(u, "id"));
        for (String k : new String[]{"realname", "introduction", "avatar", "sex", "folk", "email", "mobile"}) o.addProperty(k, gs(u, k));
        return o;
    }

    private int signVerify(JsonObject cls, int userId) {
        if (hasInt(cls, "members", userId)) return 3;
        for (JsonObject s : list(arr("sign_ups"))) {
            if (gi(s, "class_id") == gi(cls, "id") && gi(s, "user_id") == userId) return gi(s, "sign_verify");
        }
        return 0;
    }

    private JsonObject clazz(JsonObject cls, int userId) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "uuid", "class_name", "training_type", "start", "end", "introduction", "class_exam", "sign_open", "sign_limit", "class_type"}) {
            o.add(k, cls.get(k));
        }
        o.addProperty("sign_verify", signVerify(cls, userId));
        return o;
    }

    private JsonObject photo(JsonObject ph, int userId) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "create_time", "url", "user_id"}) o.add(k, ph.get(k));
        o.addProperty("realname", gs(byId("users", gi(ph, "user_id")), "realname"));
        o.addProperty("zan_count", ph.getAsJsonArray("likes").size());
        o.addProperty("zan", hasInt(ph, "likes", userId) ? 1 : 0);
        return o;
    }

    private JsonObject chat(JsonObject ch) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "user_id", "content", "create_time"}) o.add(k, ch.get(k));
        JsonObject u = byId("users", gi(ch, "user_id"));
        o.addProperty("realname", gs(u, "realname"));
        o.addProperty("avatar", gs(u, "avatar"));
        return o;
    }

    private JsonArray deletedIds(String key, String relation) {
        JsonArray a = new JsonArray();
        for (JsonObject d : list(arr(key))) if (gs(d, "relation_id").equals(relation)) a.add(gi(d, "id"));
        return a;
    }

    private boolean isDeleted(String key, String relation, int id) {
        for (JsonObject d : list(arr(key))) if (gs(d, "relation_id").equals(relation) && gi(d, "id") == id) return true;
        return false;
    }

    private String saveUpload(String folder, String prefix, Upload up) {
        String ext = up.filename.contains(".") ? up.filename.substring(up.filename.lastIndexOf('.')) : ".jpg";
        String name = prefix + "_" + System.currentTimeMillis() + "_" + (uploads.size() + 1) + ext;
        uploads.put(folder + "/" + name, up.bytes);
        return "/" + folder + "/" + name;
    }

    // ---------------------------------------------------------------- files under /tm/

    public Reply file(String rest) throws IOException {
        if (rest.contains("..")) return Reply.notFound();
        byte[] up = uploads.get(rest);
        File f = rest.startsWith("course/") || rest.startsWith("app/") ? new File(dir, rest) : new File(new File(dir, "files"), rest);
        if (up == null && !f.isFile()) return Reply.notFound();
        String n = rest.toLowerCase();
        String type = n.endsWith(".json") ? "application/json;charset=UTF-8" : n.endsWith(".xml") ? "text/xml;charset=UTF-8"
                : n.endsWith(".html") ? "text/html;charset=UTF-8" : n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".zip") ? "application/zip"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        Reply r = new Reply(200, type, up != null ? up : Files.readAllBytes(f.toPath()));
        r.file = true;
        return r;
    }

    // ---------------------------------------------------------------- state changes usable by a test set-up

    /** Changes the newest app version the server announces (version_check.do). */
    public synchronized void setLatestVersion(String version, String message) {
        JsonObject app = root.getAsJsonObject("app");
        app.addProperty("latest_version", version);
        app.addProperty("message", message);
    }

    // ---------------------------------------------------------------- /tm/device/<name>

    public synchronized Reply handle(String name, Map<String, String> p, Map<String, Upload> files) throws Exception {
        JsonObject u = user(p);
        int uid = pi(p, "user_id");
        switch (name) {
            case "system_time.do": {
                JsonObject o = new JsonObject();
                o.addProperty("system_time", String.valueOf(System.currentTimeMillis()));
                return Reply.json(o);
            }
            case "datetime.do":
                return Reply.text(now());
            case "login.do":
                return login(p);
            case "user_status.do":
                return Reply.text(u == null ? "-1" : gi(u, "status") == 1 ? "1" : "0");
            case "change_password.do":
                return changePassword(p);
            case "version_check.do":
                return Reply.text(versionCheck(p.getOrDefault("version", "")));
            case "study_sync.do":
                return studySync(p);
            case "user_course.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject uc : where("user_courses", x -> gi(x, "user_id") == uid)) {
                    JsonObject c = byId("courses", gi(uc, "course_id"));
                    if (c != null && gi(c, "deleted") == 0) items.add(electiveCourse(c, uc));
                }
                return u == null ? Reply.json(status(0, "用户不存在")) : Reply.json(listReply("user_course", items));
            }
            case "channel!newCourse.do": {
                String type = p.getOrDefault("type", "1"), date = p.getOrDefault("date", "30");
                if (type.equals("2")) return Reply.json(listReply("course", courses(c -> gs(c, "create_time").startsWith(date))));
                int days = Math.max(0, pi(p, "date"));
                String since = daysFromToday(-days, "yyyy-MM-dd");
                return Reply.json(listReply("course", courses(c -> gs(c, "create_time").compareTo(since) >= 0)));
            }
            case "channel!course.do": {
                JsonObject ch = byId("channels", pi(p, "channel_id"));
                if (ch == null) return Reply.json(listReply("course", new ArrayList<>()));
                List<JsonObject> items = new ArrayList<>();
                JsonArray ids = ch.getAsJsonArray("courses");
                for (int i = 0; i < ids.size(); i++) {
                    JsonObject c = byId("courses", ids.get(i).getAsInt());
                    if (c == null || gi(c, "deleted") != 0) continue;
                    JsonObject o = course(c);
                    o.addProperty("sn", i + 1);
                    items.add(o);
                }
                return Reply.json(listReply("course", items));
            }
            case "channel!hot.do": {
                List<JsonObject> items = courses(c -> true);
                items.sort(Comparator.comparingInt((JsonObject c) -> gi(c, "elective_count")).reversed());
                return Reply.json(listReply("course", items));
            }
            case "channel.do": {
                String type = p.getOrDefault("channel_type", "");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject ch : where("channels", c -> type.isEmpty() || gs(c, "channel_type").equals(type))) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "channel_name", "channel_type", "create_time"}) o.add(k, ch.get(k));
                    items.add(o);
                }
                return Reply.json(listReply("channel", items));
            }
            case "course!list.do": {
                int id = p.containsKey("subject_id") ? pi(p, "subject_id") : pi(p, "category_id");
                return Reply.json(listReply("course", courses(c -> inCategory(c, id))));
            }
            case "course!type.do": {
                int type = pi(p, "type");
                return Reply.json(listReply("course", courses(c -> gi(c, "course_type") == type)));
            }
            case "course!year.do": {
                String y = p.getOrDefault("year", "").trim();
                return Reply.json(listReply("course", courses(c -> !y.isEmpty() && gs(c, "create_time").startsWith(y))));
            }
            case "search.do": {
                String k = p.getOrDefault("keyword", "").trim().toLowerCase();
                return Reply.json(listReply("course", courses(c -> !k.isEmpty() && (gs(c, "course_name").toLowerCase().contains(k)
                        || gs(c, "course_introduction").toLowerCase().contains(k)
                        || gs(byId("teachers", gi(c, "teacher_id")), "teacher_name").toLowerCase().contains(k)))));
            }
            case "teacher!course.do": {
                int t = pi(p, "teacher_id");
                return Reply.json(listReply("course", courses(c -> gi(c, "teacher_id") == t)));
            }
            case "teacher.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject t : list(arr("teachers"))) items.add(teacher(t));
                return Reply.json(listReply("teacher", items));
            }
            case "course.do": {
                int id = pi(p, "course_id");
                List<JsonObject> items = courses(c -> gi(c, "id") == id);
                JsonObject o = listReply("course", items);
                if (items.isEmpty()) o.addProperty("status", 0);
                return Reply.json(o);
            }
            case "course!elective.do":
                return elect(p, true);
            case "course!unelective.do":
                return elect(p, false);
            case "course!syncData.do": {
                int cid = pi(p, "course_id");
                JsonArray data = new JsonArray();
                for (JsonObject r : where("study_records", x -> gi(x, "user_id") == uid && gi(x, "course_id") == cid)) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"sco_id", "last_learn_time", "lesson_location", "learn_times", "session_time"}) o.add(k, r.get(k));
                    data.add(o);
                }
                JsonObject sync = new JsonObject();
                sync.add("scorm_data", data);
                JsonObject o = status(u == null ? 0 : 1, null);
                o.addProperty("syncData", sync.toString());
                return Reply.json(o);
            }
            case "comment!list.do":
                return commentList(p, uid);
            case "comment!send.do": {
                JsonObject c = byId("courses", pi(p, "course_id"));
                String text = p.getOrDefault("comment", "").trim();
                int score = Math.max(0, Math.min(5, pi(p, "score")));
                if (u == null || c == null || (text.isEmpty() && score == 0)) return Reply.text("0");
                JsonObject o = new JsonObject();
                o.addProperty("id", newId("comments"));
                o.addProperty("course_id", gi(c, "id"));
                o.addProperty("user_id", uid);
                o.addProperty("comment", text);
                o.addProperty("score", score);
                o.addProperty("create_time", now());
                arr("comments").add(o);
                return Reply.text("1");
            }
            case "course_note.do": {
                int cid = pi(p, "course_id");
                for (JsonObject n : list(arr("notes"))) if (gi(n, "user_id") == uid && gi(n, "course_id") == cid) return Reply.text(gs(n, "note"));
                return Reply.text("");
            }
            case "course_note!save.do": {
                JsonObject c = byId("courses", pi(p, "course_id"));
                if (u == null || c == null) return Reply.text("0");
                JsonObject note = null;
                for (JsonObject n : list(arr("notes"))) if (gi(n, "user_id") == uid && gi(n, "course_id") == gi(c, "id")) note = n;
                if (note == null) {
                    note = new JsonObject();
                    note.addProperty("user_id", uid);
                    note.addProperty("course_id", gi(c, "id"));
                    arr("notes").add(note);
                }
                note.addProperty("note", p.getOrDefault("note", ""));
                return Reply.text("1");
            }
            case "category.do": {
                JsonArray groups = new JsonArray();
                JsonArray names = root.getAsJsonArray("category_groups");
                for (int g = 0; g < names.size(); g++) {
                    final int gg = g;
                    JsonObject o = new JsonObject();
                    o.addProperty("group_name", names.get(g).getAsString());
                    JsonArray cats = new JsonArray();
                    for (JsonObject c : where("categories", x -> gi(x, "group") == gg)) {
                        JsonObject co = new JsonObject();
                        co.add("id", c.get("id"));
                        co.add("name", c.get("name"));
                        cats.add(co);
                    }
                    o.add("category", cats);
                    groups.add(o);
                }
                JsonObject o = status(1, null);
                o.add("category_group", groups);
                return Reply.json(o);
            }
            case "category!categoryChild.do":
                return Reply.json(listReply("subject", subjectsOf(pi(p, "category_id"))));
            case "subject.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject s : list(arr("subjects"))) items.add(subject(s));
                return Reply.json(listReply("subject", items));
            }
            case "recommend!subject.do": {
                JsonObject cat = byId("categories", pi(p, "category_id"));
                if (cat == null) return Reply.json(status(0, "分类不存在"));
                JsonObject o = status(1, null);
                o.add("category", recommendCategory(cat));
                return Reply.json(o);
            }
            case "recommend.do":
                return Reply.json(recommend());
            case "user_class.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject c : where("classes", c -> hasInt(c, "members", uid))) items.add(clazz(c, uid));
                return Reply.json(listReply("user_class", items));
            }
            case "teacher_class.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject c : where("classes", c -> hasInt(c, "teachers", uid))) items.add(clazz(c, uid));
                return Reply.json(listReply("user_class", items));
            }
            case "clazz.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject c : where("classes", c -> gi(c, "sign_open") != 0 || hasInt(c, "members", uid))) items.add(clazz(c, uid));
                return Reply.json(listReply("class", items));
            }
            case "clazz!sign.do":
                return Reply.text(signUp(u, byId("classes", pi(p, "class_id"))));
            case "clazz!course.do": {
                JsonObject cls = byId("classes", pi(p, "class_id"));
                List<JsonObject> items = new ArrayList<>();
                if (cls != null) {
                    for (JsonElement e : cls.getAsJsonArray("courses")) {
                        JsonObject c = byId("courses", e.getAsInt());
                        if (c == null || gi(c, "deleted") != 0) continue;
                        JsonObject o = electiveCourse(c, electiveOf(uid, gi(c, "id")));
                        o.addProperty("class_id", gi(cls, "id"));
                        items.add(o);
                    }
                }
                JsonObject o = listReply("user_course", items);
                if (cls == null) o.addProperty("status", 0);
                return Reply.json(o);
            }
            case "clazz!user.do":
                return Reply.json(members(byId("classes", pi(p, "class_id"))));
            case "group!user.do":
                return Reply.json(members(byId("groups", pi(p, "group_id"))));
            case "clazz!schedule.do": {
                int cid = pi(p, "class_id");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject s : where("schedules", x -> gi(x, "class_id") == cid)) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"course_date", "sort", "detail"}) o.add(k, s.get(k));
                    items.add(o);
                }
                JsonObject o = listReply("course", items);
                if (byId("classes", cid) == null) o.addProperty("status", 0);
                return Reply.json(o);
            }
            case "group!list.do": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject g : list(arr("groups"))) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "uuid", "group_name", "introduction"}) o.add(k, g.get(k));
                    o.addProperty("status", hasInt(g, "members", uid) ? 1 : 0);
                    o.addProperty("user_count", g.getAsJsonArray("members").size());
                    items.add(o);
                }
                return Reply.json(listReply("group", items));
            }
            case "group!join.do":
            case "group!quit.do": {
                JsonObject g = byId("groups", pi(p, "group_id"));
                if (u == null || g == null) return Reply.text("0");
                boolean member = hasInt(g, "members", uid);
                if (name.equals("group!join.do") == member) return Reply.text("0");
                if (member) removeInt(g.getAsJsonArray("members"), uid);
                else g.getAsJsonArray("members").add(uid);
                return Reply.text("1");
            }
            case "chat.do":
                return chatList(p.getOrDefault("relation_id", ""), pi(p, "id"), p.getOrDefault("type", "2"), pi(p, "count"));
            case "chat!submit.do": {
                String rel = p.getOrDefault("relation_id", "");
                String content = p.getOrDefault("content", "").trim();
                if (u != null && !content.isEmpty() && !rel.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", newId("chats"));
                    o.addProperty("relation_id", rel);
                    o.addProperty("user_id", uid);
                    o.addProperty("content", content);
                    o.addProperty("create_time", now());
                    arr("chats").add(o);
                }
                return chatList(rel, Math.max(0, pi(p, "id")), "2", -1);
            }
            case "photo.do":
                return photoList(p, uid);
            case "photo!zancount.do": {
                String rel = p.getOrDefault("relation_id", "");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject ph : where("photos", x -> gs(x, "relation_id").equals(rel) && !isDeleted("deleted_photos", rel, gi(x, "id")))) {
                    JsonObject o = new JsonObject();
                    o.add("id", ph.get("id"));
                    o.addProperty("zan_count", ph.getAsJsonArray("likes").size());
                    items.add(o);
                }
                return Reply.json(listReply("photo", items));
            }
            case "photo!upload.do": {
                String rel = p.getOrDefault("relation_id", "");
                if (u == null || rel.isEmpty()) return Reply.text("0");
                int n = 0;
                for (Map.Entry<String, Upload> e : files.entrySet()) {
                    if (!e.getKey().startsWith("image")) continue;
                    String url = saveUpload("upload/photo", "u" + uid, e.getValue());
                    uploads.put("upload/photo/s_" + url.substring("/upload/photo/".length()), e.getValue().bytes); // the thumbnail
                    JsonObject o = new JsonObject();
                    o.addProperty("id", newId("photos"));
                    o.addProperty("relation_id", rel);
                    o.addProperty("user_id", uid);
                    o.addProperty("title", p.getOrDefault("title", ""));
                    o.addProperty("url", url);
                    o.addProperty("create_time", now());
                    o.add("likes", new JsonArray());
                    arr("photos").add(o);
                    n++;
                }
                return Reply.text(n > 0 ? "1" : "0");
            }
            case "photo!zan.do": {
                JsonObject ph = byId("photos", pi(p, "photo_id"));
                if (u == null || ph == null || hasInt(ph, "likes", uid)) return Reply.text("0");
                ph.getAsJsonArray("likes").add(uid);
                return Reply.text(String.valueOf(ph.getAsJsonArray("likes").size()));
            }
            case "photo!delete.do": {
                JsonObject ph = byId("photos", pi(p, "photo_id"));
                if (u == null || ph == null || gi(ph, "user_id") != uid) return Reply.text("0");
                arr("photos").remove(ph);
                JsonObject d = new JsonObject();
                d.addProperty("relation_id", gs(ph, "relation_id"));
                d.addProperty("id", gi(ph, "id"));
                arr("deleted_photos").add(d);
                return Reply.text("1");
            }
            case "notice.do": {
                // the app sends its user id under the name class_id: the system notices and those of his classes and groups
                int reader = pi(p, "class_id");
                String sys = gs(root, "system_uuid");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject n : list(arr("notices"))) {
                    String rel = gs(n, "uuid");
                    JsonObject cls = byField("classes", "uuid", rel);
                    if (rel.equals(sys) || hasInt(cls, "members", reader) || hasInt(cls, "teachers", reader)
                            || hasInt(byField("groups", "uuid", rel), "members", reader)) {
                        JsonObject o = new JsonObject();
                        for (String k : new String[]{"id", "uuid", "content", "create_time"}) o.add(k, n.get(k));
                        items.add(o);
                    }
                }
                items.sort(Comparator.comparingInt((JsonObject x) -> gi(x, "id")).reversed());
                return Reply.json(listReply("notice", items));
            }
            case "notice!send.do": {
                JsonObject cls = byId("classes", pi(p, "class_id"));
                String content = p.getOrDefault("content", "").trim();
                if (u == null || cls == null || content.isEmpty() || !(hasInt(cls, "teachers", uid) || hasInt(cls, "members", uid))) return Reply.text("0");
                JsonObject o = new JsonObject();
                o.addProperty("id", newId("notices"));
                o.addProperty("uuid", gs(cls, "uuid"));
                o.addProperty("content", content);
                o.addProperty("create_time", now());
                arr("notices").add(o);
                return Reply.text("1");
            }
            case "notice!register.do":
            case "exception!push.do":
                return Reply.text("1");
            case "resource.do": {
                String rel = p.getOrDefault("relation_id", "");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject r : where("resources", x -> gs(x, "relation_id").equals(rel))) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "title", "url", "create_time", "browse_count", "doc_type"}) o.add(k, r.get(k));
                    File f = new File(new File(dir, "files"), gs(r, "url"));
                    o.addProperty("size", String.format(Locale.US, "%.1fKB", f.length() / 1024.0));
                    items.add(o);
                }
                return Reply.json(listReply("resource", items));
            }
            case "user_record.do":
                return userRecord(u, p.getOrDefault("year", String.valueOf(year())));
            case "upload_avatar.do": {
                Upload img = files.get("image");
                if (u == null || img == null || img.bytes.length == 0) return Reply.json(status(0, "上传失败"));
                String url = saveUpload("upload/avatar", "u" + uid, img);
                u.addProperty("avatar", url);
                JsonObject o = status(1, "上传成功");
                o.addProperty("avatar", url);
                return Reply.json(o);
            }
            case "zwy_login.do": {
                if (u == null || gi(u, "status") != 1) {
                    JsonObject o = status(0, "用户不存在或已停用");
                    o.addProperty("url", "");
                    return Reply.json(o);
                }
                JsonObject o = status(1, "");
                o.addProperty("url", "http://www.elearning.example/tm/zwy/index.html?user_id=" + uid);
                return Reply.json(o);
            }
            case "course_exam!start.do":
            case "exam_user!classExam.do":
            case "exam_user!getExamList.do":
            case "evaluation.do":
                return Reply.html("考试中心", "<p>" + escape(p.toString()) + "</p>");
            default:
                return Reply.notFound();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Reply login(Map<String, String> p) {
        JsonObject u = byField("users", "username", p.getOrDefault("username", "").trim());
        String pw = password(p.get("password"));
        if (u == null || pw == null || !pw.equals(gs(u, "password"))) return Reply.json(status(0, "用户名或密码错误"));
        JsonObject o = status(1, null);
        o.addProperty("system_uuid", gs(root, "system_uuid"));
        o.addProperty("is_class_teacher", gi(u, "is_class_teacher"));
        JsonObject user = new JsonObject();
        for (String k : new String[]{"id", "uuid", "status", "realname", "avatar", "need_update_password", "message"}) user.add(k, u.get(k));
        o.add("user", user);
        return Reply.json(o);
    }

    private Reply changePassword(Map<String, String> p) {
        JsonObject u = byId("users", pi(p, "user_id"));
        String oldPlain = password(p.get("old_password"));
        String newPlain = password(p.get("new_password"));
        if (u == null) return Reply.json(status(0, "用户不存在"));
        if (oldPlain == null || !oldPlain.equals(gs(u, "password"))) return Reply.json(status(0, "原密码错误"));
        if (newPlain == null || newPlain.trim().isEmpty()) return Reply.json(status(0, "新密码不能为空"));
        u.addProperty("password", newPlain);
        u.addProperty("need_update_password", 0);
        u.addProperty("message", "");
        return Reply.json(status(1, "密码修改成功"));
    }

    /** "0" when the version sent is the latest (or newer), "1:<message>" when the server has a newer one. */
    private String versionCheck(String sent) {
        JsonObject app = root.getAsJsonObject("app");
        String latest = gs(app, "latest_version");
        if (!sent.trim().matches("\\d+(\\.\\d+)*.*")) return "-1";
        String[] a = sent.trim().split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x < y ? "1:" + gs(app, "message") : "0";
        }
        return "0";
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private Reply studySync(Map<String, String> p) throws Exception {
        JsonObject req;
        try {
            req = new JsonParser().parse(desDecrypt(p.getOrDefault("data", ""))).getAsJsonObject().getAsJsonObject("study_sync");
        } catch (Exception e) {
            return Reply.text(desEncrypt(status(0, "数据无法解密").toString()));
        }
        int uid = gi(req, "user_id");
        if (byId("users", uid) == null) return Reply.text(desEncrypt(status(0, "用户不存在").toString()));
        JsonArray out = new JsonArray();
        for (JsonElement ce : req.has("course") ? req.getAsJsonArray("course") : new JsonArray()) {
            JsonObject c = ce.getAsJsonObject();
            int cid = gi(c, "course_id");
            for (JsonElement se : c.has("scorm_data") ? c.getAsJsonArray("scorm_data") : new JsonArray()) {
                JsonObject s = se.getAsJsonObject();
                JsonObject rec = null;
                for (JsonObject r : list(arr("study_records"))) {
                    if (gi(r, "user_id") == uid && gi(r, "course_id") == cid && gs(r, "sco_id").equals(gs(s, "sco_id"))) rec = r;
                }
                if (rec == null) {
                    rec = new JsonObject();
                    rec.addProperty("user_id", uid);
                    rec.addProperty("course_id", cid);
                    rec.addProperty("sco_id", gs(s, "sco_id"));
                    arr("study_records").add(rec);
                }
                rec.addProperty("lesson_location", gi(s, "lesson_location"));
                rec.addProperty("last_learn_time", gs(s, "last_learn_time"));
                rec.addProperty("learn_times", gi(rec, "learn_times") + gi(s, "learn_times"));
                rec.addProperty("session_time", gi(rec, "session_time") + gi(s, "session_time"));
            }
            JsonObject course = byId("courses", cid);
            int total = 0;
            for (JsonObject r : where("study_records", x -> gi(x, "user_id") == uid && gi(x, "course_id") == cid)) total += gi(r, "session_time");
            double progress = Math.min(1.0, total / 60.0 / Math.max(1, gi(course, "period")));
            progress = Math.round(progress * 1000) / 1000.0;
            JsonObject uc = electiveOf(uid, cid);
            if (uc != null) {
                progress = Math.max(progress, gd(uc, "progress")); // progress never goes back
                uc.addProperty("progress", progress);
                if (progress >= 1.0 && gi(uc, "status") == 0) {
                    uc.addProperty("status", 1);
                    uc.addProperty("complete_year", String.valueOf(year()));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("course_id", cid);
            o.addProperty("progress", progress);
            out.add(o);
        }
        JsonObject reply = status(1, null);
        reply.add("course", out);
        return Reply.text(desEncrypt(reply.toString()));
    }

    private Reply elect(Map<String, String> p, boolean elect) {
        JsonObject u = user(p);
        JsonObject c = byId("courses", pi(p, "course_id"));
        if (u == null) return Reply.json(status(0, "用户不存在"));
        if (c == null || gi(c, "deleted") != 0) return Reply.json(status(0, "课程不存在"));
        JsonObject uc = electiveOf(gi(u, "id"), gi(c, "id"));
        JsonObject o;
        if (elect && uc != null) {
            o = status(0, "您已选修该课程");
        } else if (!elect && uc == null) {
            o = status(0, "您未选修该课程");
        } else if (elect) {
            uc = new JsonObject();
            uc.addProperty("id", newId("user_courses"));
            uc.addProperty("user_id", gi(u, "id"));
            uc.addProperty("course_id", gi(c, "id"));
            uc.addProperty("status", 0);
            uc.addProperty("complete_year", "");
            uc.addProperty("elective_time", now());
            uc.addProperty("progress", 0.0);
            int assign = pi(p, "assign_id");
            uc.addProperty("assign_id", assign > 0 ? assign : -1);
            arr("user_courses").add(uc);
            c.addProperty("elective_count", gi(c, "elective_count") + 1);
            o = status(1, "选课成功");
        } else {
            arr("user_courses").remove(uc);
            c.addProperty("elective_count", Math.max(0, gi(c, "elective_count") - 1));
            o = status(1, "退选成功");
        }
        o.addProperty("elective_count", gi(c, "elective_count"));
        return Reply.json(o);
    }

    private Reply commentList(Map<String, String> p, int uid) {
        int cid = pi(p, "course_id");
        int before = pi(p, "comment_id");
        List<JsonObject> all = where("comments", x -> gi(x, "course_id") == cid);
        all.sort(Comparator.comparingInt((JsonObject x) -> gi(x, "id")).reversed());
        List<JsonObject> page = new ArrayList<>();
        JsonObject mine = null;
        for (JsonObject x : all) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "create_time", "comment", "score"}) o.add(k, x.get(k));
            JsonObject author = byId("users", gi(x, "user_id"));
            o.addProperty("realname", gs(author, "realname"));
            o.addProperty("avatar", gs(author, "avatar"));
            if (mine == null && gi(x, "user_id") == uid) mine = o;
            if ((before <= 0 || gi(x, "id") < before) && page.size() < 10) page.add(o);
        }
        JsonObject o = listReply("comment", page);
        if (byId("courses", cid) == null) o.addProperty("status", 0);
        if (mine != null) o.add("mycomment", mine);
        return Reply.json(o);
    }

    private Reply chatList(String rel, int id, String type, int count) {
        List<JsonObject> found = where("chats", x -> gs(x, "relation_id").equals(rel) && !isDeleted("deleted_chats", rel, gi(x, "id"))
                && (type.equals("1") ? id <= 0 || gi(x, "id") < id : gi(x, "id") > id));
        found.sort(Comparator.comparingInt((JsonObject x) -> gi(x, "id")));
        if (count > 0 && found.size() > count) {
            found = type.equals("1") ? found.subList(found.size() - count, found.size()) : found.subList(0, count);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject x : found) items.add(chat(x));
        JsonObject o = listReply("chat", items);
        o.add("delete_chat", deletedIds("deleted_chats", rel));
        return Reply.json(o);
    }

    private Reply photoList(Map<String, String> p, int uid) {
        String rel = p.getOrDefault("relation_id", "");
        int id = pi(p, "id");
        int count = pi(p, "count") > 0 ? pi(p, "count") : 20;
        boolean older = "1".equals(p.get("type"));
        List<JsonObject> found = where("photos", x -> gs(x, "relation_id").equals(rel) && !isDeleted("deleted_photos", rel, gi(x, "id"))
                && (older ? id <= 0 || gi(x, "id") < id : gi(x, "id") > Math.max(0, id)));
        found.sort(Comparator.comparingInt((JsonObject x) -> gi(x, "id")).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject x : found.subList(0, Math.min(count, found.size()))) items.add(photo(x, uid));
        JsonObject o = listReply("photo", items);
        o.add("delete_photo", deletedIds("deleted_photos", rel));
        return Reply.json(o);
    }

    private JsonObject members(JsonObject owner) {
        if (owner == null) return listReply("users", new ArrayList<>());
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : owner.getAsJsonArray("members")) {
            JsonObject m = byId("users", e.getAsInt());
            if (m != null) items.add(userPublic(m));
        }
        return listReply("users", items);
    }

    private String signUp(JsonObject u, JsonObject cls) {
        if (u == null || cls == null || gi(cls, "sign_open") == 0) return "-1";
        int uid = gi(u, "id");
        int verify = signVerify(cls, uid);
        if (verify != 0) return "-1";
        if (cls.getAsJsonArray("members").size() >= gi(cls, "sign_limit")) return "-1";
        boolean auto = cls.has("auto_approve") && cls.get("auto_approve").getAsBoolean();
        if (auto) cls.getAsJsonArray("members").add(uid);
        JsonObject s = new JsonObject();
        s.addProperty("class_id", gi(cls, "id"));
        s.addProperty("user_id", uid);
        s.addProperty("sign_verify", auto ? 3 : 1);
        arr("sign_ups").add(s);
        return "1";
    }

    private JsonObject recommendCategory(JsonObject cat) {
        JsonObject o = new JsonObject();
        o.addProperty("category_name", gs(cat, "name"));
        o.addProperty("category_id", String.valueOf(gi(cat, "id")));
        JsonArray subjects = new JsonArray();
        for (JsonObject s : subjectsOf(gi(cat, "id"))) subjects.add(s);
        o.add("subject", subjects);
        return o;
    }

    private JsonObject recommend() {
        JsonObject rec = root.getAsJsonObject("recommend");
        JsonObject o = status(1, null);
        o.add("recommend_big", rec.get("big"));
        JsonArray small = new JsonArray();
        for (JsonObject s : list(rec.getAsJsonArray("small"))) {
            List<JsonObject> cs;
            if (s.has("channel_id")) {
                cs = new ArrayList<>();
                JsonObject ch = byId("channels", gi(s, "channel_id"));
                if (ch != null) {
                    for (JsonElement e : ch.getAsJsonArray("courses")) {
                        JsonObject c = byId("courses", e.getAsInt());
                        if (c != null && gi(c, "deleted") == 0) cs.add(course(c));
                    }
                }
            } else {
                cs = courses(c -> true);
            }
            JsonArray items = new JsonArray();
            for (JsonObject c : cs.subList(0, Math.min(cs.size(), Math.max(1, gi(s, "count"))))) {
                JsonObject rc = new JsonObject();
                rc.add("course_id", c.get("id"));
                for (String k : new String[]{"course_name", "lecturer", "logo2", "create_time", "elective_count"}) rc.add(k, c.get(k));
                items.add(rc);
            }
            JsonObject so = new JsonObject();
            so.addProperty("category_name", gs(s, "category_name"));
            so.add("course", items);
            small.add(so);
        }
        o.add("recommend_small", small);
        JsonObject rt = rec.getAsJsonObject("teacher");
        JsonObject teachers = new JsonObject();
        teachers.addProperty("category_name", gs(rt, "category_name"));
        JsonArray ta = new JsonArray();
        for (JsonElement e : rt.getAsJsonArray("teachers")) {
            JsonObject t = byId("teachers", e.getAsInt());
            if (t != null) ta.add(teacher(t));
        }
        teachers.add("teacher", ta);
        o.add("recommend_teacher", teachers);
        JsonArray cats = new JsonArray();
        for (JsonElement e : rec.getAsJsonArray("categories")) {
            JsonObject cat = byId("categories", e.getAsInt());
            if (cat != null) cats.add(recommendCategory(cat));
        }
        o.add("category", cats);
        return o;
    }

    private Reply userRecord(JsonObject u, String year) {
        if (u == null) return Reply.json(status(0, "用户不存在"));
        int uid = gi(u, "id");
        int required = 0, elective = 0;
        for (JsonObject uc : where("user_courses", x -> gi(x, "user_id") == uid && gi(x, "status") == 1 && gs(x, "complete_year").startsWith(year))) {
            JsonObject c = byId("courses", gi(uc, "course_id"));
            if (c == null) continue;
            if (gi(c, "course_type") == 0) required += gi(c, "period");
            else elective += gi(c, "period");
        }
        double plan = 0, offline = 0;
        for (JsonObject y : where("year_plans", x -> gi(x, "user_id") == uid && gs(x, "year").equals(year))) {
            plan = gd(y, "plan_period");
            offline = gd(y, "class_course_period");
        }
        JsonObject o = status(1, null);
        o.addProperty("plan_period", hours(plan * 60));
        o.addProperty("required_period", hours(required));
        o.addProperty("elective_period", hours(elective));
        o.addProperty("class_course_period", hours(offline * 60));
        o.addProperty("total_period", hours(required + elective + offline * 60));
        return Reply.json(o);
    }

    /** Minutes as hours with one decimal ("1.5"). */
    private static String hours(double minutes) {
        return String.format(Locale.US, "%.1f", minutes / 60.0);
    }

    /** The in-memory state as JSON (for a look while testing). */
    public synchronized String dump() {
        return new Gson().toJson(root);
    }
}
