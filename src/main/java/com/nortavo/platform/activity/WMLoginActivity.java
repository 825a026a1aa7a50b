/*
 * Runs a sign-in screen that shows one of five panels at a time inside a single layout:
 * register-type choice, mobile registration, account registration, login and password recovery.
 * Each panel change goes through showLayout, which records the key on a history stack that the
 * back arrows unwind. User actions are passed to LoginPresenter2, and results come back through
 * the RecordView callbacks implemented here. onCreate wires navigation and starts autoLogin, but
 * the submit buttons and the SMS countdown views are wired only in showStartPage. The countdowns
 * tick once a second through messageHandler until updateCountdown reports they are done.
 */
package com.nortavo.platform.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortavo.platform.activity.Float.WMFloatWebViewActivity;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SocketClient;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.model.WMUserToken;
import com.nortavo.platform.presenter.LoginPresenter2;
import com.nortavo.platform.viewinterface.RecordView;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class WMLoginActivity extends WMBaseActivity<RecordView, LoginPresenter2>  implements RecordView {
    /**
     * Read by the login click as the auto-login flag, toggled by its text label, and cleared by
     * hideLoading.
     */
    CheckBox autoLoginCheckBox;
    EditText accountEdit, passwordEdit, regAccountEdit, regAccountPwdEdit, regMobileEdit, regMobilePwdEdit, regMobileCodeEdit,
            findPwdMobileEdit, findPwdCodeEdit, findPwdPwdEdit;

    private  Button regGetCodeButton;
    private Button findPwdGetCodeButton;
    private  TextView regCodeTimeText;
    private  TextView findPwdCodeTimeText;
    private  TextView autoLoginText;
    /**
     * Panel key to panel view, filled in onCreate with the five keys showLayout accepts.
     */
    private HashMap<String, LinearLayout> layoutMap = new HashMap<String, LinearLayout>();
    /**
     * Keys in the order showLayout shows them; the back arrows pop the top key and show the one
     * beneath it.
     */
    Stack<String> layoutStack = new Stack<String>();

        /**
         * Replaced on every showAccountPopup call and dismissed by fillAccount and by a row's
         * delete button, so those need showAccountPopup to have run first.
         */
        private PopupWindow accountPopup;

      /**
       * 120 means no countdown is running; updateCountdown counts it down once a second and resets
       * it to 120 after reaching 0.
       */
      private  int regCountdown = 120;
       private int findPassCountdown = 120;
    /**
     * Created as a field, so it is bound to the looper of the thread building the activity; each
     * message schedules one countdown tick for one second later.
     */
    private Handler messageHandler=new Handler(){
        public final void handleMessage(Message msg){
            switch (msg.what) {
                // 291 drives the registration countdown: after one second the tick runs, and if it
                // returns true the same message is sent again to queue the next tick.
                case 291:
                    messageHandler.postDelayed(new Runnable(){
                        public final void run(){
                            if(updateCountdown("reg")){
                                messageHandler.sendEmptyMessage(291);
                            }
                        }
                    }, 1000);
                    return;
                // 292 drives the password-recovery countdown in the same way; when it has
                // scheduled its tick it falls into the default case, which only returns.
                case 292:
                    messageHandler.postDelayed(new Runnable(){
                        public final void run(){
                            if(updateCountdown("findpass")){
                                messageHandler.sendEmptyMessage(292);
                            }
                        }
                    }, 1000);
                default:
                    return;
            }
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout;
        TextView versionText;
        String account_reg_notice;
        float width;
        Drawable checkboxBackground;
        ImageView backRIV, backAccountRIV, backFindPassRIV;
        TextView accountregTV, mobileregTV, forgetpwdTV, regMobileTypeTV, regTypeChooseLoginTV, accountRegNoticeTV;
        LinearLayout regAccountTypeTV;
        String version;
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(ResourceUtil.getLayoutId(this, "wm_activity_login"));

        // Each panel is stored under the key that showLayout, showPage and the back arrows use.
        layout = (LinearLayout) findViewById(ResourceUtil.getId(this, "reg_type_choose_layout"));
        layoutMap.put("reg_type", layout);
        layout = (LinearLayout) findViewById(ResourceUtil.getId(this, "mobile_reg_layout"));
        layoutMap.put("mobile_reg", layout);
        layout = (LinearLayout) findViewById(ResourceUtil.getId(this, "account_reg_layout"));
        layoutMap.put("account_reg", layout);
        layout = (LinearLayout) findViewById(ResourceUtil.getId(this, "login_layout"));
        layoutMap.put("login", layout);
        layout = (LinearLayout) findViewById(ResourceUtil.getId(this, "findpwd_layout"));
        layoutMap.put("findpass", layout);
        // The same formatted version text is written into all five version labels, one per panel.
        version = String.format(this.getResources().getString(ResourceUtil.getStringId(this, "wmSDKVersion")), "1.0.6");
        versionText = (TextView) this.findViewById(ResourceUtil.getId(this, "version_tx_1"));
        TextView t2 = (TextView) this.findViewById(ResourceUtil.getId(this, "version_tx_2"));
        TextView t3 = (TextView) this.findViewById(ResourceUtil.getId(this, "version_tx_3"));
        TextView t4 = (TextView) this.findViewById(ResourceUtil.getId(this, "version_tx_4"));
        TextView t5 = (TextView) this.findViewById(ResourceUtil.getId(this, "version_tx_5"));
        versionText.setText(version);
        t2.setText(version);
        t3.setText(version);
        t4.setText(version);
        t5.setText(version);
        account_reg_notice = this.getResources().getString(ResourceUtil.getStringId(this, "wmAccountRegNotice"));

        accountEdit = (EditText) this.findViewById(ResourceUtil.getId(this, "login_account_et"));
        passwordEdit = (EditText) this.findViewById(ResourceUtil.getId(this, "login_pwd_et"));
        autoLoginText = (TextView) this.findViewById(ResourceUtil.getId(this, "auto_login_text"));
        autoLoginCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this, "auto_login_checkbox"));
        forgetpwdTV = (TextView) this.findViewById(ResourceUtil.getId(this, "login_forgetpwd"));
        accountregTV = (TextView) this.findViewById(ResourceUtil.getId(this, "login_accountreg_btn"));
        mobileregTV = (TextView) this.findViewById(ResourceUtil.getId(this, "login_mobilereg_btn"));

        regAccountTypeTV = (LinearLayout) findViewById(ResourceUtil.getId(this, "reg_type_choose_account"));
        regMobileTypeTV = (TextView) findViewById(ResourceUtil.getId(this, "reg_type_choose_mobile"));
        regTypeChooseLoginTV = (TextView) findViewById(ResourceUtil.getId(this, "reg_type_choose_login"));

        regMobileEdit = (EditText) findViewById(ResourceUtil.getId(this, "reg_mobile_et"));
        regMobilePwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "reg_mobile_pwd_et"));
        regMobileCodeEdit = (EditText) findViewById(ResourceUtil.getId(this, "reg_mobile_code_et"));
        backRIV = (ImageView) findViewById(ResourceUtil.getId(this, "mobile_reg_back"));

        regAccountEdit = (EditText) findViewById(ResourceUtil.getId(this, "reg_account_et"));
        regAccountPwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "reg_account_pwd_et"));
        backAccountRIV = (ImageView) findViewById(ResourceUtil.getId(this, "account_reg_back"));

        accountRegNoticeTV = (TextView) findViewById(ResourceUtil.getId(this, "account_reg_notice"));
        // The notice string is parsed as HTML so its markup renders as styled text.
        accountRegNoticeTV.setText(Html.fromHtml(account_reg_notice));

        findPwdMobileEdit = (EditText) findViewById(ResourceUtil.getId(this, "findpwd_mobile_et"));
        findPwdPwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "findpwd_pwd_et"));
        findPwdCodeEdit = (EditText) findViewById(ResourceUtil.getId(this, "findpwd_code_et"));
        backFindPassRIV = (ImageView) findViewById(ResourceUtil.getId(this, "findpwd_back"));


        // These listeners only call showLayout, so every tap also pushes its key onto layoutStack
        // and reports a view event.
        View.OnClickListener loginShowLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout("login");
            }
        };

        View.OnClickListener mobileRegShowLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout("mobile_reg");
            }
        };

        View.OnClickListener accountRegShowLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout("account_reg");
            }
        };
        View.OnClickListener findPassShowLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout("findpass");
            }
        };

        View.OnClickListener backCurrLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String layout_key = "";
                try {
                    // pop drops the panel being shown and peek reads the previous one; either
                    // throws EmptyStackException on an empty stack, and it is caught here.
                    layoutStack.pop();
                    layout_key = layoutStack.peek();
                } catch (EmptyStackException e) {
                    e.printStackTrace();
                }
                // layout_key stays empty when the stack ran out, and then no panel change happens.
                if(!"".equals(layout_key)){
                    showLayout(layout_key);
                }

            }
        };
        // 设置复选框图标大小
        String checkboxWidth = this.getResources().getString(ResourceUtil.getDimenId(this, "wmLoginAutoLoginCheckboaxWidth"));
        // Keeps the text before "dip", so for example "24.0dip" becomes "24.0"; text without "dip"
        // is passed to parseFloat whole.
        checkboxWidth = checkboxWidth.split("dip")[0];

        width = Float.parseFloat(checkboxWidth);
        checkboxBackground = this.getResources().getDrawable(ResourceUtil.getDrawableId(this, "wm_checkbox_select"));
        // Width and height are converted to pixels with dipToPx so the checkbox icon has the same
        // physical size at any density.
        checkboxBackground.setBounds(1, 1, dipToPx(width), dipToPx(width));
        autoLoginCheckBox.setCompoundDrawables(null, checkboxBackground, null, null);
        // Tapping the label flips the checkbox, so the text acts as part of the control.
        autoLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoLoginCheckBox.isChecked()) {
                    autoLoginCheckBox.setChecked(false);
                } else {
                    autoLoginCheckBox.setChecked(true);
                }
            }
        });
        forgetpwdTV.setOnClickListener(findPassShowLayoutListener);

        accountregTV.setOnClickListener(accountRegShowLayoutListener);

        mobileregTV.setOnClickListener(mobileRegShowLayoutListener);
        // The link on the login panel and the option on the type-choice panel both open mobile
        // registration.
        regMobileTypeTV.setOnClickListener(mobileRegShowLayoutListener);
        regAccountTypeTV.setOnClickListener(accountRegShowLayoutListener);
        regTypeChooseLoginTV.setOnClickListener(loginShowLayoutListener);
        // All three back arrows share one listener that returns to the previous panel on the
        // stack.
        backRIV.setOnClickListener(backCurrLayoutListener);
        backAccountRIV.setOnClickListener(backCurrLayoutListener);
        backFindPassRIV.setOnClickListener(backCurrLayoutListener);

        // reporter must exist before the first showLayout call, because showLayout reports through
        // it. Keep it ahead of autoLogin.
        SocketClient.getInstance().reportActive();
        reporter = new StatisticsReporter("WMLoginActivity");
        presenter.autoLogin();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View view = this.getWindow().getDecorView();
            // Runs on every focus gain, so the presenter receives the current decor view width and
            // height again after focus returns.
            presenter.setSize(view.getWidth(),view.getHeight());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press without a repeat is not passed to the superclass, so the activity's
        // default back handling does not start for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private int dipToPx(float dipValue) {
        // Rounds to the nearest pixel: 20 dip at density 1.5 gives 30.5, which truncates to 30.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * @Description 用户协议的点击监听器
     */
    View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the bundled user agreement page from the app assets in WMFloatWebViewActivity,
            // which gets it in the "url" extra.
            String filename = "file:///android_asset/user_agreement.html";
            Intent intent = new Intent(WMLoginActivity.this, WMFloatWebViewActivity.class);
            intent.putExtra("url", filename);
            startActivity(intent);
        }
    };

    /**
     * @Description 页面切换
     */
    final void showLayout(String layout_key) {
        // Pushed on every call, including calls made by the back listener.
        layoutStack.push(layout_key);
        // Every panel is hidden first, so exactly one is visible afterwards; the key must be one
        // of the five in layoutMap, or get returns null and setVisibility throws.
        for (Map.Entry<String, LinearLayout> entry : layoutMap.entrySet()) {
            LinearLayout layout = entry.getValue();
            layout.setVisibility(View.GONE);
        }
        layoutMap.get(layout_key).setVisibility(View.VISIBLE);
        // Reports one view event per panel shown, named after the key, through the reporter set up
        // in onCreate.
        reporter.report("activity_view_" + layout_key);
    }

    /**
     * Runs one countdown tick for "reg" or "findpass" and returns whether another tick is needed.
     * Trace: at 120 it hides the get-code button, shows the label at 120 and moves to 119; each
     * later tick shows the current value, then decrements, so the label shows 119 down to 1; at 0
     * it resets to 120, shows the button again and returns false. Its views are assigned in
     * showStartPage, so that callback must have run first.
     */
    private boolean updateCountdown(String type) {

        if ("reg".equals(type)) {
            if(regCountdown==120){
                regCountdown--;
                regGetCodeButton.setVisibility(View.GONE);
                regCodeTimeText.setText("倒计时120s");
                regCodeTimeText.setVisibility(View.VISIBLE);
                return true;
            }else if(regCountdown==0){
                regCountdown = 120;
                regGetCodeButton.setVisibility(View.VISIBLE);
                regCodeTimeText.setVisibility(View.GONE);
                return false;
            }else {
                regCodeTimeText.setText("倒计时" + regCountdown + "s");
                regCountdown--;
                return true;
            }
        } else if ("findpass".equals(type)) {
            if(findPassCountdown==120){
                findPassCountdown--;
                findPwdGetCodeButton.setVisibility(View.GONE);
                findPwdCodeTimeText.setText("倒计时120s");
                findPwdCodeTimeText.setVisibility(View.VISIBLE);
                return true;
            }else if(findPassCountdown==0){
                findPassCountdown= 120;
                findPwdGetCodeButton.setVisibility(View.VISIBLE);
                findPwdCodeTimeText.setVisibility(View.GONE);
                return false;
            }else {
                findPwdCodeTimeText.setText("倒计时" + findPassCountdown + "s");
                findPassCountdown--;
                return true;
            }

        }
        // Any other type changes nothing and returns false, so no further tick is scheduled.
        return false;
    }
    /**
     * 下拉列表的实现类
     */

    final class DropdownAdapter extends SimpleAdapter {
        /**
         * The same list given to the superclass; the row count and each row's name come from it.
         */
        private List<HashMap<String, Object>> items;

        public DropdownAdapter(Context context,
                               List<HashMap<String, Object>> data, int resource,
                               String[] from, int[] to) {
            super(context, data, resource, from, to);
            items = data;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {

            // Returns the boxed position rather than the row map.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, with their child views cached in a
            // ViewHolder in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WMLoginActivity.this).inflate(
                        ResourceUtil.getLayoutId(WMLoginActivity.this, "wm_dropdown_item"), null);
                holder.deleteButton = (ImageButton) convertView.findViewById(ResourceUtil
                        .getId(WMLoginActivity.this, "delete"));
                holder.textView = (TextView) convertView.findViewById(ResourceUtil.getId(
                        WMLoginActivity.this, "textview"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row map needs a "name" entry, or toString throws on null.
            holder.textView.setText(items.get(position).get("name").toString());
            // Listeners are set again on every bind, so a reused row acts on its current position.
            holder.textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shown name is passed on as the chosen account.
                    String userName = (String) ((TextView) v).getText();
                    presenter.selectAccount(userName);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // The popup is closed before the delete request is made, so the list is not
                    // left open after a removal.
                    accountPopup.dismiss();
                    String userName = items.get(position).get("name").toString();

                    try {
                        presenter.deleteAccount(userName,WMLoginActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's text and delete button so getView does not look them up again on reuse.
     */
    final class ViewHolder {
        private TextView textView;
        private ImageButton deleteButton;
    }

    @Override
    public final void showStartPage(boolean isFirst, WMUserToken oldDBUser) {
        LogUtil.error("_initParam isFirst:" + isFirst);
        // A first run opens the register-type choice; otherwise the login panel opens.
        if (isFirst) {
            showLayout("reg_type");
        } else {
            showLayout("login");
        }


        if (oldDBUser != null) {
            accountEdit.setText(oldDBUser.userName);
            // The password field is set to "save" followed by the stored user id. This text is
            // what the login button passes to login unless the user edits it.
            passwordEdit.setText("save" + oldDBUser.userId);
        }

       // The login panel buttons are wired here rather than in onCreate, so they only respond
       // after this callback.
       final ImageView arrow=(ImageView) findViewById(ResourceUtil.getId(WMLoginActivity.this, "login_arrow_btn"));
         final Button loginBtn=(Button) findViewById(ResourceUtil.getId(WMLoginActivity.this, "login_commit"));
     arrow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The account field is disabled while the keyboard is hidden and the account list is
             // requested, then enabled again.
             accountEdit.setEnabled(false);
             InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
             imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
             presenter.showAccountList(WMLoginActivity.this);
             accountEdit.setEnabled(true);

         }
     });

    loginBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            InputMethodManager imm = (InputMethodManager) getSystemService(WMLoginActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            String userName = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // The checkbox is read at click time, so the current state is what login receives.
            boolean isAutoLogin = autoLoginCheckBox.isChecked();
            try {

                // login is handed the raw field text. Any exception it throws is printed and the
                // click ends without other feedback here.
                presenter.login(userName, password, isAutoLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    // The account registration fields are prefilled with a generated name and password, and this
    // happens again on every call to this method.
    regAccountEdit.setText(MessageUtil.generateAccountName());
            regAccountPwdEdit.setText(MessageUtil.generatePassword());

    // Returning false leaves the touch to the field, which still takes focus and places the
    // cursor; the listener only makes the cursor visible.
    regAccountPwdEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.regAccountPwdEdit.setCursorVisible(true);
            return false;
        }
    });

    Button regAccountCommitButton = (Button) findViewById(ResourceUtil.getId(this, "reg_account_commit"));
    regAccountCommitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            InputMethodManager imm = (InputMethodManager) getSystemService(WMLoginActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(regAccountEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(regAccountPwdEdit.getWindowToken(), 0);
            String userName = regAccountEdit.getText().toString();
            String password = regAccountPwdEdit.getText().toString();
            try {
                presenter.register(userName, password, WMLoginActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    });
    regMobileEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.regMobileEdit.setCursorVisible(true);
            return false;
        }
    });
    regMobilePwdEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.regMobilePwdEdit.setCursorVisible(true);
            return false;
        }
    });
    regMobileCodeEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.regMobileCodeEdit.setCursorVisible(true);
            return false;
        }
    });
    // These views are assigned only here, and updateCountdown for "reg" relies on them.
    regGetCodeButton = (Button) findViewById(ResourceUtil.getId(WMLoginActivity.this, "reg_mobile_get_code"));
    regCodeTimeText = (TextView) findViewById(ResourceUtil.getId(WMLoginActivity.this, "reg_mobile_get_code_time"));
    Button regMobileCommitButton = (Button) findViewById(ResourceUtil.getId(this, "reg_mobile_commit"));
    // Starts in the idle state: the get-code button is visible and the countdown label is hidden.
    regGetCodeButton.setVisibility(View.VISIBLE);
    regCodeTimeText.setVisibility(View.GONE);
    regGetCodeButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(WMLoginActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(regMobileEdit.getWindowToken(), 0);
            String mobile = regMobileEdit.getText().toString();
            try {
                // The type "reg" is the same key updateCountdown and startCountdown use for the
                // registration countdown.
                presenter.requestSmsCode(mobile, "reg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    regMobileCommitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the mobile number, password and SMS code without hiding the keyboard first.
            String mobile = regMobileEdit.getText().toString();
            String pwd = regMobilePwdEdit.getText().toString();
            String mobile_code = regMobileCodeEdit.getText().toString();
            try {
                presenter.loginByMobile(mobile, pwd, mobile_code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
        findPwdMobileEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.findPwdMobileEdit.setCursorVisible(true);
            return false;
        }
    });
        findPwdCodeEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.findPwdCodeEdit.setCursorVisible(true);
            return false;
        }
    });
        findPwdPwdEdit.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WMLoginActivity.this.findPwdPwdEdit.setCursorVisible(true);
            return false;
        }
    });
        // These views are assigned only here, and updateCountdown for "findpass" relies on them.
        findPwdGetCodeButton = (Button) findViewById(ResourceUtil.getId(WMLoginActivity.this, "findpwd_get_code"));
        findPwdCodeTimeText = (TextView) findViewById(ResourceUtil.getId(WMLoginActivity.this, "findpwd_get_code_time"));
        findPwdGetCodeButton.setVisibility(View.VISIBLE);
        findPwdCodeTimeText.setVisibility(View.GONE);
        Button findPassCommitButton = (Button) findViewById(ResourceUtil.getId(this, "findpwd_commit"));
        findPwdGetCodeButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(WMLoginActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findPwdMobileEdit.getWindowToken(), 0);
            String mobile = findPwdMobileEdit.getText().toString();
            try {
                // The type "findpass" selects the password-recovery countdown, as in
                // updateCountdown.
                presenter.requestSmsCode(mobile, "findpass");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
        findPassCommitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(WMLoginActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findPwdPwdEdit.getWindowToken(), 0);
            String mobile = findPwdMobileEdit.getText().toString();
            String mobile_code = findPwdCodeEdit.getText().toString();
            String newPwd = findPwdPwdEdit.getText().toString();
            try {
                // Argument order is mobile, then SMS code, then the new password, which differs
                // from the order the fields are read in.
                presenter.resetPassword(mobile, mobile_code, newPwd);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    });

}

    @Override
    public final void showAccountPopup(List<HashMap<String, Object>> list, boolean toggle) {
        // Maps "name" to the row text view and "drawable" to the delete button, although getView
        // sets both rows itself.
        DropdownAdapter adapter = new DropdownAdapter(this, list, ResourceUtil.getLayoutId(this, "wm_dropdown_item"), new String[]{
                "name", "drawable"}, new int[]{ResourceUtil.getId(this, "textview"),
                ResourceUtil.getId(this, "delete")});

        // The list is built in code and used as the popup's whole content.
        ListView accountListView = new ListView(this);
        accountListView.setAdapter(adapter);
        accountListView.setDivider(this.getResources().getDrawable(
                ResourceUtil.getColorId(this, "PopViewDividerColor")));
        accountListView.setDividerHeight(1);
        accountListView.setCacheColorHint(Color.TRANSPARENT);
        // The popup is as wide as the account field, which must already be laid out for the width
        // to be nonzero.
        accountPopup = new PopupWindow(accountListView,
                accountEdit.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(this.getResources().getDrawable(
                ResourceUtil.getDrawableId(this, "wm_popview_bg")));

        // With toggle false the popup is built and stored but not shown.
        if (toggle) {
            if (!accountPopup.isShowing()) {
                accountPopup.showAsDropDown(accountEdit);
            }
            else {
                accountPopup.dismiss();
            }
        }
    }

    @Override
    public final void fillAccount(String userName, String password, boolean closePopup) {
        // Overwrites both login fields; the password text is what the login button will send
        // unless it is edited.
        accountEdit.setText(userName);
        passwordEdit.setText(password);
        // accountPopup is assigned only in showAccountPopup, so closePopup true expects that
        // method to have run.
        if(closePopup){
            accountPopup.dismiss();
        }
    }

    @Override
    public final void showRegisteredDialog(String content) {
        // Pressing the dialog button dismisses it, tells the presenter login is complete and then
        // finishes the activity, in that order.
        MessageUtil.showDialog(WMLoginActivity.this, null, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.notifyLoginCompleted();
                WMLoginActivity.this.finish();
            }
        });
    }

    @Override
    public final void startCountdown(String type) {
        // Runs the first tick at once, which shows the 120 label and hides the button, then starts
        // the handler chain for the rest.
        updateCountdown(type);
        // 291 keeps the registration countdown ticking, and any other path sends 292 for the
        // password-recovery one.
        if("reg"==type){
            messageHandler.sendEmptyMessage(291);
        }else{
            messageHandler.sendEmptyMessage(292);
        }

    }

    @Override
    public final void showPage(String content) {
        // Any content other than the "login" literal leaves the current panel unchanged.
        if("login"==content){
            showLayout(content);
        }
    }

    @Override
    public final void hideLoading() {
        // Unchecks auto-login and closes the busy dialog that showLoading opened.
        autoLoginCheckBox.setChecked(false);
        MessageUtil.hideLoading(this);
    }

    @Override
    public final void showLoading(String content) {
        MessageUtil.showLoading(WMLoginActivity.this, content);
    }

    @Override
    public final void dismissLoading() {
        // Unlike hideLoading, this leaves the auto-login checkbox as it is.
        MessageUtil.hideLoading(WMLoginActivity.this);
    }

    @Override
    public final void showToast(String content) {
        MessageUtil.showToast(content);
    }

    @Override
    public final void close() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so none runs on the views after the activity is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final LoginPresenter2 createPresenter() {
        // Supplies the LoginPresenter2 instance that the presenter calls in this class use.
        return new LoginPresenter2();
    }
}
