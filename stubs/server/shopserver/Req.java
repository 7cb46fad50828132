// Part of the stand-in for the shop server the app talks to (stubs/server): one request, and the answers.
package shopserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Req {
    /** Codes the app knows besides 0 (success): a route answers every other failure with FAILED. */
    public static final int FAILED = 1, NOT_LOGGED_IN = 2, SESSION_EXPIRED = 130;

    public final ShopServer server;
    public final Shop shop;
    /** Query parameters and form fields (urlencoded or multipart), UTF-8 decoded, in one map. */
    public final Map<String, String> params;
    /** Multipart parts with a file name, by field name. */
    public final Map<String, Upload> uploads;
    public final HttpExchange exchange;

    public static class Upload {
        public final String filename, contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Thrown by a route to answer {code, message}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Req(ShopServer server, Shop shop, Map<String, String> params, Map<String, Upload> uploads, HttpExchange exchange) {
        this.server = server;
        this.shop = shop;
        this.params = params;
        this.uploads = uploads;
        this.exchange = exchange;
    }

    /** The parameter, or "" when it was not sent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The member of the access_token sent, or null. */
    public Member member() {
        return shop.sessions.get(param("access_token"));
    }

    /**
     * The member of the access_token sent. Without a token the answer is code 2 (not logged in: the member centre
     * and the cart show their login panel and open LoginActivity); with a token this mall does not know (logged out,
     * reset password, other mall, server restarted) it is 130 (session expired: the callers clear the preferences and
     * post LogoutEvent).
     */
    public Member login() {
        if (param("access_token").isEmpty()) throw new Fail(NOT_LOGGED_IN, "请先登录");
        Member m = member();
        if (m == null) throw new Fail(SESSION_EXPIRED, "登录已过期，请重新登录");
        return m;
    }

    /** The full address of a file of this server, e.g. url("attachment/images/a.png"). */
    public String url(String path) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path;
    }

    public static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    public static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = map("code", 0, "message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int code, String message) {
        return map("code", code, "message", message);
    }

    /** A sum of money as the shop writes it, with two decimals. */
    public static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A JSON object from name, value, name, value ... in this order. */
    public static Map<String, Object> map(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) m.put((String) nameValues[i], nameValues[i + 1]);
        return m;
    }
}
