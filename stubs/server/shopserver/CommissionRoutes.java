// Part of the stand-in for the shop server the app talks to (stubs/server): the partner and commission routes,
// written from ApplyPartnerActivity, PartnerCenterActivity, CommissionActivity, ApplyCommissionActivity,
// CommissionDetailActivity, RebateListActivity, RebateDetailActivity and MyPartnerActivity.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.NOT_LOGGED_IN;
import static shopserver.Req.map;
import static shopserver.Req.money;
import static shopserver.Req.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A partner (Member isagent "1", status "1") earns on every order of the members below it: those it invited
 * (Member.agentid, level 1), those they invited (level 2) and the next (level 3), at the mall's rate for the level
 * (CommissionSet.rates, percent of each item's price times its count). Paid orders count to the total; a done order's
 * commission can be withdrawn settledays after it was done, once, in a Withdrawal.
 */
public class CommissionRoutes {
    static final long DAY = 24 * 60 * 60;

    /** An order of the partner's downline, with the buyer's level below the partner and the partner's commission. */
    static class Row {
        Order order;
        Member buyer;
        int level;
        double commission;
    }

    static void register(ShopServer s) {
        // GET access_token, mid (the invitation code: a partner's member id): data is the text put in place of 校验.
        // POST access_token, mid (or ""), realname, mobile: the application, under review until Shop.acceptPartner.
        s.api("commission.register", req -> {
            Member m = req.login();
            String mid = req.param("mid").trim();
            Member agent = mid.isEmpty() ? null : inviter(req.shop, m, mid);
            if (req.exchange.getRequestMethod().equals("GET")) {
                if (mid.isEmpty()) return Req.fail(FAILED, "请填写邀请码");
                return ok("邀请码正确", "推荐人：" + agent.nickname);
            }
            if (m.isagent.equals("1")) return Req.fail(FAILED, m.status.equals("1") ? "您已经是合伙人" : "您的申请正在审核中");
            String realname = req.param("realname").trim(), mobile = req.param("mobile").trim();
            if (realname.isEmpty()) return Req.fail(FAILED, "请填写姓名");
            if (!mobile.matches(AccountRoutes.MOBILE)) return Req.fail(FAILED, "请填写正确的手机号");
            if (agent != null && m.agentid == 0) {
                m.agentid = agent.id;
                m.agenttime = now();
            }
            m.realname = realname;
            m.agentmobile = mobile;
            m.isagent = "1";
            m.status = "0";
            return ok("申请已提交，请等待审核", null);
        });

        // access_token: PartnerCenterActivity reads data.levelname, agentname, icode and data.member's figures.
        s.api("commission", req -> {
            Member p = partner(req);
            Member agent = member(req.shop, p.agentid);
            Map<String, Object> f = figures(req.shop, p);
            return ok(map("levelname", req.shop.commission.levelname, "agentname", agent == null ? "总店" : agent.nickname,
                    "icode", String.valueOf(p.id),
                    "member", map("avatar", url(req, p.avatar), "nickname", p.nickname,
                            "commission_pay", f.get("commission_pay"), "commission_ok", f.get("commission_ok"),
                            "commission_total", f.get("commission_total"), "ordercount0", rows(req.shop, p).size(),
                            "applycount", p.withdrawals.size(), "downcount", downline(req.shop, p, 0).size())));
        });

        // access_token: CommissionActivity reads data.cansettle, data.member's figures, data.set.settledays / withdraw.
        s.api("commission.withdraw", req -> {
            Member p = partner(req);
            Map<String, Object> f = figures(req.shop, p);
            return ok(map("cansettle", canSettle(req.shop, p), "member", f,
                    "set", map("settledays", req.shop.commission.settledays, "withdraw", money(req.shop.commission.withdraw))));
        });

        // GET access_token: the form (ApplyCommissionActivity reads data.commission_ok, realname, alipay).
        // POST access_token, type ("0" balance, "1" Alipay), realname, alipay: withdraws all that can be withdrawn.
        s.api("commission.apply", req -> {
            Member p = partner(req);
            List<Row> ok = withdrawable(req.shop, p);
            double sum = 0;
            for (Row r : ok) sum += r.commission;
            if (sum <= 0 || sum < req.shop.commission.withdraw)
                return Req.fail(FAILED, "可提现佣金满" + money(req.shop.commission.withdraw) + "元后才能申请提现");
            if (req.exchange.getRequestMethod().equals("GET"))
                return ok(map("commission_ok", money(sum), "realname", p.realname, "alipay", p.alipay));
            String type = req.param("type"), realname = req.param("realname").trim(), alipay = req.param("alipay").trim();
            if (!type.equals("0") && !type.equals("1")) return Req.fail(FAILED, "请选择提现方式");
            if (type.equals("1") && (realname.isEmpty() || alipay.isEmpty())) return Req.fail(FAILED, "请填写姓名和支付宝账号");
            Withdrawal w = new Withdrawal();
            w.id = req.shop.newId();
            w.applytime = now();
            w.applyno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(w.applytime * 1000)) + w.id;
            w.type = type.equals("1") ? "2" : "0";
            for (Row r : ok) w.orders.put(r.order.id, r.commission);
            w.commission = round(sum);
            w.deductionmoney = round(sum * req.shop.commission.charge / 100);
            if (type.equals("1")) {
                w.realname = p.realname = realname;
                w.alipay = p.alipay = alipay;
            }
            p.withdrawals.add(w);
            return ok("提现申请已提交，请等待审核", null);
        });

        // access_token, status (11 all, 0 unpaid, 1 paid or sent, 3 done), page, pagesize: the downline's orders.
        s.api("commission.order.get_list", req -> {
            Member p = partner(req);
            int status = req.intParam("status", 11);
            List<Row> rows = new ArrayList<>();
            double comtotal = 0;
            for (Row r : rows(req.shop, p)) {
                int st = r.order.status;
                if (status == 11 || st == status || status == Order.PAID && st == Order.SENT) {
                    rows.add(r);
                    comtotal += r.commission;
                }
            }
            List<Object> list = new ArrayList<>();
            for (Row r : page(req, rows, 10)) {
                List<Object> goods = new ArrayList<>();
                for (int i = 0; i < r.order.goods.size(); i++) {
                    Order.Item it = r.order.goods.get(i);
                    goods.add(map("id", String.valueOf(i + 1), "goodsid", String.valueOf(it.goodsid), "thumb", url(req, it.thumb),
                            "price", money(it.price), "total", String.valueOf(it.total), "title", it.title,
                            "optionname", it.optiontitle, "commission", commission(req.shop, it, r.level)));
                }
                list.add(map("id", String.valueOf(r.order.id), "ordersn", r.order.ordersn, "openid", "",
                        "createtime", time(r.order.createtime), "status", String.valueOf(r.order.status),
                        "commission", money(r.commission), "level", r.level + "级",
                        "buyer", map("avatar", url(req, r.buyer.avatar), "nickname", r.buyer.nickname), "order_goods", goods));
            }
            return ok(map("pagecount", pagecount(req, rows.size(), 10), "comtotal", money(comtotal),
                    "textyuan", "元", "textctotal", "累计佣金", "list", list));
        });

        // access_token, status (0 all, 1 asked, 2 checked, 3 paid, 4 invalid), page, pagesize: the withdrawals,
        // newest first, as RebateListBean.
        s.api("commission.log.get_list", req -> {
            Member p = partner(req);
            int status = req.intParam("status", 0);
            List<Withdrawal> ws = new ArrayList<>();
            double count = 0;
            for (Withdrawal w : p.withdrawals) {
                if (w.status != Withdrawal.INVALID) count += w.commission;
                if (status == 0 || w.status == (status == 4 ? Withdrawal.INVALID : status)) ws.add(0, w);
            }
            List<Object> list = new ArrayList<>();
            for (Withdrawal w : page(req, ws, 10)) {
                list.add(map("id", String.valueOf(w.id), "applyno", w.applyno, "mid", String.valueOf(p.id), "type", w.type,
                        "commission", money(w.commission), "commission_pay", money(w.status == Withdrawal.PAID ? w.commission : 0),
                        "status", String.valueOf(w.status), "statusstr", statusstr(w.status), "applytime", time(w.applytime),
                        "dealtime", time(w.applytime), "realmoney", money(w.commission - w.deductionmoney),
                        "deductionmoney", money(w.deductionmoney), "alipay", w.alipay, "realname", w.realname));
            }
            return ok(map("pagecount", pagecount(req, ws.size(), 10), "commissioncount", money(count), "textyuan", "元",
                    "list", list));
        });

        // access_token, id (a withdrawal), page, pagesize: the orders it withdrew, with their goods.
        s.api("commission.log.detail_list", req -> {
            Member p = partner(req);
            Withdrawal w = null;
            for (Withdrawal x : p.withdrawals) if (String.valueOf(x.id).equals(req.param("id"))) w = x;
            if (w == null) return Req.fail(FAILED, "提现记录不存在");
            List<Row> rows = new ArrayList<>();
            for (Row r : rows(req.shop, p)) if (w.orders.containsKey(r.order.id)) rows.add(r);
            List<Object> list = new ArrayList<>();
            for (Row r : page(req, rows, 10)) {
                List<Object> goods = new ArrayList<>();
                for (Order.Item it : r.order.goods) {
                    goods.add(map("id", String.valueOf(r.order.id), "goodsid", String.valueOf(it.goodsid), "thumb", url(req, it.thumb),
                            "title", it.title, "commission", commission(req.shop, it, r.level), "level", String.valueOf(r.level)));
                }
                list.add(map("id", String.valueOf(r.order.id), "ordercommission", r.commission,
                        "orderpay", w.orders.get(r.order.id), "goods", goods, "ordersn", r.order.ordersn,
                        "goodsprice", r.order.goodsprice));
            }
            return ok(map("pagecount", pagecount(req, rows.size(), 10), "list", list));
        });

        // access_token, level (1 to 3), page, pagesize: the members that many levels below the partner.
        s.api("commission.down.get_list", req -> {
            Member p = partner(req);
            int level = req.intParam("level", 1);
            if (level < 1 || level > 3) return Req.fail(FAILED, "没有这一级");
            List<Member> down = downline(req.shop, p, level);
            List<Object> list = new ArrayList<>();
            for (Member m : page(req, down, 30)) {
                int count = 0;
                double money = 0;
                for (Order o : req.shop.orders) {
                    if (o.memberid == m.id && o.status >= Order.PAID) {
                        count++;
                        money += o.price;
                    }
                }
                list.add(map("id", String.valueOf(m.id), "createtime", time(m.agenttime), "nickname", m.nickname,
                        "avatar", url(req, m.avatar), "ordercount", String.valueOf(count), "moneycount", money(money),
                        "isagent", m.isagent.equals("1") && m.status.equals("1") ? "1" : "0"));
            }
            return ok(map("pagecount", pagecount(req, down.size(), 30), "list", list));
        });
    }

    /** The member of the token, if an accepted partner; code 2 (with the reason) otherwise. */
    static Member partner(Req req) {
        Member m = req.login();
        if (!m.isagent.equals("1")) throw new Req.Fail(NOT_LOGGED_IN, "您还不是合伙人，请先申请成为合伙人");
        if (!m.status.equals("1")) throw new Req.Fail(NOT_LOGGED_IN, "您的合伙人申请正在审核中");
        return m;
    }

    /** The partner whose invitation code mid is; code 1 if there is none (or it is the member's own). */
    static Member inviter(Shop shop, Member m, String mid) {
        Member agent = mid.matches("\\d{1,9}") ? member(shop, Integer.parseInt(mid)) : null;
        if (agent == null || agent == m || !agent.isagent.equals("1") || !agent.status.equals("1"))
            throw new Req.Fail(FAILED, "邀请码不存在");
        return agent;
    }

    static Member member(Shop shop, int id) {
        for (Member m : shop.members) if (m.id == id) return m;
        return null;
    }

    /** How many levels buyer is below partner: 1 to 3, or 0 if not within three. */
    static int level(Shop shop, Member partner, Member buyer) {
        Member m = buyer;
        for (int level = 1; level <= 3; level++) {
            m = member(shop, m.agentid);
            if (m == null) return 0;
            if (m == partner) return level;
        }
        return 0;
    }

    /** The members level (1 to 3; 0: all three) below the partner, in the order they joined. */
    static List<Member> downline(Shop shop, Member partner, int level) {
        List<Member> down = new ArrayList<>();
        for (Member m : shop.members) {
            int l = level(shop, partner, m);
            if (l > 0 && (level == 0 || l == level)) down.add(m);
        }
        return down;
    }

    /** The orders (not cancelled) of the partner's downline, newest first. */
    static List<Row> rows(Shop shop, Member partner) {
        List<Row> rows = new ArrayList<>();
        for (Order o : shop.orders) {
            Member buyer = member(shop, o.memberid);
            int level = buyer == null ? 0 : level(shop, partner, buyer);
            if (level == 0 || o.status == Order.CANCELLED) continue;
            Row r = new Row();
            r.order = o;
            r.buyer = buyer;
            r.level = level;
            for (Order.Item it : o.goods) r.commission += commission(shop, it, level);
            r.commission = round(r.commission);
            rows.add(0, r);
        }
        return rows;
    }

    static double commission(Shop shop, Order.Item it, int level) {
        double[] rates = shop.commission.rates;
        return level <= rates.length ? round(it.price * it.total * rates[level - 1] / 100) : 0;
    }

    /** Done orders settledays ago whose commission no withdrawal has taken yet. */
    static List<Row> withdrawable(Shop shop, Member p) {
        List<Row> ok = new ArrayList<>();
        for (Row r : rows(shop, p)) if (settled(shop, r.order) && !taken(p, r.order)) ok.add(r);
        return ok;
    }

    static boolean settled(Shop shop, Order o) {
        return o.status == Order.DONE && o.finishtime + shop.commission.settledays * DAY <= now();
    }

    static boolean taken(Member p, Order o) {
        for (Withdrawal w : p.withdrawals) if (w.orders.containsKey(o.id)) return true;
        return false;
    }

    static boolean canSettle(Shop shop, Member p) {
        double sum = 0;
        for (Row r : withdrawable(shop, p)) sum += r.commission;
        return sum > 0 && sum >= shop.commission.withdraw;
    }

    /** CommissionActivity's figures (CommissionActivity's labels in the comments). */
    static Map<String, Object> figures(Shop shop, Member p) {
        double total = 0, ok = 0, wait = 0, lock = 0, apply = 0, check = 0, fail = 0, pay = 0, charge = 0;
        for (Row r : rows(shop, p)) {
            int st = r.order.status;
            if (st >= Order.PAID) total += r.commission;                    // 累计佣金
            if (st == Order.PAID || st == Order.SENT) wait += r.commission;  // 待收货佣金
            if (st == Order.DONE && !taken(p, r.order)) {
                if (settled(shop, r.order)) ok += r.commission;             // 可提现佣金
                else lock += r.commission;                                  // 未结算佣金
            }
        }
        for (Withdrawal w : p.withdrawals) {
            if (w.status == Withdrawal.ASKED) apply += w.commission;         // 已申请佣金
            if (w.status == Withdrawal.CHECKED) check += w.commission;       // 待打款佣金
            if (w.status == Withdrawal.INVALID) fail += w.commission;        // 无效佣金
            if (w.status == Withdrawal.PAID) pay += w.commission;            // 成功提现佣金
            if (w.status != Withdrawal.INVALID) charge += w.deductionmoney;  // 提现手续费
        }
        return map("commission_total", money(total), "commission_ok", money(ok), "commission_apply", money(apply),
                "commission_check", money(check), "commission_fail", money(fail), "commission_pay", money(pay),
                "commission_charge", money(charge), "commission_wait", money(wait), "commission_lock", money(lock));
    }

    static String statusstr(int status) {
        switch (status) {
            case Withdrawal.ASKED: return "待审核";
            case Withdrawal.CHECKED: return "待打款";
            case Withdrawal.PAID: return "已打款";
            default: return "无效";
        }
    }

    static <T> List<T> page(Req req, List<T> all, int size) {
        int n = Math.max(1, req.intParam("pagesize", size)), from = Math.max(0, req.intParam("page", 1) - 1) * n;
        return all.subList(Math.min(from, all.size()), Math.min(from + n, all.size()));
    }

    static int pagecount(Req req, int total, int size) {
        int n = Math.max(1, req.intParam("pagesize", size));
        return Math.max(1, (total + n - 1) / n);
    }

    /** The address of a picture the data names ("" stays ""). */
    static String url(Req req, String path) {
        return path.isEmpty() || path.contains("://") ? path : req.url(path);
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String time(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }
}
