// Part of the stand-in for the shop server the app talks to (stubs/server): the account routes (verification codes,
// register, login, forgotten password, logout), written from RegisterActivity, ForgetPasswordActivity, LoginActivity,
// BindMobileActivity, ModifyPsdActivity and Fragment_UserCenter.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.ok;

public class AccountRoutes {
    static final String MOBILE = "1\\d{10}";

    static void register(ShopServer s) {
        // mobile, imgcode ("0"), temp: sms_reg, sms_forget, sms_bind, sms_changepwd. The callers read code and message.
        s.api("account.verifycode", req -> {
            String mobile = req.param("mobile").trim(), temp = req.param("temp");
            if (!mobile.matches(MOBILE)) return Req.fail(FAILED, "请输入正确的手机号");
            boolean known = req.shop.memberByMobile(mobile) != null;
            switch (temp) {
                case "sms_reg": if (known) return Req.fail(FAILED, "此手机号已注册，请直接登录"); break;
                case "sms_bind": if (known) return Req.fail(FAILED, "此手机号已绑定其他账号"); break;
                case "sms_forget": case "sms_changepwd": if (!known) return Req.fail(FAILED, "此手机号未注册"); break;
                default: return Req.fail(FAILED, "短信模板错误");
            }
            req.server.sms(mobile, req.shop.newCode(mobile, temp));
            return ok("验证码已发送", null);
        });

        // mobile, pwd, verifycode: read as a BackBean (code, message).
        s.api("account.register", req -> {
            String mobile = req.param("mobile").trim(), pwd = req.param("pwd");
            if (!mobile.matches(MOBILE)) return Req.fail(FAILED, "请输入正确的手机号");
            if (req.shop.memberByMobile(mobile) != null) return Req.fail(FAILED, "此手机号已注册，请直接登录");
            if (pwd.isEmpty()) return Req.fail(FAILED, "请输入密码");
            if (!req.shop.useCode(mobile, "sms_reg", req.param("verifycode").trim())) return Req.fail(FAILED, "短信验证码错误或已过期");
            Member m = new Member();
            m.id = req.shop.newId();
            m.mobile = mobile;
            m.pwd = pwd;
            m.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
            req.shop.members.add(m);
            return ok("注册成功", null);
        });

        // mobile, pwd: LoginActivity stores data.access_token and toasts the message.
        s.api("account.login", req -> {
            Member m = req.shop.memberByMobile(req.param("mobile").trim());
            if (m == null) return Req.fail(FAILED, "此手机号未注册");
            if (!m.pwd.equals(req.param("pwd"))) return Req.fail(FAILED, "密码错误");
            return ok("登录成功", map("access_token", req.shop.newSession(m)));
        });

        // mobile, pwd, verifycode: read as a BackBean. A new password ends the member's sessions.
        s.api("account.forget", req -> {
            String mobile = req.param("mobile").trim(), pwd = req.param("pwd");
            Member m = req.shop.memberByMobile(mobile);
            if (m == null) return Req.fail(FAILED, "此手机号未注册");
            if (pwd.isEmpty()) return Req.fail(FAILED, "请输入新密码");
            if (!req.shop.useCode(mobile, "sms_forget", req.param("verifycode").trim())) return Req.fail(FAILED, "短信验证码错误或已过期");
            m.pwd = pwd;
            req.shop.sessions.values().removeIf(x -> x == m);
            return ok("密码已重置，请重新登录", null);
        });

        // access_token: Fragment_UserCenter clears its preferences on 0 and on 130.
        s.api("account.logout", req -> {
            req.login();
            req.shop.sessions.remove(req.param("access_token"));
            return ok("退出成功", null);
        });
    }
}
