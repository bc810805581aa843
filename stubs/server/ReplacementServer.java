/*
 * Stands in for the servers the app calls by URL, none of which can be reached from here: the
 * maker's AI-cut, face-swap and launch-info servers, its CDNs (top backgrounds, sticker packs,
 * collage templates), the Unsplash API and a GIF search API. One program on this machine's
 * loopback answers for all of them over http (port 80) and https (port 443). The app's URLs stay as
 * written: the JVM's -Djdk.net.hosts.file=stubs/server/hosts points the host names at this machine,
 * and javax.net.ssl.trustStore trusts the certificate the build makes for them
 * (stubs/server/make-keystore.sh). See README.md, "Replacement servers".
 *
 * What it answers (host, path):
 *  - ml.photoapp.example  POST /GrabcutImageMask (multipart, part "file"): a PNG label map of the
 *    picture's size. Pixels that differ from the picture's border colour get the "person" colour
 *    of SegmentColors (0xFFC08080), the rest is background, written as 0 (transparent black), so a
 *    picture with nothing in it gives an all-zero answer (the app's "nothing found").
 *  - work.example  POST /FaceSwapMeme (multipart: "file", "option" = meme template id): the
 *    template picture www/work.example/memes/[option].png with the uploaded face pasted on its
 *    face. POST /FaceSwap (multipart: "file1" or "ref_name1" = the face, "file2" or "ref_name2" =
 *    the picture that gets it; a ref_name is a popular face, www/work.example/faces/[name].png):
 *    the second picture with the first one's face. The "face" of a picture is the part that differs
 *    from its border colour; a picture without one gets status 474, which MemeCreatorActivity
 *    answers with its face error screen. An unknown template gets 404.
 *  - ads.example, launch.example, bond.appmaker.example  GET or POST
 *    /adserver/api/2/cutpastephotoslaunch: the launch info in stubs/server/launch-info.json (keys
 *    as in UserData.toString: aicut, aicutleft, facecopy, popularFaceList ...).
 *  - api.unsplash.com, over the folders of www/api.unsplash.com/files/ (one folder per
 *    collection, each picture a photo whose id is its file name without extension):
 *    GET /users/[user]/collections -> [{id, title, cover_photo:{urls:{thumb}}}];
 *    GET /collections/[id]/photos -> [{id, urls:{thumb, regular, full}, user:{username,
 *    links:{html}}}]; GET /search/photos?query=Q -> {results:[the same photo objects]}, the
 *    photos whose name holds every word of Q; GET /photos/[id]/download -> {url}; the files
 *    themselves under /files/.
 *  - gif.example, over the GIFs of www/gif.example/gifs/ (file names are hyphenated words, e.g.
 *    happy-cat.gif), in the JSON the com.km.gifsearch.model classes read:
 *    GET /v1/categories -> {"tags":[{searchterm, image, name}]}, one per first word of a name;
 *    GET /v1/search?q=Q&limit=N -> {"results":[{tags:[words], media:[{mediumgif:{url},
 *    nanogif:{url}}]}]}, the GIFs whose name holds every word of Q;
 *    GET /v1/search_suggestions?q=Q&limit=N -> {"results":["..."]}, names and words starting
 *    with Q.
 *  - Any other GET: the file www/[host]/[path] as it is (cdn.example top backgrounds and collage
 *    templates, cdn3.example sticker packs ...). A [path] ending in .zip with no such file but a
 *    folder of that name without .zip is sent as a zip of that folder, its entries under the
 *    folder's name.
 *
 * Start: from the project folder after a build, java -cp target/classes server.ReplacementServer
 * (tests: the class rule server.ReplacementServerRule). Settings (system properties): stubs.server.www (default stubs/server/www), stubs.server.launch
 * (default stubs/server/launch-info.json), stubs.server.keystore (default
 * target/stub-server/server.p12), stubs.server.httpPort (80), stubs.server.httpsPort (443).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {
    /** Password of the keystore that make-keystore.sh writes. */
    static final char[] KEYSTORE_PASSWORD = "replacement".toCharArray();
    /** SegmentColors' "person" colour, the label every found object gets. */
    static final int PERSON = 0xFFC08080;
    /** Status the face-swap callers read as "no face found" (FaceSwapMemeTask's 474). */
    static final int NO_FACE = 474;

    private final File www;
    private final File launchInfo;

    ReplacementServer(File www, File launchInfo) {
        this.www = www;
        this.launchInfo = launchInfo;
    }

    /**
     * Serves until the process is stopped (the README's start command; tests start it through
     * ReplacementServerRule). A port that is already taken is taken, in practice, by another run
     * of this program (a parallel test run), so that is only logged; the test rule starts this
     * again once that run has freed the ports.
     */
    public static void main(String[] args) throws Exception {
        ReplacementServer handler = new ReplacementServer(
                new File(System.getProperty("stubs.server.www", "stubs/server/www")),
                new File(System.getProperty("stubs.server.launch", "stubs/server/launch-info.json")));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback,
                    Integer.getInteger("stubs.server.httpPort", 80)), 0);
            handler.serve(http);
        } catch (BindException e) {
            System.out.println("http port busy, left to the server there: " + e);
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback,
                    Integer.getInteger("stubs.server.httpsPort", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(
                    System.getProperty("stubs.server.keystore", "target/stub-server/server.p12")))));
            handler.serve(https);
        } catch (BindException e) {
            System.out.println("https port busy, left to the server there: " + e);
        }
        System.out.println("Replacement servers running; stop with Ctrl-C.");
        Thread.currentThread().join();
    }

    /** The JDK's own TLS provider, named, so that another one put first is not taken. */
    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (path.equals("/adserver/api/2/cutpastephotoslaunch")) {
                send(exchange, 200, "application/json", Files.readAllBytes(launchInfo.toPath()));
            } else if (post && host.equals("ml.photoapp.example") && path.equals("/GrabcutImageMask")) {
                grabcut(exchange, multipart(exchange));
            } else if (post && host.equals("work.example") && path.equals("/FaceSwapMeme")) {
                Map<String, byte[]> parts = multipart(exchange);
                faceSwap(exchange, image(parts.get("file")),
                        readImage(file("work.example", "/memes/" + text(parts, "option") + ".png")));
            } else if (post && host.equals("work.example") && path.equals("/FaceSwap")) {
                Map<String, byte[]> parts = multipart(exchange);
                faceSwap(exchange, side(parts, "1"), side(parts, "2"));
            } else if (host.equals("api.unsplash.com") && !path.startsWith("/files/")) {
                unsplash(exchange, path, query);
            } else if (host.equals("gif.example") && path.startsWith("/v1/")) {
                gifs(exchange, path.substring(4), query);
            } else {
                staticFile(exchange, host, path);
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- AI cut and face swap ----

    private void grabcut(HttpExchange exchange, Map<String, byte[]> parts) throws IOException {
        BufferedImage picture = image(parts.get("file"));
        if (picture == null) {
            send(exchange, 400, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean[] object = objectPixels(picture);
        int w = picture.getWidth();
        BufferedImage mask = new BufferedImage(w, picture.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < object.length; i++) {
            mask.setRGB(i % w, i / w, object[i] ? PERSON : 0);
        }
        send(exchange, 200, "image/png", png(mask));
    }

    /** Pastes the face of {@code face} on the face of {@code target}, scaled to its size. */
    private void faceSwap(HttpExchange exchange, BufferedImage face, BufferedImage target) throws IOException {
        if (face == null || target == null) {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean[] faceMask = objectPixels(face);
        Rectangle from = bounds(faceMask, face.getWidth());
        Rectangle to = bounds(objectPixels(target), target.getWidth());
        if (from == null || to == null) {
            send(exchange, NO_FACE, "text/plain", "no face found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The face alone: its background pixels become transparent before it is scaled.
        BufferedImage cut = new BufferedImage(from.width, from.height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < from.height; y++) {
            for (int x = 0; x < from.width; x++) {
                int sx = from.x + x, sy = from.y + y;
                cut.setRGB(x, y, faceMask[sy * face.getWidth() + sx] ? face.getRGB(sx, sy) | 0xFF000000 : 0);
            }
        }
        BufferedImage result = new BufferedImage(target.getWidth(), target.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(target, 0, 0, null);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(cut, to.x, to.y, to.width, to.height, null);
        g.dispose();
        send(exchange, 200, "image/png", png(result));
    }

    /** One side of /FaceSwap: the uploaded file, else the popular face named by ref_name. */
    private BufferedImage side(Map<String, byte[]> parts, String n) throws IOException {
        if (parts.containsKey("file" + n)) {
            return image(parts.get("file" + n));
        }
        return readImage(file("work.example", "/faces/" + text(parts, "ref_name" + n) + ".png"));
    }

    /**
     * The stand-in's object finder: a pixel belongs to the object when a channel differs by more
     * than 32 from the border colour, the colour most frequent along the picture's edge.
     */
    static boolean[] objectPixels(BufferedImage picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < w; x++) {
            counts.merge(picture.getRGB(x, 0), 1, Integer::sum);
            counts.merge(picture.getRGB(x, h - 1), 1, Integer::sum);
        }
        for (int y = 0; y < h; y++) {
            counts.merge(picture.getRGB(0, y), 1, Integer::sum);
            counts.merge(picture.getRGB(w - 1, y), 1, Integer::sum);
        }
        int border = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        boolean[] object = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = picture.getRGB(x, y);
                int diff = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    diff = Math.max(diff, Math.abs((c >>> shift & 0xFF) - (border >>> shift & 0xFF)));
                }
                object[y * w + x] = diff > 32;
            }
        }
        return object;
    }

    /** The box around the object pixels, or null when there are none. */
    private static Rectangle bounds(boolean[] object, int w) {
        Rectangle box = null;
        for (int i = 0; i < object.length; i++) {
            if (object[i]) {
                if (box == null) {
                    box = new Rectangle(i % w, i / w, 1, 1);
                } else {
                    box.add(new Rectangle(i % w, i / w, 1, 1));
                }
            }
        }
        return box;
    }

    // ---- Unsplash ----

    private void unsplash(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        File files = file("api.unsplash.com", "/files");
        String[] p = path.split("/");
        StringBuilder json = new StringBuilder();
        if (p.length == 4 && p[1].equals("users") && p[3].equals("collections")) {
            json.append('[');
            for (File collection : list(files)) {
                List<File> photos = list(collection);
                if (photos.isEmpty()) {
                    continue;
                }
                comma(json, '[').append("{\"id\":").append(quote(collection.getName()))
                        .append(",\"title\":").append(quote(collection.getName().replace('-', ' ')))
                        .append(",\"cover_photo\":{\"urls\":{\"thumb\":")
                        .append(quote(fileUrl(photos.get(0)))).append("}}}");
            }
            json.append(']');
        } else if (p.length == 4 && p[1].equals("collections") && p[3].equals("photos")
                && new File(files, p[2]).isDirectory() && !p[2].startsWith(".")) {
            json.append('[');
            for (File photo : list(new File(files, p[2]))) {
                photoJson(comma(json, '['), photo);
            }
            json.append(']');
        } else if (path.equals("/search/photos")) {
            // The photos whose name holds every word of the query, in the search's own wrapper.
            List<String> words = Arrays.asList(query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+"));
            json.append("{\"results\":[");
            for (File collection : list(files)) {
                for (File photo : list(collection)) {
                    if (!words.get(0).isEmpty() && Arrays.asList(id(photo).toLowerCase(Locale.ROOT).split("-")).containsAll(words)) {
                        photoJson(comma(json, '['), photo);
                    }
                }
            }
            json.append("]}");
        } else if (p.length == 4 && p[1].equals("photos") && p[3].equals("download")
                && photo(files, p[2]) != null) {
            json.append("{\"url\":").append(quote(fileUrl(photo(files, p[2])))).append('}');
        } else {
            send(exchange, 404, "application/json", "{\"errors\":[\"Not found\"]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A photo as PhotoSearchFragment.parsePhotos reads it; its collection stands for the
     * photographer, whose page (user.links.html) the app keeps as the licence link.
     */
    private static void photoJson(StringBuilder json, File photo) {
        String url = quote(fileUrl(photo));
        String user = photo.getParentFile().getName();
        json.append("{\"id\":").append(quote(id(photo)))
                .append(",\"urls\":{\"thumb\":").append(url).append(",\"regular\":").append(url)
                .append(",\"full\":").append(url).append("},\"user\":{\"username\":").append(quote(user))
                .append(",\"links\":{\"html\":").append(url).append("}}}");
    }

    private static File photo(File files, String id) {
        for (File collection : list(files)) {
            for (File photo : list(collection)) {
                if (id(photo).equals(id)) {
                    return photo;
                }
            }
        }
        return null;
    }

    private static String fileUrl(File photo) {
        return "https://api.unsplash.com/files/" + photo.getParentFile().getName() + "/" + photo.getName();
    }

    // ---- GIF search ----

    private void gifs(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        List<File> gifs = list(file("gif.example", "/gifs"));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder();
        if (call.equals("categories")) {
            Map<String, File> firsts = new TreeMap<>();
            for (File gif : gifs) {
                firsts.putIfAbsent(words(gif).get(0), gif);
            }
            json.append("{\"tags\":[");
            for (Map.Entry<String, File> category : firsts.entrySet()) {
                comma(json, '[').append("{\"searchterm\":").append(quote(category.getKey()))
                        .append(",\"image\":").append(quote(gifUrl(category.getValue())))
                        .append(",\"name\":").append(quote("#" + category.getKey())).append('}');
            }
            json.append("]}");
        } else if (call.equals("search")) {
            json.append("{\"results\":[");
            int n = 0;
            for (File gif : gifs) {
                if (n < limit && !q.isEmpty() && words(gif).containsAll(Arrays.asList(q.split("\\s+")))) {
                    n++;
                    String url = quote(gifUrl(gif));
                    StringBuilder tags = new StringBuilder("[");
                    for (String word : words(gif)) {
                        comma(tags, '[').append(quote(word));
                    }
                    comma(json, '[').append("{\"tags\":").append(tags).append("],\"media\":[{\"mediumgif\":{\"url\":")
                            .append(url).append("},\"nanogif\":{\"url\":").append(url).append("}}]}");
                }
            }
            json.append("]}");
        } else if (call.equals("search_suggestions")) {
            Set<String> suggestions = new LinkedHashSet<>();
            for (File gif : gifs) {
                suggestions.add(String.join(" ", words(gif)));
                suggestions.addAll(words(gif));
            }
            json.append("{\"results\":[");
            int n = 0;
            for (String suggestion : suggestions) {
                if (n < limit && !q.isEmpty() && suggestion.startsWith(q) && !suggestion.equals(q)) {
                    n++;
                    comma(json, '[').append(quote(suggestion));
                }
            }
            json.append("]}");
        } else {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> words(File gif) {
        return Arrays.asList(id(gif).toLowerCase(Locale.ROOT).split("-"));
    }

    private static String gifUrl(File gif) {
        return "https://gif.example/gifs/" + gif.getName();
    }

    // ---- Static files ----

    private void staticFile(HttpExchange exchange, String host, String path) throws IOException {
        File file = file(host, path);
        File folder = path.endsWith(".zip") ? file(host, path.substring(0, path.length() - 4)) : null;
        if (file != null && file.isFile()) {
            send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
        } else if (folder != null && folder.isDirectory()) {
            send(exchange, 200, "application/zip", zip(folder));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file for host and path under www, or null for a path that would leave it. */
    private File file(String host, String path) {
        if (host.isEmpty() || host.contains("/") || host.startsWith(".") || path.contains("..")) {
            return null;
        }
        return new File(new File(www, host), path);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, folder.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File child : list(folder)) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String type(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "json": return "application/json";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "zip": return "application/zip";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---- Requests and answers ----

    /**
     * The parts of a multipart body by name, split at the boundary that the request's
     * Content-Type names, as a server does: without it, no part is found.
     */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int end = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        Map<String, byte[]> parts = new HashMap<>();
        java.util.regex.Matcher boundary = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (end < 3 || !boundary.find()
                || !new String(body, 0, end, StandardCharsets.ISO_8859_1).equals("--" + boundary.group(1))) {
            return parts;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, end, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = end + 2;
        while (start < body.length) {
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + delimiter.length + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8).trim();
    }

    private static BufferedImage image(byte[] bytes) throws IOException {
        return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }

    private static BufferedImage readImage(File file) throws IOException {
        return file != null && file.isFile() ? ImageIO.read(file) : null;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The visible files of a folder, sorted by name; none for a missing folder. */
    private static List<File> list(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
        files.sort(null);
        return files;
    }

    private static String id(File file) {
        String name = file.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static StringBuilder comma(StringBuilder json, char open) {
        if (json.charAt(json.length() - 1) != open) {
            json.append(',');
        }
        return json;
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
