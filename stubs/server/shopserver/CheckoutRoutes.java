// Part of the stand-in for the shop server the app talks to (stubs/server): the order preview, making the order and
// the member's coupons, written from Fragment_ShopingCar, ConfirmOrderActivity, CouponListSelectActivity,
// CouponListActivity and their adapters.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckoutRoutes {
    /** Freight of an order unless all its goods are sent free (issendfree). */
    static final double DISPATCH = 10;
    static final long DAY = 24 * 60 * 60;

    static void register(ShopServer s) {
        // access_token, id (goods), optionid, total from the goods page (buy now), or id "" for the cart's selected rows;
        // gdid, liveid; addressid ("": the default address). Read by Fragment_ShopingCar (code only) and
        // ConfirmOrderActivity: data{merchs, address ("false" or an object), goods[{shopname, goods[...]}], goodsprice,
        // total, couponcount, discountprice, dispatch_price, realprice, fromcart}.
        s.api("order.create", req -> {
            Member m = req.login();
            boolean fromcart = req.param("id").isEmpty();
            List<Order.Item> items = new ArrayList<>();
            if (fromcart) {
                for (Member.CartRow r : m.cart) if (r.selected) items.add(item(req.shop, r.goodsid, r.optionid, r.total));
                if (items.isEmpty()) return Req.fail(FAILED, "请选择要结算的商品");
            } else {
                items.add(item(req.shop, req.intParam("id", 0), req.intParam("optionid", 0), Math.max(1, req.intParam("total", 1))));
            }
            Address a = req.param("addressid").isEmpty() ? defaultAddress(m) : address(m, req.param("addressid"));
            List<Object> goods = new ArrayList<>();
            int count = 0;
            double goodsprice = 0;
            for (Order.Item i : items) {
                Goods g = req.shop.goods(i.goodsid);
                goods.add(map("id", String.valueOf(i.goodsid), "goodsid", String.valueOf(i.goodsid), "title", i.title,
                        "thumb", req.url(i.thumb), "optionid", String.valueOf(i.optionid), "optiontitle", i.optiontitle,
                        "hasdiscount", "0", "total", String.valueOf(i.total), "price", money(i.price),
                        "marketprice", money(i.price), "merchid", "0", "cates", String.valueOf(g.cate), "unit", g.unit,
                        "totalmaxbuy", String.valueOf(maxBuy(g, g.option(i.optionid))), "minbuy", "1"));
                count += i.total;
                goodsprice += i.price * i.total;
            }
            double dispatch = dispatch(req.shop, items);
            return ok(map("merchs", list(map("merchid", "0", "goodsprice", money(goodsprice))),
                    "address", a == null ? "false" : addressRow(req, a), "goods", list(map("shopname", req.shop.name, "goods", goods)),
                    "goodsprice", money(goodsprice), "total", String.valueOf(count),
                    "couponcount", String.valueOf(usable(req.shop, m, goodsprice).size()), "discountprice", money(0),
                    "dispatch_price", money(dispatch), "realprice", money(goodsprice + dispatch), "fromcart", fromcart ? "1" : "0"));
        });

        // access_token, goods[i][goodsid] (the preview row's goodsid), goods[i][total], goods[i][optionid], the
        // rest of goods[i][…] (ignored: prices are the shop's), fromcart, addressid, remark, couponid ("" none), and
        // fields the shop has no use for. Makes the order (unpaid): stock goes down, the coupon is used, the address is
        // copied, the goods leave the cart when fromcart is "1". data{orderid}.
        s.api("order.create.submit", req -> {
            Member m = req.login();
            List<Order.Item> items = new ArrayList<>();
            for (int n = 0; req.params.containsKey("goods[" + n + "][goodsid]"); n++) {
                String p = "goods[" + n + "]";
                items.add(item(req.shop, req.intParam(p + "[goodsid]", 0), req.intParam(p + "[optionid]", 0), req.intParam(p + "[total]", 0)));
            }
            if (items.isEmpty()) return Req.fail(FAILED, "请选择要结算的商品");
            if (req.param("addressid").isEmpty()) return Req.fail(FAILED, "请先填写收货地址");
            Address a = address(m, req.param("addressid"));
            Order o = new Order();
            o.goods = items;
            for (Order.Item i : items) o.goodsprice += i.price * i.total;
            o.dispatchprice = dispatch(req.shop, items);
            if (!req.param("couponid").isEmpty()) {
                Member.MyCoupon mc = null;
                for (Member.MyCoupon c : usable(req.shop, m, o.goodsprice)) if (String.valueOf(c.id).equals(req.param("couponid"))) mc = c;
                if (mc == null) return Req.fail(FAILED, "优惠券不可用");
                Coupon c = coupon(req.shop, mc.couponid);
                o.couponid = mc.id;
                o.couponprice = c.backtype == 1 ? (o.goodsprice + o.dispatchprice) * (10 - c.discount) / 10 : c.backmoney;
                mc.used = true;
                mc.usetime = System.currentTimeMillis() / 1000;
            }
            for (Order.Item i : items) {
                Goods g = req.shop.goods(i.goodsid);
                Goods.Option op = g.option(i.optionid);
                g.stock -= i.total;
                if (op != null) op.stock -= i.total;
            }
            if (req.param("fromcart").equals("1")) {
                m.cart.removeIf(r -> r.selected && items.stream().anyMatch(i -> i.goodsid == r.goodsid && i.optionid == r.optionid));
            }
            o.price = Math.max(0, Math.round((o.goodsprice + o.dispatchprice - o.discountprice - o.couponprice) * 100) / 100.0);
            o.id = req.shop.newId();
            o.memberid = m.id;
            o.createtime = System.currentTimeMillis() / 1000;
            o.ordersn = "SH" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + o.id;
            o.status = Order.UNPAID;
            o.remark = req.param("remark");
            o.address = a.copy();
            req.shop.orders.add(o);
            return ok("下单成功", map("orderid", String.valueOf(o.id)));
        });

        // access_token, goods (JSON list of ConfirmOrder_GoodsBean: goodsid, optionid, total …), merchs: the member's
        // coupons usable for these goods, data{coupons[{id, backtype (int), discount, backmoney, couponname, timestr}]}.
        s.api("sale.coupon.util.query", req -> {
            Member m = req.login();
            double goodsprice = 0;
            try {
                for (JsonElement e : JsonParser.parseString(req.param("goods")).getAsJsonArray()) {
                    Order.Item i = item(req.shop, e.getAsJsonObject().get("goodsid").getAsInt(),
                            e.getAsJsonObject().get("optionid").getAsInt(), e.getAsJsonObject().get("total").getAsInt());
                    goodsprice += i.price * i.total;
                }
            } catch (RuntimeException e) {
                if (e instanceof Req.Fail) throw e;
                return Req.fail(FAILED, "商品信息错误");
            }
            List<Object> coupons = new ArrayList<>();
            for (Member.MyCoupon mc : usable(req.shop, m, goodsprice)) {
                Coupon c = coupon(req.shop, mc.couponid);
                coupons.add(map("id", String.valueOf(mc.id), "backtype", c.backtype, "discount", String.valueOf(c.discount),
                        "backmoney", c.backtype == 1 ? c.discount + "折" : money(c.backmoney), "couponname", c.couponname,
                        "timestr", timestr(mc, c)));
            }
            return ok(map("coupons", coupons));
        });

        // access_token, cate ("" usable, "used", "past": expired unused), page, pagesize: data{pagecount (0: none),
        // list[{_backmoney, title2, couponname, title5, timestr}]}, newest first.
        s.api("sale.coupon.my.getlist_new", req -> {
            Member m = req.login();
            String cate = req.param("cate");
            if (!cate.matches("|used|past")) return Req.fail(FAILED, "参数错误");
            long now = System.currentTimeMillis() / 1000;
            List<Object> rows = new ArrayList<>();
            for (int n = m.coupons.size() - 1; n >= 0; n--) {
                Member.MyCoupon mc = m.coupons.get(n);
                Coupon c = coupon(req.shop, mc.couponid);
                String state = mc.used ? "used" : now > mc.gettime + c.days * DAY ? "past" : "";
                if (!state.equals(cate)) continue;
                rows.add(map("_backmoney", c.backtype == 1 ? c.discount + "折" : "￥" + money(c.backmoney),
                        "title2", c.enough > 0 ? "满" + money(c.enough) + "可用" : "无门槛", "couponname", c.couponname,
                        "title5", c.backtype == 1 ? "折扣券" : "立减券", "timestr", timestr(mc, c)));
            }
            int size = Math.max(1, req.intParam("pagesize", 10)), page = Math.max(1, req.intParam("page", 1));
            int from = Math.min(rows.size(), (page - 1) * size);
            return ok(map("pagecount", (rows.size() + size - 1) / size, "list", rows.subList(from, Math.min(rows.size(), from + size))));
        });
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object i : items) l.add(i);
        return l;
    }

    /** The unit price of a goods, or of its option. */
    static double price(Goods g, Goods.Option o) { return o == null ? g.marketprice : o.marketprice; }

    /** The most of a goods (option) one order may hold: its stock, and its maxbuy if set. */
    static int maxBuy(Goods g, Goods.Option o) {
        int stock = o == null ? g.stock : o.stock;
        return g.maxbuy > 0 ? Math.min(g.maxbuy, stock) : stock;
    }

    /** An order row of total pieces of the goods (option), checked against the shop's goods and stock. */
    static Order.Item item(Shop shop, int goodsid, int optionid, int total) {
        Goods g = shop.goods(goodsid);
        if (g == null) throw new Req.Fail(FAILED, "商品不存在");
        Goods.Option o = g.option(optionid);
        if (o == null && !g.options.isEmpty()) throw new Req.Fail(FAILED, "请选择" + g.title + "的规格");
        if (total < 1) throw new Req.Fail(FAILED, "数量不能小于1");
        if (total > maxBuy(g, o)) throw new Req.Fail(FAILED, g.title + "库存不足");
        Order.Item i = new Order.Item();
        i.goodsid = g.id;
        i.optionid = o == null ? 0 : o.id;
        i.total = total;
        i.title = g.title;
        i.optiontitle = o == null ? "" : o.title;
        i.thumb = g.thumb;
        i.price = price(g, o);
        return i;
    }

    static double dispatch(Shop shop, List<Order.Item> items) {
        for (Order.Item i : items) if (!shop.goods(i.goodsid).has("issendfree")) return DISPATCH;
        return 0;
    }

    static Address address(Member m, String id) {
        for (Address a : m.addresses) if (String.valueOf(a.id).equals(id)) return a;
        throw new Req.Fail(FAILED, "收货地址不存在");
    }

    /** The default address, else the first one, else null. */
    static Address defaultAddress(Member m) {
        for (Address a : m.addresses) if (a.isdefault.equals("1")) return a;
        return m.addresses.isEmpty() ? null : m.addresses.get(0);
    }

    /** An address as AddressBean and ConfirmOrderActivity read it. */
    static Map<String, Object> addressRow(Req req, Address a) {
        return map("id", String.valueOf(a.id), "uniacid", String.valueOf(req.shop.uniacid), "openid", "", "realname", a.realname,
                "mobile", a.mobile, "province", a.province, "city", a.city, "area", a.area, "address", a.address,
                "isdefault", a.isdefault, "zipcode", "", "deleted", "0", "street", "", "datavalue", a.datavalue, "streetdatavalue", "");
    }

    static Coupon coupon(Shop shop, int id) {
        for (Coupon c : shop.coupons) if (c.id == id) return c;
        throw new Req.Fail(FAILED, "优惠券不存在");
    }

    /** The member's coupons not used, not expired and reached by goodsprice. */
    static List<Member.MyCoupon> usable(Shop shop, Member m, double goodsprice) {
        long now = System.currentTimeMillis() / 1000;
        List<Member.MyCoupon> l = new ArrayList<>();
        for (Member.MyCoupon mc : m.coupons) {
            Coupon c = coupon(shop, mc.couponid);
            if (!mc.used && now <= mc.gettime + c.days * DAY && goodsprice >= c.enough) l.add(mc);
        }
        return l;
    }

    static String timestr(Member.MyCoupon mc, Coupon c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        return f.format(new Date(mc.gettime * 1000)) + "至" + f.format(new Date((mc.gettime + c.days * DAY) * 1000));
    }
}
