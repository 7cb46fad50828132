// Part of the stand-in for the shop server the app talks to (stubs/server): the state of one mall (i=1 or i=3).
package shopserver;

import com.google.gson.JsonArray;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Seeded by Gson from the mall's section of stubs/shop-data.json (the fields below the seed line), then changed
 * by the routes. The server runs one request at a time, so the state needs no locks.
 */
public class Shop {
    static final SecureRandom RANDOM = new SecureRandom();
    static final long CODE_LIFE = 10 * 60 * 1000;

    public int uniacid;  // the i parameter
    // seed
    public String name = "";
    public Version version = new Version();
    /** The picture MainActivity shows at start (index.activity), "" for none. */
    public String startPic = "";
    public List<Category> categories = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    /**
     * Home page blocks in the shape Fragment_HomePage reads (id banner, menu, title, goods, picture, notice, blank),
     * except: a goods block names its goods in "goodsids" and a notice block has no data; the home route fills
     * their data from the goods and notices.
     */
    public JsonArray home = new JsonArray();
    public List<Notice> notices = new ArrayList<>();
    public List<Store> stores = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<ExchangeCode> exchangeCodes = new ArrayList<>();
    /** The member form (ComplateDataActivity), by field key. */
    public Map<String, DiyField> diyform = new LinkedHashMap<>();
    public List<Member> members = new ArrayList<>();
    /** Orders of all members (Order.memberid), made by order.create.submit. */
    public final List<Order> orders = new ArrayList<>();
    /** Partner commission settings (CommissionRoutes). */
    public CommissionSet commission = new CommissionSet();
    // runtime (transient: not from the data file)
    /** access_token to member. */
    public transient Map<String, Member> sessions = new HashMap<>();
    /** mobile + "|" + temp to {code, time sent}. */
    public transient Map<String, String[]> codes = new HashMap<>();
    private transient final AtomicInteger ids = new AtomicInteger(1000);

    /** A new id for anything this mall makes (members, orders, addresses ...); seeded ids stay below 1000. */
    public int newId() { return ids.incrementAndGet(); }

    /** The back office accepts the member's partner application (CommissionRoutes: commission.register). */
    public void acceptPartner(Member m) {
        m.isagent = "1";
        m.status = "1";
    }

    public Member memberByMobile(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    public Goods goods(int id) {
        for (Goods g : goods) if (g.id == id) return g;
        return null;
    }

    /** Logs the member in: a new access_token. */
    public String newSession(Member m) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(token, m);
        return token;
    }

    /** A new 6-digit code for mobile and temp (sms_reg, sms_forget, sms_bind, sms_changepwd). */
    public String newCode(String mobile, String temp) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile + "|" + temp, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return code;
    }

    /** True if code is the last one sent for mobile and temp and is not older than 10 minutes; it is then used up. */
    public boolean useCode(String mobile, String temp, String code) {
        String[] c = codes.get(mobile + "|" + temp);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE) return false;
        codes.remove(mobile + "|" + temp);
        return true;
    }
}
