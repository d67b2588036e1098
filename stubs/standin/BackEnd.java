// Stand-in for the app's REST back end (service/UserListInterface), for tests and the start
// command: a plain JDK HttpServer that serves the interface's paths at the host root with JSON
// bodies, keeps its data in memory (Store) and optionally saves it as JSON in a file.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackEnd {

    /** What a handler gets: the path, query, JSON body and, on authorised paths, the session. */
    static final class Request {
        String path;
        Map<String, String> query = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        String token;
        Store.Session session;
        Business business;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        /** This server's root as the client reached it ("http://host:port/"), for URLs in replies. */
        String base;
        /** The file parts of a multipart body by part name; its text parts are the body's keys. */
        final Map<String, Upload> files = new HashMap<>();
        /** Set by a handler that answers with a file instead of JSON. */
        byte[] file;
        String fileType;

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        JsonArray arr() {
            if (!body.isJsonArray()) {
                throw new Refusal(422, "A JSON array is expected");
            }
            return body.getAsJsonArray();
        }

        String str(String key) {
            return BackEnd.str(obj(), key);
        }

        int num(String key) {
            return BackEnd.num(obj(), key);
        }

        /** A text value as sent, untrimmed (passwords); "" when absent. */
        String raw(String key) {
            JsonElement e = obj().get(key);
            return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
        }
    }

    /** One file part of a multipart body. */
    static final class Upload {
        String fileName;
        String contentType;
        byte[] bytes;
    }

    /** Ends a request with an HTTP error status; the message goes into the JSON body. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        JsonElement handle(Request request) throws Exception;
    }

    /** The routing table the area classes fill: exact path -> handler, with or without a token. */
    static final class Routes {
        private final Map<String, Handler> open = new HashMap<>();
        private final Map<String, Handler> authorised = new HashMap<>();
        private final Map<String, Handler> fetch = new HashMap<>();

        void open(String path, Handler handler) {
            open.put(path, handler);
        }

        void auth(String path, Handler handler) {
            authorised.put(path, handler);
        }

        /** A GET path without a token (files the app loads by URL). */
        void get(String path, Handler handler) {
            fetch.put(path, handler);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Store store;
    private final Path dataFile;
    private final Routes routes = new Routes();
    private HttpServer server;
    private ExecutorService executor;

    private BackEnd(Store store, Path dataFile) {
        this.store = store;
        this.dataFile = dataFile;
        Auth.addRoutes(routes, store);
        Profiles.addRoutes(routes, store);
        Customers.addRoutes(routes, store);
        Products.addRoutes(routes, store);
        Subscriptions.addRoutes(routes, store);
        Payments.addRoutes(routes, store);
        Agents.addRoutes(routes, store);
        Complaints.addRoutes(routes, store);
        Companies.addRoutes(routes, store);
        Statuses.addRoutes(routes, store);
        Bills.addRoutes(routes, store);
        Receipts.addRoutes(routes, store);
        PlanChanges.addRoutes(routes, store);
        Reports.addRoutes(routes, store);
        Expenses.addRoutes(routes, store);
        Uploads.addRoutes(routes, store);
        Notifications.addRoutes(routes, store);
        Plans.addRoutes(routes, store);
    }

    /** Starts a stand-in with an empty store on localhost; port 0 picks a free port. */
    public static BackEnd start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(port), keeping the data in the given JSON file (read at start, written on change). */
    public static BackEnd start(int port, Path dataFile) throws IOException {
        BackEnd backEnd = new BackEnd(Store.load(dataFile), dataFile);
        backEnd.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backEnd.executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "standin-http");
            thread.setDaemon(true);
            return thread;
        });
        backEnd.server.setExecutor(backEnd.executor);
        backEnd.server.createContext("/", backEnd::serve);
        backEnd.server.start();
        log("listening on http://localhost:" + backEnd.port() + "/" + (dataFile == null ? "" : " (data: " + dataFile + ")"));
        return backEnd;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public synchronized void stop() {
        if (executor.isShutdown()) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        persist();
        log("stopped");
    }

    /** Port from the first argument, -Dstandin.port or 8080; data file from the second or -Dstandin.data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
        String data = args.length > 1 ? args[1] : System.getProperty("standin.data");
        BackEnd backEnd = start(port, data == null || data.isEmpty() ? null : Paths.get(data));
        Runtime.getRuntime().addShutdownHook(new Thread(backEnd::stop));
    }

    static void log(String message) {
        System.out.println("[standin] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        Request request = new Request();
        try {
            request.path = normalise(exchange.getRequestURI().getPath());
            request.query = query(exchange.getRequestURI().getRawQuery());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Bearer ")) {
                request.token = authorization.substring("Bearer ".length()).trim();
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.base = "http://" + (host == null ? "localhost:" + port() : host) + "/";
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                multipart(request, exchange.getRequestBody().readAllBytes(), contentType);
            } else {
                request.body = body(exchange.getRequestBody());
            }
            Handler fetch = "GET".equals(exchange.getRequestMethod()) ? routes.fetch.get(request.path) : null;
            Handler open = fetch != null ? fetch : routes.open.get(request.path);
            Handler authorised = fetch != null ? null : routes.authorised.get(request.path);
            if (open == null && authorised == null) {
                log("no handler for " + exchange.getRequestMethod() + " " + request.path);
                throw new Refusal(404, "Not found: " + request.path);
            }
            if (fetch == null && !"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "Use POST for " + request.path);
            }
            synchronized (store) {
                if (open != null) {
                    reply = open.handle(request);
                } else {
                    authorise(request);
                    reply = authorised.handle(request);
                }
                persist();
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = status(0, refusal.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException | DateTimeException e) {
            status = 400;
            reply = status(0, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = status(0, "Server error: " + e);
            e.printStackTrace();
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        boolean isFile = status == 200 && request.file != null;
        byte[] bytes = isFile ? request.file : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", isFile ? request.fileType : "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : request.replyHeaders.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A valid, unexpired token of an existing business, or 401. */
    private void authorise(Request request) {
        Store.Session session = request.token == null ? null : store.sessions.get(request.token);
        if (session == null || session.revoked) {
            throw new Refusal(401, "Unauthenticated");
        }
        if (System.currentTimeMillis() > session.expiresAt) {
            throw new Refusal(401, "Token expired");
        }
        request.session = session;
        request.business = store.businesses.get(session.did);
    }

    private void persist() {
        if (dataFile != null) {
            try {
                store.save(dataFile);
            } catch (IOException e) {
                log("could not save " + dataFile + ": " + e);
            }
        }
    }

    /** "api/x", "/api/x" and "//api/x/" all name the same route "/api/x". */
    private static String normalise(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** A multipart/form-data body: text parts become the body's keys, file parts go to files. */
    private static void multipart(Request request, byte[] data, String contentType) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            throw new Refusal(400, "Multipart body without boundary");
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject form = new JsonObject();
        int at = indexOf(data, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length - 2] != '-') {
            int headersStart = at + delimiter.length;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                throw new Refusal(400, "Broken multipart body");
            }
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
            if (name.find()) {
                if (fileName.find()) {
                    Upload upload = new Upload();
                    upload.fileName = fileName.group(1);
                    upload.contentType = type.find() ? type.group(1).trim() : "application/octet-stream";
                    upload.bytes = content;
                    request.files.put(name.group(1), upload);
                } else {
                    form.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
        request.body = form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonElement body(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
    }

    // JSON helpers shared by the area classes.

    static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject meta(int maxVersion) {
        JsonObject meta = new JsonObject();
        meta.addProperty("max_version", maxVersion);
        return meta;
    }

    /** A value as text ("" when absent or null); numbers the app sends as strings are read as well. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    /** A whole number sent as a number or as text; 0 when absent or not a number. */
    static int num(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
