/*
 * Stand-in for the ringtone app's servers (API, config, country lookup, storage), for tests and
 * local runs on loopback. A small HTTP server on the JDK's com.sun.net.httpserver with Gson. It
 * binds the address of `defaultDomain` in src/main/assets/server.properties (the settings file the
 * app reads too), answers from its own catalogue stubs/server/catalogue.json and serves the mp3
 * files of stubs/server/mp3/; paths are relative to the project root. Reports (downloads, ringtone
 * requests, feedback, app clicks) are kept in memory and change what later answers show.
 *
 * Run alone, from the project root (Java's source-file mode):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/RingtoneServer.java
 *
 * The bundled data src/main/res/raw/data.zip is made from stubs/server/data/*.d, from the root:
 *   rm -f src/main/res/raw/data.zip && (cd stubs/server/data && touch -t 202401010000 *.d && TZ=UTC zip -X -D -q ../../../src/main/res/raw/data.zip *.d)
 *
 * The mp3 files were synthesized with Debian's sox (apt-get install sox libsox-fmt-mp3), in
 * stubs/server/mp3 with S="sox -n -r 22050 -c 1 -C 32":
 *   $S cat-meow.mp3 synth 1.2 sine 500:900 fade 0.05 1.2 0.4
 *   $S dog-bark.mp3 synth 0.25 square 180 pad 0 0.2 repeat 2
 *   $S cow-moo.mp3 synth 2.5 sawtooth 110:95 tremolo 3 40 fade 0.3 2.5 0.6
 *   $S rooster-crow.mp3 synth 2 square 600:1100 vol 0.5 fade 0.1 2 0.5
 *   $S duck-quack.mp3 synth 0.3 sawtooth 350:250 pad 0 0.15 repeat 3
 *   $S horse-neigh.mp3 synth 2 sine 800:400 tremolo 12 60 fade 0.1 2 0.5
 *   $S sheep-baa.mp3 synth 1.5 sawtooth 300 tremolo 8 70 fade 0.1 1.5 0.4
 *   $S pig-oink.mp3 synth 0.35 square 150:120 pad 0 0.25 repeat 2
 *   $S frog-croak.mp3 synth 0.4 sawtooth 90 tremolo 30 90 pad 0 0.3 repeat 2
 *   $S owl-hoot.mp3 synth 0.6 sine 400:350 pad 0 0.3 repeat 2
 *   $S bird-chirp.mp3 synth 0.12 sine 3000:4500 pad 0 0.08 repeat 6
 *   $S lion-roar.mp3 synth 2.5 brownnoise tremolo 20 60 lowpass 400 fade 0.4 2.5 1
 *   $S wolf-howl.mp3 synth 3 sine 400:700 fade 0.6 3 1
 *   $S bee-buzz.mp3 synth 2 sawtooth 220 tremolo 25 50 vol 0.6
 *   $S cricket-chirp.mp3 synth 0.15 sine 4200 tremolo 60 100 pad 0 0.2 repeat 5
 *   $S elephant-trumpet.mp3 synth 1.8 square 500:700 overdrive 10 vol 0.5 fade 0.1 1.8 0.5
 *   $S goat-bleat.mp3 synth 1.2 sawtooth 450 tremolo 14 80 fade 0.05 1.2 0.3
 *   $S donkey-bray.mp3 synth 0.5 sawtooth 250:500 pad 0 0.1 repeat 2
 *   $S dolphin-click.mp3 synth 0.05 square 1500 pad 0 0.1 repeat 12
 *   $S monkey-chatter.mp3 synth 0.15 sine 900:1400 pad 0 0.05 repeat 8
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RingtoneServer {
    private static final Path HOME = Paths.get("stubs", "server");
    private static final Comparator<Tone> BY_COUNT = Comparator.comparingInt((Tone t) -> -t.count).thenComparing(t -> t.id);
    private static final Comparator<Tone> BY_DATE = Comparator.comparing((Tone t) -> t.date).reversed().thenComparing(t -> t.id);
    private static RingtoneServer running;

    private final Gson gson = new Gson();
    private final Properties settings = new Properties();
    private final Catalogue catalogue;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    /** One ringtone of the catalogue. */
    static class Tone {
        String id, name, url, date, keywords = "";
        int count;
        List<String> tags = new ArrayList<>(), countries = new ArrayList<>();
    }

    /** The data file: ringtones, collections, more apps, notifies, keywords per country. */
    static class Catalogue {
        List<Tone> ringtones;
        List<JsonObject> collections, apps, notifies;
        Map<String, String> keywords, countryOfLang;
        JsonObject settings;
    }

    private RingtoneServer() throws IOException {
        try (Reader reader = new FileReader("src/main/assets/server.properties", StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        try (Reader reader = Files.newBufferedReader(HOME.resolve("catalogue.json"))) {
            catalogue = gson.fromJson(reader, Catalogue.class);
        }
        URI domain = URI.create(settings.getProperty("defaultDomain"));
        base = domain.getScheme() + "://" + domain.getAuthority();
        http = HttpServer.create(new InetSocketAddress(domain.getHost(), domain.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Starts the server on the configured address, or returns the one already running. A server
     * left by another class loader of this JVM (a test sandbox) is stopped first.
     */
    public static synchronized RingtoneServer start() throws Exception {
        if (running != null) {
            return running;
        }
        Object other = System.getProperties().get(RingtoneServer.class.getName());
        if (other instanceof AutoCloseable) {
            ((AutoCloseable) other).close();
        }
        running = new RingtoneServer();
        System.getProperties().put(RingtoneServer.class.getName(), (AutoCloseable) running::stop);
        return running;
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
        synchronized (RingtoneServer.class) {
            if (running == this) {
                running = null;
                System.getProperties().remove(RingtoneServer.class.getName());
            }
        }
    }

    /** Reports received so far, oldest first: each holds "kind" and the request's parameters. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Every request received so far (path and query), oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Ringtone server on " + start().base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.equals("/ringstorage/check.txt") || path.equals("/ringtonegz/check.txt")) {
                type = "text/plain";
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/ringstorage/")) {
                type = "audio/mpeg";
                body = mp3(path.substring("/ringstorage/".length()));
            } else {
                Object answer = answer(path.substring(path.lastIndexOf('/') + 1), params(uri.getRawQuery()));
                body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchElementException e) {
            status = 404;
            type = "text/plain";
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
        }
        synchronized (this) {
            requests.add(uri.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private byte[] mp3(String url) throws IOException {
        for (Tone tone : catalogue.ringtones) {
            if (tone.url.equals(url)) {
                return Files.readAllBytes(HOME.resolve("mp3").resolve(Paths.get(url).getFileName()));
            }
        }
        throw new NoSuchElementException(url);
    }

    /** Answers the API request named by the last path segment. */
    private synchronized Object answer(String name, Map<String, String> q) {
        String lang = q.getOrDefault("lang", "en_OT");
        String country = lang.contains("_") ? lang.substring(lang.indexOf('_') + 1).toUpperCase() : "OT";
        switch (name) {
            case "list":
                return list("suggestion".equals(q.get("type")), q.getOrDefault("q", ""), number(q.get("offset"), 0), number(q.get("size"), 40));
            case "top":
                return ok(rows(tones(t -> t.countries.isEmpty() || t.countries.contains(country), "new".equals(q.get("order")) ? BY_DATE : BY_COUNT)));
            case "bucket":
                return ok(rows(bucket("id".equals(q.get("by")) ? hashtagOf(q.get("value")) : q.get("value"))));
            case "collections":
                return ok(collections(Boolean.parseBoolean(q.get("stats"))));
            case "keywords":
                return ok(List.of(Map.of("keyword", catalogue.keywords.getOrDefault(country, catalogue.keywords.get("OT")))));
            case "apps":
                return ok(catalogue.apps);
            case "notifies":
                return ok(notifies(country, "open".equals(q.get("sort")), new HashSet<>(Arrays.asList(q.getOrDefault("hidden", "").split(",")))));
            case "download":
                report(name, q);
                List<Tone> downloaded = tones(t -> t.id.equals(q.get("id")), BY_COUNT);
                downloaded.forEach(t -> t.count++);
                return ok(rows(downloaded));
            case "appclick":
                report(name, q);
                catalogue.apps.stream().filter(a -> a.get("id").getAsString().equals(q.get("app")))
                        .forEach(a -> a.addProperty("clicks", (a.has("clicks") ? a.get("clicks").getAsInt() : 0) + 1));
                return ok(List.of());
            case "request":
            case "feedback":
                report(name, q);
                return ok(List.of());
            case "reports":
                return ok(reports);
            case "country":
                return catalogue.countryOfLang.getOrDefault(q.getOrDefault("lang", ""), "OT");
            case "originstorage":
                return originStorage(lang, country);
            case "config":
            case "defaultinfo":
                return jsonSetting(q.getOrDefault("country", country).toUpperCase(), q.getOrDefault("page", "0"));
            default:
                throw new NoSuchElementException(name);
        }
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, Object> ok(List<?> data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", "ok");
        envelope.put("message", "");
        envelope.put("data", data);
        return envelope;
    }

    private List<Tone> tones(Predicate<Tone> filter, Comparator<Tone> order) {
        return catalogue.ringtones.stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    /** Ringtone rows as model/Ringtone reads them. */
    private static List<Map<String, String>> rows(List<Tone> tones) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Tone tone : tones) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", tone.id);
            row.put("name", tone.name);
            row.put("url", tone.url);
            row.put("count", String.valueOf(tone.count));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Search or suggestions. "newworldwide" and "downworldwide" list everything by date or by
     * downloads; "#tag" lists a tag; other text matches ringtones holding every word in their name,
     * tags or keywords. Suggestions are names with a word starting with the text.
     */
    private Map<String, Object> list(boolean suggestion, String query, int offset, int size) {
        String text = query.trim().toLowerCase();
        List<Tone> found;
        if (suggestion) {
            found = tones(t -> Arrays.stream(t.name.toLowerCase().split(" ")).anyMatch(w -> w.startsWith(text)), BY_COUNT);
        } else if (text.equals("newworldwide") || text.equals("downworldwide")) {
            found = tones(t -> true, text.startsWith("new") ? BY_DATE : BY_COUNT);
        } else if (text.startsWith("#")) {
            found = bucket(text.substring(1));
        } else {
            found = tones(t -> Arrays.stream(text.split("\\s+")).allMatch(
                    w -> (t.name + " " + t.tags + " " + t.keywords).toLowerCase().contains(w)), BY_COUNT);
        }
        return ok(rows(found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()))));
    }

    private List<Tone> bucket(String tag) {
        return tones(t -> t.tags.contains(tag), BY_COUNT);
    }

    private String hashtagOf(String collectionId) {
        for (JsonObject collection : catalogue.collections) {
            if (collection.get("id").getAsString().equals(collectionId)) {
                return collection.get("hashtag").getAsString();
            }
        }
        return "";
    }

    /** With stats each collection also tells how many ringtones it holds. */
    private List<JsonObject> collections(boolean stats) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject collection : catalogue.collections) {
            JsonObject copy = collection.deepCopy();
            if (stats) {
                copy.addProperty("count", bucket(copy.get("hashtag").getAsString()).size());
            }
            result.add(copy);
        }
        return result;
    }

    /** Notifies for the country ("all" or listed), of type "open" or the others, hidden ids left out. */
    private List<JsonObject> notifies(String country, boolean open, Set<String> hidden) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject notify : catalogue.notifies) {
            String countries = notify.get("countries").getAsString();
            if (!hidden.contains(notify.get("id").getAsString()) && open == "open".equals(notify.get("type").getAsString())
                    && (countries.equals("all") || Arrays.asList(countries.split(",")).contains(country))) {
                result.add(notify);
            }
        }
        return result;
    }

    private void report(String kind, Map<String, String> q) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("kind", kind);
        report.putAll(q);
        reports.add(report);
    }

    /** The storage to use; an unknown country in lang is told from the language. */
    private Map<String, String> originStorage(String lang, String country) {
        String language = lang.contains("_") ? lang.substring(0, lang.indexOf('_')) : lang;
        Map<String, String> origin = new LinkedHashMap<>();
        origin.put("lang", "OT".equals(country) ? language + "_" + catalogue.countryOfLang.getOrDefault(language, "OT") : lang);
        origin.put("storageOrigin", settings.getProperty("appName"));
        return origin;
    }

    /**
     * The config (model/JsonSetting): commonInfo naming this server for every role, and the
     * default ringtones (top downloads) of the country and of "OT".
     */
    private Map<String, Object> jsonSetting(String country, String page) {
        String api = settings.getProperty("defaultDomain");
        JsonObject info = catalogue.settings.deepCopy();
        info.addProperty("server", api);
        info.addProperty("serverNtf", api);
        info.addProperty("serverNtfV2", api);
        info.addProperty("serverClt", api);
        info.addProperty("storage", settings.getProperty("appName"));
        info.addProperty("urlStorageFailed", settings.getProperty("appName"));
        info.addProperty("urlDefaultInfo", settings.getProperty("pathPrefix"));
        info.addProperty("countryCodeURL", settings.getProperty("extraPath"));
        info.addProperty("originStoragePattern", settings.getProperty("versionFormat"));
        // Two hosts to time (ServerUrlChecker): a retired one whose check.txt is gone, and this one.
        info.addProperty("checkServer", base + "/retired," + base);
        info.addProperty("checkStorage", base + "/retired," + base);
        info.addProperty("activeServer", true);
        info.addProperty("lastUpdate", catalogue.ringtones.stream()
                .mapToLong(t -> LocalDate.parse(t.date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()).max().orElse(0));
        List<Map<String, Object>> servers = new ArrayList<>();
        for (String code : new LinkedHashSet<>(List.of(country, "OT"))) {
            List<Map<String, String>> rings = new ArrayList<>();
            for (Tone tone : tones(t -> t.countries.isEmpty() || t.countries.contains(code), BY_COUNT)) {
                rings.add(Map.of("id", tone.id, "name", tone.name, "path", tone.url, "countDown", String.valueOf(tone.count)));
            }
            servers.add(Map.of("country", code, "pageId", page, "ringtones", rings));
        }
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("commonInfo", info);
        setting.put("ServerInfo", servers);
        return setting;
    }
}
