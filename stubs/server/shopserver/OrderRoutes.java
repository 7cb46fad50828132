// Part of the stand-in for the shop server the app talks to (stubs/server): the member's orders (list, detail,
// cancel, receipt, recycle bin, logistics, refunds) and the picture upload, written from OrderListActivity,
// OrderDetailActivity, OrderLogistActivity, PackListActivity, RebateActivity, CheckRebateProgressActivity,
// ExchangedActivity and UserMessageActivity.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderRoutes {
    static final String[] STATUS = {"已取消", "待付款", "待发货", "待收货", "已完成"};  // by status + 1
    static final String[] REFUND = {"退款申请中", "退货申请中", "换货申请中"};  // by Refund.rtype

    static void register(ShopServer s) {
        // access_token, status (11 or none: all; 0..3; 4: a refund asked, refundstate; 5: the recycle bin), page,
        // pagesize, merchid: data{pagecount, list[{id, ordersn, price, status, statusstr, userdeleted, goods_num,
        // goods[{shopname, goods[...]}]}]}, newest first.
        s.api("order.get_list", req -> {
            Member m = req.login();
            int status = req.intParam("status", 11);
            List<Object> rows = new ArrayList<>();
            for (int i = req.shop.orders.size() - 1; i >= 0; i--) {
                Order o = req.shop.orders.get(i);
                if (o.memberid != m.id || o.userdeleted != (status == 5 ? 1 : 0)) continue;
                if (status == 4 ? o.refundstate == 0 : status != 11 && status != 5 && o.status != status) continue;
                int num = 0;
                List<Object> goods = new ArrayList<>();
                for (int k = 0; k < o.goods.size(); k++) {
                    Order.Item it = o.goods.get(k);
                    num += it.total;
                    Order.Parcel p = parcel(o, k);
                    goods.add(map("goodsid", str(it.goodsid), "total", str(it.total), "title", it.title, "thumb", thumb(req, it),
                            "status", "1", "price", money(it.price), "optiontitle", it.optiontitle,
                            "optionid", str(it.optionid), "specs", "", "merchid", "0", "seckill", "0", "seckill_taskid", "0",
                            "sendtype", p == null ? "0" : str(p.sendtype), "expresscom", p == null ? o.expresscom : p.expresscom,
                            "expresssn", p == null ? o.expresssn : p.expresssn, "express", "", "sendtime", time(o.sendtime),
                            "finishtime", time(o.finishtime), "remarksend", "", "seckilltask", false));
                }
                rows.add(map("id", str(o.id), "ordersn", o.ordersn, "price", money(o.price), "status", str(o.status),
                        "statusstr", statusstr(o), "userdeleted", str(o.userdeleted), "goods_num", num,
                        "goods", java.util.Collections.singletonList(map("shopname", req.shop.name, "goods", goods))));
            }
            return ok(MineRoutes.page(req, rows));
        });

        // access_token, id: data{order{...}, address{...}, shop{name}, express ("false", the steps [{time, step}] of an
        // order sent in one parcel, or the parcels [{sendtype, orderid, goods[{expresscom, expresssn, ...}]}]),
        // goods[{title, price, thumb, total, optionname, diyformfields[{data_type, tp_name, tp_must, diy_type}],
        // diyformdata{key: text}}]}.
        s.api("order.detail", req -> {
            Order o = order(req);
            Address a = o.address == null ? new Address() : o.address;
            Object express = o.packages.isEmpty() ? (o.express.isEmpty() ? "false" : o.express) : parcels(req, o);
            List<Object> goods = new ArrayList<>();
            for (Order.Item it : o.goods) {
                List<Object> fields = new ArrayList<>();
                Map<String, Object> data = new java.util.LinkedHashMap<>();
                for (Map.Entry<String, DiyField> f : it.diyform.entrySet()) {
                    fields.add(map("data_type", f.getValue().data_type, "tp_name", f.getValue().tp_name,
                            "tp_must", f.getValue().tp_must, "diy_type", f.getKey()));
                    Object v = it.diyformdata.get(f.getKey());
                    data.put(f.getKey(), v == null ? "" : v instanceof String ? v : ShopServer.GSON.toJson(v));
                }
                goods.add(map("title", it.title, "price", money(it.price), "thumb", thumb(req, it),
                        "total", str(it.total), "optionname", it.optiontitle, "diyformfields", fields, "diyformdata", data));
            }
            return ok(map("order", map("id", str(o.id), "status", str(o.status), "statusstr", statusstr(o),
                    "price", money(o.price), "remark", o.remark, "goodsprice", money(o.goodsprice),
                    "dispatchprice", money(o.dispatchprice), "ordersn", o.ordersn, "createtime", time(o.createtime),
                    "paytime", time(o.paytime), "sendtime", time(o.sendtime), "finishtime", time(o.finishtime),
                    "canrefund", String.valueOf(canRefund(o)), "refundstate", str(o.refundstate), "userdeleted", str(o.userdeleted)),
                    "address", map("realname", a.realname, "mobile", a.mobile, "province", a.province, "city", a.city,
                            "area", a.area, "address", a.address),
                    "shop", map("name", req.shop.name), "express", express, "goods", goods));
        });

        // access_token, id, remark (the reason): an unpaid order is cancelled; its goods go back to stock and its
        // coupon back to the member (order.create.submit took them). Read as a BackBean.
        s.api("order.op.cancel", req -> {
            Order o = order(req);
            if (o.status != Order.UNPAID) return Req.fail(FAILED, "只能取消待付款的订单");
            o.status = Order.CANCELLED;
            o.closereason = req.param("remark");
            for (Order.Item it : o.goods) {
                Goods g = req.shop.goods(it.goodsid);
                if (g == null) continue;
                g.stock += it.total;
                if (g.option(it.optionid) != null) g.option(it.optionid).stock += it.total;
            }
            for (Member.MyCoupon c : req.member().coupons) if (c.id == o.couponid) c.used = false;
            return ok("订单已取消", null);
        });

        // access_token, id: a sent order is received.
        s.api("order.op.finish", req -> {
            Order o = order(req);
            if (o.status != Order.SENT) return Req.fail(FAILED, "只能确认待收货的订单");
            o.status = Order.DONE;
            o.finishtime = System.currentTimeMillis() / 1000;
            return ok("确认收货成功", null);
        });

        // access_token, id, userdeleted: 1 a cancelled or done order to the recycle bin, 0 back from it, 2 out of it
        // for good.
        s.api("order.op.delete", req -> {
            Order o = order(req);
            switch (req.param("userdeleted")) {
                case "1":
                    if (o.status != Order.CANCELLED && o.status != Order.DONE) return Req.fail(FAILED, "只能删除已取消或已完成的订单");
                    o.userdeleted = 1;
                    return ok("订单已删除", null);
                case "0":
                    if (o.userdeleted != 1) return Req.fail(FAILED, "订单不在回收站");
                    o.userdeleted = 0;
                    return ok("订单已恢复", null);
                case "2":
                    if (o.userdeleted != 1) return Req.fail(FAILED, "请先删除订单到回收站");
                    o.userdeleted = 2;
                    return ok("订单已彻底删除", null);
                default:
                    return Req.fail(FAILED, "参数错误");
            }
        });

        // access_token, id, sendtype ("" or none: the order, or its parcels; N: parcel N): data{expresscom, expresssn,
        // express[{step, time}], bundlelist (absent when sent in one parcel)[{sendtype, orderid, goods[{title, thumb,
        // total, expresscom, expresssn}]}]}.
        s.api("order.express", req -> {
            Order o = order(req);
            if (o.sendtime == 0 && o.packages.isEmpty()) return Req.fail(FAILED, "订单还未发货");
            String sendtype = req.param("sendtype").trim();
            if (o.packages.isEmpty()) return ok(map("expresscom", o.expresscom, "expresssn", o.expresssn, "express", o.express));
            if (sendtype.isEmpty()) return ok(map("expresscom", "", "expresssn", "", "express", new ArrayList<>(), "bundlelist", parcels(req, o)));
            for (Order.Parcel p : o.packages) {
                if (str(p.sendtype).equals(sendtype)) return ok(map("expresscom", p.expresscom, "expresssn", p.expresssn, "express", p.express));
            }
            return Req.fail(FAILED, "包裹不存在");
        });

        // access_token, id: data{price (the most that can be refunded), refund ("false", or the refund asked{status,
        // rtype, price, reason, content, imgs[]})}.
        s.api("order.refund", req -> {
            Order o = order(req);
            if (!canRefund(o) && o.refund == null) return Req.fail(FAILED, "此订单不能申请退款");
            Order.Refund r = o.refund;
            return ok(map("price", money(o.price), "refund", r == null || r.status == -2 ? "false"
                    : map("status", str(r.status), "rtype", str(r.rtype), "price", money(r.price),
                    "reason", r.reason, "content", r.content, "imgs", r.imgs)));
        });

        // access_token, id, rtype (0 refund, 1 return, 2 exchange), reason, price, content, images[i] (uploaded paths):
        // the refund asked on a paid order, up to what was paid. Read as a BackBean.
        s.api("order.refund.submit", req -> {
            Order o = order(req);
            if (!canRefund(o)) return Req.fail(FAILED, "此订单不能申请退款");
            int rtype = req.intParam("rtype", -1);
            if (rtype < 0 || rtype > 2) return Req.fail(FAILED, "请选择处理方式");
            double price;
            try {
                price = Double.parseDouble(req.param("price").trim());
            } catch (NumberFormatException e) {
                return Req.fail(FAILED, "请输入正确的退款金额");
            }
            if (price <= 0) return Req.fail(FAILED, "请输入正确的退款金额");
            if (price > o.price + 0.001) return Req.fail(FAILED, "退款金额不能超过" + money(o.price) + "元");
            Map<Integer, String> imgs = new TreeMap<>();
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                if (e.getKey().matches("images\\[\\d+]")) imgs.put(Integer.valueOf(e.getKey().replaceAll("\\D", "")), e.getValue());
            }
            Order.Refund r = new Order.Refund();
            r.rtype = rtype;
            r.price = price;
            r.reason = req.param("reason");
            r.content = req.param("content");
            r.imgs.addAll(imgs.values());
            r.createtime = System.currentTimeMillis() / 1000;
            o.refund = r;
            o.refundstate = rtype == 2 ? 2 : 1;
            return ok("申请已提交，请等待商家处理", null);
        });

        // access_token, id: the refund asked is withdrawn.
        s.api("order.refund.cancel", req -> {
            Order o = order(req);
            if (o.refundstate == 0 || o.refund == null || o.refund.status != 0) return Req.fail(FAILED, "没有可以取消的申请");
            o.refund.status = -2;
            o.refundstate = 0;
            return ok("已取消申请", null);
        });

        // access_token, file (multipart, a picture): data{url: its path, shown at StringUtil.URL_pic + url}.
        s.api("util.uploader", req -> {
            req.login();
            Req.Upload f = req.uploads.get("file");
            if (f == null || f.bytes.length == 0) return Req.fail(FAILED, "请选择要上传的图片");
            if (f.contentType == null || !f.contentType.startsWith("image/")) return Req.fail(FAILED, "只能上传图片");
            return ok("上传成功", map("url", req.server.saveFile(f.filename, f.bytes)));
        });
    }

    /** The order of the id sent, of the member logged in, not deleted for good. */
    static Order order(Req req) {
        Member m = req.login();
        for (Order o : req.shop.orders) {
            if (str(o.id).equals(req.param("id").trim()) && o.memberid == m.id && o.userdeleted != 2) return o;
        }
        throw new Req.Fail(FAILED, "订单不存在");
    }

    /** A refund may be asked while the order is paid and not yet received. */
    static boolean canRefund(Order o) {
        return (o.status == Order.PAID || o.status == Order.SENT) && o.userdeleted == 0;
    }

    static String statusstr(Order o) {
        if (o.refundstate > 0 && o.refund != null) return REFUND[o.refund.rtype];
        return o.status >= -1 && o.status <= 3 ? STATUS[o.status + 1] : "";
    }

    static List<Object> parcels(Req req, Order o) {
        List<Object> list = new ArrayList<>();
        for (Order.Parcel p : o.packages) {
            List<Object> goods = new ArrayList<>();
            for (int i : p.goods) {
                Order.Item it = o.goods.get(i);
                goods.add(map("title", it.title, "thumb", thumb(req, it), "total", str(it.total),
                        "expresscom", p.expresscom, "expresssn", p.expresssn));
            }
            list.add(map("sendtype", str(p.sendtype), "orderid", str(o.id), "goods", goods));
        }
        return list;
    }

    static Order.Parcel parcel(Order o, int goodsIndex) {
        for (Order.Parcel p : o.packages) if (p.goods.contains(goodsIndex)) return p;
        return null;
    }

    static String thumb(Req req, Order.Item it) {
        return it.thumb.contains("://") ? it.thumb : req.url(it.thumb);
    }

    static String time(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    static String str(int v) { return String.valueOf(v); }
}
