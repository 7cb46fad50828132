// Part of the stand-in for the shop server the app talks to (stubs/server): the member centre and the member's own
// data (profile, member form, bound mobile, password), written from Fragment_UserCenter, UserMessageActivity,
// ComplateDataActivity, BindMobileActivity and ModifyPsdActivity. The avatar upload (util.uploader) is in OrderRoutes.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemberRoutes {

    static void register(ShopServer s) {
        // GET access_token: data.items, the rows of the member centre built from the member's state. Fragment_UserCenter
        // opens a screen by the "&r=…" each link holds.
        s.api("member", req -> {
            Member m = req.login();
            List<Object> items = new ArrayList<>();
            items.add(map("id", "member",
                    "params", map("setlink", link(req, "member.info.face"), "leftnav", "兑换码", "leftnavlink", link(req, "exchange"),
                            "rightnav", "", "rightnavlink", ""),
                    "info", map("id", String.valueOf(m.id), "avatar", avatar(req, m), "nickname", m.nickname,
                            "levelname", m.levelname, "textmoney", "余额", "textcredit", "积分",
                            "money", String.format("%.2f", m.money), "credit", String.valueOf((int) m.credit))));
            int[] byStatus = new int[3];
            int refunds = 0;
            for (Order o : req.shop.orders) {
                if (o.memberid != m.id || o.userdeleted != 0) continue;
                if (o.status >= 0 && o.status < 3) byStatus[o.status]++;
                if (o.refundstate != 0) refunds++;
            }
            items.add(map("id", "icongroup", "data", new Object[]{
                    icon("icon-card", "待付款", link(req, "order&status=0"), byStatus[0]),
                    icon("icon-box", "待发货", link(req, "order&status=1"), byStatus[1]),
                    icon("icon-deliver", "待收货", link(req, "order&status=2"), byStatus[2]),
                    icon("icon-electrical", "退换货", link(req, "order&status=4"), refunds)}));
            items.add(map("id", "blank"));
            int cart = 0, coupons = 0;
            for (Member.CartRow c : m.cart) cart += c.total;
            for (Member.MyCoupon c : m.coupons) if (!c.used) coupons++;
            items.add(map("id", "listmenu", "data", new Object[]{
                    menu("全部订单", link(req, "order"), "icon-list", 0),
                    menu("我的优惠券", link(req, "sale.coupon.my"), "icon-likefill", coupons),
                    menu("合伙人中心", link(req, "commission"), "icon-group", 0),
                    menu("积分商城", link(req, "creditshop"), "icon-creditlevel", 0),
                    menu("我的购物车", link(req, "member.cart"), "icon-cart", cart),
                    menu("我的关注", link(req, "member.favorite"), "icon-like", m.favorites.size()),
                    menu("我的足迹", link(req, "member.history"), "icon-footprint", m.history.size()),
                    menu("消息通告", link(req, "shop.notice"), "icon-notice", 0),
                    menu("地址管理", link(req, "member.address"), "icon-address", 0)}));
            items.add(map("id", "title", "params", map("title", "完善资料", "icon", "", "link", link(req, "member.info"))));
            boolean bound = !m.mobile.isEmpty();
            items.add(map("id", "bindmobile", "params", map("linkurl", link(req, "member.bind"),
                    "title", bound ? "更换绑定手机" : "绑定手机号", "text", bound ? m.mobile : "绑定后可用手机号登录", "iconclass", "icon-mobile")));
            items.add(map("id", "logout", "params", map("bindurl", link(req, "member.changepwd"), "logouturl", link(req, "account.logout"))));
            return ok(map("items", items));
        });

        // access_token: the member (UserMessageActivity, ModifyPsdActivity, ApplyPartnerActivity) and its partner state
        // (Fragment_UserCenter: status "1" approved / "0" not yet, isagent "1" applied).
        s.api("member.info.face", req -> {
            Member m = req.login();
            return ok(map("id", m.id, "avatar", avatar(req, m), "nickname", m.nickname, "mobile", m.mobile,
                    "realname", m.realname, "weixin", m.weixin, "status", m.status, "isagent", m.isagent));
        });

        // access_token, avatar (the uploaded path, or the address member.info.face gave), nickname.
        s.api("member.info.face_post", req -> {
            Member m = req.login();
            String nickname = req.param("nickname").trim(), avatar = req.param("avatar");
            if (nickname.isEmpty()) return Req.fail(FAILED, "请输入昵称");
            String own = req.url("");
            m.nickname = nickname;
            m.avatar = avatar.startsWith(own) ? avatar.substring(own.length()) : avatar;
            return ok("保存成功", null);
        });

        // access_token: the member and the member form, fields by key with the member's answers in f_data (a region
        // answer is always an object).
        s.api("member.info", req -> {
            Member m = req.login();
            Map<String, Object> fData = new LinkedHashMap<>();
            for (Map.Entry<String, DiyField> f : req.shop.diyform.entrySet()) {
                Object v = m.memberdata.get(f.getKey());
                if (v == null && "9".equals(f.getValue().data_type))
                    v = map("province", "", "city", "", "area", "", "value", "");
                fData.put(f.getKey(), v);
            }
            return ok(map(
                    "member", map("nickname", m.nickname, "realname", m.realname, "mobile", m.mobile, "weixin", m.weixin,
                            "birthday", m.birthday, "city", m.city, "mobileverify", m.mobile.isEmpty() ? "0" : "1",
                            "avatar", avatar(req, m)),
                    "diyform", map("fields", req.shop.diyform, "f_data", fData)));
        });

        // access_token, memberdata[key] (text) and memberdata[key][province|city|area|value] (region).
        s.api("member.info.submit", req -> {
            Member m = req.login();
            Map<String, Object> answers = new LinkedHashMap<>();
            for (Map.Entry<String, DiyField> f : req.shop.diyform.entrySet()) {
                String k = "memberdata[" + f.getKey() + "]";
                DiyField field = f.getValue();
                Object answer;
                boolean empty;
                if ("9".equals(field.data_type)) {
                    answer = map("province", req.param(k + "[province]"), "city", req.param(k + "[city]"),
                            "area", req.param(k + "[area]"), "value", req.param(k + "[value]"));
                    empty = req.param(k + "[province]").trim().isEmpty();
                } else {
                    answer = req.param(k).trim();
                    empty = ((String) answer).isEmpty();
                }
                if (field.tp_must == 1 && empty) return Req.fail(FAILED, "请填写" + field.tp_name);
                answers.put(f.getKey(), answer);
            }
            m.memberdata.putAll(answers);
            return ok("资料已保存", null);
        });

        // access_token, mobile, verifycode (sms_bind): the member's mobile becomes the number.
        s.api("member.bind.submit", req -> {
            Member m = req.login();
            String mobile = req.param("mobile").trim();
            if (!mobile.matches(AccountRoutes.MOBILE)) return Req.fail(FAILED, "请输入正确的手机号");
            Member other = req.shop.memberByMobile(mobile);
            if (other != null && other != m) return Req.fail(FAILED, "此手机号已绑定其他账号");
            if (!req.shop.useCode(mobile, "sms_bind", req.param("verifycode").trim())) return Req.fail(FAILED, "短信验证码错误或已过期");
            m.mobile = mobile;
            return ok("绑定成功", null);
        });

        // access_token, mobile (the member's), verifycode (sms_changepwd), pwd, rpwd.
        s.api("member.changepwd", req -> {
            Member m = req.login();
            String mobile = req.param("mobile").trim(), pwd = req.param("pwd");
            if (!mobile.equals(m.mobile)) return Req.fail(FAILED, "手机号与当前账号不符");
            if (pwd.isEmpty()) return Req.fail(FAILED, "请输入新密码");
            if (!pwd.equals(req.param("rpwd"))) return Req.fail(FAILED, "两次密码不一致");
            if (!req.shop.useCode(mobile, "sms_changepwd", req.param("verifycode").trim())) return Req.fail(FAILED, "短信验证码错误或已过期");
            m.pwd = pwd;
            return ok("密码修改成功", null);
        });
    }

    /** A page address of this mall with r (the app only looks for "&r=…" in it). */
    static String link(Req req, String r) {
        return req.url("app/index.php?i=" + req.shop.uniacid + "&c=entry&m=ewei_shopv2&do=mobile&r=" + r);
    }

    /** The member's avatar as a full address: an uploaded path is served by this server. */
    static String avatar(Req req, Member m) {
        return m.avatar.isEmpty() || m.avatar.contains("://") ? m.avatar : req.url(m.avatar);
    }

    static Map<String, Object> icon(String iconclass, String text, String linkurl, int dotnum) {
        return map("iconclass", iconclass, "text", text, "linkurl", linkurl, "dotnum", dotnum);
    }

    static Map<String, Object> menu(String text, String linkurl, String iconclass, int dotnum) {
        return map("text", text, "linkurl", linkurl, "iconclass", iconclass, "remark", "", "dotnum", String.valueOf(dotnum));
    }
}
