// Stands in for the app's deals server, which can't be had here: a small in-process HTTP server
// (com.sun.net.httpserver, 127.0.0.1, a free port) that speaks the app's protocol (config, cities,
// offers, stores, view counts, click logs, the caller's IP and images) from the data file
// stubs/server/deals-data.txt. Plain JDK only; see ../shared/DESIGN.md, "The deals server and its stand-in".
package com.lorneto.ksaendeals.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class DealsServer {
    /** The data file, relative to the project root (the working directory of Maven's tests). */
    public static final Path DATA_FILE = Paths.get("stubs/server/deals-data.txt");
    /** What a valid pn decrypts to. */
    static final String PACKAGE_NAME = "com.lorneto.ksaendeals";
    /** The reply to a request whose pn/mz pair does not check out; the app cannot parse it. */
    static final String BAD_KEY = "error: bad key";
    /** One small plain JPEG (a solid colour, 60x80) served for every known image name. */
    static final byte[] JPEG = solidJpeg(60, 80, 0x3C8DBC);

    record City(String id, String image, String nameEn, String nameAr) {}
    record Store(String id, String nameEn, String nameAr) {}
    record Offer(String path, String cityId, String storeId, String titleEn, String titleAr,
                 String pageCount, int endOffset, String thumbnail) {}

    private final List<String> settings = new CopyOnWriteArrayList<>();
    private final List<City> cities = new ArrayList<>();
    private final List<String> categories = new ArrayList<>(); // each "id#image#name"
    private final Map<String, Store> stores = new LinkedHashMap<>();
    private final List<Offer> offers = new ArrayList<>();
    private final Set<String> images = new HashSet<>(); // paths under /deals/
    private final Map<String, Integer> views = new ConcurrentHashMap<>();
    private final List<Map<String, String>> clicks = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService pool;

    private DealsServer() {}

    /** Loads the data file and starts serving on 127.0.0.1 at a free port. */
    public static DealsServer start() {
        DealsServer s = new DealsServer();
        try {
            s.load(Files.readAllLines(DATA_FILE, UTF_8));
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "deals-server");
                t.setDaemon(true);
                return t;
            });
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.createContext("/", s::handle);
            s.server.setExecutor(s.pool);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {@code http://127.0.0.1:PORT/}, the value for AppSettings.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The URL that answers with the caller's address. */
    public String ipUrl() {
        return baseUrl() + "ip";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** How many views of this offer were counted (offviews.php?d=PATH). */
    public int views(String offerPath) {
        return views.getOrDefault(offerPath, 0);
    }

    /** The logged click forms (ip, model, version, code), oldest first. */
    public List<Map<String, String>> clicks() {
        return clicks;
    }

    /** The 27 settings values, in AppSettings.parseSettings order; a test may change them. */
    public List<String> settings() {
        return settings;
    }

    private void load(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] v = f[0].equals("settings") && f.length == 2
                    ? f[1].split(",", -1) : Arrays.copyOfRange(f, 1, f.length);
            for (String field : v) {
                if (field.isBlank() || field.matches(".*[#,%|].*")) throw bad(line);
            }
            int count = switch (f[0]) {
                case "settings" -> 27;
                case "city" -> 4;
                case "category", "store" -> 3;
                case "offer" -> 8;
                default -> -1;
            };
            if (v.length != count) throw bad(line);
            switch (f[0]) {
                case "settings" -> settings.addAll(Arrays.asList(v));
                case "city" -> cities.add(new City(v[0], v[1], v[2], v[3]));
                case "category" -> categories.add(String.join("#", v));
                case "store" -> stores.put(v[0], new Store(v[0], v[1], v[2]));
                default -> { // offer
                    if (!stores.containsKey(v[2])) throw bad(line);
                    offers.add(new Offer(v[0], v[1], v[2], v[3], v[4], v[5], Integer.parseInt(v[6]), v[7]));
                }
            }
        }
        if (settings.size() != 27) throw new IllegalArgumentException("need one settings line of 27 values");
        for (Store s : stores.values()) {
            images.add("markets/" + s.id() + ".jpg");
            images.add("comps/" + s.id() + ".jpg");
        }
        for (Offer o : offers) {
            images.add("thumbs/" + o.thumbnail());
            for (int n = 1; n <= pages(o); n++) {
                images.add("offers/" + o.path() + "/" + n + ".jpg");
                images.add("allthumbs/" + o.path() + "/" + n + ".jpg");
            }
        }
    }

    private static IllegalArgumentException bad(String line) {
        return new IllegalArgumentException("bad line in " + DATA_FILE + ": " + line);
    }

    /** The page count as a number; a non-number counts as 1 page, as the app reads it. */
    private static int pages(Offer o) {
        try {
            return Integer.parseInt(o.pageCount());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                form.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            }
            String reply = null;
            if (path.equals("/ip")) {
                reply = ex.getRemoteAddress().getAddress().getHostAddress();
            } else if (path.startsWith("/deals/andr/")) {
                reply = api(path.substring("/deals/andr/".length()), form);
            } else if (path.startsWith("/deals/") && images.contains(path.substring("/deals/".length()))) {
                send(ex, 200, "image/jpeg", JPEG);
                return;
            }
            if (reply == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            else send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(UTF_8));
        }
    }

    /** The reply to an /deals/andr/ request, or null for an unknown one. */
    private String api(String name, Map<String, String> form) {
        boolean en = !"false".equals(form.get("en"));
        switch (name) {
            case "cities.php":
                return cities(en);
            case "offviews.php":
                views.merge(form.getOrDefault("d", ""), 1, Integer::sum);
                return "ok";
            case "clicks_log_en.php":
                clicks.add(form);
                return "ok";
            case "config/config_en4.php":
            case "v2/moffers_filter.php":
            case "v2/fav_maroffers.php":
            case "v2/companies_en.php":
            case "v2/comp_offers_en.php":
                break;
            default:
                return null;
        }
        String key = form.get("mz");
        if (!keyOk(form.get("pn"), key)) return BAD_KEY;
        switch (name) {
            case "config/config_en4.php":
                try {
                    return HexFormat.of().formatHex(aes(Cipher.ENCRYPT_MODE, key, String.join(",", settings).getBytes(UTF_8)));
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            case "v2/moffers_filter.php":
                return offers(o -> o.cityId().equals(form.get("ci")), en);
            case "v2/fav_maroffers.php":
                Set<String> ids = new HashSet<>();
                for (String id : form.getOrDefault("ids", "").split(",")) ids.add(id.trim());
                return offers(o -> o.cityId().equals(form.get("city")) && ids.contains(o.storeId()), en);
            case "v2/comp_offers_en.php":
                return offers(o -> o.storeId().equals(form.get("md")), en);
            default: // v2/companies_en.php
                List<String> out = new ArrayList<>(List.of("companies"));
                for (Store s : stores.values()) {
                    out.add(s.id());
                    out.add(en ? s.nameEn() : s.nameAr());
                }
                return String.join(",", out);
        }
    }

    /** {@code cities#id#image#name...%id#image#name...} (cities, then categories). */
    private String cities(boolean en) {
        List<String> out = new ArrayList<>(List.of("cities"));
        for (City c : cities) out.addAll(List.of(c.id(), c.image(), en ? c.nameEn() : c.nameAr()));
        return String.join("#", out) + "%" + String.join("#", categories);
    }

    /** {@code offers#} and then 8 fields per matching offer, in data file order. */
    private String offers(Predicate<Offer> which, boolean en) {
        List<String> out = new ArrayList<>();
        for (Offer o : offers) {
            if (!which.test(o)) continue;
            Store s = stores.get(o.storeId());
            out.addAll(List.of(o.path(), en ? o.titleEn() : o.titleAr(), en ? s.nameEn() : s.nameAr(),
                    o.pageCount(), LocalDate.now().plusDays(o.endOffset()).toString(),
                    String.valueOf(views(o.path())), o.storeId(), o.thumbnail()));
        }
        return "offers#" + String.join("#", out);
    }

    /** True when pn (hex) decrypts with the 16-character key mz to the app's package name. */
    static boolean keyOk(String pn, String mz) {
        try {
            return mz != null && mz.length() == 16
                    && PACKAGE_NAME.equals(new String(aes(Cipher.DECRYPT_MODE, mz, HexFormat.of().parseHex(pn)), UTF_8));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** The protocol's cipher: AES with the key's UTF-8 bytes, ECB, PKCS5 padding. */
    static byte[] aes(int mode, String key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return form;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] solidJpeg(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
