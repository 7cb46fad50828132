// Part of the stand-in for the shop server the app talks to (stubs/server): a member of one mall.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Member {
    public int id;
    public String mobile = "", pwd = "", nickname = "", avatar = "", realname = "", weixin = "", birthday = "", city = "";
    public String levelname = "普通会员";
    public double money;   // balance (余额)
    public double credit;  // points (积分)
    public String isagent = "0", status = "0";  // partner: applied / approved ("1")
    /** Partner links (CommissionRoutes): the partner who invited the member (0: none) and since when (seconds). */
    public int agentid;
    public long agenttime;
    /** The partner application's mobile, the Alipay account last withdrawn to, the withdrawals asked. */
    public String agentmobile = "", alipay = "";
    public List<Withdrawal> withdrawals = new ArrayList<>();
    /** Answers to the member form (Shop.diyform), by field key: a String, or a Map for a region field. */
    public Map<String, Object> memberdata = new LinkedHashMap<>();
    /** Cart rows (member.cart.*), favourites (goods ids), addresses and the coupons taken (CheckoutRoutes). */
    public List<CartRow> cart = new ArrayList<>();
    public List<Integer> favorites = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<MyCoupon> coupons = new ArrayList<>();
    /** Browsing history (足迹), newest first: goods.detailpage records each goods page opened (visit). */
    public List<Visit> history = new ArrayList<>();

    /** One goods page opened at createtime (seconds); id is the record's own id (member.history.remove). */
    public static class Visit { public int id, goodsid; public long createtime; }

    /** Records that the goods page was opened now: the goods moves to the top of the history. */
    public void visit(int id, int goodsid) {
        history.removeIf(v -> v.goodsid == goodsid);
        Visit v = new Visit();
        v.id = id;
        v.goodsid = goodsid;
        v.createtime = System.currentTimeMillis() / 1000;
        history.add(0, v);
    }

    public static class CartRow { public int id, goodsid, optionid, total; public boolean selected = true; }

    /** A coupon (Shop.coupons, by couponid) taken at gettime (seconds), usable until gettime + days; used once. */
    public static class MyCoupon { public int id, couponid; public long gettime, usetime; public boolean used; }
}
