/*
 * Drives PastCodeActivity and ResultActivity under Robolectric against the test server that
 * ShopTest provides, using the token that signIn returns. A code that is typed, scanned or decoded
 * from a picked image must reach ResultActivity as the data extra, together with the access token.
 * ResultActivity then looks the code up and redeems it into the member's balance. The helpers scan
 * and pick check each start-for-result request and feed a result back through receiveResult, and
 * waitFor polls until server answers show on screen. The later tests replace server routes with
 * ones that return an HTML error page or drop the connection, then put the saved route back.
 */
package com.example.administrator.me;

import static com.example.administrator.me.OrderTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.me.activity.ExchangedActivity;
import com.example.administrator.me.activity.PastCodeActivity;
import com.example.administrator.me.activity.ResultActivity;
import com.example.administrator.me.activity.ScanCodeActivty;
import com.example.administrator.me.app.App;
import com.example.administrator.me.event.RefreshEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import shopserver.Member;
import shopserver.Order;
import shopserver.Route;

/** Exchange codes: typed, scanned or decoded from a picture (PastCodeActivity), looked up and redeemed (ResultActivity). */
public class CodeTest extends ShopTest {

    /**
     * Builds the entry screen through setup, which runs create, start and resume, with token as
     * the access_token extra. The activity stays running and is never destroyed by this class.
     */
    private PastCodeActivity pastCode(String token) {
        Intent intent = new Intent(App.getInstance(), PastCodeActivity.class).putExtra("access_token", token);
        return Robolectric.buildActivity(PastCodeActivity.class, intent).setup().get();
    }

    /**
     * Opening alone starts the lookup of code: callers only wait, after this returns, for
     * rl_result or one of the error views to become visible.
     */
    private ResultActivity result(String code, String token) {
        Intent intent = new Intent(App.getInstance(), ResultActivity.class).putExtra("data", code).putExtra("access_token", token);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the scanner a started for its result and hands back what it decodes; the next screen a opens. */
    private static Intent scan(PastCodeActivity a, boolean decoded) throws Exception {
        // The scanner must already have been started for a result. Otherwise opened is null and
        // the requestCode read below throws NullPointerException.
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();  // the same start
        assertEquals(PastCodeActivity.REQUEST_CODE, opened.requestCode);
        assertEquals(ScanCodeActivty.class.getName(), opened.intent.getComponent().getClassName());
        // The scanner is built from the exact intent that a sent, so it sees the same extras and
        // component.
        ScanCodeActivty scanner = Robolectric.buildActivity(ScanCodeActivty.class, opened.intent).setup().get();
        // The capture view has no camera here: its decoder's report is handed to the callback the screen set.
        Object capture = scanner.getFragmentManager().findFragmentById(R.id.fl_scan_container);
        // The callback sits in a private field of the capture fragment and is read by reflection.
        // Renaming that field makes this throw NoSuchFieldException.
        Field f = capture.getClass().getDeclaredField("analyzeCallback");
        f.setAccessible(true);
        CodeUtils.AnalyzeCallback callback = (CodeUtils.AnalyzeCallback) f.get(capture);
        // Success reports the fixed text WGD2024A with a null bitmap. Failure takes the screen's
        // own failure path.
        if (decoded) callback.onAnalyzeSuccess(null, "WGD2024A");
        else callback.onAnalyzeFailed();
        // Both outcomes must finish the scanner before its result is forwarded to a.
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are delivered to a under the original request, so a
        // decides what to start next. When it starts nothing, null is returned.
        shadowOf(a).receiveResult(opened.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void typedCodeOpensResult() {
        // Typing and tapping must start ResultActivity directly with the typed text as data, with
        // no scanner in between.
        PastCodeActivity a = pastCode(signIn());
        ((EditText) a.findViewById(R.id.et_pastCode)).setText("WGD2024A");
        a.findViewById(R.id.btn_pastCode).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WGD2024A", next.getStringExtra("data"));
    }

    @Test
    public void scanAsksForCameraThenOpensResult() throws Exception {
        String token = signIn();
        PastCodeActivity a = pastCode(token);
        assertNotNull(((ImageView) a.findViewById(R.id.img_scan)).getDrawable());  // the button shows
        a.findViewById(R.id.img_scan).performClick();
        // The tap only asks for the camera permission. The test grants it on the shadow
        // application and then calls the permission callback by hand, since no real dialog
        // answers.
        assertEquals(PastCodeActivity.REQUEST_CAMERA_PERM, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(PastCodeActivity.REQUEST_CAMERA_PERM, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("获取权限成功", ShadowToast.getTextOfLatestToast());

        // scan reads the start-for-result that the granted callback queued.
        Intent next = scan(a, true);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WGD2024A", next.getStringExtra("data"));
        // The token has to travel from the entry screen through the scanner's result to the result
        // screen.
        assertEquals(token, next.getStringExtra("access_token"));
    }

    /** Taps 相册, checks the pick it starts and hands back the picture (null: the pick was cancelled); the next screen a opens. */
    private static Intent pick(PastCodeActivity a, BitMatrix picture) throws Exception {
        // Each tap must start a fresh ACTION_PICK for images under REQUEST_IMAGE, checked before
        // any result is handed back.
        a.findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();  // the same start
        assertEquals(PastCodeActivity.REQUEST_IMAGE, opened.requestCode);
        assertEquals(Intent.ACTION_PICK, opened.intent.getAction());
        assertEquals("image/*", opened.intent.getType());
        // A cancelled pick returns RESULT_CANCELED with no data intent.
        if (picture == null) {
            shadowOf(a).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
            return shadowOf(a).getNextStartedActivity();
        }
        // The 240 by 240 matrix is painted pixel by pixel, black for set modules. It is saved as a
        // lossless PNG in the cache directory, so the screen can read it back through a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) bitmap.setPixel(x, y, picture.get(x, y) ? Color.BLACK : Color.WHITE);
        File file = new File(a.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Native graphics keep the real pixels of the PNG that pick writes and the screen reads back,
     * so the decoder sees the actual code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsDecodedIntoResult() throws Exception {
        String token = signIn();
        PastCodeActivity a = pastCode(token);
        assertTrue(((TextView) a.findViewById(R.id.tv_album)).getText().length() > 0);  // the control shows its word
        // Encodes WGD2024A as a QR code at 240 by 240, the size that pick paints.
        Intent next = pick(a, new QRCodeWriter().encode("WGD2024A", BarcodeFormat.QR_CODE, 240, 240));
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WGD2024A", next.getStringExtra("data"));
        assertEquals(token, next.getStringExtra("access_token"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithNoCodeOrCancelledPickOpensNothing() throws Exception {
        PastCodeActivity a = pastCode(signIn());
        // An all-clear matrix decodes to no code: the screen must toast the failure and start
        // nothing.
        assertEquals(null, pick(a, new BitMatrix(240, 240)));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts lets the cancelled pick below be checked for showing no toast at
        // all.
        ShadowToast.reset();
        assertEquals(null, pick(a, null));
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void lookUpThenRedeemIntoBalance() throws Exception {
        // The member is fetched before the redemption and read after it, so the balance check
        // relies on the server changing this same object.
        Member m = server.shop(1).memberByMobile("13800000001");
        ResultActivity r = result("WGD2024A", signIn());
        waitFor(() -> r.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE);
        assertEquals("兑换码：WGD2024A", text(r, R.id.tv_code));
        // Every lookup increments the server's count, and this is the first lookup of the code.
        assertEquals("此兑换码已查询1次", text(r, R.id.tv_count));
        assertEquals("面值50.00元", text(r, R.id.tv_money));

        r.findViewById(R.id.btn_change).performClick();
        waitFor(() -> r.findViewById(R.id.ll_exchange_succeed).getVisibility() == View.VISIBLE);
        assertEquals("兑换成功，50.00元已存入余额", ShadowToast.getTextOfLatestToast());
        // 250.0 is the balance before the redemption plus the 50.00 face value, so the member
        // started at 200.
        assertEquals(250.0, m.money, 0.001);
    }

    @Test
    public void unknownOrUsedCodeGetsTheServersMessage() throws Exception {
        String token = signIn();
        ResultActivity unknown = result("NOSUCHCODE", token);
        waitFor(() -> unknown.findViewById(R.id.ll_nouse).getVisibility() == View.VISIBLE);
        assertEquals("兑换码不存在", text(unknown, R.id.tv_nouse_reson));

        // Two screens look up the same code, and the second lookup raises the count to 2.
        ResultActivity first = result("WGD2024A", token), second = result("WGD2024A", token);
        waitFor(() -> second.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE);
        assertEquals("此兑换码已查询2次", text(second, R.id.tv_count));
        first.findViewById(R.id.btn_change).performClick();
        waitFor(() -> first.findViewById(R.id.ll_exchange_succeed).getVisibility() == View.VISIBLE);
        second.findViewById(R.id.btn_change).performClick();  // redeemed meanwhile
        // second still shows its earlier lookup, but the server refuses the redemption and its
        // message is toasted. The balance stays at 250, one redemption only.
        waitFor(() -> "此兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.rl_result).getVisibility());
        assertEquals(250.0, server.shop(1).memberByMobile("13800000001").money, 0.001);

        // A fresh lookup of the used code now fails outright and shows the reason panel instead of
        // the result.
        ResultActivity again = result("WGD2024A", token);
        waitFor(() -> again.findViewById(R.id.ll_nouse).getVisibility() == View.VISIBLE);
        assertEquals("此兑换码已被使用", text(again, R.id.tv_nouse_reson));
    }

    @Test
    public void emptyCodeFailedScanAndRefusedCamera() throws Exception {
        PastCodeActivity a = pastCode(signIn());
        // An empty field is refused by a toast before anything starts.
        a.findViewById(R.id.btn_pastCode).performClick();
        assertEquals("请先输入兑换码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // Without the permission the tap asks for it, and denying it only toasts.
        a.findViewById(R.id.img_scan).performClick();
        a.onRequestPermissionsResult(PastCodeActivity.REQUEST_CAMERA_PERM, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());

        // Clears every start queued so far, so scan's reads begin with the scanner that the next
        // tap launches.
        shadowOf(a).clearNextStartedActivities();
        // With the permission granted in advance, the next tap goes straight to the scanner with
        // no permission round trip.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.img_scan).performClick();
        assertEquals(null, scan(a, false));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorPageShowsTheNetworkViewWhoseTapLooksUpAgain() throws Exception {
        // Saves the real lookup route so it can be restored after the failure.
        Route look = server.routes.get("api:exchange");
        // An HTML body instead of the expected answer makes the lookup fail, and the screen shows
        // its network view.
        server.api("exchange", req -> "<html>500</html>");
        ResultActivity r = result("WGD2024A", signIn());
        waitFor(() -> r.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        server.api("exchange", look);
        // Tapping the network view repeats the lookup, which now reaches the restored route.
        r.findViewById(R.id.tv_network).performClick();
        waitFor(() -> r.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE);

        // The redemption route fails the same way and turns the same screen to its network view.
        server.api("exchange.balance", req -> "<html>500</html>");
        r.findViewById(R.id.btn_change).performClick();
        waitFor(() -> r.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
    }

    @Test
    public void returnsListAsksForALostPageAgainAndShowsTheNetworkViewOnAnErrorPage() throws Exception {
        String token = signIn();
        // Eleven paid orders, each with a refund and refundstate 1, fill more than one page of the
        // list that the status extra 4 selects.
        for (int i = 0; i < 11; i++) {
            Order o = order(server.shop(1), Order.PAID);
            o.refund = new Order.Refund();
            o.refundstate = 1;
        }
        Intent intent = new Intent(App.getInstance(), ExchangedActivity.class).putExtra("access_token", token).putExtra("status", 4);
        ExchangedActivity a = Robolectric.buildActivity(ExchangedActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_Exchanged);
        // The first page gives 30 adapter items, and 34 once the second page arrives.
        waitFor(() -> rv.getAdapter().getItemCount() == 30);
        Route list = server.routes.get("api:order.get_list");
        server.api("order.get_list", req -> { req.exchange.close(); return ""; });  // the network fails
        rv.smoothScrollToPosition(29);
        // lay keeps laying the list out during the wait, so the smooth scroll reaches the end and
        // asks for page 2.
        waitFor(() -> { lay(rv); return "检测网络连接".equals(ShadowToast.getTextOfLatestToast()); });
        server.api("order.get_list", list);
        // Scrolling to the top and back down triggers load-more again. The list must ask for the
        // lost page once more to reach 34.
        rv.scrollToPosition(0);
        lay(rv);
        rv.smoothScrollToPosition(29);
        waitFor(() -> { lay(rv); return rv.getAdapter().getItemCount() == 34; });

        server.api("order.get_list", req -> "<html>500</html>");
        // A RefreshEvent on the default bus makes the list reload. Given an error page as the
        // answer, it shows the network view.
        EventBus.getDefault().post(new RefreshEvent());
        waitFor(() -> a.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
    }
}
