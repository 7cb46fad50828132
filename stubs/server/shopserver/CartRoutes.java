// Part of the stand-in for the shop server the app talks to (stubs/server): the cart routes, written from
// Fragment_ShopingCar and ShopCarAdapter.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartRoutes {

    static void register(ShopServer s) {
        // GET, access_token: data{ischeckall, totalprice (of the selected rows), empty, list[{id, total, goodsid, stock,
        // optionstock, title, thumb, marketprice, productprice, optiontitle, optionid, specs, minbuy, unit, merchid,
        // merchsale, selected, totalmaxbuy}]}, all Strings.
        s.api("member.cart.get_cart", req -> {
            Member m = req.login();
            List<Object> list = new ArrayList<>();
            double totalprice = 0;
            boolean all = !m.cart.isEmpty();
            for (Member.CartRow r : m.cart) {
                Goods g = req.shop.goods(r.goodsid);
                Goods.Option o = g.option(r.optionid);
                if (r.selected) totalprice += CheckoutRoutes.price(g, o) * r.total;
                else all = false;
                list.add(map("id", String.valueOf(r.id), "total", String.valueOf(r.total), "goodsid", String.valueOf(g.id),
                        "stock", String.valueOf(g.stock), "optionstock", o == null ? "" : String.valueOf(o.stock),
                        "title", g.title, "thumb", req.url(g.thumb), "marketprice", money(CheckoutRoutes.price(g, o)),
                        "productprice", money(o == null ? g.productprice : o.productprice),
                        "optiontitle", o == null ? "" : o.title, "optionid", String.valueOf(r.optionid), "specs", "",
                        "minbuy", "1", "unit", g.unit, "merchid", "0", "merchsale", "0", "selected", r.selected ? "1" : "0",
                        "totalmaxbuy", String.valueOf(CheckoutRoutes.maxBuy(g, o))));
            }
            return ok(map("ischeckall", all, "totalprice", money(totalprice), "empty", m.cart.isEmpty(), "list", list));
        });

        // access_token, id (a cart row, or "0" for all rows), select "1"/"0": read as a BackBean.
        s.api("member.cart.select", req -> {
            Member m = req.login();
            boolean select = req.param("select").equals("1");
            if (req.param("id").equals("0")) {
                for (Member.CartRow r : m.cart) r.selected = select;
            } else {
                row(m, req.param("id")).selected = select;
            }
            return ok(null);
        });

        // access_token, id (a cart row), total: the new count, 1 to the most that may be bought.
        s.api("member.cart.update", req -> {
            Member m = req.login();
            Member.CartRow r = row(m, req.param("id"));
            Goods g = req.shop.goods(r.goodsid);
            int total = req.intParam("total", 0);
            if (total < 1) return Req.fail(FAILED, "数量不能小于1");
            if (total > CheckoutRoutes.maxBuy(g, g.option(r.optionid))) return Req.fail(FAILED, "库存不足");
            r.total = total;
            return ok(null);
        });

        // GET, access_token, ids[0], ids[1] ... (cart rows): their goods go to the favourites and the rows leave the cart.
        s.api("member.cart.tofavorite", req -> {
            Member m = req.login();
            List<Member.CartRow> rows = rows(req, m);
            for (Member.CartRow r : rows) if (!m.favorites.contains(r.goodsid)) m.favorites.add(r.goodsid);
            m.cart.removeAll(rows);
            return ok("已移入关注", null);
        });

        // POST, access_token, ids[0]=, ids[1]= ... (the app's field names end in "="; ids[i] is taken too).
        s.api("member.cart.remove", req -> {
            Member m = req.login();
            m.cart.removeAll(rows(req, m));
            return ok("删除成功", null);
        });
    }

    static Member.CartRow row(Member m, String id) {
        for (Member.CartRow r : m.cart) if (String.valueOf(r.id).equals(id)) return r;
        throw new Req.Fail(FAILED, "购物车中没有这件商品");
    }

    /** The cart rows named by the ids[i] (or ids[i]=) parameters; at least one. */
    static List<Member.CartRow> rows(Req req, Member m) {
        List<Member.CartRow> rows = new ArrayList<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().matches("ids\\[\\d+]=?")) rows.add(row(m, e.getValue()));
        }
        if (rows.isEmpty()) throw new Req.Fail(FAILED, "请先选中商品");
        return rows;
    }
}
