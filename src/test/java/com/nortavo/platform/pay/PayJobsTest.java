/*
 * Exercises paying end to end against the platform server. payWindow starts the game, logs a
 * player in and calls doPay, which opens WMPayActivity. startedFrom waits for the screen a channel
 * launched for a result. closePayPage or receiveResult then hands that result back to the opener,
 * because Robolectric does not deliver it between activities. The heard list records each callback
 * the game's listener receives, so assertions see which ones fired and in what order. Platform
 * fields such as payChannels and the cert settings must be set before the window first asks the
 * server for them.
 */
package com.nortavo.platform.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.Await;
import com.nortavo.platform.PlatformTest;
import com.nortavo.platform.Screens;
import com.nortavo.platform.activity.Float.WMFloatMainActivity;
import com.nortavo.platform.activity.Float.WMFloatMoneyActivity;
import com.nortavo.platform.activity.Float.WMFloatWebViewActivity;
import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.switfpass.pay.activity.CashierActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformStandIn;

/** Paying, from the game's doPay or the float panel's recharge page, through each channel. */
public class PayJobsTest extends PlatformTest {
    /**
     * Holds "paid" for each completion and the error message for each failure, in the order they
     * arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private final WMPayListener gameListener = new WMPayListener() {
        @Override
        public void onPayCompleted() {
            heard.add("paid");
        }

        @Override
        public void onPayFailed(WMError error) {
            heard.add(error.message);
        }
    };
    /**
     * The account that payWindow logged in; tests change its coins or red packet afterwards.
     */
    private PlatformStandIn.Account payer;

    private static WMPayInfo diamonds(String amount) {
        WMPayInfo info = new WMPayInfo();
        info.amount = amount;
        info.name = "60钻石";
        info.description = "钻石礼包";
        info.setServerId("1");
        info.setOrderId("G1");
        return info;
    }

    /** The logged-in game asks to pay; the pay window opens over it. */
    private WMPayActivity payWindow(String amount) {
        startGame();
        payer = playerLoggedIn();
        WMPlatform.getInstance().doPay(diamonds(amount), gameListener);
        // doPay starts the pay screen asynchronously, so the test waits until an activity start is
        // queued before building it.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Screens.open(WMPayActivity.class);
    }

    private static boolean shown(Activity activity, String viewName) {
        return activity.findViewById(ResourceUtil.getId(activity, viewName)).getVisibility() == View.VISIBLE;
    }

    /** The pay screen a channel opened for its result (plain starts are passed over). */
    private static ShadowActivity.IntentForResult startedFrom(Activity activity) {
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        Await.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.requestCode >= 0) started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    /** The player leaves a pay page; its result goes back to the screen that opened it. */
    private static void closePayPage(Activity from, ShadowActivity.IntentForResult started) {
        WMFloatWebViewActivity page = Robolectric.buildActivity(WMFloatWebViewActivity.class, started.intent).setup().get();
        Screens.tap(page, "wm_title_back");
        shadowOf(from).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void doPayRefusesWithoutUserOrInfoThenShowsTheAllowedChannelsAndRedPacket() {
        startGame();
        // With no login, doPay fails with the login-first message; with a null info it fails with
        // the empty-info message. The two messages reach the listener in that order.
        WMPlatform.getInstance().doPay(diamonds("6"), gameListener);
        payer = playerLoggedIn();
        WMPlatform.getInstance().doPay(null, gameListener);
        assertEquals(List.of("请先登录", "支付信息为空"), heard);

        // The order is 6 yuan and the red packet is 1 yuan; the server offers a packet only while
        // it is below the order amount.
        payer.redPacket = 1;
        platform.payChannels = "2,3";
        platform.redPacketChannels = "3";
        WMPlatform.getInstance().doPay(diamonds("6"), gameListener);
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WMPayActivity pay = Screens.open(WMPayActivity.class);
        assertEquals("钻石礼包 60钻石", Screens.text(pay, "txt_product_name_portrait"));
        assertEquals("￥6", Screens.text(pay, "txt_product_amount_portrait"));
        assertTrue(shown(pay, "wmpbtn_alipay_portrait") && shown(pay, "wmpbtn_weixinpay_portrait"));
        assertTrue(!shown(pay, "wmpbtn_unionpay_portrait") && !shown(pay, "wmpbtn_sftcard_portrait") && !shown(pay, "wmpbtn_nortavo_portrait"));

        // The real amount is 6 minus the 1-yuan packet, which is 5. Tapping the checkbox hides it,
        // and tapping the label shows it again.
        assertEquals("￥5", Screens.text(pay, "txt_product_real_amount_portrait"));
        assertTrue(shown(pay, "txt_product_real_amount_portrait"));
        Screens.tap(pay, "use_redpacket_checkbox_portrait");
        assertTrue(!shown(pay, "txt_product_real_amount_portrait"));
        Screens.tap(pay, "use_redpacket_text_portrait");
        assertTrue(shown(pay, "txt_product_real_amount_portrait"));
        Screens.tap(pay, "wmpbtn_alipay_portrait");
        // The alipay button's channel, 2, is not among the red-packet channels (only 3), so
        // picking it hides the red-packet row.
        assertTrue(!shown(pay, "show_use_redpacket_layout_portrait"));
    }

    @Test
    public void wechatGoesThroughTheCashierUnpaidThenPaid() {
        WMPayActivity pay = payWindow("6");
        Screens.tap(pay, "btn_pay_next_portrait");
        ShadowActivity.IntentForResult started = startedFrom(pay);
        // This channel is launched with a token id of TK followed by the new order's id.
        assertEquals("TK" + platform.orders().get(0).id, started.intent.getStringExtra("token_id"));
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, started.intent).setup().get();
        // The cashier finishes as soon as it is set up. The result it leaves reads as unpaid, so
        // the player sees a toast and the listener hears nothing.
        assertTrue(cashier.isFinishing());
        shadowOf(pay).receiveResult(started.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());

        Screens.tap(pay, "btn_pay_next_portrait");
        // A cancelled result shows the pay-cancel message and still makes no listener call.
        shadowOf(pay).receiveResult(startedFrom(pay).intent, Activity.RESULT_CANCELED, null);
        assertEquals(WMError.getPayCancelError().message, ShadowToast.getTextOfLatestToast());

        Screens.tap(pay, "btn_pay_next_portrait");
        started = startedFrom(pay);
        shadowOf(pay).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        // heard holds a single entry, which proves that the unpaid and cancelled results earlier
        // sent nothing to the game.
        assertEquals(List.of("paid"), heard);
    }

    @Test
    public void alipayAndUnionpayPagesAreAnsweredFromTheOrdersState() {
        platform.payChannels = "2,4";
        WMPayActivity pay = payWindow("6");
        Screens.tap(pay, "wmpbtn_alipay_portrait");
        Screens.tap(pay, "btn_pay_next_portrait");
        ShadowActivity.IntentForResult started = startedFrom(pay);
        PlatformStandIn.Order order = platform.orders().get(0);
        // The order form names the channel in pay_ch, and the page that opens is the server's pay
        // page for that order id.
        assertEquals("2", order.params.get("pay_ch"));
        assertEquals(platform.url("/pay/page/" + order.id), started.intent.getStringExtra("url"));
        closePayPage(pay, started);
        // Closing the page makes the SDK query the order, and an unpaid order gives the unpaid
        // toast.
        Await.until(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));

        Screens.tap(pay, "wmpbtn_unionpay_portrait");
        Screens.tap(pay, "btn_pay_next_portrait");
        started = startedFrom(pay);
        // This second order is marked paid before its page closes, so the same query now completes
        // the payment.
        platform.setPaid(platform.orders().get(1));
        closePayPage(pay, started);
        Await.until(() -> heard.contains("paid"));
        assertEquals("4", platform.orders().get(1).params.get("pay_ch"));
    }

    @Test
    public void cardPopupPicksAValueChecksItsFieldsAndIsAnswered() {
        platform.payChannels = "5";
        WMPayActivity pay = payWindow("6");
        Screens.tap(pay, "wmpbtn_sftcard_portrait");
        Screens.tap(pay, "btn_pay_next_portrait");
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        card.findViewById(ResourceUtil.getId(pay, "btn_card_money")).performClick();
        ListView values = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
                .findViewById(ResourceUtil.getId(pay, "list_view"));
        values.performItemClick(values.getAdapter().getView(3, null, values), 3, 3);
        assertEquals("50", ((TextView) card.findViewById(ResourceUtil.getId(pay, "btn_card_money"))).getText().toString());

        View ok = card.findViewById(ResourceUtil.getId(pay, "btn_ok"));
        ok.performClick();
        // Empty fields are refused on the device one at a time, the card number before the
        // password.
        assertEquals("充值卡号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(ResourceUtil.getId(pay, "txt_card_no"))).setText("88886666");
        ok.performClick();
        assertEquals("充值卡密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(ResourceUtil.getId(pay, "txt_card_pwd"))).setText("1234");
        ok.performClick();
        // With both fields filled, the server refuses the card until acceptCard lists its number.
        Await.until(() -> "充值卡无效".equals(ShadowToast.getTextOfLatestToast()));

        platform.acceptCard("88886666");
        ok.performClick();
        Await.until(() -> heard.contains("paid"));
        assertEquals("50", platform.reports("/pay/order").get(1).params.get("card_value"));
    }

    @Test
    public void coinsPopupShowsTheBalanceThenPaysWithIt() {
        platform.payChannels = "1";
        WMPayActivity pay = payWindow("6");
        // The balance is changed after the window opens but before the popup asks the server for
        // it.
        payer.coins = 5;
        Screens.tap(pay, "wmpbtn_nortavo_portrait");
        Screens.tap(pay, "btn_pay_next_portrait");
        View coins = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView balance = coins.findViewById(ResourceUtil.getId(pay, "txtview_money"));
        Await.until(() -> "账户余额：5".equals(balance.getText().toString()));

        coins.findViewById(ResourceUtil.getId(pay, "btn_ok")).performClick();
        // 5 coins cannot cover the 6-yuan order.
        Await.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        payer.coins = 30;
        coins.findViewById(ResourceUtil.getId(pay, "btn_ok")).performClick();
        Await.until(() -> heard.contains("paid"));
        // 30 coins less the 6 paid leaves 24.
        assertEquals(24, payer.coins);
    }

    @Test
    public void cancellingTheLandscapePayWindowTellsTheGame() {
        // The landscape qualifier selects the layout whose ids have no _portrait suffix.
        RuntimeEnvironment.setQualifiers("+land");
        WMPayActivity pay = payWindow("6");
        assertEquals("钻石礼包 60钻石", Screens.text(pay, "txt_product_name"));
        Screens.tap(pay, "pay_back");
        Screens.awaitDialog();
        // Confirming the leave dialog sends the pay-cancel message to the game and finishes the
        // window.
        Screens.confirmDialog();
        assertEquals(List.of(WMError.getPayCancelError().message), heard);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unverifiedPlayerAtTheLimitIsSentToTheRealNameCheck() {
        platform.certPayCheck = 1;
        // A limit equal to the 6-yuan amount is enough to require the check, and this player has
        // neither a real name nor a mobile.
        platform.certPayLimitMoney = 6;
        platform.redPacketChannels = "";
        payWindow("6");
        WMCertActivity cert = Screens.open(WMCertActivity.class);
        assertEquals(1, cert.getIntent().getIntExtra("src", 0));
    }

    @Test
    public void rechargePageRefusesSmallAmountsAndPaysThroughTheChosenWay() {
        startGame();
        playerLoggedIn();
        WMFloatMainActivity panel = Robolectric.buildActivity(WMFloatMainActivity.class).setup().get();
        Await.until(() -> shown(panel, "wm_info_pay_button"));
        Screens.tap(panel, "wm_info_pay_button");
        WMFloatMoneyActivity money = Screens.open(WMFloatMoneyActivity.class);
        Await.idle();
        // The recharge page starts at 10, the smallest amount it accepts.
        assertEquals("10", Screens.text(money, "pay_real_money_txt"));

        GridView amounts = money.findViewById(ResourceUtil.getId(money, "nums_gridview"));
        amounts.performItemClick(amounts.getChildAt(2), 2, 2);
        assertEquals("50", Screens.text(money, "pay_total_money_txt"));
        ((EditText) amounts.getChildAt(8).findViewById(ResourceUtil.getId(money, "mb_input"))).setText("5");
        Screens.tap(money, "wm_money_paybtn");
        assertEquals("金额必须不小于10元", ShadowToast.getTextOfLatestToast());

        ((EditText) amounts.getChildAt(8).findViewById(ResourceUtil.getId(money, "mb_input"))).setText("30");
        GridView ways = money.findViewById(ResourceUtil.getId(money, "ways_gridview"));
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        Screens.tap(money, "wm_money_paybtn");
        ShadowActivity.IntentForResult started = startedFrom(money);
        // The typed 30 replaces the 50 picked from the grid.
        assertEquals("30", platform.orders().get(0).params.get("amount"));
        assertEquals("2", platform.orders().get(0).params.get("pay_ch"));
        closePayPage(money, started);
        Await.until(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
    }
}
