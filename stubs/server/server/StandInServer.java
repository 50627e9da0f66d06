/*
 * Stand-in for the app's own server (a web CMS, which can't be had here). All state is kept in
 * memory and seeded from stubs/server/seed.json at each start; used by the tests and by the
 * README's start command. Answers the app's form-encoded POST API with {"code","msg","data"} JSON
 * and serves simple HTML pages, placeholder PNGs and uploaded images.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final int PAGE_SIZE = 5;
    private static final Pattern COMMENT_ID = Pattern.compile("content_(\\d+)-(\\d+)");

    private final String base;
    private final String prefix;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();

    // seed data
    private final Map<Integer, JsonObject> cats = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> subs = new HashMap<>();
    private final List<Integer> top = new ArrayList<>();
    private final List<Integer> grid = new ArrayList<>();
    private final List<JsonObject> news = new ArrayList<>(); // newest first
    private final JsonArray banners;
    private final JsonArray visitTypes;

    // state coming from the app
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // by userId
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<Map<String, String>> mailbox = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>(); // relative path -> bytes
    private final Map<String, byte[]> placeholders = new HashMap<>(); // image kind -> png
    private int uploads;

    private static class User {
        String id, mobile, password, groupName, nickname, avatar;
    }

    private static class Visit {
        int id;
        String userId, title, visitors, type, area, location, content, nickname;
        long time;
        List<String> photos = new ArrayList<>();
    }

    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String msg) {
            super(msg);
        }
    }

    private StandInServer(String baseUrl) throws IOException {
        base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        URI uri = URI.create(base);
        prefix = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        JsonObject seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        }
        addCats(seed.getAsJsonArray("top"), top, 0);
        addCats(seed.getAsJsonArray("grid"), grid, 0);
        for (JsonElement e : seed.getAsJsonArray("news")) news.add(e.getAsJsonObject());
        Collections.sort(news, (a, b) -> a.get("inputtime").getAsLong() != b.get("inputtime").getAsLong()
                ? Long.compare(b.get("inputtime").getAsLong(), a.get("inputtime").getAsLong())
                : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        banners = seed.getAsJsonArray("banners");
        visitTypes = seed.getAsJsonArray("visitTypes");
        String[][] colours = {{"banner", "c8102e"}, {"top", "e0611a"}, {"cat", "d4a017"}, {"news", "4a7bb7"},
                {"avatar", "8a8a8a"}, {"welcome", "b22222"}, {"", "cccccc"}};
        for (String[] c : colours) placeholders.put(c[0], png(new Color(Integer.parseInt(c[1], 16))));

        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void addCats(JsonArray list, List<Integer> into, int parent) {
        if (list == null) return;
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("catId").getAsInt();
            cats.put(id, c);
            into.add(id);
            List<Integer> children = new ArrayList<>();
            subs.put(id, children);
            addCats(c.getAsJsonArray("subs"), children, id);
        }
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- public API -------------------------------------------------------------------------

    public static StandInServer start(String baseUrl) {
        try {
            return new StandInServer(baseUrl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        String url = args.length > 0 ? args[0] : "http://localhost:8089/";
        start(url);
        System.out.println("Stand-in server running at " + url);
    }

    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<>(mailbox);
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            System.out.println(ex.getRequestMethod() + " " + uri);
            String path = uri.getRawPath();
            String rel = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
            Map<String, String> query = parseForm(uri.getRawQuery());
            byte[] body;
            synchronized (this) {
                body = files.get(rel);
            }
            if (body != null) {
                send(ex, "image/png", body);
            } else if (rel.startsWith("statics/images/") && rel.endsWith(".png")) {
                String kind = rel.substring("statics/images/".length()).replaceAll("[^a-z].*", "");
                send(ex, "image/png", placeholders.getOrDefault(kind, placeholders.get("")));
            } else if (rel.equals("index.php") && "show".equals(query.get("a"))) {
                page(ex, newsPage(query.get("id")));
            } else if (rel.equals("index.php") && "interview".equals(query.get("a"))) {
                page(ex, visitPage(query.get("id")));
            } else if (rel.equals("index.php") || rel.equals("api.php")) {
                String action = rel + ":" + query.get(rel.equals("api.php") ? "op" : "a");
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                Object answer;
                synchronized (this) {
                    try {
                        answer = api(action, form, query);
                    } catch (Refusal r) {
                        answer = reply(400, r.getMessage(), null);
                    }
                }
                if (answer == null) notFound(ex);
                else send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void page(HttpExchange ex, String html) throws IOException {
        if (html == null) notFound(ex);
        else send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
    }

    /** An ordered map of the given key, value, key, value... */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return reply(200, msg, data);
    }

    // ---- API ----------------------------------------------------------------------------------

    private Object api(String action, Map<String, String> f, Map<String, String> q) {
        int page = Math.max(1, toInt(q.get("page"), 1));
        switch (action) {
            case "api.php:sms": {
                String mobile = f.getOrDefault("mobile", "");
                if (mobile.length() != 11) throw new Refusal("请输入正确的手机号");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(mobile, code);
                System.out.println("[sms] " + mobile + " " + code);
                return ok("验证码已发送", null);
            }
            case "index.php:register": {
                String mobile = f.getOrDefault("username", "");
                checkCode(mobile, f.get("verify"));
                if (userByMobile(mobile) != null) throw new Refusal("该手机号已注册");
                if (blank(f.get("password"))) throw new Refusal("请输入密码");
                String group = f.get("group");
                if (!"1".equals(group) && !"2".equals(group)) throw new Refusal("请选择用户类型");
                String realName = f.get("realName");
                if ("2".equals(group) && (blank(realName) || blank(f.get("cardId"))))
                    throw new Refusal("党员干部请填写真实姓名和身份证号");
                User u = new User();
                u.id = String.valueOf(users.size() + 1);
                u.mobile = mobile;
                u.password = f.get("password");
                u.groupName = "2".equals(group) ? "党员干部" : "群众";
                u.nickname = blank(realName) ? mobile : realName;
                u.avatar = base + "statics/images/avatar.png";
                users.put(u.id, u);
                codes.remove(mobile);
                return ok("注册成功", null);
            }
            case "index.php:login": {
                User u = userByMobile(f.get("username"));
                if (u == null) throw new Refusal("用户不存在");
                if (!u.password.equals(f.get("password"))) throw new Refusal("密码错误");
                return ok("登录成功", map("userId", u.id, "userName", u.mobile, "groupName", u.groupName,
                        "nickname", u.nickname, "avatar", u.avatar));
            }
            case "index.php:modifypwd": {
                User u = user(f.get("userid"));
                if (!u.password.equals(f.get("password"))) throw new Refusal("原密码错误");
                if (blank(f.get("newpassword"))) throw new Refusal("请输入新密码");
                u.password = f.get("newpassword");
                return ok("密码修改成功", "ok");
            }
            case "index.php:forgetpwd": {
                User u = userByMobile(f.get("username"));
                if (u == null) throw new Refusal("用户不存在");
                checkCode(u.mobile, f.get("verify"));
                if (blank(f.get("password"))) throw new Refusal("请输入新密码");
                u.password = f.get("password");
                codes.remove(u.mobile);
                return ok("密码重置成功", null);
            }
            case "index.php:welcome":
                return ok("成功", base + "statics/images/welcome.png");
            case "index.php:index": {
                List<Object> bannerList = new ArrayList<>();
                for (JsonElement e : banners) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject n = newsById(b.get("newsId").getAsString());
                    bannerList.add(map("title", b.get("title").getAsString(), "url", newsUrl(n),
                            "img", image(b.get("img").getAsString())));
                }
                return ok("成功", map("banner", bannerList, "categorytop", catsOut(top),
                        "categorymiddle", catsOut(grid), "news", newsOut(page(news, 1))));
            }
            case "index.php:submenu": {
                int catId = toInt(f.get("catId"), -1);
                if (!cats.containsKey(catId)) throw new Refusal("栏目不存在");
                List<Integer> family = new ArrayList<>();
                collect(catId, family);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject n : news) if (family.contains(n.get("catid").getAsInt())) found.add(n);
                return ok("成功", map("catgory", catsOut(subs.get(catId)), "news", newsOut(page(found, page))));
            }
            case "index.php:postall":
                return ok("成功", newsOut(news));
            case "index.php:search": {
                String keyword = f.get("keyword");
                if (blank(keyword)) throw new Refusal("请输入关键词");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject n : news) if (n.get("title").getAsString().contains(keyword.trim())) found.add(n);
                return ok("成功", newsOut(found));
            }
            case "index.php:lists": {
                String id = commentTarget(f.get("commentId"));
                List<Map<String, Object>> list = comments.get(id);
                return ok("成功", list == null ? new ArrayList<>() : list);
            }
            case "index.php:post": {
                if (blank(f.get("content"))) throw new Refusal("请输入评论内容");
                User u = user(f.get("userId"));
                String id = commentTarget(f.get("commentId"));
                comments.computeIfAbsent(id, k -> new ArrayList<>())
                        .add(map("nickname", u.nickname, "content", f.get("content"), "inputtime", now()));
                return ok("评论成功", null);
            }
            case "index.php:modifyinfo": {
                User u = user(f.get("userId"));
                if (blank(f.get("nickname"))) throw new Refusal("请输入昵称");
                u.nickname = f.get("nickname").trim();
                return ok("修改成功", null);
            }
            case "index.php:uploadavatar": {
                User u = user(f.get("userId"));
                byte[] img = decode(f.get("avatar"));
                String path = "uploadfile/avatar/" + u.id + "-" + (++uploads) + ".png";
                files.put(path, img);
                u.avatar = base + path;
                return ok("上传成功", u.avatar);
            }
            case "index.php:getInterviewType": {
                List<String> types = new ArrayList<>();
                for (JsonElement e : visitTypes) types.add(e.getAsString());
                return ok("成功", types);
            }
            case "index.php:publish":
                return publish(f);
            case "index.php:published": {
                String userId = f.get("userId");
                List<Visit> found = new ArrayList<>();
                for (Visit v : visits) if (blank(userId) || v.userId.equals(userId)) found.add(v);
                Collections.sort(found, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time)
                        : Integer.compare(b.id, a.id));
                List<Object> out = new ArrayList<>();
                for (Visit v : page(found, page))
                    out.add(map("title", v.title, "inputtime", v.time, "nickname", v.nickname, "interviewarea", v.area,
                            "interviewvisitor", v.visitors, "interviewtype", v.type, "url", visitUrl(v.id),
                            "location", v.location));
                return ok("成功", out);
            }
            case "index.php:send": {
                if (blank(f.get("address")) || blank(f.get("subject")) || blank(f.get("content")))
                    throw new Refusal("请填写地址、主题和内容");
                user(f.get("userId"));
                mailbox.add(new LinkedHashMap<>(f));
                return ok("提交成功", null);
            }
            default:
                return null;
        }
    }

    private Object publish(Map<String, String> f) {
        User u = user(f.get("userId"));
        if (blank(f.get("title"))) throw new Refusal("请输入标题");
        if (blank(f.get("visitors"))) throw new Refusal("请输入走访对象");
        List<byte[]> photos = new ArrayList<>();
        String images = f.getOrDefault("images", "").trim();
        if (images.startsWith("[") && images.endsWith("]")) images = images.substring(1, images.length() - 1);
        for (String b64 : images.split(", ")) if (!b64.trim().isEmpty()) photos.add(decode(b64));
        Visit v = new Visit();
        v.id = visits.size() + 1;
        v.userId = u.id;
        v.nickname = u.nickname;
        v.title = f.get("title");
        v.visitors = f.get("visitors");
        v.type = f.get("visitCategory");
        v.area = f.get("address");
        v.location = f.get("location");
        v.content = f.get("content");
        v.time = now();
        for (int i = 0; i < photos.size(); i++) {
            String path = "uploadfile/interview/" + v.id + "-" + (i + 1) + ".png";
            files.put(path, photos.get(i));
            v.photos.add(base + path);
        }
        visits.add(v);
        return ok("发布成功", null);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private void checkCode(String mobile, String verify) {
        String code = codes.get(mobile);
        if (code == null || !code.equals(verify)) throw new Refusal("验证码错误");
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Refusal("用户不存在");
        return u;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] decode(String b64) {
        try {
            byte[] bytes = Base64.getDecoder().decode(b64 == null ? "" : b64.replaceAll("\\s", ""));
            if (bytes.length > 0) return bytes;
        } catch (IllegalArgumentException ignored) {
            // fall through to the refusal
        }
        throw new Refusal("图片数据无法识别");
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private void collect(int catId, List<Integer> into) {
        into.add(catId);
        for (int sub : subs.get(catId)) collect(sub, into);
    }

    private String image(String name) {
        return base + "statics/images/" + name;
    }

    private List<Object> catsOut(List<Integer> ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            JsonObject c = cats.get(id);
            out.add(map("catId", id, "catName", c.get("catName").getAsString(),
                    "image", image(c.get("image").getAsString())));
        }
        return out;
    }

    private List<Object> newsOut(List<JsonObject> list) {
        List<Object> out = new ArrayList<>();
        for (JsonObject n : list) {
            out.add(map("id", n.get("id").getAsString(), "catid", n.get("catid").getAsString(),
                    "title", n.get("title").getAsString(),
                    "thumb", image(n.has("thumb") ? n.get("thumb").getAsString() : "news.png"),
                    "inputtime", n.get("inputtime").getAsLong(), "url", newsUrl(n)));
        }
        return out;
    }

    private JsonObject newsById(String id) {
        for (JsonObject n : news) if (n.get("id").getAsString().equals(id)) return n;
        return null;
    }

    private String newsUrl(JsonObject n) {
        return base + "index.php?m=content&c=index&a=show&catid=" + n.get("catid").getAsString()
                + "&id=" + n.get("id").getAsString();
    }

    private String visitUrl(int id) {
        return base + "index.php?m=content&c=index&a=interview&id=" + id;
    }

    /** The news id a "content_{catid}-{id}" comment id names, or a refusal. */
    private String commentTarget(String commentId) {
        Matcher m = COMMENT_ID.matcher(commentId == null ? "" : commentId);
        JsonObject n = m.matches() ? newsById(m.group(2)) : null;
        if (n == null || !n.get("catid").getAsString().equals(m.group(1))) throw new Refusal("文章不存在");
        return n.get("id").getAsString();
    }

    // ---- pages ----------------------------------------------------------------------------------

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private synchronized String newsPage(String id) {
        JsonObject n = newsById(id);
        if (n == null) return null;
        return html(n.get("title").getAsString(), "<p>" + date(n.get("inputtime").getAsLong()) + "</p><p>"
                + esc(n.get("body").getAsString()) + "</p>");
    }

    private synchronized String visitPage(String id) {
        int n = toInt(id, 0);
        if (n < 1 || n > visits.size()) return null;
        Visit v = visits.get(n - 1);
        StringBuilder b = new StringBuilder();
        b.append("<p>走访类型：").append(esc(v.type)).append("</p><p>走访地点：").append(esc(v.area))
                .append("</p><p>走访对象：").append(esc(v.visitors)).append("</p><p>走访人：").append(esc(v.nickname))
                .append("　").append(date(v.time)).append("</p><p>").append(esc(v.content)).append("</p>");
        for (String url : v.photos) b.append("<p><img src=\"").append(esc(url)).append("\" width=\"100%\"></p>");
        return html(v.title, b.toString());
    }
}
