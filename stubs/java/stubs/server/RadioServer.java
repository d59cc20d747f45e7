/*
 * Stands in for the radio's servers, which can't be had: the station's web services (every path of
 * it.mediaset.radiomodule.api.API), the app config host (config.json), the Firebase Remote Config template
 * and the media files that the data names. JDK only, loopback only.
 *
 * Data: plain JSON files in stubs/data (relative to the working directory), read again on every request, so they
 * can be edited while the server runs; "${base}" in them becomes this server's own http://host:port.
 * radio.json (app key, live stream, songs in turn: on air, stream info, in-stream titles), palinsesto.json (programmes
 * and the weekly grid), news.json, webradio.json, podcast.json, repliche.json, classifiche.json, video.json,
 * gallery.json, config.json (by env and app id), remote_config.json (the Firebase template, at /firebase/remote_config.json).
 * Media: stubs/data/media. Notification tokens and preferences are kept in memory, per server.
 *
 * Alone:  java stubs/java/stubs/server/RadioServer.java [port]     (0 or nothing: a free port)
 * In a test: RadioServer server = RadioServer.start(0); ... server.base() ... server.stop();
 *            RadioServer.start(0, dir) serves the data of dir instead (e.g. an edited copy of stubs/data).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RadioServer {

    private static final String[] DAYS = {"lunedi", "martedi", "mercoledi", "giovedi", "venerdi", "sabato", "domenica"};
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /** Bytes of audio between two in-stream (ICY) metadata blocks of the live stream. */
    private static final int ICY_METAINT = 2048;

    private final HttpServer http;
    private final ExecutorService pool;
    private final File data;
    private final String base;
    /** token -> registration (create_token), token -> notification preferences. */
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> preferences = new HashMap<>();
    private int lastId;

    /** Starts a server on the loopback interface; port 0 takes a free port. Data from ./stubs/data. */
    public static RadioServer start(int port) throws IOException {
        return start(port, new File("stubs/data"));
    }

    /** The same, with the data (the JSON files and media/) from another directory, e.g. an edited copy. */
    public static RadioServer start(int port, File data) throws IOException {
        return new RadioServer(port, data);
    }

    public static void main(String[] args) throws IOException {
        RadioServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("RadioServer on " + server.base() + " (data: " + server.data.getAbsolutePath() + "), Ctrl+C stops it");
    }

    private RadioServer(int port, File data) throws IOException {
        this.data = data;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        base = "http://" + host + ":" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> { // a live stream holds its thread while a player listens
            Thread t = new Thread(r, "radio-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://host:port, the value for the app's "radio.server" system property. */
    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path);
            } else {
                send(ex, 200, JSON_TYPE, Json.write(answer(path, query(ex.getRequestURI().getRawQuery()))).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            send(ex, e.status, JSON_TYPE, Json.write(obj("error", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, JSON_TYPE, Json.write(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> q) throws IOException {
        String[] p = path.split("/");
        // Any request on this path gets the template, with no credentials asked for, unlike the
        // Firebase Remote Config service, which requires an authorized request.
        if (path.equals("/firebase/remote_config.json")) return load("remote_config.json");
        if (p.length == 6 && p[2].equals("app") && p[5].equals("config.json")) return config(p[1], p[3]);
        if (path.equals("/custom_widget/finelco/getStreamInfo.jsp")) return streamInfo(q);
        if (path.equals("/webservices/notification/create_token.jsp")) return createToken(q);
        if (path.equals("/webservices/notification/preferences.jsp")) return preferences(q);
        if (p.length == 5 && p[1].equals("custom_widget") && p[2].equals("finelco")) {
            Map<String, Object> radio = map(load("radio.json"));
            if (!p[3].equals(radio.get("app"))) throw new HttpError(404, "unknown app " + p[3]);
            switch (p[4]) {
                case "getProgrammaOnAir.jsp": return onAir(radio);
                case "getPalinsestoList.jsp": return palinsesto();
                case "getProgramma.jsp": return dettaglioProgramma(required(q, "id"));
                case "getNewsCategoryList.jsp": return newsCategories(p[3]);
                case "getNewsList.jsp": return news(q);
                case "getWebRadioList.jsp": return obj("webradios", load("webradio.json"));
                case "getPodcastAudioList.jsp": return podcastList();
                case "getPodcastAudio.jsp": return obj("podcast_audio", bySlugOrProgramme(load("podcast.json"), required(q, "slug")));
                case "getReplicheList.jsp": return q.containsKey("slug")
                        ? obj("replica", listOf(bySlugOrProgramme(load("repliche.json"), q.get("slug"))))
                        : obj("repliche", load("repliche.json"));
                case "getClassifiche.jsp": return classifiche();
                case "getClassifica.jsp": return obj("classifica", classifica(found(find(load("classifiche.json"), "id", required(q, "id")), "classifica")));
                case "getVideoList.jsp": return page(load("video.json"), q, "videos");
                case "getVideo.jsp": return obj("videos", found(find(load("video.json"), "id", required(q, "id")), "video"));
                case "getGalleryList.jsp": return page(galleries(), q, "gallery");
                case "getGallery.jsp": return obj("gallery", found(find(galleries(), "id", required(q, "id")), "gallery"));
                default: break;
            }
        }
        throw new HttpError(404, "no such path " + path);
    }

    // ---------------------------------------------------------------- config

    private Object config(String env, String appId) throws IOException {
        Object byApp = map(load("config.json")).get(env);
        Object config = byApp == null ? null : map(byApp).get(appId);
        if (config == null) throw new HttpError(404, "no config for " + env + "/" + appId);
        return config;
    }

    // ---------------------------------------------------------------- schedule, on air, stream info

    /** The whole week, Monday first; the programme on air now is marked. */
    private Object palinsesto() throws IOException {
        Map<String, Object> pal = map(load("palinsesto.json"));
        int today = LocalDateTime.now().getDayOfWeek().getValue() - 1;
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            List<Object> programmi = new ArrayList<>();
            for (Object slot : list(map(pal.get("settimana")).get(DAYS[d]))) {
                programmi.add(programma(pal, map(slot), d == today && isNow(map(slot))));
            }
            days.add(obj("giorno", DAYS[d], "programmi", programmi));
        }
        return obj("palinsesto", days);
    }

    private Map<String, Object> programma(Map<String, Object> pal, Map<String, Object> slot, boolean onAir) {
        Map<String, Object> prog = programme(pal, str(slot.get("programma")));
        Map<String, Object> out = new LinkedHashMap<>(prog);
        out.remove("descrizione");
        out.put("share", obj("url", prog.get("linkprogramma"), "titolo", prog.get("nome_programma"), "descrizione", prog.get("info")));
        out.put("on_air", onAir);
        int begin = minutes(slot.get("inizio")), end = minutes(slot.get("fine"));
        out.put("hh_inizio", begin / 60);
        out.put("mm_inizio", begin % 60);
        out.put("hh_fine", end / 60 % 24);
        out.put("mm_fine", end % 60);
        out.put("hh", begin / 60);
        return out;
    }

    private static Map<String, Object> programme(Map<String, Object> pal, String id) {
        Map<String, Object> prog = find(pal.get("programmi"), "id_programma", id);
        if (prog == null) throw new HttpError(404, "no programme " + id);
        return prog;
    }

    /** The slot of today that holds the current minute; an end of 00:00 is midnight. */
    private static boolean isNow(Map<String, Object> slot) {
        LocalDateTime now = LocalDateTime.now();
        int m = now.getHour() * 60 + now.getMinute();
        int begin = minutes(slot.get("inizio")), end = minutes(slot.get("fine"));
        return begin <= m && m < (end == 0 ? 24 * 60 : end);
    }

    private Map<String, Object> currentSlot(Map<String, Object> pal) {
        String today = DAYS[LocalDateTime.now().getDayOfWeek().getValue() - 1];
        for (Object slot : list(map(pal.get("settimana")).get(today))) {
            if (isNow(map(slot))) return map(slot);
        }
        throw new HttpError(404, "nothing on air now: the schedule of " + today + " has a gap");
    }

    private Object onAir(Map<String, Object> radio) throws IOException {
        Map<String, Object> pal = map(load("palinsesto.json"));
        Map<String, Object> prog = programme(pal, str(currentSlot(pal).get("programma")));
        List<String> djs = new ArrayList<>();
        for (Object c : list(prog.get("conduttori"))) djs.add(str(map(c).get("nome_conduttore")));
        List<Object> latest = new ArrayList<>();
        int count = ((Number) radio.get("brani_precedenti")).intValue();
        for (int k = 1; k <= count; k++) latest.add(song(radio, k));
        String image = str(map(prog.get("image")).get("high"));
        return obj("onair", listOf(obj(
                "conduttori", prog.get("conduttori"),
                "stream_android", radio.get("stream_android"),
                "latest_songs", latest,
                "shareFM", radio.get("shareFM"),
                "nome_programma", prog.get("nome_programma"),
                "dj-in-onda", String.join(", ", djs),
                "immagine", image,
                "immagineXL", image)));
    }

    /** The song played k songs ago on the live stream (0: now); songs take turns every minuti_per_brano. */
    private static Map<String, Object> song(Map<String, Object> radio, int k) {
        List<Object> songs = list(radio.get("brani"));
        // Unlike a station's feed, the song on air comes from the clock alone: with
        // minuti_per_brano 3 at minute 100 since the epoch, slot is 33, so with 5 songs k=0 picks
        // songs[3] and k=1 songs[2]; floorMod keeps slot - k from giving a negative index.
        long slot = System.currentTimeMillis() / 60000 / ((Number) radio.get("minuti_per_brano")).longValue();
        Map<String, Object> s = map(songs.get((int) Math.floorMod(slot - k, (long) songs.size())));
        return obj("copertina", s.get("copertina"), "artista", s.get("artista"), "brano", s.get("brano"),
                "album", s.get("album"), "anno", s.get("anno"));
    }

    private Object streamInfo(Map<String, String> q) throws IOException {
        Map<String, Object> radio = map(load("radio.json"));
        if (!required(q, "radio").equals(radio.get("radio"))) throw new HttpError(404, "unknown radio " + q.get("radio"));
        Map<String, Object> s = song(radio, 0);
        return obj("cover", s.get("copertina"), "artist", s.get("artista"), "year", s.get("anno"), "album", s.get("album"),
                "song", s.get("artista") + " - " + s.get("brano"), "title", s.get("brano"));
    }

    private Object dettaglioProgramma(String id) throws IOException {
        Map<String, Object> pal = map(load("palinsesto.json"));
        Map<String, Object> prog = programme(pal, id);
        // "lunedi, martedi 06:00-10:00; sabato 08:00-14:00": the programme's slots, days grouped by time
        Map<String, List<String>> times = new LinkedHashMap<>();
        for (String day : DAYS) {
            for (Object slot : list(map(pal.get("settimana")).get(day))) {
                if (id.equals(map(slot).get("programma"))) {
                    String time = map(slot).get("inizio") + "-" + map(slot).get("fine");
                    times.computeIfAbsent(time, t -> new ArrayList<>()).add(day);
                }
            }
        }
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : times.entrySet()) parts.add(String.join(", ", e.getValue()) + " " + e.getKey());
        String slug = str(prog.get("programma_slug"));
        return obj("programma", listOf(obj(
                "ora_programma", String.join("; ", parts),
                "indice", String.valueOf(list(pal.get("programmi")).indexOf(prog) + 1),
                "descrizione", prog.get("descrizione"),
                "nome_programma", prog.get("nome_programma"),
                "slug", slug,
                "image", prog.get("image"),
                "share", obj("url", prog.get("linkprogramma"), "titolo", prog.get("nome_programma"), "descrizione", prog.get("info")),
                "hasPodcast", find(load("podcast.json"), "slug", slug) != null,
                "hasReplica", find(load("repliche.json"), "slug", slug) != null,
                "id", id,
                "link", prog.get("linkprogramma"))));
    }

    // ---------------------------------------------------------------- news

    private Object newsCategories(String app) throws IOException {
        List<Object> categories = new ArrayList<>();
        for (Object c : list(map(load("news.json")).get("categorie"))) {
            Object section = map(c).get("sezione");
            categories.add(obj("name", map(c).get("nome"), "link", base + "/custom_widget/finelco/" + app + "/getNewsList.jsp"
                    + (section == null ? "" : "?section=" + section + "&moreseen=false")));
        }
        return obj("categories", categories);
    }

    /** All news, newest first; with section, only that section's, the most read first when moreseen=true. */
    private Object news(Map<String, String> q) throws IOException {
        Map<String, Object> all = map(load("news.json"));
        List<Object> names = new ArrayList<>();
        for (Object s : list(all.get("sezioni"))) names.add(map(s).get("nome"));
        List<Map<String, Object>> news = new ArrayList<>();
        for (Object n : list(all.get("news"))) news.add(map(n));
        if (q.containsKey("section")) {
            Map<String, Object> section = find(all.get("sezioni"), "id", q.get("section"));
            if (section == null) throw new HttpError(404, "no section " + q.get("section"));
            news.removeIf(n -> !section.get("nome").equals(n.get("sezione")));
            if ("true".equals(q.get("moreseen"))) {
                news.sort((a, b) -> Long.compare(((Number) b.get("visite")).longValue(), ((Number) a.get("visite")).longValue()));
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : news) {
            Map<String, Object> item = new LinkedHashMap<>(n);
            item.remove("visite");
            out.add(item);
        }
        return obj("news", out, "sections", names);
    }

    // ---------------------------------------------------------------- podcasts, replays, charts, galleries

    private Object podcastList() throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object p : list(load("podcast.json"))) {
            out.add(obj("descrizione", map(p).get("descrizione"), "titolo", map(p).get("titolo"), "image", map(p).get("image"), "slug", map(p).get("slug")));
        }
        return obj("podcast_audio", out);
    }

    /** By slug, or by the id of the programme of that slug (the schedule's detail page asks by id). */
    private Map<String, Object> bySlugOrProgramme(Object items, String key) throws IOException {
        Map<String, Object> item = find(items, "slug", key);
        if (item == null) {
            Map<String, Object> prog = find(map(load("palinsesto.json")).get("programmi"), "id_programma", key);
            if (prog != null) item = find(items, "slug", str(prog.get("programma_slug")));
        }
        return found(item, key);
    }

    private Object classifiche() throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object c : list(load("classifiche.json"))) {
            Map<String, Object> chart = map(c);
            List<Object> brani = list(chart.get("brani"));
            out.add(obj("image", chart.get("image"), "descrizione", chart.get("descrizione"), "titolo", chart.get("nome_classifica"),
                    "chartType", chart.get("chartType"), "share", chart.get("share"), "brano", brani.isEmpty() ? null : brani.get(0),
                    "id_classifica", Integer.parseInt(str(chart.get("id")))));
        }
        return obj("classifiche", out);
    }

    private static Object classifica(Map<String, Object> chart) {
        return obj("nome_classifica", chart.get("nome_classifica"), "descrizione", chart.get("descrizione"), "share", chart.get("share"),
                "brani", chart.get("brani"), "id", chart.get("id"));
    }

    /** Galleries with their picture count. */
    private List<Object> galleries() throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object g : list(load("gallery.json"))) {
            Map<String, Object> gallery = new LinkedHashMap<>(map(g));
            gallery.put("count", list(gallery.get("immagini")).size());
            out.add(gallery);
        }
        return out;
    }

    /** One page (page from 1, x_pag items) with its counters; nextpage/prevpage are 0 when there is none. */
    private static Object page(Object items, Map<String, String> q, String key) {
        List<Object> all = list(items);
        int size = intParam(q, "x_pag", 20), page = intParam(q, "page", 1);
        if (size < 1 || page < 1) throw new HttpError(400, "page and x_pag start from 1");
        int pages = (all.size() + size - 1) / size;
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return obj("nextpage", page < pages ? page + 1 : 0, "total", all.size(), "prevpage", page > 1 ? page - 1 : 0,
                "x_pag", size, "total_page", pages, key, new ArrayList<>(all.subList(from, to)));
    }

    // ---------------------------------------------------------------- notifications, per token

    private synchronized Object createToken(Map<String, String> q) {
        String token = required(q, "token");
        Map<String, Object> old = tokens.get(token);
        Map<String, Object> reg = obj("id", old == null ? String.valueOf(++lastId) : old.get("id"), "user_id", null,
                "device", required(q, "device"), "token", token, "app_id", required(q, "app_id"), "channel_id", required(q, "channel_id"));
        tokens.put(token, reg);
        return reg;
    }

    private synchronized Object preferences(Map<String, String> q) {
        String token = required(q, "token"), action = required(q, "action");
        if (action.equals("list")) return new ArrayList<Object>(preferences.getOrDefault(token, new ArrayList<>()));
        if (!tokens.containsKey(token)) throw new HttpError(404, "token not registered: " + token);
        List<Map<String, Object>> prefs = preferences.computeIfAbsent(token, t -> new ArrayList<>());
        String category = q.get("category"), custom = q.get("custom");
        switch (action) {
            case "create":
                for (Map<String, Object> pref : prefs) {
                    if (same(pref, category, custom)) return pref;
                }
                Map<String, Object> pref = obj("id", String.valueOf(++lastId), "token", token, "category", category, "custom", custom, "deleted", false);
                prefs.add(pref);
                return pref;
            case "delete":
                for (Iterator<Map<String, Object>> it = prefs.iterator(); it.hasNext(); ) {
                    Map<String, Object> p = it.next();
                    if (same(p, category, custom)) {
                        it.remove();
                        Map<String, Object> gone = new LinkedHashMap<>(p);
                        gone.put("deleted", true);
                        return gone;
                    }
                }
                return obj("id", null, "token", token, "category", category, "custom", custom, "deleted", false);
            case "clean":
                required(q, "category");
                boolean removed = prefs.removeIf(p -> category.equals(p.get("category")));
                return obj("id", null, "token", token, "category", category, "custom", null, "deleted", removed);
            default:
                throw new HttpError(400, "unknown action " + action);
        }
    }

    private static boolean same(Map<String, Object> pref, String category, String custom) {
        return Objects.equals(pref.get("category"), category) && Objects.equals(pref.get("custom"), custom);
    }

    // ---------------------------------------------------------------- media

    /** A file of stubs/data/media; the live stream carries ICY metadata (the current song) when asked for it. */
    private void media(HttpExchange ex, String path) throws IOException {
        String name = path.substring("/media/".length());
        File file = new File(new File(data, "media"), name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) throw new HttpError(404, "no media " + name);
        byte[] bytes = Files.readAllBytes(file.toPath());
        Map<String, Object> radio = map(load("radio.json"));
        boolean livePath = path.equals(URI.create(str(radio.get("stream_android"))).getPath());
        // A live path without live_loop, like any file without loop=1, falls through and is sent
        // once with its length, so the player reaches an end that a radio stream never has.
        if (livePath ? Boolean.TRUE.equals(radio.get("live_loop")) : "1".equals(query(ex.getRequestURI().getRawQuery()).get("loop"))) {
            live(ex, radio, bytes, livePath);
            return;
        }
        if (livePath && "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"))) {
            Map<String, Object> s = song(radio, 0);
            // The title is read once for the whole response, so every block names the same song
            // even after it changes on air, whereas the endless stream in live reads it again
            // before each block.
            byte[] title = ("StreamTitle='" + s.get("artista") + " - " + s.get("brano") + "';").getBytes(StandardCharsets.UTF_8);
            int blocks = (title.length + 15) / 16;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += ICY_METAINT) {
                out.write(bytes, i, Math.min(ICY_METAINT, bytes.length - i));
                if (i + ICY_METAINT <= bytes.length) {
                    out.write(blocks);
                    out.write(title);
                    out.write(new byte[blocks * 16 - title.length]);
                }
            }
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
            bytes = out.toByteArray();
        }
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    /**
     * With "live_loop": true in radio.json the live stream never ends, as a radio's: the file's MPEG frames (without its ID3 tag and its Info frame, which
     * would give the stream a length) over and over until the player hangs up, with the song on air as an ICY title
     * every ICY_METAINT bytes of audio when the player asks for it (Icy-MetaData: 1). Any other mp3 asked for with
     * loop=1 in its query is sent the same way, without titles.
     */
    private static void live(HttpExchange ex, Map<String, Object> radio, byte[] file, boolean livePath) throws IOException {
        int start = file.length > 10 && file[0] == 'I' && file[1] == 'D' && file[2] == '3'
                ? 10 + ((file[6] & 0x7f) << 21 | (file[7] & 0x7f) << 14 | (file[8] & 0x7f) << 7 | (file[9] & 0x7f)) : 0;
        String head = new String(file, start, Math.min(64, file.length - start), StandardCharsets.ISO_8859_1);
        if (head.contains("Info") || head.contains("Xing")) start += frameLength(file, start);
        boolean icy = livePath && "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        if (icy) ex.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.sendResponseHeaders(200, 0); // no length: chunked
        try (OutputStream out = ex.getResponseBody()) {
            for (int sinceTitle = 0; ; ) {
                for (int i = start; i < file.length; ) {
                    int n = icy ? Math.min(ICY_METAINT - sinceTitle, file.length - i) : file.length - i;
                    out.write(file, i, n);
                    i += n;
                    sinceTitle += n;
                    if (icy && sinceTitle == ICY_METAINT) {
                        Map<String, Object> s = song(radio, 0);
                        byte[] title = ("StreamTitle='" + s.get("artista") + " - " + s.get("brano") + "';").getBytes(StandardCharsets.UTF_8);
                        int blocks = (title.length + 15) / 16;
                        out.write(blocks);
                        out.write(java.util.Arrays.copyOf(title, blocks * 16));
                        sinceTitle = 0;
                    }
                }
            }
        } catch (IOException hungUp) {
            // the player has closed the stream
        }
    }

    /** The length of the MPEG audio layer III frame whose header starts at i. */
    private static int frameLength(byte[] b, int i) {
        int version = (b[i + 1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
        int[] kbps = version == 3 ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int rate = new int[] {44100, 48000, 32000}[(b[i + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        return (version == 3 ? 144000 : 72000) * kbps[(b[i + 2] >> 4) & 15] / rate + ((b[i + 2] >> 1) & 1);
    }

    // ---------------------------------------------------------------- helpers

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A data file, with ${base} replaced by this server's address. */
    private Object load(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        try {
            return Json.parse(text.replace("${base}", base));
        } catch (IllegalArgumentException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null) throw new HttpError(400, "missing parameter " + key);
        return value;
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
        } catch (NumberFormatException e) {
            throw new HttpError(400, key + " is not a number");
        }
    }

    private static int minutes(Object hhmm) {
        String[] t = str(hhmm).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /** The first item whose field, as text, equals value; null if none. */
    private static Map<String, Object> find(Object items, String field, String value) {
        for (Object item : list(items)) {
            Object v = map(item).get(field);
            if (v != null && String.valueOf(v).equals(value)) return map(item);
        }
        return null;
    }

    private static Map<String, Object> found(Map<String, Object> item, String what) {
        if (item == null) throw new HttpError(404, "not found: " + what);
        return item;
    }

    private static List<Object> listOf(Object item) {
        List<Object> l = new ArrayList<>();
        l.add(item);
        return l;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long/Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object value = j.value();
            j.space();
            if (j.i < text.length()) throw j.error("text after the value");
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) return m;
                do {
                    space();
                    if (i >= s.length() || s.charAt(i) != '"') throw error("expected a key");
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (peek(']')) return l;
                do {
                    l.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw error("expected '" + c + "'");
        }

        private IllegalArgumentException error(String what) {
            int line = 1;
            for (int k = 0; k < Math.min(i, s.length()); k++) if (s.charAt(k) == '\n') line++;
            return new IllegalArgumentException(what + " at line " + line);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v); // numbers, booleans, null
            }
        }
    }
}
