// Part of the stand-in for the shop server the app talks to (stubs/server): the payment routes (the cashier, balance
// payment and the outside pay services), written from PayOrderActivity and WeiChatePayActivity. WeChat Pay, the
// joinpay mini program and the pay page's services are billing services that cannot be had: their routes hand out pay
// info made from the order, and nothing here ever marks an order paid but balance payment.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PayRoutes {
    /** The app's WeChat app id (PayOrderActivity.regToWx), the stand-in merchant and its signing key, the mini program. */
    static final String APP_ID = "YOUR_WX_APP_ID", MERCHANT = "1900000000", KEY = "stand-in-merchant-key", MINI_PROGRAM = "gh_joinpay";

    static void register(ShopServer s) {
        // access_token, id: the cashier reads data.order.{id, ordersn, price, title} and data.paytype.{credit (success,
        // current: the balance), wechat, alipay, cash}.success.
        s.api("order.pay", req -> {
            Member m = req.login();
            Order o = unpaid(req, m);
            return ok(map("order", map("id", o.id, "ordersn", o.ordersn, "price", money(o.price), "title", req.shop.name),
                    "paytype", map("credit", map("success", true, "current", money(m.money)),
                            "wechat", map("success", true), "alipay", map("success", true), "cash", map("success", true))));
        });

        // access_token, id: the order can still be paid.
        s.api("order.pay.check", req -> {
            unpaid(req, req.login());
            return ok("订单有效", null);
        });

        // access_token, type ("credit"), id, ordersn: balance payment; the cashier reads data.paytype (shown as it is).
        s.api("order.pay.complete", req -> {
            Member m = req.login();
            Order o = unpaid(req, m);
            if (!o.ordersn.equals(req.param("ordersn"))) return Req.fail(FAILED, "订单编号不符");
            if (!"credit".equals(req.param("type"))) return Req.fail(FAILED, "不支持的支付方式");
            if (m.money < o.price) return Req.fail(FAILED, "余额不足");
            m.money = Math.round((m.money - o.price) * 100) / 100.0;
            o.status = Order.PAID;
            o.paytype = "credit";
            o.paytime = System.currentTimeMillis() / 1000;
            return ok("支付成功", map("paytype", "余额支付"));
        });

        // access_token, q1_FrpCode, id (mall A's WeChat): the joinpay answer the app hands to the mini program, with
        // rc_Result a JSON string. The mini program cannot be reached, so the order stays unpaid.
        s.api("order.juhepay.getJoinpayInfo", req -> {
            Order o = unpaid(req, req.login());
            if (req.param("q1_FrpCode").isEmpty()) return Req.fail(FAILED, "缺少支付通道");
            String amount = money(o.price), trxNo = "JP" + o.ordersn + req.shop.newId();
            Map<String, Object> rc = map("order_amout", amount, "payee_name", req.shop.name, "original_id", MINI_PROGRAM,
                    "product_name", req.shop.name + "订单", "trx_no", trxNo, "app_id", APP_ID, "order_no", o.ordersn);
            Map<String, Object> joinpay = map("r0_Version", "1.0", "r1_MerchantNo", MERCHANT, "r2_OrderNo", o.ordersn,
                    "r3_Amount", amount, "r4_Cur", "1", "r6_FrpCode", req.param("q1_FrpCode"), "r7_TrxNo", trxNo,
                    "ra_Code", 100, "rb_CodeMsg", "成功", "rc_Result", ShopServer.GSON.toJson(rc), "rd_Pic", "");
            StringBuilder signed = new StringBuilder();
            for (Object v : joinpay.values()) signed.append(v);
            joinpay.put("hmac", md5(signed + KEY));
            return ok(map("paytype", map("joinpay", joinpay)));
        });

        // access_token, id (mall B's WeChat): data.wechat for the SDK's PayReq, signed as WeChat Pay signs app payments.
        s.api("order.pay.weixinpay", req -> {
            Order o = unpaid(req, req.login());
            Map<String, String> w = new TreeMap<>();
            w.put("appid", APP_ID);
            w.put("partnerid", MERCHANT);
            w.put("prepayid", "wx" + o.ordersn + req.shop.newId());
            w.put("noncestr", Long.toHexString(Shop.RANDOM.nextLong()));
            w.put("package", "Sign=WXPay");
            w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : w.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            w.put("sign", md5(signed + "key=" + KEY).toUpperCase());
            return ok(map("wechat", w));
        });

        // access_token, type (alipay / wechat), id: data.jumpurl, the pay page WeiChatePayActivity loads.
        s.api("order.pay.get_pay_qr", req -> {
            Order o = unpaid(req, req.login());
            String type = req.param("type");
            if (!type.equals("alipay") && !type.equals("wechat")) return Req.fail(FAILED, "不支持的支付方式");
            return ok(map("jumpurl", req.url(req.exchange.getRequestURI().getPath().substring(1) + "?i=" + req.shop.uniacid
                    + "&c=entry&m=ewei_shopv2&do=mobile&r=order.pay.qr&type=" + type + "&id=" + o.id)));
        });

        // id, type: the pay page; the outside service cannot be had, so it shows the order waiting for payment.
        s.page("order.pay.qr", req -> {
            Order o = order(req.shop, req.intParam("id", 0));
            if (o == null) return "<html><body><p>订单未找到</p></body></html>";
            return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h3>"
                    + (req.param("type").equals("wechat") ? "微信支付" : "支付宝支付") + "</h3><p>订单编号：" + o.ordersn
                    + "</p><p>支付金额：￥" + money(o.price) + "</p><p>" + (o.status == Order.UNPAID ? "等待支付" : "订单已支付")
                    + "</p></body></html>";
        });

        // access_token, id: data 1 when the order is paid, else 0.
        s.api("order.pay.orderstatus", req -> {
            Order o = mine(req, req.login());
            return ok(o.status >= Order.PAID ? 1 : 0);
        });
    }

    static Order order(Shop shop, int id) {
        for (Order o : shop.orders) if (o.id == id) return o;
        return null;
    }

    /** The member's order named by id. */
    static Order mine(Req req, Member m) {
        Order o = order(req.shop, req.intParam("id", 0));
        if (o == null || o.memberid != m.id) throw new Req.Fail(FAILED, "订单未找到");
        return o;
    }

    /** The member's order named by id, while it waits for payment. */
    static Order unpaid(Req req, Member m) {
        Order o = mine(req, m);
        if (o.status == Order.CANCELLED) throw new Req.Fail(FAILED, "订单已取消");
        if (o.status != Order.UNPAID) throw new Req.Fail(FAILED, "订单已支付");
        return o;
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
