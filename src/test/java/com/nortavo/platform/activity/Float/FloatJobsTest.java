package com.nortavo.platform.activity.Float;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nortavo.platform.Await;
import com.nortavo.platform.PlatformTest;
import com.nortavo.platform.Screens;
import com.nortavo.platform.common.FloatWindow;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.model.ActivityBlock;
import com.nortavo.platform.presenter.Float.NewsPresenter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformStandIn;

/** The float button, the float panel and the pages its blocks open. */
public class FloatJobsTest extends PlatformTest {
    /**
     * Set only by panel(); it stays null in tests that log in another way.
     */
    private PlatformStandIn.Account player;

    private static Object floatField(String name) {
        try {
            Field field = FloatWindow.class.getDeclaredField(name);
            field.setAccessible(true);
            // Reads the field from FloatWindow.getInstance(); a missing field fails the test as an
            // AssertionError.
            return field.get(FloatWindow.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0, so each call is a single new
        // event at the given view coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A logged-in player on the float panel, its blocks and user info loaded. */
    private WMFloatMainActivity panel() {
        startGame();
        player = playerLoggedIn();
        player.coins = 30;
        player.paidTotal = 140;
        WMFloatMainActivity panel = Robolectric.buildActivity(WMFloatMainActivity.class).setup().get();
        // The session and the presenter's block list must both be loaded before a block can be
        // clicked; Await.idle then lets the list reach the grid.
        Await.until(() -> GlobalState.getInstance().session != null && ((NewsPresenter) panel.presenter).newsList != null);
        Await.idle();
        return panel;
    }

    /** The player taps the block with this id; its page opens. */
    private static <T extends Activity> T openBlock(WMFloatMainActivity panel, int id, Class<T> page) {
        GridView grid = panel.findViewById(ResourceUtil.getId(panel, "wm_info_blocklist"));
        java.util.List<ActivityBlock> blocks = ((NewsPresenter) panel.presenter).newsList;
        // Grid positions follow newsList order, so the block is found by id and clicked at its
        // index. With no match nothing is clicked and Screens.open fails; with several matches
        // each one is clicked.
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getId() == id) grid.performItemClick(null, i, i);
        }
        return Screens.open(page);
    }

    @Test
    public void floatButtonAfterLoginShowsTheMailDotDragsDocksAndOpensThePanel() {
        // A null third argument leaves the account without a mobile.
        PlatformStandIn.Account account = platform.addAccount("player7", "secret77", null);
        platform.mail(account, "欢迎", "欢迎来到游戏");
        logIn("player7", "secret77", false);
        // The mail sent before login must set hasNewMail, and the button background checked below
        // depends on it.
        Await.until(() -> GlobalState.getInstance().hasNewMail);
        Await.idle();
        Button button = (Button) floatField("floatButton");
        assertEquals(ResourceUtil.getDrawableId(game, "wm_float_main_point"), shadowOf(button.getBackground()).getCreatedFromResId());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 0; i < 6; i++) touch(button, MotionEvent.ACTION_MOVE, 100 + i, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatField("layoutParams");
        // The expected 95 equals the last move's x, 105, less the touch-down x, 10.
        assertEquals(95, params.x);
        assertEquals(95, GlobalState.getInstance().floatButtonX);
        touch(button, MotionEvent.ACTION_UP, 105, 300);
        // Releasing starts the docking, and a second of main-looper time lets it finish at x 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, params.x);

        // A down and an up at the same point with no move counts as a tap, which starts the panel.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        Screens.open(WMFloatMainActivity.class);
    }

    @Test
    public void panelShowsThePlayerSavesAutoLoginAndOpensSignRedPacketAndVipPages() {
        WMFloatMainActivity panel = panel();
        assertEquals("player7", Screens.text(panel, "wm_info_username"));
        assertEquals("M币余额：30", Screens.text(panel, "wm_info_money"));
        assertEquals("V1", Screens.text(panel, "wm_info_vip_level"));
        assertEquals("VIP1", Screens.text(panel, "wm_info_vip"));
        // With 140 paid, the test expects VIP level 1 and the progress bar at 40.
        assertEquals(40, ((ProgressBar) panel.findViewById(ResourceUtil.getId(panel, "wm_info_vip_progress"))).getProgress());
        GridView grid = panel.findViewById(ResourceUtil.getId(panel, "wm_info_blocklist"));
        // Seven blocks are expected; the tests below open the ones with ids 1 to 7.
        assertEquals(7, grid.getAdapter().getCount());
        ImageView face = panel.findViewById(ResourceUtil.getId(panel, "wm_info_face"));
        Await.until(() -> face.getDrawable() != null);
        assertFalse(platform.reports("/face/" + player.uid).isEmpty());

        assertFalse(GlobalState.getInstance().autoLoginEnabled);
        // The tap turns the flag on and stores "1" under the autologin key in the autologin
        // preferences.
        Screens.tap(panel, "wm_autologin_txt");
        assertTrue(GlobalState.getInstance().autoLoginEnabled);
        assertEquals("1", panel.getSharedPreferences("autologin", 0).getString("autologin", null));

        Screens.tap(panel, "wm_info_sign_button");
        // Each tap below starts one screen and Screens.open consumes it, so every tap must be
        // followed by exactly one open.
        WMFloatWebViewNewActivity sign = Screens.open(WMFloatWebViewNewActivity.class);
        assertTrue(shadowOf((WebView) sign.findViewById(ResourceUtil.getId(sign, "wm_float_webview")))
                .getLastLoadedUrl().startsWith(platform.url("/page/sign?")));
        Screens.tap(panel, "wm_info_redpacket");
        WMFloatWebViewNewActivity redPacket = Screens.open(WMFloatWebViewNewActivity.class);
        // The question mark on the red packet page opens the rules in another web page, passed as
        // its url extra.
        Screens.tap(redPacket, "wm_title_question");
        WMFloatWebViewNewActivity rules = Screens.open(WMFloatWebViewNewActivity.class);
        assertEquals(platform.url("/page/redpacket-rules"), rules.getIntent().getStringExtra("url"));
        Screens.tap(panel, "wm_info_vip");
        WMFloatWebViewNewActivity vip = Screens.open(WMFloatWebViewNewActivity.class);
        assertEquals(platform.url("/page/vip"), vip.getIntent().getStringExtra("url"));
    }

    @Test
    public void giftCentreClaimsAGiftShowsTheSameCodeTwiceAndCopiesIt() {
        WMFloatGiftActivity gifts = openBlock(panel(), 2, WMFloatGiftActivity.class);
        ListView list = gifts.findViewById(ResourceUtil.getId(gifts, "wm_gift_list"));
        Await.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The row view comes from the adapter, not from the screen, which is enough to reach its
        // click listener.
        first.findViewById(ResourceUtil.getId(gifts, "wm_gift_get")).performClick();
        String code = Screens.awaitDialog();
        assertTrue(code.startsWith("G1"));
        // Confirming the code dialog copies the code to the clipboard and shows a toast.
        Screens.confirmDialog();
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        first.findViewById(ResourceUtil.getId(gifts, "wm_gift_get")).performClick();
        // A second claim sends a second /gift/get/1 request and must show the same code, not a new
        // one.
        Await.until(() -> platform.reports("/gift/get/1").size() == 2);
        assertEquals(code, Screens.awaitDialog());
    }

    @Test
    public void messageCentreOpensAMailMarksItReadAndRemovesIt() {
        WMFloatMainActivity panel = panel();
        // Both mails are added after the panel has loaded but before the mail page opens, so that
        // page's fetch sees them.
        PlatformStandIn.Mail welcome = platform.mail(player, "欢迎", "欢迎来到<b>游戏</b>");
        platform.mail(player, "活动", "周末双倍");
        WMFloatEmailActivity mails = openBlock(panel, 3, WMFloatEmailActivity.class);
        ListView list = mails.findViewById(ResourceUtil.getId(mails, "wm_email_list"));
        Await.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("欢迎", Screens.text(mails, "email_detail_title"));
        // The mail body's HTML tags are gone from the shown text.
        assertEquals("欢迎来到游戏", Screens.text(mails, "email_detail_content"));
        Await.until(() -> welcome.read);

        Screens.tap(mails, "remove_email_btn");
        Await.until(() -> player.mails.size() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void customerServiceShowsTheSessionsContacts() {
        WMFloatKeFuActivity kefu = openBlock(panel(), 4, WMFloatKeFuActivity.class);
        // The contacts come from the session that panel() waited for.
        assertEquals("400-800-8000", Screens.text(kefu, "wm_kefu_tel"));
        assertEquals("800008000", Screens.text(kefu, "wm_kefu_qq"));
        assertEquals("platform-kefu", Screens.text(kefu, "wm_kefu_wechat"));
        assertEquals("礼包码请在游戏内兑换", Screens.text(kefu, "wm_kefu_content1"));
    }

    @Test
    public void webPageBlockLoadsItsPageWithTheSession() {
        WMFloatWebViewActivity page = openBlock(panel(), 7, WMFloatWebViewActivity.class);
        assertEquals("活动", Screens.text(page, "wm_title_name"));
        String loaded = shadowOf((WebView) page.findViewById(ResourceUtil.getId(page, "wm_float_webview"))).getLastLoadedUrl();
        // The URL must carry the player's uid; on failure the message shows the loaded URL.
        assertTrue(loaded, loaded.startsWith(platform.url("/page/event?")) && loaded.contains("uid=" + player.uid));
    }

    /** A block or a link that nothing here can open leaves the screen as it is. */
    @Test
    public void unknownBlockAndLinksNoAppHandlesChangeNothing() {
        WMFloatMainActivity panel = panel();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no declared activity resolves. The click below passes only if the SDK handles that
        // failure and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((NewsPresenter) panel.presenter).newsList.get(0).setClassName("com.nortavo.platform.activity.Float.WMFloatForumActivity");
        ((GridView) panel.findViewById(ResourceUtil.getId(panel, "wm_info_blocklist"))).performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The other pages still open, because their activities resolve.
        Activity page = openBlock(panel, 7, WMFloatWebViewActivity.class);
        Screens.tap(panel, "wm_info_sign_button");
        Activity sign = Screens.open(WMFloatWebViewNewActivity.class);
        for (Activity shown : new Activity[] {page, sign}) {
            WebView web = shown.findViewById(ResourceUtil.getId(shown, "wm_float_webview"));
            // Both web pages must take over a weixin link and start nothing, because no app here
            // handles it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
    }

    @Test
    public void newsBlockReportsTheNewsReadAndOpensTheNewsPage() {
        openBlock(panel(), 1, WMFloatNewsActivity.class);
        // Opening the news block must report the news as read for the app key example-app.
        Await.until(() -> !platform.reports("/news-read/example-app").isEmpty());
    }

    @Test
    public void passwordPageChangesWithTheOldPasswordThenSetsByCodeOnceAMobileIsBound() {
        WMFloatMainActivity panel = panel();
        WMFloatPassportActivity page = openBlock(panel, 5, WMFloatPassportActivity.class);
        // The password form appears once the account's data has loaded; this account has no
        // mobile.
        Await.until(() -> page.findViewById(ResourceUtil.getId(page, "wm_layout_passport")).getVisibility() == View.VISIBLE);
        Screens.type(page, "wm_old_pass", "secret77");
        Screens.type(page, "wm_new_pass", "better88");
        Screens.type(page, "wm_new_pass_check", "better89");
        Screens.tap(page, "wm_changepass_btn");
        // Mismatched new passwords are refused on the screen with a toast.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        Screens.type(page, "wm_new_pass_check", "better88");
        Screens.tap(page, "wm_changepass_btn");
        Await.until(() -> "better88".equals(player.password));

        player.mobile = "13700137000";
        WMFloatPassportActivity bound = openBlock(panel, 5, WMFloatPassportActivity.class);
        // The number is masked down to its first three and last three digits.
        Await.until(() -> Screens.text(bound, "wm_bind_mobile").equals("您的手机号：137*****000"));
        Screens.tap(bound, "wm_get_mobile_code");
        Await.until(() -> platform.codeFor("13700137000") != null);
        Screens.type(bound, "wm_mobile_pass", "bycode99");
        Screens.type(bound, "wm_mobile_code", platform.codeFor("13700137000"));
        Screens.tap(bound, "set_pass_btn");
        Await.until(() -> "bycode99".equals(player.password));
    }

    @Test
    public void secureMobileBindsByCodeShowsTheNumberAndRebinds() {
        WMFloatMainActivity panel = panel();
        WMFloatMobileBindActivity bind = openBlock(panel, 6, WMFloatMobileBindActivity.class);
        Await.until(() -> bind.findViewById(ResourceUtil.getId(bind, "wm_bind_mobile_layout")).getVisibility() == View.VISIBLE);
        Screens.type(bind, "wm_mobile", "13600136000");
        Screens.tap(bind, "wm_get_mobile_code");
        // The countdown starts at 120 seconds once the code has been sent.
        Await.until(() -> "倒计时120s".equals(Screens.text(bind, "get_mobile_code_time")));
        Screens.type(bind, "wm_mobile_code", platform.codeFor("13600136000"));
        Screens.tap(bind, "set_btn");
        Await.until(() -> "您的手机号：136*****000".equals(Screens.text(bind, "wm_bind_mobile")));
        assertEquals("13600136000", player.mobile);

        Screens.tap(bind, "wm_bind_rebindmobile");
        WMFloatMobileRebindActivity rebind = Screens.open(WMFloatMobileRebindActivity.class);
        assertEquals("13600136000", Screens.text(rebind, "wm_mobile"));
        Screens.tap(rebind, "wm_get_mobile_code");
        Await.until(() -> platform.codeFor("13600136000") != null);
        Screens.type(rebind, "wm_mobile_code", platform.codeFor("13600136000"));
        Screens.tap(rebind, "set_btn");
        // The number field is enabled once the old number's code is accepted, so the new number
        // can be typed in.
        Await.until(() -> rebind.findViewById(ResourceUtil.getId(rebind, "wm_mobile")).isEnabled());
        Screens.type(rebind, "wm_mobile", "13500135000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(rebind, "wm_get_mobile_code");
        Await.until(() -> platform.codeFor("13500135000") != null);
        // The third code request of the test: one to bind, one for the old number, and this one
        // for the new number, sent with bindtype rebind.
        assertEquals("rebind", platform.reports("/user/mobilecode").get(2).params.get("bindtype"));
        Screens.type(rebind, "wm_mobile_code", platform.codeFor("13500135000"));
        Screens.tap(rebind, "set_btn");
        // The rebind screen closes itself once the new number is bound.
        Await.until(rebind::isFinishing);
        assertEquals("13500135000", player.mobile);
    }
}
