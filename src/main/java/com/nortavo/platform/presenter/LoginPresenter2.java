/*
 * Drives a login screen through its view: it validates typed input, sends login, registration,
 * SMS-code, SMS-login and password-reset requests, and on success updates the shared GlobalState
 * user, the local UserDatabase, the socket client and statistics. Stored accounts reach the view
 * with a placeholder password of "save" plus the userId, and login recognises that placeholder to
 * send a token login for lastUser instead of a password. lastUser must therefore be set by
 * autoLogin or selectAccount before login can take the token path. The requesting flag lets only
 * one request run at a time, and register fills registeredUser for a later notifyLoginCompleted
 * call.
 */
package com.nortavo.platform.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.SocketClient;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPrefsHelper;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.model.WMUserToken;
import com.nortavo.platform.request.LoginRequest;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.request.RegisterRequest;
import com.nortavo.platform.statistics.StatisticsReporter;
import com.nortavo.platform.viewinterface.RecordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each of the five request methods returns silently while requesting is true, sets it just before
 * sending, and clears it first thing in both onSuccess and onError.
 */
public final class LoginPresenter2 extends BasePresenter<RecordView> {

    /**
     * Set only by setSize and read only by register as the screenshot width. It stays 0 if setSize
     * was never called.
     */
    private int width = 0;

    /**
     * Screenshot height, with the same rules as width.
     */
    private int height = 0;

    /**
     * Passed to showStartPage; true unless autoLogin found a stored account.
     */
    private boolean savedUserMissing = false;

    /**
     * Decided when login sends its request and read in the callback. Since requesting blocks a
     * second login until the callback runs, it still matches the request being answered.
     */
    private boolean isPasswordLogin = false;

    /**
     * While true, a second tap on any request button is ignored with no toast. Validation failures
     * return before it is set, so they never block later attempts.
     */
    private boolean requesting = false;

    /**
     * Filled by autoLogin. When GlobalState has no current user and the database is empty,
     * autoLogin leaves this field with whatever value it held before.
     */
    private WMUserToken savedUser = null;

    /**
     * In this class it is only ever assigned non-null values, so once set it is not cleared again.
     */
    private WMUserToken lastUser = null;//上次登录过的User,用户名和保存的密码匹配时用它走token登录

    /**
     * Stays null until a register call succeeds, and notifyLoginCompleted does nothing while it is
     * null.
     */
    private WMUser registeredUser = null; //一键注册的用户，通知登录完成时要用

    /**
     * Builds one row per stored account with keys "name", "drawable" and "savePass". An empty
     * database gives an empty list. savePass for userId "1024" is "save1024", the exact string
     * login compares against to choose token login.
     */
    private static List<HashMap<String,Object>> buildAccountList(Context context) {
        List<HashMap<String, Object>> listMap = new ArrayList<>();
        List<WMUserToken> list = UserDatabase.getInstance().queryAllUsers();
        if (list.size() != 0) {
            for (WMUserToken userToken : list) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("name", userToken.userName);
                // The same delete-icon resource id is looked up and stored for every row.
                int resiId = ResourceUtil.getDrawableId(context,"wm_del_acount");
                item.put("drawable", resiId);
                // For example, userId "1024" gives "save1024".
                String savePass = "save" + userToken.userId;
                item.put("savePass", savePass);
                listMap.add(item);
            }
        }
        return listMap;
    }

    /**
     * These sizes are used only when register saves its account screenshot, so call this before
     * register.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** 查询上次登录的账号并显示 */
    public void autoLogin() {
        // Assume missing first, and clear it only when one of the two lookups below actually
        // returns an account.
        savedUserMissing = true;
        // With a logged-in user in GlobalState, look up that exact account by id. Otherwise fall
        // back to whatever the database holds.
        WMUser user = GlobalState.getInstance().currentUser;
        if (user != null) {
            LogUtil.error("queryWithUserId");
            savedUser = UserDatabase.getInstance().findUserById(user.userId);
            if(savedUser != null){
                savedUserMissing = false;
            } else {
                // The view still opens the start page, with savedUserMissing true and a null
                // savedUser.
                LogUtil.error("数据库查询失败，userId=" + user.userId);
            }
        } else {
            List<WMUserToken> data = UserDatabase.getInstance().queryAllUsers();
            if (data.size() != 0) {
                savedUserMissing = false;
                // Takes the last row the query returns. With three stored accounts this is index
                // 2.
                savedUser = data.get(data.size() - 1);
            }
        }
        if(savedUser != null){
            // Copying into lastUser is what lets login send a token login if the user keeps the
            // prefilled name and placeholder password.
            lastUser = savedUser;
        }
        try {
            // View calls are wrapped so that a view that is already gone only prints a stack
            // trace.
            getView().showStartPage(savedUserMissing,savedUser);
            getView().dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 显示保存的用户列表 */
    public void showAccountList(Context context) {
        // The database is read again on each call, so the popup reflects deletions made since the
        // last showing.
        List<HashMap<String, Object>> listMap = buildAccountList(context);
        if (listMap.size() > 0) {
            try {
                // Passes true here, while deleteAccount passes false for the same popup.
                getView().showAccountPopup(listMap,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** 选择了一个旧账号 */
    public void selectAccount(String name) {
        // For an unknown name, savePass stays empty and lastUser keeps its previous account.
        WMUserToken userToken = UserDatabase.getInstance().findUserByName(name);
        String savePass = "";
        if (userToken != null) {
            lastUser = userToken;
            savePass = "save" + userToken.userId;
        }
        try {
            // The placeholder goes into the password field, so submitting it unchanged makes login
            // choose the token path.
            getView().fillAccount(name,savePass,true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 删除账号 **/
    public void deleteAccount(String userName, Context context) throws Exception {
        // Names with no stored account are ignored without any message.
        WMUserToken userToken = UserDatabase.getInstance().findUserByName(userName);
        if (userToken == null) {
            return ;
        }
        // Only -1 counts as failure. Any other return value is treated as a successful delete.
        int res = UserDatabase.getInstance().deleteUser(userToken);
        if (res == -1) {
            getView().showToast("账号删除失败");
            return;
        }
        // Rebuilt after the delete so the popup and the filled-in fields both reflect the
        // remaining accounts.
        List<HashMap<String, Object>> listMap = buildAccountList(context);
        // The popup is refreshed only if accounts remain, and the fields are refilled in either
        // case.
        if (listMap.size() > 0) {
            getView().showAccountPopup(listMap,false);
        }
        getView().showToast("账号删除成功");
        // For example, deleting one of three accounts fills the fields with the last of the
        // remaining two. Deleting the only account clears both fields.
        if (listMap.size() == 0) {
            getView().fillAccount("","",false);
        } else {
            HashMap<String,Object> map = listMap.get(listMap.size() -1);
            getView().fillAccount((String)map.get("name"),(String)map.get("savePass") ,false);
        }
    }


    /** 账密登录 **/
    public void login(String userName, final String password, final boolean autoSave) throws Exception {
        if (requesting) {return;}
        // Checks run in this order, and the first failure shows its toast and returns before the
        // loading indicator appears. Length limits come from ServerConfig and are checked only
        // after isValidPassword passes.
        if (MessageUtil.isEmpty(userName)) {
            getView().showToast( "用户名不能为空");
            return ;
        } else if (!MessageUtil.isValidUserName(userName)) {
            getView().showToast( "用户名格式错误，请重新输入");
            return ;
        } else if (MessageUtil.isEmpty(password)) {
            getView().showToast( "密码不能为空");
            return ;
        } else if (!MessageUtil.isValidPassword(password)) {
            getView().showToast( "密码格式错误，请重新输入");
            return ;
        } else if (password.length() < ServerConfig.pwdMinLength) {
            // 密码长度过短
            getView().showToast( "密码长度过短");
            return ;
        } else if (password.length() > ServerConfig.pwdMaxLength) {
            getView().showToast( "密码长度超限制");
            return ;
        }
        getView().showLoading("登录中···");
        Map<String,String> params = new HashMap<>();
        String  url = ServerConfig.loginUrl;
        // Token path example: lastUser has name "amy" and userId "1024", and the user submits
        // "amy" with "save1024". The stored uid, client, tokenTime and token are then sent to
        // authLoginUrl. Any other pair sends the typed name and password to loginUrl.
        if (lastUser != null && userName.equals(lastUser.userName)
                && password.equals("save"+lastUser.userId)) {
            isPasswordLogin = false;
            params.put("uid", lastUser.userId);
            params.put("client", lastUser.client);
            params.put("tokenTime", lastUser.tokenTime);
            params.put("token", lastUser.token);
            params.put("tokenlogin", "1"); // 是不是tokenlogin登录
            url = ServerConfig.authLoginUrl;
        } else {
            isPasswordLogin = true;
            params.put("username", userName);
            params.put("password", password);
        }
        // Set only after validation has passed. The trylogin event is reported for every attempt
        // that gets this far, whatever the server later answers.
        requesting = true;
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        StatisticsReporter.reportStatistics("trylogin", map);
        new LoginRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                // Cleared before the view calls so that the next attempt is allowed even if hiding
                // the loading indicator throws.
                requesting = false;
                try {
                    getView().hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(httpEntity.success){
                    WMUser resultUser;
                    // Only the password path stores a token row, built from the server's user. The
                    // token path rebuilds the user from lastUser and does not read
                    // httpEntity.object.
                    if (isPasswordLogin) {
                        resultUser = (WMUser) httpEntity.object;
                        WMUserToken userToken = new WMUserToken();
                        userToken.userId = resultUser.userId;
                        userToken.userName = resultUser.userName;
                        userToken.client = resultUser.client;
                        userToken.tokenTime = resultUser.tokenTime;
                        userToken.token = resultUser.token;
                        UserDatabase.getInstance().saveUser(userToken); // 保存到数据库
                    } else {
                        resultUser = new WMUser();
                        resultUser.setUserId(lastUser.userId);
                        resultUser.setUserName(lastUser.userName);
                        resultUser.setClient(lastUser.client);
                        resultUser.setTokenTime(lastUser.tokenTime);
                        resultUser.setToken(lastUser.token);
                    }
                    // autoLogin reads this field to pick the account to show next time.
                    GlobalState.getInstance().currentUser = resultUser;
                    // The choice is kept both in memory and in preferences, as "1" or "0".
                    if (autoSave) {
                        GlobalState.getInstance().autoLoginEnabled = true;
                        WMPrefsHelper.saveString(GlobalState.getInstance().mContext, "1");
                    } else {
                        GlobalState.getInstance().autoLoginEnabled = false;
                        WMPrefsHelper.saveString(GlobalState.getInstance().mContext , "0");
                    }
                    // 登录Socket
                    LogUtil.error( "WMSocket.getInstance().login()");
                    // Tells the socket client that a user is now logged in.
                    SocketClient.getInstance().reportLoggedIn();
                    // The login listener is told before statistics and the view closes.
                    if (null != GlobalState.getInstance().baseLoginListener){
                        GlobalState.getInstance().baseLoginListener.onLoginCompleted(resultUser);
                    }
                    // A fresh map for the login event, separate from the trylogin map built before
                    // sending.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", resultUser.userName);
                    map.put("uid", resultUser.userId);
                    StatisticsReporter.reportStatistics("login", map);
                    SocketClient.getInstance().reportLoggedIn();
                    try {
                        // The view closes only after a successful login. On failure it stays open
                        // for a retry.
                        getView().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Server-side failures are shown through MessageUtil, not through the view,
                    // and requesting is already cleared.
                    MessageUtil.showToast(httpEntity.message);
                }
            }

            @Override
            public void onError(WMError e) {
                // Network or transport errors clear the flag and show the error text, leaving the
                // view open.
                requesting = false;
                try {
                    getView().hideLoading();
                    getView().showToast(e.message);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    /** 一键注册 **/
    public void register(String userName,final String password, final Activity ac) throws Exception{
        // Same validation chain and messages as login.
        if (requesting) {return;}
        if (MessageUtil.isEmpty(userName)) {
            getView().showToast( "用户名不能为空");
            return ;
        } else if (!MessageUtil.isValidUserName(userName)) {
            getView().showToast( "用户名格式错误，请重新输入");
            return ;
        } else if (MessageUtil.isEmpty(password)) {
            getView().showToast( "密码不能为空");
            return ;
        } else if (!MessageUtil.isValidPassword(password)) {
            getView().showToast( "密码格式错误，请重新输入");
            return ;
        } else if (password.length() < ServerConfig.pwdMinLength) {
            // 密码长度过短
            getView().showToast( "密码长度过短");
            return ;
        } else if (password.length() > ServerConfig.pwdMaxLength) {
            getView().showToast("密码长度超限制");
            return ;
        }
        // tryreg is reported before the permission check, so an attempt that stops at the
        // permission request is still counted.
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        StatisticsReporter.reportStatistics("tryreg", map);
        // The permission is requested only when MessageUtil says a request is needed, storage
        // write is not granted, and no rationale is due. In that case the method returns without
        // sending, so the user must submit again. If a rationale is due, registration goes ahead
        // without asking.
        if (MessageUtil.needsPermissionRequest() && ContextCompat.checkSelfPermission(ac,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(ac,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // 998 is the request code that the activity's permission-result callback will receive.
            ActivityCompat.requestPermissions(ac, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 998);
            return ;
        }
        // The loading indicator and the requesting flag are set only once the permission branch
        // has been passed.
        getView().showLoading( "一键注册登录中···");
        requesting = true;
        Map<String,String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        // Unlike login, registration always sends autologin as "1". The presenter does not touch
        // autoLoginEnabled or preferences here.
        params.put("autologin", "1");
        String url = ServerConfig.regUrl;
        new RegisterRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                requesting = false;
                try {
                    getView().hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure, registeredUser and currentUser keep their earlier values.
                if(!httpEntity.success){
                    try {
                        getView().showToast(httpEntity.message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return ;
                }
                // Kept so notifyLoginCompleted can report this user later. Unlike login, the
                // login listener is not called here.
                registeredUser = (WMUser)httpEntity.object;
                // The new account becomes current and is saved as a token row, just like a
                // password login.
                GlobalState.getInstance().currentUser = registeredUser;
                WMUserToken userToken = new WMUserToken();
                userToken.userId = registeredUser.userId;
                userToken.userName = registeredUser.userName;
                userToken.client = registeredUser.client;
                userToken.tokenTime = registeredUser.tokenTime;
                userToken.token = registeredUser.token;
                UserDatabase.getInstance().saveUser(userToken); // 保存到数据库
                // For example, userId "1024" and userName "amy" give "1024_amy.png".
                String fileName = userToken.userId + "_" + userToken.userName + ".png";
                // Captures a width by height area from offset 0,0, using the sizes passed to
                // setSize.
                boolean result = MessageUtil.saveScreenshot(ac, fileName, width, height,  0, 0);
                String dialogMessage = "";
                // The dialog text depends on whether the screenshot was saved. If it was not, the
                // typed name and password are shown instead.
                if (result) {
                    dialogMessage = "您刚注册的账号信息快照已经保存在相册";
                } else {
                    // Uses the name and password as typed, not the values returned by the server.
                    dialogMessage = "请牢记您的账号和密码\n账号：" + userName + "\n密码：" + password + "\n";
                    dialogMessage += "为了您的账号安全，建议在下次登录时修改密码。";
                }
                Map<String, String> map = new HashMap<>();
                map.put("username", registeredUser.userName);
                map.put("uid", registeredUser.userId);
                StatisticsReporter.reportStatistics("reg", map);
                // The socket client is told about the login even though the view stays open
                // showing the dialog.
                SocketClient.getInstance().reportLoggedIn();
                try {
                    getView().showRegisteredDialog(dialogMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WMError e) {
                requesting = false;
                try {
                    getView().hideLoading();
                    getView().showToast(e.message);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /** 通知登录完成 */
    public void notifyLoginCompleted() {
        // Both a listener and a successfully registered user are required. Otherwise this call
        // does nothing.
        if (null != GlobalState.getInstance().baseLoginListener) {
            if(registeredUser != null){
                GlobalState.getInstance().baseLoginListener.onLoginCompleted(registeredUser);
            }
        }
    }

    public void requestSmsCode(String mobile, final String type) throws Exception {
        // Only empty and format checks on the number. The type is passed to startCountdown only
        // after the code is sent successfully.
        if (requesting) {return;}
        if(MessageUtil.isEmpty(mobile)){
            getView().showToast( "手机号不能为空");
            return ;
        } else if(!MessageUtil.isMobileNO(mobile)){
            getView().showToast( "手机号格式错误");
            return ;
        }
        // Here the flag is set before the loading indicator. Only the number is sent, and no user
        // or database state changes.
        requesting = true;
        getView().showLoading("获取验证码中···");
        Map<String,String> params = new HashMap<>();
        params.put("mobile", mobile);
        String url = ServerConfig.mobileCodeUrl;
        // A passthrough request is used, so the callback only needs the success flag and message.
        new PassthroughRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                requesting = false;
                try {
                    getView().hideLoading();
                    if (httpEntity.success) {
                        // The countdown starts only on success, so a failed send leaves the button
                        // free to retry at once.
                        getView().startCountdown(type);
                        getView().showToast("获取验证码成功");
                    } else {
                        getView().showToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(WMError e) {
                requesting = false;
                try {
                    getView().hideLoading();
                    getView().showToast(e.message);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    /** 短信登录 **/
    public void loginByMobile(final String mobile, String password, String code) throws Exception {
        // Password checks match login. The SMS code is only checked for being non-empty.
        if (requesting) {return;}
        if (MessageUtil.isEmpty(mobile)) {
            getView().showToast("手机号不能为空");
            return ;
        } else if (!MessageUtil.isMobileNO(mobile)) {
            getView().showToast("手机号格式错误");
            return ;
        } else if (MessageUtil.isEmpty(password)) {
            getView().showToast("密码不能为空");
            return ;
        } else if (!MessageUtil.isValidPassword(password)) {
            getView().showToast("密码格式错误，请重新输入");
            return ;
        } else if (password.length() < ServerConfig.pwdMinLength) {
            // 密码长度过短
            getView().showToast("密码长度过短");
            return ;
        } else if (password.length() > ServerConfig.pwdMaxLength) {
            getView().showToast("密码长度超限制");
            return ;
        } else if (MessageUtil.isEmpty(code)) {
            getView().showToast("短信验证码不能为空");
            return ;
        }
        // The flag is set only after every check passes, including the non-empty SMS code.
        requesting = true;
        getView().showLoading("手机验证登录中···");
        Map<String,String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);
        String url = ServerConfig.mobileAuthUrl;
        // The attempt is reported under the tryreg event, with the mobile number as the username.
        Map<String, String> map = new HashMap<>();
        map.put("username", mobile);
        StatisticsReporter.reportStatistics("tryreg", map);
        // Uses the registration request type but sends to mobileAuthUrl with the mobile, password
        // and code.
        new RegisterRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                requesting = false;
                try {
                    getView().hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!httpEntity.success) {
                    try {
                        getView().showToast(httpEntity.message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return ;
                }
                // Unlike register, success here saves the token row, sets currentUser and tells
                // the login listener right away, then closes the view.
                WMUser user = (WMUser) httpEntity.object;
                GlobalState.getInstance().currentUser = user;
                WMUserToken userToken = new WMUserToken();
                userToken.userId = user.userId;
                userToken.userName = user.userName;
                userToken.client = user.client;
                userToken.tokenTime = user.tokenTime;
                userToken.token = user.token;
                UserDatabase.getInstance().saveUser(userToken); // 保存到数据库
                if (null != GlobalState.getInstance().baseLoginListener) {
                    GlobalState.getInstance().baseLoginListener.onLoginCompleted(user);
                }
                Map<String, String> map = new HashMap<>();
                map.put("username", user.userName);
                map.put("uid", user.userId);
                // Success is reported as a reg event, not a login event.
                StatisticsReporter.reportStatistics("reg", map);
                SocketClient.getInstance().reportLoggedIn();
                try {
                    getView().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WMError e) {
                requesting = false;
                try {
                    getView().hideLoading();
                    getView().showToast(e.message);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Validation order differs from loginByMobile: the SMS code is checked before the password.
     */
    public void resetPassword(String mobile, String code, String password) throws Exception {
        if (requesting) {return;}
        if (MessageUtil.isEmpty(mobile)) {
            getView().showToast("手机号不能为空");
            return ;
        } else if (!MessageUtil.isMobileNO(mobile)) {
            getView().showToast("手机号格式错误");
            return ;
        } else if (MessageUtil.isEmpty(code)) {
            getView().showToast("短信验证码不能为空");
            return ;
        } else if (MessageUtil.isEmpty(password)) {
            getView().showToast("密码不能为空");
            return ;
        } else if (!MessageUtil.isValidPassword(password)) {
            getView().showToast("密码格式错误，请重新输入");
            return ;
        } else if (password.length() < ServerConfig.pwdMinLength) {
            // 密码长度过短
            getView().showToast("密码长度过短");
            return ;
        } else if (password.length() > ServerConfig.pwdMaxLength) {
            getView().showToast("密码长度超限制");
            return ;
        }
        // Sends the mobile, new password and code to findPassUrl. Neither GlobalState nor the
        // database is changed.
        requesting = true;
        getView().showLoading("重置帐号密码中···");
        Map<String,String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);
        String url = ServerConfig.findPassUrl;
        new PassthroughRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                requesting = false;
                try {
                    getView().hideLoading();
                    if (httpEntity.success) {
                        getView().showToast("重置密码成功");
                        // After a successful reset, the view switches to its "login" page so the
                        // user can sign in with the new password.
                        getView().showPage("login");
                    } else {
                        getView().showToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WMError e) {
                // Errors clear the flag and show the message, leaving the reset page as it was.
                requesting = false;
                try {
                    getView().hideLoading();
                    getView().showToast(e.message);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

}
