/*
 * Runs the floating-window password screen. It either changes the password from the old, new and
 * confirmation entries, or resets it with a new password plus an SMS code sent to the bound mobile
 * number. onCreate binds the views, hides both layouts and asks PasswordPresenter for the bind
 * status. The FloatTipView methods let the layouts be switched, the countdown started, toasts and
 * loading shown, and the screen closed. The send-code countdown is state shared by tickCountdown
 * and timerHandler: startCountdown runs the first tick, then one tick is posted per second until
 * the count reaches zero, and onDestroy clears whatever is still pending.
 */
package com.nortavo.platform.activity.Float;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.presenter.Float.PasswordPresenter;
import com.nortavo.platform.viewinterface.Float.FloatTipView;

/**
 * @description
 * 浮点小窗口设置密码Activity
 */
public class WMFloatPassportActivity extends WMFloatBaseActivity<FloatTipView, PasswordPresenter> implements FloatTipView {

    EditText oldPassEdit,newPassEdit,checkPassEdit;
    /* 设置密码与验证码相关参数 */
    EditText mobilePassEdit,mobileCodeEdit;
    private TextView bindMobileText,countdownText;
    private Button getCodeButton;
    /* 布局类型：修改密码和成功绑定手机两个 */
    private LinearLayout passportLayout,mobileLayout;
    /* 发送验证码倒计时秒数 */
    private int countdown = 120;
    /**
     * Drives the countdown loop: each timer message schedules one tickCountdown a second later,
     * and that tick sends the message again only while tickCountdown returns true.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0x124:
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tickCountdown()) {
                                timerHandler.sendEmptyMessage(0x124);
                            }
                        }
                    }, 1000);
                    break;

            }
        }

    };


    @Override
    protected PasswordPresenter createPresenter() {
        return new PasswordPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // layoutName is assigned before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        layoutName = "wm_activity_float_passport";
        super.onCreate(savedInstanceState);

        setTitle("修改密码");
        oldPassEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_old_pass"));
        newPassEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_new_pass"));
        checkPassEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_new_pass_check"));
        bindMobileText = (TextView) findViewById(ResourceUtil.getId(this, "wm_bind_mobile"));
        mobilePassEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_pass"));
        mobileCodeEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_code"));
        countdownText = (TextView) findViewById(ResourceUtil.getId(this, "get_mobile_code_time"));
        passportLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "wm_layout_passport"));
        mobileLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "wm_layout_passport_mobile"));

        // Both layouts start hidden; one appears only when showMode is later called with "change"
        // or another non-"gone" mode.
        this.showMode("gone");
        /* 去手机号绑定状态区分绑定布局和修改密码布局的样式 */
        presenter.queryBindStatus();

        Button changePassBtn = (Button) findViewById(ResourceUtil.getId(this, "wm_changepass_btn"));
        changePassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.report("pass_change_click");
                // The keyboard is hidden before the fields are read. Exceptions from the presenter
                // are only printed, so a failing change leaves the screen as it is.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(checkPassEdit.getWindowToken(), 0);
                String oldPass = oldPassEdit.getText().toString();
                String newPass = newPassEdit.getText().toString();
                String checkNewPass = checkPassEdit.getText().toString();
                try {
                    presenter.changePassword(oldPass,newPass,checkNewPass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button setPassBtn = (Button) findViewById(ResourceUtil.getId(this, "set_pass_btn"));
        getCodeButton = (Button) findViewById(ResourceUtil.getId(this, "wm_get_mobile_code"));
        setPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.report("pass_set_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileCodeEdit.getWindowToken(), 0);
                String newPass = mobilePassEdit.getText().toString();
                String mobileCode = mobileCodeEdit.getText().toString();
                try {
                    presenter.resetPassword(newPass,mobileCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.report("pass_set_send_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileCodeEdit.getWindowToken(), 0);
                // The number comes from the presenter, not from an input field, because the reset
                // layout only shows the bound number in masked form.
                String mobileNum = presenter.getMobile();
                try {
                    presenter.sendCode(mobileNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows the bound number at once if the presenter already has one; showMode renders it
        // again whenever the mobile layout is shown.
        showBoundMobile();
    }

    /**
     * Only delegates; the String title passed in onCreate goes to the other setTitle overload.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void showBoundMobile(){
        String mobileNum = presenter.getMobile();
        LogUtil.error("initpassport,bind,"+mobileNum);
        // A null number leaves the text as laid out. Masking keeps characters 0-2 and 8-10 and
        // needs at least 11 characters, so "12345678901" shows as "123*****901".
        if (mobileNum!=null) {
            /* 只显示手机号的前3位和后3位，中间以星号遮挡 */
            String displayMobileNum = mobileNum.substring(0, 3) + "*****" + mobileNum.substring(8,11);
            bindMobileText.setText("您的手机号："+displayMobileNum);
        }
    }

    /**
     * 验证码倒计时
     * @return 倒计时是否继续
     */
    private boolean tickCountdown() {
        // The first tick (countdown 120) swaps the send button for "倒计时120s" and moves to 119.
        // Later ticks show the current value and then decrement, so the text runs 119 down to 1.
        // The tick that finds 0 restores 120 and the button, and returns false to end the loop.
        if (countdown==120) {
            countdown--;
            getCodeButton.setVisibility(View.GONE);
            countdownText.setText("倒计时"+"120"+"s");
            countdownText.setVisibility(View.VISIBLE);
            return true;
        }else if (countdown==0){
            countdown = 120;
            getCodeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            return false;
        }
        countdownText.setText("倒计时"+countdown+"s");
        countdown--;
        return true;
    }

    @Override
    public void showLoading(String s) {
        MessageUtil.showLoading(this, s);
    }

    @Override
    public void hideLoading() {
        MessageUtil.hideLoading(this);
    }

    @Override
    public void showToast(String s) {
        MessageUtil.showToast(s);
    }

    /* 开始验证码倒计时 */
    @Override
    public void startCountdown() {
        // The first tick runs at once so the button hides immediately; the message then schedules
        // the next tick one second later.
        tickCountdown();
        timerHandler.sendEmptyMessage(0x124);
    }

    @Override
    public void showMode(String mode) {
        // "change" shows the change-password layout and "gone" hides both. Any other value shows
        // the mobile reset layout and re-renders the masked number.
        if ("change".equals(mode)) {
            passportLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        }else if("gone".equals(mode)){
            mobileLayout.setVisibility(View.GONE);
            passportLayout.setVisibility(View.GONE);
        }else{
            mobileLayout.setVisibility(View.VISIBLE);
            passportLayout.setVisibility(View.GONE);
            showBoundMobile();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick and message, so no queued runnable touches the views after
        // the activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void close() {
        // close ends the activity through finish.
        finish();
    }
}
