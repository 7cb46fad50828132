// Stand-in for the shop server the app talks to (utils/StringUtil's addresses): its HTTP side, its start and its
// data. The SMS gateway cannot be had: verification codes are printed on the console and kept for lastCode.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests: /app/index.php?i=MALL&c=entry&m=…&do=api&r=ROUTE (do=mobile for web pages); i picks the Shop, do and r
 * the Route (api(r, …) / page(r, …); the home page is api route ""). Any other path is a file: /attachment/PATH
 * and /PATH both serve files.get(PATH) (the pictures the data names, drawn here, and uploads).
 */
public class ShopServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** "api:" + r or "mobile:" + r to the route. */
    public final Map<String, Route> routes = new HashMap<>();
    /** i (1 for StringUtil.URL, 3 for URL_Copy) to its mall. */
    public final Map<Integer, Shop> shops = new LinkedHashMap<>();
    /** Files by path (e.g. "images/a_goods1.png"), served at /PATH and /attachment/PATH. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private HttpServer http;

    public ShopServer(File data) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                Shop shop = GSON.fromJson(e.getValue(), Shop.class);
                shop.uniacid = Integer.parseInt(e.getKey());
                shops.put(shop.uniacid, shop);
                drawPictures(e.getValue());
            }
        }
        // Each area adds its routes here.
        AccountRoutes.register(this);
        MemberRoutes.register(this);
        CommissionRoutes.register(this);
        HomeRoutes.register(this);
        OrderRoutes.register(this);
        CartRoutes.register(this); CheckoutRoutes.register(this); AddressRoutes.register(this);
        PayRoutes.register(this);
        MineRoutes.register(this);
    }

    public void api(String r, Route route) { routes.put("api:" + r, route); }

    public void page(String r, Route route) { routes.put("mobile:" + r, route); }

    public Shop shop(int i) { return shops.get(i); }

    /** The last verification code "sent" to mobile, in any mall, or null. */
    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    /** Sends an SMS: the gateway cannot be had, so the code goes to the console and is kept for lastCode. */
    public synchronized void sms(String mobile, String code) {
        System.out.println("SMS to " + mobile + ": " + code);
        lastCodes.put(mobile, code);
    }

    /** Keeps an uploaded file; its path, to be served at /PATH and /attachment/PATH. */
    public synchronized String saveFile(String filename, byte[] bytes) {
        String path = "images/upload/" + (files.size() + 1) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(path, bytes);
        return path;
    }

    /** Starts a server with stubs/shop-data.json (or the file the system property shop.data names) on 127.0.0.1. */
    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer(dataFile());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();  // no executor: one request at a time
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server at " + s.address());
    }

    static File dataFile() {
        String p = System.getProperty("shop.data");
        if (p != null) return new File(p);
        File f = new File("stubs/shop-data.json");
        if (f.exists()) return f;
        try {  // target/test-classes -> the project
            return new File(ShopServer.class.getProtectionDomain().getCodeSource().getLocation().toURI().resolve("../../stubs/shop-data.json"));
        } catch (Exception e) {
            return f;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.endsWith("/index.php")) {
                byte[] file;
                synchronized (this) { file = files.get(path.replaceFirst("^/(attachment/)?", "")); }
                if (file == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, URLConnection.guessContentTypeFromName(path), file);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Req.Upload> uploads = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) decodeMultipart(type, body, params, uploads);
            else decodeForm(new String(body, StandardCharsets.UTF_8), params);

            Shop shop = shops.get(params.getOrDefault("i", "").matches("\\d+") ? Integer.valueOf(params.get("i")) : null);
            Route route = routes.get(params.get("do") + ":" + params.getOrDefault("r", ""));
            Object answer;
            if (shop == null || route == null) answer = Req.fail(Req.FAILED, "没有这个接口");
            else try {
                answer = route.handle(new Req(this, shop, params, uploads, ex));
            } catch (Req.Fail f) {
                answer = Req.fail(f.code, f.getMessage());
            }
            int status = shop == null || route == null ? 404 : 200;
            if (answer instanceof String) send(ex, status, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            else send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void decodeForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: parts with a filename go to uploads, the others to params. */
    static void decodeMultipart(String type, byte[] body, Map<String, String> params, Map<String, Req.Upload> uploads) {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
            if (!name.find()) continue;
            if (filename.find()) {
                Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                uploads.put(name.group(1), new Req.Upload(filename.group(1), ct.find() ? ct.group(1) : null, bytes));
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Draws a small picture for every relative "….png" path the data names. */
    private void drawPictures(JsonElement e) throws IOException {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) drawPictures(c);
        else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> c : ((JsonObject) e).entrySet()) drawPictures(c.getValue());
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String path = e.getAsString();
            if (path.endsWith(".png") && !path.contains("://") && !files.containsKey(path)) files.put(path, png(path));
        }
    }

    static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        int colour = seed.hashCode() | 0x404040;
        for (int x = 0; x < 60; x++) for (int y = 0; y < 60; y++) img.setRGB(x, y, x / 20 == y / 20 ? 0xffffff : colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
