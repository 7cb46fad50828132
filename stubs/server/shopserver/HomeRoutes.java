// Part of the stand-in for the shop server the app talks to (stubs/server): the home page, the cart count, the version
// check, the start picture, the goods list and categories, the goods page (and its add-to-cart link), the article list and the stores,
// written from MainActivity, Fragment_HomePage, Fragment_AllSort, GoodsDetailActivity, NewsListActivity,
// OnlineEducationActivity and StoreActivity.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HomeRoutes {
    /** The mall addresses GoodsDetailActivity recognises in the goods page's links (only compared, never fetched). */
    static final String MALL_A = "http://mall.example/", MALL_B = "http://mallcopy.example/";
    static final String[] FLAGS = {"isrecommand", "isnew", "ishot", "isdiscount", "issendfree", "istime"};

    static void register(ShopServer s) {
        // The home page (no r), GET, access_token ("" allowed; an unknown one is 130). data.items: the shop's home
        // blocks in order, keyed M0, M1 ...; a goods block gets data{C0: {thumb, title, price, gid ...}} from its
        // goodsids ([] when none is left), a notice block data{C0: {title, linkurl}} from the notices; a picture's
        // imgurl becomes a full address (the app shows it as given; banner, menu and goods paths get URL_ there).
        s.api("", req -> {
            if (!req.param("access_token").isEmpty()) req.login();
            JsonObject items = new JsonObject();
            for (JsonElement e : req.shop.home) {
                JsonObject block = e.getAsJsonObject().deepCopy();
                String id = block.get("id").getAsString();
                if (id.equals("goods")) {
                    JsonObject data = new JsonObject();
                    for (JsonElement gid : block.remove("goodsids").getAsJsonArray()) {
                        Goods g = req.shop.goods(gid.getAsInt());
                        if (g != null) data.add("C" + data.size(), ShopServer.GSON.toJsonTree(map("thumb", g.thumb,
                                "title", g.title, "subtitle", g.subtitle, "price", money(minPrice(g)), "gid", String.valueOf(g.id),
                                "total", String.valueOf(g.stock), "bargain", "0", "productprice", money(g.productprice),
                                "credit", "0", "ctype", "1", "gtype", "0", "sales", String.valueOf(g.sales))));
                    }
                    block.add("data", data.size() == 0 ? new JsonArray() : data);
                } else if (id.equals("notice")) {
                    JsonObject data = new JsonObject();
                    for (Notice n : req.shop.notices) data.add("C" + data.size(), ShopServer.GSON.toJsonTree(map("title", n.title, "linkurl", "")));
                    block.add("data", data);
                } else if (id.equals("picture")) {
                    for (Map.Entry<String, JsonElement> p : block.getAsJsonObject("data").entrySet()) {
                        JsonObject picture = p.getValue().getAsJsonObject();
                        picture.addProperty("imgurl", req.url("attachment/" + picture.get("imgurl").getAsString()));
                    }
                }
                items.add("M" + items.size(), block);
            }
            return ok(map("items", items));
        });

        // GET, access_token: data.cartcount, the pieces in the member's cart (MainActivity's badge).
        s.api("member.cart.count", req -> {
            int count = 0;
            for (Member.CartRow r : req.login().cart) count += r.total;
            return ok(map("cartcount", count));
        });

        // POST mobiletype=android: data{version, url, release} (Fragment_HomePage reads it as a VersionBean).
        s.api("index.checkupdate", req -> {
            if (!req.param("mobiletype").equals("android")) return Req.fail(FAILED, "没有该系统的版本");
            Version v = req.shop.version;
            return ok(map("version", v.version, "url", v.url, "release", v.release));
        });

        // GET: data.thumb, the start picture's full address, "" when the mall has none (MainActivity, at start).
        s.api("index.activity", req -> ok(map("thumb", req.shop.startPic.isEmpty() ? "" : req.url(req.shop.startPic))));

        // GET: data.category[{id, name, thumb}] (the filter of Fragment_AllSort).
        s.api("shop.get_category", req -> {
            List<Object> list = new ArrayList<>();
            for (Category c : req.shop.categories) list.add(map("id", String.valueOf(c.id), "name", c.name, "thumb", req.url(c.thumb)));
            return ok(map("category", list));
        });

        // POST access_token, page, pagesize, keywords (in the title or subtitle), cate, the flags isrecommand ... istime
        // ("1": only goods with it), order ("" the shop's order, sales, minprice), by (asc, desc): data{total, pagesize,
        // pagecount, list[{id, title, subtitle, thumb (full address, shown as given), thumb_url, minprice, ...}]}.
        s.api("goods.get_list", req -> {
            String keywords = req.param("keywords").trim(), cate = req.param("cate");
            List<Goods> found = new ArrayList<>();
            for (Goods g : req.shop.goods) {
                boolean ok = (keywords.isEmpty() || g.title.contains(keywords) || g.subtitle.contains(keywords))
                        && (cate.isEmpty() || cate.equals(String.valueOf(g.cate)));
                for (String f : FLAGS) ok &= !req.param(f).equals("1") || g.has(f);
                if (ok) found.add(g);
            }
            Comparator<Goods> by = null;
            if (req.param("order").equals("sales")) by = Comparator.comparingInt(g -> g.sales);
            else if (req.param("order").equals("minprice")) by = Comparator.comparingDouble(HomeRoutes::minPrice);
            if (by != null) found.sort(req.param("by").equals("asc") ? by : by.reversed());
            int pagesize = Math.max(1, req.intParam("pagesize", 10)), page = Math.max(1, req.intParam("page", 1));
            List<Object> list = new ArrayList<>();
            for (Goods g : found.subList(Math.min(found.size(), (page - 1) * pagesize), Math.min(found.size(), page * pagesize))) {
                list.add(map("id", String.valueOf(g.id), "title", g.title, "subtitle", g.subtitle, "thumb", req.url(g.thumb),
                        "thumb_url", req.url(g.thumb), "minprice", money(minPrice(g)), "isdiscount", g.has("isdiscount") ? "1" : "0",
                        "isdiscount_time", "0", "sales", String.valueOf(g.sales), "salesreal", String.valueOf(g.sales),
                        "total", String.valueOf(g.stock), "bargain", "0", "type", "1", "ispresell", "0", "virtual", "0",
                        "hasoption", g.options.isEmpty() ? "0" : "1"));
            }
            return ok(map("total", String.valueOf(found.size()), "pagesize", pagesize,
                    "pagecount", (found.size() + pagesize - 1) / pagesize, "list", list));
        });

        // GET id, access_token: the goods page (HTML) for GoodsDetailActivity's WebView, which turns its links into
        // the app's actions: buy now (MALL/…&r=order.create&id=&optionid=&total=), the cart (MALL/…&r=member.cart),
        // the log-in (app9vcom:##//getLogin/?) for a visitor, and add to cart, a link to this server's
        // member.cart.add page. Opening it records the goods in the member's history.
        s.api("goods.detailpage", req -> {
            Goods g = req.shop.goods(req.intParam("id", 0));
            if (g == null) return html("商品详情", "<p>商品不存在</p>");
            Member m = req.member();
            if (m != null) m.visit(req.shop.newId(), g.id);
            String mall = (req.shop.uniacid == 3 ? MALL_B : MALL_A) + "app/index.php?i=" + req.shop.uniacid + "&c=entry&m=ewei_shopv2&do=mobile";
            StringBuilder b = new StringBuilder("<img src=\"" + req.url("attachment/" + g.thumb) + "\">")
                    .append("<h1>").append(esc(g.title)).append("</h1><p>").append(esc(g.subtitle)).append("</p>")
                    .append("<p>￥").append(money(minPrice(g))).append(" 原价￥").append(money(g.productprice))
                    .append(" 销量").append(g.sales).append(" 库存").append(g.stock).append("</p>");
            List<Goods.Option> options = g.options.isEmpty() ? null : g.options;
            for (int i = 0; i < (options == null ? 1 : options.size()); i++) {
                Goods.Option o = options == null ? null : options.get(i);
                String q = "&id=" + g.id + "&optionid=" + (o == null ? 0 : o.id) + "&total=1";
                b.append("<p>").append(o == null ? "" : esc(o.title) + " ￥" + money(o.marketprice) + " ");
                if (m == null) {
                    b.append("<a href=\"app9vcom:##//getLogin/?\">登录后购买</a>");
                } else {
                    b.append("<a href=\"").append(mall).append("&r=order.create").append(q).append("\">立即购买</a> ")
                            .append("<a href=\"").append(req.url("app/index.php?i=" + req.shop.uniacid + "&c=entry&m=ewei_shopv2&do=mobile&r=member.cart.add" + q
                            + "&access_token=" + req.param("access_token"))).append("\">加入购物车</a>");
                }
                b.append("</p>");
            }
            if (m != null) b.append("<p><a href=\"").append(mall).append("&r=member.cart\">购物车</a></p>");
            return html(g.title, b.append(g.content).toString());
        });

        // POST access_token, id: the goods (GoodsDetailActivity's retry asks it and only looks for an answer).
        s.api("goods.get_detail", req -> {
            Goods g = req.shop.goods(req.intParam("id", 0));
            if (g == null) return Req.fail(FAILED, "商品不存在");
            return ok(map("goods", map("id", String.valueOf(g.id), "title", g.title, "subtitle", g.subtitle, "thumb", req.url(g.thumb),
                    "marketprice", money(minPrice(g)), "productprice", money(g.productprice), "total", String.valueOf(g.stock),
                    "sales", String.valueOf(g.sales), "content", g.content)));
        });

        // The goods page's add-to-cart link: GET id, optionid, total, access_token. Adds to the member's cart (a row
        // per goods and option, within what may be bought) and sends the WebView to app9vcom:##//cartAdd/?, which
        // GoodsDetailActivity takes as "added"; a visitor is sent to app9vcom:##//getLogin/?.
        s.page("member.cart.add", req -> {
            Member m = req.member();
            if (m == null) return go("app9vcom:##//getLogin/?");
            int id = req.intParam("id", 0), optionid = req.intParam("optionid", 0), total = req.intParam("total", 1);
            Member.CartRow row = null;
            for (Member.CartRow r : m.cart) if (r.goodsid == id && r.optionid == optionid) row = r;
            try {
                CheckoutRoutes.item(req.shop, id, optionid, total + (row == null ? 0 : row.total));
            } catch (Req.Fail f) {
                return html("加入购物车", "<p>" + esc(f.getMessage()) + "</p>");
            }
            if (row == null) {
                row = new Member.CartRow();
                row.id = req.shop.newId();
                row.goodsid = id;
                row.optionid = optionid;
                m.cart.add(row);
            }
            row.total += total;
            return go("app9vcom:##//cartAdd/?id=" + id + "&total=" + row.total);
        });

        // The article list (NewsListActivity, and OnlineEducationActivity by the home menu's link): the shop's
        // notices, newest first as kept, each with its text.
        s.page("article.list", req -> {
            StringBuilder b = new StringBuilder();
            for (Notice n : req.shop.notices) {
                b.append("<h2>").append(esc(n.title)).append("</h2><p>").append(n.createtime).append("</p>").append(n.detail);
            }
            return html("文章", req.shop.notices.isEmpty() ? "<p>暂无文章</p>" : b.toString());
        });

        // POST access_token (StoreActivity sends ""; no log-in needed): data.list[{id, storename, address, tel}].
        s.api("store.selector", req -> {
            List<Object> list = new ArrayList<>();
            for (Store st : req.shop.stores) list.add(map("id", String.valueOf(st.id), "storename", st.storename, "address", st.address, "tel", st.tel));
            return ok(map("list", list));
        });
    }

    /** The lowest price of a goods: of its options if it has any. */
    static double minPrice(Goods g) {
        double min = g.options.isEmpty() ? g.marketprice : Double.MAX_VALUE;
        for (Goods.Option o : g.options) min = Math.min(min, o.marketprice);
        return min;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    /** A page that sends the WebView on to url at once. */
    static String go(String url) {
        return "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body><a href=\"" + url + "\">继续</a></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
