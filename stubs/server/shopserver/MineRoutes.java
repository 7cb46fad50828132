// Part of the stand-in for the shop server the app talks to (stubs/server): favourites, browsing history, notices
// and exchange codes, written from MyCollectActivity, MyFooterActivity, MessageAnnouncementActivity,
// MessageAnnouncementDetailActivity and ResultActivity.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MineRoutes {

    static void register(ShopServer s) {
        // access_token, page, pagesize: data{pagecount, list[{id, goodsid, title, thumb, marketprice, productprice,
        // merchid}]}, newest first; a favourite's id is its goods id.
        s.api("member.favorite.get_list", req -> {
            Member m = req.login();
            List<Object> rows = new ArrayList<>();
            for (int i = m.favorites.size() - 1; i >= 0; i--) {
                Goods g = req.shop.goods(m.favorites.get(i));
                if (g != null) rows.add(goodsRow(req, g, map("id", String.valueOf(g.id))));
            }
            return ok(page(req, rows));
        });

        // access_token, ids ("3,7,9"): read as a BackBean.
        s.api("member.favorite.remove", req -> {
            Member m = req.login();
            List<String> ids = ids(req);
            if (!m.favorites.removeIf(id -> ids.contains(String.valueOf(id)))) return Req.fail(FAILED, "请选择要删除的收藏");
            return ok("删除成功", null);
        });

        // access_token, page, pagesize: data{pagecount, list[{id, goodsid, title, thumb, marketprice, productprice,
        // createtime, merchid, merchname}]}, newest first.
        s.api("member.history.get_list", req -> {
            Member m = req.login();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            List<Object> rows = new ArrayList<>();
            for (Member.Visit v : m.history) {
                Goods g = req.shop.goods(v.goodsid);
                if (g != null) rows.add(goodsRow(req, g, map("id", String.valueOf(v.id),
                        "createtime", format.format(new Date(v.createtime * 1000)), "merchname", req.shop.name)));
            }
            return ok(page(req, rows));
        });

        // access_token, ids: read as a BackBean.
        s.api("member.history.remove", req -> {
            Member m = req.login();
            List<String> ids = ids(req);
            if (!m.history.removeIf(v -> ids.contains(String.valueOf(v.id)))) return Req.fail(FAILED, "请选择要删除的足迹");
            return ok("删除成功", null);
        });

        // access_token, page, pagesize: data{pagecount, list[{id, uniacid, displayorder, title, thumb, link, detail,
        // status, createtime, shopid, iswxapp}]}.
        s.api("shop.notice.get_list", req -> {
            req.login();
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < req.shop.notices.size(); i++) {
                Notice n = req.shop.notices.get(i);
                rows.add(map("id", String.valueOf(n.id), "uniacid", String.valueOf(req.shop.uniacid),
                        "displayorder", String.valueOf(i), "title", n.title, "thumb", req.url(n.thumb), "link", "",
                        "detail", n.detail, "status", "1", "createtime", n.createtime, "shopid", "0", "iswxapp", "0"));
            }
            return ok(page(req, rows));
        });

        // access_token, id: data{notice{title, createtime, detail}}; a notice this mall does not have: data "".
        s.api("shop.notice.detail", req -> {
            for (Notice n : req.shop.notices) {
                if (String.valueOf(n.id).equals(req.param("id").trim())) {
                    return ok(map("notice", map("title", n.title, "createtime", n.createtime, "detail", n.detail)));
                }
            }
            return ok("公告不存在", "");
        });

        // access_token, key; codetype (1: balance) and all in the address: data[{has, type, val, count, key}], each
        // look-up counted.
        s.api("exchange", req -> {
            req.login();
            ExchangeCode c = usable(req);
            c.count++;
            return ok(Arrays.asList(map("has", 1, "type", c.type, "val", money(c.val), "count", String.valueOf(c.count), "key", c.key)));
        });

        // access_token, key; exchange=1 in the address: the code's value goes to the member's balance, once.
        s.api("exchange.balance", req -> {
            Member m = req.login();
            ExchangeCode c = usable(req);
            c.used = true;
            m.money += c.val;
            return ok("兑换成功，" + money(c.val) + "元已存入余额", null);
        });
    }

    /** The exchange code of the key sent, of the codetype in the address ("1" if absent), not used yet. */
    static ExchangeCode usable(Req req) {
        String type = req.param("codetype").isEmpty() ? "1" : req.param("codetype");
        for (ExchangeCode c : req.shop.exchangeCodes) {
            if (c.key.equalsIgnoreCase(req.param("key").trim()) && c.type.equals(type)) {
                if (c.used) throw new Req.Fail(FAILED, "此兑换码已被使用");
                return c;
            }
        }
        throw new Req.Fail(FAILED, "兑换码不存在");
    }

    static List<String> ids(Req req) {
        return Arrays.asList(req.param("ids").replace(" ", "").split(","));
    }

    static Map<String, Object> goodsRow(Req req, Goods g, Map<String, Object> row) {
        row.put("goodsid", String.valueOf(g.id));
        row.put("title", g.title);
        row.put("thumb", req.url(g.thumb));
        row.put("marketprice", money(g.marketprice));
        row.put("productprice", money(g.productprice));
        row.put("merchid", "0");
        return row;
    }

    /** The page asked for (page from 1, pagesize rows) of rows, with pagecount. */
    static Map<String, Object> page(Req req, List<Object> rows) {
        int size = Math.max(1, req.intParam("pagesize", 10)), page = Math.max(1, req.intParam("page", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        return map("pagecount", Math.max(1, (rows.size() + size - 1) / size),
                "list", rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
