/*
 * Drives the login, register and forgot-password screens with Robolectric the way a user would:
 * text goes in with type, buttons are pressed with click, and each test waits for a toast or for
 * the screen to finish. It then checks the result on the server object inherited from ShopTest,
 * through its members, sessions and last SMS code per number, and in the access_token preference.
 * A screen opened from another screen is built from the Intent that screen started, so any extras
 * it added are kept.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.administrator.me.activity.ForgetPasswordActivity;
import com.example.administrator.me.activity.LoginActivity;
import com.example.administrator.me.activity.RegisterActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopserver.Member;

/** Register, log in and reset the password through the app's own screens against the stand-in server. */
public class AccountTest extends ShopTest {

    /**
     * performClick runs the view's click listener at once, as a tap would.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void registersFromTheLoginScreensLinkWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        // Robolectric records startActivity instead of showing the next screen;
        // getNextStartedActivity takes that Intent, so the test can check its target and build the
        // next screen from it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        type(a, R.id.et_number, "13700000007");
        click(a, R.id.tv_get_Security_Code);
        // The code is read only after the sent toast, because until the request has been answered
        // the server holds no code for the number.
        waitForToast("验证码已发送");
        type(a, R.id.et_Security_Code, server.lastCode("13700000007"));
        type(a, R.id.et_Password, "secret7");
        click(a, R.id.btn_register);
        waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the password exactly as typed, so the member's pwd field equals the
        // entered text.
        assertEquals("secret7", server.shop(1).memberByMobile("13700000007").pwd);
    }

    @Test
    public void logsInAndStoresTheToken() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_UserName, "13800000001");
        type(a, R.id.et_Password, "123456");
        click(a, R.id.btn_login);
        waitFor(a::isFinishing);
        // The token is read with a String default, so get returns the stored string, and the
        // server's sessions map must hold that token for the number that logged in.
        String token = (String) SpUtils.get(App.getInstance(), "access_token", "");
        assertEquals("13800000001", server.shop(1).sessions.get(token).mobile);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsThePasswordFromTheLoginScreen() throws Exception {
        // signIn gets a token before the reset, so the last assertion can show that the reset
        // ended that session.
        String oldToken = signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_UserName, "13800000001");
        click(login, R.id.tv_forget_password);
        // No number is typed on the reset screen, so ForgetPasswordActivity gets it only through
        // this Intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        click(a, R.id.tv_get_Security_Code);
        waitForToast("验证码已发送");
        type(a, R.id.et_Security_Code, server.lastCode("13800000001"));
        type(a, R.id.et_Password, "newpass1");
        click(a, R.id.btn_register);
        waitFor(a::isFinishing);
        Member m = server.shop(1).memberByMobile("13800000001");
        assertEquals("newpass1", m.pwd);
        assertNull(server.shop(1).sessions.get(oldToken));
    }

    @Test
    public void wrongPasswordOrCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_UserName, "13800000001");
        type(login, R.id.et_Password, "654321");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // The failed login leaves access_token at the empty default.
        assertEquals("", SpUtils.get(App.getInstance(), "access_token", ""));

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_number, "13700000008");
        click(reg, R.id.tv_get_Security_Code);
        waitForToast("验证码已发送");
        // The typed code always differs from the real one: if the server sent 000000 the test
        // types 111111, and otherwise it types 000000.
        type(reg, R.id.et_Security_Code, "000000".equals(server.lastCode("13700000008")) ? "111111" : "000000");
        type(reg, R.id.et_Password, "secret8");
        click(reg, R.id.btn_register);
        waitForToast("短信验证码错误或已过期");
        assertFalse(reg.isFinishing());
        assertNull(server.shop(1).memberByMobile("13700000008"));

        // a number that is already a member gets no code
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_number, "13800000001");
        click(again, R.id.tv_get_Security_Code);
        waitForToast("此手机号已注册，请直接登录");
        // lastCode returns null because no code was stored for this number.
        assertNull(server.lastCode("13800000001"));
    }

    @Test
    public void resetRepliesThatAreNotDataShowTheFailure() throws Exception {
        // Both replies are replaced by bodies that are not data, an HTML page and an empty string,
        // so each request takes the app's failure path.
        server.api("account.verifycode", req -> "<html>500</html>");
        server.api("account.forget", req -> "");
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(App.getInstance(), ForgetPasswordActivity.class).putExtra("telnumber", "13800000001")).setup().get();
        click(a, R.id.tv_get_Security_Code);
        waitForToast("获取验证码失败，检查网络连接");
        // After the failed request the code button is enabled again, so the user can ask once
        // more.
        assertTrue(a.findViewById(R.id.tv_get_Security_Code).isEnabled());
        type(a, R.id.et_Security_Code, "123456");
        type(a, R.id.et_Password, "newpass1");
        click(a, R.id.btn_register);
        waitForToast("提交失败，检查网络连接");
        assertFalse(a.isFinishing());
    }
}
