// Stand-in for the community server that app.ui.Game talks to: GET /<action>?user=<id>&...,
// UTF-8 text replies with code=/message=/total=/page= header lines and |-separated records. Seeded from
// stubs/community.txt, keeps everything in memory, bound to 127.0.0.1. rank/total takes a level (an L row's id):
// "0" or none ranks the total scores, another ranks that level's scores (G rows). challenge sends the questions
// of the difficulty given as option (the Q rows' last field).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunityServer {
    private static final List<String> FIELDS = Arrays.asList("openId", "nickname", "name", "province", "city",
            "signature", "profilePictureUrl", "score", "intro");
    private final Map<String, List<String[]>> data = new HashMap<>();
    private final HttpServer server;
    private int nextId;

    private CommunityServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/community.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            rows(f[0]).add(Arrays.copyOfRange(f, 1, f.length));
            if (f[0].equals("M")) {
                nextId = Math.max(nextId, Integer.parseInt(f[2]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CommunityServer start(int port) throws IOException {
        return new CommunityServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080).port();
        System.out.println("community stand-in on 127.0.0.1:" + port);
    }

    private List<String[]> rows(String kind) {
        return data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private String[] user(String id) {
        for (String[] u : rows("U")) {
            if (u[0].equals(id)) {
                return u;
            }
        }
        return null;
    }

    private List<String[]> byScore(List<String[]> users) {
        List<String[]> l = new ArrayList<>(users);
        l.sort((a, b) -> Integer.parseInt(b[7]) - Integer.parseInt(a[7]));
        return l;
    }

    /** A UserProfile row: openId|nickname|profilePictureUrl|rank|score. */
    private static String profile(String[] u, int rank) {
        return u[0] + "|" + u[1] + "|" + u[6] + "|" + rank + "|" + u[7];
    }

    private List<String> ranking(List<String[]> users) {
        List<String> out = new ArrayList<>();
        for (String[] u : byScore(users)) {
            out.add(profile(u, out.size() + 1));
        }
        return out;
    }

    /** Place in the overall ranking. */
    private int rank(String[] u) {
        return byScore(rows("U")).indexOf(u) + 1;
    }

    private List<String> withRank(List<String[]> users) {
        List<String> out = new ArrayList<>();
        for (String[] u : users) {
            out.add(profile(u, rank(u)));
        }
        return out;
    }

    private List<String[]> friends(String me) {
        List<String[]> l = new ArrayList<>();
        for (String[] f : rows("F")) {
            if (f[0].equals(me) || f[1].equals(me)) {
                l.add(user(f[0].equals(me) ? f[1] : f[0]));
            }
        }
        return l;
    }

    /** Removes the rows of kind whose fields a and b are x and y; true when one was removed. */
    private boolean remove(String kind, int a, String x, int b, String y) {
        boolean done = false;
        for (Iterator<String[]> it = rows(kind).iterator(); it.hasNext();) {
            String[] r = it.next();
            if (r[a].equals(x) && r[b].equals(y)) {
                it.remove();
                done = true;
            }
        }
        return done;
    }

    private static String join(String[] r, int from) {
        return String.join("|", Arrays.copyOfRange(r, from, r.length));
    }

    /** Every row of kind as a record. */
    private List<String> records(String kind) {
        List<String> out = new ArrayList<>();
        for (String[] r : rows(kind)) {
            out.add(join(r, 0));
        }
        return out;
    }

    private static String reply(int code, String message, List<String> records, int total, int page) {
        StringBuilder sb = new StringBuilder("code=" + code + "\r\nmessage=" + message + "\r\ntotal=" + total
                + "\r\npage=" + page + "\r\n");
        for (String r : records) {
            sb.append(r).append("\r\n");
        }
        return sb.toString();
    }

    private static String ok(List<String> records) {
        return reply(0, "", records, 1, 1);
    }

    private static String error(int code, String message) {
        return reply(code, message, new ArrayList<String>(), 0, 0);
    }

    /** One page (q's page and size) of records, with the page clamped to 1..total. */
    private static String paged(List<String> records, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("size", "10"));
        int total = (records.size() + size - 1) / size;
        int page = Math.max(1, Math.min(Integer.parseInt(q.getOrDefault("page", "1")), total));
        return reply(0, "", records.subList(Math.min((page - 1) * size, records.size()),
                Math.min(page * size, records.size())), total, page);
    }

    private synchronized String answer(String action, Map<String, String> q) {
        String me = q.get("user");
        String id = q.get("id");
        String[] u = user(me);
        if (u == null) {
            return error(1, "用户不存在");
        }
        List<String> out = new ArrayList<>();
        switch (action) {
        case "user":
            return ok(Arrays.asList(join(Arrays.copyOf(u, 7), 0) + "|" + rank(u) + "|" + u[7] + "|" + u[8]));
        case "user/update":
            int f = FIELDS.indexOf(q.get("field"));
            if (f < 1 || f == 7 || q.get("value") == null) {
                return error(2, "不能修改该项");
            }
            u[f] = q.get("value");
            return ok(out);
        case "rank/levels":
            return ok(records("L"));
        case "rank/total":
            List<String[]> scored = new ArrayList<>();
            for (String[] g : rows("G")) {
                if (g[0].equals(q.get("level"))) {
                    String[] s = user(g[1]).clone();
                    s[7] = g[2];
                    scored.add(s);
                }
            }
            return paged(ranking("0".equals(q.getOrDefault("level", "0")) ? rows("U") : scored), q);
        case "rank/friends":
            List<String[]> l = friends(me);
            l.add(u);
            return paged(ranking(l), q);
        case "friend/list":
            return paged(withRank(friends(me)), q);
        case "friend/requests":
            List<String[]> from = new ArrayList<>();
            for (String[] r : rows("R")) {
                if (r[1].equals(me)) {
                    from.add(user(r[0]));
                }
            }
            return paged(withRank(from), q);
        case "friend/delete":
            return remove("F", 0, me, 1, id) | remove("F", 0, id, 1, me) ? ok(out) : error(2, "不是好友");
        case "friend/accept":
            if (!remove("R", 0, id, 1, me)) {
                return error(2, "没有这个好友请求");
            }
            rows("F").add(new String[] {me, id});
            return ok(out);
        case "msg/list":
            for (String[] r : rows("M")) {
                if (r[0].equals(me)) {
                    out.add(join(r, 1));
                }
            }
            return paged(out, q);
        case "msg/system":
            out = records("S");
            return "1".equals(q.get("all")) ? paged(out, q) : ok(out.subList(0, Math.min(3, out.size())));
        case "msg/delete":
            return remove("M", 0, me, 1, id) ? ok(out) : error(2, "没有这条消息");
        case "msg/send":
            if (user(q.get("to")) == null) {
                return error(2, "收信人不存在");
            }
            rows("M").add(0, new String[] {q.get("to"), String.valueOf(++nextId), "0", me,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), q.getOrDefault("text", "")});
            return ok(out);
        case "challenge":
            if (q.getOrDefault("text", "").trim().isEmpty()) {
                return error(2, "请输入挑战宣言");
            }
            String target = q.get("target");
            if (user(target) == null || rows("B").stream().anyMatch(b -> b[0].equals(target))) {
                return error(3001, user(target) == null ? "该用户不存在" : "对方正忙，请稍后再来挑战");
            }
            for (String[] r : rows("Q")) {
                if (r[6].equals(q.get("option"))) {
                    out.add(join(Arrays.copyOf(r, 5), 0));
                }
            }
            return ok(out);
        case "challenge/answer":
            for (String[] r : rows("Q")) {
                if (r[0].equals(id)) {
                    return reply(0, r[5].equals(q.get("answer")) ? "回答正确！"
                            : "回答错误，正确答案是：" + r[Integer.parseInt(r[5]) + 1], out, 1, 1);
                }
            }
            return error(2, "没有这道题");
        case "news":
            return ok(records("N"));
        case "page":
            List<String[]> pages = new ArrayList<>();
            for (String[] r : rows("P")) {
                if (r[0].equals(id)) {
                    pages.add(r);
                }
            }
            if (pages.isEmpty()) {
                return error(2, "文章不存在");
            }
            int page = Math.max(1, Math.min(Integer.parseInt(q.getOrDefault("page", "1")), pages.size()));
            String[] lines = pages.get(page - 1);
            return reply(0, "", Arrays.asList(lines).subList(1, lines.length), pages.size(), page);
        default:
            return error(1, "未知请求");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        send(ex, answer(ex.getRequestURI().getPath().substring(1), q));
    }

    /** Sends a UTF-8 text reply (the billing stand-in's too). */
    static void send(HttpExchange ex, String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
