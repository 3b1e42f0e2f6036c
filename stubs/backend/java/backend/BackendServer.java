// Stand-in for the app's backend: the member API, the sign-in API and the access check (empower.json)
// in one HTTP server on 127.0.0.1, its state in memory, seeded from backend-seed.json on the classpath.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Paths are the app's RequestMethod names ("Account/login", "Downline/getDownlineInfo/member/7", ...),
 * plus empower.json, img/NAME (placeholder PNGs and uploaded pictures) and page/... (plain pages).
 */
public class BackendServer implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The live state: the seed plus sessions, lost_password, uploads, broadcasts and what the calls
     * change (members' push_token and picture, prospects, tracks, hotlist read flags). Handlers lock it.
     */
    public final ObjectNode state;

    private final HttpServer http;
    private final String url;

    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state = MAPPER.createObjectNode();
        reset();
        http.createContext("/", this);
        http.start();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Puts the state back to the seed, as a freshly started server has it. */
    public void reset() throws IOException {
        String seed = new String(readAll(BackendServer.class.getResourceAsStream("/backend-seed.json")), StandardCharsets.UTF_8);
        synchronized (state) {
            state.removeAll();
            state.setAll((ObjectNode) MAPPER.readTree(seed.replace("{url}", url)));
            long now = System.currentTimeMillis();
            for (JsonNode r : state.get("rewards")) {
                ((ObjectNode) r).put("deadline", now + (long) (r.path("deadline_hours").asDouble() * 3600000));
            }
            state.putObject("sessions");
            state.putObject("uploads");
            state.putArray("lost_password");
            state.putArray("broadcasts");
        }
    }

    public String url() {
        return url;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] in = readAll(exchange.getRequestBody());
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (state) {
            try {
                if (path.startsWith("img/")) {
                    String name = path.substring(4);
                    JsonNode upload = obj("uploads").get(name);
                    type = "image/" + name.substring(name.lastIndexOf('.') + 1);
                    out = upload != null ? Base64.getMimeDecoder().decode(upload.asText()) : png(name.hashCode());
                } else if (path.startsWith("page/")) {
                    type = "text/html; charset=utf-8";
                    out = ("<html><body><h1>" + path + "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                } else {
                    JsonNode body = in.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(in);
                    out = MAPPER.writeValueAsBytes(answer(path, body, exchange.getRequestHeaders().getFirst("Login")));
                }
            } catch (Status s) {
                code = s.code;
                out = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonNode answer(String path, JsonNode body, String login) {
        String[] p = path.split("/");
        String name = p.length > 1 ? p[0] + "/" + p[1] : path;
        switch (name) {
            case "empower.json": {
                ObjectNode r = MAPPER.createObjectNode();
                r.put("block", state.path("block").asBoolean());
                return r;
            }
            case "Account/login": {
                ObjectNode m = find("members", "email", body.path("email").asText());
                if (m == null || !m.path("password").asText().equals(body.path("password").asText())) {
                    throw new Status(412);
                }
                if (!m.path("active").asBoolean()) {
                    ObjectNode r = ok(false);
                    r.set("error", m.get("error"));
                    return r;
                }
                String hash = UUID.randomUUID().toString().replace("-", "");
                obj("sessions").putObject(hash).put("member", m.get("id").asInt()).put("device_id", body.path("device_id").asText());
                return profile(m).put("access_hash", hash);
            }
            case "Account/lostPassword": {
                if (find("members", "email", body.path("email").asText()) == null) {
                    throw new Status(412);
                }
                arr("lost_password").add(body.path("email").asText());
                return ok(true);
            }
            default:
                break;
        }
        String hash;
        try {
            hash = login == null ? null : new String(Base64.getMimeDecoder().decode(login), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            hash = null;
        }
        JsonNode session = hash == null ? null : obj("sessions").get(hash);
        if (session == null) {
            throw new Status(401);
        }
        ObjectNode me = find("members", "id", session.get("member").asText());
        int myId = me.get("id").asInt();
        switch (name) {
            case "Account/logout":
                obj("sessions").remove(hash);
                return null;
            case "Account/setToken":
                me.put("push_token", body.path("token").asText());
                return null;
            case "Account/getProfile":
                return profile(me).put("picture", me.path("picture").asText(null));
            case "Account/updateProfilePicture": {
                String file = "profile-" + myId + "-" + obj("uploads").size() + "." + body.path("extension").asText("png");
                obj("uploads").put(file, body.path("picture").asText());
                me.put("picture", url + "/img/" + file);
                return ok(true);
            }
            case "Globals/getStartupInfo": {
                ObjectNode r = MAPPER.createObjectNode();
                for (String key : new String[]{"languages", "countries", "ranks", "programs"}) {
                    r.set(key, state.get(key));
                }
                return r;
            }
            case "Commission/getCommission":
                return me.get("commission");
            case "Commission/getRank": {
                ObjectNode r = MAPPER.createObjectNode();
                int i = rankIndex(me);
                r.put("rank", arr("ranks").get(i).get("id").asInt());
                r.set("next_rank", i + 1 < arr("ranks").size() ? arr("ranks").get(i + 1).get("id") : null);
                r.put("sales", me.path("sales").asDouble());
                return r;
            }
            case "Reward/getRewards": {
                ObjectNode r = MAPPER.createObjectNode();
                ArrayNode list = r.putArray("reward");
                for (JsonNode rw : arr("rewards")) {
                    list.add(pick(MAPPER.createObjectNode(), rw, "id", "require", "acquired", "description", "name", "background", "unlocked")
                            .put("status", rw.get("acquired").asInt() >= rw.get("require").asInt()));
                }
                return r;
            }
            case "Reward/getActiveReward": {
                ObjectNode r = ok(true);
                for (JsonNode rw : arr("rewards")) {
                    if (rw.get("acquired").asInt() < rw.get("require").asInt()) {
                        pick(r, rw, "id", "require", "acquired");
                        long left = Math.max(0, rw.get("deadline").asLong() - System.currentTimeMillis()) / 1000;
                        r.putObject("unlock").put("days", (int) (left / 86400)).put("hours", (int) (left / 3600 % 24))
                                .put("minutes", (int) (left / 60 % 60)).put("seconds", (int) (left % 60));
                        break;
                    }
                }
                return r;
            }
            case "Downline/getPowerline": {
                ObjectNode sponsor = find("members", "id", me.path("sponsor").asText());
                if (sponsor == null) {
                    throw new Status(412);
                }
                return contact(sponsor);
            }
            case "Downline/getDownlineInfo": {
                ObjectNode m = p.length > 3 ? find("members", "id", p[3]) : null;
                if (m == null || !inDownline(m, myId)) {
                    throw new Status(412);
                }
                return contact(m);
            }
            case "Prospect/getPromotionMaterial": {
                ObjectNode r = ok(true);
                r.set("material", arr("materials"));
                r.set("group", arr("groups"));
                return r;
            }
            case "Prospect/getPromotionMessage":
                for (JsonNode m : arr("messages")) {
                    if (m.get("material").asInt() == body.path("id").asInt() && m.get("method").asInt() == body.path("method").asInt()
                            && m.get("language").asText().equals(body.path("language").asText())) {
                        return pick(ok(true), m, "id", "subject", "message", "video");
                    }
                }
                throw new Status(412);
            case "Prospect/addProspect":
                return addProspect(body, myId);
            case "Prospect/markProspected":
                for (JsonNode h : body.path("track")) {
                    ObjectNode t = find("tracks", "hash", h.asText());
                    if (t != null && t.get("member").asInt() == myId) {
                        t.put("sent", true);
                    }
                }
                return null;
            case "Prospect/massGetProspected": {
                ObjectNode r = ok(true);
                ObjectNode promoted = r.putObject("promoted");
                for (JsonNode pr : arr("prospects")) {
                    if (pr.get("member").asInt() != myId) {
                        continue;
                    }
                    List<Integer> materials = new ArrayList<>();
                    for (JsonNode t : arr("tracks")) {
                        if (t.get("pid").asInt() == pr.get("pid").asInt() && t.get("sent").asBoolean() && !materials.contains(t.get("material").asInt())) {
                            materials.add(t.get("material").asInt());
                        }
                    }
                    if (!materials.isEmpty()) {
                        ArrayNode ids = promoted.putArray(pr.get("id").asText());
                        for (Integer id : materials) {
                            ids.add(id);
                        }
                    }
                }
                return r;
            }
            case "Prospect/getProspect": {
                ObjectNode pr = p.length > 3 ? find("prospects", "pid", p[3]) : null;
                if (pr == null || pr.get("member").asInt() != myId) {
                    throw new Status(412);
                }
                return pick(ok(true), pr, "id", "firstname", "lastname", "phone", "email", "email_send");
            }
            case "Broadcast/sendBroadcast":
                return sendBroadcast(body, me);
            case "Hotlist/getHotlist":
                return hotlist(body, myId);
            case "Hotlist/itemRead":
                for (JsonNode id : body.path("item")) {
                    ObjectNode item = find("hotlist", "id", id.asText());
                    if (item != null && item.get("member").asInt() == myId) {
                        item.put("read", true);
                    }
                }
                return ok(true);
            default:
                throw new Status(404);
        }
    }

    /** Stores each prospect (again under its app id), one track per prospect; e-mails count as sent at once. */
    private JsonNode addProspect(JsonNode body, int myId) {
        JsonNode message = find("messages", "id", body.path("message").path("id").asText());
        if (message == null) {
            throw new Status(412);
        }
        ObjectNode r = ok(true);
        ArrayNode track = r.putArray("track");
        for (JsonNode info : body.path("prospect")) {
            ObjectNode pr = null;
            for (JsonNode x : arr("prospects")) {
                if (x.get("member").asInt() == myId && x.get("id").asText().equals(info.path("id").asText())) {
                    pr = (ObjectNode) x;
                }
            }
            if (pr == null) {
                pr = arr("prospects").addObject().put("pid", arr("prospects").size()).put("member", myId);
            }
            pick(pr, info, "id", "firstname", "lastname", "phone", "email", "email_send");
            boolean email = info.hasNonNull("email_send");
            String hash = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            String text = body.path("message").hasNonNull("message") ? body.path("message").get("message").asText() : message.get("message").asText();
            arr("tracks").addObject().put("hash", hash).put("member", myId).put("pid", pr.get("pid").asInt())
                    .put("material", message.get("material").asInt()).put("method", message.get("method").asInt()).put("sent", email)
                    .put("to", email ? info.get("email_send").asText() : info.path("phone").path(0).asText())
                    .put("subject", body.path("message").path("subject").asText(message.path("subject").asText()))
                    .put("text", text.replace("[hash]", hash).replace("[firstname]", info.path("firstname").asText()));
            track.add(hash);
        }
        return r;
    }

    /** Counts the downline members matching every non-empty filter, stores the broadcast and gives each a hot-list item. */
    private JsonNode sendBroadcast(JsonNode body, ObjectNode me) {
        String paid = body.path("program_type").asText("");
        ArrayNode to = MAPPER.createArrayNode();
        for (JsonNode m : arr("members")) {
            if (inDownline(m, me.get("id").asInt()) && matches(body.path("countries"), m.path("country").asText())
                    && matches(body.path("ranks"), arr("ranks").get(rankIndex(m)).get("id").asText())
                    && matches(body.path("programs"), m.path("program").asText())
                    && (paid.isEmpty() || paid.equals(m.path("paid").asBoolean() ? "2" : "1"))) {
                to.add(m.get("id").asInt());
                String message = body.path("message").asText();
                int id = 0;
                for (JsonNode item : arr("hotlist")) {
                    id = Math.max(id, item.get("id").asInt());
                }
                arr("hotlist").addObject().put("id", id + 1).put("member", m.get("id").asInt()).put("type", "2").put("read", false)
                        .put("user_id", me.get("id").asInt()).put("name", me.get("firstname").asText() + " " + me.get("lastname").asText())
                        .put("picture", me.path("picture").asText()).put("title", message.length() > 40 ? message.substring(0, 40) : message)
                        .put("description", message).put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
        }
        ObjectNode stored = arr("broadcasts").addObject().put("member", me.get("id").asInt());
        stored.setAll((ObjectNode) body.deepCopy());
        stored.set("recipients", to);
        return ok(true).put("sent", to.size());
    }

    /** The member's items of the asked types, newest first, rows from..limit, and the unread count of those types. */
    private JsonNode hotlist(JsonNode body, int myId) {
        List<JsonNode> items = new ArrayList<>();
        int unread = 0;
        for (JsonNode item : arr("hotlist")) {
            if (item.get("member").asInt() == myId && matches(body.path("type"), item.get("type").asText())) {
                items.add(item);
                unread += item.get("read").asBoolean() ? 0 : 1;
            }
        }
        Collections.sort(items, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                int c = b.get("date").asText().compareTo(a.get("date").asText());
                return c != 0 ? c : b.get("id").asInt() - a.get("id").asInt();
            }
        });
        ObjectNode r = MAPPER.createObjectNode().put("unread", unread);
        ArrayNode list = r.putArray("list");
        int from = Math.min(body.path("from").asInt(), items.size());
        for (JsonNode item : items.subList(from, Math.max(from, Math.min(body.path("limit").asInt(), items.size())))) {
            list.add(pick(MAPPER.createObjectNode(), item, "id", "read", "type", "user_id", "name", "picture", "title", "description", "date"));
        }
        return r;
    }

    /** Index in ranks (ordered by bounds) of the last rank whose lower bound the member's sales reach. */
    private int rankIndex(JsonNode member) {
        int index = 0;
        for (int i = 0; i < arr("ranks").size(); i++) {
            if (member.path("sales").asDouble() >= arr("ranks").get(i).get("from").asDouble()) {
                index = i;
            }
        }
        return index;
    }

    private boolean inDownline(JsonNode member, int sponsorId) {
        for (JsonNode m = member; m != null && m.hasNonNull("sponsor"); m = find("members", "id", m.get("sponsor").asText())) {
            if (m.get("sponsor").asInt() == sponsorId) {
                return true;
            }
        }
        return false;
    }

    private ObjectNode profile(JsonNode m) {
        return pick(ok(true), m, "affiliate_id", "firstname", "lastname").put("rank", arr("ranks").get(rankIndex(m)).get("id").asInt());
    }

    private ObjectNode contact(JsonNode m) {
        return pick(profile(m), m, "phone", "skype", "email", "picture", "country", "city");
    }

    private static ObjectNode pick(ObjectNode into, JsonNode from, String... keys) {
        for (String key : keys) {
            into.set(key, from.get(key));
        }
        return into;
    }

    private static boolean matches(JsonNode values, String value) {
        for (JsonNode v : values) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return values.size() == 0;
    }

    private static ObjectNode ok(boolean success) {
        return MAPPER.createObjectNode().put("success", success);
    }

    private ObjectNode obj(String key) {
        return (ObjectNode) state.get(key);
    }

    private ArrayNode arr(String key) {
        return (ArrayNode) state.get(key);
    }

    private ObjectNode find(String list, String key, String value) {
        for (JsonNode x : arr(list)) {
            if (x.path(key).asText().equals(value)) {
                return (ObjectNode) x;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A 48x48 PNG in one colour taken from the seed. */
    private static byte[] png(int rgb) throws IOException {
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + size * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(z);
        deflater.write(raw);
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(data, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(data, "IDAT", z.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
