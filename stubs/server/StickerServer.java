// Stand-in for the app's servers, which cannot be reached here: its own API (/r/p, /r/s, /r/t, /r/b,
// /r/g, /r/u under any /vN version prefix), the GIF API (/v2/search, /v2/featured,
// /v2/trending_terms, /v2/autocomplete, /v2/categories), the short-link API (POST /api/url,
// GET /api/code/{code}) and the avatar API (/v1/r/t/template/..., /v1/r/t/tabs/tags,
// /v1/r/a/avatars/{id}/relateds). It serves the small data set in stubs/server/data (data.json and
// img/), computes every answer from it (search filters, paging by limit/after/page/pos), keeps what
// clients create or change in memory, and serves the images under /img/.
// Run: java -cp <classes>:gson.jar server.StickerServer [port]  (prints the base URL); tests: StickerServer.start().
// The app reaches it through the host setting of its debug preference (PreferenceStore "debug_mode" on and
// "super_api_host" = <base>, Screens.useServer), which HttpApiHelper and the Retrofit clients (TenorApiHolder,
// DeepLinkApi, ApiClient) all read; also the Play Integrity check (POST .../play-integrity/decode-token).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class StickerServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern VERSION = Pattern.compile("^/v\\d+(/r/.*)$");
    private static StickerServer shared;

    private final File dataDir;
    private final JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    private final Map<String, String> packPasswords = new HashMap<>();
    private final Map<String, String> fileOfId = new HashMap<>(); // id sent with an upload -> stored file
    private final List<JsonObject> records = new ArrayList<>();
    private final List<String> requests = new ArrayList<>(); // "METHOD /path Authorization" of every request
    private long seq = 1000;
    private HttpServer http;
    private String base;

    private StickerServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.db = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts a shared server on a free port (once per JVM) and returns its base URL. */
    public static synchronized String start() {
        if (shared == null) {
            shared = start(0);
        }
        return shared.base;
    }

    /** The shared server of start(), for tests that check what the app sent (records()). */
    public static synchronized StickerServer instance() {
        start();
        return shared;
    }

    public static StickerServer start(int port) {
        try {
            StickerServer s = new StickerServer(findData());
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "sticker-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            s.base = "http://" + s.http.getAddress().getAddress().getHostAddress() + ":" + s.http.getAddress().getPort();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("sticker server: " + e, e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request served, as "METHOD /path?query Authorization-header", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** What clients reported (operations, logs, tokens, behaviour), newest last. */
    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    public static void main(String[] args) {
        StickerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.base);
    }

    /** The data folder: -Dsticker.server.data, else stubs/server/data above the working or class folder. */
    private static File findData() {
        String prop = System.getProperty("sticker.server.data");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(StickerServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/data");
                if (new File(f, "data.json").isFile()) {
                    return f;
                }
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dsticker.server.data");
    }

    // ------------------------------------------------------------------ request plumbing

    private static final class Req {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        JsonElement body = new JsonObject();
        Map<String, String> form = new LinkedHashMap<>();
        byte[] file;
        String[] seg;

        String q(String k) {
            String v = query.get(k);
            if (v == null) v = form.get(k);
            if (v == null && body.isJsonObject() && body.getAsJsonObject().has(k)
                    && body.getAsJsonObject().get(k).isJsonPrimitive()) {
                v = body.getAsJsonObject().get(k).getAsString();
            }
            return v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        JsonObject obj() {
            JsonObject o = body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject();
            for (Map.Entry<String, String> e : form.entrySet()) o.addProperty(e.getKey(), e.getValue());
            return o;
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = parse(ex);
            synchronized (this) {
                requests.add(r.method + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (r.path.startsWith("/img/") || r.path.startsWith("/an1/ats/")) {
                // /an1/ats/{id}: an avatar editor component (Component.imageUrl), the picture of the sticker with that id.
                out = image(r.path.startsWith("/img/") ? r.path.substring(5) : str(need("stickers", r.seg[2]), "file"));
                type = r.path.endsWith(".gif") ? "image/gif" : r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".zip") ? "application/zip" : "image/webp";
            } else {
                Object res;
                synchronized (this) {
                    res = route(r);
                }
                out = (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
                if (res instanceof String) type = "text/plain; charset=utf-8";
            }
        } catch (HttpError e) {
            status = e.status;
            out = GSON.toJson(obj("error_code", e.status, "error_msg", e.getMessage(), "code", String.valueOf(e.status))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = ("{\"error_code\":400,\"error_msg\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        Matcher m = VERSION.matcher(path);
        r.path = decode(m.matches() ? m.group(1) : path);
        r.seg = r.path.substring(1).split("/");
        splitForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (raw.length > 0) {
            if (ct.startsWith("multipart/")) {
                multipart(raw, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                splitForm(new String(raw, StandardCharsets.UTF_8), r.form);
            } else {
                try {
                    r.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (RuntimeException notJson) {
                    r.body = new JsonObject();
                }
            }
        }
        return r;
    }

    private static void splitForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("[&?]")) { // "?" too: some paths already carry a query ("/r/s/tabs/aiTags?tags=emoji")
            int i = kv.indexOf('=');
            into.merge(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)), (a, b) -> a + "," + b); // a repeated key ("tags=a&tags=b") keeps all
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Form fields go to r.form, the first file part's bytes to r.file. */
    private static void multipart(byte[] raw, String boundary, Req r) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                if (r.file == null) r.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private byte[] image(String name) throws IOException {
        synchronized (this) {
            if (uploads.containsKey(name)) return uploads.get(name);
            JsonObject pack = name.endsWith(".zip") ? find("packs", name.substring(0, name.length() - 4)) : null;
            if (pack != null) return packZip(pack);
        }
        File f = new File(new File(dataDir, "img"), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) throw new HttpError(404, "no image " + name);
        return Files.readAllBytes(f.toPath());
    }

    // ------------------------------------------------------------------ routing

    private Object route(Req r) {
        String p = r.path;
        String[] s = r.seg;
        String m = r.method;
        if (p.startsWith("/v2/")) return gif(r, s[1]);
        if (p.equals("/api/url") && m.equals("POST")) return createShortLink(r);
        if (p.startsWith("/api/code/") && s.length == 3) return resolveShortLink(s[2]);
        if (p.endsWith("/play-integrity/decode-token") && m.equals("POST")) return decodeIntegrityToken(r);
        if (p.startsWith("/r/t/template/") || p.equals("/r/t/tabs/tags") || p.startsWith("/r/a/avatars/")) {
            return avatar(r);
        }
        if (s.length < 3 || !s[0].equals("r")) throw new HttpError(404, "no route " + p);
        switch (s[1]) {
            case "p": return packs(r);
            case "s": return stickers(r);
            case "t": return tags(r);
            case "b": return bookmarks(r);
            case "g": return groups(r);
            case "u": return users(r);
            default: throw new HttpError(404, "no route " + p);
        }
    }

    private List<JsonObject> all(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(kind)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String kind, String id) {
        for (JsonObject o : all(kind)) if (str(o, "id").equals(id)) return o;
        return null;
    }

    private JsonObject need(String kind, String id) {
        JsonObject o = find(kind, id);
        if (o == null) throw new HttpError(404, kind + " " + id + " not found");
        return o;
    }

    private void remove(String kind, String id) {
        JsonArray a = db.getAsJsonArray(kind);
        for (int i = 0; i < a.size(); i++) {
            if (str(a.get(i).getAsJsonObject(), "id").equals(id)) {
                a.remove(i);
                return;
            }
        }
        throw new HttpError(404, kind + " " + id + " not found");
    }

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private void record(String what, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("what", what);
        o.addProperty("path", r.path);
        o.add("body", r.body.isJsonObject() ? r.obj() : r.body); // form fields too
        o.addProperty("time", System.currentTimeMillis());
        records.add(o);
    }

    // ------------------------------------------------------------------ packs

    private Object packs(Req r) {
        String[] s = r.seg;
        String m = r.method;
        if (s[2].equals("tabs")) {
            String tab = String.join("/", java.util.Arrays.copyOfRange(s, 3, s.length));
            return page(r, tabOrder(all("packs"), tab, r), 12).stream().map(this::packJson).toArray();
        }
        if (s.length == 3 && m.equals("POST")) return packJson(createPack(r.obj()));
        if (s.length == 5 && s[3].equals("list") && s[4].equals("search")) {
            List<JsonObject> hits = filter(all("packs"), text(r), r);
            hits.removeIf(o -> num(o, "allowSearch", 1) == 0);
            hits.sort(byDesc("score"));
            return page(r, hits, 12).stream().map(this::packJson).toArray();
        }
        if (s.length == 5 && s[3].equals("create")) {
            // The pack zip upload: stored and served back as the downloadUrl that POST /r/p/packs then names.
            if (r.file == null) throw new HttpError(400, "no zipFile");
            String name = upload(r.file, ".zip");
            return obj("id", String.valueOf(r.q("id")), "downloadUrl", img(name));
        }
        String id = s[3];
        if (s.length == 4) {
            switch (m) {
                case "GET": return packJson(need("packs", id));
                case "PUT": return packJson(update(need("packs", id), r.obj()));
                case "DELETE": JsonObject gone = packJson(need("packs", id)); remove("packs", id); return gone;
                default: throw new HttpError(405, m);
            }
        }
        if (s[4].equals("relateds") && find("packs", id) == null) { // a local pack ("local_default"): the best packs
            return page(r, byDescList(all("packs"), "score"), 12).stream().map(this::packJson).toArray();
        }
        JsonObject pack = need("packs", id);
        switch (s[4]) {
            case "operation": operate(pack, r); return packJson(pack);
            case "resource": update(pack, r.obj()); if (r.file != null) pack.addProperty("tray", upload(r.file, ".png")); return packJson(pack);
            case "relateds": return page(r, related(all("packs"), pack), 12).stream().map(this::packJson).toArray();
            case "privateLink": {
                String pw = packPasswords.computeIfAbsent(id, k -> String.format("%04d", Math.abs(k.hashCode()) % 10000));
                pack.addProperty("allowSearch", 0);
                return obj("url", base + "/p/" + id, "password", pw, "type", "pack");
            }
            case "privateAccess":
                if (!String.valueOf(r.q("password")).equals(packPasswords.get(id))) throw new HttpError(403, "wrong password");
                return packJson(pack);
            default: throw new HttpError(404, "no route " + r.path);
        }
    }

    private JsonObject createPack(JsonObject b) {
        String id = str(b, "identifier").isEmpty() ? str(b, "id") : str(b, "identifier");
        if (!id.isEmpty() && find("packs", id) != null) return update(find("packs", id), b); // an upload again
        JsonObject p = new JsonObject();
        p.addProperty("id", id.isEmpty() ? newId("p") : id);
        p.addProperty("name", str(b, "name").isEmpty() ? "Pack " + seq : str(b, "name"));
        JsonObject preview = b.has("preview") && b.get("preview").isJsonObject() ? b.getAsJsonObject("preview") : new JsonObject();
        p.addProperty("authorId", str(b, "userId").isEmpty() ? str(preview, "authorId") : str(b, "userId"));
        p.add("tags", b.has("tags") && b.get("tags").isJsonArray() ? b.get("tags") : new JsonArray());
        p.add("stickers", new JsonArray());
        if (!str(b, "trayImageFile").isEmpty()) p.addProperty("trayUrl", str(b, "trayImageFile"));
        unzipInto(p, str(b, "downloadUrl"));
        for (String k : new String[]{"downloadUrl", "anim", "allowSearch", "totalSize", "contentLang", "templateId"}) {
            if (b.has(k)) p.add(k, b.get(k));
        }
        p.addProperty("score", 0);
        p.addProperty("updateTime", System.currentTimeMillis());
        db.getAsJsonArray("packs").add(p);
        return p;
    }

    /** When downloadUrl names an uploaded pack zip: its .webp files become the pack's stickers, its .png the tray. */
    private void unzipInto(JsonObject p, String downloadUrl) {
        byte[] zip = uploads.get(downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
        if (zip == null || !downloadUrl.startsWith(base)) return;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName().toLowerCase(Locale.ROOT);
                if (n.endsWith(".png")) {
                    p.addProperty("tray", upload(in.readAllBytes(), ".png"));
                } else if (n.endsWith(".webp")) {
                    JsonObject st = obj("id", newId("s"), "file", upload(in.readAllBytes(), ".webp"), "authorId", str(p, "authorId"),
                            "tags", p.get("tags"), "score", 0, "updateTime", System.currentTimeMillis());
                    db.getAsJsonArray("stickers").add(st);
                    p.getAsJsonArray("stickers").add(str(st, "id"));
                }
            }
        } catch (IOException e) {
            throw new HttpError(400, "bad pack zip: " + e.getMessage());
        }
    }

    /**
     * A pack's download: folder <id>/ with contents.json (an array of one WhatsApp-style pack: identifier, name,
     * publisher, tray_image_file, stickers[{image_file, emojis}]), the tray .png and the sticker .webp files.
     */
    private byte[] packZip(JsonObject p) throws IOException {
        String id = str(p, "id");
        JsonObject user = find("users", str(p, "authorId"));
        JsonObject wa = obj("identifier", id, "name", str(p, "name"), "publisher", user == null ? "" : str(user, "name"),
                "tray_image_file", id + "_tray.png", "image_data_version", "1", "avoid_cache", false,
                "animated_sticker_pack", num(p, "anim", 0) == 1);
        JsonArray list = new JsonArray();
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(id + "_tray.png", image(p.has("tray") ? str(p, "tray") : id + ".png"));
        for (JsonElement sid : p.getAsJsonArray("stickers")) {
            JsonObject st = find("stickers", sid.getAsString());
            if (st == null || !st.has("file")) continue;
            String file = "sticker_" + id + "_" + str(st, "id") + ".webp";
            files.put(file, image(str(st, "file")));
            JsonArray emojis = st.has("emojis") ? st.getAsJsonArray("emojis") : new JsonArray();
            if (emojis.size() == 0) emojis.add("\uD83D\uDE00");
            list.add(obj("image_file", file, "emojis", emojis));
        }
        wa.add("stickers", list);
        JsonArray contents = new JsonArray();
        contents.add(wa);
        files.put("contents.json", GSON.toJson(contents).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(id + "/" + f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private JsonObject packJson(JsonObject p) {
        String id = str(p, "id");
        JsonObject o = obj("identifier", id, "name", str(p, "name"),
                "trayImageFile", p.has("tray") ? img(str(p, "tray")) : str(p, "trayUrl"),
                "shortId", id, "shareLink", base + "/p/" + id, "valid", true, "type", "online");
        for (String k : new String[]{"anim", "isHD", "score", "dCount", "sCount", "lCount", "updateTime", "allowSearch", "contentLang", "downloadUrl", "totalSize"}) {
            if (p.has(k)) o.add(k, p.get(k));
        }
        if (!p.has("downloadUrl")) o.addProperty("downloadUrl", img(id + ".zip")); // served by packZip
        o.addProperty("timestamp", num(p, "updateTime", 0));
        o.add("tags", p.has("tags") ? p.get("tags") : new JsonArray());
        JsonObject user = find("users", str(p, "authorId"));
        o.add("authorInfo", obj("id", str(p, "authorId"), "name", user == null ? "" : str(user, "name"),
                "avartar", user == null ? "" : img(str(user, "photo")), "artist", user == null ? 0 : num(user, "artist", 0)));
        JsonArray st = new JsonArray();
        long size = 0;
        for (JsonElement sid : p.getAsJsonArray("stickers")) {
            JsonObject sticker = find("stickers", sid.getAsString());
            if (sticker == null) continue;
            st.add(obj("id", str(sticker, "id"), "original", imgOf(sticker), "thumbnail", imgOf(sticker),
                    "emojis", sticker.has("emojis") ? sticker.get("emojis") : new JsonArray()));
            size += fileSize(sticker);
        }
        o.add("stickers", st);
        if (!p.has("totalSize")) o.addProperty("totalSize", size);
        return o;
    }

    // ------------------------------------------------------------------ stickers

    private Object stickers(Req r) {
        String[] s = r.seg;
        String m = r.method;
        List<JsonObject> list = all("stickers");
        if (s[2].equals("tabs")) {
            String tab = String.join("/", java.util.Arrays.copyOfRange(s, 3, s.length));
            if (tab.equals("templates")) list.removeIf(o -> num(o, "isTemplate", 0) == 0);
            if (tab.equals("diys")) list.removeIf(o -> str(o, "templateId").isEmpty());
            return stickerPage(r, tabOrder(filter(list, r.q("tags"), r), tab, r));
        }
        if (s[2].equals("templates") && s.length == 5) {
            list.removeIf(o -> !str(o, "templateId").equals(s[3]));
            list.sort(byDesc("updateTime"));
            return stickerPage(r, list);
        }
        if (s[2].equals("stickerStyles")) return styles(r, list);
        if (s.length == 3 && m.equals("POST")) return stickerJson(createSticker(r.obj(), null));
        if (s.length == 5 && s[3].equals("create") && s[4].equals("fromFile")) {
            // The image upload: kept for the POST /r/s/stickers that follows with the same id.
            if (r.file == null) throw new HttpError(400, "no photoFile");
            String name = upload(r.file, ".webp");
            fileOfId.put(String.valueOf(r.q("id")), name);
            return obj("id", String.valueOf(r.q("id")), "original", img(name));
        }
        if (s.length == 5 && s[3].equals("create")) return stickerJson(createSticker(r.obj(), r.file));
        if (s.length >= 5 && s[3].equals("list")) {
            String kind = s[4];
            if (kind.equals("emmotionText")) return db.getAsJsonArray("emotionTexts");
            if (kind.equals("tags") && s.length == 5) {
                List<JsonObject> groups = new ArrayList<>();
                for (JsonObject t : filter(byDescList(all("tags"), "searchCount"), text(r), r)) {
                    List<JsonObject> hits = filter(all("stickers"), str(t, "name"), r);
                    if (hits.isEmpty()) continue;
                    JsonArray a = new JsonArray();
                    hits.forEach(h -> a.add(stickerJson(h)));
                    groups.add(obj("tag", str(t, "name"), "stickers", a));
                }
                return page(r, groups, 20);
            }
            List<String> anyTag = kind.equals("multiAITag") ? List.of(String.valueOf(r.q("tags")).split(",")) : null; // a super tag: any child tag
            List<JsonObject> hits = anyTag == null ? filter(list, text(r), r) : list;
            if (anyTag != null) hits.removeIf(o -> tagList(o).stream().noneMatch(anyTag::contains));
            hits.removeIf(o -> num(o, "allowSearch", 1) == 0);
            hits.sort(byDesc("score"));
            return stickerPage(r, hits);
        }
        String id = s[3];
        if (s.length == 4) {
            switch (m) {
                case "GET": return stickerJson(need("stickers", id));
                case "PUT": return stickerJson(update(need("stickers", id), r.obj()));
                case "DELETE": JsonObject gone = stickerJson(need("stickers", id)); remove("stickers", id); return gone;
                default: throw new HttpError(405, m);
            }
        }
        JsonObject sticker = need("stickers", id);
        if (s[4].equals("operation")) {
            operate(sticker, r);
            return stickerJson(sticker);
        }
        if (s[4].equals("relateds")) {
            List<JsonObject> rel = related(list, sticker);
            if (r.q("tag") != null) rel = filter(rel, null, r);
            return stickerPage(r, rel);
        }
        throw new HttpError(404, "no route " + r.path);
    }

    /** /r/s/stickerStyles/{id}/editor, tabs/templates, tabs/templateStickers, tabs/aiTemplates, tabs/aiExpandWords. */
    private Object styles(Req r, List<JsonObject> list) {
        String[] s = r.seg;
        if (s.length == 5 && s[4].equals("editor")) {
            JsonObject t = find("templates", s[3]);
            if (t == null) t = need("stickers", s[3]);
            return styleTemplate(t);
        }
        String tab = s.length > 4 ? s[4] : "";
        if (tab.equals("aiExpandWords")) {
            String q = text(r);
            List<String> words = new ArrayList<>();
            for (JsonObject t : byDescList(all("tags"), "searchCount")) {
                String name = str(t, "name");
                boolean near = q == null || name.contains(q.toLowerCase(Locale.ROOT));
                for (JsonObject st : filter(all("stickers"), q, r)) near |= hasTag(st, name);
                if (near && !name.equalsIgnoreCase(q)) words.add(name);
            }
            return page(r, words.stream().map(w -> { JsonObject o = new JsonObject(); o.addProperty("id", w); return o; })
                    .collect(java.util.stream.Collectors.toList()), 8).stream().map(o -> str(o, "id")).toArray();
        }
        if (tab.equals("templates")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : filter(all("templates"), text(r), r)) {
                // MakerStyleEntity: its "content" is one Material (the template's text material).
                out.add(obj("id", str(t, "id"), "thumb", img(str(t, "cover")), "content", styleTemplate(t).getAsJsonArray("materials").get(0)));
            }
            return page(r, out, 20);
        }
        list.removeIf(o -> num(o, "isTemplate", 0) == 0);
        List<JsonObject> hits = filter(list, text(r), r);
        hits.sort(byDesc("score"));
        return stickerPage(r, hits);
    }

    /** A StickerTemplate: one centred text material carrying the template's or sticker's text. */
    private JsonObject styleTemplate(JsonObject t) {
        JsonObject region = obj("cx", 256, "cy", 410, "scale", 1.0, "rotation", 0.0); // on the 512 x 512 sticker
        JsonArray mats = new JsonArray();
        JsonObject style = obj("fontSize", 52, "align", "center", "stroke", "#000000", "strokeWidth", 8);
        style.add("textColor", GSON.toJsonTree(java.util.Map.of("mode", "solid", "colors", List.of("#FFFFFF"))));
        mats.add(obj("tid", str(t, "id"), "material", "text", "region", region,
                "text", str(t, "text").isEmpty() ? str(t, "name") : str(t, "text"), "textStyle", style));
        return obj("id", str(t, "id"), "materials", mats);
    }

    private JsonObject createSticker(JsonObject b, byte[] file) {
        JsonObject st = new JsonObject();
        String id = str(b, "id").isEmpty() ? str(b, "stickerId") : str(b, "id");
        if (!id.isEmpty() && find("stickers", id) != null) return update(find("stickers", id), b); // an upload again
        st.addProperty("id", id.isEmpty() ? newId("s") : id);
        if (file != null) st.addProperty("file", upload(file, ".webp"));
        else if (fileOfId.containsKey(id)) st.addProperty("file", fileOfId.remove(id));
        st.addProperty("authorId", str(b, "authorId").isEmpty() ? str(b, "userId") : str(b, "authorId"));
        st.add("tags", b.has("tags") && b.get("tags").isJsonArray() ? b.get("tags") : new JsonArray());
        for (String k : new String[]{"anim", "allowSearch", "templateId", "classification", "textField", "info", "contentLang", "styleContent"}) {
            if (b.has(k)) st.add(k, b.get(k));
        }
        if (b.has("styleTemplate")) st.addProperty("styleContent", b.get("styleTemplate").isJsonPrimitive()
                ? b.get("styleTemplate").getAsString() : GSON.toJson(b.get("styleTemplate")));
        if (b.has("isTemplate")) st.add("isTemplate", b.get("isTemplate"));
        st.addProperty("score", 0);
        st.addProperty("updateTime", System.currentTimeMillis());
        db.getAsJsonArray("stickers").add(st);
        return st;
    }

    private Object stickerPage(Req r, List<JsonObject> list) {
        return page(r, list, 18).stream().map(this::stickerJson).toArray();
    }

    private JsonObject stickerJson(JsonObject st) {
        String id = str(st, "id");
        JsonObject o = obj("id", id, "original", imgOf(st), "thumbnail", imgOf(st), "shortId", id,
                "shareLink", base + "/s/" + id, "valid", true, "size", fileSize(st));
        for (String k : new String[]{"tags", "emojis", "anim", "isHD", "score", "dCount", "sCount", "lCount", "allowSearch", "templateId",
                "isTemplate", "classification", "textField", "info", "contentLang", "isTg", "telegramName"}) {
            if (st.has(k)) o.add(k, st.get(k));
        }
        JsonObject user = find("users", str(st, "authorId"));
        o.addProperty("authorId", str(st, "authorId"));
        o.addProperty("authorName", user == null ? "" : str(user, "name"));
        o.addProperty("authorAvatar", user == null ? "" : img(str(user, "photo")));
        o.addProperty("artist", user == null ? 0 : num(user, "artist", 0));
        if (st.has("styleContent")) {
            o.addProperty("styleContent", str(st, "styleContent"));
        } else if (num(st, "isTemplate", 0) != 0) {
            o.addProperty("styleId", str(st, "templateId"));
            o.addProperty("styleContent", GSON.toJson(styleTemplate(st)));
        }
        return o;
    }

    private String imgOf(JsonObject st) {
        return st.has("file") ? img(str(st, "file")) : "";
    }

    private long fileSize(JsonObject st) {
        if (!st.has("file")) return 0;
        byte[] up = uploads.get(str(st, "file"));
        return up != null ? up.length : new File(new File(dataDir, "img"), str(st, "file")).length();
    }

    // ------------------------------------------------------------------ tags, bookmarks, groups

    private Object tags(Req r) {
        String[] s = r.seg;
        if (s[2].equals("tag") && s.length == 5 && s[4].equals("searchLog")) {
            String name = str(r.obj(), "name").trim().toLowerCase(Locale.ROOT);
            JsonObject t = find("tags", s[3]);
            for (JsonObject o : all("tags")) if (t == null && str(o, "name").equals(name)) t = o;
            if (t == null) {
                t = obj("id", newId("t"), "name", name, "searchCount", 0);
                db.getAsJsonArray("tags").add(t);
            }
            t.addProperty("searchCount", num(t, "searchCount", 0) + 1);
            t.addProperty("lastSearch", ++seq);
            return tagJson(t);
        }
        if (s[2].equals("tabs") && s.length == 4 && s[3].equals("stickers")) {
            List<JsonObject> hits = filter(all("stickers"), r.q("tag"), r);
            hits.sort(byDesc("score"));
            return stickerPage(r, hits);
        }
        if (!s[2].equals("tags")) throw new HttpError(404, "no route " + r.path);
        List<JsonObject> list = filter(byDescList(all("tags"), "searchCount"), text(r), r);
        String kind = s.length > 3 ? s[3] : "";
        if (kind.equals("mayLike")) {
            list.sort(Comparator.comparingLong((JsonObject o) -> -num(o, "lastSearch", 0)));
            return list.stream().limit(r.num("limit", 10)).map(this::tagJson).toArray();
        }
        if (kind.equals("recommends")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : page(r, list, 10)) {
                JsonObject o = obj("tag", str(t, "name"));
                List<JsonObject> hits = filter(all("stickers"), str(t, "name"), r);
                if (!hits.isEmpty()) o.addProperty("cover", imgOf(hits.get(0)));
                out.add(o);
            }
            return out;
        }
        return page(r, list, kind.equals("searchSuggest") ? 10 : 30).stream().map(this::tagJson).toArray();
    }

    private JsonObject tagJson(JsonObject t) {
        long n = num(t, "searchCount", 0);
        JsonObject o = obj("id", str(t, "id"), "name", str(t, "name"), "searchCount", n,
                "searchCountText", n >= 1000 ? String.format(Locale.ROOT, "%.1fK", n / 1000.0) : String.valueOf(n));
        List<JsonObject> hits = filter(all("stickers"), str(t, "name"), null);
        if (!hits.isEmpty()) o.addProperty("imageUrl", imgOf(hits.get(0)));
        return o;
    }

    private Object bookmarks(Req r) {
        String[] s = r.seg;
        if (s[2].equals("tabs")) {
            List<JsonObject> list = filter(all("bookmarks"), text(r), r);
            list.sort(byDesc("updateTime"));
            return page(r, list, 18).stream().map(this::bookmarkJson).toArray();
        }
        String id = s[3];
        if (s.length == 4 && r.method.equals("POST")) {
            JsonObject b = find("bookmarks", id);
            JsonObject body = r.obj();
            if (b == null) {
                b = new JsonObject();
                b.addProperty("id", id);
                b.add("stickers", new JsonArray());
                b.addProperty("subscribeCount", 0);
                b.addProperty("createTime", System.currentTimeMillis());
                db.getAsJsonArray("bookmarks").add(b);
            }
            b.addProperty("name", str(body, "name"));
            JsonObject author = body.has("authorInfo") ? body.getAsJsonObject("authorInfo") : new JsonObject();
            b.addProperty("authorId", str(author, "id"));
            b.addProperty("updateTime", System.currentTimeMillis());
            return bookmarkJson(b);
        }
        JsonObject b = need("bookmarks", id);
        if (s.length == 4) return bookmarkJson(b);
        if (s[4].equals("subscribe")) {
            b.addProperty("subscribeCount", num(b, "subscribeCount", 0) + 1);
            JsonObject o = bookmarkJson(b);
            o.addProperty("subscribeStatus", 1);
            return o;
        }
        if (s[4].equals("stickers") && r.method.equals("POST")) {
            JsonArray ids = b.getAsJsonArray("stickers");
            if (r.body.isJsonArray()) {
                for (JsonElement e : r.body.getAsJsonArray()) {
                    need("stickers", e.getAsString());
                    if (!ids.contains(e)) ids.add(e);
                }
            }
            b.addProperty("updateTime", System.currentTimeMillis());
            return bookmarkJson(b);
        }
        if (s[4].equals("stickers")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("stickers")) {
                JsonObject st = find("stickers", e.getAsString());
                if (st != null) list.add(st);
            }
            return stickerPage(r, list);
        }
        throw new HttpError(404, "no route " + r.path);
    }

    private JsonObject bookmarkJson(JsonObject b) {
        JsonObject user = find("users", str(b, "authorId"));
        JsonObject a = obj("id", str(b, "authorId"), "name", user == null ? "" : str(user, "name"), "artist", user == null ? 0 : num(user, "artist", 0));
        if (user != null) a.addProperty("avatar", img(str(user, "photo")));
        JsonObject o = obj("id", str(b, "id"), "name", str(b, "name"), "shortId", str(b, "id"), "allowSearch", 1,
                "stickerCount", b.getAsJsonArray("stickers").size(), "subscribeCount", num(b, "subscribeCount", 0),
                "createTime", num(b, "createTime", 0), "updateTime", num(b, "updateTime", 0), "authorInfo", a);
        JsonArray previews = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("stickers")) {
            JsonObject st = find("stickers", e.getAsString());
            if (st == null || previews.size() >= 5) continue; // the list shows five (and drops those with fewer)
            previews.add(obj("id", str(st, "id"), "original", imgOf(st), "thumb", imgOf(st)));
        }
        o.add("previews", previews);
        return o;
    }

    private Object groups(Req r) {
        String[] s = r.seg;
        if (s.length == 5 && s[4].equals("join")) {
            JsonObject u = user(str(r.obj(), "userId"));
            u.addProperty("groupId", s[3]);
            JsonObject joined = userJson(u);
            joined.addProperty("waLink", "https://chat.whatsapp.com/" + s[3]); // the group's invite link (GroupJoinDialog opens it)
            return joined;
        }
        if (s.length == 5 && s[4].equals("stickers")) {
            List<JsonObject> list = all("stickers");
            list.removeIf(st -> { JsonObject u = find("users", str(st, "authorId")); return u == null || !str(u, "groupId").equals(s[3]); });
            list.sort(byDesc("updateTime"));
            return stickerPage(r, list);
        }
        throw new HttpError(404, "no route " + r.path);
    }

    // ------------------------------------------------------------------ users

    private Object users(Req r) {
        String[] s = r.seg;
        String m = r.method;
        if (s.length == 3) {
            JsonObject b = r.obj();
            JsonObject u = find("users", str(b, "id"));
            if (u == null) {
                u = new JsonObject();
                u.addProperty("id", str(b, "id").isEmpty() ? newId("u") : str(b, "id"));
                u.add("following", new JsonArray());
                db.getAsJsonArray("users").add(u);
            }
            return userJson(update(u, b));
        }
        String id = s[3];
        if (s.length == 4) {
            switch (id) {
                case "device": case "viewLogs": case "openLogs": case "downloadLogs": {
                    record(id, r);
                    return obj("received", r.body.isJsonArray() ? r.body.getAsJsonArray().size() : 1);
                }
                default:
                    if (m.equals("PUT")) return userJson(update(need("users", id), r.obj()));
                    if (m.equals("DELETE")) { JsonObject gone = userJson(need("users", id)); remove("users", id); return gone; }
                    return userJson(need("users", id));
            }
        }
        if (id.equals("suggest")) return suggest(r, s[4]);
        String what = String.join("/", java.util.Arrays.copyOfRange(s, 4, s.length));
        switch (what) {
            case "public": return userJson(need("users", id));
            case "token": {
                JsonObject u = user(id);
                u.addProperty("token", str(r.obj(), "token"));
                record("token", r);
                return userJson(u);
            }
            case "behaviour": record("behaviour", r); return userJson(user(id));
            case "uploadAvatar": case "uploadBackground": {
                if (r.file == null) throw new HttpError(400, "no file");
                JsonObject u = need("users", id);
                String file = upload(r.file, ".png");
                u.addProperty(what.equals("uploadAvatar") ? "photo" : "backgroundFile", file);
                return img(file); // the profile editor takes the answer as the picture's URL
            }
            case "packs": case "published/packs": case "downloaded/packs": {
                List<JsonObject> list = ofUser(all("packs"), id, what);
                list.sort(byDesc("updateTime"));
                return page(r, list, 12).stream().map(this::packJson).toArray();
            }
            case "stickers": case "published/stickers": case "downloaded/stickers": case "tagStickers": {
                List<JsonObject> list = what.equals("tagStickers") ? filter(ofUser(all("stickers"), id, "downloaded/stickers"), text(r), r)
                        : ofUser(all("stickers"), id, what);
                list.sort(byDesc("updateTime"));
                return stickerPage(r, list);
            }
            case "following/stickers": {
                JsonArray follows = need("users", id).getAsJsonArray("following");
                List<JsonObject> list = all("stickers");
                list.removeIf(st -> !follows.contains(new com.google.gson.JsonPrimitive(str(st, "authorId"))));
                list.sort(byDesc("updateTime"));
                return stickerPage(r, list);
            }
            default:
                if (s.length == 6 && s[4].equals("follow")) {
                    JsonArray follows = need("users", id).getAsJsonArray("following");
                    com.google.gson.JsonPrimitive other = new com.google.gson.JsonPrimitive(need("users", s[5]).get("id").getAsString());
                    if (m.equals("DELETE")) follows.remove(other);
                    else if (!follows.contains(other)) follows.add(other);
                    return userJson(need("users", id));
                }
                throw new HttpError(404, "no route " + r.path);
        }
    }

    /** A user's own items ("packs", "published/..."), or the ones they downloaded ("downloaded/..."). */
    private List<JsonObject> ofUser(List<JsonObject> list, String userId, String what) {
        if (what.startsWith("downloaded")) {
            list.removeIf(o -> !o.has("downloadedBy") || !o.getAsJsonArray("downloadedBy").contains(new com.google.gson.JsonPrimitive(userId)));
        } else {
            list.removeIf(o -> !str(o, "authorId").equals(userId));
            if (what.startsWith("published")) list.removeIf(o -> num(o, "allowSearch", 1) == 0);
        }
        return list;
    }

    /** Known user, or a new one under that id (the app syncs users it signs in). */
    private JsonObject user(String id) {
        JsonObject u = find("users", id);
        if (u == null) {
            if (id.isEmpty()) throw new HttpError(400, "no user id");
            u = new JsonObject();
            u.addProperty("id", id);
            u.add("following", new JsonArray());
            db.getAsJsonArray("users").add(u);
        }
        return u;
    }

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        String id = str(u, "id");
        for (String k : new String[]{"id", "name", "bio", "groupId", "lang", "country", "providerId", "desc", "website", "contentLang"}) {
            if (u.has(k) && u.get(k).isJsonPrimitive()) o.add(k, u.get(k));
        }
        if (u.has("photo")) o.addProperty("photoUrl", img(str(u, "photo")));
        else if (u.has("photoUrl")) o.add("photoUrl", u.get("photoUrl"));
        if (u.has("backgroundFile")) o.addProperty("background", img(str(u, "backgroundFile")));
        o.addProperty("followings", u.getAsJsonArray("following").size());
        int followers = 0;
        for (JsonObject other : all("users")) {
            if (other.getAsJsonArray("following").contains(new com.google.gson.JsonPrimitive(id))) followers++;
        }
        o.addProperty("followers", followers);
        o.addProperty("uploadPackCount", ofUser(all("packs"), id, "packs").size());
        o.addProperty("uploadStickerCount", ofUser(all("stickers"), id, "stickers").size());
        o.addProperty("downloadPackCount", ofUser(all("packs"), id, "downloaded").size());
        o.addProperty("downloadStickerCount", ofUser(all("stickers"), id, "downloaded").size());
        o.addProperty("role", 0);
        return o;
    }

    /** Push suggestions: the best-scored stickers or packs the user has not downloaded yet. */
    private Object suggest(Req r, String kind) {
        String uid = String.valueOf(r.q("userId"));
        boolean packs = !kind.equals("push");
        List<JsonObject> list = all(packs ? "packs" : "stickers");
        list.removeIf(o -> o.has("downloadedBy") && o.getAsJsonArray("downloadedBy").contains(new com.google.gson.JsonPrimitive(uid)));
        list.sort(byDesc("score"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list.subList(0, Math.min(list.size(), r.num("limit", 6)))) {
            JsonObject e;
            String title = packs ? str(o, "name") : String.join(" ", tagList(o));
            String link = base + (packs ? "/p/" : "/s/") + str(o, "id");
            String thumb = packs ? img(str(o, "tray")) : imgOf(o);
            if (kind.equals("wapush")) {
                e = obj("style", 1, "title", title, "body", "Add " + title + " to WhatsApp", "deeplink", link,
                        "label", tagList(o).isEmpty() ? "" : tagList(o).get(0), "thumb", thumb, "buttonText", List.of("Add"));
            } else {
                e = obj("title", title, "subTitle", num(o, "dCount", 0) + " downloads", "cover", thumb, "shortLink", link);
            }
            out.add(e);
        }
        return out;
    }

    // ------------------------------------------------------------------ GIF, short links, avatar

    private Object gif(Req r, String api) {
        // The key and client_key parameters are never read, so any request is answered; Tenor's v2
        // API returns an error when the key is missing or wrong.
        List<JsonObject> gifs = all("gifs");
        JsonObject out = new JsonObject();
        switch (api) {
            case "search": case "featured": {
                List<JsonObject> hits = api.equals("search") ? filter(gifs, r.q("q"), r) : gifs;
                hits.sort(byDesc("shares"));
                int pos = r.num("pos", 0);
                int limit = r.num("limit", api.equals("search") ? 8 : 20);
                JsonArray res = new JsonArray();
                for (JsonObject g : hits.subList(Math.min(pos, hits.size()), Math.min(pos + limit, hits.size()))) {
                    String url = img(str(g, "file"));
                    // Every format gets dims of 64 by 64, and url, preview and nanogif all point
                    // to the same file; Tenor gives each format its real size and gives preview as
                    // a still image.
                    JsonObject gif = obj("url", url, "dims", List.of(64, 64), "preview", url,
                            "size", new File(new File(dataDir, "img"), str(g, "file")).length());
                    res.add(obj("id", str(g, "id"), "title", str(g, "title"), "h1_title", str(g, "title"),
                            "media_formats", obj("gif", gif, "nanogif", gif), "created", num(g, "created", 0), "itemurl", url,
                            "url", url, "tags", g.get("tags"), "shares", num(g, "shares", 0), "hasaudio", false));
                }
                out.add("results", res);
                out.addProperty("next", pos + limit < hits.size() ? String.valueOf(pos + limit) : "");
                return out;
            }
            case "trending_terms": case "autocomplete": {
                Map<String, Long> score = new LinkedHashMap<>();
                for (JsonObject g : gifs) for (String t : tagList(g)) score.merge(t, num(g, "shares", 0), Long::sum);
                String q = api.equals("autocomplete") ? String.valueOf(r.q("q")).toLowerCase(Locale.ROOT) : "";
                JsonArray res = new JsonArray();
                score.entrySet().stream().filter(e -> e.getKey().startsWith(q))
                        .sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(r.num("limit", 10))
                        .forEach(e -> res.add(e.getKey()));
                out.add("results", res);
                return out;
            }
            case "categories": {
                JsonArray tags = new JsonArray();
                Map<String, JsonObject> firstByTag = new LinkedHashMap<>();
                for (JsonObject g : byDescList(gifs, "shares")) for (String t : tagList(g)) firstByTag.putIfAbsent(t, g);
                for (Map.Entry<String, JsonObject> e : firstByTag.entrySet()) {
                    tags.add(obj("searchterm", e.getKey(), "path", "/v2/search?q=" + e.getKey(),
                            "image", img(str(e.getValue(), "file")), "name", "#" + e.getKey()));
                }
                out.addProperty("locale", String.valueOf(r.q("locale")));
                out.add("tags", tags);
                return out;
            }
            default: throw new HttpError(404, "no route " + r.path);
        }
    }

    private Object createShortLink(Req r) {
        String dest = str(r.obj(), "dest_url");
        if (dest.isEmpty()) throw new HttpError(400, "dest_url missing");
        String code = Long.toString(++seq, 36) + Integer.toString(Math.abs(dest.hashCode()) % 1296, 36);
        shortLinks.put(code, dest);
        return ok(obj("short_url", base + "/l/" + code));
    }

    private Object resolveShortLink(String code) {
        String dest = shortLinks.get(code);
        if (dest == null) throw new HttpError(404, "unknown code " + code);
        return ok(obj("url", dest));
    }

    /**
     * Play Integrity server check: decodes the token (base64url JSON verdict, as the Play Integrity stand-in makes it),
     * answers its payload when it was made for this package and request hash, 400 otherwise.
     */
    private Object decodeIntegrityToken(Req r) {
        record("integrity", r);
        JsonObject b = r.obj();
        JsonObject payload;
        try {
            // The token is read as plain base64url JSON, with no decryption and no signature
            // check; real Play Integrity tokens are encrypted and signed, and only Google's
            // decodeIntegrityToken call, or the app's own keys, turns them into
            // tokenPayloadExternal.
            payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(str(b, "token")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "unreadable integrity token");
        }
        JsonObject details = payload.getAsJsonObject("requestDetails");
        if (details == null || !str(details, "requestPackageName").equals(str(b, "packageName"))
                || !str(details, "requestHash").equals(str(b, "requestHash"))) {
            throw new HttpError(400, "integrity token does not match the request");
        }
        return obj("tokenPayloadExternal", payload);
    }

    private static JsonObject ok(JsonObject result) {
        return obj("code", "200", "result", result);
    }

    private Object avatar(Req r) {
        String[] s = r.seg;
        if (s[1].equals("a")) {
            // /r/a/avatars/{id}/relateds: the stickers made from that template.
            List<JsonObject> list = all("stickers");
            list.removeIf(st -> !str(st, "templateId").equals(s[3]));
            list.sort(byDesc("score"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject st : page(r, list, 18)) {
                JsonObject user = find("users", str(st, "authorId"));
                out.add(obj("id", str(st, "id"), "tid", s[3], "url", imgOf(st), "authorId", str(st, "authorId"),
                        "authorName", user == null ? "" : str(user, "name"), "authorAvatar", user == null ? "" : img(str(user, "photo")),
                        "updateTime", num(st, "updateTime", 0), "likeCount", num(st, "lCount", 0), "subAvatarCount", 0, "shortId", str(st, "id")));
            }
            return out;
        }
        if (s[2].equals("tabs")) {
            List<JsonObject> list = filter(all("templates"), r.q("tag"), r);
            list.sort(byDesc("likeCount"));
            return page(r, list, 20).stream().map(this::templateJson).toArray();
        }
        JsonObject t = need("templates", s[3]);
        if (s.length == 5 && s[4].equals("editor")) {
            // Base64 of the gzipped EditorData JSON: one body layer (shown first) whose components are the template's stickers.
            JsonArray comps = new JsonArray();
            for (JsonObject st : all("stickers")) {
                if (!str(st, "templateId").equals(str(t, "id"))) continue;
                comps.add(obj("id", str(st, "id"), "lid", "base", "crop", obj("w", 512, "h", 512, "x", 0, "y", 0)));
            }
            JsonArray layers = new JsonArray();
            layers.add(obj("id", "base", "name", str(t, "name"), "cover", img(str(t, "cover")), "z", 0, "playIndex", 0, "bodymark", 1, "components", comps));
            JsonObject editor = obj("layers", layers, "tonings", new JsonArray());
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                    gz.write(GSON.toJson(editor).getBytes(StandardCharsets.UTF_8));
                }
                return Base64.getEncoder().encodeToString(bytes.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return templateJson(t);
    }

    private JsonObject templateJson(JsonObject t) {
        JsonObject user = find("users", str(t, "authorId"));
        int made = 0;
        for (JsonObject st : all("stickers")) if (str(st, "templateId").equals(str(t, "id"))) made++;
        return obj("id", str(t, "id"), "name", str(t, "name"), "intro", str(t, "intro"), "cover", img(str(t, "cover")),
                "preview", img(str(t, "cover")), "author", str(t, "authorId"), "authorName", user == null ? "" : str(user, "name"),
                "authorAvatar", user == null ? "" : img(str(user, "photo")), "shortId", str(t, "id"), "labels", t.get("labels"),
                "likeCount", num(t, "likeCount", 0), "reCreateCount", made, "updateTime", num(t, "updateTime", 0));
    }

    // ------------------------------------------------------------------ shared logic

    /** operation = download/like/share/...: counts it, remembers who downloaded, keeps the report. */
    private void operate(JsonObject item, Req r) {
        JsonObject b = r.obj();
        String op = str(b, "operation");
        String counter = op.equals("download") ? "dCount" : op.equals("share") ? "sCount" : op.equals("like") || op.equals("star") ? "lCount" : null;
        if (counter != null) item.addProperty(counter, num(item, counter, 0) + 1);
        if (op.equals("download") && !str(b, "userId").isEmpty()) {
            if (!item.has("downloadedBy")) item.add("downloadedBy", new JsonArray());
            com.google.gson.JsonPrimitive uid = new com.google.gson.JsonPrimitive(str(b, "userId"));
            if (!item.getAsJsonArray("downloadedBy").contains(uid)) item.getAsJsonArray("downloadedBy").add(uid);
        }
        record("operation", r);
    }

    /** Copies the body's plain fields onto the item (never its id). */
    private JsonObject update(JsonObject item, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (List.of("id", "identifier", "stickers", "following", "downloadedBy").contains(e.getKey()) || e.getValue().isJsonNull()) continue;
            if (e.getKey().equals("photoUrl") && item.has("photo")) continue;
            item.add(e.getKey(), e.getValue());
        }
        item.addProperty("updateTime", System.currentTimeMillis());
        return item;
    }

    /** Tab orders: news by time, tops/shares by shares, trendings by downloads, hds only HD; default score. */
    private List<JsonObject> tabOrder(List<JsonObject> list, String tab, Req r) {
        list.removeIf(o -> num(o, "allowSearch", 1) == 0);
        if (tab.startsWith("hds")) list.removeIf(o -> num(o, "isHD", 0) == 0);
        String key = tab.startsWith("news") ? "updateTime" : tab.startsWith("top") ? "sCount" : tab.startsWith("trending") ? "dCount" : "score";
        list.sort(byDesc(key));
        return list;
    }

    /** Other items sharing a tag with item, most shared tags first, then by score. */
    private List<JsonObject> related(List<JsonObject> list, JsonObject item) {
        List<String> tags = tagList(item);
        Map<JsonObject, Long> shared = new HashMap<>();
        for (JsonObject o : list) {
            long n = tagList(o).stream().filter(tags::contains).count();
            if (n > 0 && !str(o, "id").equals(str(item, "id"))) shared.put(o, n);
        }
        List<JsonObject> out = new ArrayList<>(shared.keySet());
        out.sort(Comparator.comparingLong((JsonObject o) -> -shared.get(o)).thenComparing(byDesc("score")));
        return out;
    }

    /** The query text of a search request. */
    private static String text(Req r) {
        for (String k : new String[]{"keyword", "q", "tag", "tags", "name"}) {
            String v = r.q(k);
            if (v != null && !v.trim().isEmpty()) return v;
        }
        return null;
    }

    /** Items whose name, title, tags or author contain every word of query; with "include", also one of those tags. */
    private List<JsonObject> filter(List<JsonObject> list, String query, Req r) {
        List<JsonObject> out = new ArrayList<>(list);
        if (query != null && !query.trim().isEmpty()) {
            String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
            out.removeIf(o -> {
                JsonObject user = find("users", str(o, "authorId"));
                String hay = (str(o, "name") + " " + str(o, "title") + " " + String.join(" ", tagList(o)) + " "
                        + str(o, "authorId") + " " + (user == null ? "" : str(user, "name"))).toLowerCase(Locale.ROOT);
                for (String w : words) if (!hay.contains(w)) return true;
                return false;
            });
        }
        String include = r == null ? null : r.query.get("include");
        if (include != null && !include.isEmpty()) {
            List<String> inc = List.of(include.replaceAll("[\\[\\]\"]", "").toLowerCase(Locale.ROOT).split("\\s*,\\s*"));
            out.removeIf(o -> tagList(o).stream().noneMatch(inc::contains));
        }
        return out;
    }

    /**
     * One page: after an item (its id, or its "score,dCount" cursor; "end" gives nothing), else
     * from (page-1)*limit, else from pos; limit items at most.
     */
    private static List<JsonObject> page(Req r, List<JsonObject> list, int defLimit) {
        int limit = Math.max(1, r.num("limit", defLimit));
        int start = 0;
        String after = r.q("after");
        if (after != null && !after.isEmpty()) {
            if (after.equals("end")) return new ArrayList<>();
            start = -1;
            for (int i = 0; i < list.size() && start < 0; i++) {
                if (after.equals(str(list.get(i), "id")) || cursorMatches(after, list.get(i))) start = i + 1;
            }
            if (start < 0) start = after.matches("\\d+") ? Integer.parseInt(after) : list.size();
        } else if (r.q("page") != null) {
            start = Math.max(0, r.num("page", 1) - 1) * limit;
        } else {
            start = r.num("pos", 0);
        }
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size())));
    }

    private static boolean cursorMatches(String after, JsonObject o) {
        String[] parts = after.split(",");
        if (parts.length != 2 || !o.has("score")) return false;
        try {
            return Double.parseDouble(parts[0]) == o.get("score").getAsDouble()
                    && Long.parseLong(parts[1].trim()) == num(o, "dCount", 0);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Comparator<JsonObject> byDesc(String key) {
        return Comparator.comparingDouble((JsonObject o) -> o.has(key) ? -o.get(key).getAsDouble() : 0).thenComparing(o -> str(o, "id"));
    }

    private static List<JsonObject> byDescList(List<JsonObject> list, String key) {
        list.sort(byDesc(key));
        return list;
    }

    private static boolean hasTag(JsonObject o, String tag) {
        return tagList(o).contains(tag);
    }

    private static List<String> tagList(JsonObject o) {
        List<String> tags = new ArrayList<>();
        for (String k : new String[]{"tags", "labels"}) {
            if (o.has(k) && o.get(k).isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray(k)) tags.add(e.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        return tags;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key, long def) {
        try {
            return o.has(key) ? (long) o.get(key).getAsDouble() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean or text). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private String img(String file) {
        return file.isEmpty() ? "" : base + "/img/" + file;
    }

    /** Keeps uploaded bytes under a new name served from /img/. */
    private String upload(byte[] bytes, String ext) {
        String name = newId("up") + ext;
        uploads.put(name, bytes);
        return name;
    }
}
