/*
 * Runs a two-step secure-phone change page: it first shows the number passed in the "mobile"
 * extra, locked for code verification, and showMode can then switch the page to entering a new
 * number. Button taps read the edit fields and pass them to ChangeMobilePresenter's sendCode and
 * changeMobile. This class implements FloatWebView's loading, toast, countdown, mode and close
 * methods. presenter.bindType, set by showMode, names the current step and forms part of each
 * click event name. The countdown loop and showMode both use countdownSeconds, where 120 means no
 * countdown is running.
 */
package com.nortavo.platform.activity.Float;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.presenter.Float.ChangeMobilePresenter;
import com.nortavo.platform.viewinterface.Float.FloatWebView;

/**
 * 手机绑定页面
 */
public class WMFloatMobileRebindActivity extends WMFloatBaseActivity<FloatWebView, ChangeMobilePresenter> implements FloatWebView {

    EditText mobileEdit; //手机号码
    EditText codeEdit;  //验证码
    private TextView countdownText; //倒计时
    private Button sendCodeButton; //获取验证码按钮
    private Button submitButton;//绑定按钮
    /**
     * Counts down from 119 to 0 while a code countdown runs, and tickCountdown restores 120 when
     * it reaches 0.
     */
    private int countdownSeconds = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutName = "wm_activity_float_mobile_rebind";
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Stored before showMode("check") below, which copies oldMobile into the phone field.
        presenter.oldMobile = intent.getStringExtra("mobile");

        setTitle("确认密保手机");
        mobileEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile"));
        codeEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_code"));
        countdownText = (TextView) findViewById(ResourceUtil.getId(this, "get_mobile_code_time"));
        submitButton = (Button) findViewById(ResourceUtil.getId(this, "set_btn"));

        // Must run after mobileEdit and submitButton are looked up, since showMode writes to both.
        // The page starts in the confirm-old-number step.
        showMode("check");

        // Looked up before any click can reach startCountdown, since tickCountdown hides and shows
        // this button.
        sendCodeButton = (Button) findViewById(ResourceUtil.getId(this, "wm_get_mobile_code"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bindType makes the event name specific to the step, e.g. "safe_check_click"
                // while the old number is being confirmed.
                tracker.report("safe_" + presenter.bindType + "_click");
                String mobile = mobileEdit.getText().toString(); //手机号码
                String code = codeEdit.getText().toString(); //验证码
                // A failure inside the presenter call is printed and dropped, and the page stays
                // as it is.
                try {
                    presenter.changeMobile(mobile, code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.report("safe_" + presenter.bindType + "send_click");
                String mobile = mobileEdit.getText().toString(); // 手机号码
                try {
                    presenter.sendCode(mobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void showLoading(String msg) {
        MessageUtil.showLoading(this, msg);
    }

    @Override
    public final void hideLoading() {
        MessageUtil.hideLoading(this);
    }

    @Override
    public final void showToast(String msg) {
        MessageUtil.showToast(msg);
    }

    @Override
    public final void startCountdown() {
        // The first tick runs at once, so the send button hides and "倒计时120s" shows before the
        // first one-second delay.
        tickCountdown();
        countdownHandler.sendEmptyMessage(292);
    }

    @Override
    public final void showMode(String mode) {
        presenter.bindType = mode;
        // "check" shows the old number locked for verification; any other mode switches to
        // entering a new number.
        if ("check".equals(mode)) {
            mobileEdit.setText(presenter.oldMobile);
            mobileEdit.setEnabled(false);
            submitButton.setText("提交");
        } else {
            setTitle("修改密保手机");
            mobileEdit.setText("");
            codeEdit.setText("");
            mobileEdit.setEnabled(true);
            mobileEdit.setHint("新密保手机");
            submitButton.setText("修改密保手机");
            // Zero makes the next tick end a running countdown, restore 120 and show the send
            // button again. With none running it stays at 120 for the next code.
            if (countdownSeconds < 120) countdownSeconds = 0;
        }
    }

    @Override
    public final void close() {
        this.finish();
    }

    /**
     * Message 292 schedules one tick a second later. The tick re-sends 292 while it returns true,
     * so the loop runs once a second until the count resets.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292://开始倒数
                    countdownHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tickCountdown()) {
                                countdownHandler.sendEmptyMessage(292);
                            }
                        }
                    }, 1000);
                    break;
            }
        }
    };

    /**
     * Advances the countdown one step and returns whether another tick is needed. From 120 it
     * drops to 119 and hides the send button. From 119 down to 1 it shows the current value and
     * then decrements, so the last text is "倒计时1s". At 0 it restores 120, shows the button again
     * and returns false, which ends the loop after about 121 seconds in all.
     */
    private boolean tickCountdown() {
        if (countdownSeconds == 120) {
            countdownSeconds = countdownSeconds - 1;
            sendCodeButton.setVisibility(View.GONE);
            countdownText.setText("倒计时120s");
            countdownText.setVisibility(View.VISIBLE);
            return true;
        } else if (countdownSeconds == 0) { //倒数结束
            countdownSeconds = 120;
            sendCodeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            return false;
        } else {
            countdownText.setText("倒计时" + countdownSeconds + "s");
            countdownSeconds = countdownSeconds - 1;
            return true;
        }
    }

    @Override
    public void setTitle(int i) {
        super.setTitle(i);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message and runnable stops the countdown from touching views
        // after the activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final ChangeMobilePresenter createPresenter() {
        return new ChangeMobilePresenter();
    }
}
