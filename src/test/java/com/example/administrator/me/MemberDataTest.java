/*
 * Opens the member's own screens directly with an access_token extra and drives their forms
 * against the ShopTest server. Each test then checks the UI (toasts, finishing, field text), the
 * server's Member record and the events the screens post. The Events subscriber, registered in
 * @Before, records RefreshEvent and LogoutEvent in arrival order, so tests assert on the first
 * entry. member is the server's live record for the signed-in mobile: tests set its fields before
 * opening a screen to shape what loads, and read them afterwards to see what was saved. Failure
 * paths come from swapping a server route through server.api for an HTML or empty reply.
 */
package com.example.administrator.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.me.activity.BindMobileActivity;
import com.example.administrator.me.activity.ComplateDataActivity;
import com.example.administrator.me.activity.ModifyPsdActivity;
import com.example.administrator.me.activity.UserMessageActivity;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.LogoutEvent;
import com.example.administrator.me.event.RefreshEvent;
import com.example.administrator.me.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.DiyField;
import shopserver.Member;
import shopserver.Route;
import shopserver.ShopServer;

import test.jinesh.captchaimageviewlib.CaptchaImageView;

/** The member's own screens (bind mobile, change password, profile, member form) against the stand-in server. */
public class MemberDataTest extends ShopTest {

    /** The events the screens post. */
    public static class Events {
        /**
         * Filled in post order; get(0) is the first event posted after registration.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(RefreshEvent e) { got.add(e); }

        @Subscribe
        public void on(LogoutEvent e) { got.add(e); }
    }

    private final Events events = new Events();
    private Member member;

    @Before
    public void listen() {
        // Registering before each test catches events from every screen the test opens.
        EventBus.getDefault().register(events);
        // Holds the server's own object, so saves made through the screens show up in its fields.
        member = server.shop(1).memberByMobile("13800000001");
    }

    private <T extends Activity> T open(Class<T> screen, String token) {
        // The explicit intent carries the token the screen sends with each request; the string
        // "gone" is used to get a session the server does not know.
        return Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen).putExtra("access_token", token)).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsANewMobile() throws Exception {
        BindMobileActivity a = open(BindMobileActivity.class, signIn());
        type(a, R.id.et_bindMobile_mobile, "13700000009");
        // The expected captcha is read from the view, so the image check passes without reading
        // the picture.
        type(a, R.id.et_bindMobile_imgCode, ((CaptchaImageView) a.findViewById(R.id.bindMobile_getImgCode)).getCaptchaCode());
        a.findViewById(R.id.tv_bindMobile_getCode).performClick();
        waitForToast("验证码已发送");
        // The SMS code is looked up on the server after the send toast, once the code exists for
        // that number.
        type(a, R.id.et_bindMobile_code, server.lastCode("13700000009"));
        a.findViewById(R.id.btn_bindMobile).performClick();
        waitFor(a::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Binding changes the mobile on the record itself, and the screen posts RefreshEvent
        // before finishing.
        assertEquals("13700000009", member.mobile);
        assertTrue(events.got.get(0) instanceof RefreshEvent);
    }

    @Test
    public void bindNeedsTheCaptchaAndTheSmsCode() throws Exception {
        BindMobileActivity a = open(BindMobileActivity.class, signIn());
        CaptchaImageView captcha = a.findViewById(R.id.bindMobile_getImgCode);
        type(a, R.id.et_bindMobile_mobile, "13700000009");
        // Appending "x" makes the captcha wrong; the screen clears the field and the server never
        // issues a code.
        type(a, R.id.et_bindMobile_imgCode, captcha.getCaptchaCode() + "x");
        a.findViewById(R.id.tv_bindMobile_getCode).performClick();
        waitFor(() -> true);
        assertEquals("图形验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a.getWindow().getDecorView(), R.id.et_bindMobile_imgCode));
        assertNull(server.lastCode("13700000009"));  // no SMS before the captcha matches

        type(a, R.id.et_bindMobile_imgCode, captcha.getCaptchaCode());
        a.findViewById(R.id.tv_bindMobile_getCode).performClick();
        waitForToast("验证码已发送");
        // Picks a code sure to differ from the one sent: 888888 if the server sent 999999,
        // otherwise 999999.
        type(a, R.id.et_bindMobile_code, "999999".equals(server.lastCode("13700000009")) ? "888888" : "999999");
        a.findViewById(R.id.btn_bindMobile).performClick();
        waitForToast("短信验证码错误或已过期");
        assertEquals("13800000001", member.mobile);
        assertFalse(a.isFinishing());
    }

    @Test
    public void changesThePasswordWithAnSmsCode() throws Exception {
        ModifyPsdActivity a = open(ModifyPsdActivity.class, signIn());
        // Waits for the loaded mobile; the code is then fetched for that same number.
        waitFor(() -> "13800000001".equals(text(a.getWindow().getDecorView(), R.id.tv_ModifyPsd_Tel)));
        a.findViewById(R.id.tv_ModifyPsd_getCode).performClick();
        waitForToast("验证码已发送");
        type(a, R.id.et_ModifyPsd_Code, server.lastCode("13800000001"));
        type(a, R.id.et_ModifyPsd_newPsd, "changed1");
        type(a, R.id.et_ModifyPsd_confirmPsd, "changed1");
        a.findViewById(R.id.btn_ModifyPsd).performClick();
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("changed1", member.pwd);
    }

    @Test
    public void changePasswordChecksTheFormAndTheSession() throws Exception {
        ModifyPsdActivity a = open(ModifyPsdActivity.class, signIn());
        waitFor(() -> "13800000001".equals(text(a.getWindow().getDecorView(), R.id.tv_ModifyPsd_Tel)));
        // An empty form is rejected before any request, so the toast can be read at once.
        a.findViewById(R.id.btn_ModifyPsd).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_ModifyPsd_Code, "123456");
        type(a, R.id.et_ModifyPsd_newPsd, "changed1");
        type(a, R.id.et_ModifyPsd_confirmPsd, "changed2");
        a.findViewById(R.id.btn_ModifyPsd).performClick();
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A mismatch clears the new password field and leaves the server password at its starting
        // "123456".
        assertEquals("", text(a.getWindow().getDecorView(), R.id.et_ModifyPsd_newPsd));
        assertEquals("123456", member.pwd);

        // The unknown token makes the first load fail with an expired session: the screen
        // finishes, the stored token is emptied and LogoutEvent is posted.
        ModifyPsdActivity expired = open(ModifyPsdActivity.class, "gone");  // code 130
        waitFor(expired::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.get(App.getInstance(), "access_token", ""));
        assertTrue(events.got.get(0) instanceof LogoutEvent);
    }

    @Test
    public void uploadsAnAvatarAndSavesTheProfile() throws Exception {
        UserMessageActivity a = open(UserMessageActivity.class, signIn());
        waitFor(() -> "光明会员".equals(text(a.getWindow().getDecorView(), R.id.et_UserMessage_nickname)));
        assertEquals("13800000001", text(a.getWindow().getDecorView(), R.id.tv_UserMessage_mobile));

        a.findViewById(R.id.img_UserMessage_userIcon).performClick();
        // The avatar click starts an ACTION_PICK for a result; the test answers it with a file URI
        // instead of a gallery.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(a.getCacheDir(), "me.png");
        // Copies one of the server's own images into the cache dir so the upload has real bytes.
        try (FileOutputStream out = new FileOutputStream(picture)) { out.write(server.files.get("images/a_goods1.png")); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("上传成功");
        // Counted after the upload so the check below shows that saving stores no extra file.
        int files = server.files.size();

        type(a, R.id.et_UserMessage_nickname, "新昵称");
        a.findViewById(R.id.btn_UserMessage_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", member.nickname);
        assertTrue(member.avatar.startsWith("images/upload/"));
        assertTrue(server.files.get(member.avatar).length > 0);
        assertEquals(files, server.files.size());
        assertTrue(events.got.get(0) instanceof RefreshEvent);
    }

    @Test
    public void profileNeedsANickname() throws Exception {
        UserMessageActivity a = open(UserMessageActivity.class, signIn());
        waitFor(() -> "光明会员".equals(text(a.getWindow().getDecorView(), R.id.et_UserMessage_nickname)));
        // A single space counts as no nickname, and nothing is sent.
        type(a, R.id.et_UserMessage_nickname, " ");
        a.findViewById(R.id.btn_UserMessage_save).performClick();
        assertEquals("请输入昵称信息", ShadowToast.getTextOfLatestToast());
        assertEquals("光明会员", member.nickname);
    }

    @Test
    public void fillsInTheMemberForm() throws Exception {
        ComplateDataActivity a = open(ComplateDataActivity.class, signIn());
        RecyclerView rows = a.findViewById(R.id.rv_ComplateData);
        // Four rows are expected, with the one at position 3 bound, before any row is read.
        waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(3) != null);
        assertEquals("13800000001(已绑定)", text(row(rows, 0), R.id.tv_ComplateData_typeIcon_mobile));
        assertEquals("真实姓名", text(row(rows, 1), R.id.tv_ComplateData_type0_filed));
        assertEquals("所在地区", text(row(rows, 3), R.id.tv_ComplateData_type9_filed));

        a.findViewById(R.id.btn_submit_ComplateData).performClick();
        // With realname and region empty, submit stops at a toast and sends nothing.
        assertEquals("请填写完善信息", ShadowToast.getTextOfLatestToast());  // realname and region are required

        ((EditText) row(rows, 1).findViewById(R.id.et_ComplateData_type0_data)).setText("张三");
        row(rows, 3).findViewById(R.id.tv_ComplateData_type9_province).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), "确定").performClick();
        String region = text(row(rows, 3), R.id.tv_ComplateData_type9_province);
        // Confirming the picker untouched keeps each list's first entry.
        assertEquals("北京市市辖区东城区", region);  // the picker opens on the first of each list

        a.findViewById(R.id.btn_submit_ComplateData).performClick();
        waitForToast("资料已保存");
        assertEquals("张三", member.memberdata.get("realname"));
        Map<?, ?> saved = (Map<?, ?>) member.memberdata.get("region");
        // The saved region's three parts concatenate to exactly the text the row showed.
        assertEquals(region, "" + saved.get("province") + saved.get("city") + saved.get("area"));
        assertEquals("110000110100110101", saved.get("value"));
    }

    @Test
    public void formReloadsAfterAScreenItOpenedPostsRefresh() throws Exception {
        // Set before opening so the form loads an existing answer for realname.
        member.memberdata.put("realname", "李四");
        ComplateDataActivity a = open(ComplateDataActivity.class, signIn());
        RecyclerView rows = a.findViewById(R.id.rv_ComplateData);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        member.nickname = "新昵称";
        EventBus.getDefault().post(new RefreshEvent());  // as UserMessageActivity does after saving
        waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(1) != null
                && "新昵称".equals(text(row(rows, 0), R.id.tv_ComplateData_typeIcon_username)));
        // After the reload the realname answer from the server still fills row 1.
        assertEquals("李四", text(row(rows, 1), R.id.et_ComplateData_type0_data));
    }

    @Test
    public void repliesThatAreNotDataShowTheFailure() throws Exception {
        String token = signIn();
        // the password screen left while its code request is pending
        ActivityController<ModifyPsdActivity> left = Robolectric.buildActivity(ModifyPsdActivity.class,
                new Intent(App.getInstance(), ModifyPsdActivity.class).putExtra("access_token", token)).setup();
        // The code button is used only after the mobile shows, as in the other tests.
        waitFor(() -> "13800000001".equals(text(left.get().getWindow().getDecorView(), R.id.tv_ModifyPsd_Tel)));
        left.get().findViewById(R.id.tv_ModifyPsd_getCode).performClick();
        // The screen is destroyed while its code request is pending; the reply's toast still
        // appears and the test goes on.
        left.pause().stop().destroy();
        waitForToast("验证码已发送");

        // Four routes are swapped for HTML or empty replies; each screen must show its own failure
        // toast and stay open.
        server.api("account.verifycode", req -> "<html>500</html>");
        server.api("member.bind.submit", req -> "");
        server.api("member.changepwd", req -> "<html>500</html>");
        server.api("member.info.face_post", req -> "");
        BindMobileActivity bind = open(BindMobileActivity.class, token);
        type(bind, R.id.et_bindMobile_mobile, "13700000009");
        type(bind, R.id.et_bindMobile_imgCode, ((CaptchaImageView) bind.findViewById(R.id.bindMobile_getImgCode)).getCaptchaCode());
        bind.findViewById(R.id.tv_bindMobile_getCode).performClick();
        waitForToast("获取验证码失败，检查网络连接");
        // After a failed code request the button is enabled again so the user can retry.
        assertTrue(bind.findViewById(R.id.tv_bindMobile_getCode).isEnabled());
        type(bind, R.id.et_bindMobile_code, "123456");
        bind.findViewById(R.id.btn_bindMobile).performClick();
        waitForToast("绑定失败，请检查网络连接");

        ModifyPsdActivity psd = open(ModifyPsdActivity.class, token);
        waitFor(() -> "13800000001".equals(text(psd.getWindow().getDecorView(), R.id.tv_ModifyPsd_Tel)));
        psd.findViewById(R.id.tv_ModifyPsd_getCode).performClick();
        waitForToast("获取验证码失败，检查网络连接");
        assertTrue(psd.findViewById(R.id.tv_ModifyPsd_getCode).isEnabled());
        type(psd, R.id.et_ModifyPsd_Code, "123456");
        type(psd, R.id.et_ModifyPsd_newPsd, "changed1");
        type(psd, R.id.et_ModifyPsd_confirmPsd, "changed1");
        psd.findViewById(R.id.btn_ModifyPsd).performClick();
        waitForToast("修改失败，检查网络连接");

        UserMessageActivity user = open(UserMessageActivity.class, token);
        waitFor(() -> "光明会员".equals(text(user.getWindow().getDecorView(), R.id.et_UserMessage_nickname)));
        user.findViewById(R.id.btn_UserMessage_save).performClick();
        waitForToast("检查网络连接");
        assertFalse(bind.isFinishing() || psd.isFinishing() || user.isFinishing());

        // With member.info.face failing, both screens' first load shows the ll_network retry
        // panel.
        server.api("member.info.face", req -> "<html>500</html>");  // a first load that fails offers the retry panel
        for (Class<? extends Activity> screen : new Class[]{ModifyPsdActivity.class, UserMessageActivity.class}) {
            View root = open(screen, token).getWindow().getDecorView();
            waitFor(() -> root.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void formShowsAnUnsavedRegionAndEmptiesOnAFailedReload() throws Exception {
        // Wraps the normal route: its answer is serialised, and the empty region object is
        // replaced with null.
        Route info = server.routes.get("api:member.info");  // as a server that sends no region answer yet
        server.api("member.info", req -> ShopServer.GSON.toJson(info.handle(req))
                .replace("\"region\":{\"province\":\"\",\"city\":\"\",\"area\":\"\",\"value\":\"\"}", "\"region\":null"));
        ComplateDataActivity a = open(ComplateDataActivity.class, signIn());
        RecyclerView rows = a.findViewById(R.id.rv_ComplateData);
        // Child views, not adapter items, are counted so the rows are laid out before row 3 is
        // read.
        waitFor(() -> rows.getChildCount() == 4);
        // A null region shows as empty text.
        assertEquals("", text(row(rows, 3), R.id.tv_ComplateData_type9_province));

        server.api("member.info", req -> "<html>500</html>");
        EventBus.getDefault().post(new RefreshEvent());
        // A failed reload after RefreshEvent leaves no rows attached.
        waitFor(() -> rows.getChildCount() == 0);
    }

    @Test
    public void longFormKeepsWhatIsTypedInRowsScrolledAway() throws Exception {
        // Adds 20 form fields; only the first ten get stored answers.
        for (int i = 0; i < 20; i++) {
            DiyField f = new DiyField();
            f.tp_name = "备注" + i;
            server.shop(1).diyform.put("note" + i, f);
            if (i < 10) member.memberdata.put("note" + i, "旧" + i);
        }
        ComplateDataActivity a = open(ComplateDataActivity.class, signIn());
        RecyclerView rows = a.findViewById(R.id.rv_ComplateData);
        waitFor(() -> rows.getChildCount() > 0);
        ((EditText) row(rows, 1).findViewById(R.id.et_ComplateData_type0_data)).setText("张三");
        while (rows.canScrollVertically(1)) rows.scrollBy(0, 50);  // rows off the top are bound again below
        // Positions 14 to 23 are the fields without answers; only bound ones are checked, and none
        // may carry text from a recycled row.
        for (int i = 14; i < 24; i++)  // note10 to note19 have no answer
            if (rows.findViewHolderForAdapterPosition(i) != null) assertEquals("", text(row(rows, i), R.id.et_ComplateData_type0_data));
        rows.scrollToPosition(3);
        waitFor(() -> rows.findViewHolderForAdapterPosition(3) != null);
        row(rows, 3).findViewById(R.id.tv_ComplateData_type9_province).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        rows.scrollToPosition(23);
        // Scrolling to the end and waiting until row 1 is unbound makes submit rely on whatever
        // the form kept for rows that are off screen.
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) == null);

        a.findViewById(R.id.btn_submit_ComplateData).performClick();
        waitForToast("资料已保存");
        assertEquals("张三", member.memberdata.get("realname"));
        // An untouched stored answer is sent back unchanged, and a field never answered is saved
        // as an empty string.
        assertEquals("旧9", member.memberdata.get("note9"));
        assertEquals("", member.memberdata.get("note19"));

        server.api("member.info.submit", req -> "<html>500</html>");
        // A failed submit shows only the network toast.
        a.findViewById(R.id.btn_submit_ComplateData).performClick();
        waitForToast("检查网络连接");
    }

    private static View row(RecyclerView rows, int position) {
        // Does not scroll; throws NullPointerException if the position is not bound.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view showing text under root. */
    private static View find(View root, String text) {
        // Depth-first in child order; returns the first TextView whose text matches exactly, or
        // null if none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
